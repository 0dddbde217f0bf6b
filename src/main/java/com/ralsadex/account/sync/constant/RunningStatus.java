package com.ralsadex.account.sync.constant;

/**
 * The enum values indicate how one service is internally running at a given
 * moment.
 */
public enum RunningStatus {

    /**
     * Nothing is going on now.
     */
    IDLE,

    /**
     * The service is scanning.
     */
    SCANING,

    /**
     * Downloading the files.
     */
    DOWNLOADING,

    /**
     * Uploading files.
     */
    UPLOADING;
}
