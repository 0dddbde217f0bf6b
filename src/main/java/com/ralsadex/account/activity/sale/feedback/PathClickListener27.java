/*
 * On click, deletes the image whose path is at index 2 of the activity's imagePaths, so the list
 * must hold at least three paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener27 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener27(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(2));
    }

}
