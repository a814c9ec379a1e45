/*
 * Plain data for a paper template; ExportOption is a bitmask of what an export contains, and
 * PersonalPractiseAdapter decodes it.
 */
package com.fensanix.entity;

import java.io.Serializable;

/** A paper made from the personal collection. */
public class PaperTemplate implements Serializable {
	private static final long serialVersionUID = 1L;
	public long AutoId;
	public long CorrectingAutoId;
	public String PaperTemplateName;
	public int ExportOption;
}
