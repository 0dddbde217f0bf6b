package com.ralsadex.account.activity.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the third-party login pages inside the web view (as any client does). A page that fails
 * to load ends the login with a network error.
 */
class TPWebViewClient extends WebViewClient
{
    final TPWebActivity activity;

    TPWebViewClient(TPWebActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        activity.finishWithError(-1, "load %s failed: %s", failingUrl, description);
    }
}
