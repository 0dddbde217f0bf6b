/*
 * Turns station JSON into HomeStatInfo objects or a version string, exposes the cached SaleRequest
 * reply as a stream, and opens a station address in a map app. parseStations and parseVersion both
 * read their stream fully through readBytes and parse the text as UTF-8. Both catch every
 * exception and log it, so callers get an empty or partial list, or null, instead of an error.
 */
package com.ralsadex.account.activity.sale.homestat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.account.activity.sale.util.StationDialer;
import com.ralsadex.account.china.R;
import com.ralsadex.framework.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationParser {

    /**
     * Needs a network, and without one shows a toast saying so. Otherwise it sends a geo: view
     * intent limited to one map app's package. The query is the address cut before its first
     * full-width opening parenthesis, so "Road 1（Gate B）" becomes "Road 1". If that app is not
     * installed, the ActivityNotFoundException leads to an install-prompt toast.
     */
    public static void openMap(HomeStatInfo newinfo, Context context) {
        if (StationDialer.isNetworkAvailable(context)) {
            boolean check = false;

            try {
                Intent intent =
                        new Intent(Intent.ACTION_VIEW);
                String address = newinfo.address;
                intent.setData(Uri.parse("geo:0.0,0.0" + "?q=" + Uri.encode(address.contains("（") ? address.substring(0,address.indexOf("（")) : address)));
                intent.setPackage("com.baidu.BaiduMap");
                if (null != intent) {
                    //启动
                    context.startActivity(intent);
                }
                check = true;
            } catch (ActivityNotFoundException e) {
                check = false;
            }

            if (!check) {
                Toast.makeText(context, context.getResources().getText(R.string.sns_usercenter_customerservice_install_baidumap).toString(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context,context.getResources().getText(R.string.sns_common_network_ko).toString(),Toast.LENGTH_LONG).show();
        }
    }
	
    /**
     * The stream is closed only when reading succeeds; an IOException from read propagates and
     * leaves the stream open.
     */
    public static byte[] readBytes(InputStream input) throws IOException {
        // Reads the whole stream into memory and closes it.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while (true) {
          length = input.read(buffer);
          if (length == -1) {
            break;
          }
          os.write(buffer, 0, length);
        }
        os.close();
        
        input.close();
        return os.toByteArray();
    }

    /**
     * Each entry of the top-level data array becomes one station. city, province and location are
     * required: when one is missing, getString or getJSONArray throws and the loop stops, so the
     * list keeps only the stations parsed before the bad entry. The other fields become empty
     * strings when missing, through optString.
     */
    public List<HomeStatInfo> parseStations(InputStream input) {
  	 	
        List<HomeStatInfo> stations = new ArrayList<HomeStatInfo>();

        try {
            byte[] bytes = readBytes(input);
            String json = new String(bytes, "UTF-8");
            JSONObject jObject = new JSONObject(json);
            JSONArray province_Array = jObject.getJSONArray("data");

            for (int i = 0; i < province_Array.length(); i++) {
            	JSONObject province_Object = province_Array.getJSONObject(i);
                HomeStatInfo station = new HomeStatInfo();
                station.city = province_Object.getString("city");
                station.province = province_Object.getString("province");
                
                station.title = province_Object.optString("title");
                station.address = province_Object.optString("address");
                station.district = province_Object.optString("district");
                
                station.serviceAddr = province_Object.optString("ServiceAddress");
                station.servicePhone = province_Object.optString("ServicePhone");
                JSONArray location = province_Object.getJSONArray("location");
                // location holds longitude first, then latitude.
                station.lng = location.getDouble(0);
                station.lat = location.getDouble(1);

                stations.add(station);
            }

        } catch (Exception e) {
        	Logger.logException(e);
        }

        return stations;
    }

    /**
     * Returns the top-level vcode, or null when it is missing or the text is not JSON.
     */
    public String parseVersion(InputStream input) {

        String version = null;

        try {
            byte[] bytes = readBytes(input);
            String json = new String(bytes, "UTF-8");
            JSONObject jObject = new JSONObject(json);
            version =  jObject.getString("vcode");

        } catch (Exception e) {
        	Logger.logException(e);
        }

        return version;
    }
    
	  /**
	   * Returns null when no 001 reply is cached; each call wraps the text in a new stream, so it
	   * can be read repeatedly.
	   */
	  public InputStream openCachedStream() {
		  	String data = SaleRequest.jsonData;
			if (!TextUtils.isEmpty(data)) {
				try {
					byte[] bytes = data.getBytes("UTF-8");
					InputStream stream = new ByteArrayInputStream(bytes);
					return stream;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
	  }
}
