/*
 * Gathers device, build, account and charging details into fourteen report fields and writes them
 * out as one XML document. A caller builds the field array with buildReportFields or
 * buildReportFieldsAlt and passes it to writeXmlReport, whose tag list uses the same index order.
 * Both builders read the telephony service obtained at construction, the traceability item through
 * getCommRef, and values from stored preferences. accountBuffer is instance state that
 * buildAccountInfo appends to on every call.
 */
package com.ralsadex.account.activity.sale.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.ralsadex.account.activity.sale.jni.TracabilityStruct;
import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlSerializer;

public class DeviceInfoCollector {
	private Context context;
	private TelephonyManager telephonyManager;
	private String userName = null;
	/**
	 * Holds text from earlier buildAccountInfo calls on the same instance, because nothing in the
	 * class clears it, so a second call returns the earlier text followed by the new text.
	 */
	private StringBuffer accountBuffer = null;
	private String accountInfo = null;

	public DeviceInfoCollector(Context context){
	    this.context = context;
	    accountBuffer = new StringBuffer();
	    telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

	}

	/**
	 * Returns 1 when the telephony service reports a subscriber ID and 0 when it reports null; the
	 * builders turn this into the simcard_num field.
	 */
	private int hasSimSubscriber(Context context) {
		int ret = 0;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String strCardID = tm.getSubscriberId();

		if (strCardID != null) {
			ret = 1;
		}

		return ret;
	}

	public String getImeiLabel() {
		StringBuffer imei = new StringBuffer();

		// String concatenation turns a null device ID into the text "IMEI:null" instead of
		// failing.
		imei.append("IMEI:" + telephonyManager.getDeviceId());

		return (imei.toString() == null) ? new String() : imei.toString();

	}

	public boolean writeXmlReport(String currentDirPath, String[] valueResults){
	    boolean ret = true;
		// The tag order fixes what each index of valueResults means: index 0 is imei, index 6 is
		// phone_nb, and so on. The builders must fill the array in this same order and supply at
		// least fourteen entries.
		String[] xmlTags = {"imei", "com_ref", "hwts", "swts", "type","date", "phone_nb", "problem_des", "email", "feedback_type", "model", "crash_type", "charge_period", "simcard_num"};
	    XmlSerializer serializer = Xml.newSerializer();
	    FileOutputStream os = null;
	    try {
	        os = new FileOutputStream(currentDirPath);
	        serializer.setOutput(os, "UTF-8");
	        serializer.startDocument(null, true);
	        serializer.startTag(null, "phone_info");
	        for (int i = 0; i < xmlTags.length; i++){
	        	 serializer.startTag(null, xmlTags[i]);
	        	 serializer.text(valueResults[i]);
	        	 serializer.endTag(null, xmlTags[i]);
	        }

	        serializer.endTag(null, "phone_info");
	        serializer.endDocument();
	        serializer.flush();
	        os.close();
	    } catch (Exception e) {
			Logger.logException(e);
	        ret = false;
	    } finally {
	        if (os != null) {
	            try {
	                os.close();
	            } catch (IOException e) {
	                Logger.logException(e);
	            }
	        }
	    }

	    return ret;
	}

	@SuppressLint("SimpleDateFormat")
	public String[] buildReportFields(String phone, String imeicode, String comment, String email, int contactType, String imei_expansion, String icc_id) {
		String[] valueResults = new String[14];

		String imei = this.getImeiLabel();
		String model = Build.MODEL;
		String swts = Build.VERSION.INCREMENTAL;
		String hwts = Build.HARDWARE;
        String type = Build.TYPE;
        String com_ref = this.getCommRef();
        this.accountInfo = this.buildAccountInfo();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String date = formatter.format(curDate);

        // Maps the caller's contact type to the report code: 1 gives "1", 2 gives "0", 3 gives
        // "2", and any other value keeps "-1".
        String feedbackType = "-1";
        if(contactType == 1){
        	feedbackType =  "1";
        } else if(contactType ==2 ){
        	feedbackType = "0";
        } else if(contactType == 3 ){
        	feedbackType = "2";
        }

        long time = -1;
        long lastchargingtime = UserCenterPrefs.getLong2(context,"keylastchargingtime", time);
        long currentchargingtime = UserCenterPrefs.getLong2(context,"keychargingtime", time);

        // Both timestamps default to -1 when unset, so a missing pair gives "0". Otherwise the
        // millisecond gap is cut to whole seconds, so 5,000,000 minus 2,000,000 gives "3000".
        String charge_period = Long.toString((currentchargingtime - lastchargingtime)/1000);

        String simcard_num = Integer.toString(hasSimSubscriber(context));

		valueResults[0] = imei;
		valueResults[1] = com_ref;
		valueResults[2] = hwts;
		valueResults[3] = swts + "";
		valueResults[4] = type;
		valueResults[5] = date;
		// The phone_nb slot carries the account text from buildAccountInfo, not the phone
		// argument.
		valueResults[6] = this.accountInfo;
		valueResults[7] = comment;
		valueResults[8] = email;
		valueResults[9] = feedbackType;
		valueResults[10] = model;
        valueResults[11] = imei_expansion;
        valueResults[12] = charge_period;
        valueResults[13] = simcard_num;


		return valueResults;

	}

