/*
 * Payload of token-related notifications. It holds a result code (listeners treat 0 as success),
 * the app it concerns, and named extras such as the token, requestCode or APP_AUTHORIZED; getExtra
 * returns null for an absent name.
 */
package com.ralsadex.account.sdk;

import java.util.HashMap;
import java.util.Map;

public class NotifyResult {
	public int resultCode;
	public String appId;
	public String packageName;
	private Map<String, Object> extras;
	
	
	public NotifyResult() {
		super();
		this.extras = new HashMap<String, Object>();
	}
	
	public Object getExtra(String key) {
		return extras.get(key);
	}
	
	public void putExtra(String name, Object value) {
		extras.put(name, value);
	}
}
