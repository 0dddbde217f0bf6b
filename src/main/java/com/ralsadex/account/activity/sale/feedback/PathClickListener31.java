/*
 * On click, calls deleteImageFile with imagePaths entry 11 of the activity, so the list must hold
 * at least twelve paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener31 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener31(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(11));
    }

}
