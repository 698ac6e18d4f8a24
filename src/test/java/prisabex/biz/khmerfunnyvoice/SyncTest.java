/*
 * Checks the voice list sync against the voice host. Each test rewrites or removes the data file
 * between syncs and then reads the activity's two lists or the database. Setup only serves four
 * items, and each test starts the app itself. Refresh counts the toasts before clicking, and a
 * sync ends with a new toast.
 */
package prisabex.biz.khmerfunnyvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import voicehost.VoiceHost;

/** The voice list synced from the voice host into SQLite, on start and from Refresh. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * The title contains '&', so the host sends it with '---'. The asserts require the stored
	 * title to come back exactly as written.
	 */
	static final String AMP_TITLE = "&#6047;&#6086;&#6043;&#6081;&#6020;";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Path data;
	private VoiceHost host;
	private ActivityController<MainActivity> app;

	@Before
	public void serve() throws Exception {
		data = folder.newFile("voices.tsv").toPath();
		AppHost.write(data, "1\tFunny\t" + AMP_TITLE + "\tA", "2\tRadio\tR2\tA", "3\tFunny\tF3\tA",
				"4\tRadio\tR4\tA");
		host = AppHost.serve(data);
	}

	@After
	public void stop() {
		// app stays null in databaseKeepsOneRowPerId, which never starts the activity.
		if (app != null)
			app.destroy();
		host.stop();
	}

	private static List<String> titles(List<clsItem> items) {
		List<String> titles = new ArrayList<>();
		for (clsItem item : items)
			titles.add(item.getTitle());
		return titles;
	}

	private void refresh() {
		int shown = ShadowToast.shownToastCount();
		shadowOf(app.get()).clickMenuItem(R.id.action_refresh);
		AppHost.awaitToast(shown);
	}

	@Test
	public void syncOnStartThenRefreshBringsChanges() throws Exception {
		app = AppHost.start();
		MainActivity activity = app.get();
		assertEquals("Successful!", ShadowToast.getTextOfLatestToast());
		// Items 1 and 3 are Funny and 2 and 4 are Radio, so each list holds its own category in Id
		// order.
		assertEquals(Arrays.asList(AMP_TITLE, "F3"), titles(activity.arrlistsfunny));
		assertEquals(Arrays.asList("R2", "R4"), titles(activity.arrlistsradio));

		// Id 3 renamed: with maxid 4 the host doesn't send it again.
		AppHost.write(data, "1\tFunny\t" + AMP_TITLE + "\tA", "2\tRadio\tR2\tI",
				"3\tFunny\tF3 renamed\tA", "4\tRadio\tR4\tA", "5\tFunny\tF5\tA");
		// With maxid 4 the feed holds item 5 (Id above 4) and item 2 (Status I). Item 2 leaves the
		// radio list, item 5 joins the funny list, and item 3 keeps its old title.
		refresh();
		assertEquals("Successful!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(AMP_TITLE, "F3", "F5"), titles(activity.arrlistsfunny));
		assertEquals(Arrays.asList("R4"), titles(activity.arrlistsradio));
	}

	@Test
	public void failedSyncsKeepTheStoredList() throws Exception {
		app = AppHost.start();
		MainActivity activity = app.get();

		AppHost.network(false);
		refresh();
		// Without a connected network the sync fails with this toast and the stored list stays.
		assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(AMP_TITLE, "F3"), titles(activity.arrlistsfunny));

		AppHost.network(true);
		// A missing data file makes the host answer 500, which gives the connection failure toast.
		Files.delete(data);
		refresh();
		assertEquals("Fail connection to server, please try again!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(AMP_TITLE, "F3"), titles(activity.arrlistsfunny));

		// Item 6's empty title makes the sync fail with a message that mentions getFirstChild().
		// Item 5, which comes before it in the feed, stays stored, and item 7, which comes after
		// it, does not.
		AppHost.write(data, "5\tFunny\tF5\tA", "6\tFunny\t\tA", "7\tFunny\tF7\tA");
		refresh();
		String message = ShadowToast.getTextOfLatestToast();
		assertNotEquals("Successful!", message);
		assertTrue(message, message.contains("getFirstChild()"));
		assertEquals(Arrays.asList(AMP_TITLE, "F3", "F5"), titles(activity.arrlistsfunny));
	}

	@Test
	public void databaseKeepsOneRowPerId() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		assertEquals(0, db.getMaxID());
		// On an empty table getMaxID is 0, and UpdateItem reports 0 rows changed.
		assertEquals(0, db.UpdateItem(new clsItem(9, "Funny", "F9", "A", false, 0, 0)));

		db.AddItem(new clsItem(9, "Funny", "F9", "A", false, 0, 0));
		assertEquals(1, db.getItemValidate(9));
		assertEquals(1, db.UpdateItem(new clsItem(9, "Radio", "R9", "A", false, 0, 0)));
		// Adding an Id that is already stored neither duplicates nor replaces it: the single row
		// keeps the updated Radio values.
		db.AddItem(new clsItem(9, "Funny", "again", "A", false, 0, 0));
		assertEquals(9, db.getMaxID());
		Cursor rows = db.getAllItems();
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		// Column 1 holds the category and column 2 the title.
		assertEquals("Radio", rows.getString(1));
		assertEquals("R9", rows.getString(2));
		rows.close();

		db.DeleteItem("9");
		assertEquals(0, db.getItemValidate(9));
		db.close();
	}
}
