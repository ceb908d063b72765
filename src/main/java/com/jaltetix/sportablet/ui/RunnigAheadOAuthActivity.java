/*
 * Gets a RunningAhead OAuth token. onCreate loads the authorize page in a WebView that has a
 * RunningAheadOAuthWebViewClient. startTokenRequest, given an authorization code, hides the page,
 * shows a message area and runs a RunningAheadUploader that reports back to this activity as its
 * ProgressListener. onSuccess returns the token with RESULT_OK. onFinish returns the task's error
 * message and back press returns a cancel message, both with RESULT_CANCELED. Every outcome goes
 * through returnResult, which stops the task, finishes, and calls the ActivityResultListener held
 * in the static weak reference set by setCallback.
 */
package com.jaltetix.sportablet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaltetix.log.ActivityResultListener;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.upload.ProgressListener;
import com.jaltetix.sportablet.upload.ServiceUrls;
import com.jaltetix.sportablet.upload.RunningAheadUploader;

import java.lang.ref.WeakReference;

public class RunnigAheadOAuthActivity extends Activity implements ProgressListener {
	View msgArea;
	WebView webView;
	TextView secondaryText;
	private TextView primaryText;
	int progress;
		
	private RunningAheadUploader tokenTask;
	/**
	 * Dereferenced in returnResult, so setCallback must be given a live listener before any result
	 * is returned.
	 */
	private static WeakReference callbackRef;
	
	private void returnResult(int result, Intent data) {
		// tokenTask is still null when the user backs out before a code was exchanged.
		if(tokenTask!=null) {
			tokenTask.shutDown();
		}
		// finish only schedules the close, so the callback below still runs with this activity
		// around.
		finish();
		((ActivityResultListener)RunnigAheadOAuthActivity.callbackRef.get()).onActivityResult(result, data);	
	}
	
	public static void setCallback(WeakReference activityRef) {
		RunnigAheadOAuthActivity.callbackRef = activityRef;
	}
	
    final void showMsgArea() {
        this.msgArea.setVisibility(View.VISIBLE);
    }
    
    final void returnError(String errMsg) {
    	AppLog.error("OAuth err: " + errMsg);
		Intent returnData = new Intent();
		// The message travels under "errCode", so callers tell failure apart by RESULT_CANCELED
		// and read the reason from that extra.
		returnData.putExtra("errCode", errMsg);
		returnResult(RESULT_CANCELED, returnData);    	    	
    }
    
    final void hideWebView() {
    	this.webView.setVisibility(View.GONE);  	
    }
    
    final void hideMsgArea() {
        this.msgArea.setVisibility(View.GONE);
    }
    
    final void showWebView() {
    	this.webView.setVisibility(View.VISIBLE);
    }
	
    @Override 
    public final void onSuccess() {
		// Called by the task when the exchange worked; the token goes back under the "token"
		// extra.
		String token = tokenTask.getAccessToken();
		AppLog.debug("OAuth token received");
		Intent returnData = new Intent();
		returnData.putExtra("token", token);
		returnResult(RESULT_OK, returnData);      	
    }

    @Override 
    public final void onStatus(String status) {
    }
    
    @Override
    public final void onFinish() {
       	// Reaching onFinish without onSuccess counts as failure, and the task's own error text
       	// becomes the result.
       	returnError(tokenTask.getErrorMessage());
    }
    
    protected final void startTokenRequest(String authCode) {
	    this.primaryText.setText("Completing authorization");
	    this.secondaryText.setText("Requesting authorization token");
	    hideWebView();
	    showMsgArea();	    

	    // A new task is made for each code and kept in tokenTask, so returnResult can shut it
	    // down.
	    tokenTask = new RunningAheadUploader(authCode);
	    tokenTask.execute(this);    		    			
    }

    
    /**
     * Built when the instance is created, before onCreate, but only attached to the WebView once
     * the views exist.
     */
    private WebViewClient webClient = new RunningAheadOAuthWebViewClient(this);

    @Override
    public void onBackPressed() {
    	AppLog.warn("BACK, will return error");
		returnError("authorization canceled");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.running_ahead_ouath_activity);
        
        progress = 0;
        this.msgArea = findViewById(R.id.msgArea);
        this.primaryText = (TextView) findViewById(R.id.primaryMsg);
        this.secondaryText = (TextView) findViewById(R.id.secondaryMsg);
        this.webView = (WebView) findViewById(R.id.webView1);
               
        // Wide viewport, overview mode and an initial scale of 1 together open the page zoomed out
        // to the screen width; pinch zoom works without on-screen buttons.
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
     	this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setInitialScale(1);

	    this.primaryText.setText("Authorization required");
	    this.secondaryText.setText("Contacting RunningAhead");
        
     	this.webView.setWebViewClient(this.webClient);
     	// The out-of-band redirect URI asks the provider to show the code on its own page rather
     	// than redirect to an address.
     	String url = ServiceUrls.map("https://www.runningahead.com/oauth2/authorize?client_id=YOUR_CLIENT_ID&redirect_uri=urn%3Aietf%3Awg%3Aoauth%3A2.0%3Aoob&response_type=code");
     	this.webView.loadUrl(url);
    }

}
