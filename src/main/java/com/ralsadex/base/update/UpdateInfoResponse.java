package com.ralsadex.base.update;

import com.ralsadex.base.net.ResponseData;

/**
 * Response carrying the version info returned by an update check.
 */
public class UpdateInfoResponse extends ResponseData {

   public NewVersionInfo versionInfo;
   
}
