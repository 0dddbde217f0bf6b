/*
 * Immutable snapshot of the signed-in account that is returned to the calling app. toString turns
 * it into JSON under the keys account_name, email, phone, activated, account_from_type and
 * headIcon. SSOEntryActivity sends that string as the UserAccount extra.
 */
package com.ralsadex.account.sdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable{
	private static final long	serialVersionUID	= 1L;
	private static final String EMAIL_KEY = "email";
	private static final String PHONE_KEY = "phone";
	private static final String ACCOUNT_NAME_KEY = "account_name";
	private static final String ACTIVATED_KEY = "activated";
	private static final String ACCOUNT_TYPE_KEY = "account_from_type";
	private static final String HEAD_ICON_KEY = "headIcon";
	public final String			email;
	public final String			phone;
	public final String			accountName;
	public final boolean		isActivated;
	public final int accountFromType;
	public final String headIconUrl;

	public User(String accountName, int accountType, String email, String phone, boolean isActivated, String headIconUrl) {
		super();
		this.accountName = accountName;
		this.accountFromType = accountType;
		this.email = email;
		this.phone = phone;
		this.isActivated = isActivated;
		this.headIconUrl = headIconUrl;
	}

	
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		String jsonStr = "{}";
		try {
			json.put(ACCOUNT_NAME_KEY, accountName);
			json.put(EMAIL_KEY, email);
			json.put(PHONE_KEY, phone);
			json.put(ACTIVATED_KEY, isActivated);
			json.put(ACCOUNT_TYPE_KEY, accountFromType);
			json.put(HEAD_ICON_KEY, headIconUrl);
			jsonStr = json.toString();
		} catch (JSONException e) {
		}
		return jsonStr;
	}

}
