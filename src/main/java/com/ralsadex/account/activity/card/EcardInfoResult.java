/*
 * Card lookup result; GetEcardInfoProvider fills imei, date and model on success.
 */
package com.ralsadex.account.activity.card;

import com.ralsadex.base.request.ResponseData;

public class EcardInfoResult extends ResponseData {
    
    public String imei;
    public String date;
    public String model;
    
}
