/*
 * Sends the typed keyword to ServiceApi.SearchSchoolClass and lists the returned classes. A tap
 * passes the tapped QaClass as a Serializable extra to ClassInfomationActivity. Each search
 * replaces the list with a new adapter, and the empty hint shows when a search returns no classes.
 */
package com.fensanix;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.ClassListAdapter;
import com.fensanix.entity.QaClass;
import com.fensanix.service.ClassListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

/**
 * Finds classes by school or class name. A tap opens the class's information, whose menu asks to
 * join it.
 */
public class SearchSchoolClassActivity extends HyActivityBase {
	private EditText keywordView;
	private ListView classListView;
	private TextView noResultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_school_class);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		keywordView = (EditText) findViewById(R.id.keywordView);
		noResultView = (TextView) findViewById(R.id.noResultView);
		classListView = (ListView) findViewById(R.id.result_list);
		findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchSchoolClass();
			}
		});
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the current adapter, so it matches the last result shown.
				QaClass record = (QaClass) classListView.getAdapter().getItem(position);
				Intent intent = new Intent(SearchSchoolClassActivity.this, ClassInfomationActivity.class);
				Bundle bundle = new Bundle();
				// The whole record travels in the intent, so the next screen gets it without a new
				// request.
				bundle.putSerializable(ClassInfomationActivity.CURRENT_CLASSINFO, record);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void SearchSchoolClass() {
		ServiceApi sApi = new ServiceApi();
		// The keyword is sent as typed, and an empty one is not stopped here.
		sApi.SearchSchoolClass(getToken(), keywordView.getText().toString(), new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					ClassListResult temp = (ClassListResult) result;
					// A new adapter for each search drops the rows of the previous one.
					ClassListAdapter adapter = new ClassListAdapter(SearchSchoolClassActivity.this,
							R.layout.class_list_item);
					adapter.addAll(temp.ClassList);
					classListView.setAdapter(adapter);
					noResultView.setVisibility(temp.ClassList.length > 0 ? View.GONE : View.VISIBLE);
				} else {
					// A nonzero code leaves the last result list in place.
					showToastMessage(result.Message);
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Follows finish to replace the closing animation with a slide to the right.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onOptionsItemSelected(item);
	}
}
