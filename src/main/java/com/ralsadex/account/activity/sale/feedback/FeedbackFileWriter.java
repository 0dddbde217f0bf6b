/*
 * OutputStreamWriter over a new FileOutputStream that FeedbackUploadTask uses to write the zip
 * digest into the done file.
 */
package com.ralsadex.account.activity.sale.feedback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * 文件写入流
 *
 */
class FeedbackFileWriter extends OutputStreamWriter {
    final FeedbackUploadService service;
    
    public FeedbackFileWriter(FeedbackUploadService feedbackuploadservice, String xmlfilename, String charsetName)
            throws FileNotFoundException, UnsupportedEncodingException {
        // FileOutputStream truncates an existing file, and an unknown charsetName throws
        // UnsupportedEncodingException.
        super(new FileOutputStream(xmlfilename), charsetName);
        service = feedbackuploadservice;
    }
}
