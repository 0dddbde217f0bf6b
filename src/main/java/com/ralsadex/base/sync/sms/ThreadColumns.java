package com.ralsadex.base.sync.sms;

import android.provider.BaseColumns;

/**
 * Adds nothing beyond BaseColumns; TelephonyUtil implements it.
 */
public interface ThreadColumns extends BaseColumns {
}
