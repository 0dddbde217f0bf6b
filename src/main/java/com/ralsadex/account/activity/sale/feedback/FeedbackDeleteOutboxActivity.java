/*
 * Lets the user mark feedback outbox folders and delete the marked ones, or delete all of them
 * after a confirm dialog. Row states live in the adapter's checkedStates, keyed by list position;
 * that position is the same index used into outboxPaths, so both must come from one scan. The
 * select-all box and row clicks keep each other in step through selectMode. Deleting a folder
 * whose name matches FeedbackPaths.currentDir clears that shared path.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.framework.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackDeleteOutboxActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,
				CompoundButton.OnCheckedChangeListener {
	private final String TAG = "FeedbackDeleteOutboxActivity";
	private ListView outboxList;
	private OutboxDeleteAdapter adapter;
	private FeedbackOutboxLoader outboxManager;
	private ImageView binImage;
	FeedbackCollector fileHelper;
	private CheckBox selectAllBox;
	private List<String> selectedPaths;
	private List<String> outboxPaths;
	private TextView countText;
	private LinearLayout bottomLayout;
	/**
	 * 0 by default; onItemClick sets 1 when a row is tapped under select-all, so the uncheck that
	 * follows keeps the other rows' states.
	 */
	private int selectMode=0;
	private ImageView successImage;

	private void showClearAllDialog() {
		ConfirmDialogHelper.showConfirmDialog(this,
		R.string.sns_feedback_outbox_clearall_v2,
		R.drawable.ic_warning,
		getResources().getString(R.string.sns_feedback_outbox_clearallimage_v2),
		R.string.ok, R.string.cancel, new DeleteOutboxClickListener(this));
	}

	/**
	 * Rescans the outbox and attaches a new adapter; runs at start and after the selected folders
	 * are deleted.
	 */
	private void loadOutboxList() {
		outboxPaths = outboxManager.scanEntries();
		adapter = new OutboxDeleteAdapter(this);
		outboxList.setAdapter(adapter);
	}

	private void initViews() {
		outboxManager = new FeedbackOutboxLoader(this);
		fileHelper = new FeedbackCollector(this);
		outboxList = (ListView) findViewById(R.id.feedback_delete_outbox_list);
		binImage = (ImageView) findViewById(R.id.sns_feedback_delete_outbox_bin);
		// A blank 50dp footer pads the end of the list; it is added as not selectable, so it takes
		// no row clicks.
		TextView footer = new TextView(this);
		footer.setWidth(-1);
		footer.setHeight(DisplayUtil.dpToPx(this, 50.0F));
		footer.setEnabled(false);
		footer.setFocusable(false);
		footer.setClickable(false);
		outboxList.addFooterView(footer, null, false);
		// 2 is ListView.CHOICE_MODE_MULTIPLE, which lets several rows be checked at once.
		outboxList.setChoiceMode(2);
		binImage.setOnClickListener(this);
		outboxList.setOnItemClickListener(this);
		selectAllBox = (CheckBox) findViewById(R.id.feedback_delete_outbox_title);
		countText = (TextView) findViewById(R.id.feedback_delete_outbox_count);
		successImage = (ImageView) findViewById(R.id.feedback_delete_outbox_success);
		bottomLayout = (LinearLayout) findViewById(R.id.feedback_delete_outbox_ll);
		selectAllBox.setOnCheckedChangeListener(this);
		bottomLayout.setOnClickListener(this);
		successImage.setOnClickListener(this);
		loadOutboxList();
	}

	/**
	 * Deletes each direct child of every scanned folder, then the folder itself, and closes the
	 * screen instead of rescanning.
	 */
	public void deleteAllOutbox() {
		File currentFile = new File(FeedbackPaths.currentDir);
		for (int i = 0; i < outboxPaths.size(); i++) {
			File outboxFile = new File(outboxPaths.get(i));
			File[] children = outboxFile.listFiles();
			// listFiles gives null when the path is not a listable directory, so in that case only
			// the path itself is deleted.
			if (children != null) {
				for (int j = 0; j < children.length; j++)
					new File(outboxFile + File.separator
									+ children[j].getName()).delete();
				outboxFile.delete();
			} else {
				outboxFile.delete();
			}
			// Only the trimmed last names are compared, so a folder named like currentDir clears
			// it even when it sits under another parent.
			if (outboxFile.getName().trim().equals(currentFile.getName().trim())) {
				FeedbackPaths.currentDir = "";
			}
		}
		finish();
	}

	/**
	 * Deletes the folders marked in checkedStates; for example {0:true, 1:false, 2:true} picks
	 * outboxPaths entries 0 and 2. The list is then rescanned and the count refreshed.
	 */
	public void deleteSelectedOutbox() {
		selectedPaths = new ArrayList<String>();
		for (Integer index : adapter.checkedStates.keySet()) {
			if (adapter.checkedStates.get(index).booleanValue()) {
				selectedPaths.add(outboxPaths.get(index));
			}
			Log.d(TAG,	"map is " + index
							+ adapter.checkedStates.get(index));
		}
		File currentFile = new File(FeedbackPaths.currentDir);
		for (int k = 0; k < selectedPaths.size(); k++) {
			File outboxFile = new File(selectedPaths.get(k));
			File[] children = outboxFile.listFiles();
			if (children != null) {
				for (int m = 0; m < children.length; m++)
					new File(outboxFile + File.separator
									+ children[m].getName()).delete();
				outboxFile.delete();
			} else {
				outboxFile.delete();
			}
			if (outboxFile.getName().trim()
					.equals(currentFile.getName().trim())) {
				FeedbackPaths.currentDir = "";
			}
		}
		loadOutboxList();
		updateSelectedCount();
	}

	/**
	 * Rebuilds selectedPaths from the true entries and shows how many there are: two entries give
	 * "2", and no entries give blank text.
	 */
	public void updateSelectedCount() {
		selectedPaths = new ArrayList<String>();
		for (Integer index : adapter.checkedStates.keySet()) {
			if (adapter.checkedStates.get(index).booleanValue()) {
				selectedPaths.add(outboxPaths.get(index));
			}
			Log.d(TAG, "map is " + index
							+ adapter.checkedStates.get(index));
		}
		if (selectedPaths.size() == 0) {
			countText.setText("");
		} else {
			countText.setText(new StringBuilder(String.valueOf(selectedPaths
					.size())).toString());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton,
								 boolean isChecked) {
		// Checking marks every row and adds every path to checkedPaths. Unchecking clears row
		// states only when selectMode is 0, so an uncheck caused by a row click leaves the rows as
		// they are.
		if (selectAllBox.isChecked()) {
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.checkedStates.put(i, true);
				adapter.checkedPaths.add(String.valueOf(outboxPaths.get(i)));
			}
			selectMode = 0;
			binImage.setEnabled(true);
		} else {
			if (selectMode == 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.checkedStates.put(i, false);
				}
				selectMode = 0;
			}
			adapter.checkedPaths.clear();
			binImage.setEnabled(false);
		}
		updateSelectedCount();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sns_feedback_delete_outbox_bin:
			// With select-all on, deletion waits for the confirm dialog; otherwise the marked
			// folders are deleted at once.
			if (selectAllBox.isChecked()) {
				showClearAllDialog();
			} else {
				deleteSelectedOutbox();
			}
			break;
		case R.id.feedback_delete_outbox_ll:
			if (selectAllBox.isChecked()) {
				selectAllBox.setChecked(false);
			} else {
				selectAllBox.setChecked(true);
			}
			break;
		case R.id.feedback_delete_outbox_success:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_delete_outbox);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.d(TAG, new StringBuilder("delset is size ")
				.append(adapter.checkedPaths.size()).toString());
		if (selectAllBox.isChecked())
			selectMode=1;
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
		adapter.checkedStates.put(position,
				Boolean.valueOf(viewHolder.checkBox.isChecked()));
		adapter.notifyDataSetChanged();
		// Any false entry unchecks select-all; only when all entries are true is it checked and
		// this row's path added. setChecked calls onCheckedChanged only when the state actually
		// changes.
		if (adapter.checkedStates.containsValue(false)) {
			selectAllBox.setChecked(false);
		} else {
			selectAllBox.setChecked(true);
			adapter.checkedPaths.add(outboxPaths.get(position));
		}
		// Runs after the select-all change, so it overrides the disabling done in onCheckedChanged
		// while any row is still checked.
		if (adapter.checkedStates.containsValue(true)) {
			binImage.setEnabled(true);
		} else {
			binImage.setEnabled(false);
		}
		updateSelectedCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
