/*
 * Receives captcha events for VerifyActivity and uses the success flag to tell two flows apart.
 * True means a typed code was checked; false means a captcha image finished loading. Each flow
 * clears its own busy flag before looking at the error code.
 */
package com.ralsadex.account.activity.findpwd;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralsadex.framework.notification.EventListener;

// 验证码校验结果
class VerifyResultHandler implements EventListener<CaptchaResult> {
	final VerifyActivity activity;

	VerifyResultHandler(VerifyActivity act) {
		this.activity = act;
	}

	@Override
	public void onEvent(CaptchaResult captchaResult) {
		boolean result = captchaResult.success;
		if (result) {
			activity.checkingImage = false;
			if (captchaResult.errorCode == 0) {
				if (activity.imageCheckDialog == null) {
					return;
				}
				// The code and key are read from the dialog before it is dismissed. Then the
				// resend countdown starts and the verification is submitted with them.
				String code = activity.imageCheckDialog.inputCode;
				String id = activity.imageCheckDialog.captchaKey;
				activity.imageCheckDialog.dismiss();
				new ResendCountdown(activity).startCountdown();
				activity.submitVerification(activity.account, id, code);
			} else if (captchaResult.errorCode != -5) {
				String data = captchaResult.data;
				// A non-empty data value is a fresh captcha, so the dialog is refreshed in place
				// with the new key. Without one, the dialog closes and the error is shown.
				if (!TextUtils.isEmpty(data)) {
					activity.imageCheckDialog.refreshCode(captchaResult.key, data);
				} else {
					if (activity.imageCheckDialog != null) {
						activity.imageCheckDialog.dismiss();
					}
					activity.showErrorToast(captchaResult.errorCode);
				}
			}
		} else {
			activity.loadingImage = false;
			if (captchaResult.errorCode == 0) {
				Bitmap bitmap = captchaResult.bitmap;
				if (activity.imageCheckDialog != null) {
					activity.imageCheckDialog.setCodeImage(bitmap);
				}
				// A new image makes the previous answer meaningless, so the input is cleared.
				activity.extraInput.setText("");
			} else if (captchaResult.errorCode != -5) {
				activity.showErrorToast(captchaResult.errorCode);
			}
		}
	}
}
