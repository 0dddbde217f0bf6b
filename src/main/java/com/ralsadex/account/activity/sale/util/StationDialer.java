/*
 * Turns a string holding one or more phone numbers into dialer actions and display text, with
 * splitNumbers as the shared parser. dialStationNumber opens the dialer directly for one number or
 * shows a chooser for several, and joinNumbersForDisplay puts the same numbers one per line. It
 * also reports whether Wi-Fi or mobile data is connected.
 */
package com.ralsadex.account.activity.sale.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.account.china.R;

public class StationDialer {
	/**
	 * ACTION_DIAL only fills in the dialer, and the user still places the call. The chooser items
	 * and NumberDialListener split the same string, so a tapped index maps to the same number.
	 */
	public static void dialStationNumber(Context context, String stringNumbers) {

		if (splitNumbers(stringNumbers).length == 1) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"
					+ splitNumbers(stringNumbers)[0]));
			context.startActivity(intent);

		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.sns_customerservice_liststations_choose_number);
			builder.setItems(splitNumbers(stringNumbers),
					new NumberDialListener(stringNumbers, context));
			AlertDialog numberDialog = builder.create();

			numberDialog.show();

		}

	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo net = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// either network type may be missing on the device
		return ((wifi != null && wifi.isConnected()) || (net != null && net.isConnected()));
	}

	/**
	 * Commas and ideographic commas become slashes, then the string is split on slashes and each
	 * part is trimmed: "123, 456/789" gives "123", "456" and "789". A null input throws.
	 */
	public static String[] splitNumbers(String stringPhoneNumbers) {
		String[] stringNumbers;
		stringPhoneNumbers = stringPhoneNumbers.replace(",", "/");
		stringPhoneNumbers = stringPhoneNumbers.replace("、", "/");

		stringNumbers = stringPhoneNumbers.split("/");

		for (int i = 0; i < stringNumbers.length; i++) {
			stringNumbers[i] = stringNumbers[i].trim();
		}

		return stringNumbers;

	}

	/**
	 * Empty or null input gives "NA", and several numbers are joined with newlines, so "123, 456"
	 * gives "123" and "456" on separate lines. A single number returns the input exactly as given,
	 * without trimming.
	 */
	public static String joinNumbersForDisplay(String stringPhoneNumbers) {
		String[] dialableNumbers = TextUtils.isEmpty(stringPhoneNumbers) ? new String[0] : splitNumbers(stringPhoneNumbers);
		String ret;

		StringBuilder joinedNumbers = new StringBuilder();

		if (TextUtils.isEmpty(stringPhoneNumbers)) {
			ret = "NA";
		} else if (dialableNumbers.length > 1) {
			for (int i = 0; i < dialableNumbers.length - 1; i++) {
				joinedNumbers.append(dialableNumbers[i].trim()).append("\n");
			}
			joinedNumbers.append(dialableNumbers[dialableNumbers.length - 1]);
			ret = joinedNumbers.toString();
		} else {
			ret = stringPhoneNumbers;
		}

		return ret;

	}

}
