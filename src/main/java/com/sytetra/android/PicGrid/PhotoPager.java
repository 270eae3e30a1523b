/*
 * Lists the photo files in AppMain.storageDir on a background task, then shows them one per page
 * in a ViewPager that is added to mainLayout only after listing ends, with back, delete and share
 * buttons around it. photoPaths holds names relative to storageDir and is the one data source that
 * the adapter and every photo action read; each action joins an entry with storageDir before
 * touching a file. Each action re-reads the current page from the pager, because currentIndex is
 * also overwritten whenever a page is built. The static instance, set in onCreate, is the Context
 * used for toasts, the loading dialog and ads.
 */
package com.sytetra.android.PicGrid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetra.android.ads.AdsManager;
import com.sytetra.android.ads.AppUtils;
import com.sytetra.android.ads.BitmapHelper;
import com.sytetra.android.ads.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the saved photos in a swipeable pager.
 */
public class PhotoPager extends Activity {
	public static String TAG = "PhotoPager";

	/**
	 * Last created activity; assigned in onCreate before any dialog or adapter code runs, since
	 * showLoadingDialog and the toasts use it as their Context.
	 */
	public static PhotoPager instance = null;
	
	public static String pathPrefix = "";
	public static Dialog dialog = null;
	
	public List<String> photoPaths = new ArrayList<String>();
	/**
	 * Stays -1 until a page is first built or a photo action reads the pager, so the delete button
	 * does nothing before any photo is shown.
	 */
	public int currentIndex = -1;		// initialize it with an invalid position number.
	/**
	 * Bitmap decoded for the most recently built page; when neighbouring pages are built ahead it
	 * may not be the one on screen.
	 */
	public Bitmap currentBitmap = null;
	
