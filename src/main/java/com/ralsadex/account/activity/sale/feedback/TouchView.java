/*
 * Draws annotations over one image using a background bitmap, scaledBitmap, and an overlay reached
 * through bitmapRef that receives finished strokes and text; in paint mode the stroke still being
 * drawn is shown on top. The constructor takes the image from the activity's cachedBitmap or
 * decodes the file at imagePath, so the activity must set one of those, the screen flags and
 * screenHelper first. Each touch-down copies the overlay into activity.cachedBitmap and sets
 * undoPending to 0. In word mode it then commits the previous text box and places a new EditText;
 * otherwise it starts a path, which moves and the final up extend and commit in paint mode.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralsadex.account.activity.sale.util.TextWrapper;
import com.ralsadex.account.china.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * Custom View implementation for drawing and text editing
 */
public class TouchView extends View {
    private Bitmap canvasBitmap;
    Bitmap scaledBitmap;
    private Canvas canvas;
    private Path path;
    private Paint paint;
    private float touchX, touchY;
    private Context context;
    private Bitmap sourceBitmap;
    private WeakReference<Bitmap> weakSource;
    private InputStream imageStream = null;
    SoftReference<Bitmap> bitmapRef;
    final FeedbackBrowerActivity activity;

    public TouchView(FeedbackBrowerActivity activity,
                                            Context context) {
        super(context);
        this.activity = activity;
        this.context = context;
        // A cached snapshot empties paintLayout and is reused; otherwise the file is decoded. A
        // missing file is printed and leaves the bitmaps null.
        try {
            if (activity.cachedBitmap != null) {
                activity.paintLayout.removeAllViews();
                sourceBitmap = activity.cachedBitmap;
            } else {
                imageStream = new FileInputStream(activity.imagePath);
                sourceBitmap = BitmapFactory.decodeStream(imageStream);
            }
            weakSource = new WeakReference<Bitmap>(sourceBitmap);
            sourceBitmap = null;

            // Background matrix: 2 for 540/720-class screens, 1 for isScreen1080, 10 otherwise.
            if (activity.isScreen540x960 || activity.isScreen720x1280 || activity.isScreen720x1184) {
                scaledBitmap = Bitmap.createBitmap(weakSource.get(), 0, 0, weakSource.get().getWidth(),
                        weakSource.get().getHeight(), activity.screenHelper.createTransformMatrix(2), true);
            } else if (activity.isScreen1080) {
                scaledBitmap = Bitmap.createBitmap(weakSource.get(), 0, 0, weakSource.get().getWidth(),
                        weakSource.get().getHeight(), activity.screenHelper.createTransformMatrix(1), true);
            } else {
                scaledBitmap = Bitmap.createBitmap(weakSource.get(), 0, 0, weakSource.get().getWidth(),
                        weakSource.get().getHeight(), activity.screenHelper.createTransformMatrix(10), true);
            }

            // Orientation 1 is portrait and 2 landscape. When the image exceeds screenWidth, both
            // scale flags are raised and the overlay starts as a matrix 0 copy of scaledBitmap;
            // otherwise the overlay is a blank ARGB_8888 bitmap of the same size.
            if (getResources().getConfiguration().orientation == 1) {
                if (scaledBitmap.getWidth() > activity.screenWidth) {
                    activity.scaleOnSave = 1;
                    activity.scaleOnRefresh = 1;
                    canvasBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                            scaledBitmap.getHeight(), activity.screenHelper.createTransformMatrix(0), true);
                } else {
                    canvasBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }
            } else if (getResources().getConfiguration().orientation == 2) {
                if (scaledBitmap.getHeight() > activity.screenWidth) {
                    activity.scaleOnSave = 1;
                    activity.scaleOnRefresh = 1;
                    canvasBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                            scaledBitmap.getHeight(), activity.screenHelper.createTransformMatrix(0), true);
                } else {
                    canvasBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }
            }

            // After canvasBitmap is cleared, the overlay is reached only through this
            // SoftReference, and all later drawing goes through canvas.
            bitmapRef = new SoftReference<Bitmap>(canvasBitmap);
            canvasBitmap = null;
            canvas = new Canvas(bitmapRef.get());
            path = new Path();
            paint = new Paint(Paint.DITHER_FLAG);

