/*
 * Reads a ZIP archive stored as a raw resource. loadHeader must run first, because it keeps the
 * application Context that open() needs and caches the entry names that listResources filters.
 * getBitmap opens the archive again on every call and scans it from the start, so each lookup
 * passes over every entry stored before its own.
 */
package com.sytetra.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sytetra.android.PicGrid.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The bundled frames: res/raw/resdb is a ZIP archive of PNG files under wonder/ and picgrid/.
 */
public final class ResourceManager {
	private static Context context = null;
	private static List<String> entryNames = null;

	/** Reads the archive's entry names once. */
	public static void loadHeader(Context context) {
		// The context is stored on every call, even when the names are already cached.
		ResourceManager.context = context.getApplicationContext();
		if (entryNames != null) {
			return;
		}
		List<String> names = new ArrayList<String>();
		try (ZipInputStream zip = open()) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				if (!entry.isDirectory()) {
					names.add(entry.getName());
				}
			}
			// The names are stored only after a full read, so a failed read leaves entryNames null
			// and a later loadHeader tries again.
			entryNames = names;
		} catch (IOException e) {
			Logger.logException(e);
		}
	}

	/** Adds the full names of the entries under folder, such as "wonder/f1_69.png". */
	public static void listResources(String folder, List<String> names) {
		// Before a successful loadHeader, entryNames is null and this loop throws
		// NullPointerException.
		for (String name : entryNames) {
			// The added '/' keeps "wonder" from matching a folder such as "wonderful". Entries in
			// deeper subfolders still match.
			if (name.startsWith(folder + "/")) {
				names.add(name);
			}
		}
	}

	/** Decodes the entry, or gives null when there is none. */
	public static Bitmap getBitmap(String name, int sampleSize) {
		try (ZipInputStream zip = open()) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				if (entry.getName().equals(name)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = sampleSize;
					// ZipInputStream stops at the end of the current entry, so the decoder reads
					// only this image. Returning closes the archive through try-with-resources.
					return BitmapFactory.decodeStream(zip, null, options);
				}
			}
		} catch (IOException e) {
			Logger.logException(e);
		}
		return null;
	}

	private static ZipInputStream open() {
		return new ZipInputStream(context.getResources().openRawResource(R.raw.resdb));
	}
}
