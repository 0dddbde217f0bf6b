/*
 * Shows feedback images in a Gallery and lets the user mark up the current one with red strokes or
 * placed text, and post save, undo or delete requests for it. Toolbar clicks move mode between
 * none, word and paint, and post integer messages to handler whose values match the msg constants.
 * A TouchView reads and writes this activity's package-visible fields directly, among them mode,
 * paint, the screen flags, cachedBitmap, the two scale flags, textInput and undoPending.
 * updateScreenFlags runs on each word or paint click, and the flags it sets pick the stroke width.
 * The save methods run the bitmap through FeedbackCollector matrices chosen by the same flags and
 * write it as JPEG.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.activity.sale.util.TextWrapper;
import com.ralsadex.account.base.BaseActivity;
import com.ralsadex.account.china.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Feedback Image Editing Activity
 */
public class FeedbackBrowerActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener {

    RelativeLayout toolbarLayout;
    private LinearLayout insertButton, wordButton, paintButton, deleteButton;
    private LinearLayout progressLayout, toolLayout;
    private ImageView hideIcon;
    ImageView undoButton;
    TextView instanceText;
    RelativeLayout paintLayout;
    Gallery gallery;
    public final String tag = "FeedbackBrowerActivity";

    List<String> imagePaths;
    private OutboxGalleryAdapter adapter;
    /**
     * Message codes for handler plus the delete dialog id; onClick and onKeyDown send the raw
     * numbers, so 8 is msgRefresh, 3 msgLeavePaint, 6 msgSavePaint and 7 msgSave.
     */
    private final int msgExitEdited = 0, msgExit = 1, msgShowPosition = 2, msgLeavePaint = 3, dialogDelete = 4, msgDeleteDone = 5;
    private final int msgSavePaint = 6, msgSave = 7, msgRefresh = 8, msgReserved = 9, msgReservedExtra = 10, msgHideToolbar = 11;
    /**
     * Values of mode: 0 none, 1 word, 2 paint; onKeyDown also assigns 5 or 6 briefly before
     * resetting to 0.
     */
    private final int modeWord = 1, modePaint = 2;
    private final int scaleOff = 0, scaleOn = 1;
    /**
     * Values of undoPending; an undo tap is accepted only while it equals undoReady.
     */
    private final int undoReady = 0, undoUsed = 1;
    private final int modeNone = 0;

    // Screen size flags
    boolean isScreen540x960 = false;
    /**
     * updateScreenFlags only ever sets these flags to true and never clears them, so on a screen
     * whose size does not change exactly one of them is true.
     */
    boolean isScreen1080 = false;
    boolean isScreen480x854 = false;
    boolean isScreen480x800 = false;
    boolean isScreen720x1184 = false;
    boolean isScreen720x1280 = false;
    /**
     * Pixel size from the screen_width dimension; TouchView compares the scaled image's width in
     * portrait, or its height in landscape, against it to decide whether to raise the scale flags.
     */
    int screenWidth;
    // Text input box
    EditText textInput;
    // Paint model
    Paint paint;

    // Touch event coordinates
    float downX = 0, downY = 0, upX = 0, upY = 0;
    // Input text
    String inputText = "";
    /**
     * Size and bottom spacing of the current text box, copied in by TouchView when it places a box
     * and used there to keep the box inside the screen.
     */
    int editWidth = 0, editHeight = 0, editSpacing = 0;
    // Gallery position and editing mode
    int galleryPosition = 0;
    int mode = 0;
    // Pending operations flags
    int undoPending = 0;
    /**
     * Set to 1 by TouchView when the image exceeded screenWidth; the next save applies an extra
     * matrix 3 pass and resets it to 0.
     */
    int scaleOnSave = 0;
    /**
     * Raised together with scaleOnSave; the first TouchView snapshot consumes it and resets it to
     * 0.
     */
    int scaleOnRefresh = 0;
    /**
     * Overlay snapshot taken by TouchView before each stroke or text box; a new TouchView reuses
     * it instead of decoding imagePath, and onKeyDown treats non-null as an edited image.
     */
    Bitmap cachedBitmap;
    FeedbackCollector screenHelper;

    // Path string for image
    String imagePath;
    /**
     * Gallery position last reported by onItemSelected.
     */
    int selectedIndex;

    // Text drawn onto the canvas
    TextWrapper textOverlay;

    TouchView touchView;

