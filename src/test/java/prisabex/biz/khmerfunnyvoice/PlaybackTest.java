/*
 * Drives playback through the funny list's rows. Setup writes three Funny items and one Radio
 * item, and gives each clip's address 3000 ms of media. tap clicks the play image of a freshly
 * built row view, and the tests then read state from the shadow of activity.mediaPlayer. Waits run
 * the main looper with AppHost.idleUntil until the timer or the player's callbacks have acted.
 */
package prisabex.biz.khmerfunnyvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import voicehost.VoiceHost;

/** Play, stop, seek, repeat, shuffle and load errors, with three funny clips of 3 s each. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private VoiceHost host;
	private ActivityController<MainActivity> app;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		Path data = folder.newFile("voices.tsv").toPath();
		AppHost.write(data, "1\tFunny\tF1\tA", "2\tFunny\tF2\tA", "3\tFunny\tF3\tA", "4\tRadio\tR4\tA");
		// MediaInfo(3000, 0) means 3000 ms long and prepared with no delay. The duration label
		// therefore reads 00:03 and the seek bar's max is 3.
		for (int id = 1; id <= 4; id++)
			ShadowMediaPlayer.addMediaInfo(clip(id),
					new ShadowMediaPlayer.MediaInfo(3000, 0));
		host = AppHost.serve(data);
		app = AppHost.start();
		activity = app.get();
	}

	@After
	public void stop() {
		app.destroy();
		host.stop();
	}

	private static DataSource clip(int id) {
		// The address comes from clsItem.getAddress for an item built from the id alone, so the
		// registered clip matches the address the app asks for.
		return DataSource.toDataSource(new clsItem(id, "", "", "", false, 0, 0).getAddress());
	}

	private View row(int position) {
		ListView list = activity.findViewById(R.id.listfunny);
		// Builds a fresh row view each time, so icon and background reflect the adapter's current
		// state.
		return list.getAdapter().getView(position, null, list);
	}

	private void tap(int position) {
		row(position).findViewById(R.id.imgplay).performClick();
	}

	private static int drawable(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static int icon(View row) {
		return drawable(row.findViewById(R.id.imgplay));
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private DataSource playing() {
		return shadowOf(activity.mediaPlayer).getDataSource();
	}

	/** Lets the clip play to its end and waits for the timer tick that acts on it. */
	private void playToEnd() {
		MediaPlayer clip = activity.mediaPlayer;
		// Advancing the main looper's clock by the clip's 3000 ms lets the shadow player reach its
		// end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// && binds before ||, so the wait ends once a different player is playing or once the
		// position label reads 00:03.
		AppHost.idleUntil(() -> activity.mediaPlayer != clip && activity.mediaPlayer.isPlaying()
				|| label(R.id.lblposition).equals("00:03"));
	}

	@Test
	public void playShowsProgressThenStopEndsIt() throws InterruptedException {
		tap(1);
		// The progress dialog is already up right after the tap, before preparation completes.
		assertEquals("Voice Loading ...",
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		AppHost.idleUntil(() -> activity.mediaPlayer.isPlaying());
		assertEquals(clip(2), playing());
		assertEquals("00:03", label(R.id.lblduration));
		SeekBar seek = activity.findViewById(R.id.SeekBar1);
		assertTrue(seek.isEnabled());
		assertEquals(3, seek.getMax());
		assertEquals(R.drawable.ic_action_stop, icon(row(1)));
		// The playing row is highlighted with a background that is not transparent.
		assertNotEquals(Color.TRANSPARENT, ((ColorDrawable) row(1).getBackground()).getColor());
		assertEquals(R.drawable.ic_action_play, icon(row(0)));

		// One second on the looper clock makes the next timer tick report 00:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		AppHost.idleUntil(() -> label(R.id.lblposition).equals("00:01"));

		// Stops between the next tick and the label update that the tick posts.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Sleeps until the main looper has work queued, which is the next tick posting, without
		// running it early.
		while (main.isIdle())
			Thread.sleep(10);
		main.runOneTask();
		View playing = row(1);
		playing.findViewById(R.id.imgplay).performClick();
		// Idling after the stop runs what the tick still had queued. The asserts show the player
		// stays null and the seek bar stays disabled.
		main.idle();
		assertNull(activity.mediaPlayer);
		assertFalse(seek.isEnabled());
		assertEquals(R.drawable.ic_action_play, icon(playing));
	}

	@Test
	public void stopWhileLoadingKeepsTheClipFromStarting() {
		tap(1);
		MediaPlayer loading = activity.mediaPlayer;
		// The second tap on the same row arrives while the clip is still preparing.
		tap(1);
		shadowOf(Looper.getMainLooper()).idle();
		// END is the state a player reaches after release, so the clip that was loading has been
		// released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(loading).getState());
	}

	@Test
	public void draggingTheSeekBarSeeks() {
		tap(0);
		AppHost.idleUntil(() -> activity.mediaPlayer.isPlaying());
		SeekBar seek = activity.findViewById(R.id.SeekBar1);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		seek.setProgress(2);
		drag.onStopTrackingTouch(seek);
		// Seek bar progress counts seconds: progress 2 becomes a seek to 2000 ms, read as the
		// shadow's pending seek.
		assertEquals(2000, shadowOf(activity.mediaPlayer).getPendingSeek());
	}

	@Test
	public void repeatIsSavedAndReplaysTheClip() {
		activity.findViewById(R.id.btnrepeat).performClick();
		assertEquals(R.drawable.ic_action_repeat, drawable(activity.findViewById(R.id.btnrepeat)));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(Preferences.PREF_REPEAT, false));
		ActivityController<MainActivity> again =
				Robolectric.buildActivity(MainActivity.class).create();
		assertEquals(R.drawable.ic_action_repeat, drawable(again.get().findViewById(R.id.btnrepeat)));
		again.destroy();

		tap(1);
		AppHost.idleUntil(() -> activity.mediaPlayer.isPlaying());
		playToEnd();
		// With repeat on, the end of clip 2 starts clip 2 again.
		assertEquals(clip(2), playing());
		assertTrue(activity.mediaPlayer.isPlaying());
	}

	@Test
	public void shuffleMovesToTheNextRowAndWraps() {
		tap(1);
		AppHost.idleUntil(() -> activity.mediaPlayer.isPlaying());
		MediaPlayer ended = activity.mediaPlayer;
		playToEnd();
		// Shuffle is on from the start. The end of row 1, clip 2, starts clip 3 and releases the
		// player that ended.
		assertEquals(clip(3), playing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());
		playToEnd();
		// Clip 3 is in the last funny row, so its end wraps round to clip 1.
		assertEquals(clip(1), playing());

		activity.findViewById(R.id.btnplayall).performClick();
		assertEquals(R.drawable.ic_action_shuffleno, drawable(activity.findViewById(R.id.btnplayall)));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(Preferences.PREF_SHUFFLE, true));
		playToEnd();
		// With shuffle off nothing follows clip 1: row 0 shows the play icon again and the clock
		// stays at 00:03.
		assertEquals(R.drawable.ic_action_play, icon(row(0)));
		assertEquals("00:03", label(R.id.lblposition));
		assertFalse(activity.mediaPlayer.isPlaying());
	}

	@Test
	public void switchingTabsStopsPlayback() {
		tap(0);
		AppHost.idleUntil(() -> activity.mediaPlayer.isPlaying());
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		// Changing tab drops the player and resets both clocks and the seek bar to zero.
		assertNull(activity.mediaPlayer);
		assertEquals("00:00", label(R.id.lblposition));
		assertEquals("00:00", label(R.id.lblduration));
		assertEquals(0, ((SeekBar) activity.findViewById(R.id.SeekBar1)).getProgress());
		assertTrue(label(R.id.lbltitle).startsWith("\u179f"));
	}

	@Test
	public void aClipWhoseAddressIsRefusedIsNotPrepared() {
		// setDataSource throws for clip 1's address, so the player stays IDLE and prepare is never
		// reached.
		ShadowMediaPlayer.addException(clip(1), new IOException());
		tap(0);
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.mediaPlayer).getState());
	}

	@Test
	public void aClipThatFailsToLoadCanBeTriedAgain() {
		// A preparation delay of -1 means the shadow player never completes preparation, so only
		// the error listener invoked next ends the load.
		ShadowMediaPlayer.addMediaInfo(clip(1),
				new ShadowMediaPlayer.MediaInfo(3000, -1));
		tap(0);
		shadowOf(activity.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("Problem on loading the voice!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.SeekBar1).isEnabled());
		// After the error the player is cleared, and tapping another row starts its clip normally.
		assertNull(activity.mediaPlayer);

		tap(1);
		AppHost.idleUntil(() -> activity.mediaPlayer.isPlaying());
		assertEquals(clip(2), playing());
	}
}
