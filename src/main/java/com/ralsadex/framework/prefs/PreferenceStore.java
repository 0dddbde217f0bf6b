package com.ralsadex.framework.prefs;


/**
 * The same store as com.ralsadex.framework.util.PreferenceStore.
 */
public class PreferenceStore extends com.ralsadex.framework.util.PreferenceStore {
}
