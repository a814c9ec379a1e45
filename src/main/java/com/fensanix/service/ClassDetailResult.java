/*
 * Reply of RetrieveClassDetail, holding the class details as an array.
 */
package com.fensanix.service;

import com.fensanix.entity.ClassDetail;

public class ClassDetailResult extends Result {
	private static final long serialVersionUID = 1L;
	public ClassDetail[] CurrentClassDetail;
}
