/*
 * On click, deletes the image at index 0 of the activity's imagePaths through deleteImageFile, so
 * the list must not be empty.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener18 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener18(CollectFeedBackInfoActivity activity) 
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(0));
    }

}
