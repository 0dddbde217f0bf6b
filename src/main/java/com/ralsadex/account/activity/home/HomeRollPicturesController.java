/*
 * Drives an auto-scrolling picture banner in a ViewPager: pages come first from a cached JSON file
 * or from four built-in drawables, and a network response later replaces them. The constructor
 * registers for request results under the key "RollPictures" and for network changes; those
 * callbacks lead into requestRollPictures and then into onRequestSuccess, onRequestCancelled or
 * onRequestError, and release removes both registrations. The pageViews list, adapter, viewPager,
 * context, userScrolling flag and scrollHandler are package-visible state shared with the helper
 * listener and handler classes. Entry lists are padded by repetition to at least four pages, while
 * the adapter receives the unpadded entry count.
 */
package com.ralsadex.account.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ralsadex.account.activity.home.HomeRollPicturesReponse.RollPicturesData;
import com.ralsadex.account.china.R;
import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.network.NetworkStatusListener;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.materialdesign.views.SpecialRoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeRollPicturesController {
	/**
	 * Entries behind the current pages, padded to at least four; onRequestSuccess compares them by
	 * index with a new response to skip reloading unchanged images.
	 */
	private List<RollPicturesData> rollPicturesData;
	/**
	 * Name of the private app file that holds the last non-empty response JSON.
	 */
	private final String cacheFileName = "rollpictures";
	private final long refreshIntervalMillis = 1000 * 60 * 10; // 10分钟刷新一次
	/**
	 * Delay before the first auto-scroll tick; the handler schedules later ticks with its own 3500
	 * ms literal.
	 */
	private final int autoPlayIntervalMillis = 3500;
	/**
	 * Kept so onRequestSuccess can read the parsed response and the raw JSON of the request that
	 * just finished.
	 */
	private RollPicturesRequest rollPicturesRequest;
	/**
	 * Zero means never updated, so the first requestRollPictures call always passes the ten-minute
	 * check.
	 */
	private long lastUpdateTime = 0;
	HomeRollPicturesAdapter adapter;
	/**
	 * Set by the page change listener while the pager drags or settles; the auto-scroll handler
	 * does not advance while it is true.
	 */
	boolean userScrolling = false;
	/**
	 * Guards against overlapping requests; set when a request starts and cleared by each of the
	 * three result callbacks.
	 */
	private boolean loading = false;
	/**
	 * Page views in page order; the adapter, the auto-scroll handler and RollPictureClickBinder
	 * all index into this same list.
	 */
	List<SpecialRoundedImageView> pageViews = new ArrayList<SpecialRoundedImageView>();
	Context context;
	ViewPager viewPager;
	private KeyedListener<ResponseData> notificationListener = new RollPicturesNotificationListener(
			this);
	Handler scrollHandler = new RollPicturesAutoScrollHandler(this);
	private NetworkStatusListener networkListener = new RollPicturesNetworkListener(this);

	public HomeRollPicturesController(Context context, ViewPager viewPager) {
		this.context = context;
		this.viewPager = viewPager;
		// Request results reach onRequestSuccess and the other callbacks through
		// RollPicturesNotificationListener under this key.
		NotificationCenter.getInstance().addListener("RollPictures", notificationListener);
		NetworkHelper.getInstance().registerNetworkStatusListener(networkListener);
		lastUpdateTime = 0;
		viewPager.setOnPageChangeListener(new RollPicturesPageChangeListener(
				this));
	}

	/**
	 * Opens targetUrl with an ACTION_VIEW intent started from the given context, so the system
	 * picks the app that handles that URI.
	 */
	public static void openUrl(Context context, String targetUrl) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(targetUrl);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	public void requestRollPictures() {
		// No request goes out while one is outstanding or while offline; loading is left unchanged
		// in both cases.
		if (loading || !NetworkHelper.getInstance().isNetworkAvailable())
			return;
		// lastUpdateTime only moves on a non-empty success, so after an error, a cancel or an
		// empty response the next call requests again at once; after a success, 600000 ms must
		// pass.
		if (System.currentTimeMillis() - lastUpdateTime > refreshIntervalMillis) {
			loading = true;
			rollPicturesRequest = new RollPicturesRequest(context);
			// The result arrives later through the notification listener, not as a return value
			// here.
			new RequestExecutor(rollPicturesRequest).execute();
		}
	}

	protected void onRequestError(ResponseData responseData) {
		// Only the flag is cleared; the shown pages and lastUpdateTime stay as they were.
		loading = false;
	}

	// 缓存
	public boolean saveCache(String content) {
		// Blank content is never written, so an earlier cache survives an empty response.
		if (content == null || "".equals(content.trim()))
			return false;
		Context context = this.context.getApplicationContext();
		boolean success = false;
		FileOutputStream fos = null;
		try {
			context.deleteFile(cacheFileName);
			byte[] binaryContent = content.getBytes("UTF-8");
			fos = context
					.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
			fos.write(binaryContent);
			fos.flush();
			success = true;
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
		return success;
	}

	public void showCachedPictures() {
		// readCache returns null when the file is missing, as on first launch, which leads to the
		// default pictures below.
		String cachedContext = readCache();
		Logger.log("HomeActivity", "loadRollPicturesCache = %s",
				cachedContext);
		if (cachedContext != null) {
			HomeRollPicturesReponse result = new Gson().fromJson(
					cachedContext, HomeRollPicturesReponse.class);
			// Parsed entries become rollPicturesData directly; a null parse or an empty entry list
			// sets up no pages here.
			if (result != null && (rollPicturesData = result.data) != null
					&& !rollPicturesData.isEmpty()) {
				// Entries without a picture are left out before the list is padded, so that every
				// page has a view of its own.
				for (int i = rollPicturesData.size() - 1; i >= 0; i--) {
					String picUrl = rollPicturesData.get(i).picUrl;
					if (picUrl == null || "".equals(picUrl)) {
						rollPicturesData.remove(i);
					}
				}
				// Without this check the doubling loop below would never end on an empty list.
				if (rollPicturesData.isEmpty()) {
					showDefaultPictures();
					return;
				}
				// The real entry count before padding, handed to the adapter with the padded
				// views.
				int dataSize = rollPicturesData.size();

				// repeat the entries until there are at least 4 pages
				while (rollPicturesData.size() < 4) {
					// Each pass appends a copy of the whole list, doubling it: 1 entry becomes 2
					// then 4, 3 becomes 6, and 4 or more are left as they are.
					rollPicturesData
							.addAll(new ArrayList<RollPicturesData>(
									rollPicturesData));
				}

				// After the filtering above every entry has a picture, so each padded entry gets
				// one view, clickable to that entry's target URL.
				for (int i = 0; i < rollPicturesData.size(); i++) {
					String picUrl = rollPicturesData.get(i).picUrl;
					String targetUrl = rollPicturesData.get(i).targetUrl;
					if (picUrl != null && !"".equals(picUrl)) {
						SpecialRoundedImageView imageView = this
								.createPageView();
						imageView.displayImage(picUrl);
						pageViews.add(imageView);
						imageView.setOnClickListener(new RollPictureTargetClickListener(
								this, targetUrl));
					}
				}

				adapter = new HomeRollPicturesAdapter(pageViews,
						context, dataSize);
				this.viewPager.setAdapter(adapter);
				this.viewPager.setCurrentItem(getCenteredStartIndex());
				startAutoScroll();
			}
		} else {
			showDefaultPictures();
		}
	}

	/**
	 * Builds four pages from built-in drawables, each with its own fixed link listener, and passes
	 * 4 as the entry count.
	 */
	public void showDefaultPictures() {
		for (int i = 0; i < 4; i++) {
			SpecialRoundedImageView imageView = this.createPageView();
			if (i == 0) {
				imageView.setImageResource(R.drawable.banner1);
				imageView.setOnClickListener(new TmallShopClickListener(
						this));
			} else if (i == 1) {
				imageView.setImageResource(R.drawable.banner2);
				imageView.setOnClickListener(new VendorWebsiteClickListener(
						this));
			} else if (i == 2) {
				imageView.setImageResource(R.drawable.banner3);
				imageView.setOnClickListener(new TiebaClickListener(this));
			} else if (i == 3) {
				imageView.setImageResource(R.drawable.banner4);
				imageView.setOnClickListener(new BbsClickListener(this));
			}
			pageViews.add(imageView);
		}

		adapter = new HomeRollPicturesAdapter(pageViews, context, 4);
		this.viewPager.setAdapter(adapter);
		this.viewPager.setCurrentItem(getCenteredStartIndex());
		startAutoScroll();
	}

	/**
	 * Creates an empty page view that stretches its image to fill the whole pager page.
	 */
	protected SpecialRoundedImageView createPageView() {
		SpecialRoundedImageView imageView = new SpecialRoundedImageView(
				this.context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
		layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
		layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}

	// start near the middle of the virtual range, aligned to the first page
	public int getCenteredStartIndex() {
		if (pageViews == null || pageViews.isEmpty())
			return 0;
		// Integer division keeps the result a multiple of the page count: with 4 views, 2147483647
		// / 4 = 536870911, then / 2 = 268435455, then * 4 = 1073741820.
		int centeredStartIndex = Integer.MAX_VALUE
				/ pageViews.size() / 2
				* pageViews.size();
		return centeredStartIndex;
	}

	/**
	 * Returns the cached JSON decoded as UTF-8, or null when the file cannot be opened or read;
	 * errors are only logged.
	 */
	public String readCache() {
		InputStream fis = null;
		ByteArrayOutputStream baos = null;
		Context context = this.context.getApplicationContext();
		String content = null;
		try {
			fis = context.openFileInput(cacheFileName);
			if (fis != null) {
				baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int size = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				while ((size = fis.read(buf)) != -1) {
					baos.write(buf, 0, size);
				}
				content = new String(baos.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			Logger.logException(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.logException(e);
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Logger.logException(e);
				}
			}
		}
		return content;
	}

	/**
	 * Applies a fresh response: caches its raw JSON, pads the entries to four, resizes pageViews
	 * to the padded count, reloads only changed images and rebinds every click target.
	 */
	protected void onRequestSuccess() {
		if (rollPicturesRequest != null
				&& rollPicturesRequest.rollPicturesResponse != null) {
			List<RollPicturesData> newPicturesDataList = rollPicturesRequest.rollPicturesResponse.data;
			if (newPicturesDataList != null) {
				int dataSize = newPicturesDataList.size();
				// Null or empty data changes nothing, so the old pages stay and lastUpdateTime
				// does not move.
				if (dataSize > 0) {
					saveCache(rollPicturesRequest.responseJson);
					while (newPicturesDataList.size() < 4) {
						newPicturesDataList
								.addAll(new ArrayList<RollPicturesData>(
										newPicturesDataList));
					}

					int currViewSize = pageViews.size();
					Logger.log(
							"HomeActivity",
							"onSuccess currViewSize = %s, dataSize = %s",
							currViewSize + "", dataSize + "");
					// Extra views are dropped from the end, e.g. 8 views with 2 entries padded to
					// 4 keep views 0 to 3; the adapter is then rebuilt, the pager recentred and
					// auto-scroll restarted.
					if (currViewSize > newPicturesDataList.size()) {
						pageViews.removeAll(pageViews.subList(
								newPicturesDataList.size(), currViewSize));
						adapter = null;
						adapter = new HomeRollPicturesAdapter(
								pageViews, context, dataSize);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(getCenteredStartIndex());
						startAutoScroll();
					} else if (currViewSize < newPicturesDataList.size()) {
						for (int i = 0; i < newPicturesDataList
								.size()
								- currViewSize; i++) {
							pageViews.add(createPageView());
						}
						adapter = null;
						adapter = new HomeRollPicturesAdapter(
								pageViews, context, dataSize);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(getCenteredStartIndex());
						startAutoScroll();
					} else if (adapter != null) {
						// With an equal view count, the points are reset to the new entry count,
						// which may differ from the old one even when the page count matches.
						adapter.resetPoints(context, dataSize);
					}

					int newDataSize = newPicturesDataList.size();
					// An image reloads only where the old entry at the same index is missing or
					// has a different picture URL, so unchanged pages keep what they show.
					for (int i = 0; i < newDataSize; i++) {
						String newPicUrl = newPicturesDataList.get(i).picUrl;
						if (rollPicturesData == null
								|| rollPicturesData.size() <= i
								|| rollPicturesData.get(i) == null
								|| !newPicUrl
										.equals(rollPicturesData.get(i).picUrl)) {
							pageViews.get(i).displayImage(newPicUrl);
						}
						String targetUrl = newPicturesDataList.get(i).targetUrl;
						((Activity) context)
								.runOnUiThread(new RollPictureClickBinder(
										this, i, targetUrl));
						Logger.log(
								"HomeActivity",
								"newPicturesDataList.size = %s, i = %s, newPicUrl = %s, targetUrl = %s",
								newDataSize + "", i + "", newPicUrl,
								targetUrl);
					}
					// The padded list is kept for the next comparison, and the timestamp opens a
					// new ten-minute throttle window.
					rollPicturesData = newPicturesDataList;
					lastUpdateTime = System.currentTimeMillis();
					Logger.log("HomeActivity",
							"onSuccess rollPicturesPrivider.jsonContent = %s",
							rollPicturesRequest.responseJson);
				}
			}
		}
		// Cleared on every path, including null or empty data.
		loading = false;
	}

	protected void onRequestCancelled() {
		loading = false;
	}

	/**
	 * Undoes both registrations made in the constructor and cancels any pending auto-scroll tick.
	 */
	public void release() {
		NotificationCenter.getInstance().removeListener("RollPictures", notificationListener);
		stopAutoScroll();
		NetworkHelper.getInstance().unregisterNetworkStatusListener(networkListener);
	}

	public void stopAutoScroll() {
		// Message code 1 is the only tick the auto-scroll handler uses.
		scrollHandler.removeMessages(1);
	}

	public void startAutoScroll() {
		// Removing first keeps at most one tick pending, so repeated calls do not speed up the
		// scrolling.
		scrollHandler.removeMessages(1);
		scrollHandler.sendEmptyMessageDelayed(1, autoPlayIntervalMillis);
	}
}
