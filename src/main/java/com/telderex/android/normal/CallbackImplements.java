/*
 * Image-load callback tied to one ImageView; SyncImageLoader runs it on the main thread and it
 * shows the drawable.
 */
package com.telderex.android.normal;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * SyncImageLoader的回调：把加载好的图片设置到ImageView
 */
public class CallbackImplements implements SyncImageLoader.ImageCallback {

	private ImageView imageView;

	public CallbackImplements(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		// A failed decode arrives as null and leaves the current image in place.
		if (imageDrawable != null) {
			imageView.setImageDrawable(imageDrawable);
		}
	}
}
