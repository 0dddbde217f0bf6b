package com.ralsadex.base.request;

import org.json.JSONObject;

public interface ResponseParser {
	/**
	 * @return 0 on success, otherwise the error code handed to onError
	 */
	int parseResponse(JSONObject json);
}