    /**
     * Every toolbar, key and delayed action below reaches the rest of the screen as a message code
     * sent to this handler.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new FeedbackBrowerHandler(this);

    /**
     * Hide or show the toolbar depending on the vertical swipe
     */
    public void updateToolbarVisibility() {
        // upY - downY above 6 px hides a visible toolbar and shows instanceText; below 6 restores
        // a hidden toolbar; exactly 6 changes nothing. Example: down at y=100 and up at y=120 give
        // 20, so the toolbar hides; up at y=95 gives -5 and brings it back.
        if (upY - downY > 6 && toolbarLayout.getVisibility() == View.VISIBLE) {
            hideIcon.setBackgroundResource(R.drawable.sns_feedback_preview_toolbar_show);
            toolbarLayout.setVisibility(View.GONE);
            instanceText.setVisibility(View.VISIBLE);
        } else if (upY - downY < 6 && toolbarLayout.getVisibility() == View.GONE) {
            hideIcon.setBackgroundResource(R.drawable.sns_feedback_preview_toolbar_hide);
            toolbarLayout.setVisibility(View.VISIBLE);
            instanceText.setVisibility(View.GONE);
        }
    }

    /**
     * Update screen dimension flags
     */
    public void updateScreenFlags(Context context) {
        // Sizes match in both orientations, so 960x540 counts as 540x960, and both 1080x1920 and
        // 1080x1776 set isScreen1080. Any unlisted size falls through to isScreen720x1280, so at
        // least one flag is true afterwards.
        if ((screenHelper.getScreenWidth(context) == 540 && screenHelper.getScreenHeight(context) == 960)
                || (screenHelper.getScreenWidth(context) == 960 && screenHelper.getScreenHeight(context) == 540)) {
            isScreen540x960 = true;
        } else if ((screenHelper.getScreenWidth(context) == 480 && screenHelper.getScreenHeight(context) == 854)
                || (screenHelper.getScreenWidth(context) == 854 && screenHelper.getScreenHeight(context) == 480)) {
            isScreen480x854 = true;
        } else if ((screenHelper.getScreenWidth(context) == 1080 && screenHelper.getScreenHeight(context) == 1920)
                || (screenHelper.getScreenWidth(context) == 1920 && screenHelper.getScreenHeight(context) == 1080)) {
            isScreen1080 = true;
        } else if ((screenHelper.getScreenWidth(context) == 1080 && screenHelper.getScreenHeight(context) == 1776)
                || (screenHelper.getScreenWidth(context) == 1776 && screenHelper.getScreenHeight(context) == 1080)) {
            isScreen1080 = true;
        } else if ((screenHelper.getScreenWidth(context) == 480 && screenHelper.getScreenHeight(context) == 800)
                || (screenHelper.getScreenWidth(context) == 800 && screenHelper.getScreenHeight(context) == 480)) {
            isScreen480x800 = true;
        } else if ((screenHelper.getScreenWidth(context) == 720 && screenHelper.getScreenHeight(context) == 1184)
                || (screenHelper.getScreenWidth(context) == 1184 && screenHelper.getScreenHeight(context) == 720)) {
            isScreen720x1184 = true;
        } else if ((screenHelper.getScreenWidth(context) == 720 && screenHelper.getScreenHeight(context) == 1280)
                || (screenHelper.getScreenWidth(context) == 1280 && screenHelper.getScreenHeight(context) == 720)) {
            isScreen720x1280 = true;
        } else {
            isScreen720x1280 = true;
        }
    }

