/*
 * Posts the entered code with the current account key and session token to the activation URL and
 * maps the reply status to a result code. Every outcome is posted as ResponseData under
 * "Activation". On success the account is also marked verified, but only when the manager is
 * authorized.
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

public class ActivationRequest extends BaseJsonRequest {

	AccountManager2 accountManager;
	String username;
	String token;
	String validCode;
	
	public ActivationRequest(AccountManager2 accountManager, String validCode) {
		this.accountManager = accountManager;
		this.validCode = validCode;
		// The username and token are read once, when the request is built, so session changes made
		// after construction are not sent.
		username = this.accountManager.getAccountInfo().getAccountKey();
		token = this.accountManager.getSession().findTicket(0).getTokenString();
	}
	
	@Override
	public int parseResponse(JSONObject json) {
		// Status 103 returns 14. Any status other than 1 returns 17, including a missing one,
		// which is read as -1. Status 1 returns success, 0.
		int status = json.optInt("status", -1);
		if (status == 103) {
			return 14;
		}
		if (status != 1) {
			return 17;
		}
		return 0;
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
		paramsMap.put("validcode", validCode);
		return paramsMap;
	}

	@Override
	public String getURL() {
		return UrlConfig.getActivationUrl();
	}

	@Override
	public void onError(int status) {
		ResponseData data = new ResponseData();
		data.errorCode = status;
		NotificationCenter.getInstance().post("Activation", data);
	}

	@Override
	public void onSuccess() {
		// The verify status is set only for an authorized session, but the success notification is
		// posted either way.
		if (accountManager.isAuthorized()) {
			accountManager.setVerifyStatus(true);
		}
		ResponseData data = new ResponseData();
		data.errorCode = 0;
		NotificationCenter.getInstance().post("Activation", data);
	}

	@Override
	public void onCancel() {
		ResponseData data = new ResponseData();
		data.errorCode = -5;
		NotificationCenter.getInstance().post("Activation", data);
	}
}
