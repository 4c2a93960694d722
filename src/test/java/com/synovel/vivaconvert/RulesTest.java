/*
 * Checks the edge cases under the jobs: size and time formatting, slice thumb clamping and
 * blocking, the player's limits at track and list ends, and conversion failures. Each test opens a
 * screen through Screens and reads results from views, toasts and started intents.
 */
package com.synovel.vivaconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends Screens {

	static void touch(View view, int action, float x) {
		// Builds the event at the view's vertical middle; only x matters to the slice bar.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
	}

	@Test
	public void fileSizesAreZeroBytesOrKilobytes() {
		// Zero prints a bare 0, values under 1024 print in bytes with a grouping comma, and 1024
		// is 1 KB.
		assertEquals("0", ConvertVidSelection.getFileSize(0));
		assertEquals("1,023 B", ConvertVidSelection.getFileSize(1023));
		assertEquals("1 KB", ConvertVidSelection.getFileSize(1024));
	}

	@Test
	public void trackTimesAreMinutesAndSecondsWithOptionalTwoDigitMinutes() {
		// 75500 ms is 75 s, so 1 min 15 s; true pads minutes to two digits, and 59999 ms cuts down
		// to 00:59.
		assertEquals("01:15", VidViewer.getTimeForTrackFormat(75500, true));
		assertEquals("1:15", VidViewer.getTimeForTrackFormat(75500, false));
		assertEquals("62:05", VidViewer.getTimeForTrackFormat(3725000, true));
		assertEquals("00:59", ConvertVidplayer.getTimeForTrackFormat(59999, true));
		assertEquals("1:15", ConvertVidplayer.getTimeForTrackFormat(75500, false));
		assertEquals("62:05", ConvertVidplayer.getTimeForTrackFormat(3725000, true));
	}

	@Test
	public void sliceThumbsStayInRangeAndApartAndHoldStillWhilePlaying() throws Exception {
		VidViewer viewer = openViewer("/videos/clip.mp4", 20000);
		VideoSliceSeekBar slice = viewer.findViewById(R.id.sbVideo);
		// Past the right edge picks the right thumb and clamps to 20000; past the left edge then
		// picks the left thumb and clamps to 0.
		touch(slice, MotionEvent.ACTION_DOWN, slice.getWidth() + 50);
		assertEquals(20000, slice.getRightProgress());
		touch(slice, MotionEvent.ACTION_DOWN, -50);
		assertEquals(0, slice.getLeftProgress());
		// The move keeps the left thumb, which must stop at 18000, 20000 less the viewer's minimum
		// gap.
		touch(slice, MotionEvent.ACTION_MOVE, slice.getWidth());
		assertEquals(18000, slice.getLeftProgress());
		assertEquals("00:18", text(viewer, R.id.left_pointer));

		// While playing, touches must move nothing; pressing play again must let them move the
		// thumb.
		click(viewer, R.id.buttonply);
		touch(slice, MotionEvent.ACTION_DOWN, 0);
		assertEquals(18000, slice.getLeftProgress());
		click(viewer, R.id.buttonply);
		touch(slice, MotionEvent.ACTION_DOWN, 0);
		assertEquals(0, slice.getLeftProgress());
	}

	@Test
	public void playerSaysSorryAtTheTracksEndsAndNoMoreAtTheListsEnds() throws Exception {
		// Starts at the last of two tracks, so next has nothing to go to.
		ConvertVidplayer player = openPlayer(1, "/mp3/myaudio_1.mp3", "/mp3/myaudio_2.mp3");
		VideoView video = player.findViewById(R.id.videoView1);
		click(player, R.id.btnnext);
		assertEquals("No More Found", ShadowToast.getTextOfLatestToast());
		click(player, R.id.btnpreviose);
		assertEquals("/mp3/myaudio_1.mp3", shadowOf(video).getVideoPath());
		// Moving back to index 0 shows no toast; asking for the previous track at index 0 then
		// shows the second.
		assertEquals(1, ShadowToast.shownToastCount());
		click(player, R.id.btnpreviose);
		assertEquals(2, ShadowToast.shownToastCount());

		// At 0 s backward must be refused; at 16000 of 20000 ms a 5 s forward step would pass the
		// end, so it must be refused and leave the position at 16000.
		click(player, R.id.btnbackword);
		assertEquals("Sorry! You cant backward", ShadowToast.getTextOfLatestToast());
		video.seekTo(16000);
		click(player, R.id.btnforword);
		assertEquals("Sorry! You cant forward", ShadowToast.getTextOfLatestToast());
		assertEquals(16000, video.getCurrentPosition());
	}

	@Test
	public void convertToastsAMissingVideoAndAFailedRun() throws Exception {
		// A file that does not exist must be reported by path before any conversion is run.
		String missing = new File(tmp.getRoot(), "gone.mp4").getPath();
		VidViewer viewer = openViewer(missing, 4000);
		click(viewer, R.id.b_compress);
		assertEquals(missing + " not found", ShadowToast.getTextOfLatestToast());

		File broken = new File(tmp.getRoot(), "broken.mp4");
		// Text bytes make ffmpeg fail, so the log does not end with exit status 0, and the viewer
		// must point at vk.log in its files folder and start no screen.
		Files.write(broken.toPath(), "not a video".getBytes());
		viewer = openViewer(broken.getPath(), 4000);
		click(viewer, R.id.b_compress);
		assertEquals("Check: " + viewer.getFilesDir() + "/vk.log for more information.",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}

	@Test
	public void mp3ListWithoutItsFolderSaysNoVideoFound() {
		// setUp never creates the MP3 folder, so the list finds nothing.
		open(ConvertVidSelection.class, null);
		assertEquals("No Video Found", ShadowToast.getTextOfLatestToast());
	}
}
