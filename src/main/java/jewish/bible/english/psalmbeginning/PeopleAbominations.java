/*
 * Lists the chapter numbers of one book in a single-choice grid, marks the chapter last read, and
 * opens the verse screen for the chapter tapped. onCreate reads the book extras, starts loader 112
 * and builds the adapter; onLoadFinished gives the cursor to the adapter and records the row
 * count, which the click handler passes on. The last chapter is fetched through the helper when
 * the screen is created, and each tap saves a new one under "last" plus the book name in
 * "BiblePreferences". The options menu opens other screens and toggles night mode, and MarkList,
 * once started from the title, is stopped in onStop and onDestroy.
 */
package jewish.bible.english.psalmbeginning;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import jewish.bible.english.R;
import jewish.bible.english.Bible;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.aboutburden.AnalyticsTracker;
import jewish.bible.english.aboutburden.DwellingTheir;
import jewish.bible.english.aboutburden.GileadCountry;

import base.BaseActivity;

import chapters.ChapterAdapter;

import marks.MarkList;

/**
 * Shows the chapters of one book as a grid filled by a CursorLoader. Tapping a chapter stores it
 * as the last one read and opens Verses with the book, chapter, chapter count and book name.
 */
public class PeopleAbominations extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Shared singleton; every use below checks it for null before calling it.
     */
    private final AnalyticsTracker tracker = AnalyticsTracker.instance;
    private final AppHelper helper = AppHelper.instance;

    private ChapterAdapter adapter;
    private GridView gridView;
    private TextView selectedText;
    private TextView titleView;
    private SharedPreferences preferences;
    /**
     * Boxed value; it stays null when the intent has no extras, and in that case the loader is
     * never started.
     */
    private Integer book;
    private Integer chapterCount;
    /**
     * Read with getInt, so it is 0 when the extra is absent; a nonzero value makes this screen
     * finish itself when a chapter is opened.
     */
    private Integer daily;
    private String bookName;
    /**
     * The chapter number as text, compared with each cell's text to pick the highlight, and parsed
     * as an int to scroll the grid; it can be null when nothing was saved for this book.
     */
    private String lastChapter;
    private int fontSize;
    /**
     * 1 after switching to day mode and 2 after switching to night mode; the default is 1.
     */
    private int modType;
    /**
     * Created only on some launches (see the run-count check) and dismissed in onDestroy.
     */
    private Dialog dialog;

    //Set once the title was clicked; MarkList is stopped on stop/destroy.
    private boolean dirty;
    private Context context;

    //Only display the chapter number column.
    String[] columns = new String[] { "capitulo" };
    // Target view for the chapter column.
    int[] viewIds = new int[] { R.id.pbethsheanAnointed };

    /**
     * Holds the tag of the cell bound most recently; it is cleared in onDestroy.
     */
    private ChapterAdapter.ViewHolder viewHolder;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //The book id is passed in the sort order argument.
        Uri queryUri = GileadCountry.getInstance().chapterUri;
        // A null projection, selection and selection arguments; the loader queries off the main
        // thread and hands the result to onLoadFinished.
        return new CursorLoader(this, queryUri, null, null, null, String.valueOf(book));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is assigned after initLoader in onCreate, so it can still be null here.
        if (adapter != null) {
            //Detach the cursor from the adapter and close it.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null)
                oldCursor.close();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // swapCursor, unlike changeCursor, does not close the cursor it replaces; the cursors
        // delivered here belong to the loader.
        adapter.swapCursor(c);
        // The row count is passed on as "moRning" when a chapter is opened. It stays null until
        // the first load finishes.
        chapterCount = c.getCount();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the views looked up below can be found.
        this.setContentView(R.layout.commanded_exalted);
        context = this;

        helper.setupWindow(this, this.getWindow());

        // Resets the shared counter in Bible each time this screen is created.
        Bible.counter = 0;

        //Set up ActionBar.
        ActionBar abar = this.getSupportActionBar();

        if (tracker != null)
            tracker.trackScreen(this, "Chapters");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 if the "Book" extra is missing.
            book = bundle.getInt("Book");
            bookName = bundle.getString("BookName");

            daily = bundle.getInt("Daily");

            //Start the loader that fills the grid.
            LoaderManager cm = LoaderManager.getInstance(this);
            // With id 112, initLoader reuses an existing loader, for example after a configuration
            // change, instead of querying again; results come back to this activity's callbacks.
            cm.initLoader(112, null, this);

            //Restore preferences
            preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
            // May return null; the scroll step at the end of onCreate runs only when it does not.
            lastChapter = helper.getLastChapter(context, bookName);
            modType = preferences.getInt("modType", 1);
            fontSize = preferences.getInt("fontSize", 0);
            int installedShortcutVersion = preferences.getInt("ShorcutInstalled", 0);
            int numRuns = preferences.getInt("numRun", 0);
            // Runs 0 and 1 do nothing. An even count such as 4 creates the dialog. An odd count
            // such as 5 creates a shortcut only when the stored shortcut version differs from the
            // helper's and shortcuts are supported.
            if (numRuns >= 2) {
                if ((numRuns % 2 == 0)) {
                    dialog = helper.createDialog(context, "dial");
                } else if (installedShortcutVersion != helper.getShortcutVersion(context)) {
                    if (helper.isShortcutSupported(context))
                        helper.createShortcut(context);
                }
            }
            // titleView is assigned only inside this block, so it stays null when there is no
            // action bar.
            if (abar != null) {
                abar.setDisplayHomeAsUpEnabled(true);
                abar.setDisplayShowHomeEnabled(true);
                abar.setDisplayShowTitleEnabled(false);
                //Use a custom title view.
                View mCustomView = LayoutInflater.from(this).inflate(R.layout.thousand_forgiven, null);
                titleView = (TextView) mCustomView.findViewById(R.id.xpestilenceSkilfully);
                abar.setCustomView(mCustomView);
                abar.setDisplayShowCustomEnabled(true);

                //Set title to corresponding book name
                titleView.setText(bookName);
            }

            gridView = (GridView) findViewById(R.id.rgravingsPrice);
            // Single choice, so each setItemChecked in getView leaves exactly one chapter checked.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);


            // Create an empty adapter we will use to display the loaded data.
            // "null" - since we'll use a cursor loader,
            // it will give a cursor to the adapter later on.
            adapter = new ChapterAdapter(this, R.layout.water_ahimelech, null, columns, viewIds, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Cells are recycled through convertView, so every bind sets both the
                    // background and the text colour, for both the highlighted case and the plain
                    // case.
                    View v = super.getView(position, convertView, parent);
                    // The tag set by ChapterAdapter; it is kept in a field and cleared on destroy.
                    viewHolder = (ChapterAdapter.ViewHolder) v.getTag();
                    if (viewHolder != null) {
                        TextView mText = (viewHolder.chapterText);
                        //Highlight the last read chapter.
                        String chapText = mText.getText().toString();
                        // The match is on the displayed text, so lastChapter "3" highlights the
                        // cell that shows 3, whatever its position.
                        if (chapText.equals(lastChapter)) {
                            // Keeps the grid's checked position on the last chapter read as the
                            // cells are bound.
                            gridView.setItemChecked(position, true);
                            mText.setBackground(ContextCompat.getDrawable(context, R.drawable.blossom_israel));
                            mText.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            mText.setBackground(ContextCompat.getDrawable(context, R.drawable.victual_joy));
                            mText.setTextColor(getResources().getColor(R.color.rmessengersHim));
                        }
                    }
                    return v;
                }
            };

            gridView.setAdapter(adapter);

            //Indicate item text-view selection here.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The chapter number comes from the cell's text, not from position or id, so
                    // that text must be a plain integer for valueOf to succeed.
                    selectedText = v.findViewById(R.id.pbethsheanAnointed);
                    Integer chapterNumber = Integer.valueOf(selectedText.getText().toString());

                    v.setSelected(true);
                    // Gives immediate feedback on the tapped cell before the next screen opens.
                    selectedText.setBackgroundResource(R.drawable.thee_jehohanan);
                    selectedText.setTextColor(getResources().getColor(android.R.color.white));

                    //Save the clicked chapter as the last one read for this book.
                    SharedPreferences.Editor ed = preferences.edit();
                    // For example, bookName "Genesis" and chapter 3 store "3" under "lastGenesis";
                    // apply writes to disk in the background.
                    ed.putString("last" + bookName, String.valueOf(chapterNumber));
                    ed.apply();

                    Intent intent = new Intent(PeopleAbominations.this, jewish.bible.english.Verses.class);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", chapterNumber);
                    // Cells exist only after a load has finished, so chapterCount has been set by
                    // the time a cell can be tapped.
                    intent.putExtra("moRning", chapterCount);
                    intent.putExtra("BookName", bookName);

                    // Removes this screen from the back stack when opened with a nonzero Daily
                    // extra; the new activity still starts after finish.
                    if (daily != 0)
                        finish();
                    startActivity(intent);
                }
            });
        }

        // Tapping the custom title starts MarkList for this book and sets dirty, so onStop and
        // onDestroy stop it again.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkList.INSTANCE.start(context, book);
                dirty = true;
            }
        });

        if (lastChapter != null) {
            // Posted so it runs after the grid is laid out. Chapter numbers count from 1, so the
            // adapter position is one less, and lastChapter must parse as an integer.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // For example, lastChapter "5" scrolls to position 4.
                    gridView.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Draws dividers between the menu groups defined in the menu resource.
        MenuCompat.setGroupDividerEnabled(menu, true);

        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.power_behold, menu);
        // The night item's title is switched when modType is 2, so the item names the mode a tap
        // will switch to.
        MenuItem item_mod = menu.findItem(R.id.menu_night);
        MenuItem item_store = menu.findItem(R.id.menu_store);
        MenuItem item_video = menu.findItem(R.id.menu_video);

        // The store and video items stay visible only when the helper reports their feature keys
        // "str" and "vid" as enabled.
        if (!helper.isFeatureEnabled(context, "str")) {
            item_store.setVisible(false);
        }
        if (!helper.isFeatureEnabled(context, "vid"))
            item_video.setVisible(false);

        //Flip the night mode item title.
        if (modType == 2)
            item_mod.setTitle(getResources().getString(R.string.emountainVillages));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for branches that act on their own, such as rate us, which then fall through
        // to return true without starting anything.
        Intent intent = null;
        int id = item.getItemId();

        if (id == R.id.menu_fav) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Favorites");
            intent = new Intent(this, jewish.bible.english.activities.FavoritesActivity.class);
        } else if (id == R.id.menu_notes) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Notes");
            intent = new Intent(this, jewish.bible.english.activities.NotesActivity.class);
        } else if (id == R.id.menu_high) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Marked");
            intent = new Intent(this, BrookKing.class);
        } else if (id == R.id.menu_night) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Night");
            //Switch between day and night mode right away.
            if (modType == 2 || modType != 1) {
                // Reached for every modType other than 1, since the condition reduces to modType
                // != 1; only 1 switches to night.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            // Saved before recreate so that the rebuilt activity reads the new mode.
            preferences.edit().putInt("modType", modType).apply();
            recreate();
            // Returns early; recreate already rebuilds the screen, so no intent is started.
            return true;
        } else if (id == R.id.menu_rateus) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Rate Us");
            // Leaves intent null, so nothing more is started below.
            helper.rateApp(context);
        } else if (id == R.id.menu_more) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            // The target address comes from a string resource and is opened by whichever app
            // handles ACTION_VIEW.
            intent.setData(Uri.parse(getResources().getString(R.string.mcoveringFather)));
        } else if (id == R.id.menu_feedback) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Feedback");
            Intent eMail = new Intent(Intent.ACTION_SEND);
            eMail.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.eoppressorTrembling)});
            eMail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xdreamAnointed) + ": " + getPackageName());
            eMail.setType("message/rfc822");
            // The chooser lets the user pick the mail app; message/rfc822 narrows the list to
            // email clients.
            intent = Intent.createChooser(eMail, getResources().getString(R.string.vaffrightedCommanded));
        } else if (id == R.id.menu_settings) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Settings");
            intent = new Intent(this, DwellingTheir.class);
        } else if (id == R.id.menu_ads) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Remove ads");
            // Opens SubscriptionActivity only when both string resources are non-empty; otherwise the click
            // is consumed with no action.
            if (!context.getResources().getString(R.string.iwaveofferingThem).equals("")) {
                if (context.getResources().getString(R.string.bdeniedSurely).equals("")) {
                    return true;
                }
            } else {
                return true;
            }
            intent = new Intent(this, jewish.bible.english.activities.SubscriptionActivity.class);
        } else if (id == R.id.menu_share) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Share app");
            Intent i = new Intent();

            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.hwithdrawestPate));
            // The message ends with a store link built from this app's package name.
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mclothedProphets) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            i.setType("text/plain");
            intent = Intent.createChooser(i, getResources().getString(R.string.ophilistinesStanding));
        } else if (id == R.id.menu_store) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Store");
            // The helper opens the link for the same key that controls this item's visibility.
            helper.openStoreLink(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (tracker != null)
                tracker.logEvent(context, "Chapter menu", "Click", "Video");
            helper.openStoreLink(context, "vid");
            return true;
        } else if (id == android.R.id.home) {
            // Goes back first, then still passes the item to the superclass.
            onBackPressed();

            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        // One startActivity call for every branch that built an intent.
        if (intent != null) startActivity(intent);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Release the cursor and the adapter references.
        if (adapter != null) {
            // Detaches the cursor without closing it; the loader owns the cursors it delivered.
            adapter.swapCursor(null);
        }

        if (gridView != null)
            gridView.setAdapter(null);

        if (viewHolder != null) {
            viewHolder = null;
        }

        if (dirty) {
            // dirty is never cleared, so after a title tap stop runs on every onStop and once more
            // here.
            MarkList.INSTANCE.stop();
        }

        if (dialog != null) {
            // Both are called on the dialog from the run-count check whenever it was created.
            dialog.dismiss();
            dialog.cancel();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRestart() {
        super.onRestart();

        //Relaunch this activity.
        finish();
        // Rebuilds the screen from scratch whenever it comes back from being stopped, so onCreate
        // reads the saved last chapter, mode and preferences again.
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        //Apply the saved font scale.
        fontSize = getSharedPreferences("BiblePreferences", MODE_PRIVATE).getInt("fontSize", 0);
        // The number is spliced in as digits: fontSize 0 gives "1.0f" (1.0), 2 gives 1.2, and 15
        // gives 1.15, not 2.5; parseFloat accepts the trailing f.
        String fontValue = "1." + fontSize + "f";
        helper.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(fontValue));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs only if the title was tapped on this screen.
        if (dirty) {
            MarkList.INSTANCE.stop();
        }
    }
}
