/*
 * On click, deletes the image at index 3 of the activity's imagePaths, so the list must contain
 * four or more paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener32 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener32(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(3));
    }

}
