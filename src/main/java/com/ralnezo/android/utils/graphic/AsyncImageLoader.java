/*
 * Loads drawables from URLs and keeps a per-instance cache of soft references keyed by URL string.
 * A cache hit with a live drawable is returned at once. Otherwise loadImage returns null,
 * downloads on a new thread, stores the result and posts it through a Handler, so the callback
 * runs on the looper of the thread that called loadImage.
 */
package com.ralnezo.android.utils.graphic;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.ralnezo.android.utils.Logger;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

	public interface ImageLoaderCallback {

		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private Map<String, SoftReference<Drawable>> cache;

	public AsyncImageLoader() {
		// Synchronized because download threads write entries while the calling thread reads them.
		this.cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	public Drawable loadImage(final String imageUrl, final ImageLoaderCallback callback) {
		// Return drawable from cache if exist
		if (this.cache.containsKey(imageUrl)) {
			// The garbage collector may have cleared the soft reference, so a null get falls
			// through to a fresh download.
			SoftReference<Drawable> sf = this.cache.get(imageUrl);
			Drawable d = sf.get();
			if (d != null) {
				return d;
			}
		}
		// Else do download
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				callback.imageLoaded((Drawable) msg.obj, imageUrl);
			}
		};
		new Thread() {

			@Override
			public void run() {
				Logger.info("Founded image");
				try {
					// Download image
					URL url = new URL(imageUrl);
					InputStream is = (InputStream) url.getContent();
					Drawable d;
					try {
						d = Drawable.createFromStream(is, imageUrl);
					} finally {
						is.close();
					}

					// Store image in cache
					AsyncImageLoader.this.cache.put(imageUrl, new SoftReference<Drawable>(d));

					// Send message to handler
					Message message = handler.obtainMessage(0, d);
					handler.sendMessage(message);
				} catch (Throwable e) {
					Logger.error("Inable to download image " + imageUrl, e);
				}
			}
		}.start();
		return null;
	}
}
