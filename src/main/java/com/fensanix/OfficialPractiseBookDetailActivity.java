/*
 * Shows the question records of one book from a server query and lets the user drill down, filter,
 * page and export them. onCreate fills the shared QueryRecordCondition and SortManner and calls
 * retrieveRecordList, which replaces the list adapter. Scrolling to the bottom appends further
 * pages only at orgType 0, and tapping a row moves orgType from 2 to 1 and then to 0. The filter
 * dialog edits the same condition, sort, markNumberArray, RecordCount and StudentCount, then
 * refetches. After a successful fetch it saves the condition on the server and reloads the
 * saved-condition list that feeds its template spinner. The export methods ask the server for a
 * practice document and offer to open the returned path as a PDF.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanix.adapter.ClassRecordListAdapter;
import com.fensanix.entity.QaClassRecord;
import com.fensanix.entity.ScreenCondition;
import com.fensanix.service.ClassRecordListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.Result;
import com.fensanix.service.ScreenConditionsResult;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.SortManner;
import com.fensanix.view.QuesCardChsEditText;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Every server call in this class passes the token that onCreate reads once.
 */
public class OfficialPractiseBookDetailActivity extends HyActivityBase {

	// <<< 常量 >>>
	public static final String CURRENT_BOOK = "COM.QASSIT.BOOK";
	/**
	 * Intent extra keys: CURRENT_BOOK carries the book id as a long (0 when absent) and
	 * CURRENT_BOOK_NAME carries the title shown in the action bar and on the filter button.
	 */
	public static final String CURRENT_BOOK_NAME = "COM.QASSIT.BOOKNAME";

	/**
	 * 当前用户的token
	 */
	private String token;
	/**
	 * 当前书籍的id
	 */
	private long bookId;
	/**
	 * 当前用户角色
	 */
	private int currentUserRole;
	/**
	 * 每个列表中每页显示的笔记本条目
	 */
	private final int countPerPage = 10;

	// 选择时间
	private String[] timeFilters = { "全部", "最近一周", "最近一月", "自定义" };
	// 排序依据
	private String[] sortBasisFilters = { "错题", "难点", "重点", "点赞", "印错",
			"其他", "训练号" };
	// 排序方式
	private String[] orderFilters = { "正序", "倒序" };
	// 筛选列表
	private String[] ScreenConditionName;

	// 本地数据
	/**
	 * 记录列表的Adapter
	 */
	private ClassRecordListAdapter rAdapter;
	/**
	 * 自动获取数据 是：true 否：false
	 */
	private boolean autoRefresh = true;
	/**
	 * 当前筛选条件
	 */
	private ScreenCondition screenCondition;
	/**
	 * 全部的筛选列表
	 */
	private ScreenConditionsResult screenConditionsResult;
	/**
	 * Query state shared by the first-page fetch, the paging scroll listener, row drill-down and
	 * the filter dialog. orgType starts at 2 in onCreate and is kept in step with orgPosition and
	 * the three scope buttons.
	 */
	private QueryRecordCondition condition = new QueryRecordCondition();
	/**
	 * Sort state. sortEle 3 with reasonValue 0 is the default set in onCreate and matches
	 * sortBasisPosition 6, while sortEle 2 is always paired with a single reason bit in
	 * reasonValue.
	 */
	private SortManner sort = new SortManner();
	/**
	 * 计算加载页数
	 */
	private int pageNoCount = 1;
	/**
	 * Index into timeFilters last chosen in the dialog. The confirm button only rebuilds the query
	 * while it is 0, and 3 shows the custom begin/end date row.
	 */
	private int timePosition;

	/**
	 * Text put into the dialog's begin and end date fields each time it opens.
	 */
	private String beginTimeString;
	private String endTimeString;

	/**
	 * 1/0 flags that keep the six reason checkboxes between dialog openings. GOOD, POOR, EE, DIFF,
	 * KEY and OTHER match reason bits 32, 16, 8, 4, 2 and 1 in the confirm handler.
	 */
	private int isGOOD;
	private int isPOOR;
	private int isEE;
	private int isDIFF;
	private int isKEY;
	private int isOTHER;

	/**
	 * Mark count and student count from the last confirmed dialog, sent with every list query.
	 * RecordCount stays 0, and StudentCount stays 0, until a confirm fills them.
	 */
	private long RecordCount;
	private long StudentCount;

	/**
	 * 选择排序依据
	 */
	private int sortBasisPosition = 6;
	/**
	 * 选择升序或降序
	 */
	private int orderPosition;
	/**
	 * 当前筛选书籍名称
	 */
	private String bookName = "全部";
	/**
	 * 当前筛选筛选来自于
	 */
	private String orgName = "书籍";
	/**
	 * 当前筛选来源位置
	 */
	private int orgPosition = 2;
	/**
	 * 判断listView是否下拉到底
	 */
	private boolean is_divPage;
	/**
	 * 当前筛选标记次数
	 */
	private String markNumberString = "1";
	/**
	 * 当前筛选标记次数arry
	 */
	private long[] markNumberArray = new long[6];
	/**
	 * 选择筛选列表
	 */
	private int SCNamePosition;
	/**
	 * Text last entered in the student-count field, written back into that field when a template
	 * is selected. markNumberString does the same for the mark-number field.
	 */
	private String StudentCountString = "1";

