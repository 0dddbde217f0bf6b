package com.ralsadex.base.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.framework.util.CollectionUtils;

import java.util.List;

/**
 * Holds the tickets issued for a login, passed between components as a Parcelable.
 */
public class AccountSession implements Parcelable {
	public List<Ticket> tickets;
	public int status;
	public long timestamp;
	
	public AccountSession() {}
	
	private AccountSession(Parcel in) {
		// Ticket is in this package, so this class loader can recreate the list elements.
		tickets = in.readArrayList(AccountSession.class.getClassLoader());
		status = in.readInt();
		timestamp = in.readLong();
	}
	
	/**
	 * Returns the newest ticket of the given type, the last one added, since a refresh appends.
	 * Returns null when tickets is null or empty, or when none match.
	 */
	public Ticket findTicket(int type) {
		if (CollectionUtils.isEmpty(tickets)) {
			return null;
		}
		for (int i = tickets.size() - 1; i >= 0; i--) {
			Ticket ticket = tickets.get(i);
			if (ticket.type == type)
				return ticket;
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match the private Parcel constructor.
		dest.writeList(this.tickets);
		dest.writeInt(this.status);
		dest.writeLong(timestamp);
	}
	
	public static final Parcelable.Creator<AccountSession> CREATOR = new Parcelable.Creator<AccountSession>() {
		@Override
		public AccountSession createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public AccountSession[] newArray(int size) {
			return new AccountSession[size];
		}
	};
	
	public static AccountSession fromParcel(Parcel in) {
		return new AccountSession(in);
	}

}
