/*
 * Drives each user-facing job end to end through the Screens helpers: the home buttons, the video
 * grid, slice playback, conversion to MP3, the MP3 list, the player's controls, sharing, deletion
 * and ads. Each test seeds the media store or the MP3 folder first, opens a screen, clicks its
 * views, and then asserts on started intents, view text, toasts and files on disk. The conversion
 * test needs ffmpeg and ffprobe on the path and calls them through run.
 */
package com.synovel.vivaconvert;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** One test a job, each run from its screen the way a user runs it. */
public class JobsTest extends Screens {

	/**
	 * Merges stderr into stdout and reads all output before waiting, so the process cannot stall
	 * on a full pipe; a nonzero exit fails with that output as the message.
	 */
	static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes()).trim();
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void homeOpensBothListsAndTheirBackPathsReturnHome() {
		// Both clicks come from the same home instance, and assertOpens takes started intents in
		// order, so the checks must follow the click order.
		MainActivity home = open(MainActivity.class, null);
		click(home, R.id.btnVideoList);
		assertOpens(home, sVideo.class);
		click(home, R.id.btnMyMp3);
		assertOpens(home, ConvertVidSelection.class);

		sVideo videos = open(sVideo.class, null);
		videos.onBackPressed();
		assertOpens(videos, MainActivity.class);
		ConvertVidSelection mp3s = open(ConvertVidSelection.class, null);
		click(mp3s, R.id.btnBack);
		assertOpens(mp3s, MainActivity.class);
		mp3s = open(ConvertVidSelection.class, null);
		mp3s.onBackPressed();
		assertOpens(mp3s, MainActivity.class);
	}

	// A removed row takes its thumbnail with it, so the row after it keeps its own.
	@Test
	public void videoListShowsNewestFirstWithDurationsAndOpensTheViewer() {
		// Rows go in oldest first while the grid is expected newest first, so position 0 is
		// new.mp4, and 3725000 ms, which is 62 min 5 s, shows with no hour field.
		insertVideo("/videos/old.mp4", 75500);
		insertVideo("/videos/new.mp4", 3725000);
		sVideo videos = open(sVideo.class, null);
		AdapterView<?> grid = videos.findViewById(R.id.VideogridViewlist);
		assertEquals(2, grid.getAdapter().getCount());
		View newest = grid.getAdapter().getView(0, null, grid);
		assertEquals("62:05", text(newest, R.id.tv_vedio_duration));
		assertEquals("01:15", text(grid.getAdapter().getView(1, null, grid), R.id.tv_vedio_duration));

		newest.performClick();
		assertEquals("/videos/new.mp4", assertOpens(videos, VidViewer.class).getStringExtra("videofilename"));
		// bmp is the adapter's thumbnail list; the known bitmap sits at index 1 before the removal
		// and must sit at index 0 after it.
		VidCursorAdptr adapter = (VidCursorAdptr) grid.getAdapter();
		Bitmap oldThumbnail = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		adapter.bmp.set(1, oldThumbnail);
		adapter.removeItem(0);
		View old = adapter.getView(0, null, grid);
		assertEquals("01:15", text(old, R.id.tv_vedio_duration));
		assertSame(oldThumbnail, ((BitmapDrawable) ((ImageView) old.findViewById(R.id.image_preview)).getDrawable()).getBitmap());
		click(videos, R.id.btnBack);
		assertTrue(videos.isFinishing());
	}

	@Test
	public void viewerPlaysTheSliceFromTheLeftThumbToTheRightOne() throws Exception {
		// A 20000 ms clip is expected to open with the thumbs at its two ends, 00:00 and 00:20.
		VidViewer viewer = openViewer("/videos/clip.mp4", 20000);
		assertEquals("00:00", text(viewer, R.id.left_pointer));
		assertEquals("00:20", text(viewer, R.id.right_pointer));
		VideoSliceSeekBar slice = viewer.findViewById(R.id.sbVideo);
		slice.setLeftProgress(5000);
		slice.setRightProgress(12000);
		assertEquals("00:05", text(viewer, R.id.left_pointer));
		assertEquals("00:12", text(viewer, R.id.right_pointer));

		// Play is expected to start at the left thumb; seeking to the right thumb and running the
		// main looper for 100 ms must then stop playback.
		click(viewer, R.id.buttonply);
		VideoView video = viewer.findViewById(R.id.videoView1);
		assertTrue(video.isPlaying());
		assertEquals(5000, video.getCurrentPosition());
		video.seekTo(12000);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertFalse(video.isPlaying());
	}

	// The slice is played first: that moves the start label, and the cut must still start at the
	// left thumb.
	@Test
	public void convertWritesTheSliceAsMp3AndOpensTheMp3List() throws Exception {
		File clip = new File(tmp.getRoot(), "clip.mp4");
		// Builds a 4 s clip with a sine audio track and a 64x64 colour picture, so the cut has
		// real audio to encode and ffprobe has a duration to report.
		run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=4", "-f", "lavfi", "-i",
				"color=size=64x64:duration=4", "-shortest", "-pix_fmt", "yuv420p", clip.getPath());
		VidViewer viewer = openViewer(clip.getPath(), 4000);
		VideoSliceSeekBar slice = viewer.findViewById(R.id.sbVideo);
		slice.setLeftProgress(1000);
		slice.setRightProgress(3000);
		click(viewer, R.id.buttonply);
		((VideoView) viewer.findViewById(R.id.videoView1)).seekTo(3000);
		// One idle second lets the viewer act on reaching the right thumb before convert is
		// pressed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		click(viewer, R.id.b_compress);
		// Output names are myaudio_ followed by digits; the pattern leaves out vk.log, which
		// shares the folder.
		File[] mp3s = folder.listFiles((dir, name) -> name.matches("myaudio_\\d+\\.mp3"));
		assertEquals(1, mp3s.length);
		assertTrue(new File(folder, "vk.log").isFile());
		assertEquals("Successfully  Created " + mp3s[0].getPath(), ShadowToast.getTextOfLatestToast());
		assertOpens(viewer, ConvertVidSelection.class);
		String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
				"csv=p=0", mp3s[0].getPath());
		// A slice from 1000 to 3000 ms should give 2.0 s of audio, within 0.1 s.
		assertEquals(2.0, Double.parseDouble(seconds), 0.1);
	}

	@Test
	public void mp3ListShowsConvertedFilesWithSizesAndOpensThePlayer() throws Exception {
		// 1536 bytes shows as 1.5 KB; vk.log in the same folder must not be listed, hence a count
		// of one.
		File mp3 = mp3("myaudio_1.mp3", 1536);
		mp3("vk.log", 10);
		ConvertVidSelection list = open(ConvertVidSelection.class, null);
		assertEquals("My MP3", text(list, R.id.tvVideolistname2));
		AdapterView<?> files = list.findViewById(R.id.VideogridView);
		assertEquals(1, files.getAdapter().getCount());
		View row = files.getAdapter().getView(0, null, files);
		assertEquals("myaudio_1.mp3", text(row, R.id.file_name));
		assertEquals("1.5 KB", text(row, R.id.tv_size));

		row.performClick();
		assertOpens(list, ConvertVidplayer.class);
		// The list hands the choice to the player through ConvertApplication's static fields,
		// since the started intent carries no extras here.
		assertEquals(mp3.getPath(), ConvertApplication.output_filepreview_name);
		assertEquals(0, ConvertApplication.videofileint);
	}

	@Test
	public void playerPlaysPausesSeeksLoopsAndSteps() throws Exception {
		ConvertVidplayer player = openPlayer(0, "/mp3/myaudio_1.mp3", "/mp3/myaudio_2.mp3");
		VideoView video = player.findViewById(R.id.videoView1);
		assertTrue(video.isPlaying());
		assertEquals("00:20", text(player, R.id.right_pointer));

		// Forward is expected to step 5 s; the position label changes only after the looper runs,
		// hence the idle before it is read.
		click(player, R.id.btnforword);
		assertEquals(5000, video.getCurrentPosition());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("00:05", text(player, R.id.left_pointer));
		click(player, R.id.btnbackword);
		assertEquals(0, video.getCurrentPosition());
		SeekBar bar = player.findViewById(R.id.sbVideo);
		// Calls the listener directly as a user drag, with fromUser set to true.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 7000, true);
		assertEquals(7000, video.getCurrentPosition());

		click(player, R.id.puaseplay);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(video.isPlaying());
		click(player, R.id.puaseplay);
		assertTrue(video.isPlaying());
		video.pause(); // the end of the file, not a user pause
		// After a pause not made through the button, an idle second must find playback running
		// again from 0, which is the player's loop.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(video.isPlaying());
		assertEquals(0, video.getCurrentPosition());

		click(player, R.id.btnnext);
		assertEquals("/mp3/myaudio_2.mp3", shadowOf(video).getVideoPath());
		click(player, R.id.btnBack);
		assertOpens(player, ConvertVidSelection.class);
	}

	@Test
	public void sharePausesAndOpensTheChooserWithTheMp3() throws Exception {
		File mp3 = mp3("myaudio_1.mp3", 10);
		ConvertVidplayer player = openPlayer(0, mp3.getPath());
		click(player, R.id.btnShare);
		assertFalse(((VideoView) player.findViewById(R.id.videoView1)).isPlaying());
		// Share is expected as a chooser wrapping a send intent whose stream is the file's Uri.
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Where to Share?", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(mp3), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAsksThenRemovesTheFileAndItsMediaStoreRow() throws Exception {
		File mp3 = mp3("myaudio_1.mp3", 10);
		insertVideo(mp3.getPath(), 20000);
		ConvertVidplayer player = openPlayer(0, mp3.getPath());
		click(player, R.id.btn_delete);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button must leave the file in place.
		assertTrue(mp3.exists());

		click(player, R.id.btn_delete);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted after the positive click before the file and the row are checked.
		shadowOf(getMainLooper()).idle();
		assertFalse(mp3.exists());
		// The media store row inserted for the MP3's path must be gone too.
		Cursor left = player.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);
		assertEquals(0, left.getCount());
		left.close();
		assertOpens(player, ConvertVidSelection.class);
	}

	// sVideo's start is click 1 and ConvertVidSelection's is click 2, which requests the
	// interstitial; it is shown, and so used up, as soon as it loads.
	@Test
	public void adsShowBannersOnlineAndAnInterstitialOnEverySecondClickAcrossScreens() {
		// setUp resets totalClick, so this screen's start is the first click.
		sVideo videos = open(sVideo.class, null);
		assertEquals(View.VISIBLE, videos.findViewById(R.id.lv_ad_view).getVisibility());
		// Logs with the empty tag are where the ad messages go; none yet.
		assertEquals(0, ShadowLog.getLogsForTag("").size());
		ConvertVidSelection list = open(ConvertVidSelection.class, null);
		// The second click's request writes exactly one Ad Load.
		assertEquals(1, ShadowLog.getLogsForTag("").stream().filter(log -> log.msg.equals("Ad Load")).count());
		// Reads the screen's mInterstitialAd field by reflection.
		assertFalse(ReflectionHelpers.<InterstitialAd>getField(list, "mInterstitialAd").isLoaded());

		// A null active network means offline; the next screen must then hide its banner.
		shadowOf(list.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		list = open(ConvertVidSelection.class, null);
		assertEquals(View.GONE, list.findViewById(R.id.lv_ad_view).getVisibility());
	}
}
