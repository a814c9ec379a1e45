/*
 * Feeds a ViewPager one ImageView per address, created when the pager asks for a page and removed
 * when it drops it. Loading is handed to the Universal Image Loader instance the caller passes in,
 * so that instance's settings apply.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** One page a picture address, each shown whole by the given loader. */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private String[] urls;

	public ImagePagerAdapter(Context context, ImageLoader imageLoader, String[] urls) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the ImageView itself, because instantiateItem returns it.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// displayImage starts the load and returns; the picture fills the view when it arrives.
		imageLoader.displayImage(urls[position], image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
