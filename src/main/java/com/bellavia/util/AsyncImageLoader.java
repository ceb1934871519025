/*
 * Loads bitmaps for image views from a local file when one exists and otherwise from a URL,
 * decoding with a sample size that shrinks the image toward DISPLAY_WIDTH by DISPLAY_HEIGHT.
 * loadDrawable returns a soft-referenced cache hit at once. On a miss it loads on a new thread,
 * stores the result in imageCache and hands it to an ImageCallback through a Handler. Downloaded
 * images are written under the profile image directory on another background thread, so a later
 * load of the same URL reads the file instead of the network.
 */
package com.bellavia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	public static final String WEIBOCALL_PROFILE_IMAGE_LOCATION = "/sdcard/bellavia-net/weibocall/profile_img/";

	public float DISPLAY_WIDTH = 120;
	public float DISPLAY_HEIGHT = 200;

	// Synchronized: the load threads put into it while the UI thread reads it.
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public AsyncImageLoader() {

	}

	public AsyncImageLoader(float width, float height) {
		DISPLAY_HEIGHT = height;
		DISPLAY_WIDTH = width;
	}

	public BitmapFactory.Options getOptionsConfig() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		return options;
	}

	/**
	 * 根据图片的尺寸动态获取options的配置
	 */
	public BitmapFactory.Options getOptionsConfig(String filename, URL url) throws Exception {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first pass reads only the image dimensions. For a URL this opens a separate stream,
		// so the image is fetched here and again for the real decode.
		op.inJustDecodeBounds = true;
		if (url != null) {
			try (InputStream in = url.openStream()) {
				BitmapFactory.decodeStream(in, null, op);
			}
		} else {
			BitmapFactory.decodeFile(filename, op);
		}

		// inSampleSize 如果大于1，可以将原图片的内存占用降低
		int wRatio = (int) Math.ceil(op.outWidth / DISPLAY_WIDTH);
		int hRatio = (int) Math.ceil(op.outHeight / DISPLAY_HEIGHT);
		// 两个缩放比例都大于1时取较大者
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}

		// Reset so that a decode with these options produces pixels and not just bounds.
		op.inJustDecodeBounds = false;
		return op;
	}

	/**
	 * 根据地址动态的获取图片资源，若地址存在本地则取本地
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback callback) {

		// A key whose bitmap was collected, or was stored as null after a failed load, falls
		// through and is loaded again.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null)
				return softReference.get();
		}
		// Created on the calling thread, so the callback runs on that thread's Looper; the caller
		// must be on a thread that has one, such as the UI thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded(imageUrl, imageView,
						(Bitmap) message.obj);
			}
		};

		new Thread() {
			public void run() {
				Bitmap bitmap = loadImageFromUrl(imageUrl, true, false);
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}.start();
		// Null means the image is loading and will arrive through the callback.
		return null;
	}

	/**
	 * 根据地址获取图片资源，若本地有该图片则取本地。 动态的获取配置options
	 */
	public Bitmap loadImageFromUrl(final String imageUrl,
			Boolean isSaveToLocal) {
		String filenameTemp;
		String filename;
		try {
			Bitmap bitmap;
			if (imageUrl.indexOf("sdcard/") > 0
					&& imageUrl.indexOf("http://") < 0) {
				filenameTemp = imageUrl;
			} else  if ( imageUrl.endsWith("jpg") ){
				filenameTemp = WEIBOCALL_PROFILE_IMAGE_LOCATION
				+ imageUrl.replaceAll("://", "_").replaceAll("/", "_").replaceAll("\\.", "_")
							.replaceAll(":", "_").replaceAll("\\?", "_") + ".jpg";			
			}else {
				filenameTemp = WEIBOCALL_PROFILE_IMAGE_LOCATION
				+ imageUrl.replaceAll("://", "_").replaceAll("/", "_").replaceAll("\\.", "_")
							.replaceAll(":", "_").replaceAll("\\?", "_") + ".png";
			}
			filename = filenameTemp;
			File file = new File(filename);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(filename,
						getOptionsConfig(filename, null));
			} else {
				// The download removes "url_thumb_" from the URL, but the cache file name keeps
				// it.
				try (InputStream in = new URL(imageUrl.replace("url_thumb_","")).openStream()) {
					bitmap = BitmapFactory.decodeStream(in, null,
							getOptionsConfig(null, new URL(imageUrl.replace("url_thumb_",""))));
				}
				if (isSaveToLocal) {
					final Bitmap finalBitmap = bitmap;
					new Thread() {
						public void run() {

							// JPEG copies are resized to the display size before saving; PNG
							// copies keep the decoded bitmap as it is.
							if( filename.endsWith("jpg")){
								Bitmap bitmapTmp = ImageUtil.resizeBitmap(finalBitmap,(int) DISPLAY_WIDTH, (int) DISPLAY_HEIGHT);
								ImageUtil.bitmapSava(bitmapTmp, filename, Bitmap.CompressFormat.JPEG);
							}else{
								ImageUtil.bitmapSava(finalBitmap, filename, Bitmap.CompressFormat.PNG);
							}
						};
					}.start();
				}
			}
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "loadImageFromUrl .... == " + e.toString());
			return null;
		}
	}


	/*
	 * 根据地址获取图片资源，若本地有该图片则取本地。根据情况动态的获取配置options
	 */
	public Bitmap loadImageFromUrl(final String imageUrl,
			Boolean isSaveToLocal, Boolean onlyWifi) {

		Bitmap bitmap = null;
		// Empty or null input returns null without touching the file system.
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		try {
			String filenameTemp;
			String filename;
			if (imageUrl.indexOf("sdcard/") > 0
					&& imageUrl.indexOf("http://") < 0) {
				filenameTemp = imageUrl;
			} else {
				// Unlike the two-argument overload, this always maps to a .jpg file name and
				// always saves a resized JPEG.
				filenameTemp = nameWithPath(imageUrl);
			}
			filename = filenameTemp;

			File file = new File(filename);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(filename,
						getOptionsConfig(filename, null));
			} else {
				try (InputStream in = new URL(imageUrl.replace("url_thumb_","")).openStream()) {
					bitmap = BitmapFactory.decodeStream(in, null,
							getOptionsConfig(null, new URL(imageUrl.replace("url_thumb_",""))));
				}
				if (isSaveToLocal) {
					final Bitmap finalBitmap = bitmap;
					new Thread() {
						public void run() {
													
							Bitmap bitmapTmp = ImageUtil.resizeBitmap(finalBitmap,(int) DISPLAY_WIDTH, (int) DISPLAY_HEIGHT);
							ImageUtil.bitmapSava(bitmapTmp, filename, Bitmap.CompressFormat.JPEG);
						}
					}.start();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "loadImageFromUrl .... == " + e.toString());
			bitmap = null;
		}
		return bitmap;
	}

	public static String nameWithPath(String name) {
		return WEIBOCALL_PROFILE_IMAGE_LOCATION
				+ name.replaceAll("://", "_").replaceAll("/", "_")
						.replaceAll("\\.", "_").replaceAll(":", "_")
						.replaceAll("\\?", "_") + ".jpg";
	}

	public interface ImageCallback {
		public void imageLoaded(String imageUrl, ImageView imageView,
				Bitmap bitmap);
	}
}
