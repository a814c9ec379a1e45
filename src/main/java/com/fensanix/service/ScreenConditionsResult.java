/*
 * Reply of RetrieveScreenConditionsList and RetrievePersonScreenConditionsList: the saved filters.
 */
package com.fensanix.service;

import com.fensanix.entity.ScreenCondition;

public class ScreenConditionsResult extends Result {
	private static final long serialVersionUID = 1L;
	public ScreenCondition[] ScreenConditionList;
}
