/*
 * Robolectric tests of every AppMain and PhotoMaker job that talks to the local content server.
 * Each test calls startServer, which gives a data folder the test can fill, before startApp, so
 * the app's requests reach that server. Background work is finished with idle() before its
 * dialogs, files or started activities are checked. Together the tests cover launch reporting and
 * the one dialog a launch may pick, the "more apps" list, cross-promotion, new-version notices,
 * online frames and failed downloads.
 */
package com.sytetra.android.PicGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytetra.android.ads.AppUtils;
import com.sytetra.android.ads.FrameRepository;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that use the content server, run from AppMain against the stand-in. */
public class ServerJobsTest extends AppTestSupport {
	@Test
	public void launchIsReportedAndPicksAtMostOneDialog() throws Exception {
		startServer();
		startApp();
		// After a single launch the stored launch total is 1.
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("App_Launch", Context.MODE_PRIVATE).getInt("Launch_Total", 0));
		try (Scanner answer = new Scanner(new URL(FrameRepository.serverUrl + "tuda_picgrid/launch").openStream())) {
			assertEquals(2, answer.nextInt()); // the app's launch, then this one
		}
		assertNull(ShadowDialog.getLatestDialog());

		// Totals after this launch: 20 review, 4 promo, 9 new version, 7 none.
		Object[][] cases = {{19, R.id.btOK, " Do you enjoy our apps?"}, {3, R.id.ivPromo, null}, {8, R.id.btOK, "New version"}, {6, 0, null}};
		for (Object[] c : cases) {
			// launchCounts presets the stored total one below the intended total, because startApp
			// adds this launch; for example 19 becomes 20, which must show the review dialog.
			AppMainTest.launchCounts((Integer) c[0], 0, 0);
			ShadowDialog.reset();
			startApp();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A view id of 0 marks a total at which no dialog may appear.
			if ((Integer) c[1] == 0) {
				assertNull(dialog);
				continue;
			}
			assertNotNull(dialog.findViewById((Integer) c[1]));
			if (c[2] != null) {
				assertEquals(c[2], ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
			}
		}
	}

