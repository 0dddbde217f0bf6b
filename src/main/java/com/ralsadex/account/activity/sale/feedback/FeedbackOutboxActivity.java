/*
 * Lists saved feedback outbox folders and reopens a tapped one in CollectFeedBackInfoActivity. A
 * tap parses the folder's xml file with FeedbackXmlHandler and passes the problem text and email
 * through intent extras and preferences. It then calls deleteFilesIn on the screenshot directory
 * and either moves the folder to getOutboxDir or copies its files into that screenshot directory.
 * A long press opens FeedbackDeleteOutboxActivity, and onResume and onNewIntent rebuild the
 * adapter. Dialog 1201, opened from the popmenu1 click, asks for confirmation through listener
 * classes that receive this activity.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FeedbackOutboxActivity extends TitleBaseActivity implements View.OnClickListener ,
AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private ListView outboxList;
	private FeedbackOutboxAdapter adapter;
	private FeedbackCollector storageHelper;
	FeedbackOutboxLoader outboxManager;
	List<String> outboxPathList;
	private String problemText = "";
	private String feedbackEmail = "";
	private PopupWindow popupWindow;
	private WindowManager windowManager;
	private SAXParser xmlParser = null;
	private InputStream xmlInputStream = null;
	private String selectedPath = "";
	private String selectedXmlPath = "";
	private File selectedFile;
	FeedbackCollector fileHelper;
	Handler handler = new OutboxHandler(this);

	/**
	 * Copies in 5120-byte chunks until read returns -1, overwriting destination. Both streams are
	 * closed in finally, and any IOException propagates to the caller.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		try {
			input = new BufferedInputStream(new FileInputStream(source));
			output = new BufferedOutputStream(new FileOutputStream(destination));
			byte[] bytes = new byte[5120];
			while (true) {
				int byteCount = input.read(bytes);
				if (byteCount == -1) {
					break;
				}
				output.write(bytes, 0, byteCount);
			}
			output.flush();
		} finally {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
	}

	/**
	 * Creates destinationDir if needed and copies only the plain files directly under sourceDir;
	 * subdirectories are skipped.
	 */
	public static void copyDirectory(String sourceDir, String destinationDir)
			throws IOException {
		new File(destinationDir).mkdirs();
		File[] children = new File(sourceDir).listFiles();
		for (int i = 0; i < children.length; i++) {
			if (children[i].isFile()) {
				File destFile = new File(
						new File(destinationDir).getAbsolutePath()
								+ File.separator + children[i].getName());
				copyFile(children[i], destFile);
			}
		}
	}

	/**
	 * Rescans outboxPathList and attaches a new adapter; runs on every onResume, so returning from
	 * the delete screen shows the current folders.
	 */
	private void inflateContent() {
		outboxPathList = outboxManager.scanEntries();
		adapter = new FeedbackOutboxAdapter(this);
		outboxList.setAdapter(adapter);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_feedback_outbox;
	}

	/**
	 * Returns the first child, in listFiles order, whose path ends in the letters xml; for example
	 * info.xml is picked from a.png and info.xml. Returns empty when nothing matches or the
	 * directory cannot be listed, and listFiles order is not guaranteed.
	 */
	public String findXmlFile(String path) {
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				String fullPath = children[i].getPath();
				if (fullPath.substring(fullPath.length() - 3, fullPath.length())
						.equals("xml")) {
					return fullPath;
				}
			}
			return "";
		} else {
			return "";
		}
	}

	@Override
	protected void initContent(Bundle savedInstanceState, View content) {
		setTitleIcon((Drawable) null);
		setBackButtonVisible(true);
		setTitleResId(R.string.sns_feedback_outbox_outbox);
		// No adapter is attached here; inflateContent does that in onResume.
		outboxManager = new FeedbackOutboxLoader(this);
		storageHelper = new FeedbackCollector(this);
		outboxList = (ListView) findViewById(R.id.feedback_outbox_list);
		outboxPathList = outboxManager.scanEntries();
		outboxList.setOnItemClickListener(this);
		outboxList.setOnItemLongClickListener(this);
		fileHelper = new FeedbackCollector(this);
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Moves the whole folder to the path getOutboxDir returns instead of copying it.
	 */
	public void renameOutboxFile(String path) {
		File oldFile = new File(path);
		String newPath = outboxManager.getOutboxDir();
		oldFile.renameTo(new File(newPath));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.popmenu1:
			popupWindow.dismiss();
			showDialog(1201);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String cancel = getResources().getText(R.string.cancel).toString();
		String ok = getResources().getText(R.string.ok).toString();
		AlertDialog dialog = null;
		switch (id) {
		case 1201:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getResources()
					.getText(R.string.sns_feedback_outbox_clearall_v2)
					.toString()).setMessage(
					getResources()
							.getText(
									R.string.sns_feedback_outbox_clearallimage_v2)
									.toString());
			builder.setPositiveButton(cancel,
					new FeedbackOutboxCancelListener(this));
			builder.setNegativeButton(ok, new FeedbackOutboxRetryListener(this));
			dialog = builder.create();
		}
		// Any id other than 1201 yields null, so no dialog is created.
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rescanned so that position indexes the folders as they are now.
		outboxPathList = outboxManager.scanEntries();
		selectedPath = outboxPathList.get(position);
		selectedXmlPath = findXmlFile(selectedPath);
		selectedFile = new File(selectedXmlPath);
		// A missing or empty xml file has length 0, so the tap then does nothing.
		if (selectedFile.length() != 0) {
			try {
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				xmlParser = parserFactory.newSAXParser();
				FeedbackXmlHandler xmlHandler = new FeedbackXmlHandler(this);
				xmlInputStream = new FileInputStream(selectedFile);
				xmlParser.parse(xmlInputStream, xmlHandler);
				// Only the first parsed entry fills the form; with no entries, get(0) throws and
				// the load-failed toast is shown.
				FeedbackOutboxLoader outbox = (FeedbackOutboxLoader) xmlHandler.getEntries().get(0);
				problemText = outbox.getProblem();
				feedbackEmail = outbox.getEmail();
				xmlInputStream.close();
				Intent feedbackIntent = new Intent(this,
						CollectFeedBackInfoActivity.class);
				// 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so a running form instance is reused
				// and the activities above it are closed.
				feedbackIntent.setFlags(67108864);
				feedbackIntent.putExtra("outboxproblem", problemText);
				feedbackIntent.putExtra("feedbackemail", feedbackEmail);
				UserCenterPrefs.putStringChecked(this,"suggestrecord",this.problemText);
				UserCenterPrefs.putString(this, "suggestemail", feedbackEmail);
				File originFile = new File(selectedPath);
				storageHelper.deleteFilesIn(FeedbackPaths
						.getScreenshotDir(this));
				// Names starting with fail, such as failX, are moved out whole; other folders are
				// copied into the screenshot directory and stay in the outbox. A name shorter than
				// four characters makes substring throw, which ends in the catch below.
				if (originFile.getName().substring(0, 4).equals("fail")) {
					FeedbackPaths.currentDir = "";
					renameOutboxFile(selectedPath);
				} else {
					FeedbackPaths.currentDir = "";
					copyDirectory(selectedPath,
							FeedbackPaths.getScreenshotDir(this));
				}
				feedbackIntent.putExtra("fromOutBox", true);
				startActivity(feedbackIntent);
				finish();
			} catch (Exception e) {
				// parser and stream are released in finally
				Logger.error("FeedbackOutboxActivity", e);
				UiHelper.showToastResource(this, R.string.sns_feedback_outbox_load_failed, false);
			} finally {
				// Runs on both paths. Closing the stream a second time after success has no
				// effect, and errors here are ignored.
				try {
					if (xmlParser != null) {
						xmlParser.reset();
					}
					if (xmlInputStream != null) {
						xmlInputStream.close();
					}
				} catch (Exception ee) {
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores the position and opens the delete screen; returning true consumes the press, so
		// no click follows.
		startActivity(new Intent(this, FeedbackDeleteOutboxActivity.class));
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilds the adapter for a reused instance without rescanning outboxPathList.
		adapter = new FeedbackOutboxAdapter(this);
		outboxList.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent homeIntent = new Intent(this, HomeActivity.class);
			// Uses the clear-top flag again; every menu item is reported as handled because true
			// is always returned.
			homeIntent.addFlags(67108864);
			startActivity(homeIntent);
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		inflateContent();
	}
}
