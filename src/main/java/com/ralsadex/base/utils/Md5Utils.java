/*
 * Computes a file's MD5 as a 32-character lowercase hex string and compares it case-insensitively
 * with an expected value. computeMd5 returns null when the digest or the file cannot be opened and
 * throws a RuntimeException on a read failure; verifyMd5 turns null or empty inputs and a null
 * digest into false.
 */
package com.ralsadex.base.utils;

import android.text.TextUtils;

import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String computeMd5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.warn("MD5", "Exception while getting digest");
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e2) {
            Logger.warn("MD5", "Exception while getting FileInputStream");
            return null;
        }
        // Reads in 8 KB chunks, so a large file is never loaded whole into memory.
        byte[] buffer = new byte[8192];
        try {
            while (true) {
                int read = is.read(buffer);
                // A read result of -1 marks the end of the stream.
                if (read <= 0) {
                    // BigInteger drops leading zero bytes, e.g. a digest starting with 0x0f prints
                    // as only 31 hex digits.
                    byte[] md5sum = digest.digest();
                    // hex digest left-padded with zeros to 32 characters
                    return String.format("%32s", new Object[]{new BigInteger(1, md5sum).toString(16)}).replace(' ', '0');
                }
                digest.update(buffer, 0, read);
            }
        } catch (IOException e3) {
            throw new RuntimeException("Unable to process file for MD5", e3);
        } finally {
            // The stream closes on every exit, including the exception path; a failure to close is
            // only logged.
            try {
                is.close();
            } catch (IOException e4) {
                Logger.warn("MD5", "Exception on closing MD5 input stream");
            }
        }
    }

    public static boolean verifyMd5(String oldMd5, File updateFile) {
        boolean z = true;
        if (TextUtils.isEmpty(oldMd5) || updateFile == null) {
            Logger.warn("MD5", "MD5 string empty or updateFile null");
            return false;
        }
        String computeDigest = computeMd5(updateFile);
        if (computeDigest == null) {
            Logger.warn("MD5", "calculatedDigest null");
            return false;
        }
        Logger.info("MD5", "Calculated digest: " + computeDigest);
        Logger.info("MD5", "Provided digest: " + oldMd5);
        // The comparison ignores case, so an uppercase expected digest still matches.
        if (!computeDigest.equalsIgnoreCase(oldMd5)) {
            z = false;
        }
        return z;
    }
}
