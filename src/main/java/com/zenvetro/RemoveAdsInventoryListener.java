/*
 * Inventory callback that checkPurchases registers once billing is ready; it turns ads off when
 * the remove-ads product is owned and leaves adsEnabled unchanged on a failed query.
 */
package com.zenvetro;

import com.billing.util.BillingHelper;
import com.billing.util.BillingResult;
import com.billing.util.Inventory;
import com.cowboy.zenvetro2.R;

final class RemoveAdsInventoryListener implements BillingHelper.InventoryListener {
	final GameActivity activity;
	
	RemoveAdsInventoryListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		// if user has that item...
		if ((activity.billing != null) && !result.isFailure() && inventory.hasPurchase(activity.getString(R.string.remove_ads_product_id))) {
			activity.adsEnabled = false;
		}
	}

}
