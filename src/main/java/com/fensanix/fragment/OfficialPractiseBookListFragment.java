/*
 * Fetches the official practice books for collection 0 once, when the view is built, and shows
 * them through ClassBooksManageAdapter in the message-list layout. With books the list shows and
 * the placeholder hides, with none the reverse. A tap passes the book's bookId and BookName to
 * OfficialPractiseBookDetailActivity. Unlike the lists that reload on resume, this one refreshes
 * only when the view is created again.
 */
package com.fensanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.HyActivityBase;
import com.fensanix.OfficialPractiseBookDetailActivity;
import com.fensanix.R;
import com.fensanix.adapter.ClassBooksManageAdapter;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

/**
 * The editor's official books (class 0: the user's own books, which for an editor are all of
 * them). A tap opens the practice records of the book.
 */
public class OfficialPractiseBookListFragment extends Fragment {
	/**
	 * The host activity, cast to HyActivityBase for the token and toasts.
	 */
	private HyActivityBase mContext;
	private ListView bookListView;
	private TextView noBookView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
		getActivity().getWindow().setTitle("官方练习册");
		mContext = (HyActivityBase) getActivity();
		noBookView = (TextView) rootView.findViewById(R.id.noMessageView);
		bookListView = (ListView) rootView.findViewById(R.id.message_list);
		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// The adapter's items are OfficialPractiseBook objects, so the cast matches what
				// was added.
				OfficialPractiseBook book = (OfficialPractiseBook) bookListView.getAdapter().getItem(position);
				Intent intent = new Intent(mContext, OfficialPractiseBookDetailActivity.class);
				intent.putExtra(OfficialPractiseBookDetailActivity.CURRENT_BOOK, book.bookId);
				intent.putExtra(OfficialPractiseBookDetailActivity.CURRENT_BOOK_NAME, book.BookName);
				startActivity(intent);
			}
		});
		// Runs after the views are found, since the callback writes to them.
		RetrieveOPBookInCollectionList();
		return rootView;
	}

	private void RetrieveOPBookInCollectionList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveOPBookInCollectionList(mContext.getToken(), 0, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					OfficialPractiseBookListResult temp = (OfficialPractiseBookListResult) result;
					// Both views are set in each branch so a state left by an earlier load cannot
					// linger.
					if (temp.OfficialPractiseBookList.length > 0) {
						noBookView.setVisibility(View.GONE);
						bookListView.setVisibility(View.VISIBLE);
						// Rows use official_practise_list_item; setClassBooksManage(false) is
						// applied before the items are added.
						ClassBooksManageAdapter adapter = new ClassBooksManageAdapter(mContext,
								R.layout.official_practise_list_item);
						adapter.setClassBooksManage(false);
						adapter.addAll(temp.OfficialPractiseBookList);
						bookListView.setAdapter(adapter);
					} else {
						noBookView.setVisibility(View.VISIBLE);
						bookListView.setVisibility(View.GONE);
					}
				} else {
					// Non-zero ResultCode shows the server's message and leaves the views
					// unchanged.
					mContext.showToastMessage(result.Message);
				}
			}

			public void OnServiceFailed(int statusCode) {
				// Transport failure: the raw status code follows the 服务异常 prefix.
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}
}
