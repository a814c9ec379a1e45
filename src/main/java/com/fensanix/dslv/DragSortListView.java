/*
 * Adds only the two-argument constructor, the one that layout inflation calls, so the list can be
 * named in XML under this package while all drag behaviour stays in the parent.
 */
package com.fensanix.dslv;

import android.content.Context;
import android.util.AttributeSet;

/** The app's name for the DragSortListView library's list, which does the dragging. */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {
	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
