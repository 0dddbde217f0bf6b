/*
 * On click, passes the path at index 2 of imagePaths to the activity's deleteImageFile, so the
 * list must hold three or more paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener3 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener3(CollectFeedBackInfoActivity activity) 
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(2));
    }

}
