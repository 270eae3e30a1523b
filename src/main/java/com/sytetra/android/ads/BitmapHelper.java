/*
 * Static bitmap helpers. The file and Uri decoders first read only an image's bounds, then use
 * calculateSampleSize to pick a power-of-two sample size, and decode at that size. The class also
 * saves bitmaps as JPEG and mirrors them. decodeBitmapFromUri reads through the Context passed to
 * setContext, which must be called before it.
 */
package com.sytetra.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes, saves and flips the app's bitmaps.
 */
public final class BitmapHelper {
	private static BitmapHelper instance = null;
	private static Context context = null;

	public static BitmapHelper getInstance() {
		if (instance == null) {
			instance = new BitmapHelper();
		}
		return instance;
	}

	public static void setContext(Context context) {
		BitmapHelper.context = context;
	}

	/**
	 * Returns null when the file is missing or is no image.
	 */
	public static Bitmap decodeBitmapFromFile(String path, int sampleSize) {
		// A null or missing path returns before any decoding is tried.
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeScaledBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
		// outHeight for calculateSampleSize.
		BitmapFactory.decodeFile(path, options);
		return decodeBitmapFromFile(path, calculateSampleSize(options, width, height));
	}

	public static Bitmap decodeBitmapFromUri(Uri uri, int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The Uri is opened twice, because the bounds-only pass has used up the first stream.
		try (InputStream input = context.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(input, null, options);
		}
		options.inSampleSize = calculateSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		try (InputStream input = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(input, null, options);
		}
	}

	/**
	 * The largest power of two that keeps the decoded image at least width x height.
	 */
	static int calculateSampleSize(BitmapFactory.Options bounds, int width, int height) {
		int sampleSize = 1;
		// Example, 400x300 for 100x75: 200x150 passes, 100x75 passes, 50x37 fails, so the result
		// is 4. Both sides must stay at or above the target.
		while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		try (FileOutputStream output = new FileOutputStream(path)) {
			// The output is JPEG at quality 100 whatever the path's extension, and the result is
			// compress's own success flag.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		} catch (IOException e) {
			Logger.logException(e);
			return false;
		}
	}

	/**
	 * mode 1 flips horizontally, 0 vertically; the result is a new bitmap.
	 */
	public static Bitmap flipBitmap(Bitmap bitmap, int mode) {
		Matrix matrix = new Matrix();
		// Any mode other than 1 flips vertically.
		if (mode == 1) {
			matrix.preScale(-1, 1);
		} else {
			matrix.preScale(1, -1);
		}
		// createBitmap moves the mirrored image back to 0,0, so no translate is needed. It leaves
		// the source bitmap as it was.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
