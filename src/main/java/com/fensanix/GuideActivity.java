/*
 * Shows the guide layout; when the extra is 1 it also sets the card-photo title and picture.
 */
package com.fensanix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * A guide picture for one task, chosen by the int extra "COM.QASSIT.USETYPE": 1 how to photograph a
 * card. The button closes it.
 */
public class GuideActivity extends HyActivityBase {
	public static final String USETYPE = "COM.QASSIT.USETYPE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// A missing extra reads as 0, which keeps the layout's own picture and title.
		if (getIntent().getIntExtra(USETYPE, 0) == 1) {
			setTitle("拍照指南");
			((ImageView) findViewById(R.id.guideView)).setImageResource(R.drawable.guide_card_photo);
		}
		findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
