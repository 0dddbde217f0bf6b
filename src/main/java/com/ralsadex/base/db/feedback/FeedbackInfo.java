/*
 * Serializable holder for one feedback entry: account, message, photo list, report flag, timestamp
 * and numeric id.
 */
package com.ralsadex.base.db.feedback;

import java.io.Serializable;
import java.util.List;

public class FeedbackInfo implements Serializable {

    private static final long serialVersionUID = 2637292753571790998L;

    public int id;
    public long accountId;
    public String message;
    public List<String> photoAccessories;
    public boolean isReported;
    public long timestamp;

}
