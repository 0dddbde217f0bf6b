/*
 * Carries the type and account found by an account lookup, alongside the inherited error code.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.ResponseData;

public class AuthResult extends ResponseData {
	int type;
	String account;
}