	public ViewPager viewPager = null;
	private ProgressDialog progressDialog = null;
	private Dialog loadingDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_pager);	// set the global layout: photo_pager.xml
		
		instance = this;
		
		// The pager is built in code and kept detached until onPostExecute adds it, so it never
		// shows an adapter over an unloaded list.
		viewPager = new ViewPager(PhotoPager.this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// A ViewPager needs a view id to save and restore its state; the value is fixed here.
		viewPager.setId(5001);
		viewPager.setLayoutParams(param);
		
		// init layout design
		initLayoutDesign();	
		
		// just show the loading dialog and load photos in background.
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
			private Bitmap loadPhotos() {
				try {
					System.gc();
					// Entries are relative to AppMain.storageDir, which is prefixed to them
					// wherever a file is opened. If listing throws, photoPaths keeps its old
					// value, an empty list.
					photoPaths = AppUtils.listFiles(AppMain.storageDir);
				} catch (Exception e) {
					Logger.logException(e);
				}
				
				return null;
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				return loadPhotos();
			}
			
			protected void onPreExecute() {
				showLoadingDialog();
			}
			
			// Runs on the UI thread after doInBackground, so the adapter is set only once
			// photoPaths holds the listing; the Bitmap result is always null and unused.
			protected void onPostExecute(Bitmap result) {
				hideLoadingDialog();
				
				LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
				ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
				viewPager.setAdapter(pagerAdapter);
				layout.addView(viewPager);
			};
		};
		task.execute("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Logger.log(TAG, "### onPause().....");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Logger.log(TAG, "### onResume().....");
		AdsManager.showBanner(this, (LinearLayout)findViewById(R.id.adsLayout));
		
		// nextInt(10) gives 0..9 and the five even values pass, so about half of all resumes
		// request an interstitial.
		Random r = new Random();
		if(r.nextInt(10) % 2 == 0)
			AdsManager.showInterstitial(this);
	}
	
	private void initLayoutDesign() {
		Logger.log(TAG, "## initLayout... ");
		
		// back button
		ImageButton imageBtn = (ImageButton) findViewById(R.id.btBack);
		imageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();		// back
			}
		});

		// delete button for photo
		imageBtn = (ImageButton) findViewById(R.id.btDelete);
		imageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting needs a position; currentIndex is -1 until a page has been
				// instantiated.
				if (currentIndex != -1) {
					deletePhoto();
				}
			}
		});

		// share button for photo
		imageBtn = (ImageButton) findViewById(R.id.btShare);
		imageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
	}
	
	
	/**
	 * Ask for confirmation, then remove the current photo from data source and delete its file from dir.
	 */
	public final void deletePhoto() {
		Dialog dialog = new Dialog(PhotoPager.this, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_dialog);
		
		TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
		tvTitle.setText("Delete photo");
		
		TextView tvMessage = (TextView)dialog.findViewById(R.id.tvMessage);
		tvMessage.setText("  Are you sure to delete this photo?  ");
		
		Button btClose = (Button) dialog.findViewById(R.id.btClose);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btDelete = (Button)dialog.findViewById(R.id.btOK);
		btDelete.setText("Yes");
		btDelete.setVisibility(View.VISIBLE);
		btDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					ImagePagerAdapter pagerAdapter = (ImagePagerAdapter)viewPager.getAdapter();
					// Read from the pager rather than trusting currentIndex, which instantiateItem
					// overwrites for pages built off screen.
					currentIndex = viewPager.getCurrentItem();
					
					// remove photo file from dir; a file that stays is an error, and the photo stays listed.
					String filename = AppMain.storageDir + photoPaths.get(currentIndex);
					// The file goes first, so a failed delete throws before the list changes and
					// list and storage stay in step; the outer catch shows the error toast.
					if (!new File(filename).delete())
						throw new IOException("Cannot delete " + filename);
					
					// remove from data source;
					photoPaths.remove(currentIndex);
					
					// update viewPager
					int index = currentIndex;
					try {
						// Detaching and re-attaching the adapter makes the pager drop its pages
						// and rebuild them from the shortened list instead of keeping the deleted
						// photo's view.
						viewPager.setAdapter(null);
						pagerAdapter.notifyDataSetChanged();
						viewPager.setAdapter(pagerAdapter);		// set the new data source again
						
						if (photoPaths.size() > 0) {
							// Keeps the user near the removed photo: with 3 photos, deleting index
							// 2 leaves size 2, so the pager moves to 1; deleting index 0 shows the
							// photo formerly at 1, now at 0. An empty list sets no item.
							if (index == photoPaths.size()) {
								viewPager.setCurrentItem(index-1);
							} else {
								viewPager.setCurrentItem(index);
							}
						}
					} catch (Exception ex) {
						// A failure while refreshing the pager is only printed; the file and list
						// entry are already gone, so the success toast still appears.
						ex.printStackTrace();
					}
					
					Toast.makeText(PhotoPager.instance, "Deleted Succesfully!", Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					Toast.makeText(PhotoPager.instance, "Error occurred!", Toast.LENGTH_LONG).show();
				}
				
				// Reached on success and on failure alike, so the dialog always closes after Yes.
				dialog.dismiss();
			}
		});
		
		Button btNo = (Button) dialog.findViewById(R.id.btNo);
		btNo.setText("No");
		btNo.setVisibility(View.VISIBLE);
		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
		btCancel.setVisibility(View.GONE);
	
		dialog.show();
	}

	/**
	 * A custom dialog with actions for the current photo.
	 */
	protected final void showShareDialog() {
		Logger.log(TAG, "## showSharePhotoDialog ... ");
		
		final Dialog dialog = new Dialog(PhotoPager.this, R.style.WaitingBar);
		dialog.setContentView(R.layout.share_photo_dialog);

		Button btClose = (Button) dialog.findViewById(R.id.btClose);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btWallpaper = (Button)dialog.findViewById(R.id.btWallpaper);
		btWallpaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each action maps the visible page back to its file as storageDir plus the
				// relative entry.
				currentIndex = viewPager.getCurrentItem();
				String photoPath = AppMain.storageDir + photoPaths.get(currentIndex);
				
				if (AppUtils.setWallpaper(photoPath)) {
					Toast.makeText(instance, "Set Successfully", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
				}
				
				dialog.dismiss();
			}
		});
		
		Button btAppMain = (Button) dialog.findViewById(R.id.btAppMain);
		btAppMain.setVisibility(View.GONE);
		
		Button btSends = (Button) dialog.findViewById(R.id.btSends);
		btSends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				currentIndex = viewPager.getCurrentItem();
				
				String photoPath = AppMain.storageDir + photoPaths.get(currentIndex);
				AppUtils.sendPhoto(PhotoPager.instance, photoPath);
			}
		});
		
		// The btGPlus and btFacebook buttons only close the dialog.
		Button btGPlus = (Button) dialog.findViewById(R.id.btGPlus);
		btGPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btFacebook = (Button) dialog.findViewById(R.id.btFacebook);
		btFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btSysShare = (Button)dialog.findViewById(R.id.btSysShare);
		btSysShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				currentIndex = viewPager.getCurrentItem();
				
				String photoPath = AppMain.storageDir + photoPaths.get(currentIndex);
				AppUtils.sharePhoto(PhotoPager.instance, photoPath);
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});
		
		dialog.show();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back finishes the activity, and the key is still passed on to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	this.finish();
        }  
        
        return super.onKeyDown(keyCode, event);  
    }  
	
	/**
	 * Display the loading dialog if the app is first starting to load photos.
	 */
	public final void showLoadingDialog() {
		// A dialog still on screen from an earlier load is closed first, so only the new one is
		// tracked in loadingDialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		loadingDialog = new Dialog(instance, R.style.dialog_style);

		ProgressBar progressBar = new ProgressBar(instance);
		loadingDialog.addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Cancelable, so Back can hide the spinner while listing continues; onPostExecute still
		// calls hideLoadingDialog, and dismissing an already dismissed dialog has no effect.
		loadingDialog.setCancelable(true);

		loadingDialog.show();
	}

	public final void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Cleared so that a later show call starts with no dialog tracked.
		loadingDialog = null;
	}
	
	/**
	 * Serves one ImageView per entry of photoPaths; the pager keeps only nearby pages alive and
	 * asks for the others again as the user swipes.
	 */
	final class ImagePagerAdapter extends PagerAdapter {
		public int getCount() {
			// photoPaths is filled by loading, so the adapter is only set after it.
			return photoPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, as returned by instantiateItem.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoPager.this);

			try {
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				// Also records the position, which makes the delete button active once any page
				// exists.
				currentIndex = position;
				String path = AppMain.storageDir + photoPaths.get(position);
				// Decoded with argument 1 from storageDir plus the entry; on any failure the stack
				// trace is printed and an empty ImageView is still added, so every position gets a
				// page.
				currentBitmap = BitmapHelper.decodeBitmapFromFile(path, 1);
				imageView.setImageBitmap(currentBitmap);
				
				Random r = new Random();
				// nextInt(25) gives 0..24, and 0, 3, …, 24 pass, 9 of 25 values, so about 36% of
				// page builds request an interstitial.
				if(r.nextInt(25) % 3 == 0)
					AdsManager.showInterstitial(instance);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The returned view is the key that isViewFromObject matches and destroyItem later
			// removes.
			ViewPager pager = (ViewPager)container;
			pager.addView(imageView, 0);
			return imageView;
		}

		// Removes a page's view from the pager.
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pager = (ViewPager) container;
			ImageView view = (ImageView) object;
			pager.removeView(view);
		}
	}

}
