/*
 * A call log entry in the form shared by the local call log and the sync server. fromJson and
 * toJson map it to the server's JSON keys (phone, is_new, is_read, cid, sid, delete). A positive
 * id holds the local row id and a positive serverId holds the server's id. equals treats two
 * records as the same entry when they share a positive id or serverId, and otherwise compares
 * their contents.
 */
package com.ralsadex.base.sync.calllog;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRecord {

    public long id;
    public String number;
    public String name;
    public int type;
    public long date;
    public int duration;
    public boolean isNew;
    public boolean isRead;
    public long serverId;
    public boolean deleted;

    /**
     * Returns null when the phone is empty, so callers must check for null. A missing type
     * defaults to 1, and a delete value of -1 marks the record as deleted. The id is not taken
     * from the JSON, so it stays 0.
     */
    public static CallRecord fromJson(JSONObject jobject) {
        CallRecord callrecord = null;
        long date = jobject.optLong("date");
        String name = jobject.optString("name");
        String phone = jobject.optString("phone");
        int type = jobject.optInt("type", 1);
        int duration = jobject.optInt("duration");
        boolean isNew = jobject.optInt("is_new") != 0;
        boolean isRead = jobject.optInt("is_read") != 0;
        boolean deleted = jobject.optInt("delete") == -1;
        jobject.optInt("cid");
        long sid = jobject.optLong("sid");
        if (TextUtils.isEmpty(phone)) {
            return callrecord;
        }
        callrecord = new CallRecord();
        callrecord.date = date;
        callrecord.name = name;
        callrecord.number = phone;
        callrecord.type = type;
        callrecord.duration = duration;
        callrecord.isNew = isNew;
        callrecord.isRead = isRead;
        callrecord.deleted = deleted;
        // The serverId is set only when sid is positive, so 0 keeps meaning "unknown on the
        // server".
        if (sid > 0) {
            callrecord.serverId = sid;
        }
        return callrecord;
    }

    public JSONObject toJson()
            throws JSONException {
        JSONObject result = new JSONObject();
        // cid and sid are written only when they are positive. A null number or name is written as
        // an empty string rather than omitted.
        if (id > 0) {
            result.put("cid", id);
        }
        if (serverId > 0) {
            result.put("sid", serverId);
        }
        result.put("phone", number != null ? number : "");
        result.put("type", type);
        result.put("date", date);
        result.put("name", name != null ? name : "");
        result.put("duration", duration);
        result.put("is_new", isNew ? 1 : 0);
        result.put("is_read", isRead ? 1 : 0);
        return result;
    }

    public boolean equals(Object obj) {
        boolean result = true;
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else {
                if (getClass() != obj.getClass()) {
                    result = false;
                } else {
                    CallRecord other = (CallRecord) obj;
                    // records sharing a valid local or server id are equal
                    if ((id != other.id || id <= 0L)
                            && (serverId != other.serverId || serverId <= 0L)) {
                        if (duration != other.duration) {
                            result = false;
                        } else {
                            if (TextUtils.isEmpty(name)) {
                                if (!TextUtils.isEmpty(other.name)) {
                                    return false;
                                }
                            } else if (!name.equals(other.name)) {
                                return false;
                            }
                            if (TextUtils.isEmpty(number)) {
                                if (!TextUtils.isEmpty(other.number)) {
                                    return false;
                                }
                            } else if (!number.equals(other.number)) {
                                return false;
                            }
                            if (date != other.date) {
                                result = false;
                            } else {
                                if (type != other.type)
                                    return false;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public int hashCode() {
        // Combines duration, the two flags (1231 for true and 1237 for false), name, number, date
        // folded from its high and low halves, and type, using the multiplier 31. Neither id is
        // included.
        int result = (duration + 31) * 31;
        result = ((isNew ? 1231 : 1237) + result) * 31 + (isRead ? 1231 : 1237);
        result = result * 31 + (name == null ? 0 : name.hashCode());
        result = result * 31 + (number != null ? number.hashCode() : 0);
        result = result * 31 + (int) (date ^ date >>> 32);
        return result * 31 + type;
    }
}
