/*
 * On click, passes imagePaths entry 11 to the activity's deleteImageFile, so the list must hold
 * twelve or more paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener13 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener13(CollectFeedBackInfoActivity activity) 
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(11));
    }

}
