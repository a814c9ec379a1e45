/*
 * Plain data for one class member as ClassDetailAdapter shows it: the user, an administrator flag
 * and a bitmask of the subjects the member may correct.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** One member of a class with the member's rights there. */
public class ClassDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public QaUser member;
	/** 1: class administrator */
	public int classPrivilege;
	/** subjects the member may correct, one bit each: 1 语文, 2 英语, 4 数学, 8 科学, 16 历史, 32 思想品德 */
	public int CorrectAuthority;
}
