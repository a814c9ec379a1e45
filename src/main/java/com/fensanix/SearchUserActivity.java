/*
 * Sends the keyword and the class id to ServiceApi.SearchUser, keeps the returned users and lists
 * one text row per user. A tap hands MemberDetailActivity the user at the same position, the class
 * id and FLAG 1. The users array and the list rows are built together, so their positions match.
 */
package com.fensanix;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.ClassDetailAdapter;
import com.fensanix.entity.QaUser;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.UserListResult;

/**
 * Finds users by e-mail, phone or person number for the class of the "COM.QASSIT.CLASS" extra. A
 * tap opens the user's details, whose menu invites the user to the class.
 */
public class SearchUserActivity extends HyActivityBase {
	private EditText keywordView;
	private ListView userListView;
	private TextView noResultView;
	/**
	 * Read from the intent under MemberListActivity.CURRENT_CLASS, and 0 when that extra is
	 * absent. It is sent with every search and passed on to the detail screen.
	 */
	private long class_AutoId;
	/**
	 * Replaced by each successful search; the click handler indexes it by list position.
	 */
	private QaUser[] users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_user);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		class_AutoId = getIntent().getLongExtra(MemberListActivity.CURRENT_CLASS, 0);
		keywordView = (EditText) findViewById(R.id.keywordView);
		noResultView = (TextView) findViewById(R.id.noResultView);
		userListView = (ListView) findViewById(R.id.result_list);
		findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchUser();
			}
		});
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchUserActivity.this, MemberDetailActivity.class);
				// users[position] is the tapped user because the rows were built from users in the
				// same order.
				intent.putExtra(MemberDetailActivity.CURRENT_MEMBER, users[position]);
				intent.putExtra(MemberDetailActivity.FLAG, 1);
				intent.putExtra(MemberDetailActivity.CURRENT_CLASS, class_AutoId);
				startActivity(intent);
			}
		});
	}

	private void SearchUser() {
		ServiceApi sApi = new ServiceApi();
		sApi.SearchUser(getToken(), keywordView.getText().toString(), class_AutoId, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					users = ((UserListResult) result).UserList;
					String[] names = new String[users.length];
					for (int i = 0; i < users.length; i++) {
						// A row reads the name, two spaces and the person number, followed by "
						// 已在班级" when userInClass is 1.
						names[i] = ClassDetailAdapter.userName(users[i]) + "  " + users[i].PersonNo
								+ (users[i].userInClass == 1 ? "  已在班级" : "");
					}
					// A plain string adapter, replaced on each search.
					userListView.setAdapter(new ArrayAdapter<String>(SearchUserActivity.this,
							android.R.layout.simple_list_item_1, names));
					// The hint shows only when a successful search returns no users.
					noResultView.setVisibility(users.length > 0 ? View.GONE : View.VISIBLE);
				} else {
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
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onOptionsItemSelected(item);
	}
}
