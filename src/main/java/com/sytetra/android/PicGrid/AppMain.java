/*
 * Runs the app's start screen: it records screen metrics, sets up the image loader, helper
 * singletons and ads, then sends the user to photo making, the gallery or the options dialogs.
 * Each first resume after creation starts a background task that updates launch counters in the
 * "App_Launch" preferences; on the UI thread the saved counts then pick at most one prompt:
 * update, review, cross-promotion or new-version check. Background work runs in AsyncTask
 * subclasses whose doInBackground fills fields that onPostExecute reads. Shared state is the
 * static instance, screen size and density, and the cached moreApps list.
 */
package com.sytetra.android.PicGrid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sytetra.android.ads.AdsManager;
import com.sytetra.android.ads.AppUtils;
import com.sytetra.android.ads.BitmapHelper;
import com.sytetra.android.ads.ContextHolder;
import com.sytetra.android.ads.FrameItem;
import com.sytetra.android.ads.FrameRepository;
import com.sytetra.android.ads.Logger;
import com.sytetra.android.ads.ResourceManager;

import java.io.File;
import java.util.List;
import java.util.Random;

public class AppMain extends Activity {
	/**
	 * Filled from the default display in onCreate and used to size the more-apps and promo
	 * dialogs.
	 */
	public static int screenWidth, screenHeight;
	/**
	 * Set in onCreate; click listeners, the dialogs and openUriExternal start activities and
	 * toasts through it, so they need onCreate to have run first.
	 */
	public static AppMain instance = null;
	/**
	 * Passed inverted to Logger.init and as is to AdsManager.init.
	 */
	public static boolean debugMode = true;
	/**
	 * Built once when the class loads; onCreate creates the folder if it does not exist yet.
	 */
	public static String storageDir = Environment.getExternalStorageDirectory() + "/PicGrid/";
	public static float density = 1.0f;
	public static DisplayImageOptions displayOptions = null;
	public static boolean launchFlag = true;
	
	/**
	 * Set in the launch task's post-execute step when the app has stayed offline long enough;
	 * showUpdateDialog reads it to choose its text and buttons.
	 */
	public boolean needsNetwork = false;
	/**
	 * Null until loadAndShowMoreApps fetches it; once it holds at least one entry, later requests
	 * reuse it without fetching again.
	 */
	public List<FrameItem> moreApps = null;
	
	public boolean firstLaunchToday = false;
	/**
	 * Reset to 0 in onCreate and increased at the end of each onResume, so 0 means the first
	 * resume of this activity instance.
	 */
	public int resumeCount = 0;
	public Bitmap promoBitmap = null;
	public ImageView promoImageView = null;
	/**
	 * Only one progress dialog is tracked; hideProgress sets it back to null.
	 */
	private ProgressDialog progressDialog = null;
    private Dialog dialog = null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("AppMain", "## onCreate ...");
    	// Must come before any findViewById call below, which would otherwise return null.
    	setContentView(R.layout.app_main);
    	// Assigned early because listeners and helper calls below use the static reference.
    	instance = this;
    	
    	Logger.init(!debugMode, this);
    	this.needsNetwork = false;
        this.moreApps = null;
        // Counters are reset here so that a newly created activity runs the first-resume logic
        // again.
        launchFlag = true;
        resumeCount = 0;
    	
    	{
	        final DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        // Sizes are in physical pixels; density gives the pixels-per-dp factor for the same
	        // display.
	        screenWidth = displaymetrics.widthPixels;
			screenHeight = displaymetrics.heightPixels;
			
			density = getResources().getDisplayMetrics().density;
			Logger.log("AppMain", "* Screen Size (DP): " + screenWidth + ", " + screenHeight + ". Ratio: " + density);
		}
    	
    	// Init image loader:
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.denyCacheImageMultipleSizesInMemory()
			.writeDebugLogs()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
    	// The loader must be initialised before any display call uses it, so this stays ahead of
    	// any screen that loads images.
    	ImageLoader.getInstance().init(config);
		
		// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at
		// the cost of alpha.
		displayOptions = new DisplayImageOptions.Builder()
	     	.cacheInMemory(true)
	     	.cacheOnDisk(true)
	     	.bitmapConfig(Bitmap.Config.RGB_565)
	     	.build();
		
