package com.fensanix.entity;

import java.io.Serializable;

/** A question of a book. */
public class QaQuestion implements Serializable {
	private static final long serialVersionUID = 1L;
	public long AutoId;
	public int BookRowVer;
	public int PageNum;
	public int[] QNumList;
	/** ticked in a list */
	public boolean IsChecked;
}
