/*
 * Lists the official practise books attached to one class and lets the user open, remove or add
 * books; the class id arrives as a long extra under CURRENT_CLASS. Every onResume reloads the list
 * through ServiceApi, and each successful remove or add reloads it again, so the rows follow the
 * server after a change. Removal and addition both read the chosen ids from a
 * ClassBooksManageAdapter and send them with the token and the class id. The add dialog reuses the
 * list layout and keeps its own pair of views in fields that its loader and its confirm button
 * share.
 */
package com.fensanix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.ClassBooksManageAdapter;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.util.List;

public class ClassBooksManageActivity  extends HyActivityBase {

	/**
	 * Read once in onCreate from the base activity and reused for every service call this screen
	 * makes.
	 */
	private String token;
	private ListView messageListView;
	private TextView noMessageView;
	private TextView noViewOfAddClassBook;
	private ListView ListViewOfAddClassBook;


	public static final String CURRENT_CLASS = "COM.QASSIT.CLASS";
	/**
	 * Id of the class being managed. It is 0 when the launching intent has no CURRENT_CLASS extra,
	 * and it is passed unchanged to every service call.
	 */
	private long class_AutoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_message_list);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.ic_chevron_left);
		class_AutoId = getIntent().getLongExtra(CURRENT_CLASS, 0);
		token = this.getToken();
		noMessageView = (TextView) findViewById(R.id.noMessageView);
		messageListView = (ListView) findViewById(R.id.message_list);
		messageListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View v, int position,
											long id) {
						// The tapped row's book comes from whichever adapter is current, so a
						// click only works after a load has set one. The whole book is handed on
						// as a serializable extra.
						OfficialPractiseBook OPBook = (OfficialPractiseBook) messageListView.getAdapter()
								.getItem(position);
						Intent intent = new Intent(ClassBooksManageActivity.this,
								OfficialPractiseBookInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("COM.OFFICIAL.BOOK", OPBook);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here, not only in onCreate, picks up books added in AddClassBookActivity when
		// the user comes back.
		RetrieveCurrentClassOfficialPractiseBooks();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.class_book_manage_menu, menu);
		// Hides and disables the second entry of the inflated menu; which action that is depends
		// on the item order in class_book_manage_menu.
		menu.getItem(1).setVisible(false);
		menu.getItem(1).setEnabled(false);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// The flag is set before finish(), so it already holds true by the time the
				// previous screen resumes.
				ClassRecordListActivity.ReFresh = true;
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			case R.id.addClassBook:
				Intent intent = new Intent(this, AddClassBookActivity.class);
				// The add screen gets the class id under the same key this activity reads, so the
				// add flow stays bound to this class.
				intent.putExtra(ClassBooksManageActivity.CURRENT_CLASS, class_AutoId);
				startActivity(intent);
				break;
			case R.id.deleteClassBook:
				DeleteClassOfficialPractiseBook();
				break;
		}

		// Every branch, handled or not, still falls through to the base implementation, and its
		// return value becomes the result.
		return super.onOptionsItemSelected(item);
	}


	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The context menu's delete item leads to the same removal routine as the options menu.
		getMenuInflater().inflate(R.menu.class_book_context_menu, menu);
	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.deleteClassBook:
				DeleteClassOfficialPractiseBook();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * A successful load with books always builds a fresh adapter. An empty list swaps in the
	 * empty view and an empty adapter, so that removing finds no books. A non-zero result
	 * code shows the server message and leaves the views as they were.
	 */
	private void RetrieveCurrentClassOfficialPractiseBooks() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveCurrentClassOfficialPractiseBooks(token, class_AutoId,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							OfficialPractiseBookListResult temp = (OfficialPractiseBookListResult) result;
							if (temp.OfficialPractiseBookList.length > 0) {
								hideNoRecordView();
								ClassBooksManageAdapter adapter = new ClassBooksManageAdapter(ClassBooksManageActivity.this,
										R.layout.official_practise_list_item);
								adapter.addAll(temp.OfficialPractiseBookList);
								messageListView.setAdapter(adapter);
							} else {
								showNoRecordView();
								messageListView.setAdapter(new ClassBooksManageAdapter(ClassBooksManageActivity.this,
										R.layout.official_practise_list_item));
							}
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常"+statusCode);
					}

				});
	}


	private void DeleteClassOfficialPractiseBook() {

		// ListView reports 0 both after the loader's empty branch set an empty adapter and before
		// any adapter exists. The adapter cast below therefore only runs once the list holds
		// books.
		if (messageListView.getCount() == 0) {
			showToastMessage("暂无书籍");
		} else {
			// The adapter tracks which rows are ticked, and only their book ids are sent; ticking
			// two of five rows sends a two-element list.
			List<Long> selectedOPBookIdList = ((ClassBooksManageAdapter) messageListView.getAdapter()).getSelectedOPBookIdList();

			if(selectedOPBookIdList.size()>0)
			{
				ServiceApi sApi = new ServiceApi();
				sApi.DeleteClassOfficialPractiseBook(token, class_AutoId,selectedOPBookIdList,
						new IServiceCompletedListener() {
							@Override
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {
									// On success the list is fetched again instead of dropping
									// rows locally, so the old selection goes away with the old
									// adapter.
									RetrieveCurrentClassOfficialPractiseBooks();
									showToastMessage("移除成功");
								} else {
									showToastMessage("移除失败");
								}
							}

							@Override
							public void OnServiceFailed(int statusCode) {
								showToastMessage("服务异常"+statusCode);
							}

						});
			}
			else
			{
				showToastMessage("请先选择要移除的书籍！");
			}

		}
	}

	/**
	 * Builds a dialog over a second copy of the list layout. The loader starts before the dialog
	 * is shown, so the list can look empty until its callback fills it.
	 */
	private void showAddClassBookDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 获取布局
		builder.setTitle("添加书籍");

		View dialogView = this.getLayoutInflater().inflate(
				R.layout.fragment_message_list, null);

		// Kept in fields because the asynchronous loader and the confirm listener both need these
		// dialog views after this method returns.
		noViewOfAddClassBook = (TextView) dialogView.findViewById(R.id.noMessageView);
		ListViewOfAddClassBook = (ListView) dialogView.findViewById(R.id.message_list);

		RetrieveOPBookInCollectionList();

		builder.setView(dialogView);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// Same guard as for removal: a count of 0 means the loader either found no
						// books or has not set an adapter yet.
						if (ListViewOfAddClassBook.getCount() == 0) {
							showToastMessage("暂无书籍");
						} else {
							List<Long> selectedOPBookIdList = ((ClassBooksManageAdapter) ListViewOfAddClassBook.getAdapter()).getSelectedOPBookIdList();

							if(selectedOPBookIdList.size()>0)
							{
								ServiceApi sApi = new ServiceApi();
								sApi.AddToClassOfficialPractiseBook(token, class_AutoId,selectedOPBookIdList,
										new IServiceCompletedListener() {
											@Override
											public void OnServiceSuccessCompleted(Result result) {
												if (result.ResultCode == 0) {
													// Reloads the class's own list, not the dialog's,
													// because the added books now belong to the class.
													RetrieveCurrentClassOfficialPractiseBooks();
													showToastMessage("添加成功");
												} else {
													showToastMessage("添加失败");
												}
											}

											@Override
											public void OnServiceFailed(int statusCode) {
												showToastMessage("服务异常"+statusCode);
											}

										});
							}
							else
							{
								showToastMessage("请先选择要添加的书籍！");
							}
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		// 显示弹出框
		AlertDialog dialog = builder.create();
		dialog.show();
	}




	/**
	 * Fills the dialog's views rather than the main list. A zero result code with books builds a
	 * fresh adapter, an empty list swaps in the empty text, and any other code shows the server
	 * message.
	 */
	private void RetrieveOPBookInCollectionList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveOPBookInCollectionList(token, class_AutoId,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							OfficialPractiseBookListResult temp = (OfficialPractiseBookListResult) result;
							if (temp.OfficialPractiseBookList.length > 0) {
								noViewOfAddClassBook.setVisibility(View.GONE);
								ListViewOfAddClassBook.setVisibility(View.VISIBLE);
								ClassBooksManageAdapter adapter = new ClassBooksManageAdapter(ClassBooksManageActivity.this,
										R.layout.official_practise_list_item);
								// Only the dialog's adapter is put into this mode; the main list's
								// adapter is built without it.
								adapter.setClassBooksManage(true);
								adapter.addAll(temp.OfficialPractiseBookList);
								ListViewOfAddClassBook.setAdapter(adapter);
							} else {
								// No adapter is set in this branch, so the freshly inflated dialog
								// list keeps a count of 0 and the confirm button takes its empty
								// path.
								noViewOfAddClassBook.setVisibility(View.VISIBLE);
								ListViewOfAddClassBook.setVisibility(View.GONE);
							}
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常"+statusCode);
					}

				});
	}

	private void showNoRecordView() {
		noMessageView.setVisibility(View.VISIBLE);
		messageListView.setVisibility(View.GONE);
	}

	private void hideNoRecordView() {
		noMessageView.setVisibility(View.GONE);
		messageListView.setVisibility(View.VISIBLE);
	}
}
