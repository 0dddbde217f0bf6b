/*
 * Builds an alert dialog's window from fields set beforehand. installContent inflates the layout,
 * and setupView uses those fields to show, hide or center the message, buttons, title, custom view
 * and check box row. Setters called after install also update the live views. A button click sends
 * a copy of that button's stored message to ButtonHandler and then a dismiss message, so the
 * listener runs before the dialog closes.
 */
package com.ralsadex.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsadex.account.china.R;

class AlertController implements View.OnClickListener{

	public CharSequence title;
	public CharSequence message;
	TextView checkBoxText;
	public Drawable icon;
	public int iconId = 0;

	public View customView;
	public View customTitleView;

	public ListView listView;

	/**
	 * ButtonHandler bound to the dialog; it runs both the button callbacks and the dismiss
	 * request, in the order they are sent.
	 */
	Handler handler;
	Button button1;
	public CharSequence button1Text;
	Message button1Message;
	
	Button button2;
	public CharSequence button2Text;
	Message button2Message;
	
	Context context;
	DialogInterface dialog;

	TextView messageView;
	TextView titleView;
	ImageView iconView;
	View iconSpacer;
	CheckBox notRemindCheckBox;

	LinearLayout notRemindLayout;

	CompoundButton.OnCheckedChangeListener checkedChangeListener;

	ScrollView scrollView;
	
	/**
	 * When true, setupView applies the four spacings as padding around the custom view;
	 * setCustomView resets it to false.
	 */
	public boolean viewSpacingSpecified;
	public int viewSpacingLeft;
	public int viewSpacingTop;
	public int viewSpacingRight;
	public int viewSpacingBottom;

	Window window;
	
	public AlertController(Context context, DialogInterface dialog, Window window) {
		this.context=context;
		this.dialog = dialog;
		handler = new ButtonHandler(dialog);
		this.window = window;
	}

