/*
 * Configures the inherited ColumnSelectedWidget with two options labelled "1" and "2" that carry
 * the values 1 and 2. Both constructors set the same options, so an inflated instance matches one
 * built in code.
 */
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lead cell of a row of version 1005: which of two questions the row means, 1 or 2; -1 (not
 * read) shows neither chosen.
 */
public class QuesCardEitherWidget extends ColumnSelectedWidget {
	public QuesCardEitherWidget(Context context) {
		super(context);
		setOptions(new String[] { "1", "2" }, new int[] { 1, 2 });
	}

	public QuesCardEitherWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOptions(new String[] { "1", "2" }, new int[] { 1, 2 });
	}
}
