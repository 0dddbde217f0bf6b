/*
 * On click, passes imagePaths entry 16 to the activity's deleteImageFile, so the list must hold at
 * least seventeen paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener37 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener37(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(16));
    }

}
