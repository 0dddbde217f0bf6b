package com.ralsadex.account.activity.sale.feedback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * 存储日志文件
 *
 */
class LogFileWriter extends OutputStreamWriter {
    final LogCollectThread logThread;
    
    /**
     * Opens path s for overwriting and encodes with charset s1. logThread is only stored.
     */
    public LogFileWriter(LogCollectThread logcollectthread, String s, String s1)
            throws FileNotFoundException, UnsupportedEncodingException {
        super(new FileOutputStream(s), s1);
        logThread = logcollectthread;
    }
}
