package com.ralsadex.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * Builds confirm dialogs on dialog_alert_custom: a title with an optional icon, a message or a
 * custom view, and up to two buttons. A resource id of 0 or a null text leaves that part out.
 * Only create does not show the dialog.
 */
public class ConfirmDialogHelper {

	private static CharSequence text(Context context, int resId) {
		return resId == 0 ? null : context.getText(resId);
	}

	/**
	 * negative is button1 and positive is button2; every click also dismisses the dialog.
	 */
	static Dialog build(Context context, CharSequence title, int iconId, CharSequence message, View view,
			CharSequence positive, CharSequence negative, DialogInterface.OnClickListener listener,
			CompoundButton.OnCheckedChangeListener checkListener) {
		CustomAlertDialog dialog = new CustomAlertDialog(context);
		AlertController controller = dialog.controller;
		controller.setTitle(title);
		controller.setIcon(iconId);
		controller.setMessage(message);
		controller.setCustomView(view);
		controller.setButton(DialogInterface.BUTTON_POSITIVE, positive, listener, null);
		controller.setButton(DialogInterface.BUTTON_NEGATIVE, negative, listener, null);
		controller.checkedChangeListener = checkListener;
		return dialog;
	}

	private static Dialog build(Context context, int titleId, int iconId, CharSequence message, View view,
			int positiveId, int negativeId, DialogInterface.OnClickListener listener) {
		return build(context, text(context, titleId), iconId, message, view, text(context, positiveId),
				text(context, negativeId), listener, null);
	}

	private static Dialog show(Dialog dialog) {
		dialog.show();
		return dialog;
	}

	public static Dialog create(Context context, int titleId, int iconId, CharSequence message,
			int positiveId, int negativeId, DialogInterface.OnClickListener listener) {
		return build(context, titleId, iconId, message, null, positiveId, negativeId, listener);
	}

	public static Dialog showConfirmDialog(Context context, int titleId, int iconId, CharSequence message,
			int positiveId, int negativeId, DialogInterface.OnClickListener listener) {
		return show(create(context, titleId, iconId, message, positiveId, negativeId, listener));
	}

	public static Dialog createDialog(Context context, int titleId, int iconId, CharSequence message,
			int positiveId, int negativeId, DialogInterface.OnClickListener listener) {
		return showConfirmDialog(context, titleId, iconId, message, positiveId, negativeId, listener);
	}

	public static Dialog showMessageDialog(Context context, int titleId, int iconId, CharSequence message,
			int positiveId, int negativeId, DialogInterface.OnClickListener listener) {
		return showConfirmDialog(context, titleId, iconId, message, positiveId, negativeId, listener);
	}

	public static Dialog showDialog(Context context, int titleId, int iconId, View view,
			int positiveId, int negativeId, DialogInterface.OnClickListener listener) {
		return show(build(context, titleId, iconId, null, view, positiveId, negativeId, listener));
	}

	public static Dialog show(Context context, int titleId, int iconId, View view,
			int positiveId, int negativeId, DialogInterface.OnClickListener listener) {
		return showDialog(context, titleId, iconId, view, positiveId, negativeId, listener);
	}

	public static Dialog showViewDialog(Context context, int titleId, int iconId, View view,
			int positiveId, int negativeId, DialogInterface.OnClickListener listener) {
		return showDialog(context, titleId, iconId, view, positiveId, negativeId, listener);
	}

	public static Dialog showCustomDialog(Context context, int titleId, int iconId, View view,
			int positiveId, int negativeId, DialogInterface.OnClickListener listener) {
		return showDialog(context, titleId, iconId, view, positiveId, negativeId, listener);
	}

	public static Dialog showDialog(Context context, CharSequence title, int iconId, CharSequence message,
			CharSequence positive, CharSequence negative, DialogInterface.OnClickListener listener) {
		return show(build(context, title, iconId, message, null, positive, negative, listener, null));
	}

	/**
	 * Adds the "don't remind" check box row, whose state goes to checkListener.
	 */
	public static Dialog showConfirmDialog(Context context, String title, int iconId, String message,
			String positive, String negative, DialogInterface.OnClickListener listener,
			CompoundButton.OnCheckedChangeListener checkListener) {
		return show(build(context, title, iconId, message, null, positive, negative, listener, checkListener));
	}

	public static Dialog showCheckConfirmDialog(Context context, String title, int iconId, String message,
			String positive, String negative, DialogInterface.OnClickListener listener,
			CompoundButton.OnCheckedChangeListener checkListener) {
		return showConfirmDialog(context, title, iconId, message, positive, negative, listener, checkListener);
	}

	/**
	 * True when the view, or a view inside it, takes text input, so the dialog must reach the
	 * input method.
	 */
	public static boolean isValidView(View view) {
		if (view.onCheckIsTextEditor()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				if (isValidView(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
