/*
 * Sets up each test's device: external storage mounted on a temporary folder, async tasks run
 * inline, a fresh media store provider, and ConvertApplication's click and stop counters reset to
 * 0. The helpers open screens through Robolectric's full lifecycle, click views, read text, seed
 * media rows or MP3 files, and hand a VideoView a prepared player so screens act as if media
 * loaded. open and click idle the main looper after acting, so posted work is done before the
 * asserts.
 */
package com.synovel.vivaconvert;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** What the screen tests share: mounted storage, the media store, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File folder;
	MediaStoreRows rows;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		// Only the path of the MP3 folder; mp3 creates it on demand, and some tests rely on its
		// absence.
		folder = new File(tmp.getRoot(), "Video To Mp3 Conveter");
		// Runs async task work on the calling thread, so it is done by the time a click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registers MediaStoreRows for the media authority, so the app's media store queries reach
		// its table.
		rows = Robolectric.setupContentProvider(MediaStoreRows.class, "media");
		ConvertApplication.totalClick = 0;
		ConvertApplication.stopsongstopfinal = 0;
	}

	@After
	public void tearDown() {
		// Closes the in-memory database, dropping every row before the next test.
		rows.shutdown();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs the activity from create through resume; idling then runs anything posted
		// during that.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	static Intent assertOpens(Activity from, Class<?> screen) {
		// Takes the next started intent; when none was started, reading its component throws and
		// the test fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		// The decor view spans the whole window, so any view set on the activity is found.
		return text(activity.getWindow().getDecorView(), id);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	// VideoView never prepares by itself here: its shadow is handed a prepared player.
	static void prepare(Activity activity, String path, int duration) throws Exception {
		// Registers a duration for the path, which the shadow player needs before it can prepare
		// that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(duration, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		VideoView video = activity.findViewById(R.id.videoView1);
		// The VideoView's own duration is set apart from the player's.
		shadowOf(video).setDuration(duration);
		// Calls the screen's prepared listener directly, as the platform would once the media
		// loads.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
	}

	static VidViewer openViewer(String path, int duration) throws Exception {
		VidViewer viewer = open(VidViewer.class, new Intent().putExtra("videofilename", path));
		prepare(viewer, path, duration);
		return viewer;
	}

	static ConvertVidplayer openPlayer(int position, String... paths) throws Exception {
		// The player takes its list, index and path from ConvertApplication's static fields, not
		// from an intent.
		ConvertApplication.array = new ArrayList<>(Arrays.asList(paths));
		ConvertApplication.videofileint = position;
		ConvertApplication.output_filepreview_name = paths[position];
		ConvertVidplayer player = open(ConvertVidplayer.class, null);
		// Every track gets 20000 ms; the idle second lets the player's first updates run.
		prepare(player, paths[position], 20000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return player;
	}

	File mp3(String name, int size) throws Exception {
		// mkdir returns false when the folder already exists, which is fine here.
		folder.mkdir();
		File file = new File(folder, name);
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	static void insertVideo(String path, int duration) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, path);
		// The display name is the last part of the path.
		row.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
		row.put(MediaStore.Video.Media.SIZE, 1000);
		row.put(MediaStore.Video.Media.DURATION, duration);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
	}
}
