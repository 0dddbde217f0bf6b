/*
 * Opens the title bar's more menu: each click asks the activity for a newly built popup and drops
 * it down from the stored button.
 */
package com.ralsadex.account.activity.chinasale;

import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

class MoreMenuClickListener implements View.OnClickListener {

    private final ImageButton            moreBtn;
    
    final ChinaServiceSitesActivity activity;
    
    MoreMenuClickListener(ChinaServiceSitesActivity  activity,ImageButton moreBtn)
    {
        this.moreBtn = moreBtn;
    	this.activity = activity;
    }

  
    @Override
    public void onClick(View v) {
       // With zero offsets, showAsDropDown places the popup directly under moreBtn.
       PopupWindow pw  = this.activity.createMorePopup();
        pw.showAsDropDown(moreBtn, 0, 0);
    }

}
