/*
 * Hosts an in-app purchase flow. setReferences must supply weak references to a BillingHelper and
 * a PurchaseFinishedListener before this activity starts. onCreate reads the "prd" and "ed" extras
 * and asks the helper to start the purchase, with this activity as host. The purchase result comes
 * back through onActivityResult, which offers it to the helper first. finishActivity lets other
 * code close the screen through a static weak reference to the latest instance.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.billing.BillingHelper;
import com.jaltetix.sportablet.billing.PurchaseFinishedListener;

import java.lang.ref.WeakReference;

// Invisible activity that hosts an in-app purchase flow
public class PurchaseHiddenActivity extends Activity {
	/**
	 * Stays null until some instance has run onCreate, and finishActivity needs it set.
	 */
	private static WeakReference activityRef;
	private static WeakReference helperRef;
	private static WeakReference finisherRef;
	
	public static void finishActivity() {
		PurchaseHiddenActivity act = (PurchaseHiddenActivity) activityRef.get();
		if(act!=null) {
			act.finish();
		}
	}
	
	/**
	 * Both references are dereferenced in onCreate and in onActivityResult, so they must be set
	 * before launch.
	 */
	public static void setReferences(WeakReference hlp, WeakReference fin) {
	      helperRef = hlp;
	      finisherRef = fin;	      
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.verbose("onActivityResult(" + requestCode + "," + resultCode + "," + data);
       
        BillingHelper hlp = (BillingHelper) helperRef.get();
        
        // When the helper has been collected, the result is dropped and the default handling is
        // not called either.
        if(hlp==null) {
            AppLog.verbose("null hlp");
         	return;
        }
        else {
            if(hlp.handleActivityResult(requestCode, resultCode, data)) {
                AppLog.verbose("onActivityResult handled by IABUtil.");
            }
            else {
            	super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts window features only before content is set, so this call must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchase_hidden_activity);
        activityRef = new WeakReference(this);
        AppLog.verbose("onCreate");
        
        Intent activityIntent = getIntent();
        if(activityIntent==null) {
            AppLog.verbose("null intent");
        }
        else {
            String itemId = activityIntent.getStringExtra("prd");
            String encData = activityIntent.getStringExtra("ed");

            BillingHelper hlp = (BillingHelper) helperRef.get();
            if(hlp==null) {
                AppLog.verbose("null hlp");
            }
            else {
                PurchaseFinishedListener fin = (PurchaseFinishedListener) finisherRef.get();
                if(fin==null) {
                    AppLog.verbose("null fin");
                }
                else {
                    // Passes this activity as the host, so the purchase result returns to
                    // onActivityResult above.
                    hlp.startPurchase(this, itemId, fin, encData);           	
                }
            }
        }
    }
}
