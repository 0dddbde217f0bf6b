/*
 * Controller for an image captcha dialog owned by the verify activity. It binds the image, the
 * confirm text and the input field, which is stored on the activity as extraInput. It then asks
 * the activity to load the image. On the positive button it passes the trimmed input to
 * checkImageCode. dismiss does nothing until setDialog has been given the dialog.
 */
package com.ralsadex.account.activity.findpwd;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;

class VerifyCodeDialog implements android.content.DialogInterface.OnClickListener, View.OnClickListener {
	final VerifyActivity activity;

	Context context;
	ImageView codeImage;
	View dialogView;
	TextView confirmText;
	String inputCode;
	String captchaKey;
	String captchaData;

	DialogInterface dialog;

	public VerifyCodeDialog(VerifyActivity activity, Context context, View dialogView, String captchaKey, String captchaData) {
		this.activity = activity;
		this.context = context;
		this.dialogView = dialogView;
		this.captchaData = captchaData;
		this.captchaKey = captchaKey;
		initViews();
	}

	private void initViews() {
		codeImage = (ImageView)dialogView.findViewById(R.id.image_code_iv);
		confirmText = (TextView)dialogView.findViewById(R.id.image_next_tv);
		activity.extraInput = (EditText)dialogView.findViewById(R.id.verify_code_et);
		confirmText.setOnClickListener(this);
		// When captchaData is empty, no image is requested here; refreshCode can supply data
		// later.
		if (!TextUtils.isEmpty(captchaData)) {
			activity.requestImageCode(captchaKey, captchaData);
		}
	}

	public void dismiss() {
		if (dialog != null) {
			UiHelper.forceDialogShowing(dialog);
			dialog.dismiss();
		}
	}

	public void setDialog(DialogInterface dialog) {
		this.dialog = dialog;
	}

	public void setCodeImage(Bitmap bitmap) {
		codeImage.setImageBitmap(bitmap);
	}

	public void refreshCode(String captchaKey, String captchaData) {
		this.captchaKey = captchaKey;
		// Empty data clears the image. New, different data triggers a fresh image request. The
		// same data only updates the key: refreshing with "k2","d1" while "d1" is stored does not
		// reload the image.
		if (TextUtils.isEmpty(captchaData)) {
			codeImage.setImageBitmap(null);
			this.captchaData = captchaData;
		} else if (!captchaData.equals(this.captchaData)) {
			this.captchaData = captchaData;
			activity.requestImageCode(captchaKey, captchaData);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UiHelper.hideKeyboard(context, activity.extraInput.getWindowToken());
		// 如果是取消，键盘消失，不关闭验证码对话框继续输入
		if (which == android.content.DialogInterface.BUTTON_NEGATIVE) {
			UiHelper.forceDialogShowing(dialog);
			return;
		}

		String code = activity.extraInput.getText().toString().trim();
		// On the positive path, an empty code shows a toast and refocuses the field. Otherwise the
		// code is kept in inputCode and checked against the current captchaKey.
		UiHelper.forceDialogHidden(dialog);
		if (TextUtils.isEmpty(code)) {
			activity.extraInput.requestFocus();
			UiHelper.showToastResource(activity, R.string.inputcode, false);
		} else {
			inputCode = code;
			activity.checkImageCode(captchaKey, code);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the confirm text view calls fetchImageUrl on the activity instead of submitting
		// the code.
		activity.fetchImageUrl();
	}
}
