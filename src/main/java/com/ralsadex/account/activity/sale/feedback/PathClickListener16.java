/*
 * On click, deletes the image whose path is at index 14 of imagePaths, so the list must hold at
 * least fifteen entries.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener16 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener16(CollectFeedBackInfoActivity activity) 
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(14));
    }

}
