/*
 * Checks MainActivity as AppHost starts it. Before each test it writes one Funny and one Radio
 * item, whose titles are numeric character references, then serves and starts the app. After each
 * test it destroys the activity and stops the host. Expected texts go through
 * Html.fromHtml(...).toString(), so the shown strings must match that decoding exactly.
 */
package prisabex.biz.khmerfunnyvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.text.Html;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import voicehost.VoiceHost;

/** The start, the tabs and the menu, through MainActivity as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Given as character references; the tab labels must equal their decoded form.
	 */
	static final String FUNNY = "&#6047;&#6086;&#6043;&#6081;&#6020; &#6047;&#6086;&#6030;&#6078;&#6021;";
	static final String RADIO = "&#6044;&#6071;&#6033;&#6098;&#6041;&#6075; &#6038;&#6098;&#6042;&#6083;&#6047;&#6098;&#6031;&#6075;&#6016;";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private VoiceHost host;
	private ActivityController<MainActivity> app;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		Path data = folder.newFile("voices.tsv").toPath();
		// Each line holds Id, category, title and Status, separated by tabs. The row titles end in
		// " 1", so firstRow reads an item's title and not a tab label.
		AppHost.write(data, "1\tFunny\t" + FUNNY + " 1\tA", "2\tRadio\t" + RADIO + " 1\tA");
		host = AppHost.serve(data);
		app = AppHost.start();
		activity = app.get();
	}

	@After
	public void stop() {
		app.destroy();
		host.stop();
	}

	/**
	 * Returns the resource id that the ImageView's drawable was created from, read through its
	 * shadow, so icons are compared by id.
	 */
	private int drawable(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startShowsTheMainScreenAndSyncs() {
		TextView title = activity.findViewById(R.id.lbltitle);
		assertEquals(Html.fromHtml("&#6047;&#6076;&#6040;&#6021;&#6075;&#6021; &#6043;&#6078;&#6036;&#6090;&#6076;&#6031;&#6075;&#6020; &#6043;&#6081;&#6020; &#6026;&#6078;&#6040;&#6098;&#6036;&#6072;&#6047;&#6098;&#6031;&#6070;&#6036;&#6091; &#6021;&#6040;&#6098;&#6042;&#6080;&#6020;").toString(),
				title.getText().toString());
		assertNotNull(activity.KhmerUnicode);
		// assertSame requires the very typeface instance held in KhmerUnicode to be set on the
		// header.
		assertSame(activity.KhmerUnicode, title.getTypeface());

		ActionBar bar = activity.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(2, bar.getTabCount());
		assertEquals(Html.fromHtml(FUNNY).toString(), bar.getTabAt(0).getText().toString());
		assertEquals(Html.fromHtml(RADIO).toString(), bar.getTabAt(1).getText().toString());
		// Each tab shows a custom view, and its title TextView must carry the same typeface
		// instance.
		TextView tab = bar.getTabAt(1).getCustomView().findViewById(R.id.title);
		assertSame(activity.KhmerUnicode, tab.getTypeface());

		// These are the values before anything plays: both clocks read 00:00, seeking is off,
		// repeat is off and shuffle is on.
		assertEquals("00:00", ((TextView) activity.findViewById(R.id.lblposition)).getText().toString());
		assertEquals("00:00", ((TextView) activity.findViewById(R.id.lblduration)).getText().toString());
		assertFalse(activity.findViewById(R.id.SeekBar1).isEnabled());
		assertEquals(R.drawable.ic_action_repeatno, drawable(R.id.btnrepeat));
		assertEquals(R.drawable.ic_action_shuffle, drawable(R.id.btnplayall));
		assertNotNull(activity.findViewById(R.id.adView));

		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("Refresh", menu.findItem(R.id.action_refresh).getTitle().toString());
		assertEquals("Check for updates", menu.findItem(R.id.action_check_updates).getTitle().toString());
		// This toast ends the sync that ran during start, which AppHost.start already waited for.
		assertEquals("Successful!", ShadowToast.getTextOfLatestToast());
	}

	private String firstRow(int list) {
		ListView view = activity.findViewById(list);
		// Passing a null convertView makes the adapter build a fresh row, so the check reads the
		// adapter's data and not a row the list drew.
		TextView row = view.getAdapter().getView(0, null, view).findViewById(R.id.lbltitle);
		return row.getText().toString();
	}

	@Test
	public void tabsShowTheirOwnPage() {
		ActionBar bar = activity.getActionBar();
		CustomViewPager pager = activity.findViewById(R.id.pager);
		// Selecting a tab must move the pager itself, since the pager takes no swipes.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Html.fromHtml(RADIO + " 1").toString(), firstRow(R.id.listradio));

		bar.selectTab(bar.getTabAt(0));
		assertEquals(0, pager.getCurrentItem());
		assertEquals(Html.fromHtml(FUNNY + " 1").toString(), firstRow(R.id.listfunny));
	}

	@Test
	public void checkForUpdatesOpensTheStorePage() {
		shadowOf(activity).clickMenuItem(R.id.action_check_updates);
		// Clicking the menu item must start a VIEW intent to the store page named after the app's
		// package.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=prisabex.biz.khmerfunnyvoice", intent.getDataString());
	}
}
