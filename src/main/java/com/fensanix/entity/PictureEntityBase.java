/*
 * Serializable base of the picture entities; it also builds file Uris for new photos in a
 * tijingling folder on external storage.
 */
package com.fensanix.entity;

import android.net.Uri;
import android.os.Environment;

import com.fensanix.tool.CommonUtil;

import java.io.File;
import java.io.Serializable;

/** The base of the picture entities; also names the files that new photos go to. */
public class PictureEntityBase implements Serializable {
	private static final long serialVersionUID = 1L;

	/** A file:// Uri of a new, uniquely named picture file in the tijingling folder. */
	public static Uri CreatePicUri() {
		File dir = new File(Environment.getExternalStorageDirectory(), "tijingling");
		// Creates the folder and any missing parents; a folder that already exists is left as it
		// is.
		dir.mkdirs();
		// The name is CardPic_, then the generated string, then .jpg; the file itself is not
		// created here.
		return Uri.fromFile(new File(dir, "CardPic_" + CommonUtil.GetUUIDString() + ".jpg"));
	}
}
