/*
 * Click handler that removes the fifth image by passing entry 4 of the activity's imagePaths to
 * deleteImageFile.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

/**
 * 删除第5张图片的点击事件
 * 
 */
class CollectInfoClickListener implements View.OnClickListener {
    final CollectFeedBackInfoActivity activity;

    CollectInfoClickListener(CollectFeedBackInfoActivity collectfeedbackinfoactivity) {
        activity = collectfeedbackinfoactivity;
    }

    @Override
    public void onClick(View v) {
        // The index is fixed at 4, whatever view was clicked.
        activity.deleteImageFile(activity.imagePaths.get(4));
    }
}
