/*
 * Lists the user's favorite verses, loading them asynchronously from the provider's favorites URI
 * through a CursorLoader. The adapter rewrites each row from its raw cursor columns, tints the row
 * by its stored mark and sends a tap to the verse. A long press or a row's menu icon opens a
 * context menu for marking, favorites, notes, sharing and copying. Marking an unmarked verse saves
 * its id and list position in preferences and shows a color sheet, and deliVer later reads those
 * two values back. The database opened in onCreate serves all of these calls and is closed in
 * onDestroy, and every change restarts loader 0 so the list redraws.
 */
package jewish.bible.english;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.BibleDatabase;

/**
 * Acts as its own loader callback, so the same instance is passed to initLoader and to each
 * restartLoader call.
 */
public class Favorites extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * These row views are reassigned on every getView call, so they refer only to the row bound
     * most recently and must not be read for any other row.
     */
    TextView idView;
    TextView textView;
    TextView bookNameView;
    TextView bookIdView;
    TextView titleView;
    ListView versesList;
    TextView markView;
    TextView numberView;
    TextView chapterView;

    VerseCursorAdapter adapter;
    BibleDatabase database;
    private Analytics tracker;

    SharedPreferences preferences;

    String userKey;

    public Context appContext;

    float verseTextSp;
    float bookTextSp;

    /**
     * Zero keeps the layout's text sizes, and any positive value overrides them in getView.
     */
    int fontSize;
    RelativeLayout loadingLayout;
    /**
     * Resolved once in onCreate. White means an unmarked row, and the row's background is compared
     * with it later to decide the mark menu title.
     */
    int whiteColor;
    int markColor;
    private AppUtils viewUtils;
    private BottomSheetDialog bottomSheet;

    /**
     * Built during field initialisation with this activity, before onCreate runs; it is used only
     * by the note menu item.
     */
    NoteEditor noteHelper = new NoteEditor(Favorites.this);

    /**
     * Pairs with viewIds by index, so both arrays must keep the same length and order: "_id" goes
     * to sackCloth, "libro" goes to ver_book, "mark" goes to ver_mark, and so on.
     */
    String []columns = new String[]{"_id", "texto", "numero", "capitulo", "libro", "mark"};
    int []viewIds = new int[]{R.id.sackCloth, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};

    @Override
    public Loader<Cursor> onCreateLoader(final int i, final Bundle bundle) {
        // The loader id and bundle are ignored, and the favorites branch of the provider ignores
        // projection, selection and sort order.
        final Uri uri = Knees.favsUri;

        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Dropping the cursor keeps the adapter from holding one that the loader is about to
        // close.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        // Runs on every load, including restarts, so the white loading overlay is hidden after the
        // first result.
        loadingLayout.setVisibility(View.INVISIBLE);
        adapter.swapCursor(cursor);

        // An empty result shows the message again after each reload, for example right after the
        // last favorite is removed.
        if(cursor.getCount() == 0){
            final View contentView = findViewById(android.R.id.content);
            final String message = String.valueOf(getResources().getText(R.string.favorites_empty));
            viewUtils.showSnackbar(contentView, message, "LONG");
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);

        appContext = Bible.getInstance();
        viewUtils = new AppUtils();
        tracker = new Analytics();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            final View toolbarView = LayoutInflater.from(Favorites.this).inflate(R.layout.toolbar, null);
            titleView = toolbarView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(toolbarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if(tracker.tracker != null){
            tracker.tracker.trackScreen("Favorites");
        }
        // The same string is used for the toolbar title and for the list header built below.
        titleView.setText(getResources().getString(R.string.favorites));

        // The same preferences file holds the color-sheet values used by deliVer. A missing user
        // key falls back to "DEFAULT" before it is handed to formatText.
        preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        userKey = preferences.getString("whosoevEr", "DEFAULT");
        fontSize = preferences.getInt("fontSize", 0);

        // The loader reports through onLoadFinished, which uses adapter and loadingLayout; both
        // are created further down in this method.
        getSupportLoaderManager().initLoader(0, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        // Opened once for the activity's lifetime, because getView, deliVer and the context menu
        // all query it directly.
        database = new BibleDatabase(this);
        database.open();

        versesList = findViewById(R.id.versiculosList);

        // A white layer added over the whole content view hides the list until onLoadFinished
        // makes it invisible. The spinner inside it is sized at 100 by 100 pixels and centered.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(this.getResources().getColor(R.color.colorWhite));

        ProgressBar circle = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        circle.setIndeterminate(true);

        versesList.setEmptyView(circle);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(circle, params);

        ViewGroup insertPoint = findViewById(android.R.id.content);
        insertPoint.addView(loadingLayout);

        // The header is added as non-selectable, so it does not respond to clicks. It still
        // occupies list position 0, so every position reported by the list is one higher than the
        // cursor row.
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.favorites));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.colorPrimary));
        header.setPadding(viewUtils.dpToPx(15f), viewUtils.dpToPx(15f), 0, viewUtils.dpToPx(15f));
        header.setGravity(Gravity.START);

        // A newly built TextView normally has no layout params yet, so the else branch supplies
        // AbsListView params, the type a ListView child needs.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        if (lp != null) {
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        header.setLayoutParams(lp);
        versesList.addHeaderView(header, null, false);

        // Starts with no cursor and no flags; rows appear only after onLoadFinished swaps in the
        // loaded cursor.
        adapter = new VerseCursorAdapter(Favorites.this, R.layout.list_verses_fav, null, columns, viewIds, 0){

            @Override
            public View getView(int position, final View convertView, final ViewGroup parent) {
                // The superclass copies the raw column text into the views, and the lines below
                // read those raw values back and replace them with display text.
                final View v = super.getView(position, convertView, parent);
                idView = v.findViewById(R.id.sackCloth);
                textView = v.findViewById(R.id.ver_texto);
                numberView = v.findViewById(R.id.ver_num);
                markView = v.findViewById(R.id.ver_mark);
                chapterView = v.findViewById(R.id.ver_chap);
                bookNameView = v.findViewById(R.id.ver_book);
                bookIdView = v.findViewById(R.id.book_id);

                final ImageView menu = v.findViewById(R.id.ver_menu);

                // At this point ver_book still holds the numeric "libro" value, which is used to
                // look up the book's name.
                final int bookId = Integer.parseInt(bookNameView.getText().toString());
                final String bookName = database.getBookName(bookId);
                final String chapterTitle = chapterView.getText().toString();
                final String bookNameUserDefined = viewUtils.formatText(bookName, userKey);
                final String verseTextUserDefined = viewUtils.formatText(textView.getText().toString(), userKey);

                String isMarked = String.valueOf(markView.getText());

                // The numeric id is copied into book_id before ver_book is overwritten with the
                // name on the next lines. The click handler relies on this order, reading the
                // number from book_id and the name from ver_book.
                bookIdView.setText(bookNameView.getText().toString());
                textView.setText(Html.fromHtml(verseTextUserDefined));
                bookNameView.setText(bookNameUserDefined);
                // The chapter is shown as, for example, "3:". The click handler strips it back to
                // a number, and the share text joins it directly with the verse number to read
                // "3:16".
                chapterView.setText(chapterTitle + ":");

                // The mark column is "0" for no mark, "1" for the default mark color, and
                // otherwise a stored color int that is used as is. For example, "1" becomes
                // markColor, while "0" gives a white row.
                int isMarkedColor = Integer.parseInt(isMarked);

                // A stored mark of 1 stands for the default mark colour
                if (isMarkedColor == 1){
                    isMarkedColor = markColor;
                }

                v.setBackgroundColor(isMarked.equals("0") ? whiteColor : isMarkedColor);

                verseTextSp = textView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSp = bookNameView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // For example, a stored size of 16 sets the verse text to 16 and the book name,
                // chapter and verse number to 18.
                if(fontSize > 0){
                    bookNameView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    numberView.setTextSize(fontSize + 2);
                    textView.setTextSize(fontSize);
                }

                // The row's own click handler reads the values set above from the tapped view
                // rather than from the shared fields, because those fields may already refer to a
                // different row.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final TextView numberView = view.findViewById(R.id.ver_num);
                        final TextView bookNameView = view.findViewById(R.id.ver_book);
                        final TextView chapterView = view.findViewById(R.id.ver_chap);
                        final TextView bookIdView = view.findViewById(R.id.book_id);

                        final String bookName = bookNameView.getText().toString();
                        final int chapter = Integer.parseInt(viewUtils.extractNumber(chapterView.getText().toString()));

                        // The chapter count is looked up for the numeric book id and passed along
                        // to openVerse with the verse's position.
                        final int book = Integer.parseInt(bookIdView.getText().toString());
                        final int verse = Integer.parseInt(numberView.getText().toString());
                        final int chapterCount = database.getChapterCount(book);

                        viewUtils.openVerse(bookName, chapter, book, verse, chapterCount);

                    }
                });

                // The small menu icon opens the same context menu that a long press on the row
                // opens.
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                return v;
            }

        };


        versesList.setAdapter(adapter);

        // Registering the list makes a long press call onCreateContextMenu with an
        // AdapterContextMenuInfo for the pressed row.
        registerForContextMenu(versesList);

        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView l, final View v, final int position, final long id) {
                final RelativeLayout ll = v.findViewById(R.id.ver_holder);
                final TextView verseIdTxtView = ll.findViewById(R.id.sackCloth);

                v.setSelected(true);
                // Reloading rebuilds every row from the database, so the list reflects any marks
                // or favorites changed elsewhere.
                getSupportLoaderManager().restartLoader(0, null, Favorites.this);

            }
        });

    }

    /**
     * Applies a color chosen by view id to the verse saved by showColorSheet: the id is read from
     * "sackCloth_color" (default "1") and the row position from "lookiNg_color" (default 0). That
     * position finds the row to animate, the loader is restarted, and the sheet is dismissed if
     * one is open.
     */
    public void deliVer(final View v){

        final String verseId = preferences.getString("sackCloth_color", "1");
        final int position = preferences.getInt("lookiNg_color", 0);

        // The stored position includes the list header, so it is the list position from the
        // context menu and not the cursor index.
        final View lastVisited = viewUtils.getViewByPosition(position, versesList);

        final int grayColor = getResources().getColor(R.color.mouNt);
        final int blueColor = getResources().getColor(R.color.juDgment);
        final int greenColor = getResources().getColor(R.color.daughTer);
        final int skyBlueColor = getResources().getColor(R.color.thEmselves);
        final int marineBlueColor = getResources().getColor(R.color.testiMony);
        final int pinkColor = getResources().getColor(R.color.commandEd);
        final int yellowColor = getResources().getColor(R.color.PWEibxBDA);

        // When the mark is set the row fades into the colour and a confirmation shows, otherwise it fades back to white
        switch (v.getId()) {
            case R.id.gray:
                if (database.setMark(verseId, grayColor)) {
                    viewUtils.animateBackground(lastVisited, whiteColor, grayColor, 300, 0);
                    viewUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    viewUtils.animateBackground(lastVisited, grayColor, whiteColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if (database.setMark(verseId, yellowColor)) {
                    viewUtils.animateBackground(lastVisited, whiteColor, yellowColor, 300, 0);
                    viewUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    viewUtils.animateBackground(lastVisited, yellowColor, whiteColor, 300, 0);
                }
                break;
            case R.id.green:
                if (database.setMark(verseId, greenColor)) {
                    viewUtils.animateBackground(lastVisited, whiteColor, greenColor, 300, 0);
                    viewUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    viewUtils.animateBackground(lastVisited, greenColor, whiteColor, 300, 0);
                }
                break;
            case R.id.pink:
                if (database.setMark(verseId, pinkColor)) {
                    viewUtils.animateBackground(lastVisited, whiteColor, pinkColor, 300, 0);
                    viewUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    viewUtils.animateBackground(lastVisited, pinkColor, whiteColor, 300, 0);
                }
                break;
            case R.id.blue:
                if (database.setMark(verseId, blueColor)) {
                    viewUtils.animateBackground(lastVisited, whiteColor, blueColor, 300, 0);
                    viewUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    viewUtils.animateBackground(lastVisited, blueColor, whiteColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if (database.setMark(verseId, marineBlueColor)) {
                    viewUtils.animateBackground(lastVisited, whiteColor, marineBlueColor, 300, 0);
                    viewUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    viewUtils.animateBackground(lastVisited, marineBlueColor, whiteColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if (database.setMark(verseId, skyBlueColor)) {
                    viewUtils.animateBackground(lastVisited, whiteColor, skyBlueColor, 300, 0);
                    viewUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    viewUtils.animateBackground(lastVisited, skyBlueColor, whiteColor, 300, 0);
                }
                break;
        }

        // The reload repaints every row from the stored marks once the animation is done.
        v.setSelected(true);
        getSupportLoaderManager().restartLoader(0, null, this);

        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

    }

    /**
     * Sets the menu titles from the pressed row's current state. The listen item is always hidden,
     * and the item that shares through one messaging app's package is shown only when that app is
     * installed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verses_menu, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final RelativeLayout ll = (RelativeLayout) info.targetView;
        final TextView verseIdTxtView = ll.findViewById(R.id.sackCloth);
        final String verseId = String.valueOf(verseIdTxtView.getText());

        listen.setVisible(false);

        if(viewUtils.isAppInstalled("com.whatsapp")){
            whats.setVisible(true);
        }else{
            whats.setVisible(false);
        }

        // The favorite item gets its remove title only when the database reports the verse as a
        // favorite; otherwise it keeps the title from the menu resource.
        if( database.isFavorite(verseId)){
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // The cast relies on getView having set the background with setBackgroundColor, which
        // yields a ColorDrawable. A white background means the row is unmarked.
        final int isChecked = ((ColorDrawable)ll.getBackground()).getColor();
        if(isChecked == whiteColor) {
            mark.setTitle(getResources().getText(R.string.mark));
        }else{
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    /**
     * Saves the verse id and list position with apply before showing the sheet, because deliVer
     * reads both values back later. The sheet is kept in a field so that deliVer can dismiss it.
     */
    public void showColorSheet(final String verseId, int posicion){

        final SharedPreferences.Editor editar = preferences.edit();
        editar.putString("sackCloth_color", verseId);
        editar.putInt("lookiNg_color", posicion);
        editar.apply();

        final View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // This list position counts the header row; it is saved by showColorSheet and later
        // resolved by getViewByPosition.
        int posicion = info.position;

        final RelativeLayout ll = (RelativeLayout) info.targetView;

        final TextView verseIdTxtView = ll.findViewById(R.id.sackCloth);
        final TextView verseNumberView = ll.findViewById(R.id.ver_num);
        final TextView verseTextView = ll.findViewById(R.id.ver_texto);
        final TextView chTextView = ll.findViewById(R.id.ver_chap);
        final TextView bookTextView = ll.findViewById(R.id.ver_book);
        final TextView verseMarkTxtView = ll.findViewById(R.id.ver_mark);

        final String verseId = String.valueOf(verseIdTxtView.getText());
        final String verseNumber = String.valueOf(verseNumberView.getText());
        final String chapterTitle = String.valueOf(chTextView.getText());
        final String verseText = String.valueOf(verseTextView.getText());
        final String bookName = String.valueOf(bookTextView.getText());
        final String verseMark = String.valueOf(verseMarkTxtView.getText());

        int numericVerseId;

        // The text is read from the displayed row, so it uses the formatted book name. For
        // example, it yields "Name 3:16 text", because the chapter view already ends in a colon.
        final String shareBody = bookName + " " + chapterTitle + verseNumber + " " + verseText;

        switch (item.getItemId()) {

            case R.id.mark:
                final int isPosiColor = ((ColorDrawable)ll.getBackground()).getColor();
                // Compares against the stored mark text, not the background color. An unmarked
                // verse opens the color sheet, and a marked one is cleared to 0 and fades from its
                // current color to white.
                if (verseMark.equals("0")) {
                    showColorSheet(verseId, posicion);
                }else{
                    database.setMark(verseId, 0);
                    viewUtils.animateBackground(ll, isPosiColor, whiteColor, 300, 0);
                    final View contentView = findViewById(android.R.id.content);
                    final String message = String.valueOf(getResources().getText(R.string.mark_ok_del));
                    viewUtils.showSnackbar(contentView, message, "SHORT");
                }

                getSupportLoaderManager().restartLoader(0, null, this);
                return true;
            case R.id.fav:
                // A true result means the verse was added; false means it was removed, and the
                // reload that follows drops it from this list.
                boolean favOperationResult = database.toggleFavorite(verseId);
                int res = 0;
                if(favOperationResult){
                    res = R.string.fav_ok;
                }else{
                    res = R.string.fav_ok_del;
                }

                final View rootView = findViewById(android.R.id.content);
                final String message = String.valueOf(getResources().getText(res));

                viewUtils.showSnackbar(rootView, message, "SHORT");

                getSupportLoaderManager().restartLoader(0, null, this);
                return true;

            case R.id.note:
                // Throws NumberFormatException if the id view ever holds something other than
                // digits.
                numericVerseId = Integer.parseInt(verseId);
                noteHelper.openNote(numericVerseId);

                return true;
            case R.id.whats:
                final Intent shareWhats = new Intent();

                shareWhats.setAction(Intent.ACTION_SEND);
                // Setting the package sends the text straight to that one app, without a chooser.
                shareWhats.setPackage("com.whatsapp");
                shareWhats.putExtra(Intent.EXTRA_TEXT, shareBody);
                shareWhats.setType("text/plain");
                startActivity(shareWhats);

                return true;
            case R.id.share:
                final Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));

                return true;
            case R.id.copy:
                // The service returned is the content clipboard manager, which extends the older
                // text class used here, so the cast holds.
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                if (clipboard != null) {
                    clipboard.setText(shareBody);
                    final String copyOk = String.valueOf(getResources().getText(R.string.copy_ok));
                    viewUtils.showSnackbar(findViewById(android.R.id.content), copyOk, "SHORT");
                }

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The up arrow only finishes this activity, and the superclass call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, after the superclass has torn down the activity.
        database.close();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
