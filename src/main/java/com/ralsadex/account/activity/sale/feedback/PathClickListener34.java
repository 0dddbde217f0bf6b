/*
 * On click, deletes the image whose path is at index 13 of imagePaths, so the list must hold at
 * least fourteen paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener34 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener34(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(13));
    }

}
