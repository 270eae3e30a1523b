/*
 * Subclasses run under Robolectric. Before each test, setUpApp makes AsyncTask work run inline on
 * the calling thread and resets serverUrl and PhotoMaker.onlineFrames. After each test, stopServer
 * stops any server that startServer began. Every helper that acts on the UI ends in idle(), which
 * drains the main looper, so posted work and inline task results are complete before the next
 * assertion.
 */
package com.sytetra.android.PicGrid;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.sytetra.android.ads.FrameRepository;
import com.sun.net.httpserver.HttpServer;

import frameserver.FrameServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the app's tests share: background tasks run inline, the app started as the launcher starts
 * it, the network switched, the content server stand-in started on a free port with data written
 * here, and dialog buttons clicked.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected HttpServer server = null;

	@Before
	public void setUpApp() {
		// Runnable::run runs each AsyncTask's work on the calling thread, so its result arrives
		// during the click itself. A test may swap in another executor afterwards.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// No server unless a test starts one (requests are refused at once), or one is named with
		// -Dpicgrid.server=URL.
		FrameRepository.serverUrl = System.getProperty("picgrid.server", "http://localhost:1/");
		// This field is static, so without the reset it would keep its value from an earlier test
		// in the same JVM.
		PhotoMaker.onlineFrames = null;
	}

	@After
	public void stopServer() {
		if (server != null) {
			// A delay of 0 stops the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	protected static AppMain startApp() {
		// setup() takes the activity through create, start, resume and makes it visible, and
		// idle() then runs what it posted.
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		idle();
		return main;
	}

	/** Clicks a button of `from` and starts the activity that it asked for, as Android would. */
	protected static <T extends Activity> T startFrom(Activity from, int buttonId, Class<T> type) {
		click(from, buttonId);
		// Building from the started intent gives the new activity that intent's extras.
		// getNextStartedActivity also removes the intent from the queue.
		T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper, including any they post, until none is due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what AppUtils.isNetworkAvailable reads as offline; otherwise a
		// connected Wi-Fi network is set.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the stand-in with a data folder for tuda_picgrid and points the app at it. */
	protected File startServer() throws Exception {
		// A new temporary folder per call, so tests don't share server data.
		File dataDir = Files.createTempDirectory("frameserver").toFile();
		// The folder is named after the app key, which is the first path segment of every request
		// FrameRepository makes.
		File app = new File(dataDir, "tuda_picgrid");
		writePng(new File(app, "frames/f1.png"), 30, 40);
		writePng(new File(app, "frames/thumbs/f1.png"), 15, 20);
		writePng(new File(app, "frames/f2.png"), 30, 30);
		writePng(new File(app, "frames/thumbs/f2.png"), 15, 15);
		writePng(new File(app, "promo/promo.png"), 60, 40);
		writePng(new File(app, "icons/picgrid.png"), 16, 16);
		writePng(new File(app, "icons/other.png"), 16, 16);
		// The lines follow fetchNewVersionInfo's order: message, update URL, removable flag 0.
		writeText(new File(app, "version.txt"), "New frames!\nhttp://example.com/picgrid.apk\n0\n");
		// The promo's image path is relative, so FrameRepository resolves it against the server
		// base.
		writeText(new File(app, "promo.txt"), "Other App\nfiles/promo/promo.png\ncom.example.other\n0\n");
		// Six '|' fields per line. The first line has an empty badge, which split with limit -1
		// keeps, and both icon URLs are relative.
		writeText(new File(app, "apps.txt"),
				"PicGrid|com.sytetra.android.PicGrid|1.0||market://details?id=com.sytetra.android.PicGrid|files/icons/picgrid.png\n"
				+ "Other App|com.example.other|2.0|NEW|market://details?id=com.example.other|files/icons/other.png\n");
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		server = FrameServer.start(0, dataDir);
		// The trailing '/' lets FrameRepository add the app key as its own segment.
		FrameRepository.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
		return app;
	}

	protected static void writeText(File file, String text) throws Exception {
		// Creates any missing folders on the way to the file, such as frames/thumbs.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	protected static void writePng(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		// Every pixel is transparent; only the width and height are set.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
	}

	protected static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails with an assertion here when no dialog has been shown, rather than with a
		// NullPointerException later.
		assertNotNull(dialog);
		return dialog;
	}

	protected static void click(Dialog dialog, int id) {
		// performClick runs the listener at once, and idle() then runs whatever it posted.
		dialog.findViewById(id).performClick();
		idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static boolean shown(Dialog dialog, int id) {
		// Only VISIBLE counts, so INVISIBLE and GONE both give false.
		return dialog.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
