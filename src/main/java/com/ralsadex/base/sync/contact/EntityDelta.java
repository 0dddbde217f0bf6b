/*
 * Holds one entity's rows as ValuesDelta objects: a primary row kept apart, and further rows in
 * lists keyed by their "mimetype" value. Each ValuesDelta layers two ContentValues, and get
 * prefers userValues over the base values. equals compares the primary rows, then checks that each
 * row of this entity appears somewhere in the other. Parcelling writes a row count, the primary
 * row and then every row, and readFromParcel regroups the rows by MIME type through addValues.
 */
package com.ralsadex.base.sync.contact;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.ralsadex.base.utils.ArrayListUtils;
import com.ralsadex.base.utils.HashMapUtils;
import com.ralsadex.base.utils.HashSetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

/**
 * A primary {@link ValuesDelta} together with further {@link ValuesDelta}
 * rows grouped by MIME type.
 */
public class EntityDelta implements Parcelable {

    public static final Parcelable.Creator<EntityDelta> CREATOR = new EntityDeltaCreator();

    /**
     * Kept apart from valuesByType and not counted by countValues. equals dereferences it, so it
     * must be set before it runs.
     */
    private EntityDelta.ValuesDelta primaryValues;

    /**
     * A list is created for a MIME type only when addValues first stores a row of that type.
     */
    private HashMap<String, ArrayList<ValuesDelta>> valuesByType = HashMapUtils.create();

    /**
     * With createList false this never alters the map and returns null for an unknown type.
     */
    private ArrayList<EntityDelta.ValuesDelta> getOrCreateList(String mimeType, boolean createList) {
        ArrayList<EntityDelta.ValuesDelta> list = valuesByType.get(mimeType);
        if (list == null && createList) {
            list = ArrayListUtils.create();
            valuesByType.put(mimeType, list);
        }
        return list;
    }

    /**
     * Scans every list in turn and compares with ValuesDelta.equals.
     */
    private boolean containsValues(EntityDelta.ValuesDelta o) {
        for (ArrayList<EntityDelta.ValuesDelta> values : valuesByType.values()) {
            for (EntityDelta.ValuesDelta v : values) {
                if (v.equals(o))
                    return true;
            }
        }
        return false;
    }

    /**
     * Return the number of values that have been defined for the given MIME
     * type. If the countOnlyExisting flag is set, only values with user values
     * are counted.
     */

    public int countValues(String mimeType, boolean countOnlyExisting) {
        ArrayList<EntityDelta.ValuesDelta> valuesList = getValues(mimeType);
        if (valuesList == null) {
            return 0;
        }
        int count = 0;
        for (EntityDelta.ValuesDelta v : valuesList) {
            // isExisting is true only when the row has a userValues set.
            if (countOnlyExisting && !v.isExisting())
                continue;
            count++;
        }
        return count;
    }

    /**
     * Return the number of values that have been defined for all MIME types. If
     * the countOnlyExisting flag is set, only values with user values are
     * counted.
     */

    public int countAllValues(boolean countOnlyExisting) {
        // Sums the per-type counts, so the primary row is never included.
        int count = 0;
        for (String mimeType : valuesByType.keySet()) {
            count += countValues(mimeType, countOnlyExisting);
        }
        return count;
    }

    /**
     * Add the given values to the list of their MIME type.
     */
    public EntityDelta.ValuesDelta addValues(EntityDelta.ValuesDelta values) {
        // The key is the row's "mimetype" value, so rows lacking it are grouped under a null key
        // in the HashMap.
        ArrayList<EntityDelta.ValuesDelta> valuesList = getOrCreateList(values.getMimeType(), true);
        valuesList.add(values);
        return values;
    }

    /**
     * Return the list of {@link ValuesDelta} for the given MIME type, or null
     * if there is none.
     */

    public ArrayList<EntityDelta.ValuesDelta> getValues(String mimeType) {
        return getOrCreateList(mimeType, false);
    }

