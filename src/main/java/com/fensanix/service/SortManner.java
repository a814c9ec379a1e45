/*
 * Carries a record-list sort choice as public ints; Serializable with a fixed version id.
 */
package com.fensanix.service;

import java.io.Serializable;

/** How a record list is sorted. */
public class SortManner implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 1: by the time of the newest record, 2: by the count of the mark reasonValue, 3: by training
	 * number
	 */
	public int sortEle;
	public int reasonValue;
	/** 1: descending */
	public int descended;
}
