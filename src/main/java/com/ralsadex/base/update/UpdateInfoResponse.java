/*
 * Response data carrying the NewVersionInfo returned for an update check.
 */
package com.ralsadex.base.update;

import com.ralsadex.base.request.ResponseData;

public class UpdateInfoResponse extends ResponseData {

   public NewVersionInfo versionInfo;
   
}
