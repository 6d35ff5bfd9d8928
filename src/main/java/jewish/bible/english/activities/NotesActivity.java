/*
 * Shows a list of verse rows loaded by a CursorLoader from GileadCountry's noteUri and rendered
 * through an inline VerseAdapter subclass, with a non-selectable title header as list position 0.
 * Each bound row styles itself from the cursor's mark, bis and libro columns. Rows open the verse,
 * share to Facebook, or raise a context menu for favorite, mark, note, copy and share actions.
 * Choosing mark on an unmarked row stores the verse's details in SharedPreferences and opens a
 * bottom sheet; onBottomSheetClick reads them back to apply a color or other action. Every change
 * restarts loader 112 so the list requeries. The database is opened in onCreate and closed in
 * onDestroy.
 */
package jewish.bible.english.activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import base.BaseActivity;
import database.BibleDatabase;
import notes.NoteManager;
import adapters.VerseAdapter;
import jewish.bible.english.Bible;
import jewish.bible.english.MainActivity;
import jewish.bible.english.R;
import jewish.bible.english.aboutburden.AnalyticsTracker;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.aboutburden.GileadCountry;
import jewish.bible.english.aboutburden.DwellingTheir;

public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private final AnalyticsTracker tracker = AnalyticsTracker.instance;
    private final AppHelper helper = AppHelper.instance;
    public Context context;
    /**
     * Paired by index with columnIds: column i of the cursor is bound into the view with id i, so
     * "numero" lands in R.id.ver_num and "capitulo" in R.id.ver_chap; both arrays must keep the
     * same length and order.
     */
    String[] columnNames = new String[]{"texto", "numero", "capitulo", "notas", "date"};
    int[] columnIds = new int[]{R.id.scursedPeoples, R.id.ver_num, R.id.ver_chap, R.id.gdaughterinlaThem, R.id.note_date};
    private ListView verseList;
    /**
     * Reassigned in getView and onContextItemSelected to the adapter's current cursor, and closed
     * in onDestroy unless the activity is only being recreated for a configuration change.
     */
    private Cursor currentCursor;
    private BibleDatabase verseDb;
    private TextView titleView;
    private SharedPreferences prefs;
    /**
     * defaultBgColor is both the unmarked row background and the reference value the context menu
     * compares a row's background against; scrollToVerse stays 0 unless the launching intent
     * carries "Ver"; fontSize is re-read on every resume.
     */
    private int defaultBgColor, scrollToVerse, fontSize;
    private BottomSheetDialog bottomSheet;
    /**
     * Holder of the most recently bound row; it is reassigned on each getView call and cleared in
     * onDestroy.
     */
    private VerseAdapter.VerseViewHolder currentHolder;
    private ViewGroup rootView;
    /**
     * Set once a note is added from this screen, so onDestroy knows to call
     * NoteManager.INSTANCE.clear().
     */
    private boolean dataChanged;
    /**
     * Full-screen overlay holding the spinner; it covers the content until the first
     * onLoadFinished hides it.
     */
    private RelativeLayout progressContainer;
    /**
     * Created during field initialization on the thread that builds the activity, and used only to
     * post the delayed snackbar from onNewIntent.
     */
    private final UiHandler handler = new UiHandler(NotesActivity.this);
    /**
     * Kept so onPause and onDestroy can cancel the snackbar if it has not run yet.
     */
    private Runnable pendingRunnable;
    private VerseAdapter verseAdapter;
    /**
     * The activity itself; used as the LoaderManager owner and for the isFinishing check before
     * the bottom sheet is shown.
     */
    private AppCompatActivity host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.judge_rejoice);
        context = NotesActivity.this;
        host = NotesActivity.this;

        // Window setup is delegated to the helper before any views are looked up.
        helper.setupWindow(this, getWindow());

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent because the action bar attaches it itself through
            // setCustomView.
            @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.thousand_forgiven, null);
            titleView = customView.findViewById(R.id.xpestilenceSkilfully);
            ab.setCustomView(customView);
            ab.setDisplayShowCustomEnabled(true);
        }

        Bible.counter = 0;
        if (tracker != null) {
            tracker.trackScreen(NotesActivity.this, "Notes");
        }

        // titleView is only assigned inside the action-bar branch above, so this line relies on
        // getSupportActionBar returning a bar.
        titleView.setText(getResources().getString(R.string.vsaithDiligently));

        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        fontSize = prefs.getInt("fontSize", 0);
        // Stored in the shared Bible field because getView passes it to formatText for the verse
        // text and the book name.
        Bible.translationName = prefs.getString("pazmthighveinArameans", "DEFAULT");

        // Loader id 112 is reused by every restartLoader call below; results arrive in
        // onCreateLoader and onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        defaultBgColor = getResources().getColor(R.color.lhastenethServants);

        rootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when "Ver" is absent, and 0 is read later as "no scroll requested".
            scrollToVerse = extras.getInt("Ver");
        }

        verseDb = BibleDatabase.getInstance(context);
        // Must run before the adapter binds any row, since getView queries verseDb for book,
        // commentary and note data; paired with close in onDestroy.
        verseDb.open();

        //region listView config
        verseList = findViewById(R.id.uexceedinglyEsau);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        progressContainer = new RelativeLayout(this);
        progressContainer
                .setBackgroundColor(getResources().getColor(R.color.lhastenethServants));
        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The spinner doubles as the list's empty view, so it stays visible while the adapter has
        // no rows.
        verseList.setEmptyView(progressBar);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressContainer.addView(progressBar, lp);
        // Added straight to the content root so it draws above the layout until onLoadFinished
        // sets it invisible.
        rootView.addView(progressContainer);

        TextView headerText = new TextView(this);
        headerText.setText(getResources().getString(R.string.vsaithDiligently));
        headerText.setTextSize(34);
        headerText.setTextColor(getResources().getColor(R.color.nlearnedNeither));
        headerText.setPadding(helper.dpToPx(context, 15.0F), helper.dpToPx(context, 15.0F), 0, helper.dpToPx(context, 15.0F));
        headerText.setGravity(Gravity.START);
        // A freshly built TextView has no layout params yet, so the null branch is the one
        // normally taken; a ListView header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams linearLp = (AbsListView.LayoutParams) headerText.getLayoutParams();
        if (linearLp != null) {
            linearLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            linearLp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerText.setLayoutParams(linearLp);
        // Passing false for isSelectable keeps the header out of clicks and selection, but it
        // still occupies list position 0, which shifts every row by one (see
        // onContextItemSelected).
        verseList.addHeaderView(headerText, null, false);

        // Starts with a null cursor; onLoadFinished supplies the data through swapCursor.
        verseAdapter = new VerseAdapter(this, R.layout.brethren_lord, null, columnNames, columnIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // CursorAdapter.getView moves the cursor to this position before binding, so the
                // "mark", "bis" and "libro" reads below return values for the row being drawn.
                currentCursor = getCursor();
                View view = super.getView(position, convertView, parent);
                currentHolder = (VerseAdapter.VerseViewHolder) view.getTag();

                final TextView verseText_ = currentHolder.verseText;
                final TextView verseNumber_ = currentHolder.verseNumber;
                final TextView chapterNumber_ = currentHolder.chapterNumber;
                final TextView bookName_ = currentHolder.bookName;
                final TextView crossRef_ = currentHolder.commentary;
                final TextView verseQuote_ = currentHolder.noteSummary;
                final ImageView threeDots_ = currentHolder.menuButton;
                final ImageView shareBtn_ = currentHolder.shareButton;

                // These strings come from the views that super.getView filled through the
                // columnNames mapping, so they hold raw "capitulo" and "numero" values before
                // reformatting.
                final String chapterNumber = chapterNumber_.getText().toString();
                final String verseNumberCopy = verseNumber_.getText().toString();

                String verseCopy = verseText_.getText().toString();

                String verseText = helper.formatText(verseCopy, Bible.translationName);

                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));

                // parseInt throws NumberFormatException if the column text is not a plain integer,
                // which would abort drawing this row.
                final int chapNumber = Integer.parseInt(chapterNumber);
                final int verseNum = Integer.parseInt(verseNumberCopy);
                final int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

                // Commentary and note lookups below use this index, not the raw libro id; the raw
                // id is still used for the book name and the chapter count.
                final int bookNum = verseDb.getBookIndex(bookId);
                final String bookName = helper.formatText(verseDb.getBookName(bookId), Bible.translationName);

                verseText_.setText(Html.fromHtml(verseText));
                bookName_.setText(bookName);
                // Adds a trailing colon, e.g. "12" becomes "12:"; onContextItemSelected strips it
                // again before parsing.
                chapterNumber_.setText(String.format("%s:", chapterNumber));

                // A mark of "0" means no highlight; any other value is parsed as a color id,
                // turned into a color name and resolved to a color.
                if (!mark.equals("0")) {
                    view.setBackgroundColor(helper.resolveColor(context, helper.getColorName(Integer.parseInt(mark))));
                    // Only when the "modType" preference is 2 do marked rows recolor their icons
                    // and labels; otherwise only the background changes.
                    if (prefs.getInt("modType", 1) == 2) {
                        shareBtn_.setColorFilter(context.getResources().getColor(R.color.rmessengersHim));
                        threeDots_.setColorFilter(context.getResources().getColor(R.color.uinnermostService));
                        chapterNumber_.setTextColor(context.getResources().getColor(R.color.uinnermostService));
                        verseNumber_.setTextColor(context.getResources().getColor(R.color.uinnermostService));
                        bookName_.setTextColor(context.getResources().getColor(R.color.uinnermostService));
                    }
                } else {
                    view.setBackgroundColor(defaultBgColor);
                    shareBtn_.setColorFilter(context.getResources().getColor(R.color.zyourselvesTravail));
                    threeDots_.setColorFilter(context.getResources().getColor(R.color.nlearnedNeither));
                    chapterNumber_.setTextColor(context.getResources().getColor(R.color.rmessengersHim));
                    verseNumber_.setTextColor(context.getResources().getColor(R.color.rmessengersHim));
                    bookName_.setTextColor(context.getResources().getColor(R.color.rmessengersHim));
                }

                // The bis column switches the verse text to italic only when it is exactly "1".
                verseText_.setTypeface(null, bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                // The string resource acts as an on/off switch: only "1" enables the commentary
                // lookup; anything else hides the field.
                String crossRefCheck = getResources().getString(R.string.dfootForth);
                if (crossRefCheck.equals("1")) {
                    String crossRef = verseDb.getCommentary(bookNum, chapNumber, verseNum);
                    if (crossRef != null) {
                        crossRef_.setVisibility(View.VISIBLE);
                        crossRef_.setText(Html.fromHtml(crossRef));
                    } else {
                        // The text is also cleared so a recycled row shows no stale commentary,
                        // and onCreateContextMenu sees an empty string and hides its copy item.
                        crossRef_.setVisibility(View.GONE);
                        crossRef_.setText("");
                    }
                } else {
                    crossRef_.setVisibility(View.GONE);
                    crossRef_.setText("");
                }

                String verseNoteCheck = getResources().getString(R.string.wdamselCounsel);
                if (verseNoteCheck.equals("1")) {
                    String getVerseNote = verseDb.getNoteSummary(bookNum, chapNumber, verseNum);
                    if (getVerseNote != null) {
                        verseQuote_.setVisibility(View.VISIBLE);
                        // Only the text before the first pipe is shown, e.g. "first part|rest" is
                        // displayed as "first part" wrapped in double quotes.
                        String verseNote = getVerseNote.split("\\|")[0];
                        verseQuote_.setText(String.format("\"%s\"", verseNote));
                    } else {
                        verseQuote_.setVisibility(View.GONE);
                    }
                } else {
                    verseQuote_.setVisibility(View.GONE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the verse with its book name, chapter, book id, verse number and
                        // the book's chapter count from the database.
                        helper.openVerse(context, bookName, chapNumber, bookId, verseNum, verseDb.getChapterCount(bookId), 0);
                    }
                });

                threeDots_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Because the list is registered for context menus, the request bubbles up
                        // to the ListView, which supplies menu info for the row that owns this
                        // icon.
                        openContextMenu(v);
                    }
                });

                // Final copy of the formatted text so the share listener captures this row's
                // value.
                final String htmlCopy = verseText;
                shareBtn_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String shareText = helper.buildShareText(context, "FB", bookName, chapterNumber, verseNumberCopy, htmlCopy);

                        if (tracker != null) {
                            tracker.logEvent(context, "Verse", "Menu", "Facebook");
                        }

                        // The quote carries the verse text, and the link points to this package's
                        // store listing with a referrer query attached.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(NotesActivity.this);
                        shareDialog.show(content);
                    }

                });

                return view;
            }
        };

        verseList.setAdapter(verseAdapter);

        registerForContextMenu(verseList);
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Marks the row selected so CHOICE_MODE_SINGLE highlights it.
                view.setSelected(true);
            }
        });
        //endregion

        if (scrollToVerse != 0) {
            // Posted so it runs after onCreate returns; the index counts the header row, since
            // setSelection uses list positions.
            verseList.post(new Runnable() {
                public void run() {
                    verseList.setSelection(scrollToVerse);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one.
        setIntent(intent);
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // "From" selects the message: 0 or a missing extra does nothing, 1 picks
            // mdelightethAccording, any other value kblessingHeavens.
            int id = extras.getInt("From");
            if (id != 0) {

                // Requery so the list reflects whatever changed before this activity was brought
                // back.
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                final int messageId = id == 1 ? R.string.mdelightethAccording : R.string.kblessingHeavens;

                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 0);
                    }
                };

                // Delayed 300 ms; onPause and onDestroy cancel it if the screen goes away first.
                handler.postDelayed(pendingRunnable, 300);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Each branch either assigns i or returns early, so i is non-null when startActivity is
        // reached.
        Intent i = null;
        if (id == R.id.menu_home) {
            if (tracker != null) {
                tracker.logEvent(context, "Note menu", "Click", "Home");
            }
            i = new Intent(this, MainActivity.class);
        } else if (id == R.id.menu_fav) {
            if (tracker != null) {
                tracker.logEvent(context, "Note menu", "Click", "Favorites");
            }
            i = new Intent(this, FavoritesActivity.class);
        } else if (id == R.id.menu_high) {
            if (tracker != null) {
                tracker.logEvent(context, "Note menu", "Click", "Marked");
            }
            i = new Intent(this, jewish.bible.english.psalmbeginning.BrookKing.class);
        } else if (id == R.id.menu_feedback) {
            if (tracker != null) {
                tracker.logEvent(context, "Note menu", "Click", "Feedback");
            }
            i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.eoppressorTrembling)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xdreamAnointed) + ": " + getPackageName());
            i.setType("message/rfc822");
            // The email intent is wrapped in a chooser so the user picks the mail app.
            i = Intent.createChooser(i, getResources().getString(R.string.vaffrightedCommanded));
        } else if (id == R.id.menu_settings) {
            if (tracker != null) {
                tracker.logEvent(context, "Note menu", "Click", "Settings");
            }
            i = new Intent(this, DwellingTheir.class);
        } else if (id == R.id.menu_store) {
            if (tracker != null) {
                tracker.logEvent(context, "Note menu", "Click", "Store");
            }
            helper.openStoreLink(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (tracker != null) {
                tracker.logEvent(context, "Note menu", "Click", "Video");
            }
            helper.openStoreLink(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (tracker != null) {
                tracker.logEvent(context, "Note menu", "Click", "Remove ads");
            }

            String iap1 = context.getResources().getString(R.string.iwaveofferingThem);
            String iap2 = context.getResources().getString(R.string.bdeniedSurely);
            // if either resource string is empty, the item is consumed without opening
            // SubscriptionActivity
            if (iap1.equals("") || iap2.equals(""))
                return true;

            i = new Intent(this, SubscriptionActivity.class);
        } else if (id == android.R.id.home) {
            onBackPressed();
            // The up arrow runs the back handling and then still lets the superclass process the
            // item.
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(i);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are enabled before inflating so the menu's groups are separated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.garments_breach, menu);
        MenuItem notesMenu = menu.findItem(R.id.menu_notes);
        MenuItem storeMenu = menu.findItem(R.id.menu_store);
        MenuItem videoMenu = menu.findItem(R.id.menu_video);

        // Store and video entries appear only when the helper reports the matching feature key
        // ("str" or "vid") as enabled.
        if (!helper.isFeatureEnabled(context, "str")) {
            storeMenu.setVisible(false);
        }

        if (!helper.isFeatureEnabled(context, "vid")) {
            videoMenu.setVisible(false);
        }

        // The notes entry is always hidden on this screen.
        notesMenu.setVisible(false);

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.blessings_therefore, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem wha = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copy = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        // targetView is the row's root LinearLayout, whose tag is the VerseViewHolder set by the
        // adapter; getView fills it, so its text is current for this row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout target = (LinearLayout) info.targetView;
        VerseAdapter.VerseViewHolder holder = (VerseAdapter.VerseViewHolder) target.getTag();
        TextView comText = holder.commentary;
        TextView quoteText = holder.noteSummary;

        // info.id is the adapter's row id, used as the verse key for the favorite lookup.
        String verseId = String.valueOf(info.id);
        String crossRef = String.valueOf(comText.getText());
        String quote = String.valueOf(quoteText.getText());
        listen.setVisible(false);

        if (getResources().getString(R.string.dfootForth).equals("0"))
            copy.setVisible(false);

        // Copying commentary is also offered only when the field has text and that text differs
        // from the adwellWherewith string.
        if (crossRef.equals("") || crossRef.contentEquals(context.getResources().getText(R.string.adwellWherewith)))
            copy.setVisible(false);

        String noteCheck = getResources().getString(R.string.wdamselCounsel);
        if (noteCheck.equals("0"))
            note.setVisible(false);
        else {
            // A non-empty note summary means a note exists: the note item is retitled and an extra
            // item with id 7777 and order 9 is added, handled in onContextItemSelected.
            if (!quote.equals("")) {
                note.setTitle(getResources().getText(R.string.rkorahitesSeeketh));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.mloosedLiftest));
            }
        }

        // The share item for that messaging app is shown only when the helper finds it installed.
        wha.setVisible(helper.isWhatsAppInstalled(context));

        if (verseDb.isFavorite(verseId))
            fav.setTitle(getResources().getText(R.string.ishoulderpiecRiches));

        // The cast holds because getView always sets the background with setBackgroundColor; an
        // exact match with defaultBgColor picks the "add mark" title, any other color the "remove"
        // title.
        int color = ((ColorDrawable) target.getBackground()).getColor();
        if (color == defaultBgColor)
            mark.setTitle(getResources().getText(R.string.zcubitsLives));
        else
            mark.setTitle(getResources().getText(R.string.jlabourDone));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = info.position;
        currentCursor = verseAdapter.getCursor();
        // The header takes list position 0, so cursor row = position - 1; tapping the first row
        // gives position 1 and row 0.
        currentCursor.moveToPosition(pos - 1);

        if (currentCursor.getCount() != 0 && currentCursor != null) {

            LinearLayout target = (LinearLayout) info.targetView;
            VerseAdapter.VerseViewHolder holder = (VerseAdapter.VerseViewHolder) target.getTag();
            TextView number_ = holder.verseNumber;
            TextView text_ = holder.verseText;
            TextView com_ = holder.commentary;
            TextView verseQuote_ = holder.noteSummary;
            TextView chapter_ = holder.chapterNumber;
            TextView bookName_ = holder.bookName;

            // Row id as a string; it is the key for favorites, marks and notes, and parsed as an
            // int for addNote.
            String verseId = String.valueOf(info.id);
            String verseNumber = String.valueOf(number_.getText());
            // Reverses the colon added in getView, e.g. "12:" becomes "12", so it can be parsed as
            // an int later.
            String verseChapter = String.valueOf(chapter_.getText()).replace(":", "");
            String verseText = String.valueOf(text_.getText());
            String verseBook = String.valueOf(bookName_.getText());
            String verseComText = String.valueOf(com_.getText());
            String verseQuoteText = String.valueOf(verseQuote_.getText());

            // All three share texts are built up front from the row's visible text, whichever item
            // was chosen.
            String shareTextFb = helper.buildShareText(context, "FB", verseBook, verseChapter, verseNumber, verseText);
            String shareTextOther = helper.buildShareText(context, "Other", verseBook, verseChapter, verseNumber, verseText);
            String shareTextWa = helper.buildShareText(context, "WA", verseBook, verseChapter, verseNumber, verseText);

            int id = item.getItemId();

            if (id == R.id.fav) {

                // toggleFavorite's boolean result picks which of the two snackbar messages is
                // shown.
                if (verseDb.toggleFavorite(verseId)) {
                    helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.gmowingsOffered)), "SHORT", 1);
                } else {
                    helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.eishboshethCommanded)), "SHORT", 1);
                }

                LoaderManager.getInstance(host).restartLoader(112, null, this);

                return true;
            } else if (id == R.id.share) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qwitnessesLord));
                i.putExtra(Intent.EXTRA_TEXT, shareTextOther);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, getResources().getString(R.string.rdestroyedThing)));
                return true;
            } else if (id == R.id.whats) {
                if (helper.isWhatsAppInstalled(context)) {
                    try {
                        if (tracker != null) {
                            tracker.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        // setPackage limits the send to that one app; if it cannot be started, the
                        // ActivityNotFoundException is swallowed and the item still counts as
                        // handled.
                        i.setPackage("com.whatsapp");
                        i.putExtra(Intent.EXTRA_TEXT, shareTextWa);
                        i.setType("text/plain");
                        startActivity(i);
                    } catch (android.content.ActivityNotFoundException ignored) {
                    }
                }
                return true;
            } else if (id == R.id.face) {
                if (tracker != null) {
                    tracker.logEvent(context, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(shareTextFb)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                ShareDialog shareDialog = new ShareDialog(NotesActivity.this);
                shareDialog.show(content);
                return true;
            } else if (id == R.id.note) {
                // dataChanged is set here so onDestroy clears NoteManager.
                NoteManager.INSTANCE.addNote(context, Integer.parseInt(verseId), 2);
                dataChanged = true;
                return true;
            } else if (id == R.id.copy) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareTextOther);
                    clipboard.setPrimaryClip(clip);
                    helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.adwellWherewith)), "SHORT", 0);
                }
                return true;
            } else if (id == R.id.copycom) {
                if (!verseComText.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseComText);
                        clipboard.setPrimaryClip(clip);
                        helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.adwellWherewith)), "SHORT", 0);
                    }
                }
                return true;
            } else if (id == 7777) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseQuoteText);
                    clipboard.setPrimaryClip(clip);
                    helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.adwellWherewith)), "SHORT", 0);
                }
                return true;
            } else if (id == R.id.mark) {
                // The current background becomes the "prior" color that onBottomSheetClick fades
                // from; a row with mark "0" opens the color sheet, a marked row is reset to 0 and
                // fades back to the default color.
                int color = ((ColorDrawable) target.getBackground()).getColor();
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                if (mark.equals("0")) {
                    saveColorAndShowSheet(verseId, pos, color, verseNumber, verseText, verseBook, Integer.parseInt(verseChapter), bookId);
                } else {
                    verseDb.setMark(verseId, 0);
                    helper.animateBackground(context, target, color, defaultBgColor, 300, 0);
                    helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.iappointIsrael)), "SHORT", 3);
                }
                // Requery in both cases so mark values in the cursor match the database.
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            } else if (id == R.id.share_as_img) {
                if (tracker != null) {
                    tracker.logEvent(context, "Chapter", "Menu", "Share with img");
                }

                int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                Intent imgIntent = new Intent(context, jewish.bible.english.psalmbeginning.HiviteJerusalem.class);
                imgIntent.putExtra("ChapQuant", verseDb.getChapterCount(bookId));
                imgIntent.putExtra("v_text", verseText);
                imgIntent.putExtra("b_name", verseBook);
                imgIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                imgIntent.putExtra("c_number", Integer.parseInt(verseChapter));
                imgIntent.putExtra("b_id", bookId);
                imgIntent.putExtra("imgBg", helper.getImageBackground(context));
                imgIntent.putExtra("ref", "Verses");
                imgIntent.putExtra("from", "verse");
                // The current time as the action makes each launched intent's action distinct.
                imgIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imgIntent);
                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending snackbar so it does not run while the screen is paused.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        // The sheet is dropped on pause; the verse details it needs stay in preferences.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (verseAdapter != null) {
            // swapCursor detaches the cursor from the adapter without closing it; closing is
            // decided separately below.
            verseAdapter.swapCursor(null);
        }

        // not when the retained loader hands it to the screen recreated after a configuration change
        if (currentCursor != null && !isChangingConfigurations()) {
            currentCursor.close();
        }

        if (verseList != null) {
            verseList.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }

        if (dataChanged) {
            // Runs only if a note was added from this screen.
            NoteManager.INSTANCE.clear();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (verseDb != null) {
            // The caller's simple class name is passed to close.
            verseDb.close(host.getClass().getSimpleName());
        }
    }

    /**
     * verseId receives the verse id from the context menu. The values go to preferences so
     * onBottomSheetClick can read them once the sheet is tapped; apply() updates the in-memory
     * values at once, before the disk write
     */
    public void saveColorAndShowSheet(final String verseId, final int position, final int prior, final String number, final String text, final String bookName, final int chapterId, final int bookId) {
        // runOnUiThread runs the block immediately when already on the UI thread, and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", prior);
                editor.putInt("ver_capitulo", chapterId);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("ver_number", number);
                editor.putString("ver_text", text);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();

                // Lollipop and later use one sheet layout, older versions another.
                int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.instrument_wherewith : R.layout.thereof_delivered;
                View view = getLayoutInflater().inflate(layout, null);
                bottomSheet = new BottomSheetDialog(NotesActivity.this);
                bottomSheet.setContentView(view);
                // Skips showing the sheet if the activity is finishing, since a dialog cannot
                // attach to a closing window.
                if (host != null && !host.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri_notes = GileadCountry.getInstance().noteUri;
        // Null projection, selection and sort: all columns, all rows, in the provider's order.
        return new CursorLoader(context, uri_notes, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // The overlay is hidden on every load result, including empty ones.
        progressContainer.setVisibility(View.INVISIBLE);
        // The cursor passed here is owned by the loader, so the old one returned by swapCursor is
        // not closed here.
        verseAdapter.swapCursor(data);

        // An empty result leaves the list blank and shows a long snackbar instead.
        if (data.getCount() == 0) {
            helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.mprofanedVanity)), "LONG", 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter != null) {
            // Detaches the adapter and closes the cursor it was holding when the loader's data
            // goes away.
            Cursor c = verseAdapter.swapCursor(null);
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fontSize = prefs.getInt("fontSize", 0);
        // Builds the scale as text, e.g. fontSize 2 gives "1.2f" and parses to 1.2, while fontSize
        // 0 gives 1.0 (parseFloat accepts the trailing f).
        String sizeStr = "1." + fontSize + "f";
        helper.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(sizeStr));
        // Resets the "ExtraData" preference to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    public void onBottomSheetClick(View v) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Reads back the values saved by saveColorAndShowSheet; the defaults apply only if nothing
        // was saved, e.g. verse id "1".
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("ver_number", "1");
        String verseText = prefs.getString("ver_text", "");
        String verseBook = prefs.getString("ver_nombre_libro", "");
        int pos = prefs.getInt("ver_position_color", 0);
        int prior = prefs.getInt("ver_prior_color", defaultBgColor);
        int verseChapter = prefs.getInt("ver_capitulo", 0);
        int verseBookId = prefs.getInt("ver_id_libro", 0);
        // pos is the list position stored from the context menu, header included, used to find the
        // visible row to animate.
        View target = helper.getViewByPosition(pos, verseList);

        // The chapter is stored as an int, so it is turned back into text for the share message.
        String shareTextOther = helper.buildShareText(context, "Other", verseBook, String.valueOf(verseChapter), verseNumber, verseText);

        String cBg = "";
        boolean success = false;

        // Each of the ten color buttons sets cBg and writes that color's id as the mark; the
        // remaining buttons run other actions and leave cBg empty, so no animation follows.
        int id = v.getId();
        if (id == R.id.gray) {
            cBg = "SoftGray";
            success = verseDb.setMark(verseId, helper.getColorId("SoftGray"));
        } else if (id == R.id.blue) {
            cBg = "SoftBlue";
            success = verseDb.setMark(verseId, helper.getColorId("SoftBlue"));
        } else if (id == R.id.pink) {
            cBg = "SoftPink";
            success = verseDb.setMark(verseId, helper.getColorId("SoftPink"));
        } else if (id == R.id.skyblue) {
            cBg = "SoftSkyblue";
            success = verseDb.setMark(verseId, helper.getColorId("SoftSkyblue"));
        } else if (id == R.id.marineblue) {
            cBg = "SoftMarineblue";
            success = verseDb.setMark(verseId, helper.getColorId("SoftMarineblue"));
        } else if (id == R.id.yellow) {
            cBg = "SoftYellow";
            success = verseDb.setMark(verseId, helper.getColorId("SoftYellow"));
        } else if (id == R.id.orange) {
            cBg = "SoftOrange";
            success = verseDb.setMark(verseId, helper.getColorId("SoftOrange"));
        } else if (id == R.id.violet) {
            cBg = "SoftViolet";
            success = verseDb.setMark(verseId, helper.getColorId("SoftViolet"));
        } else if (id == R.id.green) {
            cBg = "SoftGreen";
            success = verseDb.setMark(verseId, helper.getColorId("SoftGreen"));
        } else if (id == R.id.brown) {
            cBg = "SoftBrown";
            success = verseDb.setMark(verseId, helper.getColorId("SoftBrown"));
        } else if (id == R.id.xmaimedKing) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }

            if (verseDb.toggleFavorite(verseId)) {
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.gmowingsOffered)), "SHORT", 1);
            } else {
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.eishboshethCommanded)), "SHORT", 1);
            }
        } else if (id == R.id.ylodgingplaceTherefore) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            NoteManager.INSTANCE.addNote(context, Integer.parseInt(verseId), 2);
            dataChanged = true;
        } else if (id == R.id.tstrongerSatisfied) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.adwellWherewith)), "SHORT", 0);
            }
        } else if (id == R.id.ramoriteHand) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Menu", "Share");
            }
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qwitnessesLord));
            i.putExtra(Intent.EXTRA_TEXT, shareTextOther);
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, getResources().getString(R.string.rdestroyedThing)));
        } else if (id == R.id.tappertainethSharply) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            Intent imgIntent = new Intent(context, jewish.bible.english.psalmbeginning.HiviteJerusalem.class);
            imgIntent.putExtra("ChapQuant", verseDb.getChapterCount(verseBookId));
            imgIntent.putExtra("v_text", verseText);
            imgIntent.putExtra("b_name", verseBook);
            imgIntent.putExtra("v_number", Integer.parseInt(verseNumber));
            // Unlike the context-menu path, the chapter is already an int here and needs no
            // parsing.
            imgIntent.putExtra("c_number", verseChapter);
            imgIntent.putExtra("b_id", verseBookId);
            imgIntent.putExtra("imgBg", helper.getImageBackground(context));
            imgIntent.putExtra("ref", "Verses");
            imgIntent.putExtra("from", "verse");
            imgIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(imgIntent);
        }

        // a color was picked: fade to it when marking worked, otherwise fade back to the prior color
        if (!cBg.equals("")) {
            // On success the row fades from its prior color to the chosen one; on failure the
            // animation runs from the chosen color back to the prior one.
            if (success) {
                helper.animateBackground(context, target, prior, helper.resolveColor(context, cBg), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.bcloudTent)), "SHORT", 3);
            } else {
                helper.animateBackground(context, target, helper.resolveColor(context, cBg), prior, 300, 0);
            }
        }

        v.setSelected(true);
        // Requery so the cursor's mark and favorite values match what was just written.
        LoaderManager.getInstance(host).restartLoader(112, null, this);
    }

    /**
     * Handler subclass used only to post the delayed snackbar from onNewIntent.
     */
    private static class UiHandler extends Handler {
        public UiHandler(NotesActivity activity) {
            WeakReference<NotesActivity> weakHostActivity = new WeakReference<>(activity);
        }
    }
}
