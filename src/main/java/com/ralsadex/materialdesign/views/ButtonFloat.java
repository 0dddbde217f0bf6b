package com.ralsadex.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * A round icon button; a touch spreads a ripple from the touch point, growing rippleSpeed
 * pixels a frame until it has filled the button.
 */
public class ButtonFloat extends ImageButton {
	private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float rippleSpeed = 10f;
	private float x = -1;
	private float y = -1;
	private float radius = -1;

	public ButtonFloat(Context context) {
		this(context, null);
	}

	public ButtonFloat(Context context, AttributeSet attrs) {
		super(context, attrs);
		ripplePaint.setColor(Color.argb(80, 255, 255, 255));
	}

	public void setRippleSpeed(float rippleSpeed) {
		this.rippleSpeed = rippleSpeed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y = event.getY();
			radius = getHeight() / 3f;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (x >= 0 && event.getX() >= 0 && event.getX() <= getWidth()
					&& event.getY() >= 0 && event.getY() <= getHeight()) {
				performClick();
			} else {
				radius = -1;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			radius = -1;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (radius < 0) {
			return;
		}
		canvas.drawCircle(x, y, radius, ripplePaint);
		if (radius > Math.max(getWidth(), getHeight())) {
			radius = -1;
			x = y = -1;
		} else {
			radius += rippleSpeed;
			invalidate();
		}
	}
}
