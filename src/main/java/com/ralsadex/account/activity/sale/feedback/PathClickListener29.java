/*
 * On click, deletes the image at index 9 of the activity's imagePaths, so the list must hold at
 * least ten paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener29 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener29(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(9));
    }

}
