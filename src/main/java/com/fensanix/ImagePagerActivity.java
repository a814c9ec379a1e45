/*
 * Full-screen viewer that takes an array of image URLs and a start index from the intent. The URLs
 * go to a ViewPager through ImagePagerAdapter, which uses the Universal Image Loader singleton.
 * Separately, the first URL is loaded through ImageCache on a four-thread pool into a touch view
 * and scaled by screen density on the main thread. The pager's current page is saved across
 * recreation.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fensanix.adapter.ImagePagerAdapter;
import com.fensanix.tool.ImageCache;
import com.fensanix.view.ImageTouchView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePagerActivity extends Activity {

	/**
	 * Extra keys that callers fill, as showImageFullscreen in the class record screen does.
	 */
	public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
	public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	private static final String STATE_POSITION = "STATE_POSITION";

	private ViewPager pager;
	private ImageTouchView image;

	private ImageCache imageCache = new ImageCache();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ExecutorService executorService = Executors.newFixedThreadPool(4);	
	final Handler handler = new Handler();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		initImageLoader();
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		
		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		String[] imageUrls = bundle.getStringArray(IMAGES);
		int pagerPosition = bundle.getInt(IMAGE_POSITION, 0);

		// A restored state overrides the intent's start index, so recreation keeps the current
		// page.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(this, imageLoader, imageUrls));
		pager.setCurrentItem(pagerPosition);
		
		image = (ImageTouchView) findViewById(R.id.image);
		// This view is loaded from the first URL regardless of the start index.
		loadImage(imageUrls[0],image);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tasks already queued still run after shutdown; new submits are rejected.
		executorService.shutdown();
	}
	
	protected void initImageLoader() {
        // Runs before the adapter receives the loader, using the library's default configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
    }

	
	private void loadImage(final String url, final ImageView img) {

			executorService.submit(new Runnable() {
				public void run() {
					try {
						// ImageCache.loadImage is called on the pool thread; only the view updates
						// are posted back.
						final Drawable drawable = imageCache.loadImage(url);
						handler.post(new Runnable() {
							public void run() {
								DisplayMetrics screen = getResources().getDisplayMetrics();
								int ppi = screen.densityDpi;
								Matrix matrix = new Matrix();
								// The factors use integer division, so 320 dpi scales by 2, 480 by
								// 4, and 160 or 120 by 1; scaling is about the top-left corner.
								matrix.postScale(ppi / 120, ppi / 120, 0, 0);
								img.setImageMatrix(matrix);
								img.setImageDrawable(drawable);
							}
						});
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
	}
	

}
