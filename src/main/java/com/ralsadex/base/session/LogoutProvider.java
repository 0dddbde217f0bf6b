/*
 * Sends a logout POST with the username and the ticket's token string, using an empty token when
 * there is no ticket or the token is empty. Status 1 maps to 0 and status 0 to 100007; anything
 * else gives 1. The result callbacks do nothing.
 */
package com.ralsadex.base.session;

import android.text.TextUtils;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogoutProvider extends BaseJsonRequest {
	
	final String username;
	Ticket ticket;
	
	public LogoutProvider(String username, Ticket ticket){
		this.username = username;
		this.ticket = ticket;
	}

	@Override
	public int parseResult(JSONObject json) {
		int error = 1;
		int status = json.optInt("status", -1);
		Logger.info("LogoutProvider", "status = %d", status);
		
		if (status == 0) {
			error = 100007;
		}else if (status == 1) {
			error = 0;
		}
		return error;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>(20);
		String token = null;
		if(ticket != null)
			token = ticket.getTokenString();
		if (TextUtils.isEmpty(token)) {
			params.put("token", "");
		} else {
			params.put("token", token);
		}

		params.put("username", username);
		return params;
	}

	@Override
	public String getURL() {
		return UrlConfig.getLogoutUrl();
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError(int error) {

	}

	@Override
	public void onSuccess() {

	}

	@Override
	public boolean supportPost() {
		return true;
	}

}
