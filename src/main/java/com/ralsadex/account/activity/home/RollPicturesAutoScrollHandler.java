/*
 * Handler that moves the controller's ViewPager forward one page per message and reschedules
 * itself every 3500 ms, so one pending message keeps auto-play running until stopAutoScroll
 * removes it.
 */
package com.ralsadex.account.activity.home;

import android.os.Handler;
import android.os.Message;

import com.ralsadex.materialdesign.views.SpecialRoundedImageView;

class RollPicturesAutoScrollHandler extends Handler {
	final HomeRollPicturesController controller;

	RollPicturesAutoScrollHandler(HomeRollPicturesController controller) {
		super();
		this.controller = controller;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Returning here schedules no further tick, so auto-scroll stays off until startAutoScroll
		// is called again.
		if (this.controller.adapter == null
				|| this.controller.adapter.getCount() == 0
				|| this.controller.viewPager == null)
			return;
		int currentItem = this.controller.viewPager.getCurrentItem();
		int realPosition = this.controller.adapter.toRealPosition(currentItem);
		SpecialRoundedImageView imageView = this.controller.pageViews
				.get(realPosition);
		// The page is held while its image is still drawing or the pager is dragging or settling,
		// but the next tick is still scheduled.
		if (!imageView.isDrawing() && !this.controller.userScrolling) {
			if (currentItem + 1 < this.controller.adapter.getCount()) {
				this.controller.viewPager.setCurrentItem(currentItem + 1);
			} else {
				this.controller.viewPager.setCurrentItem(0);
			}
		}
		this.controller.scrollHandler.removeMessages(1);
		this.controller.scrollHandler.sendEmptyMessageDelayed(
				1,
				3500L);
	}
}
