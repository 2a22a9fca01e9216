package com.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing service, which is not rebuilt. It answers unpaid: the inventory
 * is empty and every purchase fails, unless a test's own call to setPaid marks a product paid.
 * Answers come on the main thread, as a service's would.
 */
public class BillingHelper {
	public interface SetupListener {
		void onSetupFinished(boolean result);
	}

	public interface InventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result);
	}

	private static final Set<String> paid = new HashSet<String>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public BillingHelper(Context context, String publicKey) {
	}

	/** For tests only. */
	public static void setPaid(String productId, boolean isPaid) {
		if (isPaid) paid.add(productId);
		else paid.remove(productId);
	}

	public void init() {
	}

	public void startSetup(SetupListener listener) {
		main.post(() -> listener.onSetupFinished(true));
	}

	public void queryInventory(InventoryListener listener) {
		Inventory inventory = new Inventory(new HashSet<String>(paid));
		main.post(() -> listener.onQueryInventoryFinished(new BillingResult(null), inventory));
	}

	public void launchPurchaseFlow(Activity activity, String productId, PurchaseListener listener, String payload) {
		BillingResult result = new BillingResult(paid.contains(productId) ? null : productId + " is not paid");
		Log.i("Billing", "purchase of " + productId + (result.isFailure() ? " failed" : " done"));
		main.post(() -> listener.onPurchaseFinished(result));
	}

	/** No purchase screen is opened, so no result is this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
