/*
 * Reads the MenuItemTag from the tapped button and sends it to whichever HomeActivity dispatch
 * table matches the current piccIconShown.
 */
package com.ralsadex.account.activity.home;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener {

    final HomeActivity activity;

    MenuItemClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View button) {
        MenuItemTag tags = (MenuItemTag) button.getTag();
        if (activity.piccIconShown) {
            activity.dispatchMenuItem(tags);
        } else {
            activity.dispatchMenuItemNoPicc(tags);
        }
    }

}
