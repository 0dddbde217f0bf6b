/*
 * Looks up an account by name with a GET request to the auth URL and reads the account and its
 * type from the JSON reply. Success, error and cancel each post an AuthResult under the
 * "AccoutAuth" key, so listeners get one outcome whatever happens.
 */
package com.ralsadex.account.activity.findpwd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

public class AccountAuthRequest extends BaseJsonRequest {

	String name;
	String account;
	int type;
	
	public AccountAuthRequest(String name) {
		this.name = name;
	}
	
	@Override
	public int parseResponse(JSONObject json) {
		try {
			// A missing status defaults to -1 and returns 16. Status 1 reads the data object and
			// returns 0. Any other status returns 1. An exception, such as one from a null data
			// object, is logged and returns -4.
			int status = json.optInt("status", -1);
			Logger.d("AccoutAuthProvider", "status = %d", status);
			if (status == -1) {
				return 16;
			}
			if (status == 1) {
				JSONObject authData = json.optJSONObject("data");
				type = authData.optInt("type");
				account = authData.optString("account");
				return 0;
			}
		} catch (Exception e) {
			Logger.e(e);
			return -4;
		}
		return 1;
		
	}

	@Override
	public boolean supportPost() {
		return false;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> paramsMap = new HashMap<String, String>(20);
		paramsMap.put("name", name);
		return paramsMap;
	}

	@Override
	public String getURL() {
		return UrlConfig.getAuthUrl();
	}

	@Override
	public void onError(int status) {
		AuthResult data = new AuthResult();
		data.errorCode = status;
		NotificationCenter.getInstance().post("AccoutAuth", data);
	}

	@Override
	public void onSuccess() {
		AuthResult data = new AuthResult();
		data.errorCode = 0;
		data.account = this.account;
		data.type = this.type;
		NotificationCenter.getInstance().post("AccoutAuth", data);
	}

	@Override
	public void onCancel() {
		AuthResult data = new AuthResult();
		data.errorCode = -5;
		NotificationCenter.getInstance().post("AccoutAuth", data);
	}
}
