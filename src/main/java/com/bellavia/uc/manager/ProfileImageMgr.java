/*
 * Loads contact photos and network images into ImageViews off the UI thread, with a two-level
 * memory cache and an optional disk cache. download first checks the cache; on a miss,
 * forceDownload shows a placeholder, stores a weak reference to a new BitmapDownloaderTask in the
 * view's tag, and starts it. The task reads the photo from the Contacts provider by data row id,
 * or from disk or the network by URL, rounds the corners, caches the result, and sets it only if
 * the view's tag still points to that task, so a view rebound to another image never shows a stale
 * one. A least-recently-used map of up to 10 bitmaps evicts into a static soft-reference map, and
 * each download call restarts a 10-second timer that clears both.
 */
package com.bellavia.uc.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bellavia.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 联系人头像、企业头像管理
 * <p>
 * 头像本地缓存位置：/sdcard/bellavia-net/profile_img/
 * 
 */
public class ProfileImageMgr {

	/**
	 * Fixed directory for the disk cache; each file is named by the URL-encoded image URL.
	 */
	private static final String PROFILE_IMAGE_LOCATION = "/sdcard/bellavia-net/profile_img/";
	private static final int HARD_CACHE_CAPACITY = 10;
	/**
	 * Idle time after the last download call before both memory caches are cleared.
	 */
	private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds

	private static final String LOG_TAG = "ImageDownloader";

	/** 四角圆角 */
	private static final float BITMAP_ROUND_RADIUS_SIZE = 5;