	@Test
	public void moreAppsListsEachAppWithItsButton() throws Exception {
		File data = startServer();
		// Each line reads name|package|version|badge|store link|icon path. The rows are this app
		// at the same version, this app at a newer version, an app that is not installed with a
		// NEW badge, and an installed app.
		writeText(new File(data, "apps.txt"),
				"PicGrid|com.sytetra.android.PicGrid|1.0||market://details?id=com.sytetra.android.PicGrid|files/icons/picgrid.png\n"
				+ "PicGrid|com.sytetra.android.PicGrid|2.0||market://details?id=com.sytetra.android.PicGrid|files/icons/picgrid.png\n"
				+ "Other App|com.example.other|2.0|NEW|market://details?id=com.example.other|files/icons/other.png\n"
				+ "Installed|com.example.installed|1.0||market://details?id=com.example.installed|files/icons/other.png\n");
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		// Registering this package makes the fourth row offer "Open" instead of "Install".
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		AppMain main = startApp();
		click(main, R.id.btMoreApps);
		LinearLayout apps = (LinearLayout) latestDialog().findViewById(R.id.appsLayout);
		assertEquals(4, apps.getChildCount());
		String[] texts = {"Opened", "Update", "Install", "Open"};
		for (int i = 0; i < 4; i++) {
			LinearLayout row = (LinearLayout) apps.getChildAt(i);
			Button button = (Button) row.getChildAt(row.getChildCount() - 1);
			assertEquals(texts[i], button.getText().toString());
			// Only the row for this app at its current version is disabled.
			assertEquals(i != 0, button.isEnabled());
			// icon, name, [NEW badge,] button
			assertEquals(i == 2 ? 4 : 3, row.getChildCount());
		}
		// The icon named in the list is downloaded into the app's data folder under files/.
		assertTrue(new File(AppUtils.dataDir + "files/other.png").exists());
		LinearLayout other = (LinearLayout) apps.getChildAt(2);
		// Child 3 is the button in the row that has the badge; clicking it must open that app's
		// store link.
		other.getChildAt(3).performClick();
		assertEquals("market://details?id=com.example.other", shadowOf(main).getNextStartedActivity().getDataString());

		// Loaded once: shown again with the server gone.
		server.stop(0);
		ShadowDialog.reset();
		click(main, R.id.btMoreApps);
		assertEquals(4, ((LinearLayout) latestDialog().findViewById(R.id.appsLayout)).getChildCount());

		// A freshly started AppMain does not reuse the list the earlier one loaded, so with the
		// server stopped it shows the network error toast.
		click(startApp(), R.id.btMoreApps);
		assertEquals("Network Or Server Error!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void crossPromotionOpensTheStoreUnlessInstalled() throws Exception {
		startServer();
		AppMain main = startApp();
		// The promotion is fetched in the background, and idle() runs that work before the dialog
		// and its downloaded image are checked.
		main.checkXPromoApp();
		idle();
		Dialog promo = latestDialog();
		assertTrue(new File(AppUtils.dataDir + "files/promo.png").exists());
		click(promo, R.id.ivPromo);
		assertFalse(promo.isShowing());
		assertEquals("market://details?id=com.example.other", shadowOf(main).getNextStartedActivity().getDataString());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.other";
		// Once the promoted package is installed, the same check shows no dialog.
		shadowOf(main.getPackageManager()).installPackage(installed);
		ShadowDialog.reset();
		main.checkXPromoApp();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newVersionDialogOpensItsUpdateUrl() throws Exception {
		File data = startServer();
		AppMain main = startApp();
		// Each row gives the update link, the flag, and the Uri the OK button must open. http and
		// https links open as given, an ftp link falls back to this app's store page, and flag "1"
		// makes the notice unremovable.
		String[][] cases = {{"http://example.com/picgrid.apk", "0", "http://example.com/picgrid.apk"},
				{"https://example.com/picgrid", "0", "https://example.com/picgrid"},
				{"ftp://example.com/picgrid", "0", "market://details?id=com.sytetra.android.PicGrid"},
				{"market://details?id=com.example.new", "1", "market://details?id=com.example.new"}};
		for (String[] c : cases) {
			writeText(new File(data, "version.txt"), "Version 2 is out\n" + c[0] + "\n" + c[1] + "\n");
			main.checkNewVersion();
			idle();
			Dialog dialog = latestDialog();
			assertEquals("Version 2 is out", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
			// An unremovable notice labels its "no" button Quit and hides the close button.
			assertEquals(c[1].equals("1") ? "Quit" : "Later", ((Button) dialog.findViewById(R.id.btNo)).getText().toString());
			assertEquals(!c[1].equals("1"), shown(dialog, R.id.btClose));
			click(dialog, R.id.btOK);
			assertEquals(c[2], shadowOf(main).getNextStartedActivity().getDataString());
		}
		// The last notice is not removable: Quit.
		main.checkNewVersion();
		idle();
		click(latestDialog(), R.id.btNo);
		assertTrue(main.isFinishing());
	}

	@Test
	public void onlineFramesAreListedChosenAndDownloaded() throws Exception {
		startServer();
		PhotoMaker maker = startFrom(startApp(), R.id.btMakePhoto, PhotoMaker.class);
		click(maker, R.id.btLayout);
		((RadioGroup) latestDialog().findViewById(R.id.radio_group)).check(R.id.optOnline);
		idle();
		assertTrue(new File(AppUtils.dataDir + "thumbs/f1.png").exists());
		ShadowActivity.IntentForResult request = shadowOf(maker).getNextStartedActivityForResult();
		assertEquals("Online", request.intent.getStringExtra("FrameMode"));

		FrameChooser chooser = Robolectric.buildActivity(FrameChooser.class, request.intent).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.gridView1);
		// The server lists one thumbnail per file in its frames/thumbs folder, and two are
		// expected here.
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		// A visible state icon marks a frame that is not yet downloaded, and the cell gets a
		// positive height.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ivState).getVisibility());
		assertTrue(cell.getLayoutParams().height > 0);
		grid.performItemClick(cell, 0, 0);
		Intent result = shadowOf(chooser).getResultIntent();
		// The chosen frame is returned as its server path under files/frames, not as a local file.
		assertTrue(result.getStringExtra("FrameName").endsWith("/files/frames/f1.png"));

		// Handing the chooser's result back to PhotoMaker makes it download the frame into the
		// data folder and load it as frameBitmap.
		shadowOf(maker).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
		assertTrue(new File(AppUtils.dataDir + "frames/f1.png").exists());
		assertNotNull(maker.frameBitmap);
		// The same cell, reused for the frame now downloaded, no longer marks it.
		assertEquals(View.GONE, grid.getAdapter().getView(0, cell, grid).findViewById(R.id.ivState).getVisibility());

		// The list is fetched once per process.
		server.stop(0);
		maker.loadOnlineFrames();
		idle();
		assertEquals("Online", shadowOf(maker).getNextStartedActivityForResult().intent.getStringExtra("FrameMode"));

		// When offline, the Online option is hidden from the layout dialog, and loading online
		// frames only shows a toast.
		setOnline(false);
		click(maker, R.id.btLayout);
		assertFalse(shown(latestDialog(), R.id.optOnline));
		maker.loadOnlineFrames();
		assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedDownloadLeavesNoFileBehind() throws Exception {
		startServer();
		startApp();
		File file = new File(AppUtils.dataDir + "frames/missing.png");
		try {
			// The server answers 404 for a file it does not have, so the download must throw and
			// must not leave a partial file behind.
			AppUtils.downloadFile(file, FrameRepository.serverUrl + "tuda_picgrid/files/frames/missing.png");
			fail("a 404 answer must throw");
		} catch (IOException expected) {
			assertFalse(file.exists());
		}
	}
}
