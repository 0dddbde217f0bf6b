/*
 * Builds the POST request that asks the server to send an activation code. It carries the current
 * account key, the session token and the user's captcha answer. Success, error and cancel each
 * post a ResponseData under the key "GetActCode". FindPwdNotificationHandler turns that into a tip
 * update, an error toast, or nothing for a cancel.
 */
package com.ralsadex.account.activity.findpwd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.notification.NotificationCenter;

// 获取激活码请求
public class GetActCodeRequest extends BaseJsonRequest {
	AccountManager2 session;
	String username;
	String token;
	String captchaKey;
	String captchaData;

	public GetActCodeRequest(AccountManager2 session, String captchaData,
			String captchaKey) {
		this.session = session;
		this.captchaKey = captchaKey;
		this.captchaData = captchaData;
		// The account key and token are read once here, so the request carries the session as it
		// was when this object was constructed.
		username = session.getAccountInfo().getAccountKey();
		token = session.getSession().findTicket(0).getTokenString();
	}
	
	@Override
	public String getURL() {
		return UrlConfig.getSendActCodeUrl();
	}

	/** 是否允许以Post方式提交参数 */
	@Override
	public boolean supportPost(){
		return true;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>(20);
		params.put("username", username);
		params.put("token", token);
		params.put("captchakey", captchaKey);
		params.put("captchadata", captchaData);
		return params;
	}

	@Override
	public void onError(int e) {
		ResponseData response = new ResponseData();
		response.errorCode = e;
		NotificationCenter.getInstance().postNotification("GetActCode", response);
	}

	@Override
	public int parseStatus(JSONObject object) {
		// Maps the server status to an internal code. Status 1 gives 0 (success) and -5 gives 17.
		// Anything else gives 14, including a missing status, which is read as -1.
		int status = object.optInt("status", -1);
		if (status == 1){
			return 0;
		}else if (status == -5){
			return 17;
		}
		return 14;
	}

	@Override
	public void onCancel() {
		ResponseData response = new ResponseData();
		// -5 marks a cancellation, and the notification handler shows nothing for it.
		response.errorCode = -5;
		NotificationCenter.getInstance().postNotification("GetActCode", response);
	}

	@Override
	public void onSuccess() {
		ResponseData response = new ResponseData();
		response.errorCode = 0;
		NotificationCenter.getInstance().postNotification("GetActCode", response);
	}

}
