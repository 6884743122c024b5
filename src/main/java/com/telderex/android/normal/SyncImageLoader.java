/*
 * Loads remote images into Drawables. loadDrawable serves a per-instance soft-reference cache, and
 * on a miss hands the download to a three-thread pool shared by all instances, then posts the
 * callback to the main thread. Failures are only logged, and no callback is made for them.
 */
package com.telderex.android.normal;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.telderex.android.log.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片，内存缓存Drawable，加载完成后在UI线程回调
 */
public class SyncImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Soft references let the system reclaim drawables under memory pressure, so an entry can
	 * exist with a cleared referent; the lookup treats that as a miss.
	 */
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * 有缓存时直接返回，否则返回null并在后台下载，下载完成后调用callback
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || "".equals(imageUrl)) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Drawable drawable = Drawable.createFromStream(
							HTTPHelper.downLoadFile(imageUrl), "src");
					synchronized (imageCache) {
						// A null drawable from a failed decode is stored as an empty reference, so
						// the next call for that URL downloads again, while this callback still
						// receives null.
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(drawable, imageUrl);
						}
					});
				} catch (Exception e) {
					Log.debug("加载图片出错:" + imageUrl);
				}
			}
		});
		return null;
	}
}
