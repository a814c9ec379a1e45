/*
 * Stacks a score text above a SeekBar of 0 to 10, which stands upright because its width and
 * height are swapped in measuring, sizing and drawing. Any progress change, from a touch or from
 * setProgress, rewrites the text as the number followed by 分.
 */
package com.fensanix.view;

import android.widget.SeekBar;
import android.widget.TextView;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The score of a subjective answer, 0 to 10 points: the score on top of an upright bar (the top
 * end is 10) beside the answer's picture.
 */
public class QuesSubjectiveGrade extends LinearLayout {
	public SeekBar gradeSeekBar;
	private TextView scoreView;

	public QuesSubjectiveGrade(Context context) {
		super(context);
		init();
	}

	public QuesSubjectiveGrade(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		scoreView = new TextView(getContext());
		scoreView.setText("0分");
		addView(scoreView);
		gradeSeekBar = new SeekBar(getContext()) {
			// drawn and measured a quarter turn round, so that it stands upright
			@Override
			protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Measures with the specs swapped and then swaps the result, so the bar's length
				// runs along the view's height.
				super.onMeasure(heightMeasureSpec, widthMeasureSpec);
				setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(h, w, oldh, oldw);
			}

			@Override
			protected synchronized void onDraw(Canvas canvas) {
				canvas.rotate(-90);
				// After the canvas is turned, shifting it by the height brings the drawing back
				// into view, with the bar's start at the bottom.
				canvas.translate(-getHeight(), 0);
				super.onDraw(canvas);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (!isEnabled() || event.getAction() == MotionEvent.ACTION_CANCEL)
					return false;
				// A touch at the top gives 10 and one at the bottom gives 0. With height 200, y =
				// 50 gives 10 - (int) 2.5 = 8. setProgress clamps touches outside the bar to
				// 0..10.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				// Re-runs the size handling through the override, which swaps the sizes again, so
				// the bar is placed for the new progress.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				return true;
			}
		};
		gradeSeekBar.setMax(10);
		gradeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				scoreView.setText(progress + "分");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Height 0 with weight 1 gives the bar all the height left under the score.
		addView(gradeSeekBar, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
	}
}
