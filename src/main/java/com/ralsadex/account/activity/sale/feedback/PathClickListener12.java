/*
 * On click, deletes the image whose path sits at index 10 of imagePaths, so the list must hold at
 * least eleven paths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class PathClickListener12 implements android.view.View.OnClickListener {
    final CollectFeedBackInfoActivity activity;
    PathClickListener12(CollectFeedBackInfoActivity activity) 
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        activity.deleteImageFile(activity.imagePaths.get(10));
    }

}
