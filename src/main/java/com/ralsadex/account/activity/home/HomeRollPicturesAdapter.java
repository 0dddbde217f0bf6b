/*
 * Endless picture pager. getCount reports Integer.MAX_VALUE, and toRealPosition maps each pager
 * position onto the shared picture list by modulo. The constructor and resetPoints fill
 * point_container_view with empty dots, and finishUpdate marks the dot for the current picture as
 * solid. The Context passed in must be an Activity, because it is cast to look up the dot
 * container.
 */
package com.ralsadex.account.activity.home;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsadex.account.china.R;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.DisplayUtil;
import com.ralsadex.materialdesign.views.SpecialRoundedImageView;

import java.util.List;

public class HomeRollPicturesAdapter extends PagerAdapter {

	/**
	 * Must be non-empty, because toRealPosition divides by its size.
	 */
	List<SpecialRoundedImageView> pictures;
	LinearLayout pointContainer;
	/**
	 * Used as the modulus in finishUpdate, so it must be positive when the pager updates.
	 */
	int pointCount = 0;

	public HomeRollPicturesAdapter(List<SpecialRoundedImageView> pictures,
								   Context context, int pointCount) {
		super();
		this.pictures = pictures;

		// 初始化Point控件
		pointContainer = (LinearLayout) ((Activity) context)
				.findViewById(R.id.point_container_view);
		pointContainer.removeAllViews();

		// Each dot is a 6 dp square with 2 dp side margins, converted to pixels; all dots share
		// one LayoutParams.
		int width = 6;
		int margin = 2;
		width = DisplayUtil.dipToPx(context, (float) width);
		margin = DisplayUtil.dipToPx(context, margin);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, width);

		params.setMargins(margin, 0, margin, 0);

		this.pointCount = pointCount;

		for (int i = 0; i < this.pointCount; ++i) {
			View point = new View(context);
			point.setBackgroundResource(R.drawable.bg_rollpicture_point_empty);
			point.setLayoutParams(params);

			pointContainer.addView(point);
		}

	}

	/**
	 * Example: with 3 pictures, position 7 gives 7 % 3 = 1; positions below the size are returned
	 * unchanged.
	 */
	public int toRealPosition(int position) {
		int realCount = pictures.size();
		if (position >= realCount) {
			return (int) (position % realCount);
		}

		return position;
	}

	/**
	 * Rebuilds the dot row for a new count, in the same way as the constructor.
	 */
	public void resetPoints(Context context, int pointNumber) {
		// 初始化Point控件
		pointContainer = (LinearLayout) ((Activity) context)
				.findViewById(R.id.point_container_view);
		pointContainer.removeAllViews();

		int width = 6;
		int margin = 2;
		width = DisplayUtil.dipToPx(context, (float) width);
		margin = DisplayUtil.dipToPx(context, margin);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, width);

		params.setMargins(margin, 0, margin, 0);

		this.pointCount = pointNumber;

		for (int i = 0; i < this.pointCount; ++i) {
			View point = new View(context);
			point.setBackgroundResource(R.drawable.bg_rollpicture_point_empty);
			point.setLayoutParams(params);

			pointContainer.addView(point);
		}

	}

	@Override
	public int getCount() {
		// The very large count lets the pager keep scrolling forward.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Two pager positions can map to the same view. For example, with 2 pictures, positions 3,
		// 4 and 5 map to 1, 0 and 1. Adding a view that already has a parent throws, so the
		// exception is logged and the view is still returned.
		View picture = pictures.get(toRealPosition(position));
		try {
			((ViewPager) container).addView(picture);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return picture;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		// Removes the shared view for the mapped picture.
		View picture = pictures.get(toRealPosition(position));
		((ViewPager) container).removeView(picture);
	}

	// 完全滚动后，设置 Point 的效果
	@Override
	public void finishUpdate(View container) {

		// Example: 3 pictures, 3 dots and current item 8 give real position 2, so dot 2 turns
		// solid.
		int curIndex = toRealPosition(((ViewPager) container).getCurrentItem())
				% pointCount;

		// Loops over the dots that actually exist, so every other dot is reset to empty.
		for (int i = 0; i < pointContainer.getChildCount(); ++i) {
			if (i != curIndex) {
				pointContainer.getChildAt(i).setBackgroundResource(
						R.drawable.bg_rollpicture_point_empty);
			} else {
				pointContainer.getChildAt(curIndex).setBackgroundResource(
						R.drawable.bg_rollpicture_point_solid);
			}
		}
	}

}
