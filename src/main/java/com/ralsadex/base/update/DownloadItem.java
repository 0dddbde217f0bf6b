/*
 * Mutable record of one download: source URL, byte progress, target file and tag.
 */
package com.ralsadex.base.update;

import java.io.File;

public class DownloadItem {

   public String downloadUrl;
   
   public long downloadedBytes;
   
   public long totalBytes;
   
   public Object tag;
   
   public File targetFile;
}
