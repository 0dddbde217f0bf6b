package com.ralsadex.account.sync.photo.protocol.struct;

/**
 * Records of the putsyncpicinfo request.
 */
public class PicSyncInfoRequest {

    /**
     * One photo to add (action 1) or delete (action 2) on the server.
     */
    public static class SyncRequestRecord {
        public String fileName;
        public int height;
        public int width;
        public String picContentId;
        public String picInfoId;
        public long fileContentSize;
        public int action;
    }
}
