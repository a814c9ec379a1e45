/*
 * Lets a user pick official practice books and add them to the class whose id arrives under
 * CURRENT_CLASS. On creation it fetches the books through ServiceApi, keeps the whole array, and
 * lists only those with BookType 1 in a ClassBooksManageAdapter. The filter dialog writes its
 * spinner choices into five int fields. On confirm, showFilter rebuilds the list from the kept
 * array, where a 0 choice means no restriction. The add menu item reads the selected IDs from
 * whichever adapter is current and sends them with the token and class id; success closes the
 * screen.
 */
package com.fensanix;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensanix.adapter.ClassBooksManageAdapter;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

import java.util.List;

public class AddClassBookActivity extends HyActivityBase {

	/**
	 * Intent extra key for the class id read in onCreate; a missing extra gives 0.
	 */
	public static final String CURRENT_CLASS = "COM.QASSIT.CLASS";

	private ListView messageListView;
	private TextView noMessageView;

	private String token;
	private long class_AutoId;

	/**
	 * Full book array from the last successful fetch that returned at least one book, including
	 * types other than 1. showFilter filters it again on each call, and it stays null until such a
	 * fetch.
	 */
	private OfficialPractiseBook[] LocalOfficialPractiseBookList;
	/**
	 * Position 0 of each option array means all, and the filter treats a 0 choice as no
	 * restriction.
	 */
	private String[] GradeName = new String[] { "全部", "七年级", "八年级", "九年级" };
	/**
	 * Built in onCreate with 100 entries; position i names the academic year starting in 2000 + i.
	 */
	private String[] YearName;
	private String[] TermName = new String[] { "全部", "第一学期", "第二学期", "全年级" };
	private String[] SeriesName = new String[] { "全部", "教与学", "自主学习课时集训" };
	private String[] SubjectName = new String[] { "全部", "语文", "英语", "数学", "科学", "历史",
			"思想品德" };
	/**
	 * Current filter choices, all starting at 0 (no restriction). bookGrade holds a grade number
	 * (7 to 9), bookYearstart an offset from 2000, and the others hold spinner positions.
	 */
	private int bookGrade;
	private int bookTerm;
	private int bookSubject;
	private int bookSeries;
	private int bookYearstart;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_message_list);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);

		this.class_AutoId = getIntent().getLongExtra(CURRENT_CLASS, 0);

		this.token = this.getToken();
		noMessageView = (TextView) findViewById(R.id.noMessageView);
		messageListView = (ListView) findViewById(R.id.message_list);
		// Tapping a row opens the detail screen with that row's book passed as a Serializable
		// under COM.OFFICIAL.BOOK. The book is taken from the current adapter, so positions refer
		// to the filtered list.
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				OfficialPractiseBook OPBook = ((OfficialPractiseBook) messageListView
						.getAdapter().getItem(position));
				Intent intent = new Intent(AddClassBookActivity.this,
						OfficialPractiseBookInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("COM.OFFICIAL.BOOK",
						OPBook);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		YearName = new String[100];
		YearName[0] = "全部";
		// For example, i = 15 gives 2015/2016学年, which showFilter matches against
		// StartAcademicYear 2015.
		for (int i = 1; i < 100; i++) {
			YearName[i] = (2000 + i) + "/" + (2001 + i) + "学年";
		}

		// The fetch completes asynchronously, so the filter dialog can be confirmed before data
		// arrives, in which case showFilter returns without changing the list.
		RetrieveOPBookInCollectionList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.class_book_manage_menu, menu);
		// The first item of the inflated menu is both hidden and disabled on this screen.
		menu.getItem(0).setVisible(false);
		menu.getItem(0).setEnabled(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Sets a static flag on ClassRecordListActivity before closing, then plays a slide-out
			// animation.
			ClassRecordListActivity.ReFresh = true;
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.BookFilter_add:
			showPractiseBookFilterDialog();
			break;
		case R.id.addClassBook:
			AddToClassOfficialPractiseBook();
			break;
		default:
			break;
		}

		// Every case ends here and returns the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}

	private void RetrieveOPBookInCollectionList() {

		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveOPBookInCollectionList(token, class_AutoId,
				new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(Result result) {

						// A non-zero ResultCode shows the server's message; a zero code is cast
						// straight to OfficialPractiseBookListResult.
						if (result.ResultCode == 0) {

							OfficialPractiseBookListResult temp = (OfficialPractiseBookListResult) result;

							// An empty array shows the no-record view. A non-empty one is stored
							// whole while only BookType 1 entries are listed, so the list can be
							// empty while the no-record view stays hidden.
							if (temp.OfficialPractiseBookList.length > 0) {

								hideNoRecordView();
								ClassBooksManageAdapter adapter = new ClassBooksManageAdapter(
										AddClassBookActivity.this,
										R.layout.official_practise_list_item);
								for (int i = 0; i < temp.OfficialPractiseBookList.length; i++) {
									if (temp.OfficialPractiseBookList[i].BookType == 1)
										adapter.add(temp.OfficialPractiseBookList[i]);
								}
								messageListView.setAdapter(adapter);
								LocalOfficialPractiseBookList = temp.OfficialPractiseBookList;
							}

							else {
								showNoRecordView();
							}

						} else
							showToastMessage(result.Message);
					}

					private int getSubjectIndex(String item) {
						int index = 0;
						for (int i = 0; i < CommonUtil.Subject.length; i++) {
							if (CommonUtil.Subject[i].equals(item)) {
								index = i;
								break;
							}
						}
						return index;
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}
				});
	}

	/**
	 * A book passes only if it is type 1 and, for each of year, subject, series, term and grade,
	 * its value is non-zero and either equals the choice or the choice is 0. Books with a 0 in any
	 * of these fields are dropped even when every choice is all.
	 */
	public void showFilter() {

		// nothing loaded yet, so there is nothing to filter
		if (LocalOfficialPractiseBookList == null)
			return;

		hideNoRecordView();
		ClassBooksManageAdapter adapter = new ClassBooksManageAdapter(
				AddClassBookActivity.this, R.layout.official_practise_list_item);

		for (int i = 0; i < LocalOfficialPractiseBookList.length; i++) {

			if (LocalOfficialPractiseBookList[i].BookType == 1) {

				// bookYearstart 15 matches StartAcademicYear 2015 (2015 - 2000); position 0
				// accepts any non-zero year.
				if ((bookYearstart == LocalOfficialPractiseBookList[i].StartAcademicYear - 2000 || bookYearstart == 0)
						&& (LocalOfficialPractiseBookList[i].StartAcademicYear != 0)) {

					// The chosen subject name is turned into its position in CommonUtil.Subject
					// and compared with SubjectType; a name not found there gives 0, which acts
					// like all.
					if (((getSubjectIndex(SubjectName[bookSubject]) == LocalOfficialPractiseBookList[i].SubjectType) || (getSubjectIndex(SubjectName[bookSubject]) == 0))
							&& (LocalOfficialPractiseBookList[i].SubjectType != 0)) {
						if ((bookSeries == LocalOfficialPractiseBookList[i].BookSeries || bookSeries == 0)
								&& (LocalOfficialPractiseBookList[i].BookSeries != 0)) {
							if ((bookTerm == LocalOfficialPractiseBookList[i].Semester || bookTerm == 0)
									&& (LocalOfficialPractiseBookList[i].Semester != 0)) {
								// bookGrade is already a grade number, e.g. 8 from spinner
								// position 2, so it compares straight against BookGrade.
								if ((bookGrade == LocalOfficialPractiseBookList[i].BookGrade || bookGrade == 0)
										&& (LocalOfficialPractiseBookList[i].BookGrade != 0)) {

									adapter.add(LocalOfficialPractiseBookList[i]);
								}
							}
						}
					}
				}
			}
		}
		// The no-record view was hidden above, so a filter that matches nothing shows an empty
		// list rather than the placeholder.
		messageListView.setAdapter(adapter);
	}

	private void AddToClassOfficialPractiseBook() {

		// An empty list, including one with no adapter set yet (count 0), stops here, before the
		// adapter is cast below.
		if (messageListView.getCount() == 0) {
			showToastMessage("暂无书籍");
		} else {

			// Selected IDs come from the adapter currently set, which is the last one built either
			// by the fetch or by showFilter.
			List<Long> selectedOPBookIdList = ((ClassBooksManageAdapter) messageListView
					.getAdapter()).getSelectedOPBookIdList();

			if (selectedOPBookIdList.size() > 0) {
				ServiceApi sApi = new ServiceApi();
				sApi.AddToClassOfficialPractiseBook(token, class_AutoId,
						selectedOPBookIdList, new IServiceCompletedListener() {

							@Override
							public void OnServiceSuccessCompleted(Result result) {

								// On success the activity finishes. On a non-zero code it stays
								// open with a generic failure toast instead of the server message.
								if (result.ResultCode == 0) {

									showToastMessage("添加成功");
									finish();
								} else
									showToastMessage("添加失败");
							}

							@Override
							public void OnServiceFailed(int statusCode) {
								showToastMessage("服务异常" + statusCode);
							}
						});
			} else {
				showToastMessage("请先选择要添加的书籍！");
			}
		}
	}

	/**
	 * Linear search of CommonUtil.Subject by equals. It returns the first matching position, or 0
	 * when nothing matches, so a miss and a match at position 0 give the same result.
	 */
	private int getSubjectIndex(String item) {
		int index = 0;
		for (int i = 0; i < CommonUtil.Subject.length; i++) {
			if (CommonUtil.Subject[i].equals(item)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Each spinner starts at the current choice, and its listener writes the field as soon as a
	 * position is picked. Choices therefore persist even after Cancel; only OK calls showFilter to
	 * apply them.
	 */
	@SuppressLint("InflateParams")
	public void showPractiseBookFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("书籍筛选");
		View practiseBookFilterView = getLayoutInflater().inflate(
				R.layout.view_practise_book_filter, null);

		Spinner book_grade_spinner = (Spinner) practiseBookFilterView
				.findViewById(R.id.book_grade_spinner);
		Spinner book_series_spinner = (Spinner) practiseBookFilterView
				.findViewById(R.id.book_series_spinner);
		Spinner book_subject_spinner = (Spinner) practiseBookFilterView
				.findViewById(R.id.book_subject_spinner);
		Spinner book_term_spinner = (Spinner) practiseBookFilterView
				.findViewById(R.id.book_term_spinner);
		Spinner book_yearstart_spinner = (Spinner) practiseBookFilterView
				.findViewById(R.id.book_yearstart_spinner);
		LinearLayout book_collect_linear = (LinearLayout) practiseBookFilterView
				.findViewById(R.id.book_collect_linear);

		// The collection row of the shared filter layout is not shown on this screen.
		book_collect_linear.setVisibility(View.GONE);

		ArrayAdapter<String> dbTermAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, TermName);
		dbTermAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		book_term_spinner.setAdapter(dbTermAdapter);
		book_term_spinner.setSelection(bookTerm);

		ArrayAdapter<String> dbyearstartAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, YearName);
		dbyearstartAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		book_yearstart_spinner.setAdapter(dbyearstartAdapter);
		book_yearstart_spinner.setSelection(bookYearstart);

		ArrayAdapter<String> dbGradeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, GradeName);
		dbGradeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		book_grade_spinner.setAdapter(dbGradeAdapter);
		// bookGrade holds the grade number, not the position. Grade 7 is stored as 7 and shown at
		// position 1; 0 (all grades) at position 0.
		book_grade_spinner.setSelection(bookGrade > 0 ? bookGrade - 6 : 0);

		ArrayAdapter<String> dbSeriesAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SeriesName);
		dbSeriesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		book_series_spinner.setAdapter(dbSeriesAdapter);
		book_series_spinner.setSelection(bookSeries);

		ArrayAdapter<String> dbSubjectAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SubjectName);
		dbSubjectAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		book_subject_spinner.setAdapter(dbSubjectAdapter);
		book_subject_spinner.setSelection(bookSubject);

		book_grade_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// spinner position 1 is grade 7
						if (pos > 0)
							bookGrade = pos + 6;
						else
							bookGrade = 0;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// Series, subject, term and year store the raw position, so position 0 (all) stores 0.
		book_series_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						bookSeries = pos;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		book_subject_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						bookSubject = pos;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		book_term_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						bookTerm = pos;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		book_yearstart_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Position i stands for the year starting in 2000 + i, matching
						// showFilter's StartAcademicYear - 2000.
						bookYearstart = pos;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		builder.setView(practiseBookFilterView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				showFilter();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Cancel only closes the dialog; field changes already made by the spinners remain.
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		builder.create().show();
	}

	/**
	 * Shows the placeholder text in place of the list; hideNoRecordView below does the reverse.
	 */
	private void showNoRecordView() {
		noMessageView.setVisibility(View.VISIBLE);
		messageListView.setVisibility(View.GONE);
	}

	private void hideNoRecordView() {
		noMessageView.setVisibility(View.GONE);
		messageListView.setVisibility(View.VISIBLE);
	}
}
