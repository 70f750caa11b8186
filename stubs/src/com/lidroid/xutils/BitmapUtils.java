/*
 * Stand-in for xUtils 2's BitmapUtils (the library is not served by any registry reached here).
 * display() loads an http URL or a file path on a worker thread, keeping downloads in the disk-cache
 * folder when one is given, decodes the image and calls back on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapUtils {

	private final Context context;
	private final String diskCachePath;
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private ExecutorService executor = pool(3);
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this(context, null);
	}

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
		this.diskCachePath = diskCachePath;
	}

	public void configThreadPoolSize(int size) {
		executor = pool(size);
	}

	/** Loading threads that end when idle, so that a BitmapUtils left behind keeps none running. */
	private static ExecutorService pool(int size) {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					File cached = diskCachePath == null || uri == null ? null
							: new File(diskCachePath, Integer.toHexString(uri.hashCode()));
					byte[] data;
					if (cached != null && cached.exists()) {
						from = BitmapLoadFrom.DISK_CACHE;
						data = read(new FileInputStream(cached));
					} else if (uri.startsWith("http")) {
						data = read(new URL(uri).openStream());
						if (cached != null && (cached.getParentFile().isDirectory() || cached.getParentFile().mkdirs())) {
							FileOutputStream out = new FileOutputStream(cached);
							out.write(data);
							out.close();
						}
					} else {
						data = read(new FileInputStream(uri));
					}
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					android.util.Log.e("BitmapUtils", "load failed: " + uri, e);
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom source = from;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callBack.onLoadCompleted(container, uri, result, displayConfig, source);
						} else {
							Drawable failed = loadFailedImage == 0 ? null : context.getResources().getDrawable(loadFailedImage);
							callBack.onLoadFailed(container, uri, failed);
						}
					}
				});
			}
		});
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
