/*
 * An ArrayList of ContentProviderOperation entries with a private constructor.
 */
package com.ralsadex.base.sync.contact;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

public class EntityDiff extends ArrayList<ContentProviderOperation> {
    private EntityDiff() {
    }
}
