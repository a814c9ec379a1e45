/*
 * Flows its children into wrapped lines. onMeasure measures each child and then runs place without
 * laying anything out, which gives the size the lines need. onLayout runs place again over its
 * real inner width to position the children, so both passes wrap the same way.
 */
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in lines, left to right, starting a new line where the next child would
 * not fit. A child added with plain LayoutParams(h, v) of sizes 0 or more keeps h pixels to its
 * right and v below it; every child is measured at its own size.
 */
public class PredicateLayout extends ViewGroup {
	public PredicateLayout(Context context) {
		super(context);
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit, all children share one line.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int childWidth = MeasureSpec.makeMeasureSpec(width, bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(childWidth, unspecified);
		int[] size = place(bounded ? width : Integer.MAX_VALUE, false);
		setMeasuredDimension(bounded ? MeasureSpec.getSize(widthMeasureSpec) : size[0] + getPaddingLeft() + getPaddingRight(),
				resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** Walks the children in lines of the width, laying them out if asked; the width and height used. */
	private int[] place(int width, boolean layout) {
		int x = 0, y = 0, line = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			ViewGroup.LayoutParams p = child.getLayoutParams();
			boolean gap = p != null && p.width >= 0 && p.height >= 0;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > 0 test puts a child wider than the whole width on a line of its own, so it
			// does not wrap before it forever. Example: width 100 and three children 40 wide with
			// no gap. The third child finds x = 80, and 80 + 40 > 100, so it starts the next line
			// at y equal to the first line's height.
			if (x > 0 && x + w > width) {
				x = 0;
				y += line;
				line = 0;
			}
			if (layout)
				child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			// The gap after a child counts towards whether the next child fits, and towards
			// widest, so a line's trailing gap widens the measured width.
			x += w + (gap ? p.width : 0);
			line = Math.max(line, h + (gap ? p.height : 0));
			widest = Math.max(widest, x);
		}
		return new int[] { widest, y + line };
	}
}
