/*
 * Static bitmap helpers for saving to a file, scaling down, re-encoding as JPEG and rounding
 * corners. Each returns a new bitmap or a result flag and keeps no state.
 */
package com.bellavia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

	/** Saves the bitmap to path, creating its folders; false when it could not be written. */
	public static boolean bitmapSava(Bitmap bitmap, String path,
			Bitmap.CompressFormat format) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(file);
			// Quality 100; PNG ignores the quality value. ok is false when compress failed, even
			// though the file was already created.
			boolean ok = bitmap.compress(format, 100, fos);
			fos.flush();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Scales the bitmap down, keeping its proportions, to fit width x height. */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= width && h <= height) {
			return bitmap;
		}
		// The smaller ratio keeps both sides inside the box, e.g. 400x200 into 100x100 gives scale
		// 0.25 and 100x50. A bitmap that already fits is returned itself, not copied.
		float scale = Math.min((float) width / w, (float) height / h);
		// Math.max keeps each side at least one pixel for very thin images.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)),
				Math.max(1, (int) (h * scale)), true);
	}

	/** Decodes a photo and re-encodes it as JPEG of the given quality (0-100). */
	public static Bitmap compressPhoto(byte[] data, int quality) {
		Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (src == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		// The decoded source is recycled after encoding. The returned bitmap is decoded from the
		// JPEG bytes, so it shows the compression loss.
		src.recycle();
		byte[] out = bos.toByteArray();
		return BitmapFactory.decodeByteArray(out, 0, out.length);
	}

	/** A new bitmap with rounded corners; the input is left as it is. */
	public static Bitmap createRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap's pixels
		// only where the mask is opaque, so the corners stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
