/*
 * Notification payload carrying security question IDs from GetQuestionsRequest, plus the inherited
 * error code.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.ResponseData;

public class SafeQuestionsResult extends ResponseData {
    public int[] questionIds;
}
