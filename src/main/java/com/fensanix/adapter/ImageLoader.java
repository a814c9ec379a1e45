/*
 * Fetches and decodes one picture from a URL through a plain blocking stream, with no caching or
 * resizing.
 */
package com.fensanix.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

	/** Downloads a picture; call it off the main thread. Null when it cannot be had. */
	public Bitmap loadImageFromInternet(String url) {
		try {
			// Any failure, from a malformed URL to an unreachable host, is caught below and gives
			// null.
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
