/*
 * Adds only the picture's id to the picture base, from which it inherits Serializable.
 */
package com.fensanix.entity;

/** A card picture the user uploaded. */
public class CardPic extends PictureEntityBase {
	private static final long serialVersionUID = 1L;
	public long AutoId;
}