	// <<< 控件UI声明 >>>
	private TextView noRecordView;
	/**
	 * Banner shown while a first page or a further page loads. Every success and failure callback
	 * hides it again.
	 */
	private TextView RefreshView;
	private TextView ScreenConditionView;
	/** 选择筛选列表*/
	private Spinner ScreenConditionSpinner;
	/** "筛选"按钮 */
	private Button filterBtn;
	/** 滚动到底时加载下一页 */
	private ListView recordListView;

	// <<< Activity系统响应函数区 >>>
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_recordlist);
		token = getToken();
		currentUserRole = getRole();
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);

		// 获取传入数据
		bookId = getIntent().getLongExtra(CURRENT_BOOK, 0);
		// Replaces the default 全部 with the caller's book name, which is used for the title and the
		// filter button.
		bookName = getIntent().getStringExtra(CURRENT_BOOK_NAME);

		// 加载布局选项
		setTitle(bookName);
		noRecordView = (TextView) findViewById(R.id.noReocrdView);
		RefreshView = (TextView) findViewById(R.id.RefreshView);
		filterBtn = (Button) findViewById(R.id.filter_btn);
		filterBtn.setText(bookName);
		// 滚动到底时加载下一页
		recordListView = (ListView) findViewById(R.id.record_list);
		// Tapping a row resets paging and drills down one level. At orgType 2, the row's
		// CollectionValue becomes bookId and the level becomes 1. At orgType 1, it becomes trainNo
		// and the level becomes 0. At orgType 0, nothing is fetched.
		recordListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				QaClassRecord record = (QaClassRecord) recordListView
						.getAdapter().getItem(position);
				condition.anew = 1;
				condition.pageNo = 1;
				pageNoCount = 1;
				condition.countPerPage = countPerPage;
				// The orgType 1 test must come before the orgType 2 test. In this order, a
				// book-level tap changes orgType to 1 only after the first test has already
				// failed, so one tap moves exactly one level. Swapped, a single tap would run both
				// blocks and jump from 2 straight to 0.
				if (condition.orgType == 1) {
					condition.orgType = 0;
					condition.trainNo = record.CollectionValue;
					orgName = "习题";
					orgPosition = 0;
					retrieveRecordList(false);
				}
				if (condition.orgType == 2) {
					condition.orgType = 1;
					condition.trainNo = 0;
					condition.bookId = record.CollectionValue;
					orgName = "训练";
					orgPosition = 1;
					retrieveRecordList(false);
				}

			}
		});

		// Paging happens here and not in retrieveRecordList, which only ever loads the first page
		// into a new adapter.
		recordListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the list has come to rest with its last row
				// visible and the level is 0. pageNoCount names the page to request, for example 2
				// once the first page has loaded.
				if (is_divPage && scrollState == SCROLL_STATE_IDLE
						&& condition.orgType == 0) {
					RefreshView.setText("加载中…");
					RefreshView.setVisibility(View.VISIBLE);
					condition.anew = 0;
					condition.pageNo = pageNoCount;
					condition.countPerPage = countPerPage;
					ServiceApi sApi = new ServiceApi();
					// Same query as retrieveRecordList but with anew 0. The rows are appended to
					// the existing adapter instead of replacing it.
					sApi.OfficialPractiseQuestionList(token, bookId, condition,
							sort, markNumberArray, RecordCount, StudentCount,
							new IServiceCompletedListener() {
								@Override
								public void OnServiceSuccessCompleted(
										Result result) {
									if (result.ResultCode == 0) {
										ClassRecordListResult temp = (ClassRecordListResult) result;
										if (temp.ClassRecordList.length > 0) {
											// 显示下一页的试题
											hideNoRecordView();
											rAdapter.addAll(temp.ClassRecordList);
											rAdapter.notifyDataSetChanged();
											// pageNoCount advances only when rows arrive. An empty
											// page leaves it unchanged, so the next scroll asks
											// for the same page again.
											pageNoCount++;
											RefreshView.setVisibility(View.GONE);
										} else {
											showToastMessage("没有更多的内容",
													Toast.LENGTH_SHORT);
											RefreshView.setVisibility(View.GONE);
										}
									} else {
										showToastMessage(result.Message);
										RefreshView.setVisibility(View.GONE);
									}
								}

								@Override
								public void OnServiceFailed(int statusCode) {
									showToastMessage("服务异常" + statusCode);
									RefreshView.setVisibility(View.GONE);
								}
							});

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last visible row is the last row. For example, with 10 rows,
				// starting at row 5 with 5 visible gives 5 + 5 == 10.
				is_divPage = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});

		// 筛选
		filterBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The dialog reads the saved-condition list. Until
				// RetrievePersonScreenConditionsList has succeeded, the click does nothing, and an
				// empty list only shows a toast.
				if (screenConditionsResult != null
						&& screenConditionsResult.ScreenConditionList != null) {
					if (screenConditionsResult.ScreenConditionList.length > 0) {
						showFilterDialog();
					} else {
						showToastMessage("您还未创建任何书籍！");
					}
				}
			}
		});
		// 首次获取整本书籍训练笔记记录
		pageNoCount = 1;
		// Initial query: orgType 2, page 1, sortEle 3 ascending. This matches the dialog defaults
		// sortBasisPosition 6 and orderPosition 0.
		condition.anew = 1;
		condition.pageNo = 1;
		condition.countPerPage = countPerPage;
		condition.bookId = bookId;
		condition.orgType = 2;
		sort.descended = 0;
		sort.sortEle = 3;
		// Loads the saved filter templates that the filter button depends on.
		retrieveRecordList(false);
		RetrievePersonScreenConditionsList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home arrow closes the activity. overridePendingTransition is called right after
		// finish so the left-to-right slide applies to this exit.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// <<< 自定义方法区 >>>

	/**
	 * 向服务器取得当前书籍的记录列表
	 */
	private void retrieveRecordList(boolean filter) {
		// 显示等待对话框
		RefreshView.setText("正在刷新…");
		// Shows both the banner and a modal ProgressDialog. Each callback hides the banner and
		// cancels the dialog, so any new exit path must do the same.
		RefreshView.setVisibility(View.VISIBLE);
		final ProgressDialog dialog = ProgressDialog.show(
				OfficialPractiseBookDetailActivity.this, null, "正在刷新...", true);
		// 调用服务请求数据
		ServiceApi sApi = new ServiceApi();
		sApi.OfficialPractiseQuestionList(token, bookId, condition, sort,
				markNumberArray, RecordCount, StudentCount,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							ClassRecordListResult temp = (ClassRecordListResult) result;
							if (temp.ClassRecordList.length > 0) {
								hideNoRecordView();
								// A fresh adapter replaces any previous one, so a refetch discards
								// rows that paging appended. The adapter is told the current
								// orgType and the user role before it receives rows.
								rAdapter = new ClassRecordListAdapter(
										OfficialPractiseBookDetailActivity.this,
										R.layout.class_record_list_item);
								rAdapter.setOrgType(condition.orgType);
								rAdapter.setOfficialPractiseBook(true);
								rAdapter.setUserRole(currentUserRole);
								rAdapter.addAll(temp.ClassRecordList);
								recordListView.setAdapter(rAdapter);
								// Every caller resets pageNoCount to 1 first, so after page 1
								// loads it becomes 2 and the first scroll-triggered load asks for
								// page 2.
								pageNoCount++;
							} else {
								showNoRecordView();
							}

							// filter is true only from the dialog's confirm. The condition is then
							// saved as a template after any reply with ResultCode 0, even one with
							// no rows, but not when the server reports an error or the call fails.
							if (filter) {
								AddScreenConditionService();
							}
						} else {
							showToastMessage(result.Message);
						}
						RefreshView.setVisibility(View.GONE);
						dialog.cancel();
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
						RefreshView.setVisibility(View.GONE);
						dialog.cancel();
					}
				});
	}

	/**
	 * 筛选对话框
	 */
	private void showFilterDialog() {
		// Precondition: screenConditionsResult must already be loaded, because the template
		// spinner and the book-matching loop below read it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.view_filter, null);
		final Spinner timeSpinner = (Spinner) dialogView
				.findViewById(R.id.time_spinner);
		final LinearLayout timeCustom = (LinearLayout) dialogView
				.findViewById(R.id.timeCustomView);
		final EditText beginTime = (EditText) dialogView
				.findViewById(R.id.beginTime);
		final LinearLayout timeView = (LinearLayout) dialogView
				.findViewById(R.id.timeView);
		final LinearLayout importantView = (LinearLayout) dialogView
				.findViewById(R.id.importantView);
		final LinearLayout layout = (LinearLayout) dialogView
				.findViewById(R.id.bookNameView);
		final LinearLayout trainView = (LinearLayout) dialogView
				.findViewById(R.id.trainView);
		final LinearLayout orgView = (LinearLayout) dialogView
				.findViewById(R.id.orgView);
		final LinearLayout markNumberView = (LinearLayout) dialogView
				.findViewById(R.id.markNumberView);
		final LinearLayout studentCountView = (LinearLayout) dialogView
				.findViewById(R.id.studentCountView);

		// 标记次数
		final EditText markNumber = (EditText) dialogView
				.findViewById(R.id.markNumber);
		final EditText studentCount = (EditText) dialogView
				.findViewById(R.id.studentCount);
		final View divider_view = dialogView
				.findViewById(R.id.divider_view);
		final Button questionBtn = (Button) dialogView
				.findViewById(R.id.questionBtn);
		final Button trainBtn = (Button) dialogView
				.findViewById(R.id.trainBtn);
		final Button practiseBtn = (Button) dialogView
				.findViewById(R.id.practiseBtn);
		// Highlights the scope button that matches orgPosition: white text on blue for the chosen
		// one, black text and no background for the others. The template listener repeats this
		// logic.
		if (orgPosition == 0) {
			questionBtn.setTextColor(Color.WHITE);
			trainBtn.setTextColor(Color.BLACK);
			practiseBtn.setTextColor(Color.BLACK);
			questionBtn.setBackgroundResource(R.color.blue);
			trainBtn.setBackgroundDrawable(null);
			practiseBtn.setBackgroundDrawable(null);
		}
		if (orgPosition == 1) {
			questionBtn.setTextColor(Color.BLACK);
			trainBtn.setTextColor(Color.WHITE);
			practiseBtn.setTextColor(Color.BLACK);
			questionBtn.setBackgroundDrawable(null);
			trainBtn.setBackgroundResource(R.color.blue);
			practiseBtn.setBackgroundDrawable(null);
		}
		if (orgPosition == 2) {
			questionBtn.setTextColor(Color.BLACK);
			trainBtn.setTextColor(Color.BLACK);
			practiseBtn.setTextColor(Color.WHITE);
			questionBtn.setBackgroundDrawable(null);
			trainBtn.setBackgroundDrawable(null);
			practiseBtn.setBackgroundResource(R.color.blue);
		}
		questionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orgName = "习题";
				orgPosition = 0;
				questionBtn.setTextColor(Color.WHITE);
				trainBtn.setTextColor(Color.BLACK);
				practiseBtn.setTextColor(Color.BLACK);
				questionBtn.setBackgroundResource(R.color.blue);
				trainBtn.setBackgroundDrawable(null);
				practiseBtn.setBackgroundDrawable(null);
				// Question and chapter scope show the training-number row and book scope hides it.
				// The confirm handler ignores trainSpinner at orgPosition 2.
				trainView.setVisibility(View.VISIBLE);
			}
		});
		trainBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orgName = "章节";
				orgPosition = 1;
				questionBtn.setTextColor(Color.BLACK);
				trainBtn.setTextColor(Color.WHITE);
				practiseBtn.setTextColor(Color.BLACK);
				questionBtn.setBackgroundDrawable(null);
				trainBtn.setBackgroundResource(R.color.blue);
				practiseBtn.setBackgroundDrawable(null);
				trainView.setVisibility(View.VISIBLE);
			}
		});
		practiseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orgName = "书籍";
				orgPosition = 2;
				questionBtn.setTextColor(Color.BLACK);
				trainBtn.setTextColor(Color.BLACK);
				practiseBtn.setTextColor(Color.WHITE);
				questionBtn.setBackgroundDrawable(null);
				trainBtn.setBackgroundDrawable(null);
				practiseBtn.setBackgroundResource(R.color.blue);
				trainView.setVisibility(View.GONE);
			}
		});
		// These visibility settings run after the highlight code, so trainView starts visible at
		// every scope. The time and importance rows are always hidden in this dialog.
		orgView.setVisibility(View.VISIBLE);
		divider_view.setVisibility(View.VISIBLE);
		trainView.setVisibility(View.VISIBLE);
		markNumberView.setVisibility(View.VISIBLE);
		studentCountView.setVisibility(View.VISIBLE);
		timeView.setVisibility(View.GONE);
		importantView.setVisibility(View.GONE);

		// 创建日期选择对话框
		beginTime.setText(beginTimeString);
		// Focusing the field opens a date picker set to today. The picker's month is zero-based,
		// so month index 2 is written as 3, as year-3-day with no zero padding.
		beginTime.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 取得当前日期，用它在日期选择对话框中初始化日期
					final Calendar c = Calendar.getInstance();
					DatePickerDialog d = new DatePickerDialog(
							OfficialPractiseBookDetailActivity.this,
							new OnDateSetListener() {
								public void onDateSet(DatePicker dp, int year,
										int mounth, int day) {
									beginTime.setText(new StringBuilder()
											.append(year).append("-")
											.append(mounth + 1).append("-")
											.append(day));
								}
							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH));
					d.show();
				}
			}
		});
		final EditText endTime = (EditText) dialogView
				.findViewById(R.id.endTime);
		endTime.setText(endTimeString);
		endTime.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 取得当前日期，用它在日期选择对话框中初始化日期
					final Calendar c = Calendar.getInstance();
					DatePickerDialog d = new DatePickerDialog(
							OfficialPractiseBookDetailActivity.this,
							new OnDateSetListener() {
								public void onDateSet(DatePicker dp, int year,
										int mounth, int day) {
									endTime.setText(new StringBuilder()
											.append(year).append("-")
											.append(mounth + 1).append("-")
											.append(day));
								}
							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH));
					d.show();
				}
			}
		});

		// 时间选择
		ArrayAdapter<String> dbFileAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, timeFilters);
		dbFileAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(dbFileAdapter);
		timeSpinner.setSelection(timePosition, true);
		// Shows the custom date row at once if the last choice was position 3.
		if (timePosition == 3) {
			timeCustom.setVisibility(View.VISIBLE);
		}
		// Only records the chosen position and toggles the custom date row. No query field changes
		// until confirm.
		timeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				if (pos == 0) {
					timeCustom.setVisibility(View.GONE);
					timePosition = 0;
				}
				if (pos == 1) {
					timeCustom.setVisibility(View.GONE);
					timePosition = 1;
				}
				if (pos == 2) {
					timeCustom.setVisibility(View.GONE);
					timePosition = 2;
				}
				if (pos == 3) {
					timeCustom.setVisibility(View.VISIBLE);
					timePosition = 3;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 训练号
		final TextView qNo_first = (TextView) dialogView
				.findViewById(R.id.qNo_first);
		final QuesCardChsEditText trainSpinner = (QuesCardChsEditText) dialogView
				.findViewById(R.id.train_spinner);
		// Stretches both inner controls of the training-number chooser to full width.
		trainSpinner.setGreyBorder();
		trainSpinner.textControl.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		trainSpinner.spinnerControl.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 排序依据
		ArrayAdapter<String> dbsortBasisAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, sortBasisFilters);
		dbsortBasisAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner sortBasis = (Spinner) dialogView
				.findViewById(R.id.sortBasis_spinner);
		sortBasis.setAdapter(dbsortBasisAdapter);
		sortBasis.setSelection(sortBasisPosition, true);
		// Maps the sort-basis position onto the shared SortManner. Positions 0 to 5 use sortEle 2
		// with reasonValue 8, 4, 2, 32, 16 and 1, and position 6 uses sortEle 3 with 0. Because
		// sort is shared, the change also reaches later paging even if the dialog is cancelled.
		sortBasis.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				if (pos == 0) {
					sort.sortEle = 2;
					sort.reasonValue = 8;
					sortBasisPosition = pos;
				}
				if (pos == 1) {
					sort.sortEle = 2;
					sort.reasonValue = 4;
					sortBasisPosition = pos;
				}
				if (pos == 2) {
					sort.sortEle = 2;
					sort.reasonValue = 2;
					sortBasisPosition = pos;
				}
				if (pos == 3) {
					sort.sortEle = 2;
					sort.reasonValue = 32;
					sortBasisPosition = pos;
				}
				if (pos == 4) {
					sort.sortEle = 2;
					sort.reasonValue = 16;
					sortBasisPosition = pos;
				}
				if (pos == 5) {
					sort.sortEle = 2;
					sort.reasonValue = 1;
					sortBasisPosition = pos;
				}
				if (pos == 6) {
					sort.sortEle = 3;
					sort.reasonValue = 0;
					sortBasisPosition = pos;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 排序方式
		ArrayAdapter<String> dborderAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, orderFilters);
		dborderAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner order = (Spinner) dialogView
				.findViewById(R.id.order_spinner);
		order.setAdapter(dborderAdapter);
		order.setSelection(orderPosition, true);
		order.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// descended is the spinner position: 0 for the first entry and 1 for the second.
				sort.descended = pos;
				orderPosition = pos;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		final CheckBox good_problem = (CheckBox) dialogView
				.findViewById(R.id.good_problem);
		final CheckBox poor_problem = (CheckBox) dialogView
				.findViewById(R.id.poor_problem);
		final CheckBox select_ee = (CheckBox) dialogView
				.findViewById(R.id.select_ee);
		final CheckBox select_diff = (CheckBox) dialogView
				.findViewById(R.id.select_diff);
		final CheckBox select_key = (CheckBox) dialogView
				.findViewById(R.id.select_key);
		final CheckBox select_other = (CheckBox) dialogView
				.findViewById(R.id.select_other);
		// Restores the checkboxes from the flags kept since the last confirm or template
		// selection.
		if (isGOOD == 1) {
			good_problem.setChecked(true);
		} else {
			good_problem.setChecked(false);
		}
		if (isPOOR == 1) {
			poor_problem.setChecked(true);
		} else {
			poor_problem.setChecked(false);
		}
		if (isEE == 1) {
			select_ee.setChecked(true);
		} else {
			select_ee.setChecked(false);
		}
		if (isDIFF == 1) {
			select_diff.setChecked(true);
		} else {
			select_diff.setChecked(false);
		}
		if (isKEY == 1) {
			select_key.setChecked(true);
		} else {
			select_key.setChecked(false);
		}
		if (isOTHER == 1) {
			select_other.setChecked(true);
		} else {
			select_other.setChecked(false);
		}

		final CheckBox box = (CheckBox) dialogView
				.findViewById(R.id.addScreenConditionsView);
		final LinearLayout screenTemplateView = (LinearLayout) dialogView
				.findViewById(R.id.screenTemplateView);
		final LinearLayout scTemplateNameView = (LinearLayout) dialogView
				.findViewById(R.id.scTemplateNameView);
		final Spinner screenTemplate_spinner = (Spinner) dialogView
				.findViewById(R.id.screenTemplate_spinner);
		final EditText text = (EditText) dialogView
				.findViewById(R.id.scTemplateNameTxt);
		screenTemplateView.setVisibility(View.VISIBLE);
		// ScreenConditionName is built in the same order as ScreenConditionList, so a spinner
		// position indexes the matching template.
		ArrayAdapter<String> dbScreenTempAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, ScreenConditionName);
		dbScreenTempAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		screenTemplate_spinner.setAdapter(dbScreenTempAdapter);
		// Applying a template writes straight into activity fields (orgPosition, bookId, bookName,
		// the is* flags, sort and orderPosition) as well as into the dialog widgets. Those values
		// remain even if the dialog is then cancelled.
		screenTemplate_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				SCNamePosition = pos;
				scTemplateNameView.setVisibility(View.GONE);
				screenCondition = screenConditionsResult.ScreenConditionList[pos];
				orgPosition = screenCondition.condition.orgType;
				if (orgPosition == 0) {
					questionBtn.setTextColor(Color.WHITE);
					trainBtn.setTextColor(Color.BLACK);
					practiseBtn.setTextColor(Color.BLACK);
					questionBtn.setBackgroundResource(R.color.blue);
					trainBtn.setBackgroundDrawable(null);
					practiseBtn.setBackgroundDrawable(null);
				}
				if (orgPosition == 1) {
					questionBtn.setTextColor(Color.BLACK);
					trainBtn.setTextColor(Color.WHITE);
					practiseBtn.setTextColor(Color.BLACK);
					questionBtn.setBackgroundDrawable(null);
					trainBtn.setBackgroundResource(R.color.blue);
					practiseBtn.setBackgroundDrawable(null);
				}
				if (orgPosition == 2) {
					questionBtn.setTextColor(Color.BLACK);
					trainBtn.setTextColor(Color.BLACK);
					practiseBtn.setTextColor(Color.WHITE);
					questionBtn.setBackgroundDrawable(null);
					trainBtn.setBackgroundDrawable(null);
					practiseBtn.setBackgroundResource(R.color.blue);
				}
				bookId = screenCondition.condition.bookId;
				bookName = screenCondition.RelatedBookName;
				// Only the first entry of each related number list is used. When the type is not
				// 1, the chooser gets 全部 followed by 1..max, so max 3 gives four items. Otherwise
				// it gets the maximum through SetMaxValue.
				if (screenCondition.RelatedQNumTypeList[0] != 1) {
					trainSpinner.EnableChsMode();
					String[] NumArray = new String[screenCondition.RelatedQNumMaxList[0] + 1];
					NumArray[0] = "全部";
					for (int j = 1; j < NumArray.length; j++) {
						NumArray[j] = String.valueOf(j);
					}
					trainSpinner.SetCustomAdapter(NumArray);
				} else {
					trainSpinner.EnableChsMode();
					trainSpinner
							.SetMaxValue(screenCondition.RelatedQNumMaxList[0]);
				}
				qNo_first.setText(screenCondition.RelatedQNumNameList[0] + ": ");
				// Unpacks the template's reason mask into the six checkboxes, from bit 32 for GOOD
				// down to bit 1 for OTHER. A mask of 36 (32 + 4) checks GOOD and DIFF only.
				if ((screenCondition.condition.reason & 0x20) == 32) {
					isGOOD = 1;
					good_problem.setChecked(true);
				} else {
					isGOOD = 0;
					good_problem.setChecked(false);
				}
				if ((screenCondition.condition.reason & 0x10) == 16) {
					isPOOR = 1;
					poor_problem.setChecked(true);
				} else {
					isPOOR = 0;
					poor_problem.setChecked(false);
				}
				if ((screenCondition.condition.reason & 0x08) == 8) {
					isEE = 1;
					select_ee.setChecked(true);
				} else {
					isEE = 0;
					select_ee.setChecked(false);
				}
				if ((screenCondition.condition.reason & 0x04) == 4) {
					isDIFF = 1;
					select_diff.setChecked(true);
				} else {
					isDIFF = 0;
					select_diff.setChecked(false);
				}
				if ((screenCondition.condition.reason & 0x02) == 2) {
					isKEY = 1;
					select_key.setChecked(true);
				} else {
					isKEY = 0;
					select_key.setChecked(false);
				}
				if ((screenCondition.condition.reason & 0x01) == 1) {
					isOTHER = 1;
					select_other.setChecked(true);
				} else {
					isOTHER = 0;
					select_other.setChecked(false);
				}

				// These two fields get the last confirmed text, not values from the template.
				markNumber.setText(markNumberString);
				studentCount.setText(StudentCountString);

				// sortEle is copied as it is, and reasonValue is mapped back to its sort-basis
				// position. A value outside 0, 1, 2, 4, 8, 16 and 32 leaves the previous
				// reasonValue and position unchanged.
				sort.sortEle = screenCondition.sort.sortEle;
				if (screenCondition.sort.reasonValue == 8) {
					sort.reasonValue = 8;
					sortBasisPosition = 0;
					sortBasis.setSelection(sortBasisPosition, true);
				}
				if (screenCondition.sort.reasonValue == 4) {
					sort.reasonValue = 4;
					sortBasisPosition = 1;
					sortBasis.setSelection(sortBasisPosition, true);
				}
				if (screenCondition.sort.reasonValue == 2) {
					sort.reasonValue = 2;
					sortBasisPosition = 2;
					sortBasis.setSelection(sortBasisPosition, true);
				}
				if (screenCondition.sort.reasonValue == 32) {
					sort.reasonValue = 32;
					sortBasisPosition = 3;
					sortBasis.setSelection(sortBasisPosition, true);
				}
				if (screenCondition.sort.reasonValue == 16) {
					sort.reasonValue = 16;
					sortBasisPosition = 4;
					sortBasis.setSelection(sortBasisPosition, true);
				}
				if (screenCondition.sort.reasonValue == 1) {
					sort.reasonValue = 1;
					sortBasisPosition = 5;
					sortBasis.setSelection(sortBasisPosition, true);
				}
				if (screenCondition.sort.reasonValue == 0) {
					sort.reasonValue = 0;
					sortBasisPosition = 6;
					sortBasis.setSelection(sortBasisPosition, true);
				}

				// orderPosition and sort.descended take the template's value directly. The order
				// spinner has only two entries, so setSelection expects 0 or 1.
				orderPosition = screenCondition.sort.descended;
				sort.descended = orderPosition;
				order.setSelection(orderPosition, true);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Preselects the first template whose bookId equals the current book. With no match,
		// SCNamePosition keeps its last value. The selection is set after the listener is
		// attached, so the listener fills the dialog from that template.
		for (int i = 0; i < screenConditionsResult.ScreenConditionList.length; i++) {
			if (bookId == screenConditionsResult.ScreenConditionList[i].condition.bookId) {
				SCNamePosition = i;
				break;
			}
		}
		screenTemplate_spinner.setSelection(SCNamePosition, true);

		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The query is rebuilt only when the time choice is position 0. For any other
				// position, the confirm button closes the dialog without touching the condition.
				if (timePosition == 0) {
					int genReason = 0;
					// <<< 重点 难点 选题>>>
					int count = 0;
					// An empty student-count field keeps the previous StudentCount, while an empty
					// mark-number field gives count 0. Integer.parseInt throws on text that is not
					// a whole number.
					StudentCountString = studentCount.getText().toString();
					if (StudentCountString.length() > 0) {
						StudentCount = Integer.parseInt(StudentCountString);
					}
					markNumberString = markNumber.getText().toString();
					if (markNumberString.length() > 0) {
						count = Integer.parseInt(markNumberString);
					}
					RecordCount = count;
					// genReason sums the bits of the checked boxes, and markNumberArray[i] holds
					// count for bit 1<<i, or 0 when that box is unchecked. With count 3 and GOOD
					// and KEY checked, genReason is 34 and the array is {3, 0, 0, 0, 0, 3} read
					// from index 5 down.
					if (good_problem.isChecked()) {
						genReason = genReason + 32;
						isGOOD = 1;
						markNumberArray[5] = count;
					} else {
						isGOOD = 0;
						markNumberArray[5] = 0;
					}
					if (poor_problem.isChecked()) {
						genReason = genReason + 16;
						isPOOR = 1;
						markNumberArray[4] = count;
					} else {
						isPOOR = 0;
						markNumberArray[4] = 0;
					}
					if (select_ee.isChecked()) {
						genReason = genReason + 8;
						isEE = 1;
						markNumberArray[3] = count;
					} else {
						isEE = 0;
						markNumberArray[3] = 0;
					}
					if (select_diff.isChecked()) {
						genReason = genReason + 4;
						isDIFF = 1;
						markNumberArray[2] = count;
					} else {
						isDIFF = 0;
						markNumberArray[2] = 0;
					}
					if (select_key.isChecked()) {
						genReason = genReason + 2;
						isKEY = 1;
						markNumberArray[1] = count;
					} else {
						isKEY = 0;
						markNumberArray[1] = 0;
					}
					if (select_other.isChecked()) {
						genReason = genReason + 1;
						isOTHER = 1;
						markNumberArray[0] = count;
					} else {
						isOTHER = 0;
						markNumberArray[0] = 0;
					}
					// Restarts paging and clears the time and importance limits before applying
					// scope, book and training number.
					pageNoCount = 1;
					condition.anew = 1;
					condition.pageNo = 1;
					condition.countPerPage = countPerPage;
					condition.beginTime = null;
					condition.endTime = null;
					condition.reason = genReason;
					condition.minImp = 0;
					condition.maxImp = 0;
					condition.bookId = bookId;
					condition.orgType = orgPosition;
					// trainNo comes from the chooser at question and training scope and is reset
					// to 0 at book scope.
					if (orgPosition == 0 || orgPosition == 1) {
						condition.trainNo = trainSpinner.GetValue();
					}
					if (orgPosition == 2) {
						condition.trainNo = 0;
					}
					setTitle(bookName);
					filterBtn.setText(bookName);
					// Passing true makes a successful fetch also save this condition as a
					// template.
					retrieveRecordList(true);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * At orgPosition 0, the user picks between exporting all questions and exporting only the
	 * selected rows. At other scopes, the selected statistic questions are exported directly.
	 */
	public void showExportQuestionsMethodDialog() {
		if (orgPosition == 0) {// 习题
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(
					R.layout.view_export_questions_type, null);
			builder.setView(dialogView);
			final AlertDialog dialog = builder.create();

			Button exportAllBtn = (Button) dialogView
					.findViewById(R.id.exportAllBtn);
			Button exportSelectedbtn = (Button) dialogView
					.findViewById(R.id.exportSelectedbtn);
			exportAllBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					exportAllQuestions();
					dialog.cancel();
				}
			});
			exportSelectedbtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					exportSelectedQuestions();
					dialog.cancel();
				}
			});
			dialog.show();
		} else {// 训练，书籍
			exportStatisticQuestionPractiseDoc();
		}
	}

	/**
	 * 生成选中统计试题的练习册
	 */
	public void exportStatisticQuestionPractiseDoc() {
		// A list with no rows shows a toast. Otherwise the selection comes from the adapter that
		// retrieveRecordList installed, and an empty selection also only shows a toast.
		if (recordListView.getCount() == 0) {
			showToastMessage("暂无记录");
			return;
		} else {
			List<Long> selectedQnoList = ((ClassRecordListAdapter) recordListView
					.getAdapter()).getSelectedStatisticQuestionIdList();
			if (selectedQnoList.size() > 0) {
				final ProgressDialog dialog = ProgressDialog
						.show(OfficialPractiseBookDetailActivity.this, null,
								"正在生成个人练习册", true);
				ServiceApi sApi = new ServiceApi();
				sApi.GenerateStatisticQuestionPractiseDoc(token,
						selectedQnoList, orgPosition, 1,
						new IServiceCompletedListener() {
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {
									// On success, the reply's Message is used as the path of the
									// generated document, which is then offered for opening.
									File f = new File(result.Message);
									showOpenPPDocDialog(f);
									dialog.cancel();
								} else {
									showToastMessage(result.Message);
									dialog.cancel();
								}
							}

							public void OnServiceFailed(int statusCode) {
								showToastMessage("服务异常" + statusCode);
								dialog.cancel();
							}
						});
			} else {
				showToastMessage("请先选择若干试题记录");
			}
		}
	}

	/**
	 * 导出全部试题
	 */
	public void exportAllQuestions() {
		// Checks neither the list nor the selection. The request carries only the token and a type
		// value, then follows the same open-document flow.
		final ProgressDialog dialog = ProgressDialog.show(
				OfficialPractiseBookDetailActivity.this, null, "正在生成个人练习册",
				true);
		ServiceApi sApi = new ServiceApi();
		sApi.GeneratePersonalPractiseDoc(token, 2,
				new IServiceCompletedListener() {
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							File f = new File(result.Message);
							showOpenPPDocDialog(f);
							dialog.cancel();
						} else {
							showToastMessage(result.Message);
							dialog.cancel();
						}
					}

					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
						dialog.cancel();
					}
				});
	}

	/**
	 * 导出选中的试题
	 */
	public void exportSelectedQuestions() {
		// Same checks as the statistic export, but it sends the adapter's selected question ids.
		if (recordListView.getCount() == 0) {
			showToastMessage("暂无记录");
			return;
		} else {
			List<Long> selectedQnoList = ((ClassRecordListAdapter) recordListView
					.getAdapter()).getSelectedQuestionIdList();
			if (selectedQnoList.size() > 0) {
				final ProgressDialog dialog = ProgressDialog
						.show(OfficialPractiseBookDetailActivity.this, null,
								"正在生成个人练习册", true);
				ServiceApi sApi = new ServiceApi();
				sApi.GeneratePersonalPractiseDoc(token, selectedQnoList,
						new IServiceCompletedListener() {
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {
									File f = new File(result.Message);
									showOpenPPDocDialog(f);
									dialog.cancel();
								} else {
									showToastMessage(result.Message);
									dialog.cancel();
								}
							}

							public void OnServiceFailed(int statusCode) {
								showToastMessage("服务异常" + statusCode);
								dialog.cancel();
							}
						});
			} else {
				showToastMessage("请先选择若干试题记录");
			}
		}
	}

	/**
	 * 提示打开pdf
	 */
	private void showOpenPPDocDialog(final File f) {
		// Asks before opening: 确定 hands the file to tryOpenPdfFile, and 取消 just closes the prompt.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("个人练习册生成完毕，是否打开？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				tryOpenPdfFile(f);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * 试着调用手机上安装的PDF阅读软件打开这份练习册
	 */
	private void tryOpenPdfFile(File pdf) {
		String pdfExt = ".pdf";
		MimeTypeMap mtp = MimeTypeMap.getSingleton();
		String mime = mtp.getMimeTypeFromExtension(pdfExt);

		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
		try {
			// startActivityForResult throws ActivityNotFoundException when no installed app
			// handles the intent, and that case becomes a toast.
			startActivityForResult(intent, 11);
		} catch (ActivityNotFoundException e) {
			showToastMessage("没有可以打开PDF文件的应用");
		}
	}

	/**
	 * 向服务器添加筛选条件信息
	 */
	private void AddScreenConditionService() {
		ServiceApi sApi = new ServiceApi();
		// Saves the current condition, sort and mark counts as a template. On success the template
		// list is reloaded so the next dialog lists the new template.
		sApi.AddScreenConditions(token, 0, null, condition, sort,
				markNumberArray, new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							RetrievePersonScreenConditionsList();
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

	/**
	 * 向服务器取得当前登录用户的筛选条件信息
	 */
	private void RetrievePersonScreenConditionsList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrievePersonScreenConditionsList(token,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							// Replaces the cached templates and rebuilds ScreenConditionName in
							// the same order, so spinner index i is template i. On an error reply,
							// the previous cache is kept.
							screenConditionsResult = (ScreenConditionsResult) result;
							ScreenConditionName = new String[screenConditionsResult.ScreenConditionList.length];
							for (int i = 0; i < ScreenConditionName.length; i++) {
								ScreenConditionName[i] = screenConditionsResult.ScreenConditionList[i].RelatedBookName;
							}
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

	private void showNoRecordView() {
		// Swaps the list for the no-record text when a first-page fetch returns no rows.
		// hideNoRecordView reverses this when rows arrive.
		noRecordView.setVisibility(View.VISIBLE);
		recordListView.setVisibility(View.GONE);
	}

	private void hideNoRecordView() {
		noRecordView.setVisibility(View.GONE);
		recordListView.setVisibility(View.VISIBLE);
	}
}
