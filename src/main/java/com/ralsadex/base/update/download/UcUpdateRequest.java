/*
 * Asks the update server whether a newer build of the running app exists. getParams gathers
 * device, app, network and account fields into a parameter map and, as a side effect, records the
 * installed version code. parseResponse then checks the JSON reply against that code and keeps a
 * NewVersionInfo only when it names this package and a higher "versionCode". onSuccess, onError
 * and onCancel each wrap the outcome in an UpdateInfoResponse and pass it to deliverResponse.
 * getParams has to run before parseResponse for the comparison to use the real installed version.
 */
package com.ralsadex.base.update.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.base.request.BaseRequest;
import com.ralsadex.base.update.NewVersionInfo;
import com.ralsadex.base.update.UpdateInfoResponse;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UcUpdateRequest extends BaseRequest<UpdateInfoResponse> {
    Context context;

    String userAccount;

    NewVersionInfo newVersionInfo;

    /**
     * Set only in getParams; it stays 0 until then or if the package lookup fails, and then any
     * positive server version counts as newer.
     */
    int currentVersionCode;

    public UcUpdateRequest(Context context, String userAccount) {
        this.context = context;
        this.userAccount = userAccount;
    }

    @Override
    public int parseResponse(JSONObject jsonObject) {
        int result;
        // A missing "code" field defaults to -1 and is handled like any other nonzero status.
        int status = jsonObject.optInt("code", -1);
        Logger.i("UCUpdateProvider", "status: %s", status);
        if (status != 0) {
            String message = jsonObject.optString("msg");
            if (!TextUtils.isEmpty(message))
                Logger.e("UCUpdateProvider", "msg: %s", message);
            // Result 1 means the server reported failure or sent no data, 2 means the reply parsed
            // but offered nothing newer or usable, and 0 means newVersionInfo was stored.
            result = 1;
        }
        else {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                Logger.e("UCUpdateProvider", "data is empty");
                result = 1;
            }
            else {
                NewVersionInfo newVersionInfo = parseNewVersionInfo(data);
                // With "versionCode" 12 from the server and installed code 11, 12 > 11 gives 0; a
                // server value of 11 gives 2.
                if (newVersionInfo != null && newVersionInfo.fileType > currentVersionCode) {
                    this.newVersionInfo = newVersionInfo;
                    result = 0;
                }
                else {
                    result = 2;
                }
            }
        }
        return result;
    }

    /**
     * Returns null, never throws, when the package name is empty, "versionCode" is 0 or less,
     * "downloadUrl" is empty, or the package name differs from the running app's; the opt calls
     * turn absent keys into 0 or empty strings.
     */
    NewVersionInfo parseNewVersionInfo(JSONObject data) {
        NewVersionInfo newVersionInfo = null;
        do {
            int fileType = data.optInt("versionCode");
            String url = data.optString("downloadUrl");
            int versionCode = data.optInt("forceUpdate");
            String releaseNotes = data.optString("versionName");
            String packageName = data.optString("packageName");
            String versionName = data.optString("sizes");
            String downloadUrl = data.optString("updateDescription");

            if (TextUtils.isEmpty(packageName) || fileType <= 0 ||
                    TextUtils.isEmpty(url)) {
                Logger.e("UCUpdateProvider", "apkName or version or url is invalid");
                break;
            }
            else {
                String packetName = context.getPackageName();

                if (!packageName.equals(packetName)) {
                    Logger.e("UCUpdateProvider", "apkName(%s) not match the current app",
                            packageName);
                    break;
                }
                else {
                    newVersionInfo = new NewVersionInfo();
                    newVersionInfo.packageName = packageName;
                    newVersionInfo.checksum = url;
                    newVersionInfo.fileType = fileType;
                    newVersionInfo.versionName = versionName;
                    newVersionInfo.releaseNotes = releaseNotes;
                    newVersionInfo.downloadUrl = downloadUrl;

                    // only a value of 1 from the server means a forced update
                    newVersionInfo.versionCode = versionCode == 1 ? 1 : 0;
                }
            }
        } while (false);
        return newVersionInfo;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> header = new HashMap<String, String>();
        // get phone information
        TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        header.put("packageName", context.getPackageName());
        header.put("imsi", telMgr.getSubscriberId());
        header.put("imei", telMgr.getDeviceId());
        header.put("model", com.ralsadex.base.utils.AppUtils.getPhoneModel());
        // get the language from the device
        header.put("language", context.getResources().getConfiguration().locale.toString());
        // get arguments from manifest file
        header.put("region", com.ralsadex.base.utils.AppUtils.getMetaData(context, "REGION"));
        header.put("reqFrom", com.ralsadex.base.utils.AppUtils.getMetaData(context, "CHANNEL"));
        header.put("scope", com.ralsadex.base.utils.AppUtils.getMetaData(context, "SCOPE"));
        // to get application information
        PackageManager pm = context.getPackageManager();
        // If the package lookup fails, versionName and versionCode are left out of the map and
        // currentVersionCode keeps its previous value.
        try {
            // getPackageInfo(packagename, 0)
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            header.put("versionName", pi.versionName);
            // Recording the installed code here gives parseResponse its comparison base.
            currentVersionCode = pi.versionCode;
            header.put("versionCode", String.valueOf(pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Screen size is sent as width#height, for example 1080#1920.
        header.put("screenSize",
                String.format("%d#%d", DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context)));

        ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = conMan.getActiveNetworkInfo();
        // An empty string is sent when there is no active network or it has no type name.
        if (ni != null && !TextUtils.isEmpty(ni.getTypeName())) {
            header.put("network", ni.getTypeName());
        } else {
            header.put("network", "");
        }

        // get os version information
        header.put("osVersion", Build.VERSION.RELEASE);

        // get account info
        if (!TextUtils.isEmpty(userAccount)) {
            // An absent account is sent as an empty string rather than left out.
            header.put("userAccount", userAccount);
        }
        else {
            header.put("userAccount", "");
        }

        return header;
    }

    @Override
    public String getURL() {
        return UrlConfig.getUpdateVersionUrl();
    }

    @Override
    public void onCancel() {
        UpdateInfoResponse response = new UpdateInfoResponse();
        // -5 marks cancellation, the same code ApkDownloader treats as a cancelled download.
        response.errorCode = -5;
        deliverResponse(response);
    }

    @Override
    public void onError(int errorCode) {
        UpdateInfoResponse response = new UpdateInfoResponse();
        response.errorCode = errorCode;
        deliverResponse(response);
    }

    @Override
    public void onSuccess() {
        UpdateInfoResponse response = new UpdateInfoResponse();
        response.errorCode = 0;
        // versionInfo is whatever parseResponse last stored, and stays null if no reply was ever
        // accepted.
        response.versionInfo = newVersionInfo;
        deliverResponse(response);
    }

    @Override
    public boolean supportPost() {
        return false;
    }

}
