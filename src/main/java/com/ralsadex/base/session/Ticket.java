/*
 * A typed credential holding token and secret bytes with issue and expiry times, and it can be
 * passed through a Parcel. Each byte array is sent as a length followed by its bytes.
 * AccountSession picks tickets by type, and logout uses type 0.
 */
package com.ralsadex.base.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class Ticket implements Parcelable {
	public int type;
	public byte[] token;
	public byte[] secret;
	public long issueTime;
	public long expireTime;
	
	public Ticket () {}
	
	private Ticket (Parcel in) {
		this.type = in.readInt();
		final int tokenLength = in.readInt();
		// A length of 0 leaves the field null, so an empty array written out is read back as null.
		if (tokenLength > 0) {
			final byte [] v = new byte[tokenLength];
			in.readByteArray(v);
			this.token = v;
		}
		final int secretLength = in.readInt();
		if (secretLength > 0) {
			final byte [] v = new byte[secretLength];
			in.readByteArray(v);
			this.secret = v;
		}
		issueTime = in.readLong();
		expireTime = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		// Null and empty arrays are both written as length 0 with no bytes following.
		if (this.token != null && this.token.length != 0) {
			dest.writeInt(this.token.length);
			dest.writeByteArray(this.token);
		} else {
			dest.writeInt(0);
		}
		if (this.secret != null && this.secret.length != 0) {
			dest.writeInt(this.secret.length);
			dest.writeByteArray(this.secret);
		} else {
			dest.writeInt(0);
		}
		dest.writeLong(issueTime);
		dest.writeLong(expireTime);
	}
	
	public boolean isValid() {
		// Valid only while more than one minute remains before expiry, in milliseconds: expiry 90
		// 000 ms ahead gives true, and 60 000 ms ahead gives false.
		return expireTime - System.currentTimeMillis() > 1 * 60 * 1000;
	}

	public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
		@Override
		public Ticket createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Ticket[] newArray(int size) {
			return new Ticket[size];
		}
	};
	
	public static Ticket fromParcel(Parcel in) {
		return new Ticket(in);
	}
	
	public String getTokenString() {
		// Returns null for a null or empty token; UTF-8 is always supported, so the catch is never
		// expected to run.
		if (this.token != null && this.token.length > 0) {
			try {
				return new String(this.token, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return null;
	}
}
