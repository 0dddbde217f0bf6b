/*
 * Response payload carrying a numeric type and an image URL along with the inherited response
 * data.
 */
package com.ralsadex.account.activity.userinfo;

import com.ralsadex.base.request.ResponseData;

public class HeadImageEvent extends ResponseData
{
  public int type;
  public String imageUrl;
}
