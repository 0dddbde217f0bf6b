package com.ralsadex.account.activity.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows an image under a centred crop frame. A drag moves the image and a pinch zooms it, always
 * keeping the frame covered; getCropImage returns what lies inside the frame.
 */
public class CropImageView extends View {
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Rect frame = new Rect();
    private final ScaleGestureDetector scaleDetector;
    private Drawable drawable;
    private int cropWidth;
    private int cropHeight;
    private float scale = 1f;
    private float minScale = 1f;
    private float transX;
    private float transY;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(minScale, scale * detector.getScaleFactor());
                // Zoom about the focus point.
                float f = next / scale;
                transX = detector.getFocusX() - (detector.getFocusX() - transX) * f;
                transY = detector.getFocusY() - (detector.getFocusY() - transY) * f;
                scale = next;
                clamp();
                invalidate();
                return true;
            }
        });
    }

    /**
     * width and height give the crop frame in pixels; a frame larger than the view shrinks to fit,
     * keeping its ratio.
     */
    public void setImage(Drawable drawable, int width, int height) {
        this.drawable = drawable;
        this.cropWidth = width;
        this.cropHeight = height;
        fit();
        invalidate();
    }

    public Bitmap getCropImage() {
        if (drawable == null || frame.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(transX - frame.left, transY - frame.top);
        canvas.scale(scale, scale);
        drawable.draw(canvas);
        return bitmap;
    }

    private void fit() {
        int w = getWidth();
        int h = getHeight();
        if (drawable == null || w == 0 || h == 0 || cropWidth <= 0 || cropHeight <= 0) {
            return;
        }
        float shrink = Math.min(1f, Math.min((float) w / cropWidth, (float) h / cropHeight));
        int fw = (int) (cropWidth * shrink);
        int fh = (int) (cropHeight * shrink);
        frame.set((w - fw) / 2, (h - fh) / 2, (w - fw) / 2 + fw, (h - fh) / 2 + fh);
        int dw = Math.max(1, drawable.getIntrinsicWidth());
        int dh = Math.max(1, drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, dw, dh);
        minScale = Math.max((float) fw / dw, (float) fh / dh);
        scale = minScale;
        transX = frame.centerX() - dw * scale / 2;
        transY = frame.centerY() - dh * scale / 2;
    }

    private void clamp() {
        float w = drawable.getBounds().width() * scale;
        float h = drawable.getBounds().height() * scale;
        transX = Math.min(frame.left, Math.max(frame.right - w, transX));
        transY = Math.min(frame.top, Math.max(frame.bottom - h, transY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null || frame.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.translate(transX, transY);
        canvas.scale(scale, scale);
        drawable.draw(canvas);
        canvas.restore();
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable == null || frame.isEmpty()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    transX += event.getX() - lastX;
                    transY += event.getY() - lastY;
                    clamp();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            default:
                break;
        }
        return true;
    }
}
