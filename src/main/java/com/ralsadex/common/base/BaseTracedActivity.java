package com.ralsadex.common.base;

import android.app.Activity;

/**
 * Root of the app's activities.
 */
public class BaseTracedActivity extends Activity {
}
