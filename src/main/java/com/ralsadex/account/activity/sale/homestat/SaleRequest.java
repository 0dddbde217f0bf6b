/*
 * Describes a request, not a POST according to supportPost, that sends vcode, type, ts and code to
 * the repair-list URL and maps the JSON reply to a result code. parseResponse stores status and,
 * on retcode 001, the new vcode and the whole reply in the static jsonData.
 * StationParser.openCachedStream later reads jsonData, so SaleDataManager can save it. onSuccess,
 * onError and onCancel each post a SaleEvent through NotificationCenter, and onSuccess reads the
 * fields that parseResponse set.
 */
package com.ralsadex.account.activity.sale.homestat;

import com.ralsadex.account.activity.sale.RepairListUrls;
import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleRequest extends BaseJsonRequest {

	public final String tag = "HomeStatProvider";
	Map<String, Map<String, List<HomeStatInfo>>> stationsByProvince;
	private String status;
	
	private String vcode;
	private String type;
	private String ts;
	private String code;

	/**
	 * Shared by all instances: holds the text of the last 001 reply and stays null until such a
	 * reply arrives.
	 */
	public static String jsonData;
	
	
	public SaleRequest(){
		
	}
	public SaleRequest(String vcode,
			 String type,
			 String ts,
			 String code) {
		this.vcode=vcode;
		this.type=type;
		this.ts=ts;
		this.code=code;	 
	}
	
	/**
	 * Maps retcode to a result: 0 for 001, 000 and 201; fixed codes 10002 to 10009 for the listed
	 * codes; and 1 for any other retcode. getString throws when vcode is absent, so a 001, 000 or
	 * 201 reply without vcode returns -4 from the catch. Only a 001 reply replaces vcode and
	 * jsonData.
	 */
	@Override
	public int parseResponse(JSONObject jsonObject) {
		int ret = 1;

		try {
			status = jsonObject.optString("retcode");
			Logger.d(tag, "status = %s", status);
			if ("001".equals(status)) {
				
				String data=jsonObject.toString();
				if( data == null) {
					Logger.e("HomeStatProvider", "station data is empty");
					ret = 1;
				}else {
					String versionJson =jsonObject.getString("vcode");
					if(versionJson == null) {
						Logger.e("HomeStatProvider", "station version is empty");
						ret = 1;
					}else{
						stationsByProvince = new HashMap<String, Map<String, List<HomeStatInfo>>>();
						this.vcode =versionJson;
						jsonData=jsonObject.toString();
						ret = 0;
					}
				}
			}else  if("000".equals(status)  || "201".equals(status)){
				
				String data = jsonObject.toString();
				if (data == null) {
					Logger.e("HomeStatProvider", "station data is empty");
				}
				
				// For 000 or 201, the reply is only logged and nothing is stored.
				String version = jsonObject.getString("vcode");
				if (version == null) {
					Logger.e("HomeStatProvider", "station version is empty");
				}
				Logger.d("HomeStatProvider", "user = %s", data);
				ret = 0;
			}else if("100".equals(status)){
				ret = 10002;
			}else if("101".equals(status)){
				ret = 10003;
			}else if("102".equals(status)){
				ret = 10004;
			}else if("103".equals(status)){
				ret = 10005;
			}else if("110".equals(status)){
				ret = 10006;
			}else if("202".equals(status)){
				ret = 10008;
			}else if("301".equals(status)){
				ret = 10009;
			}
			
		} catch (JSONException e) {
			Logger.logException(e);
			 ret = -4;
		}

		return ret;
	}

	/**
	 * -5 tells event listeners that the request was cancelled.
	 */
	@Override
	public void onCancel() {
		SaleEvent event = new SaleEvent();
		event.errorCode = -5;
		NotificationCenter.getInstance().post(event);
	}

	@Override
	public void onError(int errorCode) {
		SaleEvent event = new SaleEvent();
		event.errorCode = errorCode;
		NotificationCenter.getInstance().post(event);
	}

	/**
	 * The version is attached only for 001, the case where parseResponse replaced vcode; otherwise
	 * event.version stays null.
	 */
	@Override
	public void onSuccess() {
		SaleEvent event = new SaleEvent();
		event.status = this.status;
		event.errorCode = 0;
		if ("001".equals(status)) 
			event.version = this.vcode;
		NotificationCenter.getInstance().post(event);
	}

	@Override
	public Map<String, String> getParams() {

		// Values may be null when the no-argument constructor was used.
		Map<String, String> params = new HashMap<String, String>(20);
		params.put("vcode", this.vcode);
		params.put("type", this.type);
		params.put("ts", this.ts);
		params.put("code", this.code);		
		return params;
	}

	@Override
	public String getURL() {
		return RepairListUrls.getRepairListUrl();
	}

	@Override
	public boolean supportPost() {
		return false;
	}

}
