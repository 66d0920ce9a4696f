/*
 * Downloads a picture on RemoteImageHelper's shared three-thread pool and shows it in an
 * ImageSwitcher through the main-thread handler. The url set as tag beforehand lets a picture that
 * arrives late for a url no longer asked for be dropped.
 */
package com.example.youhuishe;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageSwitcher;

/**
 * 异步下载图片并交给ImageSwitcher显示，切换时播放其进出动画
 */
public class RemoteImageSwitcherHelper {

	/**
	 * A null url (a slide that has not arrived) loads nothing.
	 */
	public void loadImage(final ImageSwitcher switcher, final String url) {
		if (url == null) {
			return;
		}
		switcher.setTag(url);
		RemoteImageHelper.executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = RemoteImageHelper.download(url);
				RemoteImageHelper.handler.post(new Runnable() {
					public void run() {
						// A failed download leaves the current slide in place; there is no failure
						// picture here.
						if (bitmap != null && url.equals(switcher.getTag())) {
							switcher.setImageDrawable(new BitmapDrawable(switcher
									.getResources(), bitmap));
						}
					}
				});
			}
		});
	}
}
