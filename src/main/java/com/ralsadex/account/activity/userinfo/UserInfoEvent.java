/*
 * Response payload carrying the parsed AccountInfo for user-info results.
 */
package com.ralsadex.account.activity.userinfo;

import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountInfo;

public class UserInfoEvent extends ResponseData
{
  public AccountInfo accountInfo;
}
