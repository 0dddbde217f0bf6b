/*
 * Wraps the TelephonyManager obtained at construction in order to read the device IMEI; the e-card
 * activities each create one and call getDeviceImei once.
 */
package com.ralsadex.account.activity.card;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;

/**
 * 获取设备信息
 */
public class DeviceInfo {

    private String cachedImei = null;
    private StringBuffer buffer = null;
    private String cachedDeviceId = null;
    private Context context;
    private TelephonyManager telephony;
    private FeedbackCollector saleHelper;

    public DeviceInfo(Context context) {
        this.context = context;
        buffer = new StringBuffer();
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        saleHelper = new FeedbackCollector(context);
    }

    /**
     * 返回设备的IMEI
     */
    public String getDeviceImei() {
        // Returns TelephonyManager.getDeviceId unchanged, which can be null when the device id is
        // unavailable.
        String deviceImei = telephony.getDeviceId();
        return deviceImei;
    }

}
