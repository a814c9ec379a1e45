/*
 * Reply of RetrieveOPBookInCollectionList and RetrieveCurrentClassOfficialPractiseBooks: a list of
 * books.
 */
package com.fensanix.service;

import com.fensanix.entity.OfficialPractiseBook;

public class OfficialPractiseBookListResult extends Result {
	private static final long serialVersionUID = 1L;
	public OfficialPractiseBook[] OfficialPractiseBookList;
}