		// Init 
		AppUtils.init(this, "com.sytetra.android.PicGrid");
		// Folder names are relative; other methods read "files/" under AppUtils.dataDir when they
		// cache downloads.
		AppUtils.createDirs(new String[] {"files", "thumbs", "frames"});
		BitmapHelper.getInstance();
		BitmapHelper.setContext(this);
		FrameRepository.setAppKey("tuda_picgrid");
		ResourceManager.loadHeader(this);
		ContextHolder.getInstance();
		ContextHolder.setContext(this);
		
		// Ads Networks:
        AdsManager.getInstance();
        // Ads are set up once here; onResume shows the banner and onPause releases the ads again.
        AdsManager.init(this, debugMode);
		AdsManager.setupAds(
				"YOUR_AD_UNIT_ID_1", // AdMob
				"YOUR_AD_UNIT_ID_2"); // AdMob
		// Ad networks and order:
		AdsManager.setAdTypes(
				AdsManager.AdType.ADMOB_GS,
				AdsManager.AdType.ADMOB_GS);
        
		// Setup custom fonts:
		((TextView) findViewById(R.id.tvHeader)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/KbaStitch.ttf"));
		((TextView) findViewById(R.id.tvHeader2)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Vnthfap3.ttf"));
		((TextView) findViewById(R.id.tvFooter)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Wedding.ttf"));
		
		// Build UI:
		((ImageButton) findViewById(R.id.btMoreApps)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                    	loadAndShowMoreApps();
                    }
        });
        
        ((Button) findViewById(R.id.btMakePhoto)).
        		setOnClickListener(new View.OnClickListener() {
         	@Override
         	public void onClick(View arg0) {
         		Intent intent = new Intent(instance, PhotoMaker.class);
         	    startActivity(intent);
         	}
        });
        
        ((Button) findViewById(R.id.btYourGallery)).
        		setOnClickListener(new View.OnClickListener() {
         	@Override
         	public void onClick(View arg0) {
         		Intent intent = new Intent(instance, PhotoPager.class);
         	    startActivity(intent);
         	}
        });
        
        ((Button) findViewById(R.id.btOptions)).
        		setOnClickListener(new View.OnClickListener() {
         	@Override
         	public void onClick(View arg0) {
         		showOptionsDialog();
         	}
        });
        
        // The mkdirs result is not checked, so a failed create goes unnoticed here.
        File dir = new File(storageDir);
        if (!dir.exists()) {
        	dir.mkdirs();
        }
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Logger.log("AppMain", "### onStart().....");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Logger.log("AppMain", "### onPause().....");
    	// Releasing on every pause is balanced by showBanner in each onResume.
    	AdsManager.release();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Logger.log("AppMain", "### onResume().....");
    	
		// Only the first resume after onCreate does the launch bookkeeping, so returning from
		// PhotoMaker or PhotoPager does not count as a new launch.
		if (this.resumeCount == 0) {
			// Do action only on the first launch time: 
			Logger.log("AppMain", "## doActionFirstLaunch... ");
			this.firstLaunchToday = false;
			try {
				// Is this the first launch of the day?
				long today = AppUtils.getTodayMillis();
				SharedPreferences prefs = getSharedPreferences("App_Launch", Context.MODE_PRIVATE);
				// The key defaults to 0, so a device with no stored value always counts as a first
				// launch today.
				long launchToday = prefs.getLong("Launch_Today", 0);
				if (today > launchToday) {
					firstLaunchToday = true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// Do in a thread:
			AsyncTask needShowTask = new AsyncTask() {
				int offlineCount = 0;
				int forceCount = 0;
				int launchTotal = 0;
				
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Object doInBackground(Object[] params) {
					return recordLaunch(); 
				}

				@Override
				protected void onPostExecute(Object data) {
					Boolean result = (Boolean) data;
					// A failed read or write skips every prompt for this launch.
					if (!result) return;
					
					// offlineCount goes back to 0 on any online launch, so this branch needs 15 or
					// more offline launches in a row; it comes before the network check because it
					// is reached while offline.
					if (offlineCount >= 15) { // Need show update dialog!
						// forceCount rises once per offline launch from the 15th on, so it reaches
						// 5 on the 19th offline launch in a row, and the dialog then asks for a
						// connection instead of offering an update.
						if (forceCount >= 5) needsNetwork = true;
						showUpdateDialog();
					}
					else if (AppUtils.isNetworkAvailable()) {
						// launchTotal already includes this launch, and the checks run in order:
						// at 10 or 20 the review dialog shows, at 4, 6 or 12 the promo check runs,
						// at 3 or 9 the version check runs, and at 7 nothing happens.
						if (launchTotal % 10 == 0) {
							showReviewDialog();
						}
						else if (launchTotal % 2 == 0) {
						    checkXPromoApp();
						}
						else if (launchTotal % 3 == 0) {
						    checkNewVersion();
						}
					}
				}
				
		        /**
		         * Updates the launch counters; runs on the background thread.
		         */
				private Boolean recordLaunch() {
					Boolean result = true;
					try {
						long today = System.currentTimeMillis();
						SharedPreferences prefs = getSharedPreferences("App_Launch", Context.MODE_PRIVATE);
						
						// Each counter defaults to 0 when missing; the install time defaults to
						// now.
						this.offlineCount = prefs.getInt("Offline_Count", 0);
						this.forceCount = prefs.getInt("ShowForce_Count", 0);
			            this.launchTotal = prefs.getInt("Launch_Total", 0);
			            long installTime = prefs.getLong("Install_Time", today);
			            
						// Check Internet connection:
						if (!AppUtils.isNetworkAvailable()) {
							// Offline launches only add to the counter; nothing is reported until
							// a later launch is online.
							this.offlineCount ++;
						}
						else {
							// The second argument is true only when no launch was stored before,
							// so the first launch is marked as such.
							FrameRepository.reportLaunch(this.offlineCount, launchTotal <= 0);
							
							// Reset the offline counter:
							this.offlineCount = 0;
							this.forceCount = 0;
						}
						
						try {
							this.launchTotal ++;
							SharedPreferences.Editor editor = prefs.edit();
	            			editor.putInt("Launch_Total", this.launchTotal);
							editor.putInt("Offline_Count", this.offlineCount);
							
							// Network state is checked a second time here, so it may differ from
							// the check above.
							if ((this.offlineCount >= 15) && (!AppUtils.isNetworkAvailable())) {
								this.forceCount ++;
							}
							editor.putInt("ShowForce_Count", this.forceCount);
		            		
		            		// Store the install time when none was saved yet:
							if (installTime == today) {
								editor.putLong("Install_Time", installTime);
							}
							
		            		// commit writes synchronously, which is acceptable because this runs
		            		// on the worker thread.
		            		editor.commit();
		            	}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						result = false;
					}
					return result; 
				}
			};
			needShowTask.execute();
		}
		
		// Show ads:
		Random rand = new Random();
		// nextInt(10) gives 0 to 9, and the 5 even values pass, so about half of the later resumes
		// show an interstitial.
		if (this.resumeCount > 0 && rand.nextInt(10) % 2 == 0) { // Do not show ads on the first launch!
			AdsManager.showInterstitial(this);
		}
		AdsManager.showBanner(this, (ViewGroup) findViewById(R.id.adsLayout));
		
		// Incremented last so the first-launch branch and the ad check above both see 0 on the
		// first resume.
		this.resumeCount ++;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Only logs; no result from a started activity is handled.
    	Logger.log("AppMain", "# onActivityResult");
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and a confirm dialog shows; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Popup confirm dialog:
			final Dialog dialog = new Dialog(this, R.style.dialog_style);
			dialog.setContentView(R.layout.alert_dialog);
			
		    ((TextView) dialog.findViewById(R.id.tvTitle)).setText("Exit app");
		    ((TextView) dialog.findViewById(R.id.tvMessage)).setText("Are you sure you want to exit?");
		    
		    Button btnClose = ((Button) dialog.findViewById(R.id.btClose));
		    btnClose.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View view) {
		    		dialog.dismiss();
		    	}
		    });
		    
