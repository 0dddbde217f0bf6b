/*
 * On click, deletes the image whose path is at index 1 of imagePaths, so the list must hold at
 * least two paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener2 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener2(CollectFeedBackInfoActivity activity) 
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(1));
    }

}
