/*
 * Plain data grouping paper templates under a named volume, with the volume's creation time as a
 * display string.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** A volume of papers. */
public class PaperVolume implements Serializable {
	private static final long serialVersionUID = 1L;
	public long AutoId;
	public String Name;
	public String CreateTimeString;
	public PaperTemplate[] PaperList;
}
