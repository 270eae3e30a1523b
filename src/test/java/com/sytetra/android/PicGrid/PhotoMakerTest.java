/*
 * Robolectric tests of PhotoMaker, reached through AppMain's Make Photo button with startFrom.
 * Photos come in through the gallery and camera intents, and the tests feed their results back
 * with receiveResult after writing the image file; gallery picks also register a content Uri.
 * touch and twoFingers build MotionEvents that are dispatched straight to the activity to select,
 * move, zoom and turn photos, and the results are checked through each photo's matrix. Other tests
 * cover the photo tools, frame choice from the bundled archive, saving on a real background
 * thread, the back key, ResourceManager listing and BitmapHelper sample sizes.
 */
package com.sytetra.android.PicGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetra.android.ads.AppUtils;
import com.sytetra.android.ads.BitmapHelper;
import com.sytetra.android.ads.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class PhotoMakerTest extends AppTestSupport {
	private PhotoMaker startMaker() {
		// Each call builds a fresh AppMain and a fresh PhotoMaker.
		return startFrom(startApp(), R.id.btMakePhoto, PhotoMaker.class);
	}

	/** Picks a photo in the gallery: the picker's result is a content Uri. */
	private static void pickPhoto(PhotoMaker maker, int width, int height) throws Exception {
		// The click queues the chooser request, which getNextStartedActivityForResult then takes
		// and removes.
		click(maker, R.id.btPicker);
		ShadowActivity.IntentForResult request = shadowOf(maker).getNextStartedActivityForResult();
		// The file and the Uri are both keyed by width, so two picks in one test need different
		// widths, such as 160 and 161.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + width + ".png");
		writePng(picked, width, height);
		Uri uri = Uri.parse("content://media/external/images/media/" + width);
		// The supplier opens a new stream on each request, because
		// BitmapHelper.decodeBitmapFromUri opens the Uri twice: once for the bounds and once for
		// the pixels.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(picked);
			} catch (java.io.FileNotFoundException e) {
				// FileNotFoundException is checked and can't leave the lambda, so it is wrapped.
				throw new AssertionError(e);
			}
		});
		// The result must go to the request intent that was actually started, so PhotoMaker
		// matches it to its request.
		shadowOf(maker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	@Test
	public void opensWithTheDefaultWonderFrame() {
		PhotoMaker maker = startMaker();
		// A Wonder frame is loaded at start without any choice being made.
		assertNotNull(maker.frameBitmap);
		// Wonder frames use a 50 dp margin, and the frame view's top margin must follow it.
		assertEquals(AppUtils.dpToPx(50f), maker.frameMargin);
		assertEquals(maker.frameMargin, ((RelativeLayout.LayoutParams) maker.frameView.getLayoutParams()).topMargin);
	}

	@Test
	public void addsAPhotoFromTheGallery() throws Exception {
		PhotoMaker maker = startMaker();
		click(maker, R.id.btPicker);
		// peek leaves the request queued, so pickPhoto can still take it below.
		Intent chooser = shadowOf(maker).peekNextStartedActivityForResult().intent;
		// The chooser wraps the real GET_CONTENT intent in EXTRA_INTENT.
		Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());

		pickPhoto(maker, 160, 120);
		// The new photo is the only one in the stack and is also the selected one.
		assertEquals(1, maker.photoStack.size());
		assertSame(maker.selectedPhoto, maker.photoStack.get(0));
		// A width of 160 shows the photo was decoded at full size.
		assertEquals(160, maker.selectedPhoto.bitmap.getWidth());
		// The photo tool bar appears once a photo is selected.
		assertEquals(View.VISIBLE, maker.findViewById(R.id.vBtnTools).getVisibility());
	}

	@Test
	public void addsAPhotoFromTheCamera() throws Exception {
		PhotoMaker maker = startMaker();
		click(maker, R.id.btCamera);
		ShadowActivity.IntentForResult request = shadowOf(maker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is asked to write to a fixed file under AppUtils.dataDir, whose files folder
		// was created when the app started.
		assertEquals(AppUtils.dataDir + "files/Photo_CAM.jpg", output.getPath());

		// BitmapFactory goes by the file's content, not its extension, so a PNG under a .jpg name
		// decodes.
		writePng(new File(output.getPath()), 200, 100);
		// The camera's result carries no data, since the image is in the output file.
		shadowOf(maker).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(1, maker.photoStack.size());
		assertEquals(200, maker.selectedPhoto.bitmap.getWidth());
	}

	@Test
	public void touchSelectsTheTopmostPhotoUnderTheFingerAndMovesIt() throws Exception {
		PhotoMaker maker = startMaker();
		pickPhoto(maker, 160, 120);
		pickPhoto(maker, 161, 120);
		// photoStack is in drawing order, so index 0 lies under the photo picked after it.
		ZoomImageView first = maker.photoStack.get(0);
		// The point lies on the first photo in a spot the second photo doesn't cover.
		float[] center = pointIn(first);

		// Touching the lower photo selects it and moves it to the top, which is the last index of
		// the stack.
		touch(maker, MotionEvent.ACTION_DOWN, center[0], center[1]);
		assertSame(first, maker.selectedPhoto);
		assertSame(first, maker.photoStack.get(1));
		// A move of (10, 5) must shift the photo by exactly (10, 5), measured at the same point of
		// the photo.
		touch(maker, MotionEvent.ACTION_MOVE, center[0] + 10, center[1] + 5);
		touch(maker, MotionEvent.ACTION_UP, center[0] + 10, center[1] + 5);
		float[] moved = pointIn(first);
		assertEquals(center[0] + 10, moved[0], 0.01f);
		assertEquals(center[1] + 5, moved[1], 0.01f);

		// Two fingers spread apart zoom the photo.
		float before = widthOf(first);
		// The first finger goes 20 px left of the point. The second pointer's down event carries
		// index 1 in its action bits, and twoFingers at spread 20 puts the fingers 40 px apart.
		// Moving to spread 40 puts them 80 px apart, a ratio of 2, so the width doubles.
		long now = SystemClock.uptimeMillis();
		maker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, moved[0] - 20, moved[1], 0));
		maker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), moved, 20));
		maker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, moved, 40));
		// Allows 1 px of tolerance.
		assertEquals(2 * before, widthOf(first), 1f);

		// Below the tool bar, beside the photos.
		touch(maker, MotionEvent.ACTION_DOWN, 2, maker.findViewById(R.id.vToolCtrls).getBottom() + 2);
		// The touch at x = 2, just below the tool controls, lands beside the photos and clears the
		// selection.
		assertNull(maker.selectedPhoto);
		assertEquals(View.GONE, maker.findViewById(R.id.vBtnTools).getVisibility());
	}

	@Test
	public void toolsFlipRotateCropAndRemoveTheSelectedPhoto() throws Exception {
		PhotoMaker maker = startMaker();
		pickPhoto(maker, 160, 120);
		ZoomImageView photo = maker.selectedPhoto;
		// Each flip gives the photo a new bitmap and recycles the old one.
		for (int id : new int[] {R.id.btHorz, R.id.btVert}) {
			Bitmap old = photo.bitmap;
			click(maker, id);
			assertNotSame(old, photo.bitmap);
			assertTrue(old.isRecycled());
		}
		// The photo is added at a small random angle, which it keeps as its rotation.
		float start = photo.rotation;
		// The rotation field and the matrix's own angle must agree.
		assertEquals(start, angleOf(photo.matrix), 0.01f);
		Matrix before = new Matrix(photo.matrix);
		click(maker, R.id.btRotate);
		// btRotate turns by -10 degrees and btRotate2 by +10, exactly. After the round trip the
		// angle is back at start, yet the matrix differs from its earlier copy.
		assertEquals(start - 10f, photo.rotation, 0f);
		click(maker, R.id.btRotate2);
		assertEquals(start, photo.rotation, 0f);
		assertNotEquals(before, photo.matrix);
		// A two-finger turn of 20 degrees adds to the turns before it.
		click(maker, R.id.btRotate);
		// After btRotate the angle is start - 10. Pointer 0 at 180 degrees, spread 20, sits at
		// center.x + 20, where this touch put the first finger. Turning the fingers from 180 to
		// 200 degrees adds 20, giving start + 10.
		float[] center = pointIn(photo);
		touch(maker, MotionEvent.ACTION_DOWN, center[0] + 20, center[1]);
		maker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), center, 20, 180));
		maker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, center, 20, 200));
		// A single-pointer up ends the two-finger gesture.
		touch(maker, MotionEvent.ACTION_UP, center[0], center[1]);
		assertEquals(start + 10f, photo.rotation, 0.01f);
		assertEquals(start + 10f, angleOf(photo.matrix), 0.01f);
		// The last argument of loadFittedBitmap becomes the new view's rotation exactly.
		ZoomImageView turned = new ZoomImageView(maker);
		turned.loadFittedBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 10, 10, 3);
		assertEquals(3f, turned.rotation, 0f);

		// Crop first saves the photo to photoPath, then asks the crop intent to write to cropPath.
		click(maker, R.id.btCrop);
		assertTrue(new File(PhotoMaker.photoPath).exists());
		ShadowActivity.IntentForResult crop = shadowOf(maker).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(PhotoMaker.cropPath, ((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The test writes the cropped result itself. The photo takes the 80 px bitmap and keeps
		// its angle.
		writePng(new File(PhotoMaker.cropPath), 80, 60);
		shadowOf(maker).receiveResult(crop.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(80, photo.bitmap.getWidth());
		assertEquals(start + 10f, angleOf(photo.matrix), 0.01f);

		// Remove asks first. No keeps the photo; OK removes it and hides the tools.
		click(maker, R.id.btRemove);
		Dialog remove = latestDialog();
		assertEquals("Remove photo", ((TextView) remove.findViewById(R.id.tvTitle)).getText().toString());
		click(remove, R.id.btNo);
		assertEquals(1, maker.photoStack.size());
		click(maker, R.id.btRemove);
		click(latestDialog(), R.id.btOK);
		assertEquals(0, maker.photoStack.size());
		assertEquals(View.GONE, maker.findViewById(R.id.vBtnTools).getVisibility());
	}

	@Test
	public void framesAreChosenFromTheBundledOnes() {
		PhotoMaker maker = startMaker();
		// No frame leaves both frameBitmap and the frame view's bitmap null.
		chooseFrameType(maker, R.id.optNone);
		assertNull(maker.frameBitmap);
		assertNull(((BitmapDrawable) maker.frameView.getDrawable()).getBitmap());

		// Each row gives a FrameMode extra and the folder that the chosen FrameName must start
		// with. optInsta opens the PicGrid frames.
		String[][] modes = {{"PicGrid", "picgrid/"}, {"Wonder", "wonder/"}};
		int[] types = {R.id.optInsta, R.id.optWonder};
		for (int m = 0; m < 2; m++) {
			chooseFrameType(maker, types[m]);
			ShadowActivity.IntentForResult request = shadowOf(maker).getNextStartedActivityForResult();
			assertEquals(modes[m][0], request.intent.getStringExtra("FrameMode"));
			// The chooser is built from the request intent, so it sees FrameMode.
			FrameChooser chooser = Robolectric.buildActivity(FrameChooser.class, request.intent).setup().get();
			GridView grid = (GridView) chooser.findViewById(R.id.gridView1);
			assertEquals(2, grid.getAdapter().getCount());
			View cell = grid.getAdapter().getView(1, null, grid);
			// PicGrid cells are square; Wonder cells are 4/3 as tall, in integer math, so an
			// itemWidth of 100 gives 133.
			assertEquals(m == 0 ? chooser.itemWidth : chooser.itemWidth * 4 / 3, cell.getLayoutParams().height);
			grid.performItemClick(cell, 1, 0);
			Intent result = shadowOf(chooser).getResultIntent();
			assertTrue(result.getStringExtra("FrameName").startsWith(modes[m][1]));
			shadowOf(maker).receiveResult(request.intent, Activity.RESULT_OK, result);
			idle();
			assertNotNull(maker.frameBitmap);
			// A PicGrid frame centres a square as wide as the screen, so the margin on an 800x480
			// screen is (800 - 480) / 2 = 160. Wonder frames keep 50 dp.
			int margin = m == 0 ? (AppMain.screenHeight - AppMain.screenWidth) / 2 : AppUtils.dpToPx(50f);
			assertEquals(margin, maker.frameMargin);
		}

		chooseFrameType(maker, R.id.optWonder);
		FrameChooser chooser = Robolectric.buildActivity(FrameChooser.class,
				shadowOf(maker).getNextStartedActivityForResult().intent).setup().get();
		// Back finishes the chooser without setting any result intent.
		click(chooser, R.id.btBack);
		assertTrue(chooser.isFinishing());
		assertNull(shadowOf(chooser).getResultIntent());
	}

	@Test
	public void savesTheCollageAndSharesIt() throws Exception {
		PhotoMaker maker = startMaker();
		pickPhoto(maker, 160, 120);
		// The save runs on a background thread, as on a device; the screen is drawn on the main one.
		final List<Thread> drawnOn = new CopyOnWriteArrayList<Thread>();
		// This extra view records the thread of every draw. The list is copy-on-write because
		// draws are added on the main thread while the test thread reads.
		maker.photoLayout.addView(new View(maker) {
			@Override
			public void draw(Canvas canvas) {
				drawnOn.add(Thread.currentThread());
				super.draw(canvas);
			}
		}, new RelativeLayout.LayoutParams(10, 10));
		// One idle pass draws the screen, and clearing the list then keeps only the draws made
		// during the save.
		idle();
		drawnOn.clear();
		// Replaces setUpApp's inline executor with a new thread per task, so the save runs off the
		// main thread.
		ShadowPausedAsyncTask.overrideExecutor(runnable -> new Thread(runnable).start());
		click(maker, R.id.btSave);
		// Polls for up to 10 seconds, running the main looper between sleeps so that work posted
		// by the save thread gets done.
		for (long end = System.currentTimeMillis() + 10000; maker.hasChanges && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			idle();
		}
		// At least one draw happened during the save, and every draw ran on the main thread.
		assertFalse(drawnOn.isEmpty());
		for (Thread thread : drawnOn) {
			assertSame(Looper.getMainLooper().getThread(), thread);
		}
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		// The name is Photo_, then 12 digits, then .png.
		assertTrue(new File(maker.outputPath).getName().matches("Photo_\\d{12}\\.png"));
		assertTrue(new File(maker.outputPath).exists());
		assertEquals(View.VISIBLE, maker.findViewById(R.id.vToolCtrls).getVisibility());
		assertFalse(maker.hasChanges);

		Dialog share = latestDialog();
		click(share, R.id.btWallpaper);
		assertEquals("Wallpaper Successfully!", ShadowToast.getTextOfLatestToast());

		// Both send buttons start a chooser whose inner intent streams the saved file's Uri.
		for (int id : new int[] {R.id.btSends, R.id.btSysShare}) {
			maker.showSharePhotoDialog();
			click(latestDialog(), id);
			Intent chooser = shadowOf(maker).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Uri.fromFile(new File(maker.outputPath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void backAsksToSaveUnsavedPhotos() throws Exception {
		PhotoMaker maker = startMaker();
		// With no photo added, back finishes straight away without asking.
		maker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(maker.isFinishing());

		maker = startMaker();
		pickPhoto(maker, 160, 120);
		// btBack asks the same as the back key. No leaves without saving, so outputPath stays
		// null.
		click(maker, R.id.btBack);
		Dialog save = latestDialog();
		assertEquals("Save collage?", ((TextView) save.findViewById(R.id.tvTitle)).getText().toString());
		click(save, R.id.btNo);
		assertTrue(maker.isFinishing());
		assertNull(maker.outputPath);

		maker = startMaker();
		pickPhoto(maker, 160, 120);
		maker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With the photos' folder gone the collage can't be written: it stays, unsaved.
		File folder = new File(AppMain.storageDir);
		// The files are deleted first, because File.delete fails on a folder that isn't empty.
		for (File old : folder.listFiles()) {
			old.delete();
		}
		assertTrue(folder.delete());
		save = latestDialog();
		click(save, R.id.btOK);
		// The failed save shows an error toast, keeps the activity open and leaves hasChanges set.
		assertEquals("Error occurred!", ShadowToast.getTextOfLatestToast());
		assertFalse(maker.isFinishing());
		assertTrue(maker.hasChanges);
		assertTrue(folder.mkdirs());
		// The same dialog is clicked again, once the folder exists again.
		click(save, R.id.btOK);
		assertTrue(maker.isFinishing());
		assertTrue(new File(maker.outputPath).exists());
	}

	@Test
	public void bundledFramesAreListedByFolder() {
		// The app is started so that ResourceManager has read the archive's entry names before
		// listResources is called.
		startApp();
		List<String> names = new ArrayList<String>();
		ResourceManager.listResources("wonder", names);
		assertTrue(names.containsAll(Arrays.asList("wonder/f1_69.png", "wonder/f2_69.png")));
		for (String name : names) {
			assertTrue(name, name.startsWith("wonder/"));
		}
		// A name not in the archive is looked for through every entry and gives null.
		assertNull(ResourceManager.getBitmap("wonder/none.png", 1));
	}

	@Test
	public void photosAreDecodedAtTheLargestSampleSizeThatKeepsTheirSize() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
		writePng(file, 400, 300);
		// 400x300 for 100x100: 2 keeps 200x150, 4 would give 100x75.
		assertEquals(200, BitmapHelper.decodeScaledBitmapFromFile(file.getPath(), 100, 100).getWidth());
		// 400x300 for 100x75: a sample size of 4 gives 100x75, while 8 would give 50x37, so the
		// width is 100.
		assertEquals(100, BitmapHelper.decodeScaledBitmapFromFile(file.getPath(), 100, 75).getWidth());
		// Asking for the full size keeps a sample size of 1.
		assertEquals(400, BitmapHelper.decodeScaledBitmapFromFile(file.getPath(), 400, 300).getWidth());
		// A missing file gives null without any decoding.
		assertNull(BitmapHelper.decodeBitmapFromFile(file.getPath() + ".missing", 1));
	}

	private static void chooseFrameType(PhotoMaker maker, int option) {
		// btLayout opens the frame-type dialog. Checking a radio button runs its listener, and
		// idle() then runs what that listener posts.
		click(maker, R.id.btLayout);
		((RadioGroup) latestDialog().findViewById(R.id.radio_group)).check(option);
		idle();
	}

	/** A point of the photo that the photo added after it does not cover. */
	private static float[] pointIn(ZoomImageView photo) {
		// A quarter of the layout's width and half its height, in the photo's own coordinates,
		// mapped onto the screen by its matrix.
		float[] point = {AppUtils.layoutWidth / 4f, AppUtils.layoutHeight / 2f};
		photo.matrix.mapPoints(point);
		return point;
	}

	private static float widthOf(ZoomImageView photo) {
		// The photo's top edge, one layout width long, mapped to the screen. Its length is the
		// drawn width, whatever the rotation.
		float[] corners = {0, 0, AppUtils.layoutWidth, 0};
		photo.matrix.mapPoints(corners);
		return (float) Math.hypot(corners[2] - corners[0], corners[3] - corners[1]);
	}

	private static void touch(PhotoMaker maker, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event with no meta state, followed by an idle pass.
		maker.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	private static float angleOf(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		// For a rotation with uniform scale, atan2(skewY, scaleX) gives the angle: at 30 degrees
		// and scale 2, skewY = 2 sin 30 and scaleX = 2 cos 30, so the result is 30.
		return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
	}

	private static MotionEvent twoFingers(int action, float[] center, float spread) {
		// At 0 degrees the two fingers lie level, on either side of center.
		return twoFingers(action, center, spread, 0);
	}

	/** Two fingers on either side of center, each spread from it, the second at the given angle. */
	private static MotionEvent twoFingers(int action, float[] center, float spread, double degrees) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 goes the other way along the angle: at 180 degrees with spread 20, side =
			// -20 and cos = -1, so x = center + 20.
			float side = i == 0 ? -spread : spread;
			coords[i].x = center[0] + side * (float) Math.cos(Math.toRadians(degrees));
			coords[i].y = center[1] + side * (float) Math.sin(Math.toRadians(degrees));
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers, no meta or button state, and an x and y precision of 1.
		return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
