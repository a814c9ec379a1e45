// Placeholder: completed by the [records] issue.
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageTouchView extends ImageView {
	public ImageTouchView(Context context) {
		super(context);
	}

	public ImageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
