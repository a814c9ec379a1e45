/*
 * Plain data for one class: school, name, grade, start date, length of schooling, brief and
 * creator. ClassListAdapter shows the school and class names, the brief and the start date.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** A class; text fields that are not set hold "null". */
public class QaClass implements Serializable {
	private static final long serialVersionUID = 1L;
	public long AutoId;
	public long ClassId;
	public long ClassNo;
	public String schoolName;
	public String className;
	/** 0..14 */
	public int Grade;
	public String EduStartStr;
	/** years of school: 0 (not set), 3, 5 or 6 */
	public int LengthOfSchool;
	public String brief;
	public QaUser CreateUser;
}
