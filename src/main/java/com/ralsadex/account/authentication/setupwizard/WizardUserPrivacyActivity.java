/*
 * Shows the privacy text from a page bundled in the app's assets inside a WebView, with a done
 * button that closes the activity. onCreate sets the layout before initViews, whose findViewById
 * lookups depend on it.
 */
package com.ralsadex.account.authentication.setupwizard;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.ralsadex.account.base.BaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.framework.util.SdkVersionUtil;

public class WizardUserPrivacyActivity
  extends BaseActivity
{
  private Button doneButton;
  private WebView privacyWebView;
  
  private void configureWebView()
  {
    // setLayerType exists only from API level 11, so the transparent background and software layer
    // are applied only there.
    if (SdkVersionUtil.isAtLeast(11))
    {
      this.privacyWebView.setBackgroundColor(0);
      this.privacyWebView.setLayerType(1, null);
    }
  }
  
  protected void initViews()
  {
    this.privacyWebView = ((WebView)findViewById(R.id.privacy_wv));
    this.doneButton = ((Button)findViewById(R.id.done_btn));
    // The WebView is configured before the page is loaded into it.
    configureWebView();
    this.privacyWebView.loadUrl("file:///android_asset/html/privaty.html");
    this.doneButton.setOnClickListener(new WizardPrivacyClickListener(this));
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wizard_user_privacy);
    initViews();
  }
}
