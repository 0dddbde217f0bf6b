/*
 * Value type for one postal address of a contact, with seven string fields that are read from and
 * written to JSON, compared field by field and used as a hash key. equals, hashCode and compareTo
 * all cover the same seven fields, so sorted and hashed collections both treat every field as
 * significant.
 */
package com.ralsadex.base.sync.contact;

import android.text.TextUtils;

import com.ralsadex.base.utils.InputValidator;
import com.ralsadex.framework.util.BytesEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactAddress implements Comparable<ContactAddress> {
    public String address;
    public String city;
    public String formatAddress;
    public String poBox;
    public String postCode;
    public String region;
    public String type;

    public ContactAddress() {
    }

    /**
     * Orders by type, then address, city, region, postCode, formatAddress and poBox, and returns
     * the first non-zero BytesEncoder.compare result. The order differs from the field order in
     * equals and hashCode, which does not matter for those two.
     */
    public int compareFields(ContactAddress anotherAddress) {
        int v = BytesEncoder.compare(type, anotherAddress.type);
        if (v != 0) {
            return v;
        }
        v = BytesEncoder.compare(address, anotherAddress.address);
        if (v != 0) {
            return v;
        }
        v = BytesEncoder.compare(city, anotherAddress.city);
        if (v != 0) {
            return v;
        }
        v = BytesEncoder.compare(region, anotherAddress.region);
        if (v != 0) {
            return v;
        }
        v = BytesEncoder.compare(postCode, anotherAddress.postCode);
        if (v != 0) {
            return v;
        }
        v = BytesEncoder.compare(formatAddress, anotherAddress.formatAddress);
        if (v != 0) {
            return v;
        }
        return BytesEncoder.compare(poBox, anotherAddress.poBox);
    }

    /**
     * optString gives an empty string, not null, for an absent key, so every field of the result
     * is non-null. No key is required and unknown keys are ignored.
     */
    public static ContactAddress fromJson(JSONObject addressJson) {
        ContactAddress result = new ContactAddress();
        result.address = addressJson.optString("address");
        result.city = addressJson.optString("city");
        result.formatAddress = addressJson.optString("formatAddress");
        result.poBox = addressJson.optString("poBox");
        result.postCode = addressJson.optString("postCode");
        result.region = addressJson.optString("region");
        result.type = addressJson.optString("type");

        return result;
    }

    /**
     * Writes only the fields that are neither null nor empty, so a skipped field comes back as an
     * empty string when the JSON is read by fromJson.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        if (!TextUtils.isEmpty(address)) {
            obj.put("address", address);
        }
        if (!TextUtils.isEmpty(city)) {
            obj.put("city", city);
        }
        if (!TextUtils.isEmpty(region)) {
            obj.put("region", region);
        }
        if (!TextUtils.isEmpty(formatAddress)) {
            obj.put("formatAddress", formatAddress);
        }
        if (!TextUtils.isEmpty(poBox)) {
            obj.put("poBox", poBox);
        }
        if (!TextUtils.isEmpty(postCode)) {
            obj.put("postCode", postCode);
        }
        if (!TextUtils.isEmpty(type)) {
            obj.put("type", type);
        }

        return obj;
    }

    public int compareTo(ContactAddress another) {
        return compareFields(another);
    }

    /**
     * Requires an exact class match. Each field is compared with InputValidator.areEqual, and the
     * first mismatch returns false.
     */
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }

        if (another == null) {
            return false;
        }

        if (getClass() != another.getClass()) {
            return false;
        }

        ContactAddress other = (ContactAddress) another;
        if (!(InputValidator.areEqual(address, other.address))) {
            return false;
        }

        if (!(InputValidator.areEqual(city, other.city))) {
            return false;
        }

        if (!(InputValidator.areEqual(formatAddress, other.formatAddress))) {
            return false;
        }

        if (!(InputValidator.areEqual(poBox, other.poBox))) {
            return false;
        }

        if (!(InputValidator.areEqual(postCode, other.postCode))) {
            return false;
        }

        if (!(InputValidator.areEqual(region, other.region))) {
            return false;
        }

        if (!(InputValidator.areEqual(type, other.type))) {
            return false;
        }

        return true;
    }

    /**
     * Uses the usual 31-based hash, where a null field adds 0. Example: with all seven fields null
     * the result is 31^7, which wraps in int arithmetic to 1742810335.
     */
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result
                + ((address == null) ? 0 : address.hashCode());
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result
                + ((formatAddress == null) ? 0 : formatAddress.hashCode());
        result = prime * result + ((poBox == null) ? 0 : poBox.hashCode());
        result = prime * result
                + ((postCode == null) ? 0 : postCode.hashCode());
        result = prime * result
                + ((region == null) ? 0 : region.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    /**
     * Shows the JSON form, and falls back to Object's default text if building it throws.
     */
    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

}
