/*
 * Saves the image matrix when a gesture starts and rebuilds from that copy on every move, so
 * changes never accumulate. One finger translates by its offset from its start point; a second
 * finger switches to scaling about the midpoint of the first two. When a finger lifts, the start
 * is reset to the finger left, so the drag carries on from there.
 */
package com.fensanix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** A picture that one finger drags and two fingers zoom, through its image matrix. */
public class ImageTouchView extends ImageView {
	public ImageTouchView(Context context) {
		super(context);
	}

	public ImageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private final Matrix start = new Matrix();
	private float startX, startY, startDistance;
	private boolean zooming;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Matrix matrix = new Matrix(getImageMatrix());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			start.set(matrix);
			startX = event.getX();
			startY = event.getY();
			zooming = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			start.set(matrix);
			startDistance = distance(event);
			// Under 10 pixels apart the base distance is too small to divide by, so no zoom
			// starts.
			zooming = startDistance > 10;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			zooming = false;
			start.set(matrix);
			startX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			startY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
			break;
		case MotionEvent.ACTION_MOVE:
			matrix.set(start);
			if (zooming && event.getPointerCount() > 1) {
				// Fingers 100 apart at the start and 150 now give scale 1.5 on the saved matrix.
				float scale = distance(event) / startDistance;
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			} else if (!zooming)
				matrix.postTranslate(event.getX() - startX, event.getY() - startY);
			setImageMatrix(matrix);
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
