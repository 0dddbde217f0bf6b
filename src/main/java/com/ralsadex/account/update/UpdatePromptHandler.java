/*
 * Runs on the looper it is given, which UpdatePrompt sets to the main one, and turns message 1,
 * which carries a NewVersionInfo, into a call to showPrompt; other message codes are ignored.
 */
package com.ralsadex.account.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsadex.base.update.NewVersionInfo;

class UpdatePromptHandler extends Handler {

	final UpdatePrompt owner;

	public UpdatePromptHandler(UpdatePrompt owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			NewVersionInfo ver = (NewVersionInfo) msg.obj;
			owner.showPrompt(ver);
		}
	}
	
}
