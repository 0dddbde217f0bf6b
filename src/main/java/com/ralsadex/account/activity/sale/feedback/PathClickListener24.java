/*
 * On click, calls deleteImageFile with the path at index 5 of the activity's imagePaths, so the
 * list must hold six or more paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener24 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener24(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(5));
    }

}
