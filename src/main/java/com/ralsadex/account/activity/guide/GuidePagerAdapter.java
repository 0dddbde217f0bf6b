/*
 * Pager adapter over GuideActivity.pages. instantiateItem attaches the prebuilt view for a
 * position and returns that view itself as the page key, so isViewFromObject can compare by
 * identity. destroyItem only detaches the view, leaving it in the array to be attached again.
 */
package com.ralsadex.account.activity.guide;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class GuidePagerAdapter extends PagerAdapter {
	final GuideActivity activity;

	GuidePagerAdapter(GuideActivity act) {
		this.activity = act;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(this.activity.pages[arg1]);
	}

	@Override
	public int getCount() {
		return activity.pages.length;
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(this.activity.pages[arg1]);
		return this.activity.pages[arg1];
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
