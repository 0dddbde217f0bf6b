package com.ralsadex.account.sync.photo.monitor;

import android.content.Context;
import android.content.Intent;

import com.ralsadex.account.sync.monitor.FileObserviceService;

import java.util.ArrayList;

/**
 * Watches the photo folders; each change is posted as a FileEntry.
 */
public class PhotoObserviceService extends FileObserviceService {

    public static void startMonitor(Context context, ArrayList<String> paths) {
        Intent intent = new Intent(context, PhotoObserviceService.class);
        intent.setAction("com.ralsadex.sync.MONITOR_ACTION");
        intent.putStringArrayListExtra("MONITOR_PATH", paths);
        context.startService(intent);
    }

    public static void stopMonitor(Context context) {
        Intent intent = new Intent(context, PhotoObserviceService.class);
        intent.setAction("com.ralsadex.sync.UN_MONITOR_ACTION");
        context.startService(intent);
    }
}
