/*
 * Shows the list of books in a grid fed by a cursor loader over Knees.booksUri, and is the hub for
 * the rest of the app. onCreate reads the stored preferences and applies the night mode. For
 * launches carrying the Ref extra "Curtains" it counts runs, schedules the daily reminder once and
 * shows the rating prompt on set runs, then builds the toolbar and grid. When the loader delivers
 * rows, the grid scrolls near the last opened book, which a click stores before opening Chapters.
 * The options menu and the back-button exit dialog open the other screens and outside apps,
 * logging events through Analytics.
 */
package jewish.bible.english;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.preference.PreferenceManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jewish.bible.english.aboutburden.DwellingTheir;
import jewish.bible.english.activities.SubscriptionActivity;

public class MainActivity extends AppCompatActivity
					   implements LoaderManager.LoaderCallbacks<Cursor> {

	// activity variables
	TextView toolbarTitle, bookNumberView, bookNameView;
	SharedPreferences defaultPrefs, prefs;
	private boolean adsDisabled;
	GridView booksList;
	VerseCursorAdapter bookAdapter;
	public int bookTotal;
	/**
	 * Replaced by the Ref intent extra when one is present; "nulo" stands for no referrer, so the
	 * equals checks in onCreate never run on null.
	 */
	String referrer = "nulo";

	// preferences and parameters
	int fontSize, lastBook, runCount, themeMode, alarmEnabled, exitInterval;
	String alarmTime, translation;

	// data sources (provider's rows)
	String[] projection = {"_id", "nombre"};
	/**
	 * Given to the adapter alongside projection; the text bound into R.id.noOn is parsed back with
	 * Integer.parseInt in getView and the click handler, so it must hold digits only.
	 */
	int[] viewIds = {R.id.noOn, R.id.israEl};

	// helpers
	private AppUtils appUtils;
	private Analytics analytics;

	/**
	 * Ignores the id and bundle and always queries the whole books table with no projection,
	 * selection or sort order, so rows come in the provider's default order.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int op, Bundle bundle) {

		// declare URI
		Uri ur = Knees.booksUri;

		// load
		return new CursorLoader (this, ur, null, null, null, null);
	}
	/**
	 * Drops the adapter's hold on the old cursor when the loader discards it.
	 */
	@Override
	public void onLoaderReset (Loader <Cursor> loader) {

		// on nullify
		bookAdapter.swapCursor(null);
	}
	@Override
	public void onLoadFinished (Loader <Cursor> loader, Cursor cursor) {

		// swap resulting cursor into the adapter
		bookAdapter.swapCursor(cursor);

		// recall total
		bookTotal = cursor.getCount();

		// scroll to last selected book with deferred handler
		if (lastBook != 0) {
			// Done once the rows are loaded (a selection made on the still empty grid was lost);
			// post() then waits until the grid has been laid out.
			booksList.post(new Runnable() {
				// Backs off two positions so the stored book is not pinned to the top edge; e.g.
				// lastBook 10 selects position 8.
				public void run() {

					// set two before actual value for placement correction
					booksList.setSelection(lastBook - 2);
				}
			});
		}

		// save book total
		SharedPreferences.Editor editor = prefs.edit();
		// Persisted under "bookTotal" in BiblePreferences each time a load finishes.
		editor.putInt("bookTotal", bookTotal);
		editor.apply();
	}
	/**
	 * Replaces the default back behavior with a dialog offering exit, stay, or more apps;
	 * super.onBackPressed is never called, so back alone never finishes the activity.
	 */
	@Override public void onBackPressed () {

		// declare layout
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCancelable(true);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.exit_menu, null);
		final Button like = (Button) layout.findViewById(R.id.yes);
		final Button dislike = (Button) layout.findViewById(R.id.no);
		Button more = (Button) layout.findViewById(R.id.more);

		// render layout and show
		dlg.setContentView(layout);
		dlg.show();

		// positive (exit)
		like.setOnClickListener(new View.OnClickListener() {
			// Hands the exit to Analytics only when all four hold: a positive exit interval, a
			// connection, ads not turned off, and an application start state above 1. Otherwise
			// finishAffinity closes the task's activities and System.exit ends the process.
			@Override public void onClick(View v) {

				// dismiss dialog
				dlg.dismiss();

				// let analytics handle the exit, else close the app
				if (exitInterval > 0 && appUtils.isOnline()
					&& !adsDisabled
					&& ((Bible) getApplication()).getStartState() > 1) {
					analytics.handleExit(exitInterval);
				} else {
					finishAffinity();
					System.exit(0);
				}
			}
		});

		// negative
		dislike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// dismiss dialog
				dlg.dismiss();
			}
		});

		// other
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// dismiss dialog
				dlg.dismiss();

				// event & web app
				analytics.sendEvent("Exit menu", "Button", "More");
				// Opens the exit_url page in whichever app handles ACTION_VIEW, then closes the
				// task's activities without ending the process.
				Intent web = new Intent(Intent.ACTION_VIEW);
				web.setData(Uri.parse(getString(R.string.exit_url)));
				startActivity(web);

				// and exit
				finishAffinity();
			}
		});
	}
	/**
	 * The loader is started before the preferences are read. Its callbacks use prefs, lastBook and
	 * bookAdapter, all set later in this same method, and a CursorLoader delivers its result only
	 * after the activity has started.
	 */
	@Override protected void onCreate(Bundle state) {

		// inherited creation
		super.onCreate(state);
		setContentView(R.layout.activity_main);

		// app utils
		appUtils = new AppUtils();
		analytics = new Analytics();

		// initiate loader
		getSupportLoaderManager().initLoader(0, null, this);

		// get default preferences
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// get preferences
		prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		translation = prefs.getString("whosoevEr", "DEFAULT");
		fontSize = prefs.getInt("fontSize", 0);
		lastBook = prefs.getInt("lastBook", 0);
		runCount = prefs.getInt("numRun", 0);
		alarmEnabled = prefs.getInt("isAlarm", 0);
		themeMode = prefs.getInt("modType", 1);
		// The default is built from the hour and minute parts returned by AppUtils joined with a
		// colon. In this class the value is used only when the reminder is first scheduled.
		alarmTime = defaultPrefs.getString("verTime", appUtils.getDefaultTime()[0] + ":" + appUtils.getDefaultTime()[1]);
		String defaultExitInterval = getString(R.string.exit_inter);
		// The exit_inter resource must parse as a decimal integer, or Integer.parseInt throws
		// here.
		exitInterval = prefs.getInt("exits", Integer.parseInt(defaultExitInterval));
		adsDisabled = prefs.getBoolean("stiffnecKedsed", false);

		// set default values
		PreferenceManager.setDefaultValues(this, R.xml.pref, false);

		// set theme
		AppCompatDelegate.setDefaultNightMode (themeMode);

		// get received intent
		Bundle extras = getIntent().getExtras();
		// An extras bundle without Ref yields null from getString, which the next check turns into
		// "nulo".
		if (extras != null && !extras.isEmpty()) {
			referrer  = extras.getString("Ref");
		}
		if (referrer == null || referrer.isEmpty()) {

			// avoid nulls
			referrer = "nulo";
		}

		// analytics
		if (analytics.tracker != null) {
			analytics.tracker.trackScreen("Home");
		}
		// Only launches tagged "Curtains" are counted; any other referrer leaves numRun unchanged
		// and skips the reminder and rating steps.
		if (referrer.equals("Curtains")) {
			runCount += 1;

			// set in preferences
			prefs.edit().putInt("numRun", runCount).apply();

			// periodic event
			if (alarmEnabled == 0
					&& getResources().getString(R.string.notification).equals("1")) {

				// get hours and minutes
				String[] time = alarmTime.split(":");
				// E.g. "07:30" gives hours 7 and minutes 30, passed on as "7:30".
				int alarmMinutes = Integer.parseInt(time[1]);
				int alarmHours = Integer.parseInt(time[0]);
				// Runs only when the notification resource is "1" and isAlarm is still 0; isAlarm
				// is set to 1 right after, so later launches skip this block.
				appUtils.scheduleAlarm(alarmHours + ":" + alarmMinutes, "day");

				// mark
				prefs.edit().putInt("isAlarm", 1).apply();
			}
			// The rating dialog appears on the 3rd, 5th, 7th, 9th, 12th and 15th counted launch,
			// and only with a connection; later runs never show it from here.
			if ((runCount==3 || runCount==5 || runCount==7 || runCount==9 || runCount==12 || runCount==15) && appUtils.isOnline()
					&& referrer != null) {
				appUtils.showRateDialog(MainActivity.this);
			}
		}

		// navigation bar
		ActionBar toolbar = getSupportActionBar();
		// Swaps the default title for the custom toolbar layout so the title TextView can take the
		// click listener set at the end of onCreate.
		if (toolbar != null) {

			// set custom view
			LayoutInflater inflator = LayoutInflater.from(MainActivity.this);
			View v = inflator.inflate(R.layout.toolbar, null);
			toolbarTitle = (TextView) v.findViewById(R.id.toolbar_title);
			toolbar.setDisplayShowTitleEnabled(false);
			toolbar.setCustomView(v);
			toolbar.setDisplayShowCustomEnabled(true);

			// set title
			toolbarTitle.setText(getResources().getString(R.string.title));
		}

		// get grid view
		booksList = (GridView) findViewById(R.id.librosList);

		// initialize cursor adapter
		booksList.setAdapter(bookAdapter = new VerseCursorAdapter(this,
				R.layout.list_books, null, projection, viewIds, 0) {

					// get customized view on data-bind
					@Override public View getView(int position, View v, ViewGroup parent) {

						// default row view
						v = super.getView(position, v, parent);

						// get view references
						TextView bookIdView = (TextView) v.findViewById(R.id.noOn);
						TextView bookTitleView = (TextView) v.findViewById(R.id.israEl);
						ImageView bookCoverView = (ImageView) v.findViewById(R.id.book);

						// get position and title
						int bookId = Integer.parseInt(bookIdView.getText().toString());

						// localize book name
						CharSequence bookTitle = bookTitleView.getText();
						// Passes the raw provider name with the stored translation code to
						// AppUtils.formatText and shows the returned text.
						bookTitle = appUtils.formatText(String.valueOf(bookTitle), translation);
						// Each call sets one of the two tints because row views are recycled; a
						// reused view would otherwise keep the dark tint of the last opened book.
						bookTitleView.setText(bookTitle);

						// mark last reopened item
						if (bookId == lastBook) {

							// check last book item
							booksList.setItemChecked(position, true);

							// color change
							bookCoverView.setColorFilter(getResources().getColor(R.color.colorDarkGray));
						} else {

							// set default
							bookCoverView.setColorFilter(getResources().getColor(R.color.colorPrimary));
						}

						// done
						return v;
					}
		});

		// handle events
		booksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// book click
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// get view references
				bookNumberView = (TextView) view.findViewById(R.id.noOn);
				// Taken from the bound text of R.id.noOn; the same number is stored as lastBook
				// and sent to Chapters as the Book extra.
				Integer entry = Integer.valueOf(bookNumberView.getText().toString());
				bookNameView = (TextView) view.findViewById(R.id.israEl);
				String subtitle = bookNameView.getText().toString();

				// save selected book for later auto reopen position
				SharedPreferences.Editor editor = prefs.edit();
				// Only the preference is updated, not the lastBook field, so the dark cover tint
				// moves only after the activity is recreated and rereads lastBook in onCreate.
				editor.putInt("lastBook", entry);
				editor.apply();

				// mark selected row
				view.setSelected(true);

				// activity launch with entry position
				Intent intent = new Intent(MainActivity.this, Chapters.class);
				intent.putExtra("Book", entry);
				intent.putExtra("BookName", subtitle);
				startActivity(intent);
			}
		});

		// event on title
		toolbarTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// event
				analytics.sendEvent("Home title", "Click", "Play");

				// show rating prompt
				appUtils.showRateDialog(MainActivity.this);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// inflate the menu: this adds on the menu
		getMenuInflater().inflate(R.menu.home_menu, menu);

		// extended overflow menu
		getMenuInflater().inflate(R.menu.overflow_menu, menu);

		// get items
		MenuItem nightItem = menu.findItem(R.id.menu_night);
		MenuItem notesItem = menu.findItem(R.id.notes);

		// hide notes
		if (getResources().getString(R.string.notary).equals("0")) {
			// The notary resource acts as a switch: "0" hides the Notes entry, any other value
			// keeps it.
			notesItem.setVisible(false);
		}

		// initial title
		if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
			// The title names the mode the item will switch to, so it reads as day while night
			// mode is stored.
			nightItem.setTitle(getResources().getString(R.string.menu_day));
		}

		return true;
	}
	@Override
	public void onDestroy() {super.onDestroy();}
	/**
	 * Every branch that breaks sets intent, so the single startActivity after the switch always
	 * has one; branches that open nothing return early.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item clicks here

		Intent intent;

		// get Id
		int id = item.getItemId();

		// pick event
		switch (id) {

			case R.id.favorites:
				intent = new Intent(MainActivity.this, Favorites.class);
				break;
			case R.id.notes:
				intent = new Intent(MainActivity.this, Notes.class);
				break;
			case R.id.menu_night:

				// analytics
				analytics.sendEvent("Home menu", "Click", "Night");

				// toggle day/night mode
				if (themeMode == AppCompatDelegate.MODE_NIGHT_YES || themeMode != AppCompatDelegate.MODE_NIGHT_NO) {
					// Any stored mode other than MODE_NIGHT_NO, such as a follow-system value,
					// switches to day. Only MODE_NIGHT_NO (value 1, also the default read in
					// onCreate) switches to night.
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					themeMode = AppCompatDelegate.MODE_NIGHT_NO;
				} else {
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					themeMode = AppCompatDelegate.MODE_NIGHT_YES;
				}
				prefs.edit().putInt("modType", themeMode).apply();
				// Saved before recreate so the new instance reads the chosen mode from modType in
				// onCreate and applies it.
				recreate();
				return true;
			case R.id.menu_feedback:

				// analytics
				analytics.sendEvent("Home menu", "Click", "Feedback");

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { getResources().getString(R.string.email) });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						getResources().getString(R.string.feedback_title) + ": " + getPackageName());
				emailIntent.setType("message/rfc822");
				intent = Intent.createChooser(emailIntent,
						getResources().getString(R.string.feedback_client));
				break;
			case R.id.menu_ads:

				// analytics
				analytics.sendEvent("Home menu", "Click", "Remove ads");

				// If either billing resource string is empty, the click is consumed with nothing
				// opened.
				if (getResources().getString(R.string.product_id).equals("") ||
						getResources().getString(R.string.merchant_id).equals("")) {
					return true;
				}
				intent = new Intent(this, SubscriptionActivity.class);
				break;
			case R.id.menu_rateus:

				// analytics
				analytics.sendEvent("Home menu", "Click", "Rate Us");
				intent = new Intent(Intent.ACTION_VIEW);
				// A market: link, opened by whichever installed store app handles that scheme.
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				break;
			case R.id.menu_share:

				// analytics
				analytics.sendEvent("Home menu", "Click", "Share app");

				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra("android.intent.extra.SUBJECT",
						getResources().getString(R.string.share_app_title));
				share.putExtra(Intent.EXTRA_TEXT,
						getResources().getString(R.string.share_app_body) + "\n "
								+ "https://play.google.com/store/apps/details?id="
								+ getApplicationContext().getPackageName());
				share.setType("text/plain");
				intent = Intent.createChooser(share,
						getResources().getString(R.string.menu_share));
				break;
			case R.id.menu_more:
				analytics.sendEvent("Home menu", "Click", "More apps");
				intent = new Intent(Intent.ACTION_VIEW);
				String exitUrl = getResources().getString(R.string.exit_url);
				intent.setData(Uri.parse(exitUrl));
				break;
			case R.id.menu_settings:
				analytics.sendEvent("Home menu", "Click", "Settings");
				intent = new Intent(this, DwellingTheir.class);
				break;
			default:

				// and others not processed
				return true;
		}
		startActivity(intent);
		return true;
	}
	@Override public void onPause() {super.onPause();}
	@Override public void onResume() {super.onResume();}
}
