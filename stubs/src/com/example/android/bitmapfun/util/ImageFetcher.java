/*
 * Stand-in for the BitmapFun sample's ImageFetcher (not served by any registry reached here): shows
 * the loading image, then the fetched one, handing the fetch on to the BitmapUtils stand-in.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class ImageFetcher {

	private final BitmapUtils bitmapUtils;
	private int loadingImage;

	public ImageFetcher(Context context, int imageSize) {
		bitmapUtils = new BitmapUtils(context);
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void loadImage(String url, ImageView imageView) {
		imageView.setImageResource(loadingImage);
		bitmapUtils.display(imageView, url, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				view.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView view, String uri, Drawable drawable) {
			}
		});
	}
}
