package com.ralsadex.base.request;

import org.json.JSONObject;

/**
 * A JSON request sent with GET unless supportPost says otherwise. Subclasses override one of the
 * parse hooks; each hook falls through to the next.
 */
public abstract class BaseJsonRequest implements RequestCallback {

	@Override
	public int parseResponse(JSONObject json) {
		return parseJson(json);
	}

	public int parseJson(JSONObject json) {
		return parseResult(json);
	}

	public int parseResult(JSONObject json) {
		return parseStatus(json);
	}

	public int parseStatus(JSONObject json) {
		return 1;
	}

	@Override
	public boolean supportPost() {
		return false;
	}
}
