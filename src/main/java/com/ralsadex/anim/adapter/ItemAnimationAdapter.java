package com.ralsadex.anim.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Wraps an adapter so that each item fades and slides in the first time it is shown, one after
 * another after an initial delay.
 */
public class ItemAnimationAdapter extends BaseAdapter {
	private static final long ITEM_DELAY_MILLIS = 60;
	private static final long DURATION_MILLIS = 300;

	private final BaseAdapter decorated;
	private final SparseBooleanArray animated = new SparseBooleanArray();
	private AbsListView listView;
	private final ViewAnimator animator = new ViewAnimator();

	public class ViewAnimator {
		private int initialDelayMillis;

		public void setInitialDelayMillis(int initialDelayMillis) {
			this.initialDelayMillis = initialDelayMillis;
		}
	}

	public ItemAnimationAdapter(BaseAdapter decorated) {
		this.decorated = decorated;
		decorated.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	public ViewAnimator getAnimator() {
		return listView == null ? null : animator;
	}

	@Override
	public int getCount() {
		return decorated.getCount();
	}

	@Override
	public Object getItem(int position) {
		return decorated.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return decorated.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = decorated.getView(position, convertView, parent);
		if (listView != null && !animated.get(position)) {
			animated.put(position, true);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f));
			set.setDuration(DURATION_MILLIS);
			set.setStartOffset(animator.initialDelayMillis + position * ITEM_DELAY_MILLIS);
			set.setFillBefore(true);
			view.startAnimation(set);
		}
		return view;
	}
}
