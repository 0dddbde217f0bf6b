/*
 * Generic key and value pair that turns into a JSON object and compares by the content of both
 * fields.
 */
package com.ralsadex.base.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValue<VT> {

    public String key;

    public VT value;

    public KeyValue(String name, VT value) {
        this.key = name;
        this.value = value;
    }

    public JSONObject toJson() throws JSONException  {
        // An empty or null key gives null instead of an object, and a null value leaves the
        // "value" field out.
        if (TextUtils.isEmpty(key))
            return null;

        JSONObject jsonobj = new JSONObject();
        jsonobj.put("key", key);
        if (value != null)
            jsonobj.put("value", value);
        return jsonobj;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a plain KeyValue.
        if (getClass() != obj.getClass())
            return false;
        KeyValue other = (KeyValue) obj;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());

        return result;
    }
}
