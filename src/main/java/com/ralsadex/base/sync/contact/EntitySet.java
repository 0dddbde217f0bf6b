package com.ralsadex.base.sync.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A list of {@link EntityDelta}, one per contact, passed between components as a Parcelable.
 */
public class EntitySet extends ArrayList<EntityDelta> implements Parcelable {

    public static final Parcelable.Creator<EntitySet> CREATOR = new EntitySetCreator();

    /**
     * Reads in the order writeToParcel writes: count, then the entries, appended to this list.
     */
    public void readFromParcel(Parcel in) {
        ClassLoader cl = getClass().getClassLoader();
        int size = in.readInt();
        for (int i = 0; i < size; ++i) {
            EntityDelta delta = in.readParcelable(cl);
            add(delta);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        for (EntityDelta delta : this) {
            dest.writeParcelable(delta, flags);
        }
    }
}
