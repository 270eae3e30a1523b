/*
 * Static helpers that share one Context, which init stores. init must run first, because dpToPx,
 * isNetworkAvailable, isAppInstalled and setWallpaper read that context and createDirs reads
 * dataDir. init also copies the screen's pixel size into the width and height fields and reads the
 * app's version name. openOk and downloadFile are the HTTP path. openOk makes a GET and throws on
 * any status other than 200, and FrameRepository sends its requests through it too.
 */
package com.sytetra.android.ads;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The screen sizes, the app's data folder, the network, downloads and photo sharing.
 */
public final class AppUtils {
	private static Context context = null;
	public static int screenWidth;
	public static int displayWidth, displayHeight;
	public static int layoutWidth, layoutHeight;
	public static String appVersion = "";

	/** The app's data folder under external storage, ending in '/'. */
	public static String dataDir;

	public static void init(Context context, String packageName) {
		AppUtils.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// All three widths start at the screen's pixel width, and both heights start at its pixel
		// height.
		screenWidth = displayWidth = layoutWidth = metrics.widthPixels;
		displayHeight = layoutHeight = metrics.heightPixels;
		try {
			appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package the PackageManager doesn't know leaves appVersion at its earlier value,
			// and the error is only logged.
			Logger.logException(e);
		}
		// createDirs appends each name straight onto dataDir, so this trailing slash is what
		// separates the two.
		dataDir = Environment.getExternalStorageDirectory() + "/" + packageName + "/";
	}

	public static void createDirs(String[] names) {
		for (String name : names) {
			// mkdirs also makes any missing parents, dataDir included.
			new File(dataDir + name).mkdirs();
		}
	}

	public static int dpToPx(float dp) {
		// Example: 50 dp at density 1.5 gives 75 px, and 7 dp at density 1.5 is 10.5, which
		// Math.round turns into 11.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Today at 00:00, in milliseconds. */
	public static long getTodayMillis() {
		// Calendar.getInstance uses the default time zone, so the result is local midnight, not
		// UTC midnight.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTimeInMillis();
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the manager returns null, and that counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			// Any installed package with this name counts, whatever its version.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Downloads url into file. Throws on any failure, a non-200 answer included, and then leaves
	 * no file behind, since callers cache by the file's existence.
	 */
	public static void downloadFile(File file, String url) throws IOException {
		// No file exists before the server has answered 200.
		HttpURLConnection connection = openOk(url);
		try {
			try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// Copies 8192 bytes at a time until read returns -1 at the end of the stream.
				for (int n; (n = input.read(buffer)) != -1; ) {
					output.write(buffer, 0, n);
				}
			}
		} catch (IOException e) {
			// Failures while opening the stream, creating the file, reading or writing all land
			// here, and the same exception is thrown on.
			file.delete();
			throw e;
		} finally {
			// Runs on success and failure alike, after try-with-resources has closed both streams.
			connection.disconnect();
		}
	}

	/** A GET of url that answered 200; any other answer throws. */
	static HttpURLConnection openOk(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode sends the request, so a refused connection throws an IOException here.
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			// The caller never receives this connection, so it is dropped here before the throw.
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + url);
		}
		return connection;
	}

	/** The names of the files in dir, sorted. */
	public static List<String> listFiles(String dir) {
		List<String> names = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		// listFiles returns null when dir is missing or isn't a directory, and then the list comes
		// back empty.
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					names.add(file.getName());
				}
			}
		}
		// Plain String order, so "f10.png" sorts before "f2.png".
		Collections.sort(names);
		return names;
	}

	public static boolean setWallpaper(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// decodeFile returns null for a missing file or one it can't read as an image.
		if (bitmap == null) {
			return false;
		}
		try {
			WallpaperManager.getInstance(context).setBitmap(bitmap);
			return true;
		} catch (IOException e) {
			Logger.logException(e);
			return false;
		}
	}

	/** Sends the image by e-mail, through a chooser. */
	public static void sendPhoto(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The mail type steers the chooser toward mail apps, whatever the image's real format.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(intent, "Send Photo"));
	}

	/** Shares the image through the system chooser. */
	public static void sharePhoto(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The type is always PNG, whatever the file at path holds.
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(intent, "Share Photo"));
	}
}
