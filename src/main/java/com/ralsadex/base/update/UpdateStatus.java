/*
 * Mutable holder for a check status, an error code and the found version info.
 */
package com.ralsadex.base.update;

public class UpdateStatus {

   public int checkStatus;
   
   public int errorCode;
   
   public NewVersionInfo versionInfo;
   
}
