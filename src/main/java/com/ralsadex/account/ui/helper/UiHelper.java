/*
 * Static helpers for the app's UI: one reusable custom toast, two kinds of loading dialog,
 * soft-keyboard control, launcher shortcut broadcasts, reflective dialog flags and a font-scale
 * reset. Toast requests run from showToastResource to showToastText to showToast, which calls
 * showToastNow directly on the main thread and otherwise posts a task that calls it there. The
 * loading dialog, the progress dialog and the last toast are static fields shared by every caller.
 * A show while a dialog is visible is ignored, and each dismiss clears the field so the next show
 * builds a new dialog with that caller's context.
 */
package com.ralsadex.account.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.LoadingDialog;
import com.ralsadex.account.ui.NonCancelableLoadingDialog;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.framework.util.DisplayUtil;

import java.lang.reflect.Field;

public class UiHelper {

	/**
	 * Used only by showProgressDialog and dismissProgressDialog, separate from loadingDialog, so
	 * the two dialogs are shown and dismissed independently.
	 */
	private static LoadingDialog progressDialog = null;
	
	/**
	 * Does nothing while the loading dialog is visible, so the first caller's tip stays; otherwise
	 * it creates the dialog lazily with this context and sets the tip from the string resource.
	 */
	public static void showLoadingDialog(int resource,Context context) {
		if (!isLoadingShowing()) {
			if (loadingDialog == null) {
				loadingDialog = new NonCancelableLoadingDialog(context);
			}
			loadingDialog.setTip(context.getResources().getString(resource));
			loadingDialog.show();
		}
	}
	
	/**
	 * Shared by showLoadingDialog, showLoadingMessage and dismissLoading; null means none has been
	 * created since the last dismiss.
	 */
	private static NonCancelableLoadingDialog loadingDialog = null;
	/**
	 * Last toast built by showToastNow; later calls update its view in place instead of inflating
	 * a new layout.
	 */
	private static Toast currentToast = null;
	
	/**
	 * When false, both showToast and showToastNow return at once.
	 */
	public static boolean toastEnabled = true;
	

	/**
	 * Toggles rather than hides, so a hidden keyboard is shown; the view argument is only tested
	 * for null alongside the activity's focus.
	 */
	public static void toggleSoftKeyboard(Activity activity, View view) {
		if (view != null || activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Sends the launcher INSTALL_SHORTCUT broadcast for an icon that opens HomeActivity as a
	 * launcher entry.
	 */
	public static void addLauncherShortcut(Context context) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate", false); // 不允许重复创建  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.picc_brokenscreen));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.ic_insurance);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);    
		Intent closeIntent = new Intent();
		closeIntent.setClass(context, HomeActivity.class);
		closeIntent.setAction(Intent.ACTION_MAIN);   
		closeIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
		// Only the install intent carries this extra; removeLauncherShortcut builds the same
		// target without it.
		closeIntent.putExtra("fromPicc", true);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, closeIntent);    
		context.sendBroadcast(shortcut);
	}
	
	/**
	 * Returns at once when toasts are off or context is null. iconId 0 means text only, and width
	 * is passed on as the long-duration flag, where true gives LENGTH_LONG.
	 */
	public static void showToast(final Context context, int iconId, CharSequence text, boolean width) {
		if (!toastEnabled || context == null) return;
		
		if (AppUtils.isMainThread()) {
			showToastNow(context, iconId, text, width);
		} else {
			ToastArgs args = new ToastArgs(context, iconId, text, width);
			// An Activity context runs the task via runOnUiThread; any other context posts it to a
			// Handler bound to the main looper.
			if (context instanceof Activity) {
				((Activity)context).runOnUiThread(new MainThreadToastTask(args));
			}
			else {
				new Handler(Looper.getMainLooper()).post(new HandlerToastTask(args));
			}
		}
	}
	
