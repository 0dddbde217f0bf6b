/*
 * Collects a feedback message, a reply email and up to eighteen image attachments, and builds the
 * upload intent and network prompts shown on send. Attachments are JPEG files in the directory
 * FeedbackPaths.getScreenshotDir returns. onActivityResult turns camera and gallery results into
 * files through decodeSampledBitmap and saveBitmapToFile, and inflateContent and reloadImageList
 * relist that directory and arrange thumbnail slots by file count. Layout and refresh requests go
 * to handler as queued messages rather than running in place. Draft text moves between the fields
 * and UserCenterPrefs in saveDraft, onNewIntent and onDestroy, with keepInput deciding whether
 * destruction clears it.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.activity.sale.util.ScreenProfile;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.account.ui.SelectDialog;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own TextWatcher, click listener and editor-action listener, so views registered with
 * this activity call back into onTextChanged, onClick and onEditorAction here. The
 * SimpleDateFormat lint suppression covers the default-locale formatters built in onActivityResult
 * and onClick.
 */
@SuppressLint("SimpleDateFormat")
public class CollectFeedBackInfoActivity extends TitleBaseActivity implements
		TextWatcher, OnClickListener, OnEditorActionListener {

	private final String logTag = "CollectFeedBackInfoActivity";

	/**
	 * Created on first use by saveBitmapToFile. That method creates this instance before it reads
	 * the static ScreenProfile resolution flags, which are read from the class and not from this
	 * field.
	 */
	private ScreenProfile imageConfig;

	/**
	 * Message field. Together with emailEdit it decides whether sendButton is enabled, saveDraft
	 * stores its text under recordKey, and onCreateDialog copies it into uploadIntent.
	 */
	EditText problemEdit;
	EditText emailEdit;

	/**
	 * Enabled and restyled in this class through enableSendButton and disableSendButton, which
	 * change background, enabled state and text color together.
	 */
	Button sendButton;
	/**
	 * Row containers toggled by the layout methods. Going by which thumbnails each branch fills,
	 * inflateContent uses imageRow1 to imageRow5 as rows of three slots (thumb1 to thumb3 up to
	 * thumb13 to thumb15). reloadImageList shows only imageRow1 and imageRow2, which go with
	 * thumb1 to thumb6 and thumb7 to thumb12.
	 */
	LinearLayout imageRow1;
	LinearLayout imageRow2;
	LinearLayout imageRow3;
	LinearLayout imageRow4;
	LinearLayout imageRow5;
	/**
	 * Gets the add-image background for 0 to 17 listed images and the preview background once 18
	 * or more are listed, in both layout methods.
	 */
	FrameLayout photoContainer;
	/**
	 * Frames shown one at a time as the count grows. In reloadImageList, photoFrame1 to
	 * photoFrame5 appear as thumb13 to thumb17 fill. inflateContent uses only photoFrame4 and
	 * photoFrame5, which appear with thumb16 and thumb17, and it does not touch photoFrame1 to
	 * photoFrame3.
	 */
	FrameLayout photoFrame1;
	FrameLayout photoFrame2;
	FrameLayout photoFrame3;
	FrameLayout photoFrame4;
	FrameLayout photoFrame5;

	FrameLayout photoFrame6;
	FrameLayout photoFrame7;
	FrameLayout photoFrame8;
	FrameLayout photoFrame9;
	FrameLayout photoFrame10;
	FrameLayout photoFrame11;
	FrameLayout photoFrame12;
	FrameLayout photoFrame13;
	FrameLayout photoFrame14;
	FrameLayout photoFrame15;
	FrameLayout photoFrame16;
	FrameLayout photoFrame17;

	/**
	 * Eighteen thumbnail slots. Each layout branch decodes imagePaths entries in list order into a
	 * consecutive run of slots, so index 0 sits in the lowest slot of the run. thumb18 is made
	 * visible only in the branch for 18 or more files.
	 */
	ImageView thumb1;
	ImageView thumb2;
	ImageView thumb3;
	ImageView thumb4;
	ImageView thumb5;
	ImageView thumb6;
	ImageView thumb7;
	ImageView thumb8;
	ImageView thumb9;
	ImageView thumb10;
	ImageView thumb11;
	ImageView thumb12;
	ImageView thumb13;
	ImageView thumb14;
	ImageView thumb15;
	ImageView thumb16;
	ImageView thumb17;
	ImageView thumb18;

	/**
	 * Delete button k goes with thumb k. Whenever a branch loads an image into thumb k, it
	 * attaches a listener built from this activity to deleteButton k. Buttons in slots a branch
	 * does not use keep any listener attached by an earlier pass.
	 */
	Button deleteButton1;
	Button deleteButton2;
	Button deleteButton3;
	Button deleteButton4;
	Button deleteButton5;
	Button deleteButton6;
	Button deleteButton7;
	Button deleteButton8;
	Button deleteButton9;
	Button deleteButton10;
	Button deleteButton11;
	Button deleteButton12;
	Button deleteButton13;
	Button deleteButton14;
	Button deleteButton15;
	Button deleteButton16;
	Button deleteButton17;
	Button deleteButton18;

	/**
	 * Given the insert tip string only in the zero-image branches. Other branches leave its text
	 * as it was.
	 */
	TextView insertTipText;
	/**
	 * Visible for 0 to 17 images. It is hidden only in the 18-or-more branch, the same branch that
	 * reveals thumb18 and deleteButton18.
	 */
	ImageView emptyImageIcon;
	/**
	 * Built by initPopupMenu, as wide as the screen and 50 dp high.
	 */
	PopupWindow menuPopup;
	WindowManager windowManager;
	/**
	 * Reassigned from FeedbackPaths.getScreenshotDir at the start of both layout methods, so it
	 * holds the directory used by the last layout pass. onActivityResult declares a local of the
	 * same name and does not touch this field.
	 */
	private String imageDirPath;
	/**
	 * Request codes compared with onActivityResult's requestCode. They are compile-time constants,
	 * which is what lets them serve as case labels there; removing final or replacing the literal
	 * initializer would stop the switch from compiling.
	 */
	private final int requestCamera = 2;
	private final int requestGallery = 3;
	protected final int defaultMode = 0;
	private final int pickModeTwo = 2;
	private final int pickModeOne = 1;
	private final int pickModeZero = 0;
	private final int pickModeNone = 0;
	/**
	 * Dialog ids passed to showDialog and matched in the switch in onCreateDialog. Like the
	 * request codes, they must stay constant expressions to be case labels. An id not listed there
	 * gets an empty AlertDialog.
	 */
	private final int dialogInsertPhoto = 1301;
	private final int dialogThanks = 1302;
	private final int dialogPhoneNetwork = 1303;
	private final int dialogThanksAlt = 1304;
	private final int dialogRoamNetwork = 1305;
	private final int dialogNoNetwork = 1306;
	/**
	 * Message codes sent to handler. initContent and onConfigurationChanged post msgInitView.
	 * onResume and onConfigurationChanged post msgRefreshPreview. saveBitmapToFile posts
	 * msgImageSaved after writing a file, and deleteImageFile posts msgImageDeleted after a delete
	 * attempt. How each code is acted on is decided in FeedbackInfoHandler.
	 */
	private final int msgInitView = 1216;
	private final int msgRefreshPreview = 1220;
	private final int msgSendResult = 1212;
	private final int msgImageSaved = 1214;
	private final int msgImageDeleted = 1215;
	/**
	 * Preference key for the draft message. The email draft uses the literal key suggestemail.
	 * saveDraft, onDestroy and onNewIntent all use this same pair of keys.
	 */
	private final String recordKey = "suggestrecord";

	/**
	 * Set from the fromOutBox and fromScreenShot extras in onNewIntent. When both are false,
	 * inflateContent's first pass empties the image directory, and onNewIntent clears both text
	 * fields.
	 */
	boolean fromOutbox;
	boolean fromScreenShot;

	/**
	 * Stays true until inflateContent takes its wiping branch. That branch turns it false, so
	 * later passes list the directory instead of emptying it.
	 */
	boolean firstLoad = true;

	/**
	 * Rebuilt by onCreateDialog, targeting FeedbackUploadService. It carries the feedbackupload,
	 * feedbackmessage and feedbackEmail extras, taken from the fields at the moment the dialog is
	 * created.
	 */
	Intent uploadIntent;
	Intent launchIntent = null;
	Intent outboxIntent = null;
	/**
	 * Fourteen-digit timestamp set when the send button is clicked. It is set before the email is
	 * checked, so it changes even when validation then fails.
	 */
	String sendTime;
	/**
	 * Paths of the latest camera and gallery result files. onActivityResult builds each as a
	 * prefix, the 14 timestamp digits and .jpg.
	 */
	private String cameraImagePath = "";
	private String galleryImagePath = "";
	/**
	 * Filled from intent extras in onNewIntent. Both must be non-null for the outbox text to go
	 * into the fields; otherwise the saved draft is loaded.
	 */
	private String outboxProblem = "";
	private String outboxEmail = "";
	/**
	 * Item labels handed to the insert-photo SelectDialog in onCreateDialog.
	 */
	String[] dialogItems = null;
	int selectedIndex = 0;

	Drawable placeholderDrawable;
	/**
	 * Current attachment list, in the order File.listFiles returned, which that API does not
	 * promise to be sorted. Layout branches index it directly and showImage sends an index into
	 * it, so its order decides which slot holds which image.
	 */
	List<String> imagePaths = null;
	/**
	 * Supplies the scaling matrices in saveBitmapToFile, and the screen width and dp conversion in
	 * initPopupMenu. Both methods need it set before they run.
	 */
	FeedbackCollector imageScaler;
	/**
	 * After each saved image, its sending and pending counts are summed to detect that all
	 * eighteen places are taken.
	 */
	FeedbackOutboxLoader attachmentCounter;

	/**
	 * Layout and refresh work is routed through this handler's message queue. Messages sent one
	 * after another with no delay, as in onConfigurationChanged, are handled in the order they
	 * were sent.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new FeedbackInfoHandler(this);

	/**
	 * When false, onDestroy wipes both fields and both draft preferences. When true, the draft
	 * written by onPause survives destruction.
	 */
	boolean keepInput = false;

	protected LinearLayout bodyLayout;

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * s is the new text of whichever watched field changed. The button is enabled only when s and
	 * both fields are non-empty, so clearing either field disables it on that change. The email
	 * format is not checked here; that happens in onClick.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(s.toString())
				&& !TextUtils.isEmpty(emailEdit.getText())
				&& !TextUtils.isEmpty(problemEdit.getText())) {
			enableSendButton();
		} else {
			disableSendButton();
		}
	}

	/**
	 * Decodes a file with a sample size picked from the file's length; a larger sample size
	 * divides both dimensions, trading detail for memory. synchronized makes calls on the same
	 * activity run one at a time.
	 */
	public synchronized Bitmap decodeSampledBitmap(final String pathName) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Larger files (counted in 1 KB chunks) are decoded with a coarser sample size
		long s = countFileChunks(pathName);
		// Worked example: a 300 KB file gives about 300 chunks. That passes 256 but not 1024, so
		// inSampleSize is 3. BitmapFactory rounds a sample size that is not a power of two down to
		// one, so this decodes at half width and height. An unreadable path counts as 0 chunks and
		// falls through to 1.
		if (s >= 1024L) {
			options.inSampleSize = 4;
		} else if (s >= 256L) {
			options.inSampleSize = 3;
		} else if (s >= 128L) {
			options.inSampleSize = 2;
		} else {
			options.inSampleSize = 1;
		}
		// A null result goes on to saveBitmapToFile. Dereferencing it there lands in that method's
		// own catch, where it is only logged.
		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * Counts the read calls that return data into a 1024-byte buffer, which approximates the size
	 * in KB. For example, a 2500-byte file read in full buffers gives 1024, 1024 and 452 bytes, so
	 * 3. Any exception, including a missing file or a null path, is logged, and the count reached
	 * so far is returned: 0 if the file never opened.
	 */
	public long countFileChunks(String path) {
		int chunkCount = 0;

		try {
			InputStream is = new FileInputStream(path);
			byte[] buf = new byte[1024];

			while (is.read(buf) > 0) {
				chunkCount++;
			}

			is.close();
		} catch (Exception e) {
			Logger.logException(e);
		}

		return chunkCount;
	}

	/**
	 * Same rule as onTextChanged, but it reads both fields directly. Both layout methods call it
	 * from finally, so the button matches the fields even when thumbnail loading threw.
	 */
	private void updateSendButtonState() {
		if (!TextUtils.isEmpty(emailEdit.getText().toString())
				&& !TextUtils.isEmpty(problemEdit.getText().toString())) {
			enableSendButton();
		} else {
			disableSendButton();
		}
	}

	/**
	 * Sets the disabled background, blocks clicks and greys the text. enableSendButton reverses
	 * all three; if only some were changed, the button would look active while ignoring taps, or
	 * the other way round.
	 */
	private void disableSendButton() {
		sendButton.setBackgroundResource(R.drawable.blue_button_disabled);
		sendButton.setEnabled(false);
		sendButton.setTextColor(getResources().getColor(
				R.color.gray_highlight_text));
	}


	private void enableSendButton() {
		sendButton.setBackgroundResource(R.drawable.blue_button_selector);
		sendButton.setEnabled(true);
		sendButton.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Returns null when dirPath is null, or when listFiles returns null because the path is not a
	 * readable directory; otherwise it returns a list that may be empty. Matching compares the
	 * last three characters of the full path and is case-sensitive: a.jpg and xjpg match, a.JPG
	 * and a.jpeg do not. The local list shadows the field, and callers assign the result
	 * themselves.
	 */
	public List<String> listJpgFiles(String dirPath) {
		List<String> imagePaths = null;
		if (dirPath != null) {
			imagePaths = new ArrayList<String>();
			File streamFiles = new File(dirPath);
			File list[] = streamFiles.listFiles();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					String path = list[i].getPath();
					String postfix = path.substring(path.length() - 3,
							path.length());
					if (postfix.equals("jpg")) {
						imagePaths.add(path);
					}
				}
				return imagePaths;
			}
		}
		// Reached for a null dirPath or an unlistable directory. Both layout methods then call
		// size() on the null inside their try, so the failure is logged, and their finally still
		// updates the send button.
		return null;
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column, decodes that file
	 * with a size-based sample and writes it as the attachment imageFile. If several rows come
	 * back, the last row's path is used. A null cursor or a cursor without a DATA column throws
	 * inside the try; the catch then closes the cursor if it is still open and shows the no-image
	 * toast.
	 */
	private void loadImageFromUri(Uri imageUri, String imageFile) {
		Cursor imageCursor = null;
		try {
			String origImagePath = null;

			imageCursor = getContentResolver().query(imageUri, null,
					null, null, null);

			while (imageCursor.moveToNext()) {
				origImagePath = imageCursor.getString(imageCursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
			}

			// The cursor is closed before the slower decode and write. The catch closes it only
			// when the exception came before this line.
			imageCursor.close();
			Bitmap imageBitmap = decodeSampledBitmap(origImagePath);
			// saveBitmapToFile catches its own failures. A bitmap that could not be decoded is
			// therefore logged there and never reaches this method's catch or its toast.
			saveBitmapToFile(imageBitmap, imageFile);
		} catch (Exception e) {
			if (imageCursor != null && !imageCursor.isClosed()) {
				imageCursor.close();
			}
			UiHelper.showToastResource(this,
					R.string.sns_feedback_float_no_image, false);
			Logger.logException(e);
		}

	}

	/**
	 * Scales image with a matrix chosen by screen resolution and orientation, compresses it to
	 * JPEG in memory, writes the bytes to imageFile and then posts msgImageSaved. A null image, a
	 * scaling failure or a write failure is logged by the catch. In that case no message is
	 * posted, because the post comes after the write.
	 */
	public void saveBitmapToFile(Bitmap image, String imageFile) {
		RandomAccessFile outputFile = null;
		ByteArrayOutputStream memoryBuffer = null;
		File destinationFile = new File(imageFile);
		try {
			Matrix matrix = new Matrix();
			WeakReference<Bitmap> bm = new WeakReference<Bitmap>(image);
			memoryBuffer = new ByteArrayOutputStream();
			int imgWidth = bm.get().getWidth();
			int imgHeight = bm.get().getHeight();

			// Target values passed to the scaler. Each equals the second figure in the name of the
			// matching ScreenProfile flag, for example 1280 for isRes720x1280. How the scaler uses
			// the value is decided in FeedbackCollector.
			final int PROPER_IMAGE_WIDTH = 800;
			final int PROPER_IMAGE_WIDTH2 = 854;
			final int PROPER_IMAGE_WIDTH3 = 960;
			final int PROPER_IMAGE_WIDTH4 = 1184;
			final int PROPER_IMAGE_WIDTH5 = 1280;
			final int PROPER_IMAGE_WIDTH6 = 1920;

			if (imageConfig == null) {
				imageConfig = new ScreenProfile(this);
			}

			// The first flag that is true wins. In landscape the Alt scaler method is used, and in
			// portrait the plain one, each with the same target value. When no flag is set, the
			// final else uses 800, so a screen matching no flag is treated like 480x800.
			if (ScreenProfile.isRes480x800) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					imageScaler.scaleMatrixForResolutionAlt(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH);
				else
					imageScaler.scaleMatrixForResolution(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH);
			} else if (ScreenProfile.isRes480x854) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					imageScaler.scaleMatrixForResolutionAlt(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH2);
				else
					imageScaler.scaleMatrixForResolution(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH2);
			} else if (ScreenProfile.isRes540x960) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					imageScaler.scaleMatrixForResolutionAlt(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH3);
				else
					imageScaler.scaleMatrixForResolution(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH3);
			} else if (ScreenProfile.isRes720x1184) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					imageScaler.scaleMatrixForResolutionAlt(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH4);
				else
					imageScaler.scaleMatrixForResolution(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH4);
			} else if (ScreenProfile.isRes720x1280) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)

					imageScaler.scaleMatrixForResolutionAlt(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH5);
				else
					imageScaler.scaleMatrixForResolution(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH5);
			} else if (ScreenProfile.isRes1080x1920) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					imageScaler.scaleMatrixForResolutionAlt(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH6);
				} else
					imageScaler.scaleMatrixForResolution(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH6);

			} else {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					imageScaler.scaleMatrixForResolutionAlt(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH);
				else
					imageScaler.scaleMatrixForResolution(imgWidth, imgHeight,
							matrix, PROPER_IMAGE_WIDTH);
			}

			// createBitmap applies the matrix to the whole source bitmap with filtering on.
			// Whatever the scaler put into the matrix is baked into this new bitmap.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bm.get(), 0, 0, bm.get()
					.getWidth(), bm.get().getHeight(), matrix, true);
			WeakReference<Bitmap> rotatedStreamBitmap = new WeakReference<Bitmap>(
					rotatedBitmap);
			// Quality 100 is the highest JPEG setting. The whole encoded image is buffered in
			// memory before any file is opened, so a failure while encoding leaves no file behind.
			rotatedStreamBitmap.get().compress(Bitmap.CompressFormat.JPEG, 100,
					memoryBuffer);
			byte[] outputData = memoryBuffer.toByteArray();
			// Mode rw creates the file when it does not exist and writes from offset 0. File names
			// carry a timestamp to the second, so each new result normally gets a new file.
			outputFile = new RandomAccessFile(destinationFile, "rw");
			outputFile.write(outputData);
			// Posted only after the bytes are written, so when the handler acts on msgImageSaved
			// the new file is already in the directory.
			handler.sendEmptyMessage(msgImageSaved);
			// All 18 image slots are in use
			if (attachmentCounter.countSendingImages()
					+ attachmentCounter.countPendingImages() == 18) {
				// The screenshotshow preference is set to 0, and the full prompt shown, only when
				// the two counts sum to exactly 18; a sum of 17 or 19 does neither.
				UserCenterPrefs.putInt(this, "screenshotshow", 0);
				Toast.makeText(
						this,
						getResources().getText(
								R.string.sns_feedback_full_prompt).toString(),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			// Runs whether or not the write succeeded. A failure while closing is logged and not
			// rethrown.
			try {
				if (memoryBuffer != null) {
					memoryBuffer.close();
				}
				if (null != outputFile) {
					outputFile.close();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Queues msgInitView instead of laying out the views here, so that work runs on a later turn
	 * of the handler's queue, after this call has returned.
	 */
	@Override
	protected void initContent(Bundle savedInstanceState, View contentView) {
		handler.sendEmptyMessage(msgInitView);
	}

	/**
	 * Decodes fileName with the caller's options and puts the result into outputView. Both layout
	 * methods pass inSampleSize 4, so a 1920 by 1080 file decodes to 480 by 270.
	 */
	public void loadThumbnail(String fileName, Matrix transformer,
			ImageView outputView, BitmapFactory.Options options) {
		Bitmap originalImage = null;
		originalImage = BitmapFactory.decodeFile(fileName, options);
		WeakReference<Bitmap> streamImage = new WeakReference<Bitmap>(
				originalImage);
		outputView.setImageBitmap(streamImage.get());
	}

	/**
	 * Posts msgImageDeleted after the delete attempt in either case. File.delete reports failure
	 * only by returning false.
	 */
	public void deleteImageFile(String fileName) {
		File streamFile = new File(fileName);
		streamFile.delete();
		handler.sendEmptyMessage(msgImageDeleted);
	}

	/** Opens the image browser at the given attachment (it lists the same directory). */
	public void showImage(String fileName) {
		Intent intent = new Intent(this, FeedbackBrowerActivity.class);
		// indexOf gives -1 when fileName is not in imagePaths, and the browser then receives that
		// -1.
		intent.putExtra("galleryposition", imagePaths.indexOf(fileName));
		startActivity(intent);
	}

	/**
	 * Relists the directory and redraws the thumbnail grid, with one branch for each count from 0
	 * to 17 and one for 18 or more. Each branch puts imagePaths index i into consecutive slots and
	 * gives the matching delete button the ItemClickIndex listener numbered i. Worked example for
	 * 3 images: thumb15, thumb16 and thumb17 get indexes 0, 1 and 2; photoFrame3 to photoFrame5
	 * show; both rows hide; and deleteButton15 gets ItemClickIndex0A.
	 */
	public void reloadImageList() {
		Matrix transformer = new Matrix();
		BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
		sampleOptions.inSampleSize = 4;
		imageDirPath = FeedbackPaths.getScreenshotDir(this);
		// clear empties the old list object before the field is replaced, so any other holder of
		// that list sees it empty rather than stale.
		if (imagePaths != null) {
			imagePaths.clear();
			imagePaths = listJpgFiles(imageDirPath);
		} else {
			imagePaths = listJpgFiles(imageDirPath);
		}
		// A null list from listJpgFiles throws on size() inside this try and is only logged.
		// finally still runs updateSendButtonState.
		try {
			// Hides both rows, all five frames and the eighteenth slot, and shows the insert tip.
			// Bitmaps loaded by an earlier pass are not cleared here; only their containers are
			// hidden.
			if (imagePaths.size() == 0) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame1.setVisibility(View.GONE);
				photoFrame2.setVisibility(View.GONE);
				photoFrame3.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				insertTipText.setText(getResources().getString(R.string.sns_feedback_info_insert_tip));
			} else if (imagePaths.size() == 1) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				photoFrame1.setVisibility(View.GONE);
				photoFrame2.setVisibility(View.GONE);
				photoFrame3.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb17, sampleOptions);
				deleteButton17.setOnClickListener(new ItemClickIndex0A(this));
			} else if (imagePaths.size() == 2) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				photoFrame1.setVisibility(View.GONE);
				photoFrame2.setVisibility(View.GONE);
				photoFrame3.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb17, sampleOptions);
				deleteButton17.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex0A(this));
			} else if (imagePaths.size() == 3) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				photoFrame1.setVisibility(View.GONE);
				photoFrame2.setVisibility(View.GONE);
				photoFrame3.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb17, sampleOptions);
				deleteButton15.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex2A(this));
			} else if (imagePaths.size() == 4) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				photoFrame1.setVisibility(View.GONE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb17, sampleOptions);
				deleteButton14.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex3A(this));
			} else if (imagePaths.size() == 5) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb17, sampleOptions);
				deleteButton13.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex4A(this));
			} else if (imagePaths.size() == 6) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.GONE);
				photoFrame2.setVisibility(View.GONE);
				photoFrame3.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb12, sampleOptions);
				deleteButton7.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex5A(this));
			} else if (imagePaths.size() == 7) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.GONE);
				photoFrame3.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb13, sampleOptions);
				deleteButton7.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex6A(this));
			} else if (imagePaths.size() == 8) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb14, sampleOptions);
				deleteButton7.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex7A(this));
			} else if (imagePaths.size() == 9) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb15, sampleOptions);
				deleteButton7.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex8A(this));
			} else if (imagePaths.size() == 10) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb16, sampleOptions);
				deleteButton7.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex9A(this));
			} else if (imagePaths.size() == 11) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb17, sampleOptions);
				deleteButton7.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex10A(this));
			} else if (imagePaths.size() == 12) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.GONE);
				photoFrame2.setVisibility(View.GONE);
				photoFrame3.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
			} else if (imagePaths.size() == 13) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.GONE);
				photoFrame3.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb13, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex12A(this));
			} else if (imagePaths.size() == 14) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(13), transformer, thumb14, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex12A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex13A(this));
			} else if (imagePaths.size() == 15) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(13), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(14), transformer, thumb15, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex12A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex13A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex14A(this));
			} else if (imagePaths.size() == 16) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(13), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(14), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(15), transformer, thumb16, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex12A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex13A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex14A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex15A(this));
			} else if (imagePaths.size() == 17) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(13), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(14), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(15), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(16), transformer, thumb17, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex12A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex13A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex14A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex15A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex16A(this));
			} else {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_preview_bg);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				photoFrame1.setVisibility(View.VISIBLE);
				photoFrame2.setVisibility(View.VISIBLE);
				photoFrame3.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				deleteButton18.setVisibility(View.VISIBLE);
				thumb18.setVisibility(View.VISIBLE);
				emptyImageIcon.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(13), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(14), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(15), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(16), transformer, thumb17, sampleOptions);
				loadThumbnail(imagePaths.get(17), transformer, thumb18, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex12A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex13A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex14A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex15A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex16A(this));
				deleteButton18.setOnClickListener(new ItemClickIndex17A(this));
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			updateSendButtonState();
		}
	}

	/**
	 * Layout resource handed to the base activity for the content area.
	 */
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_feedback_info;
	}


	/**
	 * First-pass layout. Unlike reloadImageList, it can empty the image directory, and it arranges
	 * slots as five rows of three plus photoFrame4 and photoFrame5, going by which thumbnails each
	 * branch fills. For 1 to 17 images, the run of slots ends at thumb15, thumb16 or thumb17 and
	 * grows upward a row at a time. Worked example for 7 images: imageRow4, imageRow5 and
	 * photoFrame4 show, and thumb10 to thumb16 hold indexes 0 to 6.
	 */
	public void inflateContent() {

		imageDirPath = FeedbackPaths.getScreenshotDir(this);
		// On first entry the old images are removed unless opened from the outbox or a screenshot
		if (firstLoad && !fromOutbox && !fromScreenShot) {
			// imagePaths starts empty, and every file in the directory is deleted, not only jpg
			// files. This pass therefore takes the zero-image branch below.
			imagePaths = new ArrayList<String>();
			File[] files = new File(imageDirPath).listFiles();
			for (File file : files) {
				file.delete();
			}
			// firstLoad is true whenever this line runs, so the expression stores false. Later
			// calls of this method list the directory instead of clearing it.
			firstLoad = !firstLoad ? true : false;
		} else {
			// Taken for outbox or screenshot entries, and for every call after the first wipe;
			// existing files are kept and listed.
			imagePaths = listJpgFiles(imageDirPath);
		}

		Matrix transformer = new Matrix();
		BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
		sampleOptions.inSampleSize = 4;
		try {
			// Hides all five rows and both frames and shows the insert tip.
			if (imagePaths.size() == 0) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.GONE);
				imageRow4.setVisibility(View.GONE);
				imageRow5.setVisibility(View.GONE);
				insertTipText.setText(getResources().getString(R.string.sns_feedback_info_insert_tip));
			} else if (imagePaths.size() == 1) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.GONE);
				imageRow4.setVisibility(View.GONE);
				imageRow5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb17, sampleOptions);
				deleteButton17.setOnClickListener(new ItemClickIndex0A(this));
			} else if (imagePaths.size() == 2) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.GONE);
				imageRow4.setVisibility(View.GONE);
				imageRow5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb17, sampleOptions);
				deleteButton17.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex0D(this));
			} else if (imagePaths.size() == 3) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.GONE);
				imageRow4.setVisibility(View.GONE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.GONE);
				photoFrame5.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb15, sampleOptions);
				deleteButton13.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex2A(this));
			} else if (imagePaths.size() == 4) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.GONE);
				imageRow4.setVisibility(View.GONE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb16, sampleOptions);
				deleteButton13.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton15.setOnClickListener(new PathClickListener27(this));
				deleteButton16.setOnClickListener(new ItemClickIndex3A(this));
			} else if (imagePaths.size() == 5) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.GONE);
				imageRow4.setVisibility(View.GONE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb17, sampleOptions);
				deleteButton13.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton14.setOnClickListener(new PathClickListener9(this));
				deleteButton15.setOnClickListener(new PathClickListener20(this));
				deleteButton16.setOnClickListener(new PathClickListener32(this));
				deleteButton17.setOnClickListener(new ItemClickIndex4A(this));
			} else if (imagePaths.size() == 6) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.GONE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb15, sampleOptions);
				deleteButton10.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex5A(this));
			} else if (imagePaths.size() == 7) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.GONE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb16, sampleOptions);
				deleteButton10.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex6A(this));
			} else if (imagePaths.size() == 8) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.GONE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb17, sampleOptions);
				deleteButton10.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex3B(this));
				deleteButton14.setOnClickListener(new ItemClickIndex4B(this));
				deleteButton15.setOnClickListener(new ItemClickIndex5B(this));
				deleteButton16.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex7C(this));
			} else if (imagePaths.size() == 9) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.VISIBLE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb15, sampleOptions);
				deleteButton7.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex8A(this));
			} else if (imagePaths.size() == 10) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.VISIBLE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb16, sampleOptions);
				deleteButton7.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex9A(this));
			} else if (imagePaths.size() == 11) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.GONE);
				imageRow3.setVisibility(View.VISIBLE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb17, sampleOptions);
				deleteButton7.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex10A(this));
			} else if (imagePaths.size() == 12) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.VISIBLE);
				imageRow3.setVisibility(View.VISIBLE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb15, sampleOptions);
				deleteButton4.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex11A(this));
			} else if (imagePaths.size() == 13) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.VISIBLE);
				imageRow3.setVisibility(View.VISIBLE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb16, sampleOptions);
				deleteButton4.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex12A(this));
			} else if (imagePaths.size() == 14) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.GONE);
				imageRow2.setVisibility(View.VISIBLE);
				imageRow3.setVisibility(View.VISIBLE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(13), transformer, thumb17, sampleOptions);
				deleteButton4.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex12A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex13A(this));
			} else if (imagePaths.size() == 15) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				imageRow3.setVisibility(View.VISIBLE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(13), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(14), transformer, thumb15, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex12A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex13A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex14A(this));
			} else if (imagePaths.size() == 16) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				emptyImageIcon.setVisibility(View.VISIBLE);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				imageRow3.setVisibility(View.VISIBLE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.GONE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(13), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(14), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(15), transformer, thumb16, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex12A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex13A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex14A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex15A(this));
			} else if (imagePaths.size() == 17) {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_info_addimage);
				emptyImageIcon.setVisibility(View.VISIBLE);
				deleteButton18.setVisibility(View.GONE);
				thumb18.setVisibility(View.GONE);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				imageRow3.setVisibility(View.VISIBLE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(13), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(14), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(15), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(16), transformer, thumb17, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex12A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex13A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex14A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex15A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex16A(this));
			} else {
				photoContainer.setBackgroundResource(R.drawable.sns_feedback_preview_bg);
				imageRow1.setVisibility(View.VISIBLE);
				imageRow2.setVisibility(View.VISIBLE);
				imageRow3.setVisibility(View.VISIBLE);
				imageRow4.setVisibility(View.VISIBLE);
				imageRow5.setVisibility(View.VISIBLE);
				photoFrame5.setVisibility(View.VISIBLE);
				photoFrame4.setVisibility(View.VISIBLE);
				deleteButton18.setVisibility(View.VISIBLE);
				thumb18.setVisibility(View.VISIBLE);
				emptyImageIcon.setVisibility(View.GONE);
				loadThumbnail(imagePaths.get(0), transformer, thumb1, sampleOptions);
				loadThumbnail(imagePaths.get(1), transformer, thumb2, sampleOptions);
				loadThumbnail(imagePaths.get(2), transformer, thumb3, sampleOptions);
				loadThumbnail(imagePaths.get(3), transformer, thumb4, sampleOptions);
				loadThumbnail(imagePaths.get(4), transformer, thumb5, sampleOptions);
				loadThumbnail(imagePaths.get(5), transformer, thumb6, sampleOptions);
				loadThumbnail(imagePaths.get(6), transformer, thumb7, sampleOptions);
				loadThumbnail(imagePaths.get(7), transformer, thumb8, sampleOptions);
				loadThumbnail(imagePaths.get(8), transformer, thumb9, sampleOptions);
				loadThumbnail(imagePaths.get(9), transformer, thumb10, sampleOptions);
				loadThumbnail(imagePaths.get(10), transformer, thumb11, sampleOptions);
				loadThumbnail(imagePaths.get(11), transformer, thumb12, sampleOptions);
				loadThumbnail(imagePaths.get(12), transformer, thumb13, sampleOptions);
				loadThumbnail(imagePaths.get(13), transformer, thumb14, sampleOptions);
				loadThumbnail(imagePaths.get(14), transformer, thumb15, sampleOptions);
				loadThumbnail(imagePaths.get(15), transformer, thumb16, sampleOptions);
				loadThumbnail(imagePaths.get(16), transformer, thumb17, sampleOptions);
				loadThumbnail(imagePaths.get(17), transformer, thumb18, sampleOptions);
				deleteButton1.setOnClickListener(new ItemClickIndex0A(this));
				deleteButton2.setOnClickListener(new ItemClickIndex1A(this));
				deleteButton3.setOnClickListener(new ItemClickIndex2A(this));
				deleteButton4.setOnClickListener(new ItemClickIndex3A(this));
				deleteButton5.setOnClickListener(new ItemClickIndex4A(this));
				deleteButton6.setOnClickListener(new ItemClickIndex5A(this));
				deleteButton7.setOnClickListener(new ItemClickIndex6A(this));
				deleteButton8.setOnClickListener(new ItemClickIndex7A(this));
				deleteButton9.setOnClickListener(new ItemClickIndex8A(this));
				deleteButton10.setOnClickListener(new ItemClickIndex9A(this));
				deleteButton11.setOnClickListener(new ItemClickIndex10A(this));
				deleteButton12.setOnClickListener(new ItemClickIndex11A(this));
				deleteButton13.setOnClickListener(new ItemClickIndex12A(this));
				deleteButton14.setOnClickListener(new ItemClickIndex13A(this));
				deleteButton15.setOnClickListener(new ItemClickIndex14A(this));
				deleteButton16.setOnClickListener(new ItemClickIndex15A(this));
				deleteButton17.setOnClickListener(new ItemClickIndex16A(this));
				deleteButton18.setOnClickListener(new ItemClickIndex17A(this));
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			updateSendButtonState();
		}

	}

	/**
	 * Layout resource for the right-hand part of the title bar, supplied to the base activity.
	 */
	@Override
	protected int getRightTitleLayoutId() {
		return R.layout.title_bar_right_more;
	}

	public boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.\\w+");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Builds the popup before wiring the more button, so menuPopup already exists when the
	 * button's listener is attached. Through initPopupMenu, it needs imageScaler to be set.
	 */
	protected void initTitleBar() {
		initPopupMenu();
		findViewById(R.id.more_ib).setOnClickListener(
				new MoreMenuShowListener(this));
	}

	/**
	 * Inflates the menu with no parent, so layout parameters on its root are not applied. The
	 * popup's own size, screen width by 50 dp from imageScaler, decides its extent.
	 */
	@SuppressLint("InflateParams")
	protected void initPopupMenu() {
		View menuContent = LayoutInflater.from(this).inflate(
				R.layout.view_feedback_menu, null);
		menuPopup = new PopupWindow(menuContent,
				imageScaler.getScreenWidth(this),
				imageScaler.dpToPx(50, this));
		// Focusable plus outside-touchable lets a tap outside or the back key dismiss the popup.
		// On older platform versions that also needs a background, which the empty, transparent
		// ColorDrawable supplies without drawing anything visible.
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setBackgroundDrawable(new ColorDrawable());
		View outBoxView = menuContent.findViewById(R.id.outbox_tv);
		outBoxView.setOnClickListener(new OpenOutboxClickListener(this));
		View settingView = menuContent.findViewById(R.id.setting_tv);
		settingView.setOnClickListener(new OpenSettingsClickListener(this));
	}


	/**
	 * Acts only on RESULT_OK. It uses the result URI when there is one, and otherwise a Bitmap
	 * from the data extra. Both request codes lead to a timestamped file in the screenshot
	 * directory, which saveBitmapToFile announces with msgImageSaved.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			String imageDirPath;
			String currentTimeFilePath;
			Uri getImageUri = data.getData();
			Bitmap previewImage = null;
			if (getImageUri == null) {
				Bundle extras = data.getExtras();
				// When getExtras returns null, previewImage stays null, and a camera save then
				// fails inside saveBitmapToFile, where it is logged.
				if (extras != null) {
					previewImage = (Bitmap) extras.get("data");
				}
			}
			switch (requestCode) {
			// Formatting yyyy-MM-dd-HH-mm-ss and removing the hyphens gives the same 14 digits as
			// yyyyMMddHHmmss, so the file is named camera, then 14 digits, then .jpg. Two results
			// within the same second get the same name, and the second one is written into the
			// same file.
			case requestCamera:
				imageDirPath = FeedbackPaths.getScreenshotDir(this);
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd-HH-mm-ss");
				currentTimeFilePath = df.format(new Date(System
						.currentTimeMillis()));
				currentTimeFilePath = currentTimeFilePath.replace("-", "");
				cameraImagePath = imageDirPath + File.separator + "camera"
						+ currentTimeFilePath + ".jpg";

				// A bare bitmap from the extra is saved directly and skips decodeSampledBitmap, so
				// its size is whatever the extra carried.
				if (getImageUri == null) {
					saveBitmapToFile(previewImage, cameraImagePath);
				} else {
					loadImageFromUri(getImageUri, cameraImagePath);
				}
				break;

			// Always goes through loadImageFromUri, with the prefix more. If the result carried no
			// URI, the query fails inside that method's try, and the no-image toast is shown.
			case requestGallery:
				imageDirPath = FeedbackPaths.getScreenshotDir(this);
				SimpleDateFormat dfx = new SimpleDateFormat(
						"yyyy-MM-dd-HH-mm-ss");
				currentTimeFilePath = dfx.format(new Date(System
						.currentTimeMillis()));
				currentTimeFilePath = currentTimeFilePath.replace("-", "");
				galleryImagePath = imageDirPath + File.separator + "more"
						+ currentTimeFilePath + ".jpg";
				loadImageFromUri(getImageUri, galleryImagePath);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Routes the send and insert-image buttons by view id. Clicks from any other id fall to
	 * default and are ignored.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.feedback_info_send_button:

			// "HH" is the 24-hour field, so 13:05:09 gives the last six digits "130509" and
			// 01:05:09 gives "010509".
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			sendTime = df.format(new Date(System.currentTimeMillis()));

			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			Editable emailText = emailEdit.getText();
			String email;
			if (TextUtils.isEmpty(emailText)) {
				email = "";
			} else {
				email = emailText.toString();
			}
			// An empty field becomes an empty string, which fails isValidEmail. The toast then
			// shows, and break leaves the switch before any network check or dialog.
			if (!isValidEmail(email)) {
				Toast.makeText(
						this,
						this.getResources().getString(
								R.string.sns_accountmanagement_email_tip)
								.toString(), Toast.LENGTH_LONG).show();
				break;
			}

			// Wi-Fi connected shows dialogThanks, whatever the mobile state. Otherwise, mobile
			// without roaming shows dialogPhoneNetwork, mobile while roaming shows
			// dialogRoamNetwork, and no connection shows dialogNoNetwork. For example, Wi-Fi and
			// mobile both up gives dialogThanks.
			boolean roamFlag = tm.isNetworkRoaming();
			boolean wifiFlag = NetworkHelper.getInstance().isWifiConnected();
			boolean mobileFlag = NetworkHelper.getInstance().isMobileConnected();

			if (wifiFlag) {
				showDialog(dialogThanks);
			} else {
				if (!wifiFlag && mobileFlag && !roamFlag) {
					showDialog(dialogPhoneNetwork);
				} else if (!wifiFlag && mobileFlag && roamFlag) {
					showDialog(dialogRoamNetwork);
				} else {
					showDialog(dialogNoNetwork);
				}
			}

			break;
		case R.id.feedback_info_insert_image:
			showDialog(dialogInsertPhoto);
			break;

		default:
			break;
		}
	}

	/**
	 * Called in place of a restart for configuration changes the manifest declares as handled. The
	 * draft is saved first; then msgInitView and msgRefreshPreview are queued in that order, so
	 * they run after this method returns and in that sequence.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		saveDraft();
		handler.sendEmptyMessage(msgInitView);
		handler.sendEmptyMessage(msgRefreshPreview);
	}

	/**
	 * Reached through showDialog. The platform keeps each created dialog per id and calls this
	 * again only if that dialog is removed, so uploadIntent and its message and email extras are
	 * rebuilt only the first time each id is shown. Every id, dialogInsertPhoto included, rebuilds
	 * uploadIntent before the switch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		uploadIntent = new Intent(CollectFeedBackInfoActivity.this,
				FeedbackUploadService.class);
		Editable messageText = problemEdit.getText();
		Editable emailText = emailEdit.getText();
		String feedbackmessage;
		String feedbackemail;
		if (TextUtils.isEmpty(messageText)) {
			feedbackmessage = "";
		} else {
			feedbackmessage = messageText.toString();
		}

		if (TextUtils.isEmpty(emailText)) {
			feedbackemail = "";
		} else {
			feedbackemail = emailText.toString();
		}

		// Extra keys put on the upload intent. feedbackEmail here has a capital E, while
		// onNewIntent reads feedbackemail, so the two keys are distinct strings.
		uploadIntent.putExtra("feedbackupload", 1);
		uploadIntent.putExtra("feedbackmessage", feedbackmessage);
		uploadIntent.putExtra("feedbackEmail", feedbackemail);

		Dialog dialog;

		switch (id) {
		// The item list passed is the dialogItems field. The click listener receives both this
		// activity and the dialog it belongs to.
		case dialogInsertPhoto:

			SelectDialog selectDialog;
			selectDialog = new SelectDialog(this);
			dialog = selectDialog;
			selectDialog.setTitle(R.string.insert_photo);
			selectDialog.setDividerColor(this.getResources().getColor(
					R.color.grey_line));
			selectDialog.setCancelable(true);
			selectDialog.setItems(dialogItems, new ShareOptionDialogClickListener(this, selectDialog));
			break;

		// dialogThanks and dialogThanksAlt build the same text, icon and buttons and differ only
		// in the confirm listener class.
		case dialogThanks:
			dialog = ConfirmDialogHelper
					.create(this,
							R.string.prompt,
							R.drawable.ic_warning,
							getResources().getString(R.string.sns_feedback_info_thankcontent_v2),
							R.string.ok,
							0,
							new ClearFeedbackConfirmListener(this));

			break;
		// The network prompts share one shape: prompt title, warning icon, a message string per
		// case, OK as the positive text and 0 for the second button argument. Only the message and
		// the listener class differ.
		case dialogPhoneNetwork:
			dialog = ConfirmDialogHelper
					.create(this,
							R.string.prompt,
							R.drawable.ic_warning,
							getResources()
									.getString(
											R.string.sns_feedback_info_phonenetworkconnection),
							R.string.ok, 0,
							new FeedbackDialogClickListener(this));
			break;
		case dialogThanksAlt:
			dialog = ConfirmDialogHelper
					.create(this,
							R.string.prompt,
							R.drawable.ic_warning,
							getResources().getString(R.string.sns_feedback_info_thankcontent_v2),
							R.string.ok,
							0,
							new ClearFeedbackConfirmListenerB(this));
			break;
		case dialogRoamNetwork:
			dialog = ConfirmDialogHelper
					.create(this,
							R.string.prompt,
							R.drawable.ic_warning,
							getResources()
									.getString(
											R.string.sns_feedback_info_roamphonenetworkconnection),
							R.string.ok, 0,
							new NetworkPromptClickListener(this));
			break;
		case dialogNoNetwork:
			dialog = ConfirmDialogHelper
					.create(this,
							R.string.prompt,
							R.drawable.ic_warning,
							getResources()
									.getString(
											R.string.sns_feedback_info_nonetworkconnection),
							R.string.ok, 0,
							new NoNetworkSendClickListener(this));
			break;
		// Unknown ids get an empty AlertDialog rather than null.
		default:
			dialog = new AlertDialog.Builder(this).create();
			break;
		}
		return dialog;
	}

	/**
	 * Writes both fields to preferences; a missing view or empty text is stored as an empty
	 * string, never null. It is called from onPause and, before the queued rebuild, from
	 * onConfigurationChanged; onNewIntent reads the same keys back.
	 */
	private void saveDraft() {
		String m, e;

		Editable messageEdit = null;
		Editable emailAddress = null;

		if (problemEdit != null) {
			messageEdit = problemEdit.getText();
		}
		if (emailEdit != null) {
			emailAddress = emailEdit.getText();
		}

		if (TextUtils.isEmpty(messageEdit)) {
			m = "";
		} else {
			m = messageEdit.toString();
		}
		if (TextUtils.isEmpty(emailAddress)) {
			e = "";
		} else {
			e = emailAddress.toString();
		}

		UserCenterPrefs.putStringChecked(this, recordKey, m);
		UserCenterPrefs.putStringChecked(this, "suggestemail", e);
	}

	/**
	 * onPause, which saves the draft, runs before this. So unless keepInput is true, the draft
	 * just saved is cleared here, and the next launch without outbox text loads empty strings. The
	 * application context is used for these preference writes.
	 */
	@Override
	protected void onDestroy() {

		if (!keepInput) {
			if (problemEdit != null) {
				problemEdit.setText("");
			}
			if (emailEdit != null) {
				emailEdit.setText("");
			}

			UserCenterPrefs.putStringChecked(getApplicationContext(),
					recordKey, "");
			UserCenterPrefs.putStringChecked(getApplicationContext(),
					"suggestemail", "");
		}
		finish();
		super.onDestroy();
	}

	/**
	 * Returning false leaves the editor action unconsumed, so the field's default handling runs.
	 */
	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		return false;
	}

	/**
	 * Back finishes the activity and consumes the key, bypassing the base class's back handling;
	 * other keys go to the base class. The draft is then saved in onPause and handled by onDestroy
	 * as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reads the outbox text and the two source flags, then fills the fields. When both outbox
	 * strings are present they are used; otherwise the saved draft is loaded. Last, if neither
	 * flag is set, both fields are cleared, whichever source filled them. Worked example:
	 * fromOutBox true with outboxproblem and feedbackemail extras fills the fields and keeps them;
	 * an intent with no extras loads the draft and then clears it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// With a null intent, the outbox strings and flags keep the values from the previous
		// intent.
		if (intent != null) {
			outboxProblem = intent.getStringExtra("outboxproblem");
			outboxEmail = intent.getStringExtra("feedbackemail");
			fromOutbox = intent.getBooleanExtra("fromOutBox", false);
			fromScreenShot = intent.getBooleanExtra("fromScreenShot", false);
		}

		// Both extras must be non-null. If only one is present it is ignored, and the draft is
		// used instead.
		if (outboxProblem != null && outboxEmail != null) {
			problemEdit.setText(outboxProblem);
			emailEdit.setText(outboxEmail);
		} else {
			if (problemEdit != null) {
				problemEdit.setText(UserCenterPrefs.getString2(this, recordKey));
			}
			if (emailEdit != null) {
				emailEdit.setText(UserCenterPrefs.getString2(this, "suggestemail"));
			}
		}

		// Runs after whichever fill happened above, so on a launch with neither flag the fields
		// end up empty whatever the draft held.
		if (!fromScreenShot && !fromOutbox) {
			problemEdit.setText("");
			emailEdit.setText("");
		}
	}

	/**
	 * Saves the draft each time the activity leaves the foreground, so the text survives until
	 * onDestroy decides whether to clear it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveDraft();
	}

	/**
	 * Queues msgRefreshPreview each time the activity returns to the foreground. onActivityResult
	 * runs before onResume, so a result file written there already exists when this message is
	 * handled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(msgRefreshPreview);
	}
}
