/*
 * Plain data pairing a school's id with its name, used when choosing the school of a class.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** A school a new class can belong to. */
public class CandidateSchool implements Serializable {
	private static final long serialVersionUID = 1L;
	public long AutoId;
	public String SchoolName;
}
