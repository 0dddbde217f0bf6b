/*
 * Sends a login POST with username, password and captcha fields, then turns the JSON "status" into
 * an error code through parseResult. Status 1 with a token, a refresh token and a user object
 * yields 0 and fills accountInfo, token and refreshToken. onSuccess then reads these to start a
 * session in the manager. Every outcome resets or sets the manager state and posts a "Login"
 * notification. That notification is a ResultEvent on success or cancel, and a CaptchaResult on
 * error.
 */
package com.ralsadex.base.session;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.activity.findpwd.CaptchaResult;
import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProvider extends BaseJsonRequest {
	final String initiator;
	final String username;
	final String password;
	final String captchaData;
	final String captchaKey;
	AccountInfo accountInfo;
	protected AccountManager2 manager;
	String token;
	String refreshToken;
	private Bundle extras;

	/**
	 * Filled by parseData only for statuses -1 and -4, and used by onError to pass a captcha back.
	 */
	protected CaptchaResult captcha;
	
	public LoginProvider(String initiator, AccountManager2 manager,
			final String username, final String password
			,final String captchaData, final String captchaKey) {
		this.initiator = initiator;
		this.manager = manager;
		this.username = username;
		this.password = password;
		this.captchaData=captchaData;
		this.captchaKey=captchaKey;
	}

	private void parseData(JSONObject json){
		JSONObject dataObj = json.optJSONObject("data");
		if (dataObj == null) {
			Logger.debug("LoginProvider", "data is null");
		} else {
			final CaptchaResult captcha = new CaptchaResult();
			String key = dataObj.optString("key");
			String url = dataObj.optString("url");
			captcha.key = key;
			captcha.data = url;
			
			this.captcha = captcha;
		}
	}
	
	@Override
	public int parseResult(JSONObject json) {
		// Unlisted status values fall through to 1.
		int error = 1;
		try {
			int status = json.optInt("status", -1);
			Logger.info("LoginProvider", "status = %d", status);
			if (status == -1) {
				parseData(json);
				error = 100002;
			} else if (status == -4){
                parseData(json);
                error = 100008;
			} else if (status == 4) {
				error = 100009;
			} else if(status == 13){
				error = 100005;
			}else if (status == 2) {
				error = 100003;
			} else if (status == 3) {
				error = 100004;
			}else if(status == -5){
                error = 100010;
            }else if(status == 112){
                error = 100011;
            }else if (status == 1) {
				final String token = json.optString("token");
				if (TextUtils.isEmpty(token)) {
					Logger.error("LoginProvider", "token is empty");
				} else {
					final String refreshToken = json.optString("refreshtoken");
					if (TextUtils.isEmpty(refreshToken)) {
						Logger.error("LoginProvider", "refresh token is empty");
					} else {
						// getJSONObject throws JSONException when "user" is missing, which ends in
						// error -4.
						JSONObject userObj = json.getJSONObject("user");
						if (userObj == null) {
							Logger.error("LoginProvider", "user is empty");
						} else {
							Logger.info("LoginProvider", "user = %s", userObj );
							AccountInfo accountInfo = AccountHelper
									.parseAccountInfo(this.manager, userObj);
							this.accountInfo = accountInfo;
							this.token = token;
							this.refreshToken = refreshToken;
							error = 0;
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.printStackTrace(e);
			error = -4;
		}

		return error;
	}

	/**
	 * 在登录成功或者被取消后会返回初始Extras，提供登录触发点进行登录后的个性化处理
	 * @param extras
     */
	public void setExtras(Bundle extras) {
		if (extras == null) {
			this.extras = null;
		} else {
			this.extras = new Bundle(extras);
		}
	}
	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>(20);
		params.put("username", username);
		params.put("password", password);
		params.put("captchadata", captchaData);
		params.put("captchakey", captchaKey);
	
		return params;
	}

	@Override
	public String getURL() {
		return UrlConfig.getLoginUrl();
	}

	@Override
	public void onCancel() {
		manager.setState(AccountState.none);
		ResultEvent evt = new ResultEvent();
		evt.errorCode = -5;
		evt.extras = new HashMap<>();
		evt.extras.put("initiator", initiator);
		if (extras != null) {
			// Caller extras are copied after "initiator", so a key with the same name overrides
			// it.
			for (String key : extras.keySet()) {
				evt.extras.put(key, extras.get(key));
			}
		}
		NotificationCenter.getInstance().post("Login", evt);
	}

	@Override
	public void onError(int error) {
		manager.setState(AccountState.none);
        CaptchaResult evt = new CaptchaResult();
        evt.errorCode = error;
        if(captcha != null && !TextUtils.isEmpty(captcha.key) && !TextUtils.isEmpty(captcha.data)){
            evt.key = captcha.key;
            evt.data = captcha.data;
        }
		NotificationCenter.getInstance().post("Login", evt);
	}

	@Override
	public void onSuccess() {
		// Code 2 reaches the callback through LoginResultTask. The state becomes authorized and
		// the account is saved before the event is posted.
		manager.startSession(accountInfo, token, refreshToken,2);
		ResultEvent evt = new ResultEvent();
		evt.errorCode = 0;
		evt.extras = new HashMap<>();
		evt.extras.put("username", accountInfo.getAccountKey());
		evt.extras.put("initiator", initiator);
		if (extras != null) {
			for (String key : extras.keySet()) {
				evt.extras.put(key, extras.get(key));
			}
		}
		
		// Cleared after use; a second onSuccess without a new parse would pass null to
		// startSession.
		accountInfo = null;
		token = null;
		refreshToken = null;
		
		NotificationCenter.getInstance().post("Login", evt);
	}

	@Override
	public boolean supportPost() {
		return true;
	}
	
	
	
}
