/*
 * A popup that drives an in-app purchase through a BillingHelper and small listener classes that
 * each keep a reference to this dialog. The constructor wires the buttons and starts billing
 * setup. SetupListener, InventoryListener and PurchaseListener then report back through
 * updateState or handlePurchaseResult, which map a PurchaseState onto button visibility and a
 * status line. A purchased result activates the product and closes the dialog. closeDialog
 * disposes the helper and sets it to null, and the listeners read that null as a closed dialog.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.billing.BillingHelper;
import com.jaltetix.sportablet.billing.InventoryQueryListener;
import com.jaltetix.sportablet.billing.Purchase;
import com.jaltetix.sportablet.billing.PurchaseFinishedListener;
import com.jaltetix.sportablet.database.Activation;

import popup.PopupDialog;

public final class PurchaseDialog extends PopupDialog {
	
	/**
	 * Despite the name, the values are View visibility constants: 0 is VISIBLE, 4 is INVISIBLE and
	 * 8 is GONE. Rows are indexed by PurchaseState ordinal, and the columns are cancel, buy, retry
	 * and restore bar. For example, Buying is row 3, {8, 8, 4, 4}: cancel and buy stay visible but
	 * disabled, while retry and the restore bar are hidden.
	 */
	private static final int[][] buttonPaddings = new int[][] {
		{ 0, 8, 4, 4 }, 
		{ 0, 8, 0, 4 },
		{ 0, 0, 4, 0 },
		{ 8, 8, 4, 4 },
		{ 0, 8, 4, 4 },
		{ 8, 8, 4, 4 }
	};
	
	/**
	 * Status lines indexed by PurchaseState ordinal, so their order must match the enum.
	 */
	private static final String[] statusMessages = new String[] {
		"Checking connection with Google Play",
		"Google Play unavailable",
		"Google Play available",
		"Transfering to Google Play",
		"Waiting purchase confirmation from Google Play." + "\r\n" + "Please be patient, may take a few minutes!",
		""
	};
	
	Activity activity;
	private View contentView;
	
	private TextView detailsText;
	private Button cancelButton;
	private Button buyButton;
	private TextView restoreLink;
	private ViewGroup restoreBar;
	private Button retryButton;
	private OnClickListener buyClickListener;
	private OnClickListener confirmClickListener;
	private OnClickListener retryClickListener;
	    
    private OnLongClickListener buyLongClickListener;	
	CompletionListener activationCallback;
	private OnClickListener closeClickListener;
	private com.jaltetix.log.LogSink logger;
    
	/**
	 * Bound to the thread that constructs the dialog; DialogLogger posts to it.
	 */
	Handler handler;	
	
	/**
	 * Replaced by connectBilling and set to null by closeDialog; the listeners check for null to
	 * tell that the dialog has closed.
	 */
	BillingHelper billingHelper;
	
	PurchaseFinishedListener purchaseFinishedListener;
	InventoryQueryListener queryInventoryListener;
	
	public PurchaseDialog(Activity activity, View parentView) {
		// The purchase_dialog layout is inflated with the parent's purchase_dialog_root as root
		// and passed to PopupDialog together with 900 and 500.
		super(activity, ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.purchase_dialog, (ViewGroup) parentView.findViewById(R.id.purchase_dialog_root)), 900, 500);
		
		// The listeners keep only this dialog and read activity and billingHelper when an event
		// fires, so they can be created before activity is assigned.
		confirmClickListener = new ConfirmClickListener(this);
		retryClickListener = new RetryClickListener(this);
		buyClickListener = new BuyClickListener(this);
		
		queryInventoryListener = new InventoryListener(this);
		purchaseFinishedListener = new PurchaseListener(this);
		
		buyLongClickListener = new ActivationLongClickListener(this);
		activationCallback = new ActivationCallbackImpl(this);
		
		closeClickListener = new CloseClickListener(this);
		
		handler = new Handler();
		logger = new DialogLogger(this);

		this.activity = activity;
		this.contentView = getContentView();

		detailsText = (TextView) contentView.findViewById(R.id.marketDetails);
		restoreBar = (ViewGroup) contentView.findViewById(R.id.restoreBar);
		
		cancelButton = (Button) contentView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(closeClickListener);
		
		buyButton = (Button) contentView.findViewById(R.id.buy);
		buyButton.setOnClickListener(buyClickListener);
		buyButton.setOnLongClickListener(buyLongClickListener);
		retryButton = (Button) contentView.findViewById(R.id.retry);
		retryButton.setOnClickListener(retryClickListener);
		
	    restoreLink = (TextView) contentView.findViewById(R.id.restore);
	    restoreLink.setOnClickListener(confirmClickListener);
	    
	    // Routes AppLog output to DialogLogger; closeDialog calls AppLog.reset as its counterpart.
	    AppLog.setLoggers(logger, null);
	    // Setup starts last, after every view and listener that its callback may touch exists.
	    connectBilling();
	}
	
	void showPurchaseFailure(int code) {
		Toast toast = Toast.makeText(activity, "No purchase confirmed: " + code, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 100, 0);
		toast.show();
	}
	
	/**
	 * GONE becomes visible but disabled, so a button never leaves the layout; VISIBLE or INVISIBLE
	 * re-enables the view and applies that visibility. For example, 8 gives a disabled visible
	 * button and 4 gives an enabled hidden one.
	 */
	private static void setButtonState(View button, int enabled) {
		if (enabled == View.GONE) {
			button.setEnabled(false);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setEnabled(true);
			button.setVisibility(enabled);
		}
	}
	
	/**
	 * A null purchase, or any purchase state other than 0, is shown as a failure with code -1 and
	 * returns the dialog to ConnectionOk.
	 */
	void handlePurchaseResult(Purchase result) {
		boolean activate;
		if (result != null) {
			result.getPurchaseData();
			int state = result.getPurchaseState();
			AppLog.verbose("state: " + state);
			// state 0 means purchased
			activate = (state == 0);
		} else {
			activate = false;
		}
		AppLog.verbose("Purchase: " + result);
		
		if (activate) {
			String sku = result.getSku();
			String orderId = result.getOrderId();
			long purchaseTime = result.getPurchaseTime();
			result.getPurchaseData();
			
			// The activation is stored from the sku, purchase time and order id before
			// updateState(Done) closes the dialog.
			Activation.activate(activity, sku, purchaseTime, orderId);
    		Toast toast = Toast.makeText(activity, "Purchase confirmed: product activated", Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER_VERTICAL, 100, 0);
    		toast.show();	    		

    		updateState(PurchaseState.Done);
		} else {
    		showPurchaseFailure(-1);

    		updateState(PurchaseState.ConnectionOk);
    	}
	}
    
    /**
     * Done closes the dialog instead of using the tables; every other state indexes both arrays by
     * its ordinal. For example, NoConnection (1) gives {0, 8, 0, 4} and "Google Play unavailable":
     * cancel and retry visible, buy visible but disabled, restore bar hidden.
     */
    void updateState(PurchaseState newState) {
    	if (newState == PurchaseState.Done) {
    		closeDialog();
    	} else {
    		int index = newState.ordinal();
    		setButtonState(cancelButton, buttonPaddings[index][0]);
    		setButtonState(buyButton, buttonPaddings[index][1]);
    		setButtonState(retryButton, buttonPaddings[index][2]);
    		setButtonState(restoreBar, buttonPaddings[index][3]);
    		setDetailsText(statusMessages[index]);
    	}
    }

	void setDetailsText(String text) {
		detailsText.setText(text);
	}
	
	final void connectBilling() {
	    String key = "MIIBIj%-BgkqhkiG9w0B%QEF%%OC%Q8%MIIBCgKC%QE%p0Y0*K6@vawdn^-k^ap4wFSQ%!avof)Dur9Vu)SXra#^xx6nXHM-O!4rI6f*9#tBkqRiw+(h!&tyIFIpOkH%3t4I^SD&Ma@XI%3)h06Z=4VZM-TikQoipt&+n@TbCZ+48)&Vaop(FfsvrxG)!TeC@j^wuZ+5ibQMKo=-=(-lXy6zBOWdux==%g@S*g0yM(f6HHZwlaFaq5b%@XnBQ!(4pV9ZWD&!rhFDlnz#yCY!/dy=fp#(%tXxj*z-Ik^lvOz*4Y6k3ZDieS9XO^&FD3ja(zSZGt5*uFehGMddKF=GYa6*fCsQH%v(6IHIgvx665Wl)(0j-Yp3SI=rbVgEF(B)ywID%Q%B";
	    key = key.replace('!', 'c');
	    key = key.replace('@', 'L');
	    key = key.replace('#', 'J');
	    key = key.replace('%', 'A');
	    key = key.replace('^', 'm');
	    key = key.replace('&', 'P');
	    key = key.replace('(', '1');
	    key = key.replace(')', '2');
	    key = key.replace('*', 'U');
	    key = key.replace('-', 'N');
	    key = key.replace('=', '7');
		
		// Disposing the previous helper means a retry does not leave the old one undisposed; the
		// new helper reports to a fresh SetupListener.
		if (billingHelper != null) {
			billingHelper.dispose();
		}
	    billingHelper = new BillingHelper(activity, key);
	    billingHelper.startSetup(new SetupListener(this));
	}
	
	/**
	 * Nulls the helper so late setup or inventory callbacks see a closed dialog, then resets
	 * AppLog before dismissing.
	 */
	final void closeDialog() {
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
		AppLog.reset();
		dismiss();
	}

	/**
	 * Shows the popup centered, with x and y offsets of 100 and 50.
	 */
	public final void showPopup() {
		showAtLocation(contentView, Gravity.CENTER, 100, 50);
	}   

}
