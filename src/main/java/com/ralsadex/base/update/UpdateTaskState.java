/*
 * Mutable holder for an update task's state, its download item and progress.
 */
package com.ralsadex.base.update;

public class UpdateTaskState {

   public int state;
   
   public DownloadItem downloadItem;
   
   public int progress;
}
