package com.ralsadex.account.activity.picc.brokenscreen;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ProgressWebView;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.AppUtils;

/**
 * 无忧宝（碎屏险）页面：在网页中打开保险服务，带上机型与用户id.
 */
public class PiccWebActivity extends TitleBaseActivity {

    ProgressWebView webView;

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void onTitleReady() {
        setTitleResId(R.string.picc_brokenscreen);
        setTitleIcon((Drawable) null);
        setBackButtonVisible(true);
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View contentView) {
        webView = new ProgressWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        ((FrameLayout) findViewById(R.id.view_content)).addView(webView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(getPageUrl());
    }

    String getPageUrl() {
        Uri.Builder builder = Uri.parse(PiccInitRequest.getUrl("brokenscreen")).buildUpon()
                .appendQueryParameter("model", AppUtils.getPhoneModel());
        AccountManager2 accountManager = AccountContext.getAccountManager();
        AccountInfo info = accountManager != null && accountManager.isAuthorized()
                ? accountManager.getAccountInfo() : null;
        if (info != null) {
            builder.appendQueryParameter("uid", String.valueOf(info.uid));
        }
        return builder.build().toString();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
