// Placeholder: completed by the [records] issue.
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class PredicateLayout extends ViewGroup {
	public PredicateLayout(Context context) {
		super(context);
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
