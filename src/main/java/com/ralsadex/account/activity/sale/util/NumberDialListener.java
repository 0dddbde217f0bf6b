/*
 * Dialog click handler that opens the dialer with the number at the tapped position. which indexes
 * StationDialer.splitNumbers of the same string the dialog lists, so the tapped item and the
 * dialed number match.
 */
package com.ralsadex.account.activity.sale.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class NumberDialListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final String number;

	NumberDialListener(String number, Context context) {
		this.number = number;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:"
				+ StationDialer.splitNumbers(number)[which]));
		context.startActivity(intent);

	}
}
