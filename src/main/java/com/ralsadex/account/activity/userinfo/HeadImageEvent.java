package com.ralsadex.account.activity.userinfo;

import com.ralsadex.base.http.ResponseData;

public class HeadImageEvent extends ResponseData
{
  public String imageUrl;
}
