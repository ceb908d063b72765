/*
 * Web client for the RunningAhead OAuth page that uses the activity's progress counter to mark
 * which step it is on.
 */
package com.jaltetix.sportablet.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.RunningAheadUploader;

final class RunningAheadOAuthWebViewClient extends WebViewClient {
	final RunnigAheadOAuthActivity activity;

	RunningAheadOAuthWebViewClient(RunnigAheadOAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		String title = view.getTitle();
		AppLog.debug("page finished " + url);
		AppLog.debug("title: " + title);
		// Progress 0 marks the first load: the page is shown and progress moves to 1. After that,
		// each finished page's title is taken as the token and checked. A value of -1, set by an
		// error before the first finish, matches neither branch. For example, the first finish
		// sets progress to 1, and the next finish with a valid title calls startTokenRequest.
		if (activity.progress == 0) {
			activity.showWebView();
			activity.hideMsgArea();
			activity.progress++;
			super.onPageFinished(view, url);
		} else if (activity.progress > 0) {
			if (RunningAheadUploader.isValidToken(title)) {
				activity.startTokenRequest(title);
			} else {
				activity.returnError("wrong oauth token");
			}
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		AppLog.error("webview error " + failingUrl + " " + description);
		activity.secondaryText.setText("Connection error");
		activity.hideWebView();
		activity.showMsgArea();
		// A first page that fails keeps this error: the page-finished call that follows leaves the
		// views as they are.
		if (activity.progress == 0)
			activity.progress = -1;
	}
}
