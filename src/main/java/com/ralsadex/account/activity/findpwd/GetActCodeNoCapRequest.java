/*
 * Asks the server to send an activation code for the signed-in account without a captcha, posting
 * the outcome under "GetActCodeNoCap". The constructor takes the account key and token from the
 * session once, and getParams sends them by POST. parseJson maps the status to a result code, and
 * the callbacks then post a ResponseData with 0, that code or -5.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetActCodeNoCapRequest extends BaseJsonRequest {

    String username;
    String token;
    AccountManager2 session;

    /**
     * Values are read at construction, so a later sign-out or token change does not alter what
     * this request sends.
     */
    public GetActCodeNoCapRequest(AccountManager2 session) {
        this.session = session;
        username = this.session.getAccountInfo().getAccountKey();
        token = this.session.getSession().findTicket(0).getTokenString();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>(20);
        map.put("username", username);
        map.put("token", token);
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.getSendActCodeNoCaptchaUrl();
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    /**
     * Statuses 1 and 120 yield 0 and status -5 yields 17. Any other value yields 1, including a
     * missing status, which optInt reads as -1.
     */
    @Override
    public int parseJson(JSONObject result) {
        int status = result.optInt("status", -1);
        if (status == 1 || status == 120) {
            return 0;
        } else if (status == -5){
            return 17;
        }
        return 1;
    }

    @Override
    public void onSuccess() {
        ResponseData result = new ResponseData();
        result.errorCode = 0;

        NotificationCenter.getInstance().post("GetActCodeNoCap", result);
    }

    @Override
    public void onError(int err) {
        ResponseData result = new ResponseData();
        result.errorCode = err;
        NotificationCenter.getInstance().post("GetActCodeNoCap", result);
    }

    @Override
    public void onCancel() {
        ResponseData result = new ResponseData();
        result.errorCode = -5;
        NotificationCenter.getInstance().post("GetActCodeNoCap", result);
    }
}
