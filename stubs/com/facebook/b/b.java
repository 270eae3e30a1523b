// Stand-in for the Facebook SDK's file cache (a sign-in service, not rebuilt here): a folder in
// the context's cache folder that a() empties.
package com.facebook.b;

import android.content.Context;

import java.io.File;
import java.io.IOException;

final class b {
	private final File directory;

	b(Context context, String tag, d limits) {
		directory = new File(context.getCacheDir(), tag);
		directory.mkdirs();
	}

	void a() throws IOException {
		File[] files = directory.listFiles();
		if (files == null) {
			throw new IOException("Cannot list " + directory);
		}
		for (File file : files) {
			file.delete();
		}
	}

	static final class d {
	}
}
