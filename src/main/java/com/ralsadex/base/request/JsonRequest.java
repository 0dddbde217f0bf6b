package com.ralsadex.base.request;

import org.json.JSONObject;

/**
 * A request whose JSON reply is parsed by parseJson.
 */
public interface JsonRequest extends Request {
	int parseJson(JSONObject json);
}
