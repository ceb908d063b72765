package com.jaltetix.sportablet.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.ServiceUrls;
import com.jaltetix.sportablet.upload.TrainingPeaksUploader;

/**
 * Drives the Training Peaks OAuth web view. It shows the first page once, catches the callback
 * redirect, and reports connection errors.
 */
final class TPOAuthWebViewClient extends WebViewClient
{
    public void onPageFinished(WebView view, String url)
    {
        String title = view.getTitle();
        AppLog.debug("page finished " + url);
        AppLog.debug("title: " + title);
        // pageStep is 0 only until the first page has loaded or failed, so the first page is
        // prepared and shown just once.
        if (this.activity.pageStep == 0) {
            this.activity.hideMessageArea();
            this.activity.showWebView();
            ++this.activity.pageStep;
        }
        super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favIcon)
    {
        // the OAuth redirect carries the authorization code
        if (!url.startsWith(ServiceUrls.OAUTH_REDIRECT)) {
            super.onPageStarted(view, url, favIcon);
            return;
        }

        String code = TrainingPeaksUploader.extractCode(url);
        if (code != null) {
            this.activity.handleAuthCode(code);
            return;
        }
        this.activity.reportError("wrong oauth token");
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        String errStr = "webview error " + failingUrl + " " + description;
        AppLog.error(errStr);
        // On a load error the web view is replaced by the message area showing a connection error.
        this.activity.secondaryMessage.setText("Connection error");
        this.activity.hideWebView();
        this.activity.showMessageArea();
        // A first page that fails keeps this error: the page-finished call that follows leaves the
        // views as they are.
        if (this.activity.pageStep == 0)
            this.activity.pageStep = -1;
    }

    TPOAuthWebViewClient(TPOAuthActivity tpoAuthActivity)
    {
        this.activity = tpoAuthActivity;
    }

    final TPOAuthActivity activity;
}
