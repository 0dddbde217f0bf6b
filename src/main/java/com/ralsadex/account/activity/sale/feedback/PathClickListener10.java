/*
 * On click, passes the path at index 8 of the activity's imagePaths to deleteImageFile, so the
 * list must hold at least nine paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener10 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener10(CollectFeedBackInfoActivity activity) 
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(8));
    }

}
