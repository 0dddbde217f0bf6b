/*
 * Backs the delete-outbox list. The constructor loads per-entry image paths, problem texts, dates
 * and entry paths from FeedbackOutboxLoader, all indexed by list position, and marks every
 * position unchecked. getView binds a row from those arrays and then copies checkedStates for that
 * position into checkedPaths, so within this class checkedPaths changes only when a row is drawn.
 * A caller that toggles checkedStates needs the row redrawn before reading checkedPaths.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.account.china.R;
import com.ralsadex.framework.log.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 信息反馈模块 功能：删除发件箱adapter
 * 
 */
public class OutboxDeleteAdapter extends BaseAdapter {

	/** Context */
	private Context context;

	/** ListView中每行中的控件 */
	private ViewHolder holder;

	/** 发件箱数据读取 */
	FeedbackOutboxLoader feedbackStore;

	/** 每项的图片路径，为空时显示默认图标 */
	String[] imagePaths;

	/** 每项的问题描述 */
	String[] problems;

	/**
	 * 每项的日期，长度为11时表示发送失败，首字符为标识
	 */
	String[] dates;
	private LayoutInflater inflater;

	/** 每次加载的文件总数 */
	private List<String> itemPaths;

	/** ListView中每项是否选中 */
	public HashMap<Integer, Boolean> checkedStates;

	/** 保存被选中的path */
	public Set<String> checkedPaths;

	public final int itemLimit = 11;

	/**
	 * The three arrays must be at least as long as itemPaths, since getCount uses itemPaths.size()
	 * and getView indexes every array by the same position.
	 */
	public OutboxDeleteAdapter(Context context) {
		this.context = context;
		feedbackStore = new FeedbackOutboxLoader(this.context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imagePaths = feedbackStore.loadImagePaths();
		problems = feedbackStore.loadProblems();
		dates = feedbackStore.loadDates();
		itemPaths = feedbackStore.scanEntries();
		checkedPaths = new HashSet<String>();
		checkedStates = new HashMap<Integer, Boolean>();
		initCheckedStates();
	}

	/**
	 * init every item's checked state to false
	 * */
	private void initCheckedStates() {
		// Fills keys 0 to size-1; getView unboxes checkedStates.get(position), so a position
		// without an entry would throw NullPointerException.
		for (int i = 0; i < itemPaths.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return itemPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is inflated once and its ViewHolder is stored as the tag, and recycled rows
		// reuse it. holder is a field, so it only refers to the row bound most recently.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_feedback_outbox_delete_list, null);
			holder = new ViewHolder();
			holder.problemText = (TextView) convertView
					.findViewById(R.id.feedback_delete_outbox_list_problem);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.feedback_delete_outbox_list_date);
			holder.resultText = (TextView) convertView
					.findViewById(R.id.feedback_delete_outbox_list_send_result);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.feedback_delete_outbox_list_image);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.feedback_delete_outbox_checkbox);
			convertView.setTag(holder);
		} else { // 根据convertView.getTag()重新获得ViewHolder
			holder = (ViewHolder) convertView.getTag();
		}

		if (problems[position] == null) { // 用户编辑内容为空
			holder.problemText.setText("");
		} else {
			holder.problemText.setText(problems[position]);
		}

		// An 11-character date marks a failed send: its first character is a marker, and
		// substring(1) shows the remaining 10. A date of any other length counts as a success and
		// is shown whole.
		if (dates[position].length() == 11) { // 发送失败
			holder.resultText.setTextColor(Color.rgb(0xe9, 0x40, 0x29));
			holder.resultText
					.setText(context
							.getResources()
							.getString(R.string.sns_feedback_outbox_report_failed));
			holder.dateText.setText(dates[position].substring(1));

		} else { // 发送成功
			holder.resultText.setTextColor(Color.rgb(0x8d, 0x8d, 0x8d));
			holder.resultText
					.setText(context
							.getResources()
							.getString(R.string.sns_feedback_outbox_report_successed));
			holder.dateText.setText(dates[position]);
		}

		// 显示图片
		if (imagePaths[position].equals("")) {
			// An empty path shows ic_mail; a null entry would throw, since equals is called on it.
			holder.thumbnail.setImageResource(R.drawable.ic_mail);
		} else {
			Bitmap bitmap = null;
			try {
				// An inSampleSize of 4 decodes at a quarter of each side, so an 800x600 image
				// becomes 200x150, one sixteenth of the pixels.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				bitmap = BitmapFactory.decodeFile(imagePaths[position], options);

				WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(
						bitmap);
				holder.thumbnail.setImageBitmap(bitmapRef.get());
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		// Sets the checkbox from checkedStates, then adds this row's entry path to checkedPaths or
		// removes it to match.
		holder.checkBox.setChecked(checkedStates.get(position));
		if (checkedStates.get(position)) {
			checkedPaths.add(itemPaths.get(position));
		} else {
			checkedPaths.remove(itemPaths.get(position));
		}
		return convertView;
	}

}
