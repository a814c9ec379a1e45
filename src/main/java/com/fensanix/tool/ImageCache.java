/*
 * Keeps downloaded pictures in a per-instance map keyed by URL, and fetches over the network only
 * on a miss.
 */
package com.fensanix.tool;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Downloads each picture once and then serves it from memory; safe to call from worker threads. */
public class ImageCache {
	private final Map<String, Drawable> cache = new ConcurrentHashMap<String, Drawable>();

	/** Returns null when the picture cannot be fetched or read. */
	public Drawable loadImage(String url) {
		Drawable drawable = cache.get(url);
		if (drawable != null)
			return drawable;
		try {
			InputStream in = new URL(url).openStream();
			drawable = Drawable.createFromStream(in, url);
			in.close();
		} catch (Exception e) {
			return null;
		}
		// A stream that decodes to null is not cached, so the next call for that URL tries again.
		if (drawable != null)
			cache.put(url, drawable);
		return drawable;
	}
}
