/*
 * On click, deletes the image whose path is at index 4 of imagePaths, so the list must hold at
 * least five paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener23 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener23(CollectFeedBackInfoActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(4));
    }

}
