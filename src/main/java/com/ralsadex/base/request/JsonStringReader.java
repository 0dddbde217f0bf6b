package com.ralsadex.base.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject read from its text.
 */
public class JsonStringReader extends JSONObject {
	public JsonStringReader(String json) throws JSONException {
		super(json);
	}
}
