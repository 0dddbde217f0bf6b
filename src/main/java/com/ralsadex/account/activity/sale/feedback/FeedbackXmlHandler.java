/*
 * SAX handler that turns a feedback XML file into records. Each phone_info element starts a new
 * FeedbackOutboxLoader record, and text inside date, problem_des and email is copied onto it. The
 * record is added to the list when phone_info closes. startDocument resets the list, so getEntries
 * returns only the records from the most recent parse.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class FeedbackXmlHandler extends DefaultHandler {

    private List<FeedbackOutboxLoader> entries;

    private FeedbackOutboxLoader currentEntry;

    private String currentElement;

    private Context context;

    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentElement != null) {
            String value = new String(ch, start, length);

            // date and email keep only the last text chunk delivered, while problem_des appends
            // every chunk.
            if (currentElement.equals("date")) {
                currentEntry.setDate(value);
            } else if (currentElement.equals("problem_des")) {
                currentEntry.appendProblem(value);
            }
            else if (currentElement.equals("email")) {
                currentEntry.setEmail(value);
            }

        }
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        if (name.equals("phone_info")) {
            this.entries.add(this.currentEntry);
        }

        // Clearing the element name on every end tag stops whitespace between elements from being
        // added to the previous field.
        this.currentElement = null;
    }

    @Override
    public void startDocument() {
        this.entries = new ArrayList<FeedbackOutboxLoader>();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        if (name.equals("phone_info")) {
            this.currentEntry = new FeedbackOutboxLoader(this.context);
        }
        this.currentElement = name;

    }

    public List<FeedbackOutboxLoader> getEntries() {
        return this.entries;
    }

    public FeedbackXmlHandler(Context context) {
        this.context = context;
    }

}
