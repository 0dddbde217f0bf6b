/*
 * Streams a JSONArray to an OutputStream as UTF-8 JSON text one element at a time and returns the
 * number of bytes written.
 */
package com.ralsadex.base.sync;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncJsonWriter {

    public static int writeJsonArray(JSONArray discoveries, OutputStream outputStream) throws IOException, JSONException {
        int totalLen = 0;
        int i;
        // A null or empty array writes "[]" and returns 2.
        if (discoveries == null || discoveries.length() == 0) {
            byte[] itemBuffer = "[]".getBytes("utf-8");
            outputStream.write(itemBuffer);
            totalLen += itemBuffer.length;
            return totalLen;
        }

        byte[] startBuffer = "[".getBytes("utf-8");
        byte[] endBuffer = "]".getBytes("utf-8");
        byte[] middleBuffer = ",".getBytes("utf-8");
        totalLen += startBuffer.length;
        outputStream.write(startBuffer);

        for (i = 0; i < discoveries.length(); ++i) {
            // Each element is written as its toString text, with a comma between elements; for
            // example, [1,2] writes 5 bytes: 1 + 1 + 1 + 1 + 1.
            byte[] itemBuffer1 = discoveries.get(i).toString().getBytes("utf-8");
            outputStream.write(itemBuffer1);
            totalLen += itemBuffer1.length;
            if (i != discoveries.length() - 1) {
                outputStream.write(middleBuffer);
                totalLen += middleBuffer.length;
            }
        }

        outputStream.write(endBuffer);
        totalLen += endBuffer.length;
        return totalLen;
    }
}
