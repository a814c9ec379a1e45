/*
 * Plain data for one parsed table of a card: the book and person number digits with their
 * confidences, edited flags and picture ids, plus the rows, the matched book and the user.
 * ModifyCells starts as an empty list rather than null, so cells can be added without a null
 * check.
 */
package com.fensanix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One table of a parsed card: book and person numbers and the rows, with what the user changed. */
public class ParseResultTable implements Serializable {
	private static final long serialVersionUID = 1L;
	/** digits; -1: not read */
	public int[] BookNo;
	public int[] BookNoConfs;
	public boolean[] BookNoModify;
	public long[] BookNoPicIds;
	public int[] PersonNo;
	public int[] PersonNoConfs;
	public boolean[] PersonNoModify;
	public long[] PersonNoPicIds;
	public RowData[] RowDataList;
	/** <= 0: the book is not known */
	public long OPBookId;
	public OfficialPractiseBook OPBookInfo;
	public long UserId;
	public List<String> ModifyCells = new ArrayList<String>();
}