	/**
	 * Bitmap软引用缓存
	 * <p>
	 * 保存从sHardBitmapCache中移出的Bitmap
	 */
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_CAPACITY / 2);

	/**
	 * Bitmap硬编码缓存(strong reference)
	 * <p>
	 * key:url 或者 contactPhotoId bitmap:Bitmap数据
	 * <p>
	 * 超过HARD_CACHE_CAPACITY时，最久未使用的移入sSoftBitmapCache
	 */
	private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// LinkedHashMap calls this after every put; with access order enabled in the
			// constructor, the eldest entry is the least recently used. For example, an 11th
			// distinct put moves the least recently used bitmap into sSoftBitmapCache and drops it
			// here. The constructor's HARD_CACHE_CAPACITY / 2 is only the initial size.
			if (size() > HARD_CACHE_CAPACITY ) {
				sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};

	/**
	 * 控制每过DELAY_BEFORE_PURGE时间，清除缓存
	 */
	private final Handler purgeHandler = new Handler();

	Context ctx;
	ContentResolver contentResolver;
	/** 头像本地保存位置 */
	File profileImageDir;

	/**
	 * 清除缓存
	 */
	private final Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};

	/**
	 * purgeHandler is created during construction and binds to that thread's Looper, so this
	 * object must be built on a thread that has one, normally the UI thread.
	 */
	public ProfileImageMgr(Context ctx) {
		this.ctx = ctx;
		contentResolver = ctx.getContentResolver();
		profileImageDir = new File(PROFILE_IMAGE_LOCATION);
	}

	/**
	 * Bitmap 获取方式
	 */
	public enum UrlStringType {
		/** HttpUrl网络请求方式 */
		HTTPURL,
		/** 联系人头像 */
		CONTACTPHOTOID
	};

	/**
	 * 绑定contactPhotoId图片
	 * 
	 * @param contactPhotoId
	 */
	public void bindImageViewWithContact(ImageView imageView, long contactPhotoId, Bitmap placeHolderBitmap) {
		// The photo id is turned into a string so it shares the cache key space with URLs;
		// queryContactPhoto parses it back.
		download(UrlStringType.CONTACTPHOTOID, contactPhotoId + "", imageView, placeHolderBitmap, false);
	}

	/**
	 * 绑定imageUrl
	 * 
	 * @param url
	 * @param isSaveToDisk
	 */
	public void bindImageViewWihtUrl(ImageView imageView, String url, Bitmap placeHolderBitmap, boolean isSaveToDisk) {
		download(UrlStringType.HTTPURL, url, imageView, placeHolderBitmap, isSaveToDisk);
	}

	/**
	 * 下载 可以是网络图片或本地联系人头像
	 * <p>
	 * url 为网络地址或联系人头像id
	 * 
	 * @param urlType
	 * @param url
	 * @param imageView
	 * @param placeHolderBitmap
	 *            没有获取到图片时的占位图
	 * @param isSaveToDisk
	 */
	public void download(UrlStringType urlType, String url, ImageView imageView, Bitmap placeHolderBitmap,
			boolean isSaveToDisk) {
		// An empty key clears the view and skips both the cache and the purge timer.
		if (TextUtils.isEmpty(url)) {
			imageView.setImageDrawable(null);
			return;
		}

		// Every request pushes back the cache purge by another 10 seconds.
		resetPurgeTimer();
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			forceDownload(urlType, url, imageView, placeHolderBitmap, isSaveToDisk);
		} else {
			// On a cache hit, a pending task for a different key is cancelled so it cannot
			// overwrite this image when it finishes.
			cancelPotentialDownload(url, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 通过URL下载图片 或 找出联系人头像
	 * 
	 * @param urlType
	 * @param url
	 * @param imageView
	 */
	private void forceDownload(UrlStringType urlType, String url, ImageView imageView, Bitmap placeHolderBitmap,
			boolean isSaveToDisk) {
		// A new task starts only when no task for the same key is already pending on this view.
		if (cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(urlType, url, imageView, isSaveToDisk);
			imageView.setImageBitmap(placeHolderBitmap);
			// The tag is set before execute so doInBackground finds this task bound to the view;
			// the weak reference keeps the view from holding a finished task alive.
			imageView.setTag(new WeakReference<BitmapDownloaderTask>(task));
			task.execute(url);
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was
	 * no download in progress on this image view. Returns false if the
	 * download in progress deals with the same url. The download is not
	 * stopped in that case.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			// Example: the view is loading A and is now asked for B, so A's task is cancelled and
			// the tag cleared.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
				imageView.setTag(null);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active download task (if any) associated
	 *         with this imageView. null if there is no such task.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Object ref = imageView.getTag();
			// A tag that is not a WeakReference, or whose task has been collected, counts as no
			// task.
			if (ref != null && ref instanceof WeakReference) {
				WeakReference<BitmapDownloaderTask> taskReference = (WeakReference<BitmapDownloaderTask>) ref;
				return taskReference.get();
			}
		}
		return null;
	}

	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private UrlStringType urlType;
		private String url;
		private boolean isSaveToDisk;

		public BitmapDownloaderTask(UrlStringType urlType, String url, ImageView imageView, boolean isSaveToDisk) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.urlType = urlType;
			this.url = url;
			this.isSaveToDisk = isSaveToDisk;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			final ImageView image = imageViewReference.get();
			if (image != null) {
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(image);
				// Work is skipped if the view has been collected or has been rebound to a newer
				// task.
				if (this == bitmapDownloaderTask) {
					if (this.urlType == UrlStringType.HTTPURL) {
						bitmap = downloadBitmap(url, isSaveToDisk);
					} else if (this.urlType == UrlStringType.CONTACTPHOTOID) {
						bitmap = queryContactPhoto(url);
					}
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task's result is discarded; addBitmapToCache ignores null.
			if (isCancelled()) {
				bitmap = null;
			}
			// The result is cached even if the view has moved on, so the next request for this key
			// is a cache hit.
			addBitmapToCache(url, bitmap);
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Change bitmap only if this process is still associated with
				// it
				if (this == bitmapDownloaderTask) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * 通过头像id获取通讯录个人头像
	 * 
	 * @param url
	 *            头像数据行id
	 */
	private Bitmap queryContactPhoto(String url) {
		Bitmap bitmap = null;
		// Here the key is a decimal Contacts data row id; ids of zero or below return null without
		// a query.
		long photoId = Long.parseLong(url);
		if (photoId > 0) {
			String[] COLUMNS = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO };
			/** 据此Id查询所要找的人的个人头像 */
			Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
			Cursor pcursor = contentResolver.query(uri, COLUMNS, null, null, null);
			/** 取出图片 */
			try {
				if (pcursor != null) {
					if (pcursor.moveToFirst()) {
						if (!pcursor.isNull(0)) {
							// The decoded bitmap is recycled once the rounded one exists; only the
							// rounded bitmap is returned.
							Bitmap oriPhoto = ImageUtil.compressPhoto(pcursor.getBlob(0), 50);
							bitmap = ImageUtil.createRoundedCornerBitmap(oriPhoto, BITMAP_ROUND_RADIUS_SIZE);
							if (oriPhoto != null && !oriPhoto.isRecycled()) {
								oriPhoto.recycle();
							}
						}
					}
				}
			} finally {
				if (pcursor != null) {
					pcursor.close();
				}
				COLUMNS = null;
			}
		}

		return bitmap;
	}

	/**
	 * 根据URL获取网络图片
	 * 
	 * @param url
	 */
	private Bitmap downloadBitmap(String url, boolean isSaveToDisk) {
		Bitmap bitmap = null;

		try {
			// 在代码中创建文件夹
			if (!profileImageDir.exists()) {
				profileImageDir.mkdirs();
			}
			// Encoding turns the whole URL, slashes and colons included, into one flat file name.
			String urlutf8 = URLEncoder.encode(url);
			// The disk copy is checked first, whatever isSaveToDisk is, and a hit avoids any
			// network access.
			bitmap = loadImage(profileImageDir, urlutf8);
			if (bitmap == null) {
				// 根据网络地址流绘制
				InputStream in = new URL(url).openStream();
				Bitmap oriBitmap;
				try {
					oriBitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				// A stream that does not decode into an image yields null.
				if (oriBitmap == null) {
					return null;
				} else {
					bitmap = ImageUtil.createRoundedCornerBitmap(oriBitmap, BITMAP_ROUND_RADIUS_SIZE);
					if (oriBitmap != null && !oriBitmap.isRecycled()) {
						oriBitmap.recycle();
					}
				}
				// The stored file is the rounded PNG, so later disk loads return it without
				// rounding again.
				if (isSaveToDisk) {
					saveImage(profileImageDir, urlutf8, bitmap);
				}
			}
		} catch (MalformedURLException e) {
			// URL and network errors are logged and the method returns null.
			Log.e(LOG_TAG, "downloadBitmap .... == " + e.toString());
		} catch (IOException e) {
			Log.e(LOG_TAG, "downloadBitmap .... == " + e.toString());
		}

		return bitmap;
	}

	/** 加载图片 */
	private Bitmap loadImage(File folder, String name) {
		Bitmap bitmap = null;

		File imageFile = new File(folder, name);
		// A missing file, or a directory at that path, returns null.
		if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
			// 加载图片到app
			bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		}

		return bitmap;
	}

	/**
	 * Returns true in every case; failures are only printed, and downloadBitmap ignores the
	 * result.
	 */
	private boolean saveImage(File folder, String name, Bitmap bitmap) {
		// 在该文件夹下新建文件
		File imageFile = new File(folder, name);

		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			// 指定写到磁盘上的形式
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// 捕获其他未知异常防止程序退出
			e.printStackTrace();
		}

		return true;
	}

	private void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			// The lock guards the LinkedHashMap, which is not thread-safe and is changed by reads
			// too because of access ordering.
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(url, bitmap);
			}
		}
	}

	private Bitmap getBitmapFromCache(String url) {
		/** 先从 sHardBitmapCache 中查找 */
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(url);
			if (bitmap != null) {
				// Removing and re-adding puts the entry at the most recently used end.
				sHardBitmapCache.remove(url); //首先移除
				sHardBitmapCache.put(url, bitmap);//然后重新放入，作为最近使用
				return bitmap;
			}
		}

		/** 再从软引用缓存中查找 */
		SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
		// A soft-cache hit is returned without being promoted back into the hard cache; a
		// reference already cleared by the garbage collector has its entry removed.
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				sSoftBitmapCache.remove(url);
			}
		}

		return null;
	}

	/**
	 * 清除 缓存
	 */
	public void clearCache() {
		// Drops both cache levels; the soft map is static, so this clears it for every instance,
		// while bitmaps already shown on views stay put.
		sHardBitmapCache.clear();
		sSoftBitmapCache.clear();
	}

	/**
	 * 重置Purge计时器，DELAY_BEFORE_PURGE时间结束，就会清除缓存
	 */
	private void resetPurgeTimer() {
		// Removing the pending purge first leaves only one scheduled, so the caches clear 10
		// seconds after the most recent request.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}
}
