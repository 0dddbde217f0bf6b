/*
 * Posts a bind request without a captcha: the account key, session token, a numeric type and a
 * value go to the no-captcha bind URL. The reply status is mapped to a result code. Success, error
 * and cancel are each posted as ResponseData under "ApplyBindNoCap".
 */
package com.ralsadex.account.activity.findpwd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ralsadex.base.request.RequestCallback;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

public class ApplyBindNoCapRequest implements RequestCallback {

	String username;
	String token;
	String value;
	int type;
	
	public ApplyBindNoCapRequest(AccountManager2 accountManager,
			String value, int type) {
		// The account key and token are taken once from the account manager, when the request is
		// built.
		this.username = accountManager.getAccountInfo().getAccountKey();
		this.token = accountManager.getSession().findTicket(0).getTokenString();
		this.value = value;
		this.type = type;
	}
	
	@Override
	public int parseResponse(JSONObject json) {
		int status = json.optInt("status", -1);
		String msg = json.optString("msg");
		Logger.d("ApplyBindProvider", "status: %d, msg:%s", status, msg);

		// Any status not matched below stays at 1. Status 2 gives 16, 103 gives 14 and -5 gives
		// 17, and both 1 and 120 count as success, 0. For example, a reply with no status is read
		// as -1 and returns 1.
		int ret = 1;
		if (status == 2) {
			ret = 16;
		} else if(status == 103) {
			ret = 14;
		} else if (status == -5) {
			ret = 17;
		} else if (status == 1 || status == 120) {
			ret = 0;
		}

		return ret;
		

	}

	@Override
	public boolean supportPost() {
		return true;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> paramsMap = new HashMap<String, String>(20);
		paramsMap.put("username", username);
		paramsMap.put("token", token);
		paramsMap.put("type", String.valueOf(type));
		paramsMap.put("value", value);
		return paramsMap;
	}

	@Override
	public String getURL() {
		return UrlConfig.getApplyBindNoCaptchaUrl();
	}

	@Override
	public void onError(int status) {
		ResponseData data = new ResponseData();
		data.errorCode = status;
		NotificationCenter.getInstance().post("ApplyBindNoCap", data);
	}

	@Override
	public void onSuccess() {
		ResponseData data = new ResponseData();
		data.errorCode = 0;
		NotificationCenter.getInstance().post("ApplyBindNoCap", data);
	}

	@Override
	public void onCancel() {
		ResponseData data = new ResponseData();
		data.errorCode = -5;
		NotificationCenter.getInstance().post("ApplyBindNoCap", data);
	}
}
