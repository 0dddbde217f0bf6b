package com.ralsadex.account.ui;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.UserCenterPrefs;

/**
 * The feedback float window, added straight to the WindowManager and moved by changing its
 * window layout params.
 */
public class FloatWidget extends LinearLayout {
	private final WindowManager windowManager;

	public FloatWidget(Context context, WindowManager.LayoutParams params) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setLayoutParams(params);
	}

	public void updateLayout(WindowManager.LayoutParams params) {
		windowManager.updateViewLayout(this, params);
	}

	/**
	 * The first drag retires the drag hint for good ("dragging" = 1) and brings up the
	 * screenshot tip, unless that was already seen.
	 */
	public void onDrag() {
		Context context = getContext();
		if (UserCenterPrefs.getIntOrZero(context, "dragging") == 1) {
			return;
		}
		UserCenterPrefs.putInt(context, "dragging", 1);
		findViewById(R.id.sns_feedback_float_dragging).setVisibility(GONE);
		if (UserCenterPrefs.getIntOrZero(context, "screenshotbubble") != 1) {
			findViewById(R.id.sns_feedback_float_screenshotbubble).setVisibility(VISIBLE);
		}
	}
}
