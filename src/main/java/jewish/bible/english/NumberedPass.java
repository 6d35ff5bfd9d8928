/*
 * Shows a grid of books loaded by a CursorLoader from one of three content URIs, picked by three
 * tab views, and opens PeopleAbominations with the tapped book's row id and name. onCreate reads
 * the saved tab, book, run count and night mode. On launches tagged "Splash" or "IntroActivity" it
 * bumps the run counter, which decides whether the alarm is scheduled and which dialogs appear.
 * selectTab sets actualUri and the tab highlight, and the loader (id 112) is then started or
 * restarted, so onCreateLoader queries actualUri and onLoadFinished swaps the result into the
 * adapter. Swipes and tab clicks share one path through performClick, and onResume consumes a
 * pending "ExtraData" route once.
 */
package jewish.bible.english;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

import adapter.BookAdapter;
import base.BaseActivity;
import gesture.ChapterSwipeListener;
import jewish.bible.english.aboutburden.AnalyticsTracker;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.aboutburden.DwellingTheir;
import jewish.bible.english.aboutburden.GileadCountry;
import jewish.bible.english.psalmbeginning.BrookKing;
import jewish.bible.english.activities.SubscriptionActivity;
import jewish.bible.english.psalmbeginning.HiviteJerusalem;
import jewish.bible.english.activities.NotesActivity;
import jewish.bible.english.psalmbeginning.PeopleAbominations;
import jewish.bible.english.activities.FavoritesActivity;

