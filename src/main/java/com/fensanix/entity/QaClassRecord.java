/*
 * Behaviour-free Serializable holder of public fields: counts and preview text for the row, plus
 * six UserDetail arrays, one per kind of mark, that nothing here checks or fills.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** One row of a record list: a book, a training of a book or a question, with its marks. */
public class QaClassRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	/** the book id on a book row, the training number on a training row */
	public long CollectionValue;
	public long questionId;
	public long StudentCount;
	public long QuesCount;
	public long RepeatQuesCount;
	public String AllPreviewText;
	public UserDetail[] goodProblemMark;
	public UserDetail[] poorProblemMark;
	public UserDetail[] eeMark;
	public UserDetail[] diffMark;
	public UserDetail[] keyMark;
	public UserDetail[] otherMark;
}
