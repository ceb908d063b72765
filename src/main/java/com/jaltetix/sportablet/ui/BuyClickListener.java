/*
 * Starts a purchase by switching the dialog to Buying, handing the billing helper and
 * purchase-finished listener to PurchaseHiddenActivity, and launching that activity with the
 * product tag as the "prd" extra.
 */
package com.jaltetix.sportablet.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.jaltetix.sportablet.database.Activation;

import java.lang.ref.WeakReference;

final class BuyClickListener implements OnClickListener {
	
	final PurchaseDialog dialog;

	BuyClickListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.updateState(PurchaseState.Buying);
		
		WeakReference billingHelperRef = new WeakReference(dialog.billingHelper);
		WeakReference purchaseListenerRef = new WeakReference(dialog.purchaseFinishedListener);
		// The references are set before startActivity so they are in place when the activity runs,
		// and being weak they do not keep the helper or listener reachable.
		PurchaseHiddenActivity.setReferences(billingHelperRef, purchaseListenerRef);	
		final Intent intent = new Intent(dialog.activity, PurchaseHiddenActivity.class);
		intent.putExtra("prd", Activation.getLicenseTag());	
		intent.putExtra("ed", "pyl23");
		dialog.activity.startActivity(intent);	
	}
	
}