	public String getImei(){
		return telephonyManager.getDeviceId();
	}

	/**
	 * Builds the same fields as buildReportFields, with two differences: the date string gets a
	 * leading "0", and contactType 3 is not mapped, so only 1 and 2 replace the "-1" default.
	 */
	@SuppressLint("SimpleDateFormat")
	public String[] buildReportFieldsAlt(String phone, String imeicode, String comment, String email, int contactType, String imei_expansion, String icc_id) {
		String[] valueResults = new String[14];

		String imei = this.getImeiLabel();
		String model = Build.MODEL;
		String swts = Build.VERSION.INCREMENTAL;
		String hwts = Build.HARDWARE;
        String type = Build.TYPE;
        String com_ref = this.getCommRef();
        this.accountInfo = this.buildAccountInfo();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String date = "0" + formatter.format(curDate);

        String feedbackType = "-1";
        if(contactType == 1){
        	feedbackType =  "1";
        } else if(contactType ==2 ){
        	feedbackType = "0";
        }

        long time = -1;
        long lastchargingtime = UserCenterPrefs.getLong2(context,"keylastchargingtime", time);
        long currentchargingtime = UserCenterPrefs.getLong2(context, "keychargingtime", time);

        String charge_period = Long.toString((currentchargingtime - lastchargingtime)/1000);

        String simcard_num = Integer.toString(hasSimSubscriber(context));

		valueResults[0] = imei;
		valueResults[1] = com_ref;
		valueResults[2] = hwts;
		valueResults[3] = swts + "";
		valueResults[4] = type;
		valueResults[5] = date;
		valueResults[6] = this.accountInfo;
		valueResults[7] = comment;
		valueResults[8] = email;
		valueResults[9] = feedbackType;
		valueResults[10] = model;
        valueResults[11] = imei_expansion;
        valueResults[12] = charge_period;
        valueResults[13] = simcard_num;

		return valueResults;

	}

	public String getCommRef() {
		String result = "";
		byte[] dataByte;
		TracabilityStruct ts;

		try {
			ts = new TracabilityStruct(context);
			// Reads the INFO_COMM_REF_I item as raw bytes, which are decoded as UTF-8 and then cut
			// at the terminator found below.
			dataByte = ts.getItem(TracabilityStruct.ID.INFO_COMM_REF_I);
			String commref = new String(dataByte, "UTF-8");
			// Counts the leading bytes that are positive, stopping at a zero or at any byte with
			// the high bit set. For the bytes "AB12" followed by zeros, i ends at 4 and the
			// substring is "AB12".
			int i = 0;
			// the value ends at the first zero byte
			while (dataByte[i] > 0 && i < dataByte.length) {
				i = i + 1;
				if (i == dataByte.length)
					break;
			}
			result = commref.substring(0, i);

			// A value that does not start with a letter or digit, including an empty one, is
			// replaced by "!!!" followed by the device model.
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9]");
			Matcher matcher = pattern.matcher(result);
			if (matcher.find()) {

			} else {
				result = "!!!" + Build.MODEL;
			}
		} catch (Exception e) {
			// Failures are logged, and the empty initial value is returned if no substring had
			// been taken yet.
			Logger.logException(e);
		}

		return result;
	}

    public String buildAccountInfo() {
        // A null user name appends nothing, an empty one appends the localized status string, and
        // any other name appends a fixed prefix plus the name.
        this.userName = UserCenterPrefs.getString2(context, "username");
        if (userName != null) {
            if(userName.equals("")){
             	accountBuffer.append(context.getString(R.string.sns_feedback_phonenumber_status));

            }else{
            	accountBuffer.append("TCloud:" + userName);
           }
         }

        return accountBuffer.toString();
	}

}
