/*
 * Fetches a list of id strings from the group-of-number URL and publishes the outcome under
 * "fetchIDS" as an IdListResult. On success, RegisterNotificationListener passes it to
 * handleSuggestResponse. parseJson fills the ids list from the response's data array, and
 * onSuccess then hands that list to the result. onError publishes the given code and onCancel
 * publishes -5.
 */
package com.ralsadex.account.activity.register.id;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：获取ID或tag名字的可选集InfoProvider<br>
 */
public class IdListProvider extends BaseJsonRequest {
    private List<String> ids = new LinkedList<String>();

    public IdListProvider() {
    }

    @Override
    public int parseJson(JSONObject json) {
        // Returns 1 when json is null and 0 once the array is read. It returns -4 when the data
        // field is not JSON array text, because the JSONArray constructor throws and the catch
        // takes it.
        int code = 1;
        try {
            if (json != null) {
                JSONArray idlist = new JSONArray(json.optString("data"));
                Logger.debug("RegisterIDProvider", "id list = %s", idlist.toString());
                // 储存id list
                for (int i = 0; i < idlist.length(); i++) {
                    // Each element is added in server order, after any ids already in the list.
                    ids.add(idlist.getString(i).toString());
                }
                code = 0;
            } else
            {
                Logger.error("RegisterIDProvider", "ID from server  is empty");
            }
        } catch (Exception e) {
            Logger.printException(e);
            code = -4;
        }
        return code;
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public String getURL() {
        return UrlConfig.getGroupOfNumberUrl();
    }

    @Override
    public void onCancel() {
        IdListResult data = new IdListResult();
        // -5 is the cancel code that RegisterNotificationListener sends to doNothing instead of an
        // error toast.
        data.errorCode = -5;
        NotificationCenter.getInstance().publish("fetchIDS", data);
    }

    @Override
    public void onError(int ret) {
        IdListResult data = new IdListResult();
        data.errorCode = ret;
        NotificationCenter.getInstance().publish("fetchIDS", data);
    }

    @Override
    public void onSuccess() {
        IdListResult data = new IdListResult();
        data.errorCode = 0;
        data.ids = this.ids;
        // The list passes to the result and the field is cleared, so the published result owns it.
        this.ids = null;
        NotificationCenter.getInstance().publish("fetchIDS", data);
    }

    @Override
    public boolean supportPost() {
        return false;
    }
}
