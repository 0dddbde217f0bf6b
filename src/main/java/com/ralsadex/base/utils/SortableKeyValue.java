/*
 * Key-value pair of strings that converts to and from JSON objects with "key" and "value" fields
 * and orders by key, then by value. An entry with an empty key is dropped on parse and produces
 * null on output.
 */
package com.ralsadex.base.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortableKeyValue extends KeyValue<String> implements Comparable {
    public SortableKeyValue(String key, String value) {
        super(key, value);
    }

    public static SortableKeyValue fromJson(JSONObject o) {
        String key = o.optString("key");
        String value = o.optString("value");
        // optString returns an empty string for a missing field, so an absent key yields null.
        return TextUtils.isEmpty(key) ? null : new SortableKeyValue(key, value);
    }

    public static List<SortableKeyValue> listFromJson(JSONArray array) throws JSONException {
        if (array == null || array.length() == 0) {
            return null;
        }
        int length = array.length();
        List<SortableKeyValue> list = new ArrayList<>(length);
        // A non-object element makes getJSONObject throw JSONException; entries with empty keys
        // are skipped, so the list may be shorter than the array.
        for (int i = 0; i < length; i++) {
            JSONObject object = array.getJSONObject(i);
            if (object != null) {
                SortableKeyValue sortableKeyValue = fromJson(object);
                if (sortableKeyValue != null) {
                    list.add(sortableKeyValue);
                }
            }
        }
        return list;
    }

    public int compareKeys(SortableKeyValue another) {
        int compare = InputValidator.compare(this.key, another.key);
        if (compare == 0) {
            return InputValidator.compare((String) this.value, (String) another.value);
        }
        return compare;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        if (TextUtils.isEmpty(this.key)) {
            return null;
        }
        JSONObject o = new JSONObject();
        o.put("key", this.key);
        // An empty or null value is written as an empty string.
        if (TextUtils.isEmpty((CharSequence) this.value)) {
            o.put("value", "");
        } else {
            o.put("value", this.value);
        }
        return o;
    }

    @Override
    public int compareTo(Object another) {
        return compareKeys((SortableKeyValue) another);
    }
}
