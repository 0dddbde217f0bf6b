/*
 * Holds one SMS as moved between the local provider and a JSON sync peer. fromJson builds a
 * message from the peer's fields and toJson writes the local id under "cid". equals treats two
 * messages as the same when bodies match and either they share a nonzero id or sid, or their
 * phone, date and type match.
 */
package com.ralsadex.base.sync.sms;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsMessage {

    public long id;
    public String phone;
    /**
     * fromJson overwrites this default with optInt, which gives 0 when "type" is missing.
     */
    public int type = 1;
    public long date;
    public String body;
    public boolean read;
    public int status;
    public long sid;
    public boolean deleted; // 是否删除短信
    public int threadId;

    /**
     * Returns null when phone is missing or empty. A "delete" value of -1 marks the message
     * deleted; sid is set only when positive. id and threadId are never read.
     */
    public static SmsMessage fromJson(JSONObject json) {

        SmsMessage msgSms = null;
        long time = json.optLong("date");
        String phone = json.optString("phone");
        int type = json.optInt("type");
        String content = json.optString("body");
        int read = json.optInt("read");
        int status = json.optInt("status");
        long sid = json.optLong("sid");
        int deleteCode = json.optInt("delete");
        boolean ignore = (deleteCode) == -1 ? true : false;
        if (!TextUtils.isEmpty(phone)) {
            msgSms = new SmsMessage();
            msgSms.date = time;
            msgSms.phone = phone;
            msgSms.type = type;
            msgSms.body = content;
            msgSms.read = read == 0 ? false : true;
            msgSms.status = status;
            msgSms.deleted = ignore;
            if (sid > 0) {
                msgSms.sid = sid;
            }
        }
        return msgSms;
    }

    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("cid", id);
        json.put("phone", phone);
        json.put("type", type);
        json.put("date", date);
        json.put("body", body);
        json.put("read", read ? 1 : 0);
        json.put("status", status);
        if (sid > 0) {
            json.put("sid", sid);
        }

        return json;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((body == null) ? 0 : body.hashCode());
        result = prime * result + ((phone == null) ? 0 : phone.hashCode());
        result = prime * result + type;
        result = prime * result + (int) (date ^ (date >>> 32));
        result = prime * result + (read ? 1 : 0);
        result = prime * result + status;
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }

        SmsMessage that = (SmsMessage) obj;
        if (body == null) {
            if (that.body != null) {
                return false;
            }
        } else if (!body.equals(that.body)) {
            return false;
        }
        // Example: both ids are 5 with equal bodies, so the result is true even if phone or date
        // differ. With ids and sids 0, phone, date and type decide.
        if ((id != that.id || id == 0) && (sid != that.sid || sid == 0)) {
            if (phone == null) {
                if (that.phone != null) {
                    return false;
                }
            } else if (!phone.equals(that.phone)) {
                return false;
            }
            if (date != that.date) {
                return false;
            }
            return type == that.type;
        }

        return true;
    }
}
