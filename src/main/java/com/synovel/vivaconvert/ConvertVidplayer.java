/*
 * Plays one converted media file in a VideoView with play/pause, 5-second skips, a draggable seek
 * bar, share and delete, and steps through the paths in ConvertApplication.array. The start path
 * and index come from ConvertApplication statics; mFilename, vidPlaySt, fname and currentposition
 * then track the current item and change together on next and previous. The onEverySecond runnable
 * moves the seek bar and elapsed label, and reads the shared stopsongstopfinal flag to tell a user
 * pause (1) from the end of playback, which it answers by restarting. Most taps and each onStart
 * pass through loadAds, which requests an interstitial on every second counted click.
 */
package com.synovel.vivaconvert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class ConvertVidplayer extends Activity {

    Context ctx;
    TextView backheader;
    LinearLayout lv_adview;
    Button topback,b_share,b_delete;

    /**
     * currentposition is the index in ConvertApplication.array of the file now loaded; next_prev
     * holds the target index while next or previous switches files.
     */
    int videosongcount, next_prev, currentposition;
    Typeface typeface;

    private AdView mAdView;

    private InterstitialAd mInterstitialAd;

    String mFilename;

    /**
     * Skip offsets in milliseconds, the same unit as VideoView positions; the backward and forward
     * buttons move by exactly this much or not at all.
     */
    private int seekBackwardTime = 5000; // 5 sec
    private int seekForwardTime = 5000; // 5 sec

    /**
     * File for the current path, rebuilt whenever mFilename changes.
     */
    File fname;
    SeekBar seekbarvideo;
    TextView textViewLeft;
    TextView textViewRight;
    ImageButton btnpauseplay, btnbackward, btnforward, btnnext, btnprevious;
    VideoView videoView;

    /**
     * Holds the path handed to the VideoView; every path switch sets it from mFilename first and
     * then reads it back for setVideoPath.
     */
    private VidPlaySt vidPlaySt = new VidPlaySt();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_share_video_view);

        ctx = ConvertVidplayer.this;

        backheader = (TextView) findViewById(R.id.tvVideolistname);
        backheader.setText("Share Audio");
        lv_adview = (LinearLayout) findViewById(R.id.lv_ad_view);

        topback = (Button) findViewById(R.id.btnBack);
        topback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back starts the selection screen fresh and finishes this one, rather than
                // returning through the back stack.
                Intent i = new Intent(ctx, ConvertVidSelection.class);
                ConvertVidplayer.this.finish();
                startActivity(i);
            }
        });

        // Admob Ad
        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        // A requested interstitial is shown as soon as it finishes loading; a load failure is only
        // logged, so no ad appears for that request.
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
        // admob ad end

        currentposition = ConvertApplication.videofileint;
        mFilename = ConvertApplication.output_filepreview_name;
        vidPlaySt.setFilename(mFilename);

        seekbarvideo = (SeekBar) findViewById(R.id.sbVideo);
        textViewLeft = (TextView) findViewById(R.id.left_pointer);
        textViewRight = (TextView) findViewById(R.id.right_pointer);
        videoView = (VideoView) findViewById(R.id.videoView1);

        // VideoView prepares the file asynchronously; the prepared listener registered further
        // down fills in the seek bar once the duration is known.
        videoView.setVideoPath(vidPlaySt.getFilename());

        // Cleared here; the real listener is attached at the end of onCreate.
        seekbarvideo.setOnSeekBarChangeListener(null);

        fname = new File(mFilename);

        b_share=(Button)findViewById(R.id.btnShare);
        b_delete=(Button)findViewById(R.id.btn_delete);


        //Ads Banner
        if (isNetworkAvailable()) {

            lv_adview.setVisibility(View.VISIBLE);

            mAdView = (AdView) findViewById(R.id.adView);


            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
            mAdView.loadAd(adRequest);
        }

            //end

        b_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                loadAds();

                // A playing file is paused and the flag set to 1, so the next onEverySecond tick
                // treats it as a user pause and does not restart it.
                if (videoView.isPlaying()) {
                    videoView.pause();

                    btnpauseplay.setBackgroundResource(R.drawable.play);
                    ConvertApplication.stopsongstopfinal = 1;

                }

                // The file is sent as a file Uri with a generic audio type; this activity finishes
                // first, so it is not left under the chooser.
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.putExtra(Intent.EXTRA_SUBJECT, "Audio Converter");

                share_intent.setType("audio/*");
                share_intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(mFilename)));

                finish();
                startActivity(Intent.createChooser(share_intent,
                        "Where to Share?"));

            }
        });


        b_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Counted here and again inside loadAds, so each delete tap adds two: from 0 the
                // count reaches 2, from 1 it reaches 3, and either way loadAds resets it and
                // requests an ad.
                ConvertApplication.totalClick++;
                loadAds();

                // Same pause-and-flag step as share, so the dialog opens over a stopped player.
                if (videoView.isPlaying()) {
                    videoView.pause();

                    btnpauseplay.setBackgroundResource(R.drawable.play);
                    ConvertApplication.stopsongstopfinal = 1;

                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                // set title
                alertDialogBuilder.setTitle("Delete Audio");
                // set dialog message
                alertDialogBuilder
                        .setMessage("Are you sure , you want to delete?").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // On success deleteTmpFile finishes this activity. If no file
                                // exists at the path, or it can't be removed, the player stays
                                // open.
                                deleteTmpFile(mFilename);

                                dialog.cancel();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

            }
        });

        // First prepare: pauses if already playing, sets the seek bar range in milliseconds from 0
        // to the duration and shows the total time. It does not start playback itself; unless
        // stopsongstopfinal is 1, the first onEverySecond tick a second later finds the view idle
        // and starts it from 0.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                seekbarvideo.setProgress(videoView.getCurrentPosition());

                seekbarvideo.setMax(videoView.getDuration());

                textViewRight.setText(getTimeForTrackFormat(
                        videoView.getDuration(), true));
                seekbarvideo.postDelayed(onEverySecond, 1000);
            }
        });

        btnpauseplay = (ImageButton) findViewById(R.id.puaseplay);
        // The button starts with the pause icon, matching the playback that the first tick starts.
        btnpauseplay.setBackgroundResource(R.drawable.pause);
        btnpauseplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check for already playing
                loadAds();
                // Pausing sets the flag to 1, so the posted tick refreshes the display once and
                // then stops reposting; resuming sets it to 0 and posts a new tick chain.
                if (videoView.isPlaying()) {
                    if (videoView != null) {
                        ConvertApplication.stopsongstopfinal = 1;
                        videoView.pause();
                        seekbarvideo.postDelayed(onEverySecond, 1000);
                        btnpauseplay.setBackgroundResource(R.drawable.play);
                    }
                } else {
                    // Resume song
                    if (videoView != null) {

                        ConvertApplication.stopsongstopfinal = 0;
                        videoView.start();

                        // Changing button image to pause button
                        seekbarvideo.postDelayed(onEverySecond, 1000);
                        btnpauseplay.setBackgroundResource(R.drawable.pause);
                    }
                }

            }
        });

        btnbackward = (ImageButton) findViewById(R.id.btnbackword);
        btnbackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get current song position
                loadAds();
                // Example with the 5000 ms step: at 3000 ms, 3000 - 5000 is negative, so there is
                // no seek and a toast appears instead of clamping to 0; at 7000 ms it seeks to
                // 2000.
                int currentPosition = videoView.getCurrentPosition();
                // check if seekBackward time is greater than 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    // rewind song
                    videoView.seekTo(currentPosition
                            - seekBackwardTime);

                } else {
                    Toast.makeText(ctx, "Sorry! You cant backward",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnforward = (ImageButton) findViewById(R.id.btnforword);
        btnforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadAds();
                // get current song position
                int currentPosition = videoView.getCurrentPosition();
                // check if seekForward time is lesser than song duration
                if (currentPosition + seekForwardTime <= videoView
                        .getDuration()) {
                    // forward song


                    videoView.seekTo(currentPosition
                            + seekForwardTime);

                } else {

                    Toast.makeText(ctx, "Sorry! You cant forward", Toast.LENGTH_SHORT).show();

                }

            }
        });

        btnnext = (ImageButton) findViewById(R.id.btnnext);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadAds();
                // The pause icon is set before the bound check, so it changes even when the toast
                // reports no next file.
                btnpauseplay.setBackgroundResource(R.drawable.pause);


                // Only indexes below the last one can step forward: with 3 entries, indexes 0 and
                // 1 advance and index 2 shows the toast.
                if (currentposition < ConvertApplication.array.size() - 1) {


                    next_prev = currentposition + 1;
                    mFilename = ConvertApplication.array.get(next_prev);
                    vidPlaySt.setFilename(mFilename);

                    fname = new File(mFilename);

                    // The prepared listener is replaced before setVideoPath so the new file's
                    // prepare runs this version, which starts playback (a freshly set path is not
                    // playing), resets the range and total time, and posts a tick; the seek bar
                    // progress is left for that tick to update.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            if (videoView.isPlaying()) {
                                videoView.pause();
                            } else {
                                videoView.start();
                            }


                            seekbarvideo.setMax(videoView.getDuration());
                            textViewRight.setText(getTimeForTrackFormat(
                                    videoView.getDuration(), true));
                            seekbarvideo.postDelayed(onEverySecond, 1000);
                        }
                    });
                    videoView.setVideoPath(vidPlaySt.getFilename());


                    currentposition = currentposition + 1;

                } else {
                    Toast.makeText(ConvertVidplayer.this, "No More Found", Toast.LENGTH_SHORT).show();

                }
            }
        });

        btnprevious = (ImageButton) findViewById(R.id.btnpreviose);
        btnprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadAds();
                btnpauseplay.setBackgroundResource(R.drawable.pause);


                // Mirror of next: index 0 cannot step back, and the replacement prepared listener
                // likewise starts the earlier file playing.
                if (currentposition > 0) {

                    next_prev = currentposition - 1;
                    mFilename = ConvertApplication.array.get(next_prev);
                    vidPlaySt.setFilename(mFilename);

                    fname = new File(mFilename);

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            if (videoView.isPlaying()) {
                                videoView.pause();
                            } else {
                                videoView.start();
                            }

                            seekbarvideo.setMax(videoView.getDuration());
                            textViewRight.setText(getTimeForTrackFormat(
                                    videoView.getDuration(), true));
                            seekbarvideo.postDelayed(onEverySecond, 1000);
                        }
                    });
                    videoView.setVideoPath(vidPlaySt.getFilename());
                    currentposition = currentposition - 1;
                } else {
                    Toast.makeText(ConvertVidplayer.this, "No More Found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        seekbarvideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Only user drags seek; the setProgress calls from onEverySecond also fire this
                // callback, with fromUser false, so they never seek and cannot feed back into the
                // player.
                if (fromUser)
                    videoView.seekTo(progress);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

    }

    /**
     * getActiveNetworkInfo returns null when no network is active, so that case counts as
     * unavailable before isConnected is checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Removes the file and then its MediaStore audio row, matched on the DATA column by the same
     * path. A file that can't be removed keeps its row, and no toast is shown.
     */
    public void deleteTmpFile(String fileName) {
        File file = new File(fileName);

        if (file.exists() && file.delete()) {

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + " =?",
                    new String[]{fileName});
            Toast.makeText(ctx, "Video Deleted Successfully.", Toast.LENGTH_LONG).show();

            // After a successful delete the player closes and the selection screen is started
            // fresh, since the current path no longer exists.
            Intent i = new Intent(ctx, ConvertVidSelection.class);
            ConvertVidplayer.this.finish();
            startActivity(i);

        }

    }

    /**
     * Formats milliseconds as minutes and seconds, with seconds always two digits and minutes
     * padded to two only when asked. Minutes are not wrapped into hours: 65000 ms gives 01:05 (or
     * 1:05 without padding), 605000 ms gives 10:05, and 3725000 ms gives 62:05.
     */
    public static String getTimeForTrackFormat(int timeInMills,
                                               boolean display2DigitsInMinsSection) {
        String timeStr = "";
        int second = (timeInMills / 1000) % 60;
        int minute = timeInMills / 1000 / 60;

        if (display2DigitsInMinsSection) {
            if (minute < 10) {
                timeStr += "0";
            }
        }

        timeStr += minute + ":";

        if (second < 10) {
            timeStr += "0" + second;
        } else {
            timeStr += second;
        }
        return timeStr;
    }

    /**
     * Refreshes the seek bar and elapsed label, then decides whether to run again: it reposts
     * every second while playing, and when stopped it restarts from 0 unless stopsongstopfinal is
     * 1, so a user pause ends the chain.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            // updating progress bar of track
            if (seekbarvideo != null) {
                seekbarvideo
                        .setProgress(videoView.getCurrentPosition());


                textViewLeft.setText(getTimeForTrackFormat(
                        videoView.getCurrentPosition(), true));
            }

            if (videoView.isPlaying()) {
                // Running this again after one second
                seekbarvideo.postDelayed(onEverySecond, 1000);
            } else {
                // playback ended without a user pause: restart from the beginning
                if (ConvertApplication.stopsongstopfinal != 1) {
                    videoView.seekTo(0);
                    videoView.start();
                    seekbarvideo.postDelayed(onEverySecond, 1000);

                }
            }
        }
    };


    // Admob Ad param///

    @Override
    protected void onStart() {
        super.onStart();
        // Each start also counts as a click, so coming back to this screen can trigger an
        // interstitial request.
        loadAds();
    }

    /**
     * Counts taps in the shared ConvertApplication.totalClick; once it reaches 2 it resets to 0
     * and requests a new interstitial, so with one count per tap every second tap loads an ad,
     * which the listener then shows.
     */
    protected void loadAds() {

        ConvertApplication.totalClick++;
        if (ConvertApplication.totalClick >= 2) {
            ConvertApplication.totalClick = 0;

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
            mInterstitialAd.loadAd(adRequest);

        }

    }

    /**
     * Shows the interstitial only if one has finished loading; otherwise does nothing.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    // End

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the selection screen is then started
        // as a new activity instead of relying on what lies below in the back stack.
        super.onBackPressed();

        Intent i = new Intent(ctx, ConvertVidSelection.class);
        ConvertVidplayer.this.finish();
        startActivity(i);

    }


}
