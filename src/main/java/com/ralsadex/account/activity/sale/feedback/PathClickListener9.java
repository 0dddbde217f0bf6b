/*
 * On click, passes the path at index 1 of imagePaths to the activity's deleteImageFile, so the
 * list must hold at least two paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener9 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener9(CollectFeedBackInfoActivity activity) 
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(1));
    }

}
