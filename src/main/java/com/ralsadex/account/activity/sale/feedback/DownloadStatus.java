/*
 * Enumerates the outcomes of checking a remote file and of new or resumed downloads.
 */
package com.ralsadex.account.activity.sale.feedback;

public enum DownloadStatus {
	Remote_File_Does_Not_Exist,
	Local_Bigger_Remote,
	Download_From_Break_Success,
	Download_From_Break_Failed,
	Download_New_Success,
	Download_New_Failed
}
