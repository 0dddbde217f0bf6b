/*
 * Holds the four arguments of one toast request, so UiHelper.showToast can hand them to a task
 * that calls showToastNow on the main thread.
 */
package com.ralsadex.account.ui.helper;

import android.content.Context;

class ToastArgs {
	
	public Context context;
	public int resId;
	public CharSequence text;
	public boolean longDuration;
	
	public ToastArgs(Context context, int resId, CharSequence text, boolean longDuration){
		this.context = context;
		this.resId = resId;
		this.text = text;
		this.longDuration = longDuration;
	}
	
}
