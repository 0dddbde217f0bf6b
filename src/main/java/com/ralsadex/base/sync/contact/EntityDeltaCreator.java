/*
 * Parcelable creator that rebuilds an EntityDelta by making an empty instance and having it read
 * its own state from the parcel.
 */
package com.ralsadex.base.sync.contact;

import android.os.Parcel;
import android.os.Parcelable;

class EntityDeltaCreator implements Parcelable.Creator<EntityDelta> {
    public EntityDelta createFromParcel(Parcel source) {
        EntityDelta result = new EntityDelta();
        result.readFromParcel(source);

        return result;
    }

    public EntityDelta[] newArray(int size) {
        return new EntityDelta[size];
    }
}
