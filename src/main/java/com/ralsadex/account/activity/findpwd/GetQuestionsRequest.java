/*
 * Fetches the IDs of a user's security questions by GET and posts them as a SafeQuestionsResult
 * under "getSafeQueIds". parseJson copies the "data" array into an int array held in a field.
 * onSuccess saves those IDs on the session's account when the session is authorized, passes them
 * in the result and clears the field. parseJson must therefore succeed before onSuccess runs for
 * the result to carry IDs.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.JsonRequest;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestionsRequest implements JsonRequest {
    AccountManager2 session;
    private String username;
    private int[] questionIds;

    /**
     * Package-private, unlike the other request constructors here, so only code in this package
     * can create one.
     */
    GetQuestionsRequest(AccountManager2 session, String name) {
        this.session = session;
        this.username = name;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>(20);
        map.put("username", username);
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.getQidsUrl();
    }

    @Override
    public boolean supportPost() {
        return false;
    }

    /**
     * Status 1 yields 0 after the IDs are read, status 0 yields 23 and other values yield 1. If
     * "data" is missing, optJSONArray returns null and the call on it throws. That exception is
     * caught and yields -4, as does a non-integer element. An empty array gives a zero-length ID
     * array and still counts as success.
     */
    @Override
    public int parseJson(JSONObject result) {
        try {
            int status = result.optInt("status", -1);
            Logger.log("GetQuestionsProvider", "status = %d", status);
            if (status == 0) {
                return 23;
            } else if (status == 1) {
                JSONArray array = result.optJSONArray("data");
                int[] ids = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    ids[i] = array.getInt(i);
                }
                questionIds = ids;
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
        // IDs are stored on the account only for an authorized session; the result is posted in
        // either case.
        if (session.isAuthorized()) {
            session.getAccountInfo().securityQuestions = questionIds;
            session.saveAccount();
        }
        SafeQuestionsResult result = new SafeQuestionsResult();
        result.errorCode = 0;
        result.questionIds = questionIds;
        // The field is cleared after being copied, so a second onSuccess would post null IDs.
        questionIds = null;
        NotificationCenter.getInstance().post("getSafeQueIds", result);
    }

    @Override
    public void onError(int err) {
        SafeQuestionsResult result = new SafeQuestionsResult();
        result.errorCode = err;
        NotificationCenter.getInstance().post("getSafeQueIds", result);
    }

    @Override
    public void onCancel() {
        SafeQuestionsResult result = new SafeQuestionsResult();
        result.errorCode = -5;
        NotificationCenter.getInstance().post("getSafeQueIds", result);
    }

}
