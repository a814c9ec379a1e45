// Placeholder: completed by the [quickparse] issue.
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {
	public CircleButton(Context context) {
		super(context);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
