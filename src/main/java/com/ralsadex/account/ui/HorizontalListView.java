package com.ralsadex.account.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out the adapter's rows side by side from left to right; a horizontal drag scrolls them.
 * A data change lays the rows out again on the next loop turn.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int offsetX;
	private float lastX;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			post(new RequestLayoutRunnable(HorizontalListView.this));
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		offsetX = 0;
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		int height = bottom - top;
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		int x = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST), childHeightSpec);
			child.layout(x - offsetX, 0, x - offsetX + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// The offset stays within the rows' total width.
		int maxOffset = Math.max(0, x - (right - left));
		if (offsetX > maxOffset) {
			offsetX = maxOffset;
			post(new RequestLayoutRunnable(this));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			offsetX = Math.max(0, offsetX + (int) (lastX - event.getX()));
			lastX = event.getX();
			requestLayout();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
