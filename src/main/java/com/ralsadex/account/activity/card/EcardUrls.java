/*
 * Builds the card lookup and card save endpoint URLs by appending a path to a fixed base and
 * passing the result through UrlHelper.build.
 */
package com.ralsadex.account.activity.card;

import com.ralsadex.framework.network.UrlHelper;

/**
 * E乐卡相关URL
 */
public class EcardUrls {
    
    private static final String BASE_URL = "http://service.example/";

    public static String getSaveCardUrl() {
        return buildUrl("saveCard");
    }
    
    private static String buildUrl(String urlPath) {
        return UrlHelper.build(new StringBuffer(BASE_URL).append(urlPath).toString());
    }

    public static String getCardUrl() {
        return buildUrl("getCard");
    }
    
}
