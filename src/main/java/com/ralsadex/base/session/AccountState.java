/*
 * The phases an account manager moves through during login, logout and token refresh.
 */
package com.ralsadex.base.session;

public enum AccountState {
	none,
	authorizing,
	logouting,
	authorized,
	refreshing
}
