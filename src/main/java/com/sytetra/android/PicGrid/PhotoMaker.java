/*
 * Runs the collage editor screen. Photos from the camera or a picker are decoded off the UI thread
 * and stacked as ZoomImageView children of photoLayout, each placed to one side and tilted
 * slightly. A frame bitmap drawn over them can be swapped among bundled, gallery and downloaded
 * frames. A touch picks the topmost photo under the finger, moves it to the end of photoStack and
 * passes the gesture to it, and the flip, rotate, crop and remove buttons act on that selection.
 * Saving hides the tool controls, draws the window's decor view on the UI thread and writes the
 * band between the two frameMargin strips as a PNG at outputPath.
 */
package com.sytetra.android.PicGrid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetra.android.ads.AdsManager;
import com.sytetra.android.ads.AppUtils;
import com.sytetra.android.ads.BitmapHelper;
import com.sytetra.android.ads.FrameItem;
import com.sytetra.android.ads.FrameRepository;
import com.sytetra.android.ads.Logger;
import com.sytetra.android.ads.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PhotoMaker extends Activity {

	/**
	 * Fixed scratch file set in onCreate: the camera writes its shot here, and the crop button
	 * writes the selected bitmap here before launching the cropper.
	 */
	public static String photoPath = null;
	/**
	 * Output file of the crop activity; the cropRequest branch of onActivityResult decodes it back
	 * into the selected photo.
	 */
	public static String cropPath = null;

	public static  String defaultText = "";
	public static Dialog sharedDialog = null;

	/**
	 * Set in onCreate; showToast and several Toasts and dialogs use it as their context, so they
	 * rely on onCreate having run.
	 */
	public static PhotoMaker instance = null;
	

	/**
	 * Being static, the fetched list outlives this activity; loadOnlineFrames fetches again only
	 * when it is null or empty.
	 */
	public  static List<FrameItem> onlineFrames = null;

	
	/**
	 * Target PNG for captureView: null until the first save gives it a timestamped name, then
	 * reused so later saves in the same activity overwrite that file.
	 */
	public String outputPath = null;

	
	// Layout area
	public ImageButton backButton;
	public ImageButton cameraButton;
	public ImageButton pickerButton;
	public ImageButton layoutButton;
	public ImageButton saveButton;
	public Button removeButton;
	public ViewGroup topMargin;
	public ViewGroup bottomMargin;
	
	LayoutInflater inflater = null;
	
	private ViewGroup toolControls;  //the tool buttons <back, save...> (these buttons are hidden during save operations)
	private ViewGroup buttonBar;     //the tool bar: <rotate, flip> for image transforming
	

	ViewGroup photoLayout;			// where the photos rendered on
	
	/**
	 * The four corner points of a rectangle and used for storing image corner points.
	 */
	private float[] cornerPoints = new float[8];
	

	//Current photos 
	List<ZoomImageView> photoStack = new ArrayList<ZoomImageView>();   //Stack of photos (new photo is added to top)
	ZoomImageView selectedPhoto = null;                                //The currently selected photo

	/**
	 * Pixel height of the strip above and below the frame, set by loadFrame and cut off both edges
	 * of the image by captureView.
	 */
	public int frameMargin = 0;

	public ImageView frameView = null;
	public Bitmap frameBitmap = null;
	/**
	 * Starts true, cleared only after a successful save, and set again when a photo is added,
	 * touched or cropped; together with a non-empty stack it decides whether leaving prompts to
	 * save.
	 */
	public boolean hasChanges = true;
	
	
	
	// Request codes.
	public final int pickRequest =101;
	/**
	 * These fields are final with constant initializers, so they can serve as the case labels in
	 * onActivityResult.
	 */
	public final int cameraRequest =102;
	public final int frameRequest =103;
	public final int galleryRequest =104;
	public final int cropRequest =105;

	
	//Initialization methods.
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_maker);


		// Assigned before anything else, because loadFrame below and the async callbacks use
		// instance as their Context.
		instance = this;
		// Resetting outputPath makes the first save from this activity choose a new timestamped
		// file.
		outputPath = null;
		photoPath = AppUtils.dataDir + "files/Photo_CAM.jpg";
		cropPath = AppUtils.dataDir + "files/Photo_CRP.jpg";

		

		//The target image containing photos rectangle points [top-left, top-right, bottom-right, bottom-left]
		cornerPoints[0] = 0;   
		cornerPoints[1] = 0;
		// The box spans the whole layout; onTouchEvent maps it through each photo's matrix to test
		// hits.
		cornerPoints[2] = AppUtils.layoutWidth;
		cornerPoints[3] = 0;
		cornerPoints[4] = AppUtils.layoutWidth;
		cornerPoints[5] = AppUtils.layoutHeight;
		cornerPoints[6] = 0;
		cornerPoints[7] = AppUtils.layoutHeight;

		inflater = LayoutInflater.from(getBaseContext());
		// The control layer is added on top of photo_maker's content at MATCH_PARENT, so the
		// findViewById calls below can reach views in both layouts.
		View layout = inflater.inflate(R.layout.maker_controls, null);
		addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		photoLayout = (ViewGroup) findViewById(R.id.photoLayout);

		toolControls = (ViewGroup) findViewById(R.id.vToolCtrls);
		buttonBar = (ViewGroup) findViewById(R.id.vBtnTools);
		topMargin = (ViewGroup) findViewById(R.id.vTopMargin);
		bottomMargin = (ViewGroup) findViewById(R.id.vBottomMargin);

		frameView = (ImageView) findViewById(R.id.ivFrame);
		// Must run after frameView and both margin views are looked up, since loadFrame resizes
		// all three; the default is a bundled frame in Wonder mode.
		loadFrame("wonder/f1_69.png", "Wonder");

		backButton = (ImageButton) findViewById(R.id.btBack);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same rule as the hardware back key in onKeyDown: prompt only when there are
				// unsaved changes and at least one photo, otherwise close.
				if (hasChanges && photoStack.size() > 0) 
					showSaveDialog();
				else 
					finish();
			}
		});

		
		cameraButton = (ImageButton) findViewById(R.id.btCamera);
		cameraButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					takePhoto(photoPath);
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
		});

		pickerButton = (ImageButton) findViewById(R.id.btPicker);
		pickerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pickPhoto();
			}
		});

		
		layoutButton = (ImageButton) findViewById(R.id.btLayout);
		layoutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					showFrameTypeDialog();
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
		});

		
		saveButton = (ImageButton) findViewById(R.id.btSave);
		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Mode 0 shows the share dialog after a successful save instead of closing the
				// activity.
				savePhoto(0);
			}	
		});

		
		removeButton = (Button) findViewById(R.id.btRemove);
		removeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showRemoveDialog();
			}
		});
		
		Button btn = (Button) findViewById(R.id.btCrop);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectedPhoto != null) {
					// The selected bitmap is written to photoPath first because the cropper reads
					// from a file; its result comes back as cropRequest in onActivityResult.
					BitmapHelper.saveBitmap(selectedPhoto.bitmap, photoPath);
					cropPhoto(photoPath, cropPath);
				}
			}
		});

		
		btn = (Button) findViewById(R.id.btHorz);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// 1 = horizontal flip
					Bitmap flipped = BitmapHelper.flipBitmap(selectedPhoto.bitmap, 1);
					if (flipped != null)
						selectedPhoto.replaceBitmap(flipped);
					photoLayout.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		
		btn = (Button) findViewById(R.id.btVert);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// 0 = vertical flip
					Bitmap flipped = BitmapHelper.flipBitmap(selectedPhoto.bitmap, 0);
					if (flipped != null)
						selectedPhoto.replaceBitmap(flipped);
					photoLayout.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		
		btn = (Button) findViewById(R.id.btRotate);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each press turns the selection by 10 in one direction; btRotate2 turns it the
				// same amount the other way.
				if (selectedPhoto != null)
					selectedPhoto.rotate(-10f);
				photoLayout.invalidate();
			}
		});
		
		
		btn = (Button) findViewById(R.id.btRotate2);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectedPhoto != null)
					selectedPhoto.rotate(10f);
				photoLayout.invalidate();
			}
		});
	}


	//Methods for add, remove image photos.
	
	//Remove a selected photo from grid
	public final void removeSelectedPhoto() {
		try {
			// Removing the last entry of photoStack drops the selection. That holds because
			// addPhoto appends the new photo and onTouchEvent moves a hit photo to the end, so the
			// selected photo is always the last element.
			if (selectedPhoto != null) {
				// The bitmap is recycled before the view leaves the layout, so this photo cannot
				// be drawn again after removal.
				selectedPhoto.bitmap.recycle();
				photoLayout.removeView(selectedPhoto);
				photoStack.remove(photoStack.size()-1);
				// With no selection the transform bar stays hidden until a photo is touched or
				// added.
				buttonBar.setVisibility(View.GONE);
				selectedPhoto = null;
				photoLayout.invalidate();	
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	public final void cropPhoto(String fromPath, String toPath) {
		try {
			// The crop action gets EXTRA_OUTPUT pointing at toPath and return-data false, so the
			// cropped image is read from that file rather than from the returned Intent.
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(Uri.fromFile(new File(fromPath)), "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("scale", true);
			
			Uri uri = Uri.fromFile(new File(toPath));
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			cropIntent.putExtra("return-data", false);

			startActivityForResult(cropIntent, cropRequest);	
		} catch (ActivityNotFoundException anfe) {
			Toast toast = Toast.makeText(instance, "Whoops - your device doesn't support the crop photo!", Toast.LENGTH_LONG);
			toast.show();
			anfe.printStackTrace();
		} catch (Exception ex) {
			Toast toast = Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG);
			toast.show();
			ex.printStackTrace();
		}
	}
	
    //Save current layout image to file
	public final void savePhoto(final int mode) {
		Logger.log("PhotoMaker","## doSavePhoto: " + mode);
		
		// onPreExecute hides toolControls so the tool buttons do not appear in the captured image,
		// and onPostExecute shows them again whether or not the save worked.
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				return savePhotoInBackground();
			}
			
			@Override
			protected void onPreExecute() {
				toolControls.setVisibility(View.GONE);
				showProgress("Saving...   ");
				super.onPreExecute();				
			}
			
			protected void onCancelled() {
				hideProgress();
				super.onCancelled();
			}
			
			protected void onPostExecute(Boolean success) {
				hideProgress();
				toolControls.setVisibility(View.VISIBLE);
				
				// On failure the activity stays open, whatever mode was passed.
				if (!success) {
					PhotoMaker.showToast("Error occurred!");
					return;
				}
				PhotoMaker.showToast("Saved successfully");
				hasChanges = false;
				// Mode 2 comes from the save prompt shown on leaving, so a successful save closes
				// the activity; any other mode offers sharing instead.
				if (mode == 2)
					finish();
				else
					showSharePhotoDialog();
			}
			
			private Boolean savePhotoInBackground() {
				boolean success = false;
				try {
					// The whole decor view is captured, on the UI thread that owns it. captureView
					// then cuts frameMargin pixels off the top and bottom.
					final View decorView = instance.getWindow().getDecorView();
					// get() blocks this worker thread until the posted task has run on the UI
					// thread; an exception from the task comes back wrapped in an
					// ExecutionException, which the catch below turns into a false result.
					FutureTask<Boolean> capture = new FutureTask<Boolean>(new Callable<Boolean>() {
						public Boolean call() {
							return captureView(decorView);
						}
					});
					runOnUiThread(capture);
					success = capture.get();
				
					//Make the saved file visible to the media scanner
					if (success)
						MediaScannerConnection.scanFile(getApplicationContext(), new String[] { outputPath }, null,null);
				} 
				catch (Exception ex) {
				    ex.printStackTrace();
				}
				return success;
			}
		};	
		task.execute();
	}
		
	
	/**
	 * Create and add new image photo to the stack of photos. 
	 * The photo is resized and rotate to fit the layout.
	 * The new added photo will be marked as current. 
	 * @param bitmap - the image to be appended
	 */
	public final void addPhoto(Bitmap bitmap) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		try
		{
			//Calculate photo's center around the layout center
			int offset = photoStack.size() % 2 ==1 ? AppUtils.layoutWidth/4 : -AppUtils.layoutWidth/4;
			int toX = AppUtils.layoutWidth/2 + offset;
			int toY = AppUtils.layoutHeight/2;
			
			Random rnd = new Random();
			// nextInt() can be negative and Java's % keeps the sign, so rnd.nextInt() * 15 % 4
			// lies in -3..3. With the random sign factor, the angle is an integer from -3 to 3.
			int factor = rnd.nextInt() % 2 ==0? 1 : -1;
			int angle = factor * (rnd.nextInt() * 15 % 4);
	
			// The new view becomes the selection and is appended last, which keeps the selected
			// photo at the end of photoStack.
			selectedPhoto = new ZoomImageView(this);
			selectedPhoto.loadFittedBitmap(bitmap, toX, toY, angle);
			photoLayout.addView(selectedPhoto, lp);
			
			photoStack.add(selectedPhoto);
			
			buttonBar.setVisibility(View.VISIBLE);
			hasChanges = true;
			
	    } catch (Exception ex) {
	    	ex.printStackTrace();			
		}	
	}
	
	
	private void addNewPhoto(final Uri fileUri, final String filePath) {
		Logger.log("PhotoMaker", "# addNewPhoto  fileURI = " + fileUri);
		
		// Only one source is used: a picker result passes a URI, and the camera passes a null URI
		// with photoPath.
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				return decodeInBackground();
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();				
				showLoading();
			}
			
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				
				hideLoading();
				
				// A null bitmap means decoding failed or threw; no photo is added and a Toast is
				// shown.
				if (bitmap != null) {
					addPhoto(bitmap);
				} else {
					Toast toast = Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			
			private Bitmap decodeInBackground() {
				Bitmap bitmap = null;
				try {
					// Decode bounds are half the screen width and three quarters of its height;
					// for example, 720x1280 gives 360x960.
					int scale=2, deviceWidth = AppMain.screenWidth/scale, deviceHeight = AppMain.screenHeight*3/4;
					if (fileUri != null) {
						bitmap = BitmapHelper.decodeBitmapFromUri(fileUri, deviceWidth, deviceHeight);
					} else {
						bitmap = BitmapHelper.decodeScaledBitmapFromFile(filePath, deviceWidth, deviceHeight);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return bitmap;
			}
		};	
		task.execute();
	}
	
	//Methods to get frames from a file URL on internet.

	/**
	 * Load online frames to local cache.
	 */
	public final void loadOnlineFrames() {
		if (!AppUtils.isNetworkAvailable()) {
			Toast.makeText(instance, "No Internet connection!", Toast.LENGTH_LONG).show();	
		} else {
			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... arg0) {
					return loadOnlineFrameList();
				}

				@Override
				protected void onPreExecute() {
					showProgress("Loading...  ");
				}

				// The chooser opens only after the list and its thumbnails are ready, and only
				// when the list is non-null.
				protected void onPostExecute(Boolean success) {
					hideProgress();
					if (!success) {
						PhotoMaker.showToast("Network or Server Error");
					} else if (onlineFrames != null) {
						Intent onlSelIntent =new Intent(PhotoMaker.this, FrameChooser.class);
						onlSelIntent.putExtra("FrameMode", "Online");
						startActivityForResult(onlSelIntent, frameRequest);
					}
				}

				private  Boolean loadOnlineFrameList() {
					boolean success = false;
					try {
						// A cached list skips the network fetch, but each thumbnail file is still
						// checked on every call.
						if (onlineFrames == null || onlineFrames.size() <= 0)
							onlineFrames = FrameRepository.fetchFrames();
						if (onlineFrames.size() <= 0) {
							return false;
						}

						for (int i=0; i<onlineFrames.size(); i++) {
							FrameItem frameItem = onlineFrames.get(i);
							// Items whose thumbUrl has no slash get no thumbName or frameUrl, and
							// nothing is downloaded for them.
							int pos = frameItem.thumbUrl.lastIndexOf('/');
							if (pos != -1) {
								String thumbName = frameItem.thumbUrl.substring(pos+1);
								String thumbPath = AppUtils.dataDir + "thumbs/"+ thumbName;

								frameItem.thumbName = thumbName;
								// frameUrl drops the thumbs folder: for a thumbUrl of
								// base/thumbs/a.png, pos points at /thumbs and frameUrl becomes
								// base/a.png. Without a /thumbs segment, the thumbnail URL itself
								// is used.
								pos = frameItem.thumbUrl.lastIndexOf("/thumbs");
								
								if (pos > 0)
									frameItem.frameUrl = frameItem.thumbUrl.substring(0, pos+1) + thumbName;
								else
									frameItem.frameUrl = frameItem.thumbUrl;

								//Check if frame thumb file does exists
								Logger.log("PhotoMaker","Checking file: " + thumbPath);
								File thumbFile = new File(thumbPath);
								// Thumbnails already on disk are not downloaded again, so the
								// local thumbs directory acts as a cache keyed by file name.
								if (!thumbFile.exists()) {
									//Download thumbs to local dir
									AppUtils.downloadFile(thumbFile, frameItem.thumbUrl);
								}
							}
						}
						// Reached only when every item was handled; an exception from any download
						// makes the whole load report failure.
						success = true;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return success;
				}
			};	
			task.execute();	
		}
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasChanges && photoStack.size() > 0) {
				showSaveDialog();	
			} else {
				finish();
			}
			handled = true; // do not pass to the base implementation
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Selection is decided only on ACTION_DOWN; the move and up events of the same gesture go
		// to whichever photo was chosen then.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float pts[] = new float[8];
			float x = event.getX(), y = event.getY();
			Logger.log("PhotoMaker","## onTouchEvent: Checking mouse point: " + x + ", " + y);
			// Cleared first, so a touch outside every photo leaves nothing selected.
			selectedPhoto = null;
			// Scanning from the end tests the most recently added or touched photo first, which
			// bringToFront also keeps on top.
			for (int i=photoStack.size()-1; i>=0; i--) {
				ZoomImageView img = photoStack.get(i);
				// pts receives the four corners of the layout box as this photo's matrix places
				// them, in the same top-left, top-right, bottom-right, bottom-left order.
				img.matrix.mapPoints(pts, cornerPoints);
				
				PolygonRegion pbox = new PolygonRegion(pts); 
				if (pbox.contains(x, y)) {
					selectedPhoto =  img;
					
					//Remove this photo from list and put it back to level head
					photoStack.remove(i);
					photoStack.add(selectedPhoto);
					
					break;
				}
			}
			
			//Show add delete buttons if mouse touch an image
			if (selectedPhoto != null) {
				selectedPhoto.bringToFront();
				buttonBar.setVisibility(View.VISIBLE);
				
			} else {
				buttonBar.setVisibility(View.GONE);
			}

		}
		
		boolean handled;
		if (selectedPhoto != null) {
			selectedPhoto.handleTouch(event);
			handled = true;
			// Any touch handled by a photo counts as a change, even one that does not move it.
			hasChanges = true;
		} else {
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	//Methods for pick, take a photo. After the photo is got, it will be added to layout grid.	
	
    public final void pickPhoto() {	
    	try {
			//Choose photo from storage
			Intent photoPicker = new Intent();  
			photoPicker.setType("image/*");  
			photoPicker.setAction(Intent.ACTION_GET_CONTENT);   
			startActivityForResult(Intent.createChooser(photoPicker,"Pick Photo"), pickRequest);
			
    	} catch (Exception ex) {
			showToast("Error occurred!");
    	}
    }
    
    public final void takePhoto(String photoPath) {
    	try {
    		File file = new File(photoPath);
    		// The old shot is removed so the file at photoPath holds only what this capture
    		// writes; cameraRequest later decodes from the same path.
    		if (file.exists()) {
    			file.delete();
    		}
    		//Take photo from camera
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, cameraRequest);
    	} catch (Exception ex) {
    		showToast("Error occurred!");
    	}
    }
    
    //Methods for select frame, download frame, decode a frame from local file,..
    
	/**
	 * Get a new frame for the current image and apply it to the image layout.
	 * @param frameOrPath - a frame image path (local file or server path)
	 */
	private void loadFrame(final String frameOrPath, String frameMode) {
		try {	
			// Wonder and PicGrid frames are loaded synchronously through ResourceManager; any
			// other mode treats frameOrPath as a URL downloaded in the background.
			if (frameMode.equals("Wonder") || frameMode.equals("PicGrid")) {
				// PicGrid leaves a square frame: on a 720x1280 screen, frameMargin is (1280 - 720)
				// / 2 = 280, so the frame is 720 tall. Wonder uses a fixed 50 dp.
				if (frameMode.startsWith("PicGrid"))
					frameMargin = (AppMain.screenHeight - AppMain.screenWidth)/2;
				else 
					frameMargin = AppUtils.dpToPx(50f);

				RelativeLayout.LayoutParams lpFrame = (RelativeLayout.LayoutParams)frameView.getLayoutParams();
				lpFrame.setMargins(0, frameMargin, 0, frameMargin);
				frameView.setLayoutParams(lpFrame);

				// frameHeight is the screen height minus both margins. The top strip's bottom
				// margin is frameMargin + frameHeight, and the bottom strip's top margin is
				// frameHeight + frameMargin.
				int frameHeight = AppMain.screenHeight - frameMargin*2;
				RelativeLayout.LayoutParams lpTopMargin = (RelativeLayout.LayoutParams)topMargin.getLayoutParams();
				lpTopMargin.setMargins(0, 0, 0, frameMargin + frameHeight);
				topMargin.setLayoutParams(lpTopMargin);
				
				RelativeLayout.LayoutParams lpBottomMargin = (RelativeLayout.LayoutParams)bottomMargin.getLayoutParams();
				lpBottomMargin.setMargins(0, frameHeight + frameMargin, 0, 0);
				bottomMargin.setLayoutParams(lpBottomMargin);

				Bitmap loadedFrame = ResourceManager.getBitmap(frameOrPath, 1);
				// The old frame is recycled only after the new one has decoded, so a failed load
				// leaves the current frame on screen.
				if (loadedFrame != null) {
					if (frameBitmap != null)
						frameBitmap.recycle();
					
					frameBitmap = loadedFrame;
					frameView.setImageBitmap(frameBitmap);
				} else {
					Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
				}
				System.gc();

			} else {
				if (!AppUtils.isNetworkAvailable()) {
					Toast.makeText(instance, "No Internet connection!", Toast.LENGTH_LONG).show();	
				} else {
					Logger.log("PhotoMaker","## doGetFrameItem: " + frameOrPath);
					AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
						
						// Set by downloadFrame on the worker thread and read in onPostExecute,
						// which runs after it.
						private String framePath ="";
						
						@Override
						protected Boolean doInBackground(Void... arg0) {
							return downloadFrame(); 
						}

						@Override
						protected void onPreExecute() {
							showProgress("Loading...   ");
						}

						protected void onCancelled() {
							hideProgress();
							super.onCancelled();
						}

						protected void onPostExecute(Boolean success) {
							hideProgress();
							if (!success) {
								Toast.makeText(instance, "Network or Server Error!", Toast.LENGTH_LONG).show();
							} else {
								try {
									System.gc();
									if (frameBitmap != null) {
										frameBitmap.recycle();
										frameBitmap = null;
									}
									// Unlike the local path, here the old frame is released before
									// the new file is decoded.
									frameBitmap = BitmapHelper.decodeBitmapFromFile(framePath, 1);
									frameView.setImageBitmap(frameBitmap);
								} catch (OutOfMemoryError oom) {
									oom.printStackTrace();
								} catch (Exception e) {
									showToast("Error occurred!");
								}
							}
						}

						private Boolean downloadFrame() {
							try {
								int pos = frameOrPath.lastIndexOf('/');
								// A URL without a slash gives false, which onPostExecute reports
								// as a network error.
								if (pos != -1) {
									String frameName = frameOrPath.substring(pos+1);
									framePath = AppUtils.dataDir + "frames/" + frameName; //Local frame file
																
									//Check if frame file does exists
									Logger.log("PhotoMaker","Checking file: " + framePath);
									File frameFile = new File(framePath);
									// A frame already in the local frames directory is reused, so
									// each file name is downloaded at most once.
									if (!frameFile.exists()) {
										//Download frame file to local dir
										AppUtils.downloadFile(frameFile, frameOrPath);
									}
									return true;
								}					
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					};	
					task.execute();
				}	
			}
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} catch (Exception e) {
			showToast("Error occurred!");
		}
	}
    
    /**
	 * Method invoked when a photo has been chosen from gallery or a photo has been taken from the camera.
	 * @param requestCode - pick or camera constant
	 * @param resultCode - result code of activity
	 * @param data - the source image data of local image path
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case cameraRequest:		//Photo taken from Camera 
			if (resultCode ==RESULT_OK) {
				try {
					System.gc();
					// The camera wrote to photoPath, so decoding goes by file path with a null
					// URI.
					addNewPhoto(null, photoPath);

				}
				catch (Exception ex) {
					showToast("Error occurred!");
				}
			}
			break;

		case pickRequest:		//Photo chosen from gallery
			if (resultCode ==RESULT_OK) {
				// The picker's content URI is decoded directly, without resolving it to a file
				// path.
				Uri fileURI = data.getData(); 
				addNewPhoto(fileURI, null);
			}
			break;
			
		case galleryRequest:
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri selectedImage = data.getData();
					String selectedImagePath ="";
					
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// The DATA column yields a file path for a media URI; when the query returns
					// no cursor, the URI's own path is used instead.
					Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
					if (cursor != null) {
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						selectedImagePath = cursor.getString(columnIndex);
					} else {
						selectedImagePath = selectedImage.getPath(); 
					}
					System.gc();
					if (frameBitmap != null) {
						frameBitmap.recycle();
						frameBitmap = null;
					}
					frameBitmap = ResourceManager.getBitmap(selectedImagePath, 1);
					frameView.setImageBitmap(frameBitmap);
				} catch (OutOfMemoryError oom) {
					oom.printStackTrace();
				} catch (Exception e) {
					showToast("Error occurred!");
				}
			}
			break;
			
		case frameRequest:
			if (resultCode == Activity.RESULT_OK) { 
				try {
					Bundle bundle = data.getExtras();   
					// FrameChooser returns the frame's name or URL together with its mode, which
					// loadFrame uses to choose between a local load and a download.
					String frameName = (String)bundle.get("FrameName");
					String frameMode = (String)bundle.get("FrameMode");
					loadFrame(frameName, frameMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		
		case cropRequest:
			if (resultCode == Activity.RESULT_OK) { 
				try {
					Bitmap cropBitmap = BitmapHelper.decodeBitmapFromFile(cropPath, 1);
					// The cropped image replaces the bitmap only while a photo is still selected;
					// it is read back from cropPath.
					if (cropBitmap != null && selectedPhoto != null) {
						selectedPhoto.setBitmapKeepingView(cropBitmap);
						hasChanges = true;
					}

					photoLayout.invalidate();
				} catch (Exception e) {
					showToast("Error occurred!");
				}
			}
			break;
		}
	   // Reached for every request code, including those not handled above.
	   super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// nextInt(10) is even for 0, 2, 4, 6 and 8, so an interstitial is requested on about half
		// of all resumes.
		if (new Random().nextInt(10) % 2 == 0)
			AdsManager.showInterstitial(this);
	}
	
	//The dialog show after user saved the photo. This dialog allows setting photo to wallpaper or shares..
	protected final void showSharePhotoDialog() {
		Logger.log("PhotoMaker", "## showSharePhotoDialog ... ");
		// Every action here uses outputPath, which captureView set during the save that opened
		// this dialog.
		final Dialog dialog = new Dialog(this, R.style.WaitingBar);
		dialog.setContentView(R.layout.share_photo_dialog);
		
		Button btClose = (Button)dialog.findViewById(R.id.btClose);
		btClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btWallpaper = (Button)dialog.findViewById(R.id.btWallpaper);
		btWallpaper.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AppUtils.setWallpaper(outputPath)) {
					PhotoMaker.showToast("Wallpaper Successfully!");
				}
				else {
					PhotoMaker.showToast("Set Wallpaper Error!");
				}

				dialog.dismiss();
			}
		});

		Button btAppMain = (Button)dialog.findViewById(R.id.btAppMain);
		btAppMain.setVisibility(View.GONE);

		Button btSends = (Button)dialog.findViewById(R.id.btSends);
		btSends.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppUtils.sendPhoto(PhotoMaker.this, outputPath);
				dialog.dismiss();
			}
		});
		
		Button btSysShare = (Button)dialog.findViewById(R.id.btSysShare);
		btSysShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				AppUtils.sharePhoto(instance, outputPath);
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		dialog.show();
	}
	
	//Show dialog to confirm options about how to save
	public final void showSaveDialog() { 
		final Dialog dialog = new Dialog(this, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_dialog);
		
		TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
		tvTitle.setText("Save collage?");
		TextView tvMessage = (TextView)dialog.findViewById(R.id.tvMessage);
		tvMessage.setText("Do you want to save changes?");
		
		Button btClose = (Button) dialog.findViewById(R.id.btClose);
		btClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btOK = (Button) dialog.findViewById(R.id.btOK);
		btOK.setText("Yes");
		btOK.setVisibility(View.VISIBLE);
		btOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Mode 2 makes savePhoto close the activity once the save succeeds.
				savePhoto(2);
			}
		});
		Button btNo = (Button) dialog.findViewById(R.id.btNo);
		btNo.setText("No");
		btNo.setVisibility(View.VISIBLE);
		btNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes without saving.
				finish();
			}
		});
		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
		btCancel.setVisibility(View.GONE);
		
		dialog.show();	
	}
	
	public final void showRemoveDialog() { 
		final Dialog dialog = new Dialog(this, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_dialog);
		
		TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
		tvTitle.setText("Remove photo");
		TextView tvMessage = (TextView)dialog.findViewById(R.id.tvMessage);
		tvMessage.setText("Are you sure to remove photo?");
		
		Button btClose = (Button) dialog.findViewById(R.id.btClose);
		btClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btOK = (Button) dialog.findViewById(R.id.btOK);
		btOK.setText("Yes");
		btOK.setVisibility(View.VISIBLE);
		btOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before removal; removeSelectedPhoto does nothing when no
				// photo is selected.
				dialog.dismiss();
				removeSelectedPhoto();
			}
		});
		Button btNo = (Button) dialog.findViewById(R.id.btNo);
		btNo.setText("No");
		btNo.setVisibility(View.VISIBLE);
		btNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
		btCancel.setVisibility(View.GONE);
		
		dialog.show();	
	}

	protected final void showFrameTypeDialog() {
		final Dialog dialog = new Dialog(this, R.style.WaitingBar);
		dialog.setContentView(R.layout.frame_type_dialog);
		
		Button btClose = (Button)dialog.findViewById(R.id.btClose);
		btClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group); 
		group.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every choice dismisses the dialog. None recycles and clears the frame, PicGrid
				// and Wonder open FrameChooser in that mode with its pick returning through
				// frameRequest, and Online fetches the list first.
				switch (checkedId) {
				case R.id.optNone:  
					if (frameBitmap != null) {
						frameBitmap.recycle();
						frameBitmap = null;
					}
					frameView.setImageBitmap(null);
					break;

				case R.id.optInsta: 
					Intent insIntent =new Intent(instance, FrameChooser.class);
					insIntent.putExtra("FrameMode", "PicGrid");
					startActivityForResult(insIntent, frameRequest);
					break;

				case R.id.optWonder: 
					Intent wonIntent =new Intent(instance, FrameChooser.class);
					wonIntent.putExtra("FrameMode", "Wonder");
					startActivityForResult(wonIntent, frameRequest);
					break;

				case R.id.optOnline:
					loadOnlineFrames();	
				}
				dialog.dismiss();
			}
		}); 
		
		// Without a network the Online option is hidden, so it cannot be checked.
		if (!AppUtils.isNetworkAvailable()) {
			((RadioButton) dialog.findViewById(R.id.optOnline)).setVisibility(View.GONE);
		}
		
		dialog.show();
	}
	
	
	//Capture current view around activity screen
    public final boolean captureView(View view) {
		boolean success = false;
		if (outputPath == null) {
			// The name has the date and time to the second: Photo_ followed by twelve digits and
			// .png, placed under AppMain.storageDir.
			SimpleDateFormat fmt = new SimpleDateFormat("yyMMddhhmmss'.png'");
			String fileName = "Photo_" + fmt.format(new Date());
			outputPath = AppMain.storageDir + fileName;	
		}
		try {
			// The bitmap is the size of the view; its background, or white when there is none, is
			// painted before the view draws itself.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			//Initialize the background for this image (if available)
			Drawable bgDrawable = view.getBackground();
			if (bgDrawable != null)
				bgDrawable.draw(canvas);
			else
				canvas.drawColor(Color.WHITE);
			
			view.draw(canvas);
			
			File file = new File(outputPath);
			if (file.exists()) {
				file.delete();
			}
			
			// Only the band between the two margins is kept: on a 720x1280 view with frameMargin
			// 280, it starts at y 280 and is 720x720.
			Bitmap band = Bitmap.createBitmap(bitmap, 0, frameMargin, view.getWidth(), view.getHeight() - 2*frameMargin);
			bitmap.recycle();
			OutputStream output = new FileOutputStream(file);
			band.compress(Bitmap.CompressFormat.PNG, 100, output);
			band.recycle();
			output.flush();
			output.close();
			// Any exception or OutOfMemoryError skips this and returns false, which savePhoto
			// reports as an error.
			success = true;
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
    
    /**
     * Relies on the static instance, so it only works after onCreate has run.
     */
    public static void showToast(String message) {
    	Toast toast = Toast.makeText(instance, message, Toast.LENGTH_LONG);
		toast.show();
    }

	private ProgressDialog progressDialog = null;
	public final void showProgress(String message) { 
		// A dialog that is still showing is reused with the new message; otherwise a new
		// indeterminate one is created.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true); 
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	public final void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
		// Nulled so the next showProgress builds a new dialog.
		progressDialog = null;
	}
	private Dialog loadingDialog = null;
	public final void showLoading() {
		// Any loading dialog still up is dismissed before a new one replaces it, so only one is
		// tracked at a time.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = new Dialog(instance, R.style.dialog_style);
		loadingDialog.addContentView(new ProgressBar(instance), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Back can dismiss the spinner, but the decode keeps running and still adds the photo when
		// it finishes.
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}
	public final void hideLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = null;
	}
}
