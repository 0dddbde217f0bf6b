/*
 * One-method interface that compares a given NewVersionInfo and returns the outcome as an int.
 */
package com.ralsadex.base.update;

public interface VersionChecker {

   int compareVersion(NewVersionInfo versionInfo);
   
}
