/*
 * On click, passes the path at index 12 of imagePaths to the activity's deleteImageFile, so the
 * list must hold at least thirteen paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener33 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener33(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(12));
    }

}
