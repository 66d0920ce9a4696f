package com.example.youhuishe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步下载并显示图片，用于ListView的显示
 */
public class RemoteImageHelper {
	/**
	 * Three threads, shared with RemoteImageSwitcherHelper; further downloads wait in the queue.
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Results are posted here because views may only be changed on the main thread.
	 */
	static final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * Shows the loading picture until the picture at url arrives, or image_fail when it can't be
	 * fetched. A recycled view shows only the picture it was last asked for.
	 */
	public void loadImage(final ImageView imageView, final String url,
			final boolean useCache) {
		// The tag is set before the cache check, so even a cached hit makes any download still
		// pending for this view drop its result.
		imageView.setTag(url);
		Bitmap cached = useCache ? cache.get(url) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.loading);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download is never cached, so a later call for the same url tries again.
				if (useCache && bitmap != null) {
					cache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageResource(R.drawable.image_fail);
						}
					}
				});
			}
		});
	}

	/**
	 * Blocking download; null when the picture can't be fetched or decoded.
	 */
	static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				// decodeStream gives null for data it can't decode, which callers treat as a
				// failed fetch.
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed before the outer finally disconnects the connection.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
