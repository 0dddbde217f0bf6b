/*
 * Posted by UiHelper.showToast to a Handler on the main looper when a toast is requested off the
 * main thread with a context that is not an Activity.
 */
package com.ralsadex.account.ui.helper;

import com.ralsadex.framework.util.ArgRunnable;

class HandlerToastTask  extends ArgRunnable<ToastArgs> {

	HandlerToastTask(ToastArgs args) {
		super(args);
	}

	@Override
	protected void onRun(ToastArgs args) {
		UiHelper.showToastNow(args.context, args.resId, args.text, args.longDuration);
	}
	
}
