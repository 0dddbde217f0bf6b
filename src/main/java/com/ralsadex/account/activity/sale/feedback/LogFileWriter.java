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
     * Opens path for overwriting and encodes with charsetName. logThread is only stored.
     */
    public LogFileWriter(LogCollectThread logThread, String path, String charsetName)
            throws FileNotFoundException, UnsupportedEncodingException {
        super(new FileOutputStream(path), charsetName);
        this.logThread = logThread;
    }
}
