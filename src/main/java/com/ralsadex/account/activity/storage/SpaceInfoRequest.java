package com.ralsadex.account.activity.storage;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.session.SpaceInfo;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the account's storage quota. Reply: status 1 with "verified" and "data" {allspace,
 * usedspace, albumspace, addressbookspace, smsspace, callspace} in bytes; 103 is an invalid token
 * (14), other statuses give 1, a reply without "data" gives -4.
 */
public class SpaceInfoRequest extends BaseJsonRequest {
	private final String userName;
	private final String token;
	private SpaceInfo spaceInfo;
	private boolean verified;

	public SpaceInfoRequest(String userName, String token) {
		this.userName = userName;
		this.token = token;
	}

	@Override
	public int parseResponse(JSONObject json) {
		int status = json.optInt("status", -1);
		if (status == 103) {
			return 14;
		}
		if (status != 1) {
			Logger.error("SpaceInfoRequest", "status = %d", status);
			return 1;
		}
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			return -4;
		}
		SpaceInfo info = new SpaceInfo();
		info.allsapce = data.optLong("allspace");
		info.usedspace = data.optLong("usedspace");
		info.albumspace = data.optLong("albumspace");
		info.addressbookspace = data.optLong("addressbookspace");
		info.smsspace = data.optLong("smsspace");
		info.callspace = data.optLong("callspace");
		spaceInfo = info;
		verified = json.optBoolean("verified");
		return 0;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("token", token);
		return params;
	}

	@Override
	public String getURL() {
		return UrlConfig.getSpaceInfoUrl();
	}

	@Override
	public void onCancel() {
		onError(-5);
	}

	@Override
	public void onError(int code) {
		SpaceEvent event = new SpaceEvent();
		event.errorCode = code;
		NotificationCenter.getInstance().post("getspaceinfo", event);
	}

	@Override
	public void onSuccess() {
		SpaceEvent event = new SpaceEvent();
		event.errorCode = 0;
		event.spaceInfo = spaceInfo;
		event.verified = verified;
		NotificationCenter.getInstance().post("getspaceinfo", event);
	}
}
