/*
 * Binds official books to rows and keeps the ticked ones in a set of book ids that outlives row
 * recycling, so ticks survive scrolling. getView restores each row's tick from that set and
 * updates the set on click, and getSelectedOPBookIdList reads it back in the adapter's current
 * order. setClassBooksManage only affects rows bound after the call.
 */
package com.fensanix.adapter;

import java.util.HashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Set;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.OfficialPractiseBook;

/**
 * Rows of official books: a tick, the name, the book number and the publisher (a paper's total
 * score). The ticks are shown unless setClassBooksManage(false) turns them off.
 */
public class ClassBooksManageAdapter extends ArrayAdapter<OfficialPractiseBook> {
	private int resource;
	private boolean classBooksManage = true;
	/**
	 * Ticks are kept by bookId rather than by position, so they stay with a book if the list is
	 * reordered or refilled; ids of books no longer in the list stay in the set but are never
	 * returned.
	 */
	private Set<Long> selected = new HashSet<Long>();

	public ClassBooksManageAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still shows the book it last held, so every view below is set again on
		// each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		final OfficialPractiseBook book = getItem(position);
		((TextView) convertView.findViewById(R.id.bookName)).setText(book.BookName);
		((TextView) convertView.findViewById(R.id.bookInfo)).setText("书籍编号：" + book.BookNo + "  "
				+ (book.BookType == 1 ? book.PublisherName : "总分：" + book.PaperSumScore));
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.bookCheck);
		check.setVisibility(classBooksManage ? View.VISIBLE : View.GONE);
		// The tick is restored from the set and a new listener attached on every bind, so a
		// recycled box updates the set for the book it now shows, not the one it showed before.
		check.setChecked(selected.contains(book.bookId));
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check.isChecked())
					selected.add(book.bookId);
				else
					selected.remove(book.bookId);
			}
		});
		return convertView;
	}

	/** The ids of the ticked books, in list order. */
	public List<Long> getSelectedOPBookIdList() {
		List<Long> ids = new ArrayList<Long>();
		// Walks the adapter rather than the set, so the result follows list order and leaves out
		// ids of removed books; e.g. ticks on ids 7 and 3 in a list 3, 5, 7 give [3, 7].
		for (int i = 0; i < getCount(); i++)
			if (selected.contains(getItem(i).bookId))
				ids.add(getItem(i).bookId);
		return ids;
	}

	public void setClassBooksManage(boolean manage) {
		classBooksManage = manage;
	}
}