    /**
     * The read order must mirror writeToParcel: the count, the primary row, then that many rows.
     */
    public void readFromParcel(Parcel in) {
        ClassLoader cl = getClass().getClassLoader();

        int size = in.readInt();
        primaryValues = in.readParcelable(cl);

        for (int i = 0; i < size; ++i) {
            ValuesDelta values = in.readParcelable(cl);
            // addValues files each row under its own MIME type again.
            addValues(values);
        }
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        // Containment is checked only from this entity's rows toward e, and the row counts are not
        // compared.
        if (object instanceof EntityDelta) {
            EntityDelta e = (EntityDelta) object;
            if (e.primaryValues.equals(primaryValues)) {
                for (ArrayList<EntityDelta.ValuesDelta> values : valuesByType.values()) {
                    for (EntityDelta.ValuesDelta v : values) {
                        if (!e.containsValues(v))
                            return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n(").append(primaryValues).append(") = {");
        for (ArrayList<EntityDelta.ValuesDelta> values : valuesByType.values()) {
            for (EntityDelta.ValuesDelta v : values) {
                builder.append("\n\t");
                v.appendTo(builder);
            }
        }
        builder.append("\n}\n");
        return builder.toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Counting with false includes every row, so the number matches the loop below.
        dest.writeInt(countAllValues(false));
        dest.writeParcelable(primaryValues, flags);

        for (ArrayList<EntityDelta.ValuesDelta> values : valuesByType.values()) {
            for (EntityDelta.ValuesDelta v : values) {
                dest.writeParcelable(v, flags);
            }
        }

    }

    /**
     * Pairs base values with an optional userValues layer whose keys override the base.
     */
    public static class ValuesDelta implements Parcelable {
        protected static int s_defaultId = -1;
        /**
         * Travels with the parcel alongside both value sets.
         */
        protected String idColumn = BaseColumns._ID;
        protected ContentValues values;
        protected ContentValues userValues;

        protected ValuesDelta() {
        }

        /**
         * Null when neither layer has a "mimetype" key.
         */
        public String getMimeType() {
            return get("mimetype");
        }

        // User values take precedence over the other values.
        public String get(String key) {
            // A key present in userValues wins even when it maps to null; for example, userValues
            // {mimetype=null} over values {mimetype=x} returns null.
            if (userValues != null && userValues.containsKey(key)) {
                return userValues.getAsString(key);
            } else if (values != null && values.containsKey(key)) {
                return values.getAsString(key);
            }
            return null;
        }

        public static final Parcelable.Creator<ValuesDelta> CREATOR = new ValuesDeltaCreator();

        /**
         * The read order mirrors writeToParcel: values, userValues, then idColumn.
         */
        public void readFromParcel(Parcel in) {
            ClassLoader cl = getClass().getClassLoader();
            values = in.readParcelable(cl);
            userValues = in.readParcelable(cl);
            idColumn = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void appendTo(StringBuilder builder) {
            builder.append("{ ");
            // Prints the merged view, one entry per key from either layer.
            for (String key : getKeys()) {
                String value = get(key);
                builder.append(key).append("=").append(value).append(", ");
            }
            builder.append("}");
        }

        /**
         * Determine if every key of this item has the same value in the given
         * item.
         */

        public boolean sameValues(EntityDelta.ValuesDelta o) {
            // Only this row's keys are checked, and a null value counts as equal to an absent key
            // in o; equals therefore calls it both ways.
            for (String key : getKeys()) {
                String value = get(key);
                String oValue = o.get(key);
                if (value == null) {
                    if (oValue != null) {
                        return false;
                    }
                } else if (!value.equals(oValue)) {
                    return false;
                }
            }
            return true;
        }

        /** Return true if this item has user values. */

        public boolean isExisting() {
            return userValues != null;
        }

        /**
         * Builds a fresh set holding the union of keys from both layers.
         */
        public Set<String> getKeys() {
            Set<String> set = HashSetUtils.create();
            if (values != null) {
                for (Entry<String, Object> value : values.valueSet()) {
                    set.add(value.getKey());
                }
            }
            if (userValues != null) {
                for (Entry<String, Object> value : userValues.valueSet()) {
                    set.add(value.getKey());
                }
            }
            return set;
        }

        // Implementation of Equals
        @Override
        public boolean equals(Object object) {
            if (object instanceof EntityDelta.ValuesDelta) {
                EntityDelta.ValuesDelta other = (EntityDelta.ValuesDelta) object;
                // For example, {a=1} against {a=1, b=2} passes the first check but fails the
                // second on b, so the rows are not equal.
                return this.sameValues(other) && other.sameValues(this);
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            this.appendTo(builder);
            return builder.toString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match readFromParcel.
            dest.writeParcelable(values, flags);
            dest.writeParcelable(userValues, flags);
            dest.writeString(idColumn);
        }

    }

}
