package com.ralsadex.account.activity.home;

import android.content.Context;

import com.google.gson.Gson;
import com.ralsadex.base.request.BaseRequest;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.util.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the banner picture list: a non-POST request to UrlConfig.getRollPicturesUrl with the
 * screen size as a parameter. parseResponse keeps the parsed object and raw JSON only for a
 * status-1 reply. Each outcome posts a ResponseData under "RollPictures" with code 0 for success,
 * -4 for error and -5 for cancel.
 */
public class RollPicturesRequest extends BaseRequest {

	public HomeRollPicturesReponse rollPicturesResponse;
	public String responseJson;
	Context context;

	public RollPicturesRequest(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected int parseResponse(String responseBody) {
		Logger.logFormat("HomeActivity",
				"pictures info from server = %s", responseBody);
		// A null or blank body returns -4 before Gson runs.
		if (responseBody == null || "".equals(responseBody.trim())) {
			return -4;
		}

		Gson gson = new Gson();
		rollPicturesResponse = gson.fromJson(responseBody, HomeRollPicturesReponse.class);
		// Returns 0 only for a parsed object with status 1; responseJson stays unset in every
		// other case.
		if ((rollPicturesResponse != null)&&(rollPicturesResponse.status== 1)) {
			responseJson = responseBody;
			Logger.logFormat("HomeActivity",
					"rollPicturesReponse.status = %s",
					new StringBuilder()
							.append(rollPicturesResponse.status)
							.toString());
			return 0;
		}

		return -4;
	}

	@Override
	public Map<String, String> getParams() {

		Map<String, String> params = new HashMap<String, String>();

		// Sent as "width_height", for example "1080_1920".
		params.put(
				"screen_size",
				String.format("%d_%d", DisplayUtil.getScreenWidth(context),
						DisplayUtil.getScreenHeight(context)));

		return params;
	}

	@Override
	public String getURL() {
		return UrlConfig.getRollPicturesUrl();
	}

	@Override
	public void onCancel() {
		ResponseData response = new ResponseData();
		response.errorCode = -5;

		NotificationCenter.getInstance().post("RollPictures", response);
	}

	@Override
	public void onError(int errorCode) {
		// Always posts -4, whatever errorCode is passed in.
		ResponseData response = new ResponseData();
		response.errorCode = -4;

		NotificationCenter.getInstance().post("RollPictures", response);
	}

	@Override
	public void onSuccess() {
		ResponseData response = new ResponseData();
		response.errorCode = 0;

		NotificationCenter.getInstance().post("RollPictures", response);
	}

	@Override
	public boolean supportPost() {

		// Returns false, so this request does not use POST.
		return false;
	}

}
