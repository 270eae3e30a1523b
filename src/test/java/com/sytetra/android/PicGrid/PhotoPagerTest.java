/*
 * Robolectric tests for the photo gallery pager. Each test resets the app's storage folder to a
 * known set of PNG files and opens the pager through the main screen's gallery button. It then
 * drives the pager's ViewPager and the dialogs the pager raises. The tests check listing order,
 * the back paths, deleting after confirmation, and the share actions.
 */
package com.sytetra.android.PicGrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PhotoPagerTest extends AppTestSupport {
	private static final String[] PHOTOS = {"Photo_1.png", "Photo_2.png", "Photo_3.png"};

	/**
	 * Empties storageDir before writing the given photos as 40x30 PNGs, so files left by an
	 * earlier call or test never change the expected count or order.
	 */
	private static PhotoPager openGallery(String... photos) throws Exception {
		AppMain main = startApp();
		for (File old : new File(AppMain.storageDir).listFiles()) {
			old.delete();
		}
		for (String photo : photos) {
			writePng(new File(AppMain.storageDir, photo), 40, 30);
		}
		PhotoPager pager = startFrom(main, R.id.btYourGallery, PhotoPager.class);
		return pager;
	}

	@Test
	public void browsesTheSavedPhotosInOrder() throws Exception {
		// The files are written out of order, yet photoPaths must equal PHOTOS, so the pager has
		// to list them sorted by name.
		PhotoPager pager = openGallery(PHOTOS[2], PHOTOS[0], PHOTOS[1]);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
		assertArrayEquals(PHOTOS, pager.photoPaths.toArray());
		assertEquals(3, pager.viewPager.getAdapter().getCount());
		assertEquals(0, pager.viewPager.getCurrentItem());
		assertTrue(pager.viewPager.getChildCount() > 0);
		pager.viewPager.setCurrentItem(1);
		assertEquals(1, pager.viewPager.getCurrentItem());

		click(pager, R.id.btBack);
		assertTrue(pager.isFinishing());
		// A fresh gallery is opened because the first one is already finishing; this one checks
		// that the hardware back key also closes the pager.
		pager = openGallery(PHOTOS);
		pager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pager.isFinishing());
	}

	@Test
	public void deletesTheVisiblePhotoAfterAsking() throws Exception {
		PhotoPager pager = openGallery(PHOTOS);
		pager.viewPager.setCurrentItem(2);
		// Both "no" and the close button must dismiss the confirmation without deleting, so the
		// file is still there after each pass.
		for (int id : new int[] {R.id.btNo, R.id.btClose}) {
			click(pager, R.id.btDelete);
			Dialog ask = latestDialog();
			assertEquals("Delete photo", ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
			click(ask, id);
			assertFalse(ask.isShowing());
			assertTrue(new File(AppMain.storageDir, PHOTOS[2]).exists());
		}
		click(pager, R.id.btDelete);
		click(latestDialog(), R.id.btOK);
		assertFalse(new File(AppMain.storageDir, PHOTOS[2]).exists());
		assertEquals(2, pager.viewPager.getAdapter().getCount());
		// Deleting the last of three photos (index 2) leaves two, and the pager moves to index 1,
		// the new last photo.
		assertEquals(1, pager.viewPager.getCurrentItem());
		assertEquals("Deleted Succesfully!", ShadowToast.getTextOfLatestToast());

		pager = openGallery();
		// The reset comes after opening, so the pager's own loading dialog cannot satisfy the null
		// check; with no photos, delete must raise no dialog at all.
		ShadowDialog.reset();
		click(pager, R.id.btDelete);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void sharesTheVisiblePhoto() throws Exception {
		PhotoPager pager = openGallery(PHOTOS);
		pager.viewPager.setCurrentItem(1);
		click(pager, R.id.btShare);
		click(latestDialog(), R.id.btWallpaper);
		assertEquals("Set Successfully", ShadowToast.getTextOfLatestToast());

		for (int id : new int[] {R.id.btSends, R.id.btSysShare}) {
			click(pager, R.id.btShare);
			click(latestDialog(), id);
			// These share targets start a chooser, so the real send intent is read from the
			// chooser's EXTRA_INTENT.
			Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			// The expected path joins storageDir and the name with no separator, so the pager must
			// build the shared file's path the same way for the Uri to match.
			assertEquals(Uri.fromFile(new File(AppMain.storageDir + PHOTOS[1])), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		// For these two targets the test checks only that the share dialog closes.
		for (int id : new int[] {R.id.btGPlus, R.id.btFacebook}) {
			click(pager, R.id.btShare);
			Dialog share = latestDialog();
			click(share, id);
			assertFalse(share.isShowing());
		}
	}
}
