/*
 * Hosts the two detail fragments of one record and gives each the activity's whole extras bundle
 * as its arguments, so both read the same record. The action bar icon acts as back, with a
 * slide-out animation.
 */
package com.fensanix;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

/**
 * One question of the class records: its counts and picture above (ClassRecordDetailFragment),
 * who marked it for which reason below (MarkDetailFragment). Both take the record the intent
 * brings under "COM.QASSIT.RECORD".
 */
public class RecordAndMarkDetailActivity extends HyActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_and_mark_detail);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		setTitle("试题详情");
		// After a recreation the fragment manager restores both fragments itself; adding them
		// again would stack duplicates in the two containers.
		if (savedInstanceState == null) {
			Fragment detail = new ClassRecordDetailFragment();
			detail.setArguments(getIntent().getExtras());
			Fragment marks = new MarkDetailFragment();
			marks.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.recordDetail, detail)
					.add(R.id.markDetail, marks).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onOptionsItemSelected(item);
	}
}
