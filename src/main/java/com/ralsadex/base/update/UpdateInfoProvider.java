/*
 * Supplies the latest version information wrapped in an UpdateInfoResponse.
 */
package com.ralsadex.base.update;

public interface UpdateInfoProvider {

   UpdateInfoResponse getVersionInfo();
   
}
