/*
 * Lists each video in the external media store in a grid, newest id first, each with a micro
 * thumbnail, and shows banner and interstitial ads. onCreate wires the back button and the ads,
 * then LoadVideo queries the store off the UI thread. It fills videoList and bmp in step and hands
 * both to VidCursorAdptr once done. The back button only finishes, while the back key also opens
 * MainActivity.
 */
package com.synovel.vivaconvert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class sVideo extends Activity {
	Cursor videoCursor;
	Context ctx;
	ImageLoader imgLoader;
	ProgressDialog pDialog;
	private InterstitialAd mInterstitialAd;
	private AdView mAdView;

	GridView grid_video;
	/**
	 * videoList and bmp are parallel lists, and index i in each refers to the same video.
	 */
	ArrayList<VidData> videoList = new ArrayList<VidData>();
	ArrayList<Bitmap> bmp;
	Button b_back;
	LinearLayout lv_main, lv_adview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ctx = this;
		lv_adview = (LinearLayout) findViewById(R.id.lv_ad_view);
		 
		 // The listener shows the interstitial as soon as it loads; loads come only from loadAds.
		 mInterstitialAd = new InterstitialAd(ctx);
		 mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));

		  mInterstitialAd.setAdListener(new AdListener() {
		   @Override
		   public void onAdLoaded() {
			   Log.e("", "Ad Load");
		    displayInterstitial();
		   }
		   @Override
		   public void onAdFailedToLoad(int errorCode) {
			   Log.e("", "Ad fail");
		   }
		  });

	
	
		grid_video = (GridView) findViewById(R.id.VideogridViewlist);
		b_back = (Button) findViewById(R.id.btnBack);
		lv_main = (LinearLayout) findViewById(R.id.lv_main_back);

		b_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The banner row is shown and requested only when a network is connected.
		if (isNetworkAvailable()) {
			lv_adview.setVisibility(View.VISIBLE);
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("YOUR_DEVICE_ID").build();
			mAdView.loadAd(adRequest);
		}
		
		new LoadVideo().execute();
	}
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	

	// Loads the device videos and their thumbnails from the media store into the grid
	class LoadVideo extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ctx);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Boolean doInBackground(String... args) {
			bmp = new ArrayList<Bitmap>();
			// Sorting by _id descending puts the most recently inserted rows first.
			videoCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media._ID,
							MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
							MediaStore.Video.Media.DURATION }, null, null, 
							" " + MediaStore.Video.Media._ID + " DESC");
			// A null cursor leaves both lists empty, so the adapter gets an empty grid.
			if (videoCursor != null) {
				videoCursor.moveToFirst();
				// The loop is bounded by getCount and advances with moveToNext at its end. An
				// empty cursor skips the loop entirely.
				for (int i = 0; i < videoCursor.getCount(); i++) {
					// The item URI is the content URI with the row id appended, for example
					// ".../42" for id 42.
					Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							cutils.getId(videoCursor));
					Bitmap bitmap = null;
					try {
						// A failed thumbnail lookup leaves the bitmap null, so bmp keeps one entry
						// per row and indexes in the two lists match.
						bitmap=MediaStore.Video.Thumbnails.getThumbnail
								(ctx.getContentResolver(),cutils.getInt(videoCursor,MediaStore.Video.Media._ID),MediaStore.Video.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
					} catch (Exception e) {
						e.printStackTrace();
					}
					bmp.add(bitmap);
					String videoName = videoCursor.getString(videoCursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
					String filePath =videoCursor.getString(videoCursor
							.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
					// The duration is stored already formatted, so the adapter receives display
					// text rather than milliseconds.
					String duration = cutils.getTime(videoCursor,MediaStore.Video.Media.DURATION);
					String size = videoCursor.getString(videoCursor
							.getColumnIndex(MediaStore.Video.Media.SIZE));
					VidData videoData = new VidData(videoName, uri, filePath,
							duration, size);
					videoList.add(videoData);
					videoCursor.moveToNext();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
             
			// The adapter is built only after doInBackground has filled both lists.
			VidCursorAdptr videoAdapter = new VidCursorAdptr(
					ctx, videoList, 1,bmp);
		
			grid_video.setAdapter(videoAdapter);
			
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The caches are cleared only if an image loader has been assigned.
		if (imgLoader != null) {
			imgLoader.clearDiscCache();
			imgLoader.clearMemoryCache();
		}

	}
	/**
	 * Each start of this screen counts toward the shared interstitial counter.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		loadAds();
	}
	/**
	 * Unlike the back button, the back key also opens MainActivity after finishing.
	 */
	@Override
	public void onBackPressed() {
		finish();
		Intent start_activity = new Intent(this, MainActivity.class);
		startActivity(start_activity);
	}
	/**
	 * Uses the same ConvertApplication.totalClick as the player screen, so calls on both screens
	 * add up. Every second call resets it to 0 and requests an interstitial.
	 */
	protected void loadAds() {
		ConvertApplication.totalClick++;
		if (ConvertApplication.totalClick >= 2) {
			ConvertApplication.totalClick = 0;
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	public void displayInterstitial() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
	
	

}
