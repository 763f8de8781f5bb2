/*
 * Shows a placeholder at once and loads the uri at the requested size in the background. It then
 * sets either the bitmap or the error image, but only if the view has not been given a newer uri
 * in the meantime.
 */
package org.selrivo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Map;
import java.util.WeakHashMap;

/** Loads an image into a view at a given size, through Universal-Image-Loader. */
public class MyImageLoader {
	/** The last uri asked for each view, so that a recycled view shows only its latest image. */
	private static Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	public static void loadImage(Context context, final ImageView iv, final String uri,
			int placeholderRes, final int errorRes, boolean centerCrop, int width, int height) {
		if (centerCrop)
			iv.setScaleType(ScaleType.CENTER_CROP);
		iv.setImageResource(placeholderRes);
		// Recording the request before loading lets the callbacks drop late results. If a view
		// asks for A and then B, and A finishes last, A is ignored. The weak keys let discarded
		// views drop out of the map.
		mRequests.put(iv, uri);

		// EXACTLY decodes close to the target size, and RGB_565 stores 2 bytes per pixel instead
		// of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().loadImage(uri, new ImageSize(width, height), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (uri.equals(mRequests.get(iv)))
							iv.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (uri.equals(mRequests.get(iv)))
							iv.setImageResource(errorRes);
					}
				});
	}
}
