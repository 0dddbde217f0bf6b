package com.ralsadex.account.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.account.china.R;
import com.ralsadex.framework.util.DisplayUtil;

/**
 * Hosts a title bar and a content frame. Subclasses give the content layout through
 * getContentLayoutId and set it up in initContent.
 */
public abstract class TitleBaseActivity
  extends BaseActivity
{
  private View.OnClickListener backClickListener = new TitleBaseBackListener(this);
  private ImageView backButton;
  private ViewStub rightTitleStub;
  private TextView titleText;
  private View titleContainer;
  private ImageView titleIcon;
  private View titleRoot;
  
  // Inflates the subclass layout into the content frame; null when there is none.
  private View inflateContent()
  {
    Object localObject = null;
    int i = getContentLayoutId();
    // An id of 0 or below means no content: nothing is inflated and initContent gets null.
    if (i <= 0) {
      return null;
    }
    FrameLayout localFrameLayout = (FrameLayout)findViewById(R.id.view_content);
    LayoutInflater localLayoutInflater = (LayoutInflater)getSystemService("layout_inflater");
    if (i > 0) {
      // Inflated without a parent, then added filling the frame both ways (-1 is MATCH_PARENT).
      localObject = localLayoutInflater.inflate(i, null);
    }
    localFrameLayout.addView((View)localObject, new FrameLayout.LayoutParams(-1, -1));
    return (View)localObject;
  }
  
  protected abstract int getContentLayoutId();
  
  /**
   * 0 keeps the right title stub uninflated.
   */
  protected int getRightTitleLayoutId()
  {
    return 0;
  }
  
  protected void hideTitleBar()
  {
    // 8 is View.GONE, so the bar takes no space.
    this.titleRoot.setVisibility(8);
  }
  
  protected abstract void initContent(Bundle paramBundle, View paramView);
  
  public void onBackClicked()
  {
    onBackPressed();
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_title_base);
    // Order matters. Title views are found before any hook runs, then the right title and content
    // follow, then onTitleReady runs, and initContent comes last with the content view.
    this.titleRoot = ((ViewStub)findViewById(R.id.title_stub)).inflate();
    this.titleText = ((TextView)this.titleRoot.findViewById(R.id.title_text));
    this.titleIcon = ((ImageView)this.titleRoot.findViewById(R.id.title_icon));
    this.backButton = ((ImageView)this.titleRoot.findViewById(R.id.title_back));
    this.titleContainer = this.titleRoot.findViewById(R.id.title_container);
    this.rightTitleStub = ((ViewStub)this.titleRoot.findViewById(R.id.stub_right_title));
    if (getRightTitleLayoutId() > 0)
    {
      this.rightTitleStub.setLayoutResource(getRightTitleLayoutId());
      // A ViewStub inflates only once, and its layout must be set before inflate.
      onRightTitleInflated(this.rightTitleStub.inflate());
    }
    View localView = inflateContent();
    onTitleReady();
    initContent(paramBundle, localView);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  protected void onRightTitleInflated(View paramView) {}
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  protected void onTitleReady() {}
  
  public void setBackButtonVisible(boolean paramBoolean)
  {
    // When shown, a tap anywhere in the title container goes back through onBackPressed. When
    // hidden, the listener is removed. The icon gets a 2dp left margin either way.
    if (paramBoolean)
    {
      this.backButton.setVisibility(0);
      this.titleContainer.setOnClickListener(this.backClickListener);
      RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.titleIcon.getLayoutParams();
      localLayoutParams.leftMargin = DisplayUtil.dipToPx(this, 2.0F);
      this.titleIcon.setLayoutParams(localLayoutParams);
      return;
    }
    this.backButton.setVisibility(8);
    this.titleContainer.setOnClickListener(null);
    RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.titleIcon.getLayoutParams();
    localLayoutParams.leftMargin = DisplayUtil.dipToPx(this, 2.0F);
    this.titleIcon.setLayoutParams(localLayoutParams);
  }
  
  protected void setTitle2(CharSequence paramCharSequence)
  {
    this.titleText.setText(paramCharSequence);
  }
  
  public void setTitleIcon(Drawable paramDrawable)
  {
    // A null drawable hides the icon entirely.
    if (paramDrawable == null)
    {
      this.titleIcon.setImageDrawable(null);
      this.titleIcon.setVisibility(8);
      return;
    }
    this.titleIcon.setImageDrawable(paramDrawable);
    this.titleIcon.setVisibility(0);
  }
  
  protected void setTitleBarEnabled(boolean paramBoolean)
  {
    // Disabling removes the pressed background and the back button.
    if (!paramBoolean) {
      this.titleContainer.setBackgroundDrawable(null);
    } else {
      this.titleContainer.setBackgroundResource(R.drawable.title_bar_selector);
    }
    setBackButtonVisible(paramBoolean);
  }
  
  public void setTitleResId(int paramInt)
  {
    this.titleText.setText(paramInt);
  }
}