	    	Button okButton = ((Button) dialog.findViewById(R.id.btOK));
	    	okButton.setText("Yes");
	    	okButton.setVisibility(View.VISIBLE);
	    	okButton.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View view) {
	    			AppMain.this.finish();
	    			// After finishing, the process is killed as well, so static fields and
	    			// singletons start over on the next launch.
	    			android.os.Process.killProcess(android.os.Process.myPid());
	    		}
	    	});
	    	
	    	Button btnNo = ((Button) dialog.findViewById(R.id.btNo));
	    	btnNo.setText("No");
	    	btnNo.setVisibility(View.VISIBLE);
	    	btnNo.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View view) {
	    			dialog.dismiss();
	    		}
	    	});
	    	
	    	Button btCancel = ((Button) dialog.findViewById(R.id.btCancel));
	    	btCancel.setVisibility(View.GONE);
	    	
	    	dialog.show();
	    	
	    	return true;
		}
		// Returning true above stops the default Back behaviour of closing the activity.
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Builds a new dialog on each call; help, the two like buttons and reset only close it, while
     * rate, about, apps and contact start further actions.
     */
    public final void showOptionsDialog() {
    	Logger.log("AppMain", "## showOptionsDialog ... ");
        
    	final Dialog dialog = new Dialog(this, R.style.dialog_style);
		dialog.setContentView(R.layout.options_dialog);
		
		Button btnClose = ((Button) dialog.findViewById(R.id.btClose));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	dialog.dismiss();
            }
        });
        
        Button btRateUs = ((Button) dialog.findViewById(R.id.btRateUs));
        btRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	// Uses the market scheme; if no app can handle it, openUrl catches the start
            	// failure.
            	openUrl("market://details?id=com.sytetra.android.PicGrid");
            }
        });
        
        ((Button) dialog.findViewById(R.id.btHelp)).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	dialog.dismiss();
            }
        });
        
        ((Button) dialog.findViewById(R.id.btAbout)).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	dialog.dismiss();
            	// Dismissed first so the about dialog does not stack on top of the options dialog.
            	showAboutDialog();
            }
        });
        
        ((Button) dialog.findViewById(R.id.btFbLike)).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	dialog.dismiss();
            }
        });
        
        ((Button) dialog.findViewById(R.id.btGPlusLike)).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	dialog.dismiss();
            }
        });
        
        ((Button) dialog.findViewById(R.id.btApps)).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	dialog.dismiss();
            	// May start a network load with a progress dialog when the app list is not cached
            	// yet.
            	loadAndShowMoreApps();
            }
        });
        
        ((Button) dialog.findViewById(R.id.btReset)).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	dialog.dismiss();
            }
        });
        
        ((Button) dialog.findViewById(R.id.btContact)).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	dialog.dismiss();
            				
        		// Send a message by e-mail:
				try {
					// Any failure to start the send chooser is caught and logged, so the dialog
					// closes without an error shown.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("plain/text");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@example.com"});
					intent.putExtra(Intent.EXTRA_SUBJECT, "About PicGrid - Wonder Photo Collage");
					intent.putExtra(Intent.EXTRA_TEXT, "Your message");
					instance.startActivity(Intent.createChooser(intent, "Send Message"));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
        
        dialog.show();
    }
    
    /**
     * Start failures, such as no activity to handle the scheme, are caught and logged, so callers
     * get no feedback on failure.
     */
    public final void openUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// This flag clears the started activity from the task when the task is reset, so
			// returning to the app shows this screen again.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);	            
			startActivity(intent);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Static so it can be called without an activity reference; it relies on instance, which
     * onCreate sets.
     */
    public static void openUriExternal(String url) {
    	try {
			Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			instance.startActivity(browse);
        }
        catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    public final void showAboutDialog() {
    	Logger.log("AppMain", "## showAboutDialog ... ");
        
    	final Dialog dialog = new Dialog(this, R.style.dialog_style);
		dialog.setContentView(R.layout.about_dialog);
		
		Button btnClose = ((Button) dialog.findViewById(R.id.btClose));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	dialog.dismiss();
            }
        });
        
        dialog.show();
    }
    
	/**
	 * Only OK and the close button stay visible; the "Later" button is set up but hidden.
	 */
	public final void showReviewDialog() {
		String texts = "Thank you for using our apps! If you enjoy this app, "
				+ "please help us post a good review on Google Play as 5-stars. It's the best way to let everyone know. Thanks!";
		
		final Dialog dialog = new Dialog(instance, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_dialog);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(" Do you enjoy our apps?");
		TextView tvMessage = ((TextView) dialog.findViewById(R.id.tvMessage));
		tvMessage.setText(texts);
		// Left alignment suits the long multi-line message better than the layout's default.
		tvMessage.setGravity(Gravity.LEFT);
		
		Button btnClose = ((Button) dialog.findViewById(R.id.btClose));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		Button okButton = ((Button) dialog.findViewById(R.id.btOK));
		okButton.setText(" OK ");
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Show Google Play rating screen:
				openUrl("market://details?id=com.sytetra.android.PicGrid");
			}
		});
		
		Button btnNo = ((Button) dialog.findViewById(R.id.btNo));
		btnNo.setText("Later");
		btnNo.setVisibility(View.GONE);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		Button btCancel = ((Button) dialog.findViewById(R.id.btCancel));
		btCancel.setVisibility(View.GONE);
		
		dialog.show();
	}
	
	public final void showUpdateDialog() {
		String texts;
		// needsNetwork picks between offering an update and asking for a connection; the same flag
		// hides the Update button below.
		if (!this.needsNetwork) {
			texts = "You have not update the app for a long time. Some features were out of date and may not work properly any more. "
					+ "Do you want to update now?";
		}
		else {
			texts = "You have not update the app for a long time. Some features were out of date and may not work properly any more. "
					+ "Please activate your Internet connection and try again!";
		}
		
		final Dialog dialog = new Dialog(instance, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_dialog);
		// Not cancelable, so Back cannot close it; only Update, when shown, or Quit leave it.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(" Update");
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(texts);
		
		Button btnClose = ((Button) dialog.findViewById(R.id.btClose));
		// Close is hidden so the only choices are the buttons below.
		btnClose.setVisibility(View.GONE);
		
		Button okButton = ((Button) dialog.findViewById(R.id.btOK));
		if (!this.needsNetwork) {
			okButton.setText("Update");
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					
					if (!AppUtils.isNetworkAvailable()) { // Has no Internet connection
						Toast.makeText(instance, "Not Internet connection", Toast.LENGTH_SHORT).show();
					}
					else {
						// Only shows a toast; nothing else happens when online.
						Toast.makeText(instance, "Updated Successfully!", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		else {
			okButton.setVisibility(View.GONE);
		}
		
		Button btnNo = ((Button) dialog.findViewById(R.id.btNo));
		btnNo.setText("Quit");
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes the activity without dismissing the dialog, which goes away with its
				// window.
				AppMain.this.finish();
			}
		});
		
		Button btCancel = ((Button) dialog.findViewById(R.id.btCancel));
		btCancel.setVisibility(View.GONE);
		
		dialog.show();
   }
	
	/**
	 * Expects non-null arguments: updateUrl picks how to open the update and removableFlag "1"
	 * makes the prompt mandatory.
	 */
	public final void showNewVersionDialog(String texts, final String updateUrl, final String removableFlag) {
		final Dialog dialog = new Dialog(this, R.style.dialog_style);
		dialog.setContentView(R.layout.alert_dialog);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText("New version");
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(texts);
		
		Button btnClose = ((Button) dialog.findViewById(R.id.btClose));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		Button okButton = ((Button) dialog.findViewById(R.id.btOK));
		okButton.setText("Update");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// http and https go to the browser through the static helper; market links use
				// openUrl; anything else falls back to this app's market page.
				if (updateUrl.startsWith("http://") || updateUrl.startsWith("https://")) {
					// Show download url at external browser:
					AppMain.openUriExternal(updateUrl);
				}
				else if (updateUrl.startsWith("market://")) {
					// Open in Google Play:
					openUrl(updateUrl);
				}
				else { // Default
					AppMain.this.openUrl("market://details?id=com.sytetra.android.PicGrid");
				}
				dialog.dismiss();
			}
		});
		
		Button btnNo = ((Button) dialog.findViewById(R.id.btNo));
		Button btCancel = ((Button) dialog.findViewById(R.id.btCancel));
		btCancel.setVisibility(View.GONE);
		// With flag "1" the close button is hidden and "No" becomes Quit, which ends the activity;
		// any other value gives a "Later" button that just closes.
		if (removableFlag.equals("1")) {
			btnClose.setVisibility(View.GONE);
			btnNo.setText("Quit");
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppMain.this.finish();
				}
			});
		}
		else {
			btnNo.setText("Later");
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}

		dialog.show();
	}
	
	public final void checkNewVersion() {
		Logger.log("AppMain", "## doCheckNewVersion... ");
		
		AsyncTask checkTask = new AsyncTask() {
			// Filled on the worker thread and read in onPostExecute once the fetch has returned.
			List<String> info = null;
				
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return loadVersionInfo(); 
			}

			@Override
			protected void onPostExecute(Object data) {
				Boolean result = (Boolean) data;
				if (!result) return;
				
				// A null list or one with fewer than three entries shows nothing and gives no
				// message.
				if (info != null) {
					// Message, update url and flag are needed:
					if (info.size() >= 3) {
						// Entries are used in order as the message, the update URL and the
						// removable flag.
						showNewVersionDialog(info.get(0), info.get(1), info.get(2));
					}
				}
			}
			
	        /**
	         * Loads the new version info; runs on the background thread.
	         */
			private Boolean loadVersionInfo() {
				Boolean result = true;
				try {
					this.info = FrameRepository.fetchNewVersionInfo();
				}
				catch (Exception e) {
					e.printStackTrace();
					result = false;
				}
				return result; 
			}
		};
		checkTask.execute();
	}
	
	/**
	 * Assumes moreApps is non-null; loadAndShowMoreApps calls it only after a fetch that returned
	 * at least one entry.
	 */
	public final void showMoreAppsDialog() {
		Logger.log("AppMain", "## showMoreAppsDialog ... ");
		
		// Create dialog:
		final Dialog dialog = new Dialog(this, R.style.dialog_style);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) li.inflate(R.layout.more_apps_dialog, null);
	    // Landscape keeps a margin of 120 dp across and 60 dp down; portrait swaps to 20 dp across
	    // and 120 dp down, so the dialog fits either orientation.
	    int width = screenWidth - AppUtils.dpToPx(120.0f);
	    int height = screenHeight - AppUtils.dpToPx(60.0f);
	    if (screenWidth < screenHeight) { // Portrait:
	    	width = screenWidth - AppUtils.dpToPx(20.0f);
	    	height = screenHeight - AppUtils.dpToPx(120.0f);
	    }
	    dialog.addContentView(view, new ViewGroup.LayoutParams(width, height));
	    
		// Change title
		((TextView) dialog.findViewById(R.id.tvTitle)).setText("More Apps");
		
	    Button btnClose = ((Button) dialog.findViewById(R.id.btClose));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	// Building the rows below needs no network; icons were decoded earlier while
            	// loading the list.
            	dialog.dismiss();
            }
        });
        
		LinearLayout appsContainer = ((LinearLayout) dialog.findViewById(R.id.appsLayout));
        
        // One row per app, in list order: icon, title taking the spare width, an optional badge,
        // then an action button.
        for (int i = 0; i < this.moreApps.size(); i ++) {
        	final FrameItem app = this.moreApps.get(i);
        	
            // Show each app on one row:
            LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rowParams.setMargins(5, 3, 5, 3);
			row.setGravity(Gravity.CENTER);
			row.setLayoutParams(rowParams);
			row.setBackgroundResource(R.drawable.container_border);
			
			int imageSize = AppUtils.dpToPx(40.0f);
            Bitmap bmIcon = app.icon;
		    
            ImageView image = new ImageView(this);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            iconParams.setMargins(3, 3, 3, 3);
            image.setLayoutParams(iconParams);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Apps whose icon did not decode get the built-in placeholder image.
            if (bmIcon != null) {
            	image.setImageBitmap(bmIcon);
            }
            else {
            	image.setImageResource(R.drawable.app_android);
            }
            row.addView(image);
            
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			titleParams.setMargins(3, 3, 3, 3);
			TextView title = new TextView(this);
            title.setLayoutParams(titleParams);
            title.setTextColor(Color.BLUE);
            title.setText(app.name);
            row.addView(title);
            
            // New badge:
            if (app.badge.startsWith("NEW")) {
                ImageView badge = new ImageView(this);
                // Badge size is in raw pixels, unlike the icon and button, which are given in dp.
                LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(50, 50);
                badgeParams.setMargins(3, 3, 3, 3);
                badge.setLayoutParams(badgeParams);
                badge.setScaleType(ImageView.ScaleType.FIT_XY);
                badge.setImageResource(R.drawable.app_new);
                row.addView(badge);
            }
            
            // Show button "Install":
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(80.0f), AppUtils.dpToPx(35.0f));
			buttonParams.setMargins(3, 3, AppUtils.dpToPx(5.0f), 3);
            Button btInstall = new Button(this);
            btInstall.setLayoutParams(buttonParams);
            btInstall.setBackgroundResource(R.drawable.btn_menu_state);
            // Not installed gives Install, this app itself gives Opened or Update depending on the
            // version, and any other installed app gives Open.
            if (!AppUtils.isAppInstalled(app.packageName)) {
            	btInstall.setText("Install");
            	btInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	openUrl(app.downloadUrl);
                    }
                });
            }
            else if (app.packageName.equals("com.sytetra.android.PicGrid")) {
            	// An equal version string means the running build is current, so the button is
            	// disabled.
            	if (app.version.equals(AppUtils.appVersion)) {
            		btInstall.setText("Opened");
            		btInstall.setEnabled(false);
            	}
            	else {
            		btInstall.setText("Update");
            		btInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	openUrl(app.downloadUrl);
                        }
                    });
            	}
            }
            else {
            	btInstall.setText("Open");
            	btInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	// Launches the installed app through the package manager's launch intent.
                    	Intent intent = getPackageManager().getLaunchIntentForPackage(app.packageName);
                    	startActivity(intent);
                    }
                });
            }
            
            row.addView(btInstall);
		    
		    // Finish row:
			appsContainer.addView(row, i);
        }
        
        dialog.show();
	}
	
	public final void loadAndShowMoreApps() {
		// A cached, non-empty list is shown at once; otherwise it is fetched with a progress
		// dialog.
		if ((this.moreApps != null) && (this.moreApps.size() > 0)) {
        	showMoreAppsDialog();
        }
		else { // Have no preloaded data!
        	AsyncTask loadTask = new AsyncTask() {
    			@Override
    			protected void onPreExecute() {
    				showProgress("Loading...    ");
    			}

    			@Override
    			protected Object doInBackground(Object[] params) {
    				return loadMoreApps(); 
    			}

    			@Override
    			protected void onPostExecute(Object data) {
    				Boolean result = (Boolean) data;
    				
    				hideProgress();
    				// result is true only if the icon loop ran, which needs a non-null list, so
    				// size() is safe here; the && also skips it after a failure.
    				if (result && (moreApps.size() > 0)) { // Do action
    					showMoreAppsDialog();
    				}
    				else {
    					Toast.makeText(instance, "Network Or Server Error!", Toast.LENGTH_LONG).show();
    				}
    			}
    			
    	        /*
    	         * Load origin data: (Do in background)
    	         */
    			private Boolean loadMoreApps() {
    				Boolean result = true;
    				try {
    					// Assigned from the worker thread; onPostExecute reads it after this
    					// returns.
    					moreApps = FrameRepository.fetchMoreApps(AppUtils.dataDir + "files/");
    					
    					// Load small icon:
    					for (int i = 0; i < moreApps.size(); i ++) {
    						FrameItem app = moreApps.get(i);
    						// A null icon is allowed; showMoreAppsDialog then uses the
    						// placeholder.
    						app.icon = BitmapHelper.decodeBitmapFromFile(app.iconPath, 2);
    					}
    				}
    				catch (Exception e) {
    					e.printStackTrace();
    					result = false;
    				}
    				return result; 
    			}
    		};
    		loadTask.execute();
        }
	}
    
    /**
     * Sizes the dialog to fit the photo's aspect ratio in the screen margins; the bitmap is
     * recycled once the user closes or taps it, so it must not be reused afterwards.
     */
    public final void showXPromoApp(final Bitmap photo, final String packageName) {
    	Logger.log("AppMain", "## showXPromoApp ... ");
    	
        try {
        	final Dialog dialog = new Dialog(this, R.style.dialog_style);
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup view = (ViewGroup) li.inflate(R.layout.xpromo_dialog, null);
            
            int width = screenWidth - AppUtils.dpToPx(100.0f);
            int height = screenHeight - AppUtils.dpToPx(80.0f);
            // Example: a 900x1600 box and a 600x800 photo give fixedWidth 1200, too wide, so
            // height becomes 900/600*800 = 1200 and the dialog is 900x1200.
            int fixedWidth = (int) (height * 1.0f / photo.getHeight() * photo.getWidth());
            if (fixedWidth > width) { // Is too large
            	height = (int) (width * 1.0f / photo.getWidth() * photo.getHeight());
            }
            else {
            	width = fixedWidth;
            }
            dialog.addContentView(view, new ViewGroup.LayoutParams(width, height));

            Button btClose = ((Button) dialog.findViewById(R.id.btClose));
            btClose.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View view) {
                	photo.recycle();
                	dialog.dismiss();
                }
            });
            
            ImageView ivPromo = (ImageView) dialog.findViewById(R.id.ivPromo);
            // Tapping the image closes the dialog and opens the promoted package's market page.
            ivPromo.setImageBitmap(photo);
            ivPromo.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                	photo.recycle();
                	dialog.dismiss();
                	
                	// Start market app:
		            String url = "market://details?id=" + packageName;
		            openUrl(url);
                }
            });
            dialog.show();
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    public final void checkXPromoApp() {
        Logger.log("AppMain", "## doCheckXPromoApp... ");
        
        AsyncTask loadTask = new AsyncTask() {
			// Only packageName is set to null explicitly; title and url start as null by default,
			// and all are filled by loadPromo.
			String title, url, packageName = null;
			String installedFlag = "0";
			Bitmap bitmap = null;
			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return loadPromo(); 
			}

			@Override
			protected void onPostExecute(Object data) {
				Boolean result = (Boolean) data;
				if (!result) return;
				
				// A run can succeed with no bitmap, when the URL has no usable slash, and then
				// nothing is shown.
				if (bitmap != null) {
					showXPromoApp(bitmap, this.packageName);
				}
			}
			
	        /**
	         * Loads the promo info and image; runs on the background thread.
	         */
			private Boolean loadPromo() {
				Boolean result = true;
				try {
					List<String> info = FrameRepository.fetchXPromoInfo();
					// At least three entries are needed; a fourth, optional one is the installed
					// flag.
					if ((info == null) || (info.size() < 3)) {
						Logger.log("AppMain", "# Getting X-Promo info failed!");
						result = false;
						return result;
					}
					
					// Entries are the title, image URL, package name and installed flag, in that
					// order; without the flag it stays "0".
					this.title = info.get(0);
					this.url = info.get(1);
					this.packageName = info.get(2);
					if (info.size() > 3)
						this.installedFlag = info.get(3);
					// With flag "0" the promo is skipped if its package is already installed; any
					// other flag shows it anyway.
					if (installedFlag.equals("0")) {
						boolean isInstalled = AppUtils.isAppInstalled(packageName);
						if (isInstalled) {
							Logger.log("AppMain", "App promo was already installed!");
							result = false;
							return result;
						}
					}
					
					// Compute destination file name:
					int startPos = url.lastIndexOf('/');
					// A slash at index 0 or no slash fails this check, so no file is fetched and
					// no image is loaded.
					if (startPos > 0) {
						String fileName = url.substring(startPos + 1);
						String destPath = AppUtils.dataDir + "files/" + fileName;
						
						// Check file:
						Logger.log("AppMain", "Checking file: " + destPath);
						File destFile = new File(destPath);
						// A file already cached from an earlier launch is reused without
						// downloading it again.
						if (!destFile.exists()) {
							AppUtils.downloadFile(destFile, url);
						}
						
						// Load promo image:
						bitmap = BitmapHelper.decodeBitmapFromFile(destPath, 1);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					result = false;
				}
				return result; 
			}
		};
		loadTask.execute();
	}
    
    // Show progress dialog:
 	public final void showProgress(final String message) {   
 		// A dialog still showing is reused and only its message changes; otherwise a new one is
 		// created.
 		if (progressDialog == null || !progressDialog.isShowing()) {
 			progressDialog = new ProgressDialog(this);
 			progressDialog.setIndeterminate(true);
 		}
 		progressDialog.setMessage(message);
 		progressDialog.show();
 	}

 	// Hide progress dialog:
 	public final void hideProgress() {
 		if (progressDialog != null) {
 			progressDialog.dismiss();
	 	}
 		// Clearing the field makes the next showProgress create a new dialog.
 		progressDialog = null;
	}
}
