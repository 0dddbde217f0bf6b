/*
 * Exchanges a user's answers to security questions for a safe code and posts it as a
 * SafeCodeResult under "getSafeCode". The username, question IDs and answers from the constructor
 * are sent by POST. parseJson stores the returned code in the public safeCode field, and onSuccess
 * copies that field into the result. Errors and cancellation post a result carrying only the error
 * code.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetSafeCodeRequest extends BaseJsonRequest {

    public String safeCode;
    private String username;
    private String questionIds;
    private String answers;

    /**
     * IDs and answers arrive as single strings and are sent unchanged as "qids" and "answers"; no
     * formatting is done here.
     */
    public GetSafeCodeRequest(String username, String ids, String ans) {
        this.username = username;
        this.questionIds = ids;
        this.answers = ans;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>(20);
        map.put("username", username);
        map.put("qids", questionIds);
        map.put("answers", answers);
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.getSafeCodeByAswUrl();
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    /**
     * Status 1 yields 0 and stores "data" as the safe code. optString gives an empty string when
     * that entry is missing, so a success can carry an empty code. Status 0 yields 18 and any
     * other value yields 1.
     */
    @Override
    public int parseJson(JSONObject result) {
        try {
            int status = result.optInt("status", -1);
            Logger.log("GetSafeCodeProvider", "status = %d", status);
            if (status == 0) {
                return 18;
            } else if (status == 1) {
                safeCode = result.optString("data");
                return 0;
            }
            return 1;
        } catch (Exception e) {
            Logger.log(e);
            return -4;
        }
    }

    @Override
    public void onSuccess() {
        SafeCodeResult result = new SafeCodeResult();
        result.errorCode = 0;
        result.safeCode = safeCode;
        NotificationCenter.getInstance().post("getSafeCode", result);
    }

    @Override
    public void onError(int err) {
        SafeCodeResult result = new SafeCodeResult();
        result.errorCode = err;
        NotificationCenter.getInstance().post("getSafeCode", result);
    }

    @Override
    public void onCancel() {
        SafeCodeResult result = new SafeCodeResult();
        result.errorCode = -5;
        NotificationCenter.getInstance().post("getSafeCode", result);
    }
}
