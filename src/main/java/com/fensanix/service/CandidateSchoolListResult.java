/*
 * Reply of RetrieveCandidateSchoolList: the schools offered as candidates.
 */
package com.fensanix.service;

import com.fensanix.entity.CandidateSchool;

public class CandidateSchoolListResult extends Result {
	private static final long serialVersionUID = 1L;
	public CandidateSchool[] CandidateSchoolList;
}
