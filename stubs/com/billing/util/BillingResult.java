package com.billing.util;

/** Stand-in for a billing answer (see BillingHelper): a failure carries its message. */
public final class BillingResult {
	private final String failure;

	BillingResult(String failure) {
		this.failure = failure;
	}

	public boolean isFailure() {
		return failure != null;
	}

	public String getMessage() {
		return failure == null ? "OK" : failure;
	}
}
