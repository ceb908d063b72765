package com.jaltetix.sportablet.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.upload.ServiceUrls;
import com.jaltetix.sportablet.upload.StravaUploadTask;

/**
 * Drives the Strava OAuth web view. It shows the first page once, catches the callback redirect,
 * and reports connection errors.
 */
final class StravaOAuthWebViewClient extends WebViewClient
{
    public void onPageFinished(WebView view, String url)
    {
        String title = view.getTitle();
        AppLog.debug("page finished " + url);
        AppLog.debug("title: " + title);
        // progress is 0 only until the first page has loaded or failed, so the first page is
        // prepared and shown just once.
        if (this.activity.progress == 0)
        {
            this.activity.hideMsgArea();
            this.activity.showWebView();
            ++this.activity.progress;
        }
        super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favIcon)
    {
        // the OAuth redirect carries the authorization code
        if (!url.startsWith(ServiceUrls.OAUTH_REDIRECT))
        {
            super.onPageStarted(view, url, favIcon);
        }
        else
        {
            String code = StravaUploadTask.parseAuthCode(url);
            if (code != null)
            {
                this.activity.startTokenRequest(code);
            }
            else
            {
                this.activity.returnError("wrong oauth token");
            }
        }
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        String errStr = "webview error " + failingUrl + " " + description;
        AppLog.error(errStr);
        // On a load error the web view is replaced by the message area showing a connection error.
        this.activity.secondaryText.setText("Connection error");
        this.activity.hideWebView();
        this.activity.showMsgArea();
        // A first page that fails keeps this error: the page-finished call that follows leaves the
        // views as they are.
        if (this.activity.progress == 0)
            this.activity.progress = -1;
    }

    StravaOAuthWebViewClient(StravaOAuthActivity activity)
    {
        this.activity = activity;
    }

    final StravaOAuthActivity activity;
}
