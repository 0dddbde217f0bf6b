/*
 * Drives the image browser screen as a message-code state machine: each code reads or changes
 * fields of FeedbackBrowerActivity (mode, imagePath, selectedIndex, galleryPosition) and often
 * queues a further code through activity.handler. Codes 4, 0 and 3 form a chain: 4 picks a save
 * code or a delete code from mode and image count and sets mode to 3 or 4, then 0 or 3 saves the
 * bitmap and, for modes 3 and 4, queues 1 (restart the browser) followed by 9 or 10 (delete).
 * Codes 5, 6 and 7 save and then leave for CollectFeedBackInfoActivity.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.ralsadex.account.activity.card.EcardUtil;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 信息反馈模块 功能：图片浏览画面的消息处理
 * 
 */
class FeedbackBrowerHandler extends Handler {
	final FeedbackBrowerActivity activity;

	FeedbackBrowerHandler(
			FeedbackBrowerActivity feedbackBrowerActivity) {
		this.activity = feedbackBrowerActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		// Example: with one image and mode 1, this queues 0 and sets mode 3, so once 0 saves
		// non-blank text it queues 1 then 9. Because sendEmptyMessage only enqueues, the mode
		// assignment below is made before that queued code is handled.
		case 4:
			if (activity.imagePaths.size() == 1) {
				if (activity.mode == 1) {
					activity.handler.sendEmptyMessage(0);
				} else if (activity.mode == 2) {
					activity.handler.sendEmptyMessage(3);
				} else {
					activity.handler.sendEmptyMessage(9);
				}
				activity.mode = 3;
			} else {
				if (activity.mode == 1) {
					activity.handler.sendEmptyMessage(0);
				} else if (activity.mode == 2) {
					activity.handler.sendEmptyMessage(3);
				} else {
					activity.handler.sendEmptyMessage(10);
				}
				activity.mode = 4;
			}
			break;

		case 5:
			// Blank or whitespace-only input ends the case without saving or navigating; otherwise
			// the drawn text is committed into the bitmap before the bitmap is written back to
			// imagePath.
			if (activity.textInput != null && activity.textInput.getText() != null) {
				activity.inputText = activity.textInput.getText().toString();
				if (activity.inputText.trim().length() == 0) {
					break;
				} else {
					activity.touchView.finishTextInput();
					File file = new File(activity.imagePath);
					try {
						activity.saveImage(file,
								(Bitmap) activity.touchView.bitmapRef.get());
						/* 确定图片添加新文字后保存在原来的文件中 */
						activity.handler
								.sendEmptyMessage(7);
					} catch (IOException e) {
						Logger.error("FeedbackBrowerActivity", e);
					}
				}
			}
			break;

		// Unlike code 3, this path requires non-blank text and uses saveImage; on an IOException
		// the stack trace is printed and both mode and the undo button are left unchanged.
		case 0:
			if (activity.textInput != null && activity.textInput.getText() != null) {
				activity.inputText = activity.textInput.getText().toString();
				/* 判断输入框中是否有内容 */
				if (activity.inputText.trim().length() == 0) { // 输入框中没有内容
				} else {
					activity.touchView.finishTextInput();
					File file = new File(activity.imagePath);
					try {
						activity.saveImage(file,
								(Bitmap) activity.touchView.bitmapRef.get());
						// Modes 1 and 2 stay on the image, 3 and 4 restart and delete, and any
						// other mode, such as 6 set by TouchViewKeyListener, restarts and slides
						// the toolbar back in if it was hidden.
						if (activity.mode == 1
								|| activity.mode == 2) {
							/* 保存后不跳转 */
						} else if (activity.mode == 3) {
							activity.handler
									.sendEmptyMessage(1);
							activity.handler.sendEmptyMessage(9);
						} else if (activity.mode == 4) {
							activity.handler
									.sendEmptyMessage(1);
							activity.handler.sendEmptyMessage(10);
						} else {
							activity.handler
									.sendEmptyMessage(1);
							if (activity.toolbarLayout.getVisibility() == View.GONE) {
								activity.toolbarLayout
										.setAnimation(AnimationUtils.loadAnimation(
												activity,
												R.anim.push_in));
								activity.toolbarLayout
										.setVisibility(View.VISIBLE);
								activity.instanceText
										.setVisibility(View.GONE);
							}
						}
						activity.mode = 0;
						activity.undoButton.setVisibility(View.VISIBLE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 2:
			/* 重新选择之前查看的图片 */
			if (activity.mode != 3) {
				// Skipped in mode 3, the single-image case set by code 4, where code 9 removes the
				// only image and leaves the screen.
				activity.gallery.setSelection(activity.galleryPosition, true);
			}
			break;
		case 3:
			/* 保存图片 */
			try {
				File file = new File(activity.imagePath);
				// Unlike case 0, this uses saveImageAndRelease. Any exception is logged, which
				// also skips the mode reset.
				activity.saveImageAndRelease(file,
						(Bitmap) activity.touchView.bitmapRef.get());
				// Here only mode 1 skips navigation; mode 2 falls through to the last branch, and
				// no blank-text check precedes the save.
				if (activity.mode == 1) {
					/* 保存后不跳转 */
				} else if (activity.mode == 3) {
					activity.handler
							.sendEmptyMessage(1);
					activity.handler.sendEmptyMessage(9);
				} else if (activity.mode == 4) {
					activity.handler
							.sendEmptyMessage(1);
					activity.handler.sendEmptyMessage(10);
				} else {
					activity.handler
							.sendEmptyMessage(1);
					if (activity.toolbarLayout.getVisibility() == View.GONE) {
						activity.toolbarLayout
								.setAnimation(AnimationUtils.loadAnimation(
										activity, R.anim.push_in));
						activity.toolbarLayout.setVisibility(View.VISIBLE);
						activity.instanceText.setVisibility(View.GONE);
					}
				}
				activity.mode = 0;
			} catch (Exception e) {
				Logger.error("FeedbackBrowerActivity", e);
			}
			break;
		case 1: {
			Intent intent = new Intent(activity,
					FeedbackBrowerActivity.class);
			// The new instance receives selectedIndex under the "galleryposition" extra, and this
			// instance finishes.
			intent.putExtra("galleryposition", activity.selectedIndex);
			activity.startActivity(intent);
			activity.finish();
			break;
		}
		case 6:
			try {
				File file = new File(activity.imagePath);
				activity.saveImageAndRelease(file,
						(Bitmap) activity.touchView.bitmapRef.get());
				activity.handler
						.sendEmptyMessage(7);
			} catch (Exception e) {
				Logger.error("FeedbackBrowerActivity", e);
			}
			break;
		case 7:
			/* 保存图片后退出FeedbackBrowerActivity */
			String existsSdcard = EcardUtil.isExternalStorageMounted() ? "" + Environment.getExternalStorageDirectory() : "";
			String hint = String
					.format(activity
							.getString(R.string.sns_feedback_brower_insertsd),
							existsSdcard + "/UserCenter/feedback/screenshot");
			UiHelper.showToastText(activity.getApplicationContext(), hint,
					false);
			Intent intent = new Intent(activity.getApplicationContext(),
					CollectFeedBackInfoActivity.class);
			intent.putExtra("fromScreenShot", true);
			// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
			// CollectFeedBackInfoActivity in the task instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
			break;
		
		/* 显示图片 */
		case 8:
			activity.imagePath = activity.imagePaths.get(activity.selectedIndex);
			try {
				activity.touchView = new TouchView(activity, activity);
				// Portrait keeps the bitmap size only when its height exceeds screenWidth,
				// landscape only when its width does; otherwise width and height are swapped.
				// Example: portrait with screenWidth 720 and a 300x200 bitmap gives a layout 200
				// wide and 300 high.
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (activity.touchView.scaledBitmap.getHeight() > activity.screenWidth) {
						activity.touchView.setLayoutParams(new ViewGroup.LayoutParams(
								activity.touchView.scaledBitmap.getWidth(), activity.touchView.scaledBitmap
										.getHeight()));
					} else {
						/* 竖屏时图片较小，宽高互换显示 */
						activity.touchView
								.setLayoutParams(new ViewGroup.LayoutParams(
										activity.touchView.scaledBitmap.getHeight(),
										activity.touchView.scaledBitmap.getWidth()));
					}
				} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (activity.touchView.scaledBitmap.getWidth() > activity.screenWidth) {
						activity.touchView.setLayoutParams(new ViewGroup.LayoutParams(
								activity.touchView.scaledBitmap.getWidth(), activity.touchView.scaledBitmap
										.getHeight()));
					} else {
						/* 横屏时图片较小，宽高互换显示 */
						activity.touchView
								.setLayoutParams(new ViewGroup.LayoutParams(
										activity.touchView.scaledBitmap.getHeight(),
										activity.touchView.scaledBitmap.getWidth()));
					}
				}
				activity.paintLayout.addView(activity.touchView);
				activity.touchView.invalidate();
			} catch (OutOfMemoryError e) {
				// If memory runs out before addView, the view is never added to paintLayout; only
				// a collection is requested.
				System.gc();
			}
			break;

		/* 删除图片 */
		case 9:
			new File(activity.imagePaths.get(activity.selectedIndex)).delete();
			activity.finish();
			Intent intentOfCollect = new Intent(activity, CollectFeedBackInfoActivity.class);
			activity.startActivity(intentOfCollect);
			break;

		case 10:
			// activity.imagePaths is not updated here, so the size check uses the pre-delete list.
			// Example: with 3 images, deleting index 1 records galleryPosition 1 and queues 2 to
			// reselect it, while deleting index 2 reselects nothing. The new adapter rescans the
			// outbox folder.
			new File(activity.imagePaths.get(activity.selectedIndex)).delete();
			/* 如果删除的不是最后一张图片，记录删除前的位置并重新选择 */
			if (activity.selectedIndex != activity.imagePaths.size() - 1) {
				activity.galleryPosition = activity.selectedIndex;
				activity.handler.sendEmptyMessage(2);
			}
			activity.gallery.setAdapter(new OutboxGalleryAdapter(activity));
			break;

		/* 隐藏工具栏 */
		case 11:
			// Reverse of the reveal in codes 0 and 3: hides the toolbar and shows instanceText.
			activity.toolbarLayout.setVisibility(View.GONE);
			activity.instanceText.setVisibility(View.VISIBLE);
			break;
		}
	}
}
