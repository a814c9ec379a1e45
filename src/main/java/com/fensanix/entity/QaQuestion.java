/*
 * Serializable holder of public fields only; besides the text it carries the page, a row version
 * and an int list of question numbers.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** A question of a book. */
public class QaQuestion implements Serializable {
	private static final long serialVersionUID = 1L;
	public long AutoId;
	public int BookRowVer;
	public int PageNum;
	public int[] QNumList;
	/** the question's text */
	public String AllPreviewText;
	/** ticked in a list */
	public boolean IsChecked;
}