    /**
     * Save image with potential scaling
     */
    public void saveImage(File outputFile, Bitmap sourceBitmap) throws IOException {
        // createNewFile has no effect when the file exists. With scaleOnSave set, 540/720-class
        // screens get matrix 3 then 7, isScreen1080 gets 3 then 6, and others only 3; without it a
        // single pass uses 7, 6 or 10. Example: 1080x1920 with scaleOnSave 1 runs matrix 3, then
        // matrix 6.
        try {
            outputFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            Bitmap resultBitmap;

            if (scaleOnSave == scaleOn) {
                if (isScreen540x960 || isScreen720x1280 || isScreen720x1184) {
                    Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(3), true);
                    // The intermediate bitmap is still held by the local scaledBitmap, so get() on
                    // this reference returns it for the second pass.
                    WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(scaledBitmap);
                    resultBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                            bitmapRef.get().getHeight(), screenHelper.createTransformMatrix(7), true);
                } else if (isScreen1080) {
                    Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(3), true);
                    WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(scaledBitmap);
                    resultBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                            bitmapRef.get().getHeight(), screenHelper.createTransformMatrix(6), true);
                } else {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(3), true);
                }
                // Resetting here makes the extra pass happen once per raise of the flag.
                scaleOnSave = 0;
            } else {
                if (isScreen540x960 || isScreen720x1280 || isScreen720x1184) {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(7), true);
                } else if (isScreen1080) {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(6), true);
                } else {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(10), true);
                }
            }

            // JPEG at quality 80 goes straight into the file. mode returns to 0 only when the
            // write completes; I/O errors are printed and swallowed, leaving mode unchanged.
            new WeakReference<Bitmap>(resultBitmap).get().compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
            mode = 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save image and release bitmap memory
     */
    public void saveImageAndRelease(File outputFile, Bitmap sourceBitmap) {
        // Uses the same matrix choice as saveImage, but creates the file only when it is missing
        // and leaves mode alone. It clears cachedBitmap after compressing, so the next TouchView
        // decodes from imagePath again.
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            Bitmap resultBitmap;

            if (scaleOnSave == scaleOn) {
                if (isScreen540x960 || isScreen720x1280 || isScreen720x1184) {
                    Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(3), true);
                    WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(scaledBitmap);
                    resultBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                            bitmapRef.get().getHeight(), screenHelper.createTransformMatrix(7), true);
                } else if (isScreen1080) {
                    Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(3), true);
                    WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(scaledBitmap);
                    resultBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                            bitmapRef.get().getHeight(), screenHelper.createTransformMatrix(6), true);
                } else {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(3), true);
                }
                scaleOnSave = 0;
            } else {
                if (isScreen540x960 || isScreen720x1280 || isScreen720x1184) {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(7), true);
                } else if (isScreen1080) {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(6), true);
                } else {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            screenHelper.createTransformMatrix(10), true);
                }
            }

            new WeakReference<Bitmap>(resultBitmap).get().compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            cachedBitmap = null;
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The path list is reloaded from the adapter on every click, before the button is
        // identified.
        imagePaths = adapter.loadImagePaths();
        switch (view.getId()) {
            case R.id.sns_feedback_preview_undo:
                // In paint or word mode an undo is taken once: undoPending goes to 1 and
                // msgRefresh (8) is posted. TouchView sets undoPending back to 0 when the next
                // stroke or text box starts, so taps in between do nothing.
                if (mode == modePaint && undoPending == undoReady) {
                    undoPending = 1;
                    handler.sendEmptyMessage(8);
                    break;
                }
                if (mode == modeWord && undoPending == undoReady) {
                    undoPending = 1;
                    handler.sendEmptyMessage(8);
                }
                break;
            case R.id.sns_feedback_preview_insert:
                if (undoButton.getVisibility() == View.GONE) {
                    undoButton.setVisibility(View.VISIBLE);
                }
                // The progress overlay is shown before posting msgSavePaint (6) in paint mode or
                // msgSave (7) in any other mode.
                progressLayout.setVisibility(View.VISIBLE);
                if (mode == modePaint) {
                    handler.sendEmptyMessage(6);
                } else {
                    handler.sendEmptyMessage(7);
                }
                break;
            case R.id.sns_feedback_preview_word:
                updateScreenFlags(this);
                if (mode != modeWord) {
                    // From paint mode this only posts msgLeavePaint (3) and keeps mode unchanged.
                    // From mode none it enters word mode, posts msgRefresh and, if the toolbar is
                    // showing, animates it out and posts msgHideToolbar after 1000 ms. A tap while
                    // already in word mode does nothing.
                    if (mode == modePaint) {
                        handler.sendEmptyMessage(3);
                        break;
                    } else {
                        mode = modeWord;
                        handler.sendEmptyMessage(8);
                        if (toolbarLayout.getVisibility() == View.VISIBLE) {
                            toolbarLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_out));
                            handler.sendEmptyMessageDelayed(msgHideToolbar, 1000);
                        }
                        break;
                    }
                }
                break;
            case R.id.sns_feedback_preview_paint:
                updateScreenFlags(this);
                // Paint mode can be entered only from mode none, and a fresh red, round-jointed
                // stroke Paint is built on each entry.
                if (mode != modePaint && mode != modeWord) {
                    mode = modePaint;
                    paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setColor(Color.RED);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    // Stroke width is 4 px on 540x960 and 720-class screens, 3 on 480-class and 8
                    // otherwise. Because updateScreenFlags falls back to isScreen720x1280, the 8
                    // px case is reached when isScreen1080 is the flag set, for example on
                    // 1080x1920.
                    if (isScreen540x960 || isScreen720x1280 || isScreen720x1184) {
                        paint.setStrokeWidth(4);
                    } else if (isScreen480x854 || isScreen480x800) {
                        paint.setStrokeWidth(3);
                    } else {
                        paint.setStrokeWidth(8);
                    }
                    handler.sendEmptyMessage(8);
                    if (toolbarLayout.getVisibility() == View.VISIBLE) {
                        toolbarLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_out));
                        handler.sendEmptyMessageDelayed(msgHideToolbar, 1000);
                    }
                }
                break;
            case R.id.sns_feedback_preview_delete:
                // showDialog builds the dialog through onCreateDialog on first use and reuses that
                // instance on later calls.
                showDialog(dialogDelete);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback_brower_preview);
        Intent intent = getIntent();
        if (intent != null) {
            // The start position comes from the galleryposition extra, defaulting to 0; a non-zero
            // value posts msgShowPosition (2) at the end of setup.
            galleryPosition = intent.getIntExtra("galleryposition", 0);
        }
        mode = 0;
        screenHelper = new FeedbackCollector(this);
        screenWidth = getResources().getDimensionPixelSize(R.dimen.screen_width);
        toolbarLayout = (RelativeLayout) findViewById(R.id.sns_feedback_preview_toolbar);
        toolLayout = (LinearLayout) findViewById(R.id.sns_feedback_preview_tool_layout);
        gallery = (Gallery) findViewById(R.id.sns_feedback_preview_image);
        insertButton = (LinearLayout) findViewById(R.id.sns_feedback_preview_insert);
        wordButton = (LinearLayout) findViewById(R.id.sns_feedback_preview_word);
        paintButton = (LinearLayout) findViewById(R.id.sns_feedback_preview_paint);
        deleteButton = (LinearLayout) findViewById(R.id.sns_feedback_preview_delete);
        paintLayout = (RelativeLayout) findViewById(R.id.sns_feedback_preview_write_paint);
        undoButton = (ImageView) findViewById(R.id.sns_feedback_preview_undo);
        progressLayout = (LinearLayout) findViewById(R.id.feedback_brower_done_progress);
        hideIcon = (ImageView) findViewById(R.id.sns_feedback_preview_hide_icon);
        instanceText = (TextView) findViewById(R.id.sns_feedback_preview_instance);

        // The adapter must be attached here because onClick calls loadImagePaths on it for every
        // click.
        adapter = new OutboxGalleryAdapter(this);
        gallery.setAdapter(adapter);
        progressLayout.setVisibility(View.GONE);
        instanceText.setVisibility(View.GONE);

        insertButton.setOnClickListener(this);
        wordButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        // Touches on the tool strip reach onTouch, which turns vertical swipes into toolbar show
        // or hide.
        toolLayout.setOnTouchListener(this);
        gallery.setOnItemSelectedListener(this);

        if (galleryPosition != 0) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        String buttonText1 = "";
        String buttonText2 = "";

        // Only the labels swap: when isNonChinaRegion is true the positive button reads ok and the
        // negative cancel, otherwise the reverse. ImageSaveClickListener stays on the positive
        // button and ImageRetryClickListener on the negative in both cases.
        if (screenHelper.isNonChinaRegion()) {
            buttonText1 = getResources().getText(R.string.ok).toString();
            buttonText2 = getResources().getText(R.string.cancel).toString();
        } else {
            buttonText1 = getResources().getText(R.string.cancel).toString();
            buttonText2 = getResources().getText(R.string.ok).toString();
        }

        switch (dialogId) {
            case dialogDelete:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.prompt));
                builder.setMessage(getResources().getText(R.string.sns_feedback_brower_deleteimage_v2));
                builder.setPositiveButton(buttonText1, new ImageSaveClickListener(this));
                builder.setNegativeButton(buttonText2, new ImageRetryClickListener(this));
                // Building the delete dialog also makes the undo button visible.
                if (undoButton.getVisibility() == View.GONE) {
                    undoButton.setVisibility(View.VISIBLE);
                }
                dialog = builder.create();
                break;
        }
        // Any id other than dialogDelete yields null.
        return dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Only the first back event of a press is handled. In word mode it posts msgExit (1) when
        // no snapshot exists, otherwise msgExitEdited (0), and setting mode to 6 keeps the paint
        // check below from also matching. Paint mode posts msgLeavePaint (3). mode ends at 0 and
        // the key is consumed; other keys return false after the superclass has seen them.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mode == modeWord) {
                if (cachedBitmap == null) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                    mode = 6;
                }
            }
            if (mode == modePaint) {
                handler.sendEmptyMessage(3);
                mode = 5;
            }
            mode = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for every action, ACTION_DOWN included, is what makes this listener
        // receive the matching ACTION_UP, where the two points are compared.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                updateToolbarVisibility();
                break;
        }
        return true;
    }
}
