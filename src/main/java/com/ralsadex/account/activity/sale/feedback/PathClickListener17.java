/*
 * On click, passes the path at index 15 of the activity's imagePaths to deleteImageFile, so the
 * list must hold sixteen or more paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener17 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener17(CollectFeedBackInfoActivity activity) 
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(15));
    }

}
