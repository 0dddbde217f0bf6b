/*
 * Reads the feedback outbox from disk. The constructor scans the outbox folder for entry
 * directories whose names are 18 characters long. loadImagePaths, loadProblems and loadDates then
 * walk that list in the same order and return arrays aligned by index, using the first jpg and the
 * first xml found in each folder. Each XML file is parsed with FeedbackXmlHandler, which also uses
 * instances of this class as plain records through the problem, email and date accessors.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.Context;

import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FeedbackOutboxLoader {

    /**
     * Absolute paths of the outbox entry folders, filled by scanEntries in the constructor; it is
     * not null after construction, because scanEntries returns a list on every path.
     */
    private List<String> entryPaths ;
    
    private Context context ;
    
    private String[] imagePaths = null ;
    
    private String[] problems = null ;

    /**
     * Filled by loadDates with one slot per entry; a slot stays null when that entry's XML cannot
     * be parsed.
     */
    protected String[] dates = null;

    protected String[] problemArray = null;

    protected int imageCount = 0;

    protected int problemCount = 0;

    protected int dateCount = 0;

    /**
     * A new parser is assigned here for every file read in loadProblems and loadDates.
     */
    private SAXParser xmlParser = null;

    /**
     * Problem text of a parsed record; it starts empty so appendProblem can add to it.
     */
    private String problem = "";

    private String email = "";

    private String date ;

    public String getProblem() {
        return problem;
    }

    /**
     * Appends rather than replaces because a SAX parser may deliver one element's text in several
     * characters calls, and every chunk has to be kept.
     */
    public void appendProblem(String problem) {
        this.problem += problem;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the first child, in listFiles order, whose path ends in "jpg", or an empty string
     * when there is none or the path is not a readable directory. Only the last three characters
     * are compared, so "photo.jpg" matches but "photo.JPG" does not.
     */
    public String findJpgPath(String path) {

        File[] files = new File(path).listFiles();

        if (files != null) {

            for (int i = 0; i < files.length; i++) {

                String entryPath = files[i].getPath();

                String buffer = entryPath.substring(entryPath.length() - 3,
                        entryPath.length());

                if (buffer.equals("jpg")) {
                    return entryPath;
                }
            }

        } else {
            return "";
        }

        return "";
    }

    public String[] loadImagePaths() {

        // The null branch returns an empty array so callers can still take its length.
        if (entryPaths != null) {

            imagePaths = new String[entryPaths.size()];
            for (int i = 0; i < this.entryPaths.size(); i++) {
                String jpgPath = findJpgPath(this.entryPaths.get(i));
                imagePaths[i] = jpgPath;
            }
            return imagePaths;
        } else {
            return new String[0];
        }

    }

    /**
     * Same search as findJpgPath, but for the ending "xml"; an empty result later makes
     * FileInputStream fail, and the callers catch that.
     */
    public String findXmlPath(String path) {

        File[] files = new File(path).listFiles();

        if (files != null) {

            for (int i = 0; i < files.length; i++) {

                String entryPath = files[i].getPath();

                String buffer = entryPath.substring(entryPath.length() - 3,
                        entryPath.length());

                if (buffer.equals("xml")) {
                    return entryPath;
                }
            }

        } else {
            return "";
        }

        return "";
    }

    /**
     * Builds one problem string per entry from the first phone_info record in that entry's XML
     * file.
     */
    public String[] loadProblems() {

        if (this.entryPaths != null) {

            problems = new String[this.entryPaths.size()];

            for (int i = 0; i < this.entryPaths.size(); i++) {

                String xmlPath = findXmlPath(this.entryPaths.get(i));
                InputStream inputStream = null;
                try {
                    // A fresh parser and handler are made for each file, so no state from the
                    // previous entry carries over.
                    this.xmlParser = SAXParserFactory.newInstance().newSAXParser();

                    FeedbackXmlHandler handler = new FeedbackXmlHandler(this.context);

                    inputStream = new FileInputStream(new File(xmlPath));

                    this.xmlParser.parse(inputStream, handler);

                    List<FeedbackOutboxLoader> entries = handler.getEntries();
                    // Only the first record is used; a file with no phone_info element makes
                    // get(0) throw, and that slot stays null.
                    FeedbackOutboxLoader firstEntry = entries.get(0);

                    problems[i] = firstEntry.getProblem();

                    inputStream.close();
                }  catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    if (inputStream != null) {
                        try { inputStream.close(); } catch (Exception ignored) { }
                    }
                }

            }

            return problems;
        }else {
            return new String[0];
        }

    }

    /**
     * Lists the absolute path of every child of the given path, or returns an empty list when the
     * path is not a readable directory.
     */
    public List<String> listFilePaths(String path) {

        List<String> paths = new ArrayList<String>();

        File[] files = (new File(path)).listFiles();


        if (files != null) {

            for (int i = 0; i < files.length; i++) {

                paths.add(files[i].getAbsolutePath());

            }

        } else {

            paths = new ArrayList<String>();

        }
        return paths;
    }


    /**
     * Same walk as loadProblems, but it takes the date text of the first record in each entry's
     * XML.
     */
    public String[] loadDates() {

        if (this.entryPaths != null) {

            dates = new String[this.entryPaths.size()];

            for (int i = 0; i < this.entryPaths.size(); i++) {

                String xmlPath = findXmlPath(this.entryPaths.get(i));
                InputStream inputStream = null;
                try {
                    this.xmlParser = SAXParserFactory.newInstance().newSAXParser();

                    FeedbackXmlHandler handler = new FeedbackXmlHandler(this.context);


                    inputStream = new FileInputStream(new File(xmlPath));

                    this.xmlParser.parse(inputStream, handler);

                    List<FeedbackOutboxLoader> entries = handler.getEntries();
                    FeedbackOutboxLoader firstEntry = entries.get(0);

                    dates[i] = firstEntry.getDate();

                    inputStream.close();

                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    if (inputStream != null) {
                        try { inputStream.close(); } catch (Exception ignored) { }
                    }
                }

            }

            if(dates == null)
                return new String[0];
            else {
                return dates;
            }
        } else {
            return new String[0];
        }

    }

    /**
     * Counts the files ending in "jpg" in the folder from FeedbackPaths.createCurrentDir, and an
     * unreadable folder gives 0. For example, a.jpg, b.jpg and c.xml give 2.
     */
    public int countSendingImages() {

        int count = 0;
        String path = "";

        path = FeedbackPaths.createCurrentDir(this.context);

        List<String> imageFiles = new ArrayList<String>();

        File[] files = (new File(path)).listFiles();

        if (files != null) {

            for (int i = 0; i < files.length; i++) {
                String filePath = files[i].getPath();
                String buffer = filePath.substring(filePath.length() - 3, filePath.length());

                if (buffer.equals("jpg")) {
                    imageFiles.add(filePath);
                }

            }

            count = imageFiles.size();

        }

        return count;

    }

    /**
     * Same count as countSendingImages, but over the folder from FeedbackPaths.getScreenshotDir.
     */
    public int countPendingImages() {

        int count = 0;
        String path = "";

        path = FeedbackPaths.getScreenshotDir(this.context);

        List<String> imageFiles = new ArrayList<String>();

        File[] files = (new File(path)).listFiles();

        if (files != null) {

            for (int i = 0; i < files.length; i++) {

                String filePath = files[i].getPath();
                String buffer = filePath.substring(filePath.length() - 3, filePath.length());

                if (buffer.equals("jpg")) {
                    imageFiles.add(filePath);
                }

            }

            count = imageFiles.size();

        }

        return count;

    }

    /**
     * Returns the screenshot directory, or an empty string when FeedbackPaths gives null, so
     * callers never receive null.
     */
    public String getOutboxDir() {
        String dir = FeedbackPaths.getScreenshotDir(this.context);
        if (dir == null) {
            return new String();
        }
        else {
            return dir;
        }
    }

    /**
     * Keeps only children whose bare name is exactly 18 characters, so other names in the folder
     * are ignored; a missing folder gives an empty list.
     */
    public List<String> scanEntries() {
        String screenshotDir = FeedbackPaths.getOutboxPath();
        File folder = new File(screenshotDir);

        List<String> outboxEntries = new ArrayList<String>();

        if (folder.exists()) {

            File[] files = folder.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String entryName = files[i].getName();
                    if (entryName.length() == 18) {
                        outboxEntries.add(files[i].getAbsolutePath());
                    }
                }

            }

        }

        return outboxEntries;
    }
    
    /**
     * Scanning happens here, so every new instance lists the outbox folder once, including each
     * record that FeedbackXmlHandler creates.
     */
    public FeedbackOutboxLoader(Context context) {
        this.context = context;
        this.entryPaths  = scanEntries();
    }

}
