/*
 * On click, deletes the image at index 6 of imagePaths through the activity, so the list must hold
 * at least seven paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener25 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener25(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(6));
    }

}
