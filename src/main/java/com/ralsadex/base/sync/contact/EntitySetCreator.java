/*
 * Parcelable creator that makes an empty EntitySet, lets it fill itself from the parcel, and sizes
 * new arrays as requested.
 */
package com.ralsadex.base.sync.contact;

import android.os.Parcel;
import android.os.Parcelable;

class EntitySetCreator implements Parcelable.Creator<EntitySet> {
    public EntitySet createFromParcel(Parcel source) {
        EntitySet result = new EntitySet();
        result.readFromParcel(source);

        return result;
    }

    public EntitySet[] newArray(int size) {
        return new EntitySet[size];
    }
}
