/*
 * Fetches the books once and keeps them in LocalOfficialPractiseBookList; every later change of
 * filter rebuilds the list from that copy, without another request. The first reply is shown
 * unfiltered. showPractiseBookFilterDialog does nothing until that reply has arrived. Its spinners
 * start at the stored positions, and only the OK button stores new positions and applies the
 * filter again. showFilter turns the positions into the numbers the book fields use and keeps a
 * book only when fits holds for every field.
 */
package com.fensanix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensanix.HyActivityBase;
import com.fensanix.OfficialPractiseBookInfoActivity;
import com.fensanix.R;
import com.fensanix.adapter.ClassBooksManageAdapter;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

import java.util.Arrays;

/**
 * The user's practise books (class 0: the books of the user's classes), filtered locally by
 * grade, series, subject, term and academic year as AddClassBookActivity does. A tap opens the
 * book's details.
 */
public class PractiseBookListFragment extends Fragment {
	private HyActivityBase mContext;
	private ListView bookListView;
	private TextView noBookView;

	/**
	 * Null until the first successful reply; both showFilter and the dialog rely on it being set.
	 */
	private OfficialPractiseBook[] LocalOfficialPractiseBookList;
	private String[] GradeName = new String[] { "全部", "七年级", "八年级", "九年级" };
	/**
	 * Filled in onCreateView: entry 0 is 全部, and entry i names the year starting 2000+i, e.g.
	 * entry 5 is "2005/2006学年".
	 */
	private String[] YearName = new String[100];
	private String[] TermName = new String[] { "全部", "第一学期", "第二学期", "全年级" };
	private String[] SeriesName = new String[] { "全部", "教与学", "自主学习课时集训" };
	private String[] SubjectName = new String[] { "全部", "语文", "英语", "数学", "科学", "历史",
			"思想品德" };
	/** spinner positions; position i of the years is the year starting 2000+i */
	private int bookGrade;
	private int bookTerm;
	private int bookSubject;
	private int bookSeries;
	private int bookYearstart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the message-list layout, hence the message view ids below.
		View rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
		getActivity().getWindow().setTitle("练习册");
		mContext = (HyActivityBase) getActivity();
		noBookView = (TextView) rootView.findViewById(R.id.noMessageView);
		bookListView = (ListView) rootView.findViewById(R.id.message_list);
		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent intent = new Intent(mContext, OfficialPractiseBookInfoActivity.class);
				intent.putExtra(OfficialPractiseBookInfoActivity.OFFICIAL_BOOK,
						(OfficialPractiseBook) bookListView.getAdapter().getItem(position));
				startActivity(intent);
			}
		});
		YearName[0] = "全部";
		for (int i = 1; i < 100; i++) {
			YearName[i] = (2000 + i) + "/" + (2001 + i) + "学年";
		}
		RetrieveOPBookInCollectionList();
		return rootView;
	}

	private void RetrieveOPBookInCollectionList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveOPBookInCollectionList(mContext.getToken(), 0, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					LocalOfficialPractiseBookList = ((OfficialPractiseBookListResult) result).OfficialPractiseBookList;
					// Shown unfiltered first, so every book of BookType 1 appears until a filter
					// is chosen.
					showFilter(false);
				} else {
					mContext.showToastMessage(result.Message);
				}
			}

			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}

	/** Lists the kept books of BookType 1, those that match the filter when filter is set. */
	private void showFilter(boolean filter) {
		// A new adapter is built on each call, so a filter always starts from the whole kept list
		// instead of narrowing the last result.
		ClassBooksManageAdapter adapter = new ClassBooksManageAdapter(mContext,
				R.layout.official_practise_list_item);
		adapter.setClassBooksManage(false);
		// The subject position becomes the index of its name in CommonUtil.Subject, or -1 when
		// that array lacks the name, and that number is compared with SubjectType.
		int subject = Arrays.asList(CommonUtil.Subject).indexOf(SubjectName[bookSubject]);
		// Grade positions 1..3 stand for grades 7..9, so position 2 (八年级) matches BookGrade 8;
		// position 0 stays 0 and matches any grade.
		int grade = bookGrade > 0 ? bookGrade + 6 : 0;
		// The year test compares the year position with StartAcademicYear - 2000, so position 5
		// matches a book whose academic year starts in 2005.
		for (OfficialPractiseBook book : LocalOfficialPractiseBookList) {
			// As in AddClassBookActivity, a book with 0 in a filtered field is left out.
			if (book.BookType == 1 && (!filter || fits(bookYearstart, book.StartAcademicYear - 2000)
					&& fits(subject, book.SubjectType) && fits(bookSeries, book.BookSeries)
					&& fits(bookTerm, book.Semester) && fits(grade, book.BookGrade)))
				adapter.add(book);
		}
		noBookView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		bookListView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		bookListView.setAdapter(adapter);
	}

	/**
	 * A choice of 0 accepts any positive value, and any other choice needs an equal value; a zero
	 * or negative value never fits. So fits(0, 3) and fits(2, 2) hold, while fits(0, 0) and
	 * fits(2, 3) do not.
	 */
	private static boolean fits(int chosen, int value) {
		return (chosen == 0 || chosen == value) && value > 0;
	}

	@SuppressLint("InflateParams")
	public void showPractiseBookFilterDialog() {
		// Without loaded books there is nothing to filter, so no dialog opens.
		if (LocalOfficialPractiseBookList == null)
			return;
		// Inflated without a parent because the view becomes the dialog's content.
		View filterView = getLayoutInflater().inflate(R.layout.view_practise_book_filter, null);
		final Spinner grade = spinner(filterView, R.id.book_grade_spinner, GradeName, bookGrade);
		final Spinner series = spinner(filterView, R.id.book_series_spinner, SeriesName, bookSeries);
		final Spinner subject = spinner(filterView, R.id.book_subject_spinner, SubjectName, bookSubject);
		final Spinner term = spinner(filterView, R.id.book_term_spinner, TermName, bookTerm);
		final Spinner year = spinner(filterView, R.id.book_yearstart_spinner, YearName, bookYearstart);
		// The shared filter layout has a collect row that this list does not use.
		filterView.findViewById(R.id.book_collect_linear).setVisibility(View.GONE);

		new AlertDialog.Builder(mContext).setTitle("书籍筛选").setView(filterView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Positions are stored only here; cancel keeps the previous filter and list.
					public void onClick(DialogInterface dialog, int id) {
						bookGrade = grade.getSelectedItemPosition();
						bookSeries = series.getSelectedItemPosition();
						bookSubject = subject.getSelectedItemPosition();
						bookTerm = term.getSelectedItemPosition();
						bookYearstart = year.getSelectedItemPosition();
						showFilter(true);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Binds the names to the spinner and preselects position, so the dialog shows the current
	 * filter.
	 */
	private Spinner spinner(View filterView, int id, String[] names, int position) {
		Spinner spinner = (Spinner) filterView.findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(position);
		return spinner;
	}
}
