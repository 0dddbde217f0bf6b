/*
 * Notification payload carrying the safe code from GetSafeCodeRequest, plus the inherited error
 * code.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.ResponseData;

public class SafeCodeResult extends ResponseData {
    public String safeCode;
}
