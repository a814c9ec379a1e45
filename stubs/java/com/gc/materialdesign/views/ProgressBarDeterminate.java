// Stand-in for MaterialDesignLibrary's ProgressBarDeterminate, which no registry serves: a
// horizontal ProgressBar.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarDeterminate extends ProgressBar {
	public ProgressBarDeterminate(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