            // The oversized case draws a new transparent bitmap onto the overlay; the normal case
            // paints the background into the blank overlay, so the overlay starts as a full copy
            // of it.
            if (getResources().getConfiguration().orientation == 1) {
                if (scaledBitmap.getWidth() > activity.screenWidth) {
                    canvas.drawBitmap(Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888), 0, 0, paint);
                } else {
                    canvas.drawBitmap(scaledBitmap, 0, 0, paint);
                }
            } else if (getResources().getConfiguration().orientation == 2) {
                if (scaledBitmap.getHeight() > activity.screenWidth) {
                    canvas.drawBitmap(Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888), 0, 0, paint);
                } else {
                    canvas.drawBitmap(scaledBitmap, 0, 0, paint);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Closing is kept apart from decoding; imageStream stays null when the cache was used, and
        // then nothing is closed.
        try {
            if (imageStream != null) {
                imageStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finish text input and apply to canvas
     */
    final void finishTextInput() {
        // Clears undoPending so a new undo is accepted, then snapshots the overlay into
        // activity.cachedBitmap before any text is drawn. The first snapshot after an oversized
        // image uses matrix 4, 5 or 3 by screen class and clears scaleOnRefresh; later snapshots
        // use 7, 6 or 10.
        activity.undoPending = 0;
        Bitmap processedBitmap = null;
        if (activity.scaleOnRefresh == 1) {
            if (activity.isScreen540x960 || activity.isScreen720x1280 || activity.isScreen720x1184) {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(4), true);
            } else if (activity.isScreen1080) {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(5), true);
            } else {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(3), true);
            }
            activity.scaleOnRefresh = 0;
        } else {
            if (activity.isScreen540x960 || activity.isScreen720x1280 || activity.isScreen720x1184) {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(7), true);
            } else if (activity.isScreen1080) {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(6), true);
            } else {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(10), true);
            }
        }

        WeakReference<Bitmap> reference = new WeakReference<Bitmap>(processedBitmap);
        activity.cachedBitmap = null;
        activity.cachedBitmap = reference.get();

        Resources resources = getResources();
        // These read the feedback_edit_* dimensions, not the feedback_edittext_* ones onTouchEvent
        // uses to size the box.
        int editWidth = resources.getDimensionPixelSize(R.dimen.feedback_edit_width);
        int editHeight = resources.getDimensionPixelSize(R.dimen.feedback_edit_height);
        int editSpacing = resources.getDimensionPixelSize(R.dimen.feedback_edit_interval);

        // Text that is empty after trim is not drawn, but the EditText is still removed; with no
        // EditText yet, only the snapshot happens.
        if (activity.textInput != null && activity.textInput.getText() != null) {
            activity.inputText = activity.textInput.getText().toString();
            if (!activity.inputText.trim().equals("")) {
                // The wrapper gets the box origin and the height left below it. Example: on a
                // screen 1920 px high with touchY 1500, it is given 420.
                activity.textOverlay = new TextWrapper(activity.inputText, (int) touchX, (int) touchY,
                        editSpacing, activity.screenHelper.getScreenHeight(activity) - (int) touchY,
                        0, 0x00ff0000, editWidth, editHeight);
                activity.textOverlay.reset();
                activity.textOverlay.draw(canvas);
            }
            activity.paintLayout.removeView(activity.textInput);
            invalidate();
        }
    }

    /**
     * Start drawing stroke
     */
    private void startStroke(float startX, float startY) {
        // Takes the same overlay snapshot as finishTextInput, so cachedBitmap holds the overlay as
        // it was before the newest stroke or text box.
        activity.undoPending = 0;
        Bitmap processedBitmap = null;
        if (activity.scaleOnRefresh == 1) {
            if (activity.isScreen540x960 || activity.isScreen720x1280 || activity.isScreen720x1184) {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(4), true);
            } else if (activity.isScreen1080) {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(5), true);
            } else {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(3), true);
            }
            activity.scaleOnRefresh = 0;
        } else {
            if (activity.isScreen540x960 || activity.isScreen720x1280 || activity.isScreen720x1184) {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(7), true);
            } else if (activity.isScreen1080) {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(6), true);
            } else {
                processedBitmap = Bitmap.createBitmap(bitmapRef.get(), 0, 0, bitmapRef.get().getWidth(),
                        bitmapRef.get().getHeight(), activity.screenHelper.createTransformMatrix(10), true);
            }
        }

        WeakReference<Bitmap> reference = new WeakReference<Bitmap>(processedBitmap);
        activity.cachedBitmap = null;
        activity.cachedBitmap = reference.get();
        // In paint mode the undo button is hidden while a stroke is drawn and shown again by
        // endStroke.
        if (activity.mode == 2) {
            activity.undoButton.setVisibility(View.GONE);
        }
        // The path restarts at the touch point, which also becomes the reference point for
        // moveStroke.
        path.reset();
        path.moveTo(startX, startY);
        touchX = startX;
        touchY = startY;
    }

    /**
     * End drawing stroke
     */
    private void endStroke() {
        // Ends the path at the last accepted point, draws it into the overlay with the activity's
        // paint and resets it, so onDraw no longer shows it as a live path.
        activity.undoButton.setVisibility(View.VISIBLE);
        path.lineTo(touchX, touchY);
        canvas.drawPath(path, activity.paint);
        path.reset();
    }

    /**
     * Move stroke position
     */
    private void moveStroke(float currentX, float currentY) {
        // Moves under 10 px on both axes are dropped. Otherwise a quadratic segment uses the
        // previous point as control and the midpoint as end. Example: last point (100,100) and
        // touch (112,104) give quadTo(100,100,106,102), and (112,104) becomes the last point; a
        // touch at (105,103) is dropped.
        float deltaX = Math.abs(currentX - touchX);
        float deltaY = Math.abs(currentY - touchY);
        if (deltaX >= 10 || deltaY >= 10) {
            float controlX = (touchX + currentX) / 2;
            float controlY = (touchY + currentY) / 2;
            path.quadTo(touchX, touchY, controlX, controlY);
            touchX = currentX;
            touchY = currentY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order matters: the background comes first, then the overlay with finished strokes
        // and text, then the unfinished path only in paint mode.
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        canvas.drawBitmap(bitmapRef.get(), 0, 0, paint);
        if (activity.mode == 2) {
            canvas.drawPath(path, activity.paint);
        }
    }

    @SuppressLint({ "ClickableViewAccessibility", "NewApi" })
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These locals shadow the fields; TouchView.this.touchX and touchY write the stored point.
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (activity.mode == 1) {
                    Resources resources = getResources();
                    int editWidth = resources.getDimensionPixelSize(R.dimen.feedback_edittext_width);
                    int editHeight = resources.getDimensionPixelSize(R.dimen.feedback_edittext_height);
                    int editSpacing = resources.getDimensionPixelSize(R.dimen.feedback_edittext_save);
                    // The previous box is committed before touchX and touchY are overwritten,
                    // because finishTextInput draws its text at the stored point.
                    finishTextInput();
                    TouchView.this.touchX = touchX;
                    TouchView.this.touchY = touchY;
                    activity.textInput = new EditText(context);
                    activity.textInput.setBackgroundResource(R.drawable.text_edit_background);
                    activity.editWidth = editWidth;
                    activity.editHeight = editHeight;
                    activity.editSpacing = editSpacing;
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(activity.editWidth, activity.editHeight);
                    activity.paintLayout.addView(activity.textInput, layoutParams);
                    activity.textInput.setFocusable(true);
                    // Keeps the box on screen. If fewer than editWidth px remain to the right, x
                    // becomes screen width minus editWidth; vertically, the box plus editSpacing
                    // must fit above the bottom. Both orientation branches use the same formula.
                    // Example: width 1080, editWidth 400 and a tap at x=900 leave 180, so x
                    // becomes 680.
                    if (activity.screenHelper.getScreenWidth(activity) - TouchView.this.touchX < activity.editWidth) {
                        if (getResources().getConfiguration().orientation == 1) {
                            TouchView.this.touchX = activity.screenHelper.getScreenWidth(activity) - activity.editWidth;
                        } else {
                            TouchView.this.touchX = activity.screenHelper.getScreenWidth(activity) - activity.editWidth;
                        }
                    }
                    if (activity.screenHelper.getScreenHeight(activity) - activity.editSpacing - TouchView.this.touchY < activity.editHeight) {
                        if (getResources().getConfiguration().orientation == 1) {
                            TouchView.this.touchY = activity.screenHelper.getScreenHeight(activity) - activity.editSpacing - activity.editHeight;
                        } else {
                            TouchView.this.touchY = activity.screenHelper.getScreenHeight(activity) - activity.editSpacing - activity.editHeight;
                        }
                    }
                    activity.textInput.setX(TouchView.this.touchX);
                    activity.textInput.setY(TouchView.this.touchY);
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    activity.textInput.setSingleLine(false);
                    // Key and focus handling for the box, including the keyboard through
                    // inputMethodManager, belongs to these two listeners.
                    activity.textInput.setOnKeyListener(new TouchViewKeyListener(this));
                    activity.textInput.setOnFocusChangeListener(new TouchViewFocusListener(this, inputMethodManager));
                } else {
                    // Any mode other than word starts a path here, but only paint mode extends and
                    // commits it.
                    startStroke(touchX, touchY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (activity.mode == 2) {
                    moveStroke(touchX, touchY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (activity.mode == 2) {
                    endStroke();
                }
                invalidate();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }
}
