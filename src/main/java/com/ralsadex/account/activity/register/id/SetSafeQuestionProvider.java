/*
 * Sends the account name, session token, comma-separated question ids and comma-joined answers to
 * the safe-question URL. It reports the outcome by publishing a ResponseData under
 * "setRegisterSQ". onSuccess publishes 0, onError the given code, and onCancel -5, which
 * SetSafeQuestionListener ignores. parseJson turns the server's status field into a result code.
 */
package com.ralsadex.account.activity.register.id;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：设置安全问题的保存的请求类<br>
 */

public class SetSafeQuestionProvider extends BaseJsonRequest {

    private String username;
    private String token;
    private String questionIds;
    private String answers;

    public SetSafeQuestionProvider(String username, String token, String questionIds, String answers) {
        this.username = username;
        this.token = token;
        this.questionIds = questionIds;
        this.answers = answers;
    }

    @Override
    public int parseJson(JSONObject json) {
        // Status 1 gives 0 and status 0 gives 48, which showError shows as set_sq_fail. A missing
        // status defaults to -1 and, like any other value, leaves 1. An exception gives -4.
        int ret = 1;
        try {
            int status = json.optInt("status", -1);
            Logger.debug("SetSafeQuestionProvider", "status = %d", status);
            if (status == 0) {
                ret = 48;
            } else if (status == 1) {
                ret = 0;
            }
        } catch (Exception e) {
            Logger.printException(e);
            ret = -4;
        }
        return ret;
    }


    /**
     * 获取请求参数用户名、token、问题Id、答案
     */
    @Override
    public Map<String, String> getParams() {

        // The four keys are the request field names, and the values come unchanged from the
        // constructor.
        Map<String, String> values = new HashMap<String, String>(20);
        values.put("username", username);
        values.put("token", this.token);
        values.put("qids", questionIds);
        values.put("answers", answers);
        return values;

    }

    @Override
    public String getURL() {
        return UrlConfig.getSetSafeQuestionsUrl();
    }

    @Override
    public void onCancel() {
        ResponseData data = new ResponseData();
        data.errorCode = -5;
        NotificationCenter.getInstance().publish("setRegisterSQ", data);

    }

    @Override
    public void onError(int ret) {
        ResponseData data = new ResponseData();
        data.errorCode = ret;
        NotificationCenter.getInstance().publish("setRegisterSQ", data);
    }

    @Override
    public void onSuccess() {
        // Only errorCode is read by SetSafeQuestionListener, so a bare ResponseData is enough
        // here.
        ResponseData data = new ResponseData();
        data.errorCode = 0;
        NotificationCenter.getInstance().publish("setRegisterSQ", data);//发布通知
    }

    @Override
    public boolean supportPost() {
        return true;
    }

}
