/*
 * Every fetch goes through get, which opens base() plus a path through AppUtils.openOk, reads the
 * answer as UTF-8 and keeps its non-empty lines. The fetch methods turn those lines into FrameItem
 * objects or plain strings, and resolve makes each URL absolute. serverUrl and appKey are static
 * and read again on each request, so a change applies to the next call. A non-200 answer or a
 * refused connection comes out as IOException.
 */
package com.sytetra.android.ads;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The client of the app's content server. Every request is a GET of serverUrl + appKey + "/" +
 * path, answered with UTF-8 text, one item a line. URLs in the answers may be relative to
 * serverUrl + appKey + "/"; they are handed on absolute.
 */
public final class FrameRepository {
	/** Where the content server is. */
	public static String serverUrl = "http://localhost:8080/";
	private static String appKey = "";

	public static void setAppKey(String key) {
		appKey = key;
	}

	/** Online frames: each line is a thumbnail URL. */
	public static List<FrameItem> fetchFrames() throws IOException {
		List<FrameItem> frames = new ArrayList<FrameItem>();
		for (String line : get("frames")) {
			FrameItem frame = new FrameItem();
			// A relative line such as files/a.png becomes base() followed by files/a.png, and a
			// line with its own scheme is kept whole.
			frame.thumbUrl = resolve(line);
			frames.add(frame);
		}
		return frames;
	}

	/** Message, update URL and removable flag; empty when there is no notice. */
	public static List<String> fetchNewVersionInfo() throws IOException {
		return getWithUrlSecond("version");
	}

	/** Title, image URL, package name and installed flag. */
	public static List<String> fetchXPromoInfo() throws IOException {
		return getWithUrlSecond("promo");
	}

	/**
	 * The "more apps" list: name|package|version|badge|download URL|icon URL a line. Each icon is
	 * downloaded into dir once, by the last segment of its URL.
	 */
	public static List<FrameItem> fetchMoreApps(String dir) throws IOException {
		List<FrameItem> apps = new ArrayList<FrameItem>();
		for (String line : get("apps")) {
			// Limit -1 keeps empty fields, so an empty badge still leaves six fields. A line with
			// fewer than six fields throws ArrayIndexOutOfBoundsException.
			String[] fields = line.split("\\|", -1);
			FrameItem app = new FrameItem();
			app.name = fields[0];
			app.packageName = fields[1];
			app.version = fields[2];
			app.badge = fields[3];
			app.downloadUrl = resolve(fields[4]);
			String iconUrl = resolve(fields[5]);
			// The icon is named by the text after the last '/': files/icons/other.png is stored as
			// other.png in dir. Two icons with the same last segment share one file.
			File icon = new File(dir, iconUrl.substring(iconUrl.lastIndexOf('/') + 1));
			// Existence means a complete file, because downloadFile deletes what it has written
			// when the download fails.
			if (!icon.exists()) {
				// A failed icon download throws out of the whole fetch, so no list is returned.
				AppUtils.downloadFile(icon, iconUrl);
			}
			app.iconPath = icon.getPath();
			apps.add(app);
		}
		return apps;
	}

	/** Records one launch; a failure is only logged. */
	public static void reportLaunch(int offlineCount, boolean first) {
		// Catches every Exception, not only IOException, so a malformed serverUrl doesn't reach
		// the caller either. The answer's lines are read and then dropped.
		try {
			get("launch?offline=" + offlineCount + "&first=" + first);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private static String base() {
		// serverUrl must end in '/' so that appKey becomes its own path segment.
		return serverUrl + appKey + "/";
	}

	private static String resolve(String url) {
		// The base ends in '/', so a relative URL is resolved inside the appKey folder, per
		// java.net.URI's rules.
		return URI.create(base()).resolve(url).toString();
	}

	/** The answer's lines, the second of them a URL, handed on absolute. */
	private static List<String> getWithUrlSecond(String path) throws IOException {
		List<String> lines = get(path);
		// An answer with fewer than two lines, including an empty one, is returned as it came.
		if (lines.size() > 1) {
			lines.set(1, resolve(lines.get(1)));
		}
		return lines;
	}

	private static List<String> get(String path) throws IOException {
		// openOk throws before any reading unless the answer is 200.
		HttpURLConnection connection = AppUtils.openOk(base() + path);
		try {
			List<String> lines = new ArrayList<String>();
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = reader.readLine()) != null; ) {
					// Dropping empty lines shifts the later lines up, so a positional reader such
					// as getWithUrlSecond counts only the non-empty ones.
					if (!line.isEmpty()) {
						lines.add(line);
					}
				}
			}
			return lines;
		} finally {
			// Runs after the reader has closed, whether reading finished or threw.
			connection.disconnect();
		}
	}
}
