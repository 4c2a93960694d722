/*
 * Plays a video picked on an earlier screen, lets the user mark a slice of it with a two-thumb
 * seek bar, and runs an ffmpeg command that writes that slice's audio to an mp3 on external
 * storage. LoadVideoFile reads the path from the intent, sets up the VideoView and the output and
 * work folders, and wires the listeners. Only once the player is prepared does the seek bar get
 * its range and the play button its handler. StateObserver polls playback and stops it at the
 * right thumb, while onEverySecond refreshes the start label. The compress button starts
 * TranscodingBackground, which builds the command from the thumbs and reports the status read from
 * vk.log.
 */
package com.synovel.vivaconvert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.synovel.vivaconvert.VideoSliceSeekBar.SeekBarChangeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;

@SuppressWarnings({ "deprecation", "unused" })
public class VidViewer extends Activity {
	// ===========================================================
	// Fields
	// ===========================================================
	String audioFileName;
	AlertDialog alert;
	VideoView vvScreen;
	Button btnPlay, compress;
	VideoSliceSeekBar seekVideo;
	Button btnBack;
	TextView tvStartVideo;
	TextView tvEndVideo;
	ProgressDialog pd;
	Context ctx;
	// Video path taken from the intent extra; it is static, so it is shared across instances. It
	// is set in the background step of LoadVideoFile and then read by the player setup, the
	// compress check and the ffmpeg command.
	static String path = null;
	LinearLayout lv_adview;
	private InterstitialAd mInterstitialAd;
	private AdView mAdView;

	private VidPlaySt vidPlaySt = new VidPlaySt();
	// These three stay null until LoadVideoFile.onPostExecute fills them, so transcoding must not
	// start before that point.
	String outputFolder = null;
	String vkLogPath = null;
	String workFolder = null;
	// Written on the background thread of TranscodingBackground and read in its onPostExecute to
	// choose where the status comes from.
	private boolean commandValidationFailedFlag = false;

	
	// Shows the player position in the start label, then reposts itself one second later only
	// while the video is playing, so the label stops updating one tick after a pause.
	private Runnable onEverySecond = new Runnable() {

		@Override
		public void run() {
			if (seekVideo != null) {
				tvStartVideo.setText(getTimeForTrackFormat(
						vvScreen.getCurrentPosition(), true));
			}

			if (vvScreen.isPlaying()) {
				seekVideo.postDelayed(onEverySecond, 1000);
			}

		}
	};

