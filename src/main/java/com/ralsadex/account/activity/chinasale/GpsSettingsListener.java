/*
 * Handles the GPS tip dialog: it always closes the dialog, and only the positive button opens the
 * system location settings.
 */
package com.ralsadex.account.activity.chinasale;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class GpsSettingsListener implements DialogInterface.OnClickListener {

    GpsSettingsListener(ChinaServiceSitesActivity activity)
    {
        this.activity = activity;
    }
    final ChinaServiceSitesActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(which== DialogInterface.BUTTON_POSITIVE)
        {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            // NEW_TASK starts the settings screen in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            this.activity.startActivity(intent);

        }
    }
}
