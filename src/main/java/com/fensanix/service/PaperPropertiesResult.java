/*
 * Reply of RetrievePaperProperties, carrying the personal collection's paper.
 */
package com.fensanix.service;

import com.fensanix.entity.PaperTemplate;

/** The paper made from the personal collection: its name and export option. */
public class PaperPropertiesResult extends Result {
	private static final long serialVersionUID = 1L;
	public PaperTemplate Paper;
}
