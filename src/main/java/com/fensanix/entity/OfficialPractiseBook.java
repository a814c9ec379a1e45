/*
 * Plain data for an official book or paper, with bibliographic fields, picture ids and the layout
 * of the question-number columns on its record card. ClassBooksManageAdapter shows PublisherName
 * when BookType is 1 and PaperSumScore otherwise.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** An official practise book, with the row layout of its record card. */
public class OfficialPractiseBook implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * ClassBooksManageAdapter keys its ticks by bookId, while BookNo is the number it shows.
	 */
	public long bookId;
	public long BookNo;
	public String BookName;
	public String AuthorName;
	public String PublisherName;
	public String PublishTimeString;
	public String Brief;
	/** 1: a published book, otherwise a paper */
	public int BookType;
	public int SubjectType;
	public int Semester;
	public int StartAcademicYear;
	public int BookSeries;
	public int BookGrade;
	public int PaperSumScore;
	public long CoverPicId;
	public long BackPicId;
	/** the record-card row version: 1001..1007 */
	public int CardRowVersion;
	/** per question-number column: its largest value, and 0 for digits or 1 for Chinese numerals */
	public int[] QNumMaxList;
	public int[] QNumTypeList;
}
