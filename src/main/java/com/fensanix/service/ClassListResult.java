/*
 * Reply of RetrieveClassList and SearchSchoolClass: a list of classes.
 */
package com.fensanix.service;

import com.fensanix.entity.QaClass;

public class ClassListResult extends Result {
	private static final long serialVersionUID = 1L;
	public QaClass[] ClassList;
}
