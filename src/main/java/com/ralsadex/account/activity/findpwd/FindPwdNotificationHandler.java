/*
 * Dispatches the keyed results of the find-password network requests back onto VerifyActivity.
 * Every notification first clears the shared loading and in-flight state. The key then picks a
 * branch, which reads the result and either moves the activity to its next step or shows an error.
 * An error code of -5 is what a cancelled request posts (see GetActCodeRequest.onCancel), and no
 * branch shows anything for it.
 */
package com.ralsadex.account.activity.findpwd;

import android.text.TextUtils;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.notification.KeyedListener;

// 网络请求返回
class FindPwdNotificationHandler implements KeyedListener<ResponseData> {
	final VerifyActivity activity;

	FindPwdNotificationHandler(VerifyActivity act) {
		this.activity = act;
	}

	@Override
	public void onNotify(String key, ResponseData data) {
		// This runs for every key, so the loading indicator and the verifying and pendingRequest
		// markers are reset before any branch can start a new step.
		UiHelper.dismissLoading();
		activity.verifying = false;
		activity.pendingRequest = null;

		if ("AccoutAuth".equals(key)) {
			if (data.errorCode == 0) {
				// A success result for this key must be an AuthResult, or the cast throws.
				AuthResult result = (AuthResult) data;
				// Account and type are replaced only when both are present. For example, an
				// account with type 0 keeps the values the activity already held, and those values
				// decide the branches below.
				if (result.account != null && result.type != 0) {
					activity.account = result.account;
					activity.accountType = result.type;
				}
				if (TextUtils.isEmpty(activity.account)) {
					UiHelper.dismissLoading();
					UiHelper.showToastResource(activity, R.string.name_not_exist,
							false);
					activity.accountInput.requestFocus();
				} else {
					// Type 1 continues through proceedAfterAccountCheck, and types 2 and 3 go
					// straight to the next step. Any other type is reported as a name that does
					// not exist.
					if (activity.accountType == 1) {
						activity.proceedAfterAccountCheck();
					} else if (activity.accountType == 3
							|| activity.accountType == 2) {
						activity.showNextStep();
					}else{
						UiHelper.showToastResource(activity, R.string.name_not_exist,
								false);
					}
				}
			} else if (data.errorCode != -5) {
				activity.showErrorToast(data.errorCode);
			}
		} else if ("getSafeCode".equals(key)) {
			if (data.errorCode == 0) {
				SafeCodeResult result = (SafeCodeResult) data;
				String safeCode = result.safeCode;
				// The reset screen receives the safe code returned by the server.
				activity.startResetPwdActivity(safeCode);
			} else if (data.errorCode != -5) {
				activity.showErrorToast(data.errorCode);
			}
		} else if ("getSafeQueIds".equals(key)) {
			if (data.errorCode == 0) {
				SafeQuestionsResult result = (SafeQuestionsResult) data;
				activity.selectedQuestions = result.questionIds;
				activity.showNextStep();
			} else if (data.errorCode != -5) {
				// Any failure other than a cancel is shown as a question-not-set warning rather
				// than a toast for the specific error code.
				activity.showWarning(R.string.question_not_set);
			}
		} else if ("StartFindPwdBack".equals(key)) {
			if (data.errorCode == 0) {
				activity.updateTipText();
			} else if (data.errorCode != -5) {
				activity.showErrorToast(data.errorCode);
			}
		} else if ("StartFindPwdBackNoCap".equals(key)) {
			if (data.errorCode == 0) {
				// do nothing
			} else if (data.errorCode != -5) {
			}
		} else if ("CheckSafeCode".equals(key)) {
			if (data.errorCode == 0) {
				// Unlike getSafeCode, this passes the code the user typed, which is kept on the
				// activity, not a value from the response.
				activity.startResetPwdActivity(activity.verifyCode);
			} else if (data.errorCode != -5) {
				activity.showErrorToast(data.errorCode);
			}
		} else if ("GetActCode".equals(key)) {
			if (data.errorCode == 0) {
				activity.updateTipText();
			} else if (data.errorCode != -5) {
				activity.showErrorToast(data.errorCode);
			}
		} else if ("GetActCodeNoCap".equals(key)) {
			if (data.errorCode == 0) {
				// do nothing
			} else if (data.errorCode != -5) {
			}
		} else if ("ApplyBind".equals(key)) {
			if (data.errorCode == 0) {
				activity.updateTipText();
			} else if (data.errorCode != -5) {
				activity.showErrorToast(data.errorCode);
			}
		} else if ("ApplyBindNoCap".equals(key)) {
			if (data.errorCode == 0) {
				// do nothing
			} else if (data.errorCode != -5) {
			}
		} else if ("BindInfo".equals(key)) {
			if (data.errorCode == 0) {
				activity.onBindSuccess();
			} else if (data.errorCode != -5) {
				activity.showErrorToast(data.errorCode);
			}
		} else if ("Activation".equals(key)) {
			if (data.errorCode == 0) {
				activity.showRegisterSuccess();
			} else if (data.errorCode != -5) {
				activity.showErrorToast(data.errorCode);
			}
		}
	}
}
