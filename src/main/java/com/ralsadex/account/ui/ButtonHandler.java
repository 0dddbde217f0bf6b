/*
 * Runs dialog button callbacks on the handler's thread. Button codes -1 to -3 call the listener in
 * obj, and code 1 dismisses the dialog in obj. The dialog is held weakly, so once collected it is
 * passed as null.
 */
package com.ralsadex.account.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ButtonHandler extends Handler{
	
	private WeakReference<DialogInterface> dialogRef;
	
	public ButtonHandler(DialogInterface dialog) {
		dialogRef=new WeakReference<DialogInterface>(dialog);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DialogInterface.BUTTON_POSITIVE:
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			if(msg.obj!=null)
				((DialogInterface.OnClickListener)msg.obj).onClick(dialogRef.get(), msg.what);
			break;
			
		case 1:
			// dismiss request
			((DialogInterface)msg.obj).dismiss();
			break;
		default:
			break;
		}
	}

}
