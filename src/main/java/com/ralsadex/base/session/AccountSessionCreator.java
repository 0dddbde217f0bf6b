/*
 * Rebuilds an AccountSession from a parcel by delegating to AccountSession.fromParcel, and
 * supplies typed arrays.
 */
package com.ralsadex.base.session;

import android.os.Parcel;
import android.os.Parcelable;

class AccountSessionCreator implements Parcelable.Creator<AccountSession> {
	@Override
	public AccountSession createFromParcel(Parcel source) {
		final AccountSession session = AccountSession.fromParcel(source);
		return session;
	}
	
	@Override
	public AccountSession[] newArray(int size) {
		return new AccountSession[size];
	}
}
