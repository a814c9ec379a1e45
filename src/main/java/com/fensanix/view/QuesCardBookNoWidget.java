// Placeholder: completed by the [cardparse] issue.
package com.fensanix.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QuesCardBookNoWidget extends LinearLayout {
	public QuesCardBookNoWidget(Context context) {
		super(context);
	}

	public QuesCardBookNoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditText[] bookNum_txt = new EditText[0];
	public ImageView[] bookNum_img = new ImageView[0];
	public View bookNoTextRow;

	public long getBookNo() {
		return 0;
	}
}