	private StateObserver videoStateObserver = new StateObserver();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cutview1);
		ctx = this;
		lv_adview = (LinearLayout) findViewById(R.id.lv_ad_view);
		vvScreen = (VideoView) findViewById(R.id.videoView1);
		btnPlay = (Button) findViewById(R.id.buttonply);
		tvStartVideo = (TextView) findViewById(R.id.left_pointer);
		tvEndVideo = (TextView) findViewById(R.id.right_pointer);
		seekVideo = (VideoSliceSeekBar) findViewById(R.id.sbVideo);
		compress = (Button) findViewById(R.id.b_compress);
		btnBack = (Button) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The interstitial is shown as soon as it loads; loads are requested only through loadAds.
		mInterstitialAd = new InterstitialAd(ctx);
		mInterstitialAd.setAdUnitId(getResources().getString(
				R.string.ad_unit_id));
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
		// The banner row is shown and filled only when a connected network exists.
		if (isNetworkAvailable()) {
			lv_adview.setVisibility(View.VISIBLE);
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("YOUR_DEVICE_ID").build();
			mAdView.loadAd(adRequest);
		}	
		// The rest of the setup needs the path, so it waits for LoadVideoFile to finish.
		new LoadVideoFile().execute();
	}

	// Returns false both when there is no active network and when the active one is not connected.
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Toggles playback. Pausing posts one more label update so the label shows the paused
	// position, then unblocks the slice thumbs. Playing always seeks to the left thumb first, so
	// playback starts at the slice start. It blocks thumb editing and starts StateObserver, which
	// stops playback at the right thumb.
	private void performVideoViewClick() {
		if (vvScreen.isPlaying()) {
			seekVideo.postDelayed(onEverySecond, 1000);
			vvScreen.pause();
			seekVideo.setSliceBlocked(false);
			seekVideo.removeVideoStatusThumb();
			btnPlay.setBackgroundResource(R.drawable.mirror_play);
		} else {
			btnPlay.setBackgroundResource(R.drawable.mirror_pause);
			seekVideo.postDelayed(onEverySecond, 1000);
			vvScreen.seekTo(seekVideo.getLeftProgress());
			vvScreen.start();
			seekVideo.setSliceBlocked(true);
			seekVideo.videoPlayingProgress(seekVideo.getLeftProgress());
			videoStateObserver.startVideoProgressObserving();
		}
	}

	// Truncates to whole minutes and seconds, and minutes are not capped at 59. For example,
	// 125000 ms gives minutes 2 and seconds 5, so the result is "02:05" with the flag and "2:05"
	// without it. 1999 ms gives "00:01", and 3600000 ms gives "60:00".
	public static String getTimeForTrackFormat(int timeInMills,
			boolean display2DigitsInMinsSection) {
		int minutes = timeInMills / 60000;
		int seconds = (timeInMills - minutes * 60 * 1000) / 1000;
		String result = "";

		if (display2DigitsInMinsSection && minutes < 10) {
			result += "0";
		}
		result += minutes + ":";
		if (seconds < 10) {
			result += "0" + seconds;
		} else {
			result += seconds;
		}
		return result;
	}

	class LoadVideoFile extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait...");
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The starting intent must carry the "videofilename" extra.
			path = getIntent().getExtras().getString("videofilename");
			String[] separated = path.split("/");
			String fileName = separated[separated.length - 1];
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (pd.isShowing()) {
				pd.dismiss();
			}
			// onPostExecute runs on the UI thread, so the view setup happens here rather than in
			// doInBackground.
			vidPlaySt.setFilename(path);
			vvScreen.setVideoPath(vidPlaySt.getFilename());
			vvScreen.seekTo(100);
			// mkdir creates only this one level under external storage. outputFolder names the
			// same folder with a trailing slash.
			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/Video To Mp3 Conveter");
			if (!folder.exists()) {
				folder.mkdir(); // If there is no folder it will be created.
			}
			outputFolder = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Video To Mp3 Conveter/";

			// The library license is copied into the app-private work folder, and the ffmpeg log
			// vk.log is written there.
			workFolder = getApplicationContext().getFilesDir()
					+ "/";

			vkLogPath = workFolder + "vk.log";

			GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(VidViewer.this,
					workFolder);

			// Returning true marks the error as handled, so MediaPlayer does not also call a
			// completion listener.
			vvScreen.setOnErrorListener(new OnErrorListener() {

				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Video Player Not Supproting", Toast.LENGTH_LONG);
					toast.show();
					return true;
				}

			});

			// The duration is only known once the player is prepared. Until then the seek bar has
			// no range and the play button has no handler. The minimum gap is a tenth of the
			// duration, for example 6000 for a 60000 ms video.
			vvScreen.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {

					seekVideo
							.setSeekBarChangeListener(new SeekBarChangeListener() {

								@Override
								public void SeekBarValueChanged(
										int leftThumb, int rightThumb) {
                                      // This shared value becomes the ffmpeg -t length. For
                                      // example, a left thumb at 10000 and a right thumb at 40000
                                      // give 30000, which is passed on as "00:30".
                                      ConvertApplication.difference=rightThumb-leftThumb;
									tvStartVideo.setText(getTimeForTrackFormat(
											leftThumb, true));
									tvEndVideo.setText(getTimeForTrackFormat(
											rightThumb, true));

								}
							});

					seekVideo.setMaxValue(mp.getDuration());
					seekVideo.setLeftProgress(0);
					seekVideo.setRightProgress(mp.getDuration());
					seekVideo.setProgressMinDiff(mp.getDuration() / 10);

					btnPlay.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							loadAds();
							performVideoViewClick();

						}

					});
				}
			});
			// Returning false leaves touch events unconsumed, so the view's default handling still
			// runs.
			vvScreen.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			// Transcoding runs only when the source file exists and is not empty; otherwise the
			// user only sees a toast.
			compress.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					loadAds();
					if (GeneralUtils.checkIfFileExistAndNotEmpty(path)) {
						TranscodingBackground trans = new TranscodingBackground(
								VidViewer.this);
						trans.execute();
					} else {
						Toast.makeText(getApplicationContext(),
								path + " not found", Toast.LENGTH_LONG).show();
					}
				}
			});

		}
	}

	// Polls playback every 50 ms while the slice plays. alreadyStarted keeps a second message from
	// being queued while one is pending. handleMessage clears the flag and moves the play thumb.
	// It stops at a pause or when the right thumb is reached, and otherwise reposts observerWork,
	// which sets the flag again through startVideoProgressObserving.
	private class StateObserver extends Handler {
		private boolean alreadyStarted = false;
		private Runnable observerWork = new Runnable() {
			@Override
			public void run() {
				startVideoProgressObserving();
			}
		};

		private void startVideoProgressObserving() {
			if (!alreadyStarted) {
				alreadyStarted = true;
				sendEmptyMessage(0);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			alreadyStarted = false;
			seekVideo.videoPlayingProgress(vvScreen.getCurrentPosition());
			if (!vvScreen.isPlaying()
					|| vvScreen.getCurrentPosition() >= seekVideo
							.getRightProgress()) {
				if (vvScreen.isPlaying()) {
					vvScreen.pause();
				}
				seekVideo.setSliceBlocked(false);
				seekVideo.removeVideoStatusThumb();
			} else {
				postDelayed(observerWork, 50);
			}
		}

	};

	// The counter lives in ConvertApplication, so calls from every screen add up. Every second
	// call resets it and requests an interstitial. For example, onStart brings it to 1 and the
	// first play click brings it to 2, which loads an ad.
	protected void loadAds() {
		ConvertApplication.totalClick++;
		if (ConvertApplication.totalClick >= 2) {
			ConvertApplication.totalClick = 0;
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(
							"YOUR_DEVICE_ID")
					.build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	public void displayInterstitial() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	// Each start counts toward the interstitial counter.
	@Override
	protected void onStart() {
		super.onStart();
		loadAds();
	}
	// Runs the ffmpeg extraction off the UI thread with a progress dialog and reports the log's
	// status when done.
	public class TranscodingBackground extends
			AsyncTask<String, Integer, Integer> {

		private Activity _act;
		private ProgressDialog progressDialog;

		public TranscodingBackground(Activity act) {
			super();
			_act = act;

		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(_act);
			progressDialog.setMessage("Convert Mp3 Please Wait a Moment...");

			progressDialog.show();

		}

		@Override
		protected Integer doInBackground(String... params) {
			Log.i("ffmpeg4android", "doInBackground started...");

			PowerManager pm = (PowerManager) _act
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running through a long transcode with the screen
			// off. The finally block releases it.
			WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"VK_LOCK");
			Log.d("ffmpeg4android", "Acquire wake lock");
			wl.acquire();

			// The cut starts at the left thumb, as "mm:ss", so it has one-second precision.
			String startTime = getTimeForTrackFormat(seekVideo.getLeftProgress(), true);
			System.out.println("hrllo" + ConvertApplication.difference);
			// The length uses the same "mm:ss" format, so 30500 ms becomes "00:30".
			String differenceT = getTimeForTrackFormat(
					ConvertApplication.difference, true);
			// Audio File Name Create
			audioFileName = "myaudio_" + System.currentTimeMillis() + ".mp3";
			System.out.println("Audio_Path_output" + " " + audioFileName);
			// -vn drops the video stream, -ab sets the audio bitrate, -ss is the slice start and
			// -t its length. The output goes into the same folder as outputFolder.
			String[] complexCommand = {"ffmpeg","-i",path,"-vn","-ab","256","-ss",startTime,"-t",differenceT,Environment.getExternalStorageDirectory().getPath()+"/Video To Mp3 Conveter/"+ audioFileName};
				LoadJNI vk = new LoadJNI();
			commandValidationFailedFlag = false;
			try {

				// run blocks until ffmpeg ends; vk.log is then copied next to the mp3.
				vk.run(complexCommand, workFolder,
						getApplicationContext());
				GeneralUtils.copyFileToFolder(vkLogPath, outputFolder);
			} catch (Throwable e) {
				Log.e("ffmpeg4android",
						"vk run exeption.", e);
				// A run that throws may leave an older vk.log, so its status isn't read.
				commandValidationFailedFlag = true;
			} finally {
				if (wl.isHeld()) {
					wl.release();
				} else {
					Log.i("ffmpeg4android",
							"Wake lock is already released, doing nothing");
				}
			}
			Log.i("ffmpeg4android", "doInBackground finished");
			// The return value is not used; the outcome comes from the log or the flag.
			return 0;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
			Log.i("ffmpeg4android", "onCancelled");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("ffmpeg4android", "onPostExecute");
			progressDialog.dismiss();
			super.onPostExecute(result);

			// Only the two exact log strings below lead to a toast. Any other status, including
			// the validation-failure text, shows nothing and leaves the screen open.
			String status = "";
			if (commandValidationFailedFlag) {
				status = "Command Vaidation Failed";
			} else {
				status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
			}
			final String status1 = status;
			runOnUiThread(new Runnable() {
				public void run() {

					if (status1.equals("Transcoding Status: Failed")) {
						Toast.makeText(
								ctx,
								"Check: " + vkLogPath
										+ " for more information.",
								Toast.LENGTH_LONG).show();
					} else if (status1
							.equals("Transcoding Status: Finished OK")) {
						Toast.makeText(ctx,"Successfully  Created "+ Environment.getExternalStorageDirectory().getPath()+"/Video To Mp3 Conveter/"
								+audioFileName,Toast.LENGTH_LONG).show();
						
				
						
						// On success, opens ConvertVidSelection and closes this screen.
						Intent i=new Intent(ctx,ConvertVidSelection.class);
						startActivity(i);
						finish();
				}

				}
			});

		}
	}
}