	/**
	 * Gives a lone button a fixed width of 176 dp and centers it. Weight 0 stops it from
	 * stretching into the row's free space. The middle spacer is hidden, and the side spacers are
	 * shown where the layout has them.
	 */
	private void centerButton(Button button) {
		findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
				.getLayoutParams();
		params.gravity = Gravity.CENTER;
		params.weight = 0;
		params.width= com.ralsadex.framework.util.DisplayUtil.dpToPx(context, 176);
		
		button.setLayoutParams(params);

		View leftSpacer = window
				.findViewById(R.id.dialog_left_spacer);
		if (leftSpacer != null) {
			leftSpacer.setVisibility(View.VISIBLE);
		}
		View rightSpacer = window
				.findViewById(R.id.dialog_right_spacer);
		if (rightSpacer != null) {
			rightSpacer.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * With a message, it goes into the scroll view. With none, the text view is removed and the
	 * scroll view hidden so it takes no space. The scroll view is kept for key scrolling in both
	 * cases.
	 */
	private void setupMessage(final LinearLayout contentPanel) {
		ScrollView scrollView = (ScrollView) findViewById(R.id.dialog_content_scroll_view);
		scrollView.setFocusable(false);
		this.scrollView = scrollView;

		TextView textView = (TextView) window
				.findViewById(R.id.dialog_content_message);
		if (textView != null) {
			this.messageView = textView;
			if (this.message != null) {
				textView.setText(this.message);
			} else {
				textView.setVisibility(View.GONE);
				scrollView.removeView(textView);
				scrollView.setVisibility(View.GONE);
			}
		}
	}

	private View findViewById(int id) {
		return window.findViewById(id);
	}

	private void setupView() {
		setupMessage((LinearLayout) findViewById(R.id.dialog_bottom_panel));
		boolean hasButtons = setupButtons();
		LinearLayout topPanel = (LinearLayout) findViewById(R.id.dialog_top_panel);
		boolean hasTitle = setupTitle(topPanel);

		View buttonPanel = findViewById(R.id.dialog_button_panel);

		if (!hasButtons) {
			buttonPanel.setVisibility(View.GONE);
			View bottomDivider = findViewById(R.id.dialog_bottom_divider);
			if (bottomDivider != null) {
				bottomDivider.setVisibility(View.GONE);
			}
		}

		FrameLayout customPanel = (FrameLayout) window
				.findViewById(R.id.dialog_custom_content);
		if (customView != null) {
			customPanel.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			customPanel.addView(customView, params);
			if (viewSpacingSpecified) {
				customPanel.setPadding(viewSpacingLeft, viewSpacingTop,
						viewSpacingRight, viewSpacingBottom);
			}
			// With a list also present, weight 0 keeps the custom panel at its own height instead
			// of sharing free space; the cast needs a LinearLayout parent.
			if (listView != null) {
				((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
			}
		} else {
			customPanel.setVisibility(View.GONE);
		}

		if (hasTitle) {
			View divider = null;
			if (this.message != null || this.customView != null
					|| this.listView != null) {
				divider = window
						.findViewById(R.id.dialog_title_divider);
			}
			if (divider != null) {
				divider.setVisibility(View.VISIBLE);
			}
		}
		
		notRemindCheckBox = (CheckBox) window.findViewById(R.id.not_remind_cb);
		checkBoxText = (TextView) window.findViewById(R.id.checkbox_text);
		notRemindLayout= (LinearLayout) window.findViewById(R.id.not_remind_layout);
		if(checkedChangeListener!=null){
			setCheckBox(checkedChangeListener);
		}
	}

	/**
	 * Returns false only when there is neither a custom title view nor a non-empty title; in that
	 * case the whole top panel is hidden.
	 */
	private boolean setupTitle(final LinearLayout contentPanel) {
		boolean hasTitle = true;
		if (this.customTitleView != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			contentPanel.addView(customTitleView, 0, params);
			window.findViewById(
					R.id.dialog_title_template).setVisibility(
					View.GONE);
		}else{
			boolean hasTextTitle = !TextUtils.isEmpty(title);
			ImageView iv = (ImageView) window
					.findViewById(R.id.dialog_title_icon);
			View iconSpacer=findViewById(R.id.dialog_title_gap);
			this.iconView=iv;
			this.iconSpacer=iconSpacer;
			if (hasTextTitle) {
				TextView titleView = (TextView) window
						.findViewById(R.id.dialog_title_text);
				this.titleView=titleView;
				titleView.setText(this.title);
				// A positive iconId wins over the drawable. With iconId 0 and no drawable, the
				// icon and gap are hidden. A negative iconId with no drawable leaves them as the
				// layout declares.
				if(this.iconId > 0){
					iv.setImageResource(iconId);
					iconSpacer.setVisibility(View.VISIBLE);
				}else if(this.icon!=null){
					iv.setImageDrawable(icon);
					iconSpacer.setVisibility(View.VISIBLE);
				}else if(this.iconId==0){
					iconSpacer.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				}
			} else {
				window.findViewById(
						R.id.dialog_title_template).setVisibility(
						View.GONE);
				iv.setVisibility(View.GONE);
				contentPanel.setVisibility(View.GONE);
				hasTitle = false;
			}
		}
		return hasTitle;
	}

	/**
	 * Button1 sets the negative bit and button2 the positive bit. A mask with exactly one bit
	 * centers that button; for example, setting only button2Text gives 1 and centers button2.
	 */
	private boolean setupButtons(){
		int BIT_BUTTON_POSITIVE = 1;
		int BIT_BUTTON_NEGATIVE = 2;
		int whichButtons = 0;
		
		button1 = (Button) window
				.findViewById(R.id.dialog_button1);
		button1.setOnClickListener(this);
		if (TextUtils.isEmpty(button1Text)) {
			button1.setVisibility(View.GONE);
		} else {
			button1.setText(button1Text);
			button1.setVisibility(View.VISIBLE);
			whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
		}

		button2 = (Button) window
				.findViewById(R.id.dialog_button2);
		button2.setOnClickListener(this);
		if (TextUtils.isEmpty(button2Text)) {
			button2.setVisibility(View.GONE);
		} else {
			button2.setText(button2Text);
			button2.setVisibility(View.VISIBLE);
			whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
		}
		
		// A single visible button is centered
		if (whichButtons == BIT_BUTTON_POSITIVE) { 
			centerButton(button2);
		} else if (whichButtons == BIT_BUTTON_NEGATIVE) {
			centerButton(button1);
		}     

		if (whichButtons != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * requestFeature must come before setContentView, since Android throws if a feature is
	 * requested after content is added. setupView reads every field once, here.
	 */
	public void installContent() {
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// Without a custom view, or with one ConfirmDialogHelper does not accept, the window gets
		// FLAG_ALT_FOCUSABLE_IM, which changes how it interacts with the input method.
		if(customView==null||!ConfirmDialogHelper.isValidView(customView)){
			window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, 
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		window.setContentView(R.layout.dialog_alert_custom);
		setupView();
	}

	/**
	 * Stores the id for a later install. If the title is already built, a positive id shows the
	 * icon and gap, and any other id hides both.
	 */
	public void setIcon(int resId) {
		this.iconId = resId;
		if (iconView != null) {
			if (resId > 0) {
				iconView.setImageResource(iconId);
				iconView.setVisibility(View.VISIBLE);
				iconSpacer.setVisibility(View.VISIBLE);
			} else if (resId <= 0) {
				iconView.setVisibility(View.GONE);
				iconSpacer.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Without an explicit message, a listener is wrapped in a handler message with the button code
	 * as what and the listener as obj. Positive maps to button2 and negative to button1; any other
	 * code throws.
	 */
	public void setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener, Message msg) {

		if (msg == null && listener != null) {
			msg = handler.obtainMessage(whichButton, listener);
		}

		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			this.button2Text = text;
			this.button2Message = msg;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			this.button1Text = text;
			this.button1Message = msg;
			break;
		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}
	
	/**
	 * Clears spacing so padding from an earlier view is not applied to this one.
	 */
	public void setCustomView(View view) {
		this.customView = view;
		viewSpacingSpecified=false;
	}

	/**
	 * Needs installContent to have run, since these views are null before it. Clicking anywhere in
	 * the row flips the check box.
	 */
	public void setCheckBox(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		notRemindLayout.setVisibility(View.VISIBLE);
		notRemindCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		notRemindLayout.setOnClickListener(new NotRemindToggleListener(this));
	}
	
	public void setTitle(CharSequence title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Lets keys scroll a long message. Returns false when there is no scroll view or it did not
	 * consume the event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (scrollView != null && scrollView.executeKeyEvent(event));
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (scrollView != null && scrollView.executeKeyEvent(event));
	}

	public void setCheckBoxText(CharSequence text) {
		if (text != null)
			checkBoxText.setText(text);
	}
	
	@Override
	public void onClick(View v) {
		Message m = null;
		if (v == button2 && button2Message != null) {
			// Message.obtain copies the stored message, because a sent message is recycled; this
			// keeps the original usable for the next click.
			m = Message.obtain(button2Message);
		} else if (v == button1 && button1Message != null) {
			m = Message.obtain(button1Message);
		} 

		// A button with no message still reaches the dismiss below, so every click closes the
		// dialog.
		if (m != null) {
			m.sendToTarget();
		}

		// Post a message so we dismiss after the above handlers are executed
		handler.obtainMessage(1, dialog)
				.sendToTarget();
	}
}
