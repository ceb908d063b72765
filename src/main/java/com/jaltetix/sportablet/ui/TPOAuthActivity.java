/*
 * Runs the TrainingPeaks OAuth sign-in. onCreate loads the authorize page into a WebView handled
 * by TPOAuthWebViewClient. handleAuthCode then swaps the page for a message area and starts a
 * TrainingPeaksUploader with the code, and that task reports back through the ProgressListener
 * methods. Every outcome ends in finishWithResult, which finishes the activity and hands the
 * result code and intent to the listener given to setResultCallback: a "token" extra on success,
 * or an "errCode" extra on failure or back press.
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
import com.jaltetix.sportablet.upload.TrainingPeaksUploader;

import java.lang.ref.WeakReference;

public class TPOAuthActivity extends Activity implements ProgressListener {
	/**
	 * Static, so setResultCallback must be called before the activity finishes; it is held weakly,
	 * so it does not keep the listener reachable.
	 */
	private static WeakReference resultCallbackRef;
	
    WebView webView;
    TextView secondaryMessage;
    int pageStep;
    private TextView primaryMessage;
    View messageArea;
    private WebViewClient webViewClient;
    private TrainingPeaksUploader authTask;

    public TPOAuthActivity() {
		// The client is built in the constructor, before onCreate attaches it to the WebView.
		webViewClient = new TPOAuthWebViewClient(this);
	}
    
    private void finishWithResult(int resultCode, Intent intent) {
    	// Only a token task that was started gets shut down; the listener is read from the weak
    	// reference at call time, right after finish.
    	if (authTask != null) {    		
    		authTask.shutDown();
    	}
		finish();
    	ActivityResultListener listener = (ActivityResultListener) resultCallbackRef.get();
		listener.onActivityResult(resultCode, intent);
	}
    
    public static void setResultCallback(WeakReference callback) {
		resultCallbackRef = callback;
	}
	
	final void showMessageArea() {
		messageArea.setVisibility(View.VISIBLE);
    }
	
    final void reportError(String err) {
    	AppLog.error("OAuth err: " + err);
    	Intent intent = new Intent();
    	intent.putExtra("errCode", err);
    	finishWithResult(RESULT_CANCELED, intent);
    }

	final void hideWebView() {
		webView.setVisibility(View.GONE);
	}

	final void hideMessageArea() {
		messageArea.setVisibility(View.GONE);
	}

	final void showWebView() {
		webView.setVisibility(View.VISIBLE);
	}

	// OAuth sync task related stuff
	@Override
	public final void onSuccess() {
		String token = authTask.getRefreshToken();
		AppLog.debug("OAuth token received");
		Intent intent = new Intent();
		intent.putExtra("token", token);
		finishWithResult(RESULT_OK, intent);
	}

	@Override
	public final void onStatus(String status) {
		// nothing
	}

	@Override
	public final void onFinish() {
		// onFinish reports the task's error message as an error result with RESULT_CANCELED.
		reportError(authTask.getErrorMessage());
	}

	protected final void handleAuthCode(String code) {
		primaryMessage.setText("Completing authorization");
        secondaryMessage.setText("Requesting authorization token");
        hideWebView();
        showMessageArea();
        authTask = new TrainingPeaksUploader(code);
        // The activity passes itself as the task's ProgressListener, so onSuccess, onStatus and
        // onFinish are called back here.
        authTask.execute(new ProgressListener[] { this });
	}
	
	@Override
	public void onBackPressed() {
		AppLog.warn("BACK, will return error");
		// A back press ends the flow with RESULT_CANCELED and "authorization canceled" rather than
		// a plain close.
		reportError("authorization canceled");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.tp_ouath_activity);
		pageStep = 0;
		messageArea = findViewById(R.id.msgArea);
		primaryMessage = (TextView) findViewById(R.id.primaryMsg);
		secondaryMessage = (TextView) findViewById(R.id.secondaryMsg);
		webView = (WebView) findViewById(R.id.webView1);
		// Built-in zoom works with its on-screen controls hidden, and JavaScript is enabled for
		// the authorize page.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setInitialScale(1);
		primaryMessage.setText("Authorization required");
		secondaryMessage.setText("Contacting TrainingPeaks");
		webView.setWebViewClient(webViewClient);
		// The authorize URL asks for a code response with file:write scope and the app's redirect,
		// and is passed through ServiceUrls.map before loading.
		webView.loadUrl(ServiceUrls.map("https://oauth.trainingpeaks.com/oauth/authorize?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=" + ServiceUrls.OAUTH_REDIRECT + "&scope=file:write"));
	}
}
