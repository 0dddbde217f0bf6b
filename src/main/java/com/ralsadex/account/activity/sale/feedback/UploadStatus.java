/*
 * Declares ten constant outcomes of an upload step; the shown code attaches no values or behavior
 * to them.
 */
package com.ralsadex.account.activity.sale.feedback;

public enum UploadStatus {
    Create_Directory_Fail,
    Create_Directory_Success,
    Upload_New_File_Success,
    Upload_New_File_Failed,
    File_Exits,	
    Remote_Bigger_Local,
    Upload_From_Break_Success,
    Upload_From_Break_Failed,
    Delete_Remote_Faild,
    FTPCLIENT_TIMEOUT
}
