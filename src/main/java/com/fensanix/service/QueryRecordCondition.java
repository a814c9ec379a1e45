/*
 * Sent whole as the condition argument of QueryClassRecordList, OfficialPractiseQuestionList and
 * AddScreenConditions; Gson writes it field by field, so the field names are the JSON keys.
 */
package com.fensanix.service;

import java.io.Serializable;

/** What a record list query asks for, and which page of it. */
public class QueryRecordCondition implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 1: a new query, 0: the next page of the last one */
	public int anew;
	/** 1-based */
	public int pageNo;
	public int countPerPage;
	/** 0 questions, 1 trainings, 2 books */
	public int orgType;
	public long bookId;
	public long trainNo;
	public String beginTime;
	public String endTime;
	/** marks, one bit each: 32 点赞, 16 印错, 8 错题, 4 难点, 2 重点, 1 其他 */
	public int reason;
	public int minImp;
	public int maxImp;
}
