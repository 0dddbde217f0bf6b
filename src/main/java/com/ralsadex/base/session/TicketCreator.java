/*
 * Parcelable creator for Ticket. createFromParcel reads through Ticket.fromParcel and newArray
 * builds a Ticket array of the requested length, each through a public helper.
 */
package com.ralsadex.base.session;

import android.os.Parcel;
import android.os.Parcelable;

class TicketCreator implements Parcelable.Creator<Ticket> {
    @Override
    public Ticket createFromParcel(Parcel parcel) {
        return readTicket(parcel);
    }

    @Override
    public Ticket[] newArray(int i) {
        return newTicketArray(i);
    }

    public Ticket readTicket(Parcel parcel) {
        return Ticket.fromParcel(parcel);
    }

    public Ticket[] newTicketArray(int count) {
        return new Ticket[count];
    }
}
