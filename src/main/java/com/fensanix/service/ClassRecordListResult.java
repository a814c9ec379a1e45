/*
 * Reply of QueryClassRecordList and OfficialPractiseQuestionList: one page of records.
 */
package com.fensanix.service;

import com.fensanix.entity.QaClassRecord;

public class ClassRecordListResult extends Result {
	private static final long serialVersionUID = 1L;
	public QaClassRecord[] ClassRecordList;
}
