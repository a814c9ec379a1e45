/*
 * Serializable holder pairing a named QueryRecordCondition and SortManner with the per-mark count
 * array and the related book's name and question-number type, maximum and name lists.
 */
package com.fensanix.entity;

import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.SortManner;

import java.io.Serializable;

/** A saved filter of a record list, with the book it belongs to. */
public class ScreenCondition implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public QueryRecordCondition condition;
	public SortManner sort;
	/** the least count of each mark: [0] 其他, [1] 重点, [2] 难点, [3] 错题, [4] 印错, [5] 点赞 */
	public long[] markNumberArray;
	public String RelatedBookName;
	public int[] RelatedQNumTypeList;
	public int[] RelatedQNumMaxList;
	public String[] RelatedQNumNameList;
}
