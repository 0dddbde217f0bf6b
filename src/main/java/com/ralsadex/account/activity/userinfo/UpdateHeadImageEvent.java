/*
 * Response payload carrying the new head image URL after an upload attempt.
 */
package com.ralsadex.account.activity.userinfo;

import com.ralsadex.base.request.ResponseData;

public class UpdateHeadImageEvent extends ResponseData
{
  public String imageUrl;
}
