package com.ralsadex.account.edog;

import android.content.Intent;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.base.BaseService;
import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the signed device information once; started on boot and on Wi-Fi until
 * FeedbackCollector.hasUploadedImei sees the upload recorded.
 */
public class FeedbackInformationService extends BaseService {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// buildFeedbackParams signs the serving cell as stored under keycellid and keylac.
		try {
			CellLocation cell = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getCellLocation();
			if (cell instanceof GsmCellLocation) {
				UserCenterPrefs.putString(this, "keycellid", String.valueOf(((GsmCellLocation) cell).getCid()));
				UserCenterPrefs.putString(this, "keylac", String.valueOf(((GsmCellLocation) cell).getLac()));
			}
		} catch (SecurityException e) {
			Logger.error("FeedbackInformationService", "no cell location: %s", e.getMessage());
		}
		final Map<String, String> params = new LinkedHashMap<String, String>();
		for (NameValuePair pair : new FeedbackCollector(this).buildFeedbackParams()) {
			params.put(pair.getName(), pair.getValue());
		}
		boolean started = new RequestRunner(new BaseJsonRequest() {
			@Override
			public String getURL() {
				return UrlConfig.getDeviceInfoUrl();
			}

			@Override
			public Map<String, String> getParams() {
				return params;
			}

			@Override
			public boolean supportPost() {
				return true;
			}

			@Override
			public int parseResponse(JSONObject json) {
				return json.optInt("status", -1) == 1 ? 0 : 17;
			}

			@Override
			public void onSuccess() {
				UserCenterPrefs.putBoolean(FeedbackInformationService.this, "keyuploadimei", true);
				stopSelf(startId);
			}

			@Override
			public void onError(int code) {
				Logger.error("FeedbackInformationService", "device info upload failed: %d", code);
				stopSelf(startId);
			}

			@Override
			public void onCancel() {
				stopSelf(startId);
			}
		}).start();
		if (!started) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}
}
