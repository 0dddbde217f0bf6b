/*
 * Carries the id strings fetched by IdListProvider, published under "fetchIDS".
 */
package com.ralsadex.account.activity.register.id;

import com.ralsadex.base.request.ResponseData;

import java.util.List;

public class IdListResult extends ResponseData {
    public List<String> ids;
}
