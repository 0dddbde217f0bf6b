/*
 * Stores in the controller's userScrolling flag whether the pager is dragging or settling, which
 * the auto-scroll handler checks before advancing; only the idle state clears it. The other two
 * callbacks do nothing.
 */
package com.ralsadex.account.activity.home;

import android.support.v4.view.ViewPager;

class RollPicturesPageChangeListener implements ViewPager.OnPageChangeListener {
	final HomeRollPicturesController controller;

	RollPicturesPageChangeListener(HomeRollPicturesController controller) {
		this.controller = controller;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_SETTLING
				|| state == ViewPager.SCROLL_STATE_DRAGGING)
			this.controller.userScrolling = true;
		else
			this.controller.userScrolling = false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
}
