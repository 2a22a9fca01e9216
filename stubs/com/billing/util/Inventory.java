package com.billing.util;

import java.util.Set;

/** Stand-in for the billing inventory (see BillingHelper): the products owned. */
public final class Inventory {
	private final Set<String> owned;

	Inventory(Set<String> owned) {
		this.owned = owned;
	}

	public boolean hasPurchase(String productId) {
		return owned.contains(productId);
	}
}
