/*
 * Parcelable creator that builds an empty ContactMerge and has it restore itself from the parcel;
 * newArray allocates the requested size.
 */
package com.ralsadex.base.sync.contact;

import android.os.Parcel;
import android.os.Parcelable;

class ContactMergeCreator implements Parcelable.Creator<ContactMerge> {
    public ContactMerge createFromParcel(Parcel parcel) {
        ContactMerge result = new ContactMerge();
        result.readFromParcel(parcel);

        return result;
    }

    public ContactMerge[] newArray(int size) {
        return new ContactMerge[size];
    }
}
