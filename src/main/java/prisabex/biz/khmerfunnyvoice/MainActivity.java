/*
 * Plays short audio items streamed from addresses kept in a local database, listed in two
 * action-bar tabs that share one player bar (title, seek bar, position and duration labels).
 * Creating the options menu opens a spinner and runs SyncData, which fetches an XML feed keyed by
 * the highest stored id, inserts, updates or deletes rows, and then LoadData rebuilds both lists
 * and binds the current tab's ListView. A row's play button goes through onClick to PlaySound,
 * which marks that row, replaces the single MediaPlayer and Timer, and once prepared starts a
 * one-second tick. That tick moves the seek bar and, when playback has stopped, replays, moves on
 * or resets according to the repeat and shuffle flags kept in shared preferences. Switching tabs
 * after the first sync stops playback and clears the new tab's row states.
 */
package prisabex.biz.khmerfunnyvoice;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activity is the click listener for every row's play button (ItemAdaptor registers it) and
 * the tab listener for both action-bar tabs.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		ActionBar.TabListener {
	Dialog dialog;
	AdView adview;
	ImageView btnplayall, btnrepeat;
	Typeface KhmerUnicode;

	/**
	 * Spinner shown while a player prepares; it is closed by onPrepared or by VoiceErrorListener.
	 */
	ProgressDialog progloading;

	/**
	 * At most one player exists at a time; every path that releases it also sets it to null, and
	 * the tick and the seek listener check for null before using it.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();
	TextView lblposition, lblduration, lbltitle;
	SeekBar seekbartime;
	/**
	 * Created in onPrepared; cancelled and set to null whenever the player is replaced or fails.
	 */
	Timer timer;

	SharedPreferences prefs;
	/**
	 * These defaults match the defaults read from preferences in onCreate.
	 */
	Boolean pref_repeat = false;
	Boolean pref_shuffle = true;

	private CustomViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	/**
	 * Tab 1 uses this list and tab 0 uses arrlistsfunny; LoadData gives each item an index equal
	 * to its position in its own list.
	 */
	ArrayList<clsItem> arrlistsradio = new ArrayList<clsItem>();
	ArrayList<clsItem> arrlistsfunny = new ArrayList<clsItem>();

	// Tab titles
	private String[] tabs = {
			"&#6047;&#6086;&#6043;&#6081;&#6020; &#6047;&#6086;&#6030;&#6078;&#6021;",
			"&#6044;&#6071;&#6033;&#6098;&#6041;&#6075; &#6038;&#6098;&#6042;&#6083;&#6047;&#6098;&#6031;&#6075;&#6016;" };
	/**
	 * 0 or 1; it picks the list, adapter and ListView that onClick, PlaySound, the tick and
	 * LoadData work on.
	 */
	int TabSelectedIndex = 0;
	/**
	 * True only while the user drags the seek bar, so the tick's own setProgress calls never cause
	 * a seek.
	 */
	boolean _change = false;

	private final String DEV_HASH = "YOUR_DEV_HASH";
	ListView listfunny, listradio;

	ItemAdaptor adapterfunny, adapterradio;
	/**
	 * Position of the playing item in the current list, or -1. The tick reads a value of 0 or more
	 * with a stopped player as "the item has ended".
	 */
	int songplayid = -1;
	/**
	 * Set by VoiceErrorListener; PlaySound does nothing while it is true, and only onClick clears
	 * it, so automatic replay or advance cannot restart after a failure.
	 */
	boolean error = false;
	/**
	 * SyncData's onPreExecute and onPostExecute dereference it, so a sync may only start after
	 * onCreateOptionsMenu has assigned it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Shown only by onCreateOptionsMenu, but onPostExecute dismisses it after every sync,
	 * including refreshes.
	 */
	ProgressDialog progressBar;

	private int[] colors = { 0x30023fa5, 0x30fdec77 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showSplash(this, savedInstanceState);
        setContentView(R.layout.activity_main);
		
		adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID").build();
		adview.loadAd(adRequest);

		// Loaded once and applied to the player title, both tab titles and every list row.
		KhmerUnicode = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "font/Khmer.ttf");

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The saved flags decide the starting icons below and are read by the tick when an item
		// ends.
		pref_repeat = prefs.getBoolean(Preferences.PREF_REPEAT, false);
		pref_shuffle = prefs.getBoolean(Preferences.PREF_SHUFFLE, true);

		seekbartime = (SeekBar) findViewById(R.id.SeekBar1);
		lblposition = (TextView) findViewById(R.id.lblposition);
		lblduration = (TextView) findViewById(R.id.lblduration);
		lbltitle = (TextView) findViewById(R.id.lbltitle);

		lblposition.setText("00:00");
		lblduration.setText("00:00");

		lbltitle.setTypeface(KhmerUnicode);
		lbltitle.setText(Html
				.fromHtml("&#6047;&#6076;&#6040;&#6021;&#6075;&#6021; &#6043;&#6078;&#6036;&#6090;&#6076;&#6031;&#6075;&#6020; &#6043;&#6081;&#6020; &#6026;&#6078;&#6040;&#6098;&#6036;&#6072;&#6047;&#6098;&#6031;&#6070;&#6036;&#6091; &#6021;&#6040;&#6098;&#6042;&#6080;&#6020;"));

		btnrepeat = (ImageView) findViewById(R.id.btnrepeat);
		btnplayall = (ImageView) findViewById(R.id.btnplayall);

		if (pref_repeat == false)
			btnrepeat.setImageResource(R.drawable.ic_action_repeatno);
		else
			btnrepeat.setImageResource(R.drawable.ic_action_repeat);

		if (pref_shuffle == false)
			btnplayall.setImageResource(R.drawable.ic_action_shuffleno);
		else
			btnplayall.setImageResource(R.drawable.ic_action_shuffle);

		// Each toggle flips its flag, swaps the icon and commits at once so the next launch
		// restores it. The tick reads the field directly, so the change applies when the current
		// item ends.
		btnrepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pref_repeat == true) {
					btnrepeat.setImageResource(R.drawable.ic_action_repeatno);
					pref_repeat = false;
				} else {
					pref_repeat = true;
					btnrepeat.setImageResource(R.drawable.ic_action_repeat);
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Preferences.PREF_REPEAT, pref_repeat);
				editor.commit();
			}
		});

		btnplayall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pref_shuffle == true) {
					btnplayall.setImageResource(R.drawable.ic_action_shuffleno);
					pref_shuffle = false;
				} else {
					pref_shuffle = true;
					btnplayall.setImageResource(R.drawable.ic_action_shuffle);
				}

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Preferences.PREF_SHUFFLE, pref_shuffle);
				editor.commit();
			}
		});

		// Initilization
		viewPager = (CustomViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Adding Tabs
		for (int i = 0; i < tabs.length; i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.customertitle,
					null);
			((TextView) v.findViewById(R.id.title)).setTypeface(KhmerUnicode);
			((TextView) v.findViewById(R.id.title)).setText(Html
					.fromHtml(tabs[i]));
			actionBar.addTab(actionBar.newTab()
					.setText(Html.fromHtml(tabs[i])).setTabListener(this));
			actionBar.getTabAt(i).setCustomView(v);
		}

		// Seeking stays disabled until a player is prepared.
		seekbartime.setEnabled(false);
		seekbartime
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						_change = false;
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						_change = true;
					}

					// Progress is in whole seconds and seekTo takes milliseconds: progress 75
					// seeks to 75000 ms. It seeks only during a user drag while the player is
					// playing.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								if (_change == true)
									mediaPlayer.seekTo(progress * 1000);
							}
						}
					}
				});

	}

	@Override
	protected void onPause() {
		if (adview != null) {
			adview.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adview != null) {
			adview.resume();
		}
		super.onResume();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adview != null) {
			adview.destroy();
		}

		// Cancelling the timer and releasing the player keeps no tick or audio running past the
		// activity.
		if (timer != null)
			timer.cancel();

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imgplay:
			// The tag is the row position set in getView, which indexes the current tab's list.
			int index = Integer.parseInt(v.getTag().toString());
			if (TabSelectedIndex == 0) {
				// A second tap on the playing row stops it. songplayid is set to -1 before the
				// release, so the tick never reads the stop as the end of an item.
				if (arrlistsfunny.get(index).getPlayStatus()) {
					arrlistsfunny.get(index).setPlayStatus(false);
					((ImageView) v).setImageResource(R.drawable.ic_action_play);
					seekbartime.setEnabled(false);
					songplayid = -1;
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying())
							mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						if (timer != null)
							timer.cancel();
					}
				} else {
					// Clearing error lets a manual tap retry after a failed load.
					error = false;
					PlaySound(index);
				}
			} else {
				if (arrlistsradio.get(index).getPlayStatus()) {
					arrlistsradio.get(index).setPlayStatus(false);
					((ImageView) v).setImageResource(R.drawable.ic_action_play);
					seekbartime.setEnabled(false);
					songplayid = -1;

					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying())
							mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						if (timer != null)
							timer.cancel();
					}
				} else {
					error = false;
					PlaySound(index);
				}
			}
			break;
		}
	}

	/**
	 * Starts streaming the item at this position in the current tab's list. Needs connectivity and
	 * error false, otherwise nothing changes. Any previous player is released and it and the timer
	 * are dropped first, so only one tick loop runs.
	 */
	final void PlaySound(final int index) {
		clsItem song;
		if (TabSelectedIndex == 0)
			song = arrlistsfunny.get(index);
		else
			song = arrlistsradio.get(index);

		if (InternetAccess() == false)
			Toast.makeText(getApplicationContext(),
					"Required Internet to download the song!",
					Toast.LENGTH_SHORT).show();
		else {
			if (error == false) {
				lbltitle.setText(Html.fromHtml(song.getTitle()));
				song.setPlayStatus(true);
				song.setImage(R.drawable.ic_action_stop);
				if (TabSelectedIndex == 0) {
					// Matching by ID marks only the chosen item with the stop icon and playing
					// status and resets every other row; notifyDataSetChanged then redraws the
					// highlight.
					for (int i = arrlistsfunny.size() - 1; i >= 0; i--) {
						if (arrlistsfunny.get(i).getID() == song.getID()) {
							arrlistsfunny.get(i).setPlayStatus(true);
							arrlistsfunny.get(i).setImage(
									R.drawable.ic_action_stop);
						} else {
							arrlistsfunny.get(i).setPlayStatus(false);
							arrlistsfunny.get(i).setImage(
									R.drawable.ic_action_play);
						}
					}
					adapterfunny.notifyDataSetChanged();
				} else {
					for (int i = arrlistsradio.size() - 1; i >= 0; i--) {
						if (arrlistsradio.get(i).getID() == song.getID()) {
							arrlistsradio.get(i).setPlayStatus(true);
							arrlistsradio.get(i).setImage(
									R.drawable.ic_action_stop);
						} else {
							arrlistsradio.get(i).setPlayStatus(false);
							arrlistsradio.get(i).setImage(
									R.drawable.ic_action_play);
						}
					}
					adapterradio.notifyDataSetChanged();
				}

				// The labels are reset before the new item loads, so the previous item's time is
				// not shown.
				seekbartime.setProgress(0);
				lblposition.setText("00:00");
				lblduration.setText("00:00");

				// The old player and timer are torn down before the new player is created, so one
				// player and one tick exist at a time.
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying())
						mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				try {

					// The item's index equals its list position, which lets the tick compute the
					// next position and lets the list scroll to the row.
					songplayid = song.getIndex();
					if (TabSelectedIndex == 0)
						listfunny.smoothScrollToPosition(songplayid);
					else
						listradio.smoothScrollToPosition(songplayid);

					mediaPlayer.setDataSource(song.getAddress());
					// The listeners are attached after this call. Callbacks for a player created on
					// the main thread arrive through its looper, so they cannot run before this method
					// returns. A player whose source could not be set is not prepared.
					mediaPlayer.prepareAsync();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Cancelable, so the user can hide the spinner; loading goes on and onPrepared
				// still starts playback.
				progloading = new ProgressDialog(MainActivity.this);
				progloading.setCancelable(true);
				progloading.setMessage("Voice Loading ...");
				progloading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progloading.show();

				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								seekbartime.setEnabled(true);
								progloading.dismiss();
								mp.start();
								// The raw millisecond value is replaced below by the mm:ss form.
								lblduration.setText(String.valueOf(mp
										.getDuration()));
								int duration = mp.getDuration();

								// The duration is truncated to whole seconds: 125430 ms becomes
								// 125000, the seek bar max becomes 125, and the label reads 02:05.
								duration = duration - (duration % 1000);
								seekbartime.setMax(duration / 1000);
								seekbartime.setProgress(0);
								int second;
								String total;

								second = duration / 1000;

								DecimalFormat nft = new DecimalFormat("00");
								int minute = second / 60;
								second = second % 60;
								total = nft.format(minute) + ":"
										+ nft.format(second);
								lblduration.setText(total);

								// Once a second: update the position, or when
								// playback has ended repeat, go to the next
								// item, or reset the row
								timer = new Timer();
								// The task runs on the timer's thread, so all UI and player work
								// is sent to the main thread through runOnUiThread.
								timer.scheduleAtFixedRate(new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												if (mediaPlayer != null
														&& mediaPlayer
																.isPlaying()) {
													// Posted again to the label's queue, so the player
													// can be released before this runs, hence the null
													// check.
													lblposition.post(new Runnable() {
														@Override
														public void run() {
															if (mediaPlayer == null)
																return;
															seekbartime.setProgress(mediaPlayer
																	.getCurrentPosition() / 1000);
															int second = mediaPlayer
																	.getCurrentPosition() / 1000;
															int minute = second / 60;
															second = second % 60;
															DecimalFormat nft = new DecimalFormat(
																	"00");
															String current = nft
																	.format(minute)
																	+ ":"
																	+ nft.format(second);
															lblposition
																	.setText(current);
														}
													});
												} else {

													// This branch runs when the player has stopped. A
													// songplayid of 0 or more means the item ended by
													// itself rather than being stopped by a tap.
													if (songplayid >= 0
															&& (mediaPlayer == null || !mediaPlayer
																	.isPlaying())) {
														// Repeat is checked before shuffle. songplayid is
														// reset before the call, and PlaySound cancels this
														// timer and starts a fresh player and tick.
														if (pref_repeat == true) {
															int _index = songplayid;
															songplayid = -1;
															PlaySound(_index);
														} else {
															if (pref_shuffle == true) {
																// The next position wraps to the start: in a list of
																// 5 items, position 4 is followed by 0.
																int _id = songplayid + 1;
																if (TabSelectedIndex == 0) {
																	if (_id >= arrlistsfunny
																			.size()) {
																		_id = 0;
																	}
																} else {
																	if (_id >= arrlistsradio
																			.size()) {
																		_id = 0;
																	}
																}
																songplayid = -1;
																PlaySound(_id);
															} else {
																// With both flags off, the row's icon is reset and
																// the labels and bar show the end. songplayid is
																// left unchanged, so this branch runs again on each
																// tick until the player is replaced.
																if (TabSelectedIndex == 0) {
																	arrlistsfunny
																			.get(songplayid)
																			.setImage(
																					R.drawable.ic_action_play);
																	adapterfunny
																			.notifyDataSetChanged();
																} else {
																	arrlistsradio
																			.get(songplayid)
																			.setImage(
																					R.drawable.ic_action_play);
																	adapterradio
																			.notifyDataSetChanged();
																}
																lblposition
																		.setText(lblduration
																				.getText());
																seekbartime
																		.setProgress(seekbartime
																				.getMax());
															}
														}
													}
												}
											}
										});
									}
								}, 0, 1000);
							}
						});

				// On failure the listener releases the player, stops the tick and sets error.
				mediaPlayer.setOnErrorListener(new VoiceErrorListener(MainActivity.this));
			}
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * True until the first sync finishes, so tab selections during startup do not reset the lists
	 * or the player.
	 */
	boolean firsttime = true;

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
		// show respected fragment view
		TabSelectedIndex = tab.getPosition();
		viewPager.setCurrentItem(tab.getPosition());

		// After the first sync, a tab switch stops any playback, clears the player bar, and
		// rebinds and resets the newly selected tab's list.
		if (firsttime == false) {
			lbltitle.setText(Html
					.fromHtml("&#6047;&#6076;&#6040;&#6021;&#6075;&#6021; &#6043;&#6078;&#6036;&#6090;&#6076;&#6031;&#6075;&#6020; &#6043;&#6081;&#6020; &#6026;&#6078;&#6040;&#6098;&#6036;&#6072;&#6047;&#6098;&#6031;&#6070;&#6036;&#6091; &#6021;&#6040;&#6098;&#6042;&#6080;&#6020;"));
			seekbartime.setProgress(0);
			lblposition.setText("00:00");
			lblduration.setText("00:00");
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (TabSelectedIndex == 0) {
				// The ListView is looked up again because each tab's list lives in its own page of
				// the pager.
				listfunny = (ListView) findViewById(R.id.listfunny);
				adapterfunny = new ItemAdaptor(MainActivity.this, arrlistsfunny);
				listfunny.setAdapter(adapterfunny);
				for (int i = arrlistsfunny.size() - 1; i >= 0; i--) {
					arrlistsfunny.get(i).setPlayStatus(false);
					arrlistsfunny.get(i).setImage(R.drawable.ic_action_play);
				}
				adapterfunny.notifyDataSetChanged();
			} else if (TabSelectedIndex == 1) {
				listradio = (ListView) findViewById(R.id.listradio);
				adapterradio = new ItemAdaptor(MainActivity.this, arrlistsradio);
				listradio.setAdapter(adapterradio);

				for (int i = arrlistsradio.size() - 1; i >= 0; i--) {
					arrlistsradio.get(i).setPlayStatus(false);
					arrlistsradio.get(i).setImage(R.drawable.ic_action_play);
				}
				adapterradio.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		// Assigned before the sync starts, because SyncData's onPreExecute needs it.
		refreshMenuItem = menu.findItem(R.id.action_refresh);
		viewPager.setCurrentItem(0);
		progressBar = new ProgressDialog(MainActivity.this);
		progressBar.setCancelable(true);
		progressBar.setMessage("Updating Data ...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		// The first sync runs when the menu is created, after the spinner is shown.
		new SyncData().execute();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// set update data button from action bar
			refreshMenuItem = item;
			// A refresh runs without showing the spinner; the progress shows only in the menu
			// item's action view.
			new SyncData().execute();
			return true;
		case R.id.action_check_updates:
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Opens this package's store listing through the market URI scheme.
			i.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public boolean InternetAccess() {

		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connection only if a network typed WIFI or MOBILE is connected; other types
		// are ignored.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	private int getMaxID() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		// The highest stored id, sent to the feed as the maxid query parameter.
		int mid = dbHelper.getMaxID();
		dbHelper.close();
		return mid;
	}

	private void LoadData() {
		// Both lists are cleared and refilled from the cursor. Column 1 picks the list, and rows
		// whose category is neither "Funny" nor "Radio" are skipped.
		arrlistsradio.clear();
		arrlistsfunny.clear();

		DatabaseHelper dbHelper = new DatabaseHelper(this);
		try {
			Cursor c = dbHelper.getAllItems();
			if (c.moveToFirst()) {
				// Each list has its own counter, so an item's index is its position in that list,
				// not its row number in the cursor.
				int indexfunny = 0;
				int indexradio = 0;

				do {
					if (c.getString(1).equalsIgnoreCase("Funny")) {
						clsItem _item = new clsItem(c.getInt(0),
								c.getString(1), c.getString(2), c.getString(3),
								false, R.drawable.ic_action_play, indexfunny);
						arrlistsfunny.add(_item);
						indexfunny++;
					} else if (c.getString(1).equalsIgnoreCase("Radio")) {
						clsItem _item = new clsItem(c.getInt(0),
								c.getString(1), c.getString(2), c.getString(3),
								false, R.drawable.ic_action_play, indexradio);
						arrlistsradio.add(_item);
						indexradio++;
					}
				} while (c.moveToNext());
			}
			c.close();

		} catch (Exception ex) {
			// A load failure is shown as a dialog with the exception text; whatever rows were read
			// before the failure stay in the lists.
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(ex.toString());
			b.show();
		}
		dbHelper.close();

		// Only the current tab's ListView is bound here; the other tab is bound when it is
		// selected.
		if (TabSelectedIndex == 0) {
			listfunny = (ListView) findViewById(R.id.listfunny);
			adapterfunny = new ItemAdaptor(MainActivity.this, arrlistsfunny);
			listfunny.setAdapter(adapterfunny);
			adapterfunny.notifyDataSetChanged();
		} else if (TabSelectedIndex == 1) {
			listradio = (ListView) findViewById(R.id.listradio);
			adapterradio = new ItemAdaptor(MainActivity.this, arrlistsradio);
			listradio.setAdapter(adapterradio);
			adapterradio.notifyDataSetChanged();
		}
	}

	private void deleteItem(String _id) {
		DatabaseHelper dbhelp = new DatabaseHelper(this);
		dbhelp.DeleteItem(_id);
		dbhelp.close();
	}

	private void addNewItem(clsItem _item) {
		DatabaseHelper dbhelp = new DatabaseHelper(this);
		// Keyed on the item id: an existing row is updated and a new one is inserted, so an id
		// repeated by the feed does not make a duplicate.
		if (dbhelp.getItemValidate(_item.getID()) > 0)
			dbhelp.UpdateItem(_item);
		else
			dbhelp.AddItem(_item);

		dbhelp.close();
	}

	/**
	 * Holds the activity's own list, so changes made in PlaySound and onTabSelected show after
	 * notifyDataSetChanged.
	 */
	public class ItemAdaptor extends BaseAdapter {
		private Activity activity;
		private ArrayList<clsItem> items;
		private LayoutInflater inflater = null;

		public ItemAdaptor(Activity a, ArrayList<clsItem> _items) {
			activity = a;
			items = _items;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position rather than the item; callers use the position to index the list.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;

			// A recycled row view is reused, so every field below is set again for the new
			// position.
			if (convertView == null)
				vi = inflater.inflate(R.layout.item, null);

			TextView lbltitle = (TextView) vi.findViewById(R.id.lbltitle);
			ImageView imgplay = (ImageView) vi.findViewById(R.id.imgplay);

			// The tag carries the position that onClick reads; a recycled view gets its new
			// position here.
			imgplay.setOnClickListener(MainActivity.this);
			imgplay.setImageResource(items.get(position).getImage());
			imgplay.setTag(position);
			// Disable button so we can handle the onClick in the row
			// (convertView)
			imgplay.setFocusable(false);

			lbltitle.setTypeface(KhmerUnicode);
			lbltitle.setText(Html.fromHtml(items.get(position).getTitle()));

			// The playing row is tinted; all other rows are cleared to transparent.
			if (items.get(position).getPlayStatus() == true)
				vi.setBackgroundColor(Color.argb(100, 224, 221, 2));
			else
				vi.setBackgroundColor(Color.TRANSPARENT);

			return vi;
		}

	}

	/**
	 * The network fetch and the database writes run off the main thread. The result string is
	 * shown as a toast, and the lists are reloaded on the main thread.
	 */
	private class SyncData extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Replaces the refresh icon with a progress view until onPostExecute restores it.
			refreshMenuItem.setActionView(R.layout.action_progressbar);
			refreshMenuItem.expandActionView();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "Fail";

			try {

				if (InternetAccess()) {

					String xmllink = getString(R.string.xmladdress)
							+ "?maxid=" + String.valueOf(getMaxID());

					URL url = new URL(xmllink);
					URLConnection connection = url.openConnection();
					HttpURLConnection httpConnection = (HttpURLConnection) connection;
					int responseCode = httpConnection.getResponseCode();
					// Only HTTP 200 is parsed; any other code gives a failure message without
					// touching the database.
					if (responseCode == HttpURLConnection.HTTP_OK) {

						Calendar cl = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						sdf.format(cl.getTime());

						InputStream in = httpConnection.getInputStream();

						DocumentBuilder db = null;
						DocumentBuilderFactory dbf = null;
						dbf = DocumentBuilderFactory.newInstance();
						// Entity references in the feed are not expanded.
						dbf.setExpandEntityReferences(false);
						db = dbf.newDocumentBuilder();
						Document doc = db.parse(in);
						in.close();
						Element docEle = doc.getDocumentElement();

						// Each item must have title, Id, category and Status children with text. A
						// missing child or a non-numeric Id throws and ends the loop, and its
						// message becomes the result.
						NodeList nl = docEle.getElementsByTagName("item");

						if (nl != null && nl.getLength() > 0) {
							for (int i = 0; i < nl.getLength(); i++) {

								Element entry = (Element) nl.item(i);
								Element title = (Element) entry
										.getElementsByTagName("title")
										.item(0);
								Element Id = (Element) entry
										.getElementsByTagName("Id").item(0);
								Element category = (Element) entry
										.getElementsByTagName("category")
										.item(0);
								Element Status = (Element) entry
										.getElementsByTagName("Status")
										.item(0);

								// The feed writes '&' in titles as '---'
								clsItem _item = new clsItem(

								Integer.parseInt(Id.getFirstChild()
										.getNodeValue()), category
										.getFirstChild().getNodeValue(),
										title.getFirstChild()
												.getNodeValue()
												.replace("---", "&"),
										Status.getFirstChild()
												.getNodeValue(), false,
										R.drawable.ic_action_play, 0);

								// A status containing "I" removes the item
								if (Status.getFirstChild().getNodeValue()
										.contains("I"))
									deleteItem(Id.getFirstChild()
											.getNodeValue());
								else
									addNewItem(_item);

							}
						}

						// Reached only after every item has been applied.
						result = "Successful!";

					} else {
						result = "Fail connection to server, please try again!";
					}
					httpConnection.disconnect();

				} else {
					result = "No Internet Connection!";
				}
			} catch (MalformedURLException malformedEx) {
				malformedEx.printStackTrace();
				result = "Fail";
			} catch (IOException ioEx) {
			} catch (ParserConfigurationException e) {
			} catch (Exception ex) {
				// For any other exception, its message is shown as the toast text.
				result = ex.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();

			// The lists are reloaded whatever the result, so they always match the database.
			LoadData();
			refreshMenuItem.collapseActionView();
			refreshMenuItem.setActionView(null);
			progressBar.dismiss();
			// After the first sync, tab switches reset the lists and the player.
			firsttime = false;
		}

	}

}
