/*
 * Draws a filled circle under the ImageView's own drawing and repaints on every state change.
 */
package com.fensanix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round button: its picture on a blue disc, which darkens while pressed.
 */
public class CircleButton extends ImageView {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context) {
		this(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setScaleType(ScaleType.CENTER);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Forces a redraw so onDraw picks the colour for the new pressed state.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(isPressed() ? 0xff1565c0 : 0xff1e88e5);
		// The radius is half the shorter side: a 100 by 60 view gets radius 30, centred at (50,
		// 30).
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		super.onDraw(canvas);
	}
}
