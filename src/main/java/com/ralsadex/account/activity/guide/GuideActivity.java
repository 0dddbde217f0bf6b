/*
 * Shows a two-page swipe guide whose second page holds the start button leading to HomeActivity.
 * inflateContent builds both pages once into the pages array and sizes the image on each page to
 * the screen width. Only then does it install GuidePagerAdapter, which serves views straight from
 * that array. The back key is swallowed, so the start button is the way out of the guide.
 */
package com.ralsadex.account.activity.guide;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;

/**
 * 引导页
 */
public class GuideActivity extends TitleBaseActivity {

	private ViewPager viewPager;
	private Button startButton;
	/**
	 * Holds the two pages, indexes 0 and 1, built in inflateContent and shared with the adapter,
	 * which adds and removes these same instances.
	 */
	View[] pages;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_guide;
	}

	@Override
	protected void initContent(Bundle savedInstanceState, View contentView) {
		hideTitleBar();
		inflateContent();
	}

	protected void inflateContent() {
		LayoutInflater inflater = LayoutInflater.from(this);
		viewPager = (ViewPager) findViewById(R.id.guide_vp);
		pages = new View[2];
		pages[0] = inflater.inflate(R.layout.item_guide1, null);
		pages[1] = inflater.inflate(R.layout.item_guide2, null);
		// The start button exists only on the second page.
		startButton = (Button) pages[1].findViewById(R.id.start_btn);
		ImageView iv1 = (ImageView) pages[0].findViewById(R.id.mail_cell);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) iv1
				.getLayoutParams();
		ImageView iv2 = (ImageView) pages[1].findViewById(R.id.mail_cell);
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) iv2
				.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The width in pixels picks one of three sizings. From 321 to 480 (e.g. 480), the guide
		// dimensions apply plus a top margin for page two. At 320 or less, the _320 variants
		// apply. Wider screens, such as 720, let both images wrap their content, centered.
		int dW_px = dm.widthPixels;
		if (dW_px <= 480 && dW_px > 320) {
			lp1.width = (int) getResources().getDimension(R.dimen.guide_one_cell_width);
			lp1.height = (int) getResources().getDimension(R.dimen.guide_one_cell_height);
			lp2.width = (int) getResources().getDimension(R.dimen.guide_two_cell_width);
			lp2.height = (int) getResources().getDimension(R.dimen.guide_two_cell_height);
			lp2.setMargins(0, (int) getResources().getDimension(R.dimen.guide_two_cell_margin_top_480), 0, 0);
			
		} else if (dW_px <= 320 ) {
			lp1.width = (int) getResources().getDimension(R.dimen.guide_one_cell_width_320);
			lp1.height = (int) getResources().getDimension(R.dimen.guide_one_cell_height_320);
			lp2.width = (int) getResources().getDimension(R.dimen.guide_two_cell_width_320);
			lp2.height = (int) getResources().getDimension(R.dimen.guide_two_cell_height_320);
			lp2.setMargins(0, (int) getResources().getDimension(R.dimen.guide_two_cell_margin_top_320), 0, 0);
			
		} else {
			iv1.setScaleType(ImageView.ScaleType.CENTER);
			iv2.setScaleType(ImageView.ScaleType.CENTER);
			lp1.width = RelativeLayout.LayoutParams.WRAP_CONTENT ;
			lp1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp2.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		
		// The adapter reads pages, so it must be set after the array is filled.
		viewPager.setAdapter(new GuidePagerAdapter(this));
		startButton.setOnClickListener(new GuideStartClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the guide from being dismissed without pressing start.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
