/*
 * Robolectric tests of AppMain, built on AppTestSupport. Each test starts the activity as the
 * launcher would, then clicks views by id and checks started intents, dialogs, toasts, fonts and
 * created folders. The launch-counter preferences written by launchCounts, together with
 * setOnline, decide which dialog the start shows, so tests set them before startApp.
 */
package com.sytetra.android.PicGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.sytetra.android.ads.AppUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

public class AppMainTest extends AppTestSupport {
	@Test
	public void startsAsTheLauncherStartsIt() {
		AppMain main = startApp();
		// Headers and fonts pair by index: tvHeader must use the first font file, tvHeader2 the
		// second, and tvFooter the third.
		int[] headers = {R.id.tvHeader, R.id.tvHeader2, R.id.tvFooter};
		String[] fonts = {"fonts/KbaStitch.ttf", "fonts/Vnthfap3.ttf", "fonts/Wedding.ttf"};
		for (int i = 0; i < 3; i++) {
			Typeface font = ((TextView) main.findViewById(headers[i])).getTypeface();
			// The shadow keeps the asset path the typeface was made from, and that path is what
			// gets compared.
			assertEquals(fonts[i], ((ShadowLegacyTypeface) Shadow.extract(font)).getFontDescription().getFamilyName());
		}
		assertEquals("Make Photo", ((Button) main.findViewById(R.id.btMakePhoto)).getText().toString());
		// Each path is also the assertion's message, so a failure names the missing folder.
		for (String dir : new String[] {AppMain.storageDir, AppUtils.dataDir + "files", AppUtils.dataDir + "thumbs", AppUtils.dataDir + "frames"}) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		// The first launch shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		// getNextStartedActivity removes the intent it returns, so each click's target is checked
		// straight after that click.
		click(main, R.id.btMakePhoto);
		assertEquals(PhotoMaker.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.btYourGallery);
		assertEquals(PhotoPager.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void optionsDialogOpensEachOfItsChoices() {
		AppMain main = startApp();
		click(main, R.id.btOptions);
		Dialog options = latestDialog();
		click(options, R.id.btRateUs);
		// Rate Us starts the store page for this package.
		assertEquals("market://details?id=com.sytetra.android.PicGrid", shadowOf(main).getNextStartedActivity().getDataString());

		// About replaces Options: Options is closed by the time About shows.
		click(options, R.id.btAbout);
		assertFalse(options.isShowing());
		Dialog about = latestDialog();
		assertTrue(about.isShowing());
		click(about, R.id.btClose);
		assertFalse(about.isShowing());

		click(main, R.id.btOptions);
		click(latestDialog(), R.id.btContact);
		// The mail is wrapped in a chooser, so the real intent is read from EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("About PicGrid - Wonder Photo Collage", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Each click closes Options, so a new Options dialog is opened for every choice.
		for (int id : new int[] {R.id.btHelp, R.id.btFbLike, R.id.btGPlusLike, R.id.btReset, R.id.btClose}) {
			click(main, R.id.btOptions);
			Dialog dialog = latestDialog();
			click(dialog, id);
			assertFalse(dialog.isShowing());
		}

		// Apps closes Options and loads More Apps; with no server that ends in the error toast.
		click(main, R.id.btOptions);
		Dialog dialog = latestDialog();
		click(dialog, R.id.btApps);
		assertFalse(dialog.isShowing());
		// With serverUrl on a refused port, the failed load ends in this toast.
		assertEquals("Network Or Server Error!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reviewDialogOpensTheStorePage() {
		// With 9 earlier launches recorded and no offline ones, this start opens the review
		// dialog.
		launchCounts(9, 0, 0);
		AppMain main = startApp();
		Dialog review = latestDialog();
		// The title's leading space is part of the expected text.
		assertEquals(" Do you enjoy our apps?", ((TextView) review.findViewById(R.id.tvTitle)).getText().toString());
		click(review, R.id.btClose);
		assertFalse(review.isShowing());

		// Calling showReviewDialog directly gives a new dialog for checking the OK path.
		main.showReviewDialog();
		review = latestDialog();
		click(review, R.id.btOK);
		assertFalse(review.isShowing());
		assertEquals("market://details?id=com.sytetra.android.PicGrid", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateDialogAfterFifteenOfflineLaunches() {
		setOnline(false);
		// Offline with 14 offline launches recorded, this start is the fifteenth, and the update
		// dialog appears.
		launchCounts(20, 14, 0);
		AppMain main = startApp();
		Dialog update = latestDialog();
		// The dialog can't be cancelled, so back or an outside touch doesn't dismiss it.
		assertFalse(shadowOf(update).isCancelable());
		assertEquals("Update", ((Button) update.findViewById(R.id.btOK)).getText().toString());
		click(update, R.id.btOK);
		assertFalse(update.isShowing());
		// Offline, Update closes the dialog and only shows this toast.
		assertEquals("Not Internet connection", ShadowToast.getTextOfLatestToast());

		setOnline(true);
		main.showUpdateDialog();
		click(latestDialog(), R.id.btOK);
		assertEquals("Updated Successfully!", ShadowToast.getTextOfLatestToast());

		main.showUpdateDialog();
		// No on the update dialog finishes the activity.
		click(latestDialog(), R.id.btNo);
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateDialogNeedsTheNetworkFromItsFifthShowingOn() {
		setOnline(false);
		// A force count of 3 means four showings including this one, and OK is still shown.
		launchCounts(30, 17, 3);
		assertTrue(shown(startAppDialog(), R.id.btOK));

		// At a force count of 4 this is the fifth showing: OK is hidden and No reads Quit.
		launchCounts(31, 18, 4);
		Dialog update = startAppDialog();
		assertFalse(shown(update, R.id.btOK));
		assertEquals("Quit", ((Button) update.findViewById(R.id.btNo)).getText().toString());

		// 13 offline launches is one short of the first case's 14, so no dialog appears.
		launchCounts(32, 13, 0);
		// Without this reset, getLatestDialog would still return the earlier start's dialog.
		ShadowDialog.reset();
		startApp();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backAsksBeforeLeaving() {
		AppMain main = startApp();
		// Both No and Close dismiss the exit dialog without finishing; only OK finishes the
		// activity.
		for (int id : new int[] {R.id.btNo, R.id.btClose}) {
			// onKeyDown returns true, meaning the back key was handled rather than passed on.
			assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			Dialog exit = latestDialog();
			assertEquals("Exit app", ((TextView) exit.findViewById(R.id.tvTitle)).getText().toString());
			click(exit, id);
			assertFalse(exit.isShowing());
			assertFalse(main.isFinishing());
		}
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(latestDialog(), R.id.btOK);
		assertTrue(main.isFinishing());
	}

	private static Dialog startAppDialog() {
		// Resetting first means latestDialog can only return a dialog from this start.
		ShadowDialog.reset();
		startApp();
		return latestDialog();
	}

	/** The counters as the launches before this one left them. */
	static void launchCounts(int total, int offline, int force) {
		// commit writes synchronously, so the counters are in place before the next startApp reads
		// them. The file and key names must match the ones the app reads.
		RuntimeEnvironment.getApplication().getSharedPreferences("App_Launch", Context.MODE_PRIVATE).edit()
				.putInt("Launch_Total", total).putInt("Offline_Count", offline).putInt("ShowForce_Count", force).commit();
	}
}
