/*
 * Builds each screen from one shared layout. onCreate inflates the title bar from a stub, inflates
 * an optional right-title layout, inflates the subclass content into a frame, then calls
 * onTitleReady and initContent in that order. Subclasses supply the content layout id and
 * initContent. The title setters use views looked up in onCreate, so they only work after it has
 * run. A tap on the title container, while the back button is shown, reaches onBackClicked and
 * from there onBackPressed.
 */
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

public abstract class TitleBaseActivity
  extends BaseActivity
{
  /**
   * Created with the activity, but attached to the title container only while the back button is
   * visible.
   */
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
    View content = null;
    int layoutId = getContentLayoutId();
    // A zero or negative id means no content, and initContent then receives null.
    if (layoutId <= 0) {
      return null;
    }
    FrameLayout contentFrame = (FrameLayout)findViewById(R.id.view_content);
    // The string is the layout-inflater system service name.
    LayoutInflater inflater = (LayoutInflater)getSystemService("layout_inflater");
    if (layoutId > 0) {
      content = inflater.inflate(layoutId, null);
    }
    // -1 is MATCH_PARENT, so the content fills the frame in both directions.
    contentFrame.addView(content, new FrameLayout.LayoutParams(-1, -1));
    return content;
  }
  
  /**
   * Must return a positive layout id for content to be inflated.
   */
  protected abstract int getContentLayoutId();
  
  /**
   * The default 0 leaves the right-title stub uninflated; return a positive id to fill it.
   */
  protected int getRightTitleLayoutId()
  {
    return 0;
  }
  
  protected void hideTitleBar()
  {
    // 8 is GONE, so the bar takes no space at all.
    this.titleRoot.setVisibility(8);
  }
  
  protected abstract void initContent(Bundle savedInstanceState, View content);
  
  public void onBackClicked()
  {
    onBackPressed();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_title_base);
    // A ViewStub inflates only once; every later lookup goes through the inflated title root.
    this.titleRoot = ((ViewStub)findViewById(R.id.title_stub)).inflate();
    this.titleText = ((TextView)this.titleRoot.findViewById(R.id.title_text));
    this.titleIcon = ((ImageView)this.titleRoot.findViewById(R.id.title_icon));
    this.backButton = ((ImageView)this.titleRoot.findViewById(R.id.title_back));
    this.titleContainer = this.titleRoot.findViewById(R.id.title_container);
    this.rightTitleStub = ((ViewStub)this.titleRoot.findViewById(R.id.stub_right_title));
    // The id is read twice here, so an override must return the same value each time.
    if (getRightTitleLayoutId() > 0)
    {
      this.rightTitleStub.setLayoutResource(getRightTitleLayoutId());
      onRightTitleInflated(this.rightTitleStub.inflate());
    }
    // Content is inflated before onTitleReady, so the title and content views both exist when
    // either hook runs.
    View content = inflateContent();
    onTitleReady();
    initContent(savedInstanceState, content);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  /**
   * Receives the inflated right-title view, before the content is inflated.
   */
  protected void onRightTitleInflated(View rightTitle) {}
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  /**
   * Runs after the title and content views exist and before initContent.
   */
  protected void onTitleReady() {}
  
  /**
   * Showing the button also makes the whole title container a back target; hiding it removes the
   * listener. The icon's left margin is 2dp either way.
   */
  public void setBackButtonVisible(boolean visible)
  {
    if (visible)
    {
      this.backButton.setVisibility(0);
      this.titleContainer.setOnClickListener(this.backClickListener);
      RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)this.titleIcon.getLayoutParams();
      iconParams.leftMargin = DisplayUtil.dipToPx(this, 2.0F);
      this.titleIcon.setLayoutParams(iconParams);
      return;
    }
    this.backButton.setVisibility(8);
    this.titleContainer.setOnClickListener(null);
    RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)this.titleIcon.getLayoutParams();
    iconParams.leftMargin = DisplayUtil.dipToPx(this, 2.0F);
    this.titleIcon.setLayoutParams(iconParams);
  }
  
  /**
   * Writes to this bar's text view; it does not go through Activity.setTitle.
   */
  protected void setTitle2(CharSequence title)
  {
    this.titleText.setText(title);
  }
  
  /**
   * null clears the icon and sets it to GONE; any drawable makes it visible.
   */
  public void setTitleIcon(Drawable icon)
  {
    if (icon == null)
    {
      this.titleIcon.setImageDrawable(null);
      this.titleIcon.setVisibility(8);
      return;
    }
    this.titleIcon.setImageDrawable(icon);
    this.titleIcon.setVisibility(0);
  }
  
  /**
   * Disabling drops the container's pressed-state background and hides the back button. Enabling
   * restores both.
   */
  protected void setTitleBarEnabled(boolean enabled)
  {
    if (!enabled) {
      this.titleContainer.setBackgroundDrawable(null);
    } else {
      this.titleContainer.setBackgroundResource(R.drawable.title_bar_selector);
    }
    setBackButtonVisible(enabled);
  }
  
  public void setTitleResId(int titleResId)
  {
    this.titleText.setText(titleResId);
  }
}
