/*
 * Saves a three-value card record to an XML file and reads it back. writeUserCard writes
 * cardInfo[0..2] under imei, serial and date inside a usercard root, replacing the file's
 * contents. readUserCard pull-parses a file and fills a three-slot array by the same tag names, so
 * a record read back keeps the index order it was written in.
 */
package com.ralsadex.account.activity.card;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 处理E乐卡信息XML文件
 */
public class EcardXmlStore {
    
    /**
     * 将E乐卡的相关信息写入XML文件
     */
    public static boolean writeUserCard(String path, String[] cardInfo) {
        // cardInfo needs at least three entries; index i is written under keys[i], and a shorter
        // array throws inside the try, so the method returns false.
        String[] keys = new String[]{"imei", "serial", "date"};
        
        XmlSerializer serializer = Xml.newSerializer();
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            if (!file.exists())
                file.createNewFile();
            // Opening a FileOutputStream truncates the file, so any previous record is replaced
            // entirely.
            fos = new FileOutputStream(file);
            serializer.setOutput(fos, "UTF-8");
            // The declaration uses the UTF-8 encoding given to setOutput and marks the document
            // standalone.
            serializer.startDocument(null, true);
            serializer.startTag(null, "usercard");
            for (int i = 0; i < keys.length; i++) {
                serializer.startTag(null, keys[i]);
                serializer.text(cardInfo[i]);
                serializer.endTag(null, keys[i]);
            }
            serializer.endTag(null, "usercard");
            serializer.endDocument();
            serializer.flush();
            // The stream is closed again in finally; closing a FileOutputStream a second time has
            // no effect.
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns false, and the file may then hold a partly written record.
            return false;
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static String[] readUserCard(String path) {
        // Slots whose tag is missing, or all three when the file cannot be opened or parsed, stay
        // empty strings; exceptions are printed, not thrown.
        String[] cardInfo = new String[]{"", "", ""};
        File file = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(fis, "UTF-8");
            // text holds the latest TEXT event, and the next END_TAG assigns it to its slot: for
            // <imei>123</imei>, text becomes 123 and the imei end tag stores it in cardInfo[0].
            String text = "";
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if ("imei".equals(name))
                            cardInfo[0] = text;
                        if ("serial".equals(name))
                            cardInfo[1] = text;
                        if ("date".equals(name))
                            cardInfo[2] = text;
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cardInfo;
    }
    
}
