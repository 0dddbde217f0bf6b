/*
 * On click, deletes the image at index 2 of the activity's imagePaths, so the list must contain
 * three or more paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener21 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener21(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(2));
    }

}