	public static void hideKeyboard(Context ctx, IBinder token) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
    }
	
	/**
	 * Sets through reflection the mShowing field declared on the dialog class's direct superclass.
	 * It only works when that superclass declares the field itself; any exception is swallowed and
	 * leaves the dialog as it was.
	 */
	public static void forceDialogShowing(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} 
		catch (Exception e) { }
	}
	
	/**
	 * Passes icon id 0, so showToastNow hides the icon view.
	 */
	public static void showToastText(Context context, CharSequence text, boolean width) {
		UiHelper.showToast(context, 0, text, width);
	}
	
	/**
	 * Resolves textId with getText, which keeps any styling in the resource, and shows it as a
	 * text-only toast.
	 */
	public static void showToastResource(Context context, int textId, boolean width) {
		// 0 is the callers' "no message" (they pass it where a dialog already tells).
		if (context ==null || textId == 0) return;
		showToastText(context, context.getResources().getText(textId), width);
	}

	/**
	 * Same rules as showLoadingDialog, but the tip is given as a string.
	 */
	public static void showLoadingMessage(String title, Context context) {
		if (!UiHelper.isLoadingShowing()) {
			if (loadingDialog == null)
				loadingDialog = new NonCancelableLoadingDialog(context);
			loadingDialog.setTip(title);
			loadingDialog.show();
		}
	}

	public static void showDefaultLoading(Context context) {
		showLoadingMessage(context.getString(R.string.loading_data), context);
	}
	
	/**
	 * False both when no dialog exists and when one exists but is hidden.
	 */
	public static boolean isLoadingShowing() {
		if (loadingDialog != null) {
			return loadingDialog.isShowing();
		}
		return false;
	}
	
	public static void dismissLoading() {
		if (isLoadingShowing()) {
			loadingDialog.dismiss();
		}
		// Cleared even when nothing was showing, so the next show builds a dialog with the new
		// caller's context.
		loadingDialog = null;
	}
	
	
	/**
	 * Sends UNINSTALL_SHORTCUT with the same name and HomeActivity target as addLauncherShortcut.
	 */
	public static void removeLauncherShortcut(Context context) {
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.picc_brokenscreen));
		Intent closeIntent = new Intent();
		closeIntent.setClass(context, HomeActivity.class);
		closeIntent.setAction(Intent.ACTION_MAIN);   
		closeIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, closeIntent);    
		context.sendBroadcast(shortcut);
	}

	/**
	 * Counterpart of forceDialogShowing that sets mShowing to false, with the same lookup on the
	 * direct superclass and the same silent failure.
	 */
	public static void forceDialogHidden(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} 
		catch (Exception e) { }
	}

	/**
	 * A new LoadingDialog with the entry_accout_color background is built on each show that finds
	 * none visible; a call while one is showing keeps the earlier message.
	 */
	public static void showProgressDialog(String msg, Context context) {
		if (!isProgressShowing()) {
			progressDialog = new LoadingDialog(context);
			progressDialog.setTip(msg);
			progressDialog.setLoadingBackground(R.color.entry_accout_color);
			progressDialog.show();
		}
	}
	
	public static void dismissProgressDialog() {
		if (isProgressShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	private static boolean isProgressShowing() {
		if (progressDialog != null)
			return progressDialog.isShowing();
		return false;
	}
	
	/**
	 * Hide the soft keyboard of the focused view.
	 * 
	 * @param context An Activity context.
	 */
	public static void hideKeyboardIfFocused(Context context) {
		// A context that is not an Activity has no focused view to query, so nothing is hidden.
		if (!(context instanceof Activity)) return;
		Activity activity = (Activity) context;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View v = null;
		if (activity.getCurrentFocus() != null) {
			v = activity.getCurrentFocus();
		}
		if (activity.getCurrentFocus() != null) 
			imm.hideSoftInputFromWindow(v == null ? null : v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 显示Toast带图片
	 * @param context
	 * @param resId
	 * @param text
	 * @param longDuration
	 */
	static void showToastNow(final Context context, int resId, CharSequence text, boolean longDuration) {
		// Checked again here because a posted task can run after toastEnabled has been turned off.
		if (!toastEnabled) return;
		final int dp20 = DisplayUtil.dipToPx(context, 20);
		
		// Reuse path: the view is assumed to be inflated from common_toast, since its ids are
		// looked up in it; text, icon, duration and gravity are rewritten before the toast is
		// shown again.
		if (currentToast != null && currentToast.getView() != null) {
			TextView tv = (TextView)currentToast.getView().findViewById(R.id.tv_toast_msg);
			tv.setText(text);
			ImageView iv = (ImageView) currentToast.getView().findViewById(R.id.iv_toast_icon);
			// Icon id 0 sets the icon GONE so it takes no layout space; any other id shows that
			// drawable.
			if (resId != 0) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(resId);
			}
			else {
				iv.setVisibility(View.GONE);
			}
			currentToast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			currentToast.setGravity(Gravity.BOTTOM,0,dp20);
			currentToast.show();
		}
		else {
			// Build path: inflate common_toast, fill it the same way, and keep the toast so later
			// calls take the reuse path.
			currentToast = null;
			Toast toast = new Toast(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.common_toast, null);
			((TextView)v.findViewById(R.id.tv_toast_msg)).setText(text);
			ImageView iv = (ImageView) v.findViewById(R.id.iv_toast_icon);
			if (resId != 0) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(resId);
			}
			else {
				iv.setVisibility(View.GONE);
			}
			toast.setView(v);
			toast.setGravity(Gravity.BOTTOM,0,dp20);
			toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			currentToast = toast;
			toast.show();
		}
	}

	/**
	 * For example, a fontScale of 1.3 is set back to 1 and the Resources are updated; nothing is
	 * written when it is already 1.
	 */
	public static void resetFontScale(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		if (config.fontScale != 1) {
			config.fontScale = 1;
			res.updateConfiguration(config,res.getDisplayMetrics());
		}
	}

}
