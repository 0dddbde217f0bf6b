/*
 * Displays the service terms or the privacy policy from bundled HTML in a WebView, chosen by the
 * "chosedUI" intent extra. initContent picks the title and asset path, then loadPage finds the
 * WebView, styles it and loads the page. Any click on the confirm button closes the screen.
 */
package com.ralsadex.account.activity.register;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.framework.compat.VersionUtils;

public class UserPrivacyActivity extends TitleBaseActivity implements View.OnClickListener {

    WebView webView;
    Button knowButton;
    TextView titleView;


    /**
     * The WebView must be found before inflateContent runs, because inflateContent styles it.
     */
    private void loadPage(String url) {
        webView = (WebView) findViewById(R.id.user_privacy_wv);
        inflateContent();
        webView.loadUrl(url);

        knowButton = (Button) findViewById(R.id.know_btn);
        knowButton.setOnClickListener(this);
    }

    private void inflateContent() {
        // On API level 11 and above, gives the WebView a transparent background and a software
        // layer.
        if (VersionUtils.isAtLeast(11)) {
            webView.setBackgroundColor(0x00000000);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_privacy;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View contentView) {
        titleView = (TextView) findViewById(R.id.user_privacy_title);

        // "service" loads privaty.html with a title joined from the service and privacy strings,
        // and "privacy" loads privacy.html with the privacy title. Any other value keeps the
        // privaty.html default and the layout's own title.
        String type = getIntent().getStringExtra("chosedUI");
        String urlType = "file:///android_asset/html/privaty.html";
        if (type.equals("service")) {//服务条款
            urlType = "file:///android_asset/html/privaty.html";
            String title = getString(R.string.user_service_tips);
            String title2 = getString(R.string.privacy_tips);
            titleView.setText(title + title2);
        } else if (type.equals("privacy")) {//隐私政策详情
            urlType = "file:///android_asset/html/privacy.html";
            titleView.setText(getString(R.string.privacy_tips));
        }
        loadPage(urlType);
    }

    @Override
    protected void onTitleReady() {
        setTitleResId(R.string.registe_title);
        setTitleIcon((Drawable) null);
        setBackButtonVisible(true);
    }

    /**
     * This listener is attached only to the confirm button, and a click closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
