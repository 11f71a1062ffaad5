/*
 * DisplayImage notes which URL each view wants, then shows the picture from memory or puts up the
 * placeholder and hands a PictureLoader to a pool of three threads. The loader reads the picture
 * from its cache file, or downloads it into that file and decodes it. It stores the result in
 * memory and posts it to the main thread, where it is set only if the view still wants that URL.
 */
package com.mivano.multiplayer.usermanagement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from URLs into image views in the background. The placeholder shows until the
 * picture arrives; pictures are kept in memory and as files in the cache directory. A view that
 * was given another URL meanwhile (a recycled list row) keeps the newer one.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static final int TIMEOUT_MS = 10000;

	private final Map<String, Bitmap> mMemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys, so a view that is no longer used is not kept alive by this map.
	 */
	private final Map<ImageView, String> mViewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File mCacheDir;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
		mCacheDir.mkdirs();
	}

	public void DisplayImage(String url, int placeholderResId, ImageView imageView) {
		// Recorded before the memory check so that a loader still running for the view's older URL
		// finds a mismatch and leaves the view alone.
		mViewUrls.put(imageView, url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholderResId);
		mExecutor.submit(new PictureLoader(url, imageView));
	}

	private class PictureLoader implements Runnable {
		private final String mUrl;
		private final ImageView mImageView;

		PictureLoader(String url, ImageView imageView) {
			mUrl = url;
			mImageView = imageView;
		}

		@Override
		public void run() {
			final Bitmap bitmap = getBitmap(mUrl);
			if (bitmap == null) {
				return;
			}
			mMemoryCache.put(mUrl, bitmap);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Example: a row is given URL A, then URL B; if A's download finishes last,
					// the map holds B, so A's picture is dropped.
					if (mUrl.equals(mViewUrls.get(mImageView))) {
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private Bitmap getBitmap(String url) {
		File file = new File(mCacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			// A file that does not decode falls through to a fresh download, which overwrites it.
			Bitmap cached = BitmapFactory.decodeFile(file.getPath());
			if (cached != null) {
				return cached;
			}
		}
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			InputStream in = connection.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// A download that is not an image decodes to null, so the placeholder stays, as it
			// does after an IOException.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (IOException e) {
			Log.e(TAG, "Could not load " + url, e);
			return null;
		}
	}
}
