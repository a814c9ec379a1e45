/*
 * Shows the classes returned for the stored token in a list inside MainContentActivity and reloads
 * them on every resume. Tapping a row opens ClassRecordListActivity with the class id and a
 * display name. The long-press menu either opens AddClassActivity with the whole record for
 * editing, or leaves the class through ServiceApi and reloads the list on success.
 */
package com.fensanix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.ClassListAdapter;
import com.fensanix.entity.QaClass;
import com.fensanix.service.ClassListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.util.HashMap;

public class ClassFragment extends Fragment {

	public ClassFragment() {
 	}

	private String token;
	private ListView classListView;
	private TextView noClassView;
	/**
	 * Hosting activity, cast in onCreateView. The cast fails unless the fragment sits in a
	 * MainContentActivity, which also supplies the token and the toast helper.
	 */
	private MainContentActivity mContext;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_class_list,
				container, false);
		getActivity().getWindow().setTitle("班级");
		mContext = (MainContentActivity)this.getActivity();
		token = mContext.getToken();
		noClassView = (TextView) rootView.findViewById(R.id.noClassView);
		classListView = (ListView) rootView.findViewById(R.id.class_list);
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
									long id) {
				QaClass record = (QaClass) classListView.getAdapter()
						.getItem(position);
				long class_AutoId = record.AutoId;
				// School and class names are joined with no separator; school "S1" and class "C2"
				// give "S1C2".
				String className = record.schoolName+record.className;
				Intent intent = new Intent(mContext,
						ClassRecordListActivity.class);
				intent.putExtra("COM.QASSIT.CLASS",class_AutoId);
				intent.putExtra("COM.QASSIT.CLASSNAME",className);
				startActivity(intent);

			}		});
		// Registering here makes long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(classListView);
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		retrieveClassList();
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		mContext.getMenuInflater().inflate(R.menu.class_list_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		// The pressed row's record is read before the switch, so it is looked up for every item,
		// including ones handed to the base class.
		QaClass record = (QaClass) classListView.getAdapter().getItem(position);
		switch (item.getItemId()) {
			case R.id.updateClass:

				Intent intent = new Intent(mContext,
						AddClassActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"COM.QASSIT.CLASSINFO",
						record);
				intent.putExtras(bundle);
				startActivity(intent);
				return true;
			case R.id.exitClass:
				ExitClass(record.AutoId);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	private void ExitClass(long rId) {
		// Ids of 0 or below send no request.
		if (rId > 0) {
			ServiceApi sApi = new ServiceApi();
			sApi.ExistClass(token, rId,
					new IServiceCompletedListener() {
						@Override
						public void OnServiceSuccessCompleted(Result result) {
							// Only a zero result code gives feedback and reloads; any other code
							// leaves the list as it was and shows nothing.
							if (result.ResultCode == 0) {
								mContext.showToastMessage("已退出班级");
								retrieveClassList();
							}
						}
						@Override
						public void OnServiceFailed(int statusCode) {
							mContext.showToastMessage("服务异常"+statusCode);
						}

					});
		}
	}



	private void retrieveClassList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveClassList(token, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					ClassListResult temp = (ClassListResult) result;
					if (temp.ClassList.length > 0) {
						hideNoRecordView();
						ClassListAdapter adapter = new ClassListAdapter(mContext,R.layout.class_list_item);
						adapter.addAll(temp.ClassList);
						classListView.setAdapter(adapter);
					} else {
						// The old adapter stays attached but hidden, so after leaving the last
						// class the list view still holds the previous rows.
						showNoRecordView();
					}
				} else {
					mContext.showToastMessage(result.Message);
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常"+statusCode);
			}

		});
	}

	public void addClass() {
		Intent intent = new Intent(mContext, AddClassActivity.class);
		startActivity(intent);
	}

	public void searchClass() {
		Intent intent = new Intent(mContext, SearchSchoolClassActivity.class);
		startActivity(intent);
	}

	private void showNoRecordView() {
		noClassView.setVisibility(View.VISIBLE);
		classListView.setVisibility(View.GONE);
	}

	private void hideNoRecordView() {
		noClassView.setVisibility(View.GONE);
		classListView.setVisibility(View.VISIBLE);
	}
	/**
	 * Reverse lookup that returns the first key whose value equals str, or 0 when none does;
	 * {1:"a", 2:"b"} with "b" gives 2. With duplicate values, the key returned depends on HashMap
	 * iteration order.
	 */
	private long ValueToKey(HashMap<Long, String> map, String str) {
		for (long key : map.keySet()) {
			if (map.get(key).equals(str)) {
				return key;
			}
		}
		return 0;
	}

}
