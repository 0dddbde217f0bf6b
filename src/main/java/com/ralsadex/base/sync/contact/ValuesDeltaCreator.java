/*
 * Parcelable creator for the nested EntityDelta.ValuesDelta type: it constructs an empty value,
 * has it read its own fields from the source parcel, and allocates arrays of the requested size.
 */
package com.ralsadex.base.sync.contact;

import android.os.Parcel;
import android.os.Parcelable;

class ValuesDeltaCreator implements Parcelable.Creator<EntityDelta.ValuesDelta> {
    public EntityDelta.ValuesDelta createFromParcel(Parcel source) {
        EntityDelta.ValuesDelta result = new EntityDelta.ValuesDelta();
        result.readFromParcel(source);

        return result;
    }

    public EntityDelta.ValuesDelta[] newArray(int size) {
        return new EntityDelta.ValuesDelta[size];
    }
}
