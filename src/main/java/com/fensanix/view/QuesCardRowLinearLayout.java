// Placeholder: completed by the [cardparse] issue.
package com.fensanix.view;

import com.fensanix.entity.RowData;
import android.view.View;
import android.widget.ImageView;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QuesCardRowLinearLayout extends LinearLayout {
	public QuesCardRowLinearLayout(Context context) {
		super(context);
	}

	public QuesCardRowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuesCardChsEditText[] QNoText = new QuesCardChsEditText[0];
	public ImageView[] QNoImg = new ImageView[0];
	public ImageView remarks_img;
	public QuesCardEitherWidget EitherWidget;
	public ColumnSelectedWidget ColumnSelectedView;
	public QuesCardReasonWidget reasonTypeView;
	public View pic_parse_bgColor_txt;
	public int HeadColumn;
	public long bookNo;
	public RowData rowdata;

	public void Init(Context context, int rowVer) {
	}
}
