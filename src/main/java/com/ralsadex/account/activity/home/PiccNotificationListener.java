/*
 * Reacts to PiccInitResult notifications under the key "initPiccIfDisplay". A result with error
 * code 0 sets HomeActivity's Picc flag from hasItems and rebuilds the grid with the matching
 * array. When hasItems is false, it also removes the launcher shortcut and clears the stored
 * shortcut flag.
 */
package com.ralsadex.account.activity.home;

import com.ralsadex.account.activity.picc.brokenscreen.PiccInitResult;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.util.PreferenceStore;

class PiccNotificationListener implements KeyedListener<PiccInitResult> {

    final HomeActivity activity;

    PiccNotificationListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotify(String key, PiccInitResult result) {
        if ("initPiccIfDisplay".equals(key)) {
            // A non-zero error code leaves the menu and stored flags unchanged.
            if (result.errorCode == 0) {
                // 获取是否有数据信息
                boolean hasPiccInfo = result.hasItems;
                activity.setPiccIconShown(hasPiccInfo);
                // The adapters are null until initMenuGrid runs, so a result that arrives earlier
                // changes only the flag.
                if (activity.menuAdapter != null && activity.gridAdapter != null) {
                    activity.menuAdapter.updateMenuItems(hasPiccInfo, activity);
                    activity.menuAdapter.notifyDataSetChanged();
                    activity.gridAdapter.notifyDataSetChanged();
                }
                if (!hasPiccInfo) {
                    UiHelper.removeLauncherShortcut(activity
                            .getApplicationContext());
                    PreferenceStore
                            .putBoolean(activity.getApplicationContext(),
                                    "picc_shortcut_has_created",
                                    false);
                }
            } else {
                int errorCode = result.errorCode;
            }
        }

    }
}
