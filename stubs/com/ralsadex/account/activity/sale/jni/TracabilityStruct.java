/*
 * Stand-in for the phone's own traceability library (outside code, read through JNI on the
 * device): the one item the app reads, the commercial reference, filled from Build.PRODUCT.
 */
package com.ralsadex.account.activity.sale.jni;

import android.content.Context;
import android.os.Build;

import java.nio.charset.Charset;

/**
 * The device's traceability record: each item is a fixed-size, zero-padded ASCII field.
 */
public class TracabilityStruct {

	public enum ID {
		/** Commercial reference of the product. */
		INFO_COMM_REF_I(20);

		final int size;

		ID(int size) {
			this.size = size;
		}
	}

	private final Context context;

	public TracabilityStruct(Context context) {
		this.context = context;
	}

	public byte[] getItem(ID id) {
		byte[] item = new byte[id.size];
		String value = "";
		switch (id) {
		case INFO_COMM_REF_I:
			value = Build.PRODUCT;
			break;
		default:
			break;
		}
		if (value != null) {
			byte[] bytes = value.getBytes(Charset.forName("US-ASCII"));
			System.arraycopy(bytes, 0, item, 0, Math.min(bytes.length, id.size - 1));
		}
		return item;
	}
}