public class NumberedPass extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Cursor adapter that binds column "nombre" of each row into view xbenjaminProphesy; it starts
	 * with no cursor and gets one from onLoadFinished.
	 */
	private BookAdapter mAdapter;
	private TextView title;
	private GridView listView;

	/**
	 * Parsed in onCreate from the etabernacleStranger string resource and used by selectTab as the
	 * offset between books of the first tabs and the vabilitySeventh tab; below 30 it also hides
	 * the ad wrapper.
	 */
	public static int totalBooks;
	/**
	 * Integer read from "fontSize" and turned into a scale in onResume by text concatenation, e.g.
	 * 2 gives "1.2f", which is 1.2.
	 */
	private int fontSize;
	/**
	 * Saved book id from "lastBook". It is read in onCreate and updated by each tap, so tab
	 * switches scroll to the book opened last.
	 */
	private int chapQuant;
	/**
	 * Passed straight to setDefaultNightMode, so 1 and 2 match AppCompatDelegate.MODE_NIGHT_NO and
	 * MODE_NIGHT_YES; the night menu item flips between these two and saves the value under
	 * "modType".
	 */
	private int modType;

	/**
	 * When true, the exit dialog's "yes" button skips the exit ad and leaves the app at once.
	 */
	private boolean isPurchased;

	/**
	 * Per-screen preference file that config.getPrefs picks from the class's simple name; all
	 * saved state of this screen is read from and written to it.
	 */
	private SharedPreferences prefs;
	private TextView tabOne ,tabTwo, tabThree, textView;

	/**
	 * One editor shared by the tab and item click listeners; each put is followed by apply, so
	 * writes are saved without blocking.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Value passed to showExitAd; at zero or below, leaving through the exit dialog never shows an
	 * ad. Its default comes from the dshallechethBrought string resource.
	 */
	private int exits;
	private Context mContext;
	private AppCompatActivity host;
	private BookAdapter.Callback selectedAction;

	private final String[] from = new String[] {"nombre" };
	private final int[] to = new int[] {R.id.xbenjaminProphesy};
	/**
	 * Value of the "Ref" launch extra, set to "nulo" when the extra is absent or empty so the
	 * later equals calls never run on null.
	 */
	private String mRefExtra = "nulo";

	private Dialog exitDialog, toolDialog, playDialog;

	private final AnalyticsTracker tracker = AnalyticsTracker.instance;

	/**
	 * Content URI of the current tab. navigateTab compares it by reference, so it must always be
	 * one of the three GileadCountry fields, not an equal copy.
	 */
	private Uri actualUri;
	private final AppHelper config = AppHelper.instance;

	/**
	 * Detaches the cursor from the adapter and closes the old one so the grid holds no cursor once
	 * the loader's data is gone.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (mAdapter != null) {
			  Cursor oldCursor = mAdapter.swapCursor(null);
			    if (oldCursor != null) {
			        oldCursor.close();  // Liberar el cursor antiguo
			    }
		}
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, Cursor cursor) {
		// swapCursor hands back the previous cursor without closing it; a CursorLoader closes the
		// cursors it replaces itself.
		if (!cursor.isClosed()) {
			mAdapter.swapCursor(cursor);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.israel_contended);

		// Both fields point at this activity; host is used for the LoaderManager and for the
		// isFinishing check before the exit dialog is shown.
		mContext = this;
		host = this;

		// Each init runs only while its Bible flag still reports it as not done.
		if (!Bible.adsInitialized) {
			config.initServices(getApplicationContext());
		}

		if (!Bible.billingInitialized)
			config.initExtraServices(mContext.getApplicationContext());

		config.setupWindow(mContext, getWindow());

		tabOne = findViewById(R.id.hdepartingInheritance);
		tabTwo = findViewById(R.id.cplaceHewers);
		tabThree = findViewById(R.id.vabilitySeventh);

		// Throws NumberFormatException if the resource does not hold a plain integer.
		totalBooks = Integer.parseInt(mContext.getString(R.string.etabernacleStranger));

		LinearLayout adWrapper = findViewById(R.id.wstumblingbloHegoats);
		if (totalBooks < 30) adWrapper.setVisibility(View.GONE);

		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Read from the per-screen file, unlike the permission flags below, which go to the
		// default preferences.
		prefs = config.getPrefs(mContext, getClass().getSimpleName());
		Bible.translationName = prefs.getString("pazmthighveinArameans", "DEFAULT");

		fontSize = prefs.getInt("fontSize", 0);
		chapQuant = prefs.getInt("lastBook", 0);
		// The default matches tabOne's name, which selectTab handles in its default branch.
		String lastTab = prefs.getString("lastTab", "hdepartingInheritance");
		int intRuns = prefs.getInt("numRun", 0);
		int isAlarm = prefs.getInt("isAlarm", 0);
		modType = prefs.getInt("modType", 1);
		// Default alarm time is built as "hour:minute" from the two parts of
		// config.getDefaultTime().
		String pref_key_ver_time = defaultPrefs.getString("verTime", config.getDefaultTime()[0] + ":" + config.getDefaultTime()[1]);
		exits = prefs.getInt("exits", Integer.parseInt(getString(R.string.dshallechethBrought)));

		isPurchased = prefs.getBoolean("isPurchased", false);
		extraData = prefs.getString("ExtraData", "");

		// Verificar permisos de Location
		boolean locationPermission = EasyPermissions.hasPermissions(host.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

		// Verificar permisos de Read Phone State
		boolean statePermission = EasyPermissions.hasPermissions(host.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);

		// Verificar permisos de Overlay
		boolean overlayPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mContext);

		// Guardar en SharedPreferences
		defaultPrefs.edit().putBoolean("pref_perm_location", locationPermission).apply();
		defaultPrefs.edit().putBoolean("pref_perm_state", statePermission).apply();
		defaultPrefs.edit().putBoolean("pref_perm_overlay", overlayPermission).apply();

		// Configurar preferencias por defecto
		PreferenceManager.setDefaultValues(this, R.xml.pref, false);

		editor = prefs.edit();
		AppCompatDelegate.setDefaultNightMode(modType);

		Bundle extras = getIntent().getExtras();
		if (extras != null && !extras.isEmpty()) {
			mRefExtra = extras.getString("Ref");
		}

		// Verifica el valor de mRefExtra y asigna "nulo" si es null o está vacío
		if (mRefExtra == null || mRefExtra.isEmpty()) {
			mRefExtra = "nulo";
		}

		// Solo trackear si el tracker no es null
		if (tracker != null) {
			tracker.trackScreen(this, "Home");
		}

		// Only launches tagged "Splash" or "IntroActivity" count as runs, so a screen rotation or
		// a recreate after the night toggle does not raise "numRun".
		if (mRefExtra.equals("Splash") || mRefExtra.equals("IntroActivity")) {
			int val = intRuns + 1;
			prefs.edit().putInt("numRun", val).apply();

			// The alarm is scheduled once: isAlarm is saved as 1, so later runs skip this block,
			// and it also needs the ckingsInheritance resource to equal "1".
			if (isAlarm == 0) {
				if (getResources().getString(R.string.ckingsInheritance).equals("1")) {
					String[] time = pref_key_ver_time.split(":");
					int minute_val = Integer.parseInt(time[1]);
					int hour_val = Integer.parseInt(time[0]);
					String hour = (hour_val) + ":" + (minute_val);
					config.scheduleAlarm(1, hour, mContext, "day", "againstgileadite.ForthMidianites", 1, "verTime");
					prefs.edit().putInt("isAlarm", 1).apply();
				}
			}

			// Even runs from 2 upward (2, 4, 6, …) create the tool dialog.
			if ((val >= 2) && (val % 2 == 0))
				toolDialog = config.createDialog(mContext, "tool");

			// Listed runs create the play dialog only when online; all of them are odd, so a run
			// never gets both the tool and the play dialog, e.g. run 4 gets the tool dialog and
			// run 5 the play dialog.
			if (val == 3 || val == 5 || val == 7 || val == 11 || val == 15 ||
					val == 19 || val == 23 || val == 27 || val == 33 || val == 39 || val == 45) {
				if (config.isOnline(mContext) && mRefExtra != null && tracker != null) {
					playDialog = config.createPlayDialog(mContext, this);
				}
			}
		}

		final ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			LayoutInflater inf = LayoutInflater.from(this);
			// The custom action bar view holds the title, which gets a click listener further
			// down.
			@SuppressLint("InflateParams") View cView = inf.inflate(R.layout.thousand_forgiven, null);
			title = cView.findViewById(R.id.xpestilenceSkilfully);
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setCustomView(cView);
			actionbar.setDisplayShowCustomEnabled(true);
			actionbar.setElevation(0f);
			title.setText(getResources().getString(R.string.qtodayNumbered));
		}

		listView = findViewById(R.id.vaskethArd);
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		// selectTab must run before initLoader because onCreateLoader reads actualUri; if it were
		// still null, the loader would fall back to bookUri.
		selectTab(lastTab, listView);

		LoaderManager.getInstance(host).initLoader(112, null, this);
		
		final int flags = SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER;
		// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter listen for changes to its current
		// cursor.
		mAdapter = new BookAdapter(mContext, R.layout.awake_three, null, from, to, flags) {
		};
		listView.setAdapter(mAdapter);

		// Each tab click scrolls, saves the tab name, sets actualUri through selectTab and then
		// restarts loader 112. The restart is needed because only a new CursorLoader picks up the
		// new URI.
		tabOne.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				config.smoothScrollGrid(listView, 1000);

				editor.putString("lastTab", "hdepartingInheritance").apply();

				selectTab("hdepartingInheritance", listView);

				LoaderManager.getInstance(host).restartLoader(112, null, NumberedPass.this);
			}
		});

		tabTwo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				config.smoothScrollGrid(listView, 1000);

				editor.putString("lastTab", "cplaceHewers").apply();

				selectTab("cplaceHewers", listView);

				LoaderManager.getInstance(host).restartLoader(112, null, NumberedPass.this);
			}
		});

		tabThree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				config.smoothScrollGrid(listView, 1000);

				editor.putString("lastTab", "vabilitySeventh").apply();

				selectTab("vabilitySeventh", listView);

				LoaderManager.getInstance(host).restartLoader(112, null, NumberedPass.this);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// The id is the row id the cursor adapter reports from the "_id" column. It is
				// saved as both chapQuant and "lastBook" in one expression, so the next selectTab
				// scrolls back to this book.
				textView = v.findViewById(R.id.xbenjaminProphesy);
				String bookName = textView.getText().toString();

				editor.putInt("lastBook", chapQuant = (int) id).apply();

				v.setSelected(true);

				Intent intent = new Intent(NumberedPass.this, PeopleAbominations.class);
				intent.putExtra("Book", (int) id);
				intent.putExtra("BookName", bookName);
				startActivity(intent);
			}
		});

		// Tapping the title logs an event and opens the play dialog again, but only when the
		// tracker exists.
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tracker != null) {
					tracker.logEvent(mContext, "Home title", "Click", "Play");
					playDialog = config.createPlayDialog(mContext, NumberedPass.this);
				}
			}
		});

		// A right swipe moves to the previous tab and a left swipe to the next; both go through
		// performClick, so they save and reload exactly like a tap.
		listView.setOnTouchListener(new ChapterSwipeListener(NumberedPass.this) {
			@Override
			public void onSwipeRight() {
				navigateTab("prev");
			}

			@Override
			public void onSwipeLeft() {
				navigateTab("next");
			}
		});

		// Passes the application instance from Bible.getInstance to config.startSession as the
		// last step of setup.
		config.startSession(Bible.getInstance());

	}
	
	/**
	 * Runs 500 ms later and does nothing for position 0 or below. Otherwise it selects position −
	 * 1 and smooth-scrolls position − 2 to the top over 120 ms, e.g. position 5 selects item 4
	 * with item 3 at the top.
	 */
	public void scrollGridTo(final GridView grid, final int position) {
	    if (grid != null) {
	        grid.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                if (position > 0) {
	                    grid.setSelection(position - 1);
	                    grid.smoothScrollToPositionFromTop(position - 2, 0, 120);
	                }
	            }
	        }, 500);
	    }
	}

	/**
	 * Highlights the named tab, clears the other two and sets actualUri; any unknown name falls to
	 * the default branch (tabOne, bookUri). The scroll target comes from chapQuant and totalBooks.
	 */
	public void selectTab(String tabName, GridView grid) {
	    switch (tabName) {
	        case "cplaceHewers":
	            tabTwo.setBackgroundResource(R.drawable.great_blood);
	            tabThree.setBackgroundResource(0);
	            tabOne.setBackgroundResource(0);
	            tabOne.setTextColor(Color.WHITE);
	            tabThree.setTextColor(Color.WHITE);
	            tabTwo.setTextColor(getResources().getColor(R.color.uinnermostService));
	            actualUri = GileadCountry.getInstance().booksOldUri;
	            // A saved book beyond totalBooks does not belong to this tab, so the call passes
	            // 0, which scrollGridTo ignores.
	            if (chapQuant > totalBooks) {
	                scrollGridTo(grid, 0);
	                return;
	            }
	            break;
	        case "vabilitySeventh":
	            tabThree.setBackgroundResource(R.drawable.great_blood);
	            tabOne.setBackgroundResource(0);
	            tabTwo.setBackgroundResource(0);
	            tabOne.setTextColor(Color.WHITE);
	            tabThree.setTextColor(getResources().getColor(R.color.uinnermostService));
	            tabTwo.setTextColor(Color.WHITE);
	            actualUri = GileadCountry.getInstance().booksNewUri;
	            // e.g. with totalBooks 30 and chapQuant 35 the grid scrolls to 5; a chapQuant
	            // below 30 passes 0, so the grid stays where it is.
	            if (chapQuant < totalBooks) {
	                scrollGridTo(grid, 0);
	                return;
	            }
	            // Posición relativa al primer libro de esta pestaña
	            scrollGridTo(grid, chapQuant - totalBooks);
	            return;
	        default:
	            tabOne.setBackgroundResource(R.drawable.great_blood);
	            tabThree.setBackgroundResource(0);
	            tabTwo.setBackgroundResource(0);
	            tabOne.setTextColor(getResources().getColor(R.color.uinnermostService));
	            tabThree.setTextColor(Color.WHITE);
	            tabTwo.setTextColor(Color.WHITE);
	            actualUri = GileadCountry.getInstance().bookUri;
	            break;
	    }
	    scrollGridTo(grid, chapQuant);
	}

	/**
	 * @param action The navigation action, either "next" or "prev"
	 * Function to handle tab navigation (next or previous)
	 */
	public void navigateTab(String action) {
	    // Cycles the tabs: next goes bookUri → booksOldUri → booksNewUri → bookUri, and prev goes
	    // the other way. Any other action, or a URI that matches none of the three, does nothing.
	    switch (action) {
	        case "next":
	            if (actualUri == GileadCountry.getInstance().bookUri) {
	                tabTwo.performClick();
	            } else if (actualUri == GileadCountry.getInstance().booksOldUri) {
	                tabThree.performClick();
	            } else if (actualUri == GileadCountry.getInstance().booksNewUri) {
	                tabOne.performClick();
	            }
	            break;
	        case "prev":
	            if (actualUri == GileadCountry.getInstance().bookUri) {
	                tabThree.performClick();
	            } else if (actualUri == GileadCountry.getInstance().booksOldUri) {
	                tabOne.performClick();
	            } else if (actualUri == GileadCountry.getInstance().booksNewUri) {
	                tabTwo.performClick();
	            }
	            break;
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.power_behold, menu);

		MenuItem item_night = menu.findItem(R.id.menu_night);
		MenuItem item_storemenu = menu.findItem(R.id.menu_store);
		MenuItem item_videomenu = menu.findItem(R.id.menu_video);
		
	    // The store and video items stay visible only while config reports the "str" and "vid"
	    // features enabled.
	    if (!config.isFeatureEnabled(mContext, "str")) {
	        item_storemenu.setVisible(false);  // Oculta ítem de menú
	    }
	    if (!config.isFeatureEnabled(mContext, "vid")) {
	        item_videomenu.setVisible(false);  // Oculta ítem de menú
	    }
		
		// In night mode (2) the night item shows the emountainVillages string instead of its
		// default title.
		if (modType == 2)
			item_night.setTitle(getResources().getString(R.string.emountainVillages));

		return true;
	}

	@Override
	public void onDestroy() {
	    super.onDestroy(); // Primero llamar al método de la clase base

	    // Called right after the base class's onDestroy.
	    config.releaseResources(false, this);

	    if (extraData != null) {
	        extraData = null;
	    }

	    // Limpiar adaptadores
	    if (listView != null) {
	        // Removing the adapter and its cursor lets neither the grid nor the adapter keep data
	        // from the destroyed activity.
	        listView.setAdapter(null);
	    }

	    if (mAdapter != null) {
	        mAdapter.swapCursor(null);
	    }

	    // Limpiar objetos de datos
	    if (selectedAction != null) {
	        selectedAction = null;
	    }

	    // Liberar diálogos
	    if (exitDialog != null) {
	        // Each dialog that was created is dismissed and cancelled so none is left attached to
	        // the finished window.
	        exitDialog.dismiss();
	        exitDialog.cancel();
	    }

	    if (playDialog != null) {
	        playDialog.dismiss();
	        playDialog.cancel();
	    }

	    if (toolDialog != null) {
	        toolDialog.dismiss();
	        toolDialog.cancel();
	    }

	    // Limpiar ExtraData en SharedPreferences
	    SharedPreferences prefs = getApplicationContext()
	            .getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
	    // The local prefs here is the file named "BiblePreferences", not the per-screen field, and
	    // "ExtraData" is cleared in it.
	    prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Most branches only build an intent and fall through to the single startActivity at the
		// end. The night, rate, share, store and video branches, an ads item with empty ids, and
		// unknown items return early.
		Intent intent = null;
		int id = item.getItemId();

		if (id == R.id.menu_fav) {

			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Favorites");
			}

			intent = new Intent(this, FavoritesActivity.class);

		} else if (id == R.id.menu_notes) {

			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Notes");
			}

			intent = new Intent(this, NotesActivity.class);

		} else if (id == R.id.menu_high) {

			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Marked");
			}

			intent = new Intent(this, BrookKing.class);

		} else if (id == R.id.menu_night) {

			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Night");
			}

			// Any value other than 1, such as 2 or a system-default mode, switches to day mode
			// (1); only 1 switches to night (2). The value is saved before recreate so the new
			// instance reads it in onCreate.
			if (modType == 2 || modType != 1){
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				modType = 1;
			}
			else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				modType = 2;
			}

			prefs.edit().putInt("modType", modType).apply();
			recreate();
			return true;

		} else if (id == R.id.menu_rateus) {

			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Rate Us");
			}

			config.rateApp(mContext);
			return true;

		} else if (id == R.id.menu_more) {

			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "More apps");
			}

			intent = new Intent(Intent.ACTION_VIEW);
			// Opens the link from the mcoveringFather string; the exit dialog's "more" button uses
			// the same resource.
			intent.setData(Uri.parse(getResources().getString(R.string.mcoveringFather)));

		} else if (id == R.id.menu_feedback) {

			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Feedback");
			}

			// The rfc822 type narrows the chooser to email apps; the subject ends with the package
			// name.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL	,new String[] {getResources().getString(R.string.eoppressorTrembling)});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT	, getResources().getString(R.string.xdreamAnointed) + ": " + getPackageName());
			emailIntent.setType("message/rfc822");

			intent = Intent.createChooser(emailIntent, getResources().getString(R.string.vaffrightedCommanded));

		} else if (id == R.id.menu_settings) {

			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Settings");
			}

			intent = new Intent(this, DwellingTheir.class);

		} else if (id == R.id.menu_ads) {

			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Remove ads");
			}

			// If either of the two subscription string resources is empty, the item does nothing.
			if ((getResources().getString(R.string.iwaveofferingThem)).equals("") || (getResources().getString(R.string.bdeniedSurely)).equals(""))
				return true;

			intent = new Intent(this, SubscriptionActivity.class);

		} else if (id == R.id.menu_share) {
			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Share app");
			}

			// The share text is the mclothedProphets string plus a store page address built from
			// this app's package name.
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.hwithdrawestPate));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mclothedProphets) + "\n" + " https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
			sharingIntent.setType("text/plain");
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.ophilistinesStanding)));
			return true;
		} else if (id == R.id.menu_store) {
			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Store");
			}
			config.openStoreLink(mContext, "str");
			return true;

		} else if (id == R.id.menu_video) {
			if (tracker != null) {
				tracker.logEvent(mContext, "Home menu", "Click", "Video");
			}
			config.openStoreLink(mContext, "vid");
			return true;
		} else return true;

		startActivity(intent);
		return true;
	}

	@Override
	public void onPause() {
	    super.onPause();
	}

	private String extraData;

	@Override
	public void onResume() {

		super.onResume();

		// Checked again on every resume, so the screen finishes when config.shouldExit reports
		// true.
		if (config.shouldExit(this)) {
			finish();
		}

		fontSize = prefs.getInt("fontSize", 0);
		// e.g. fontSize 3 builds "1.3f", applied as a 1.3 font scale.
		String font_size = "1." + fontSize + "f";
		config.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(font_size));

		// A pending route saved under "ExtraData" opens its screen once: on a match both the field
		// and the saved value are cleared before the launch. An unknown value leaves the intent
		// null and is checked again on the next resume.
		if (extraData != null && !extraData.equals("")) {
			Intent intent = null;

			switch (extraData) {
			case "Random":
				intent = new Intent(mContext, HiviteJerusalem.class);
				break;
			case "Daily":
				intent = new Intent(mContext, HiviteJerusalem.class);
				// The daily verse list is read by position (0 chapter count, 1 text, 2 book id, 3
				// book name, 4 verse, 5 chapter, 7 background); an empty list opens the screen
				// without verse extras. Each number is parsed with Integer.parseInt, which throws
				// on a non-numeric entry.
				ArrayList<String> values = config.getDailyVerseData(mContext);
				if (values.size() > 0) {
					int ChapQuant = Integer.parseInt(values.get(0));
					String v_text = values.get(1);
					int b_id = Integer.parseInt(values.get(2));
					String b_name = values.get(3);
					int v_number = Integer.parseInt(values.get(4));
					int c_number = Integer.parseInt(values.get(5));
					Integer.parseInt(values.get(6));
					int imgBg = Integer.parseInt(values.get(7));
					intent.putExtra("ChapQuant", ChapQuant);
					intent.putExtra("v_text", v_text);
					intent.putExtra("b_name", b_name);
					intent.putExtra("v_number", v_number);
					intent.putExtra("c_number", c_number);
					intent.putExtra("b_id", b_id);
					intent.putExtra("imgBg", imgBg);
					intent.putExtra("from", "daily");
				}
				break;

			case "Settings":
				intent = new Intent(mContext, DwellingTheir.class);
				break;
			case "Favorites":
				intent = new Intent(mContext, FavoritesActivity.class);
				break;
			case "Notes":
				intent = new Intent(mContext, NotesActivity.class);
				break;
			default:
				break;
			}

			if(intent != null) {
				extraData = null;

				prefs.edit().putString("ExtraData", "").apply();
				// NEW_TASK is added because the intent is started from mContext.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		}
	}

	@Override
	public void onStart() {

		super.onStart();
		// Same exit check as onResume, made before the screen becomes visible.
		if (config.shouldExit(this))
			finish();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Falls back to bookUri when no tab has been selected yet; the query asks for all columns
		// with no filter or sort order.
		if(actualUri == null) actualUri = GileadCountry.getInstance().bookUri;
		
		return new CursorLoader(host, actualUri, null, null, null, null);
	}

	public void onBackPressed() {

		// A new dialog is built on each back press and shown only while the host is not finishing.
		exitDialog = new Dialog(NumberedPass.this, R.style.popupRationaleStyle);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(NumberedPass.this);
		@SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.strength_sanctify, null);

		Button yesBtn = layout.findViewById(R.id.yes);
		Button moreBtn = layout.findViewById(R.id.more);
		Button noBtn = layout.findViewById(R.id.no);

		ImageView exitBtn = layout.findViewById(R.id.cruz_de_salir);
		exitDialog.setContentView(layout);

		// Verificar ventana activa
		if (host != null && !host.isFinishing()) {
			exitDialog.show();
		}

		yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				// The exit ad is shown only when exits is positive, the device is online, nothing
				// is purchased and the application's start state is above 1; otherwise the app
				// exits at once.
				if (exits > 0 && config.isOnline(mContext) && !isPurchased
						&& ((Bible) getApplication()).getStartState() > 1) {
					config.showExitAd(exits, mContext, host);
				} else {
					config.exitApp(getApplicationContext(), false);
					finishAffinity();
				}
			}
		});

		moreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				if (tracker != null) {
					tracker.logEvent(mContext, "Exit menu", "Button", "More");
				}
				// Opens the mcoveringFather link first, then exits the app and finishes every
				// activity in the task.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.mcoveringFather)));
				startActivity(intent);
				config.exitApp(getApplicationContext(), false);
				finishAffinity();
			}
		});

		// "No" and the close icon only dismiss the dialog and keep the app open.
		noBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		exitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (exitDialog != null) exitDialog.dismiss();
			}
		});
	}
}
