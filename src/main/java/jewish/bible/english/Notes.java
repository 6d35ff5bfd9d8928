/*
 * Shows a list of verse rows read from the content URI in Knees.notsUri, which include note and
 * date columns. A CursorLoader fetches the rows, and onLoadFinished swaps them into a
 * VerseCursorAdapter whose getView rewrites each row for display: it fills in the book name,
 * formats the text, sets the background from the mark and sets italics from bis. Each row has a
 * context menu for favorite, note, copy, share, mark and direct send. Marking is a two-step
 * handoff: showColorSheet saves the row id and position in SharedPreferences, then deliVer reads
 * them back when a color is picked. Most actions write to BibleDatabase and then restart loader 0,
 * so the list is re-queried and re-bound.
 */
package jewish.bible.english;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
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
 * Loader id 0 is used for every init and restart, so every reload in this activity replaces the
 * same single query.
 */
public class Notes extends androidx.appcompat.app.AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    ListView verseList;
    String versionName;

    TextView titleText;
    TextView idText;
    TextView verseText;
    TextView numberText;
    TextView markView;
    TextView chapterText;
    TextView bookText;
    TextView bookIdText;
    TextView bisView;

    /**
     * Besides user settings, these preferences pass the pending mark target from showColorSheet to
     * deliVer.
     */
    SharedPreferences prefs;
    public Context appContext;
    RelativeLayout loadingLayout;
    VerseCursorAdapter verseAdapter;
    private Analytics analytics;
    BibleDatabase verseStore;
    AppUtils helper;
    /**
     * Kept so that deliVer can dismiss the sheet after a color is applied.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    NoteEditor noteEditor = new NoteEditor(this);

    float verseTextScale;
    float bookTextScale;
    /**
     * Parallel to viewIds: the column at each index is bound to the view id at the same index. For
     * example, "_id" goes to R.id.sackCloth and "mark" goes to R.id.ver_mark, so adding or
     * reordering a column means changing both arrays together.
     */
    String[] columns = new String[]{
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
            "bis",
            "notas",
            "date"
    };
    int[] viewIds = new int[]{
            R.id.sackCloth,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark,
            R.id.ver_bis,
            R.id.ver_nota,
            R.id.note_date
    };
    /**
     * Used as the row background when the stored mark is exactly 1; other non-zero marks are used
     * as colors directly.
     */
    int markColor;
    int whiteColor;
    /**
     * A value of 0 keeps the text sizes from the layout; any positive value overrides them in
     * getView.
     */
    int fontSize;

    /**
     * Saves the verse id and list position under preference keys before showing the color sheet,
     * because deliVer reads them back later rather than receiving them as arguments.
     */
    public void showColorSheet(String id, int position) {
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putString("sackCloth_color", id);
        editor.putInt("lookiNg_color", position);
        editor.apply();
        View cView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        bottomSheet.setContentView(cView);
        bottomSheet.show();
    }

    // Applies the picked color to the verse remembered by showColorSheet
    public void deliVer(View v) {
        // If nothing was saved, these fall back to id "1" and position 0.
        String id = prefs.getString("sackCloth_color", "1");
        int position = prefs.getInt("lookiNg_color", 0);
        View verView = helper.getViewByPosition(position, verseList);

        int gray = getResources().getColor(R.color.mouNt);
        int blue = getResources().getColor(R.color.juDgment);
        int green = getResources().getColor(R.color.daughTer);
        int yellow = getResources().getColor(R.color.PWEibxBDA);
        int skyBlue = getResources().getColor(R.color.thEmselves);
        int marineBlue = getResources().getColor(R.color.testiMony);
        int pink = getResources().getColor(R.color.commandEd);

        // Each color button stores its color as the verse's mark. On success the row animates from
        // white to that color and a snackbar confirms. On failure the row animates from that color
        // back to white. All seven cases differ only in the color used.
        switch (v.getId()) {
            case R.id.skyblue:
                if (verseStore.setMark(id, skyBlue)) {
                    helper.animateBackground(verView, whiteColor, skyBlue, 300, 0);
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.mark_ok).toString(), "SHORT");
                } else {
                    helper.animateBackground(verView, skyBlue, whiteColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if (verseStore.setMark(id, yellow)) {
                    helper.animateBackground(verView, whiteColor, yellow, 300, 0);
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.mark_ok).toString(), "SHORT");
                } else {
                    helper.animateBackground(verView, yellow, whiteColor, 300, 0);
                }
                break;
            case R.id.green:
                if (verseStore.setMark(id, green)) {
                    helper.animateBackground(verView, whiteColor, green, 300, 0);
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.mark_ok).toString(), "SHORT");
                } else {
                    helper.animateBackground(verView, green, whiteColor, 300, 0);
                }
                break;
            case R.id.gray:
                if (verseStore.setMark(id, gray)) {
                    helper.animateBackground(verView, whiteColor, gray, 300, 0);
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.mark_ok).toString(), "SHORT");
                } else {
                    helper.animateBackground(verView, gray, whiteColor, 300, 0);
                }
                break;
            case R.id.blue:
                if (verseStore.setMark(id, blue)) {
                    helper.animateBackground(verView, whiteColor, blue, 300, 0);
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.mark_ok).toString(), "SHORT");
                } else {
                    helper.animateBackground(verView, blue, whiteColor, 300, 0);
                }
                break;
            case R.id.pink:
                if (verseStore.setMark(id, pink)) {
                    helper.animateBackground(verView, whiteColor, pink, 300, 0);
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.mark_ok).toString(), "SHORT");
                } else {
                    helper.animateBackground(verView, pink, whiteColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if (verseStore.setMark(id, marineBlue)) {
                    helper.animateBackground(verView, whiteColor, marineBlue, 300, 0);
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.mark_ok).toString(), "SHORT");
                } else {
                    helper.animateBackground(verView, marineBlue, whiteColor, 300, 0);
                }
                break;
        }
        v.setSelected(true);
        // Re-querying makes getView rebind every row, so the background always comes from the
        // stored mark rather than from the animation alone.
        getSupportLoaderManager().restartLoader(0, null, this);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no projection, selection or sort order, the loader returns whatever columns and
        // rows the provider gives for this URI; the adapter needs every name in columns to be
        // among them.
        Uri uri = Knees.notsUri;
        return new androidx.loader.content.CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // Hides the white spinner overlay added in onCreate. swapCursor does not close the
        // previous cursor, which stays owned by the loader.
        loadingLayout.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(data);
        if(data.getCount() == 0) {
            helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.notes_empty).toString(), "LONG");
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Drops the adapter's reference so it stops reading a cursor the loader is about to
        // release.
        verseAdapter.swapCursor(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verses_menu, menu);
        MenuItem itemFavorito = menu.findItem(R.id.fav);
        MenuItem itemMark = menu.findItem(R.id.mark);
        MenuItem itemWhats = menu.findItem(R.id.whats);
        MenuItem itemListen = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout ver = (RelativeLayout) info.targetView;
        String verseId = String.valueOf(((TextView) ver.findViewById(R.id.sackCloth)).getText());

        itemListen.setVisible(false);

        if(helper.isAppInstalled("com.whatsapp")) {
            itemWhats.setVisible(true);
        } else {
            itemWhats.setVisible(false);
        }

        if (verseStore.isFavorite(verseId)) {
            itemFavorito.setTitle(getResources().getText(R.string.fav_del));
        }
        int background = ((ColorDrawable) ver.getBackground()).getColor();
        if (background == whiteColor) {
            itemMark.setTitle(getResources().getText(R.string.mark));
        } else {
            itemMark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // This position is the ListView position, which counts the header view added in onCreate.
        int pos = info.position;
        RelativeLayout ver = (RelativeLayout) info.targetView;
        TextView vIdText = (TextView) ver.findViewById(R.id.sackCloth);
        TextView vNumberText = (TextView) ver.findViewById(R.id.ver_num);
        TextView vTextText = (TextView) ver.findViewById(R.id.ver_texto);
        TextView vChapterText = (TextView) ver.findViewById(R.id.ver_chap);
        TextView vBookText = (TextView) ver.findViewById(R.id.ver_book);
        TextView vMark = (TextView) ver.findViewById(R.id.ver_mark);

        String verseId = String.valueOf(vIdText.getText());
        String verseNumber = String.valueOf(vNumberText.getText());
        String verseChapter = String.valueOf(vChapterText.getText());
        String verseText = String.valueOf(vTextText.getText());
        String verseBook = String.valueOf(vBookText.getText());
        String verseMark = String.valueOf(vMark.getText());
        // The chapter view already ends in ":" and the book view holds the translated name, so a
        // row for book "Genesis", chapter "1:", verse "1" gives "Genesis 1:1" followed by a space
        // and the verse text.
        String text = verseBook + " " + verseChapter + verseNumber + " " + verseText;

        // Favorite toggles and reloads. Note opens the editor with the id, which must parse as an
        // int. Copy uses the text clipboard. Share goes through a chooser, and direct send targets
        // one package without a chooser.
        switch (item.getItemId()) {
            case R.id.fav:
                if (verseStore.toggleFavorite(verseId)) {
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.fav_ok).toString(), "SHORT");
                } else {
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.fav_ok_del).toString(), "SHORT");
                }
                getSupportLoaderManager().restartLoader(0, null, this);
                return true;
            case R.id.note:
                noteEditor.openNote(Integer.parseInt(verseId));
                return true;
            case R.id.copy:
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(text);
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.copy_ok).toString(), "SHORT");
                }
                return true;
            case R.id.share:
                android.content.Intent shareIntent = new android.content.Intent();
                shareIntent.setAction(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                shareIntent.setType("text/plain");
                startActivity(android.content.Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.mark:
                int background = ((ColorDrawable) ver.getBackground()).getColor();
                // The stored mark text decides here, while the menu title was chosen from the
                // background color. A mark of "0" opens the color sheet; any other value is reset
                // to 0 and the row fades back to white.
                if (verseMark.equals("0")) {
                    showColorSheet(verseId, pos);
                } else {
                    verseStore.setMark(verseId, 0);
                    helper.animateBackground(ver, background, whiteColor, 300, 0);
                    helper.showSnackbar(findViewById(android.R.id.content), getResources().getText(R.string.mark_ok_del).toString(), "SHORT");
                }
                // Runs in both branches, including when only the sheet was opened; deliVer reloads
                // again after a color is picked.
                getSupportLoaderManager().restartLoader(0, null, this);
                return true;
            case R.id.whats:
                Intent whatsapp = new Intent();
                whatsapp.setAction(android.content.Intent.ACTION_SEND);
                whatsapp.setPackage("com.whatsapp");
                whatsapp.putExtra(Intent.EXTRA_TEXT, text);
                whatsapp.setType("text/plain");
                startActivity(whatsapp);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the toolbar's up arrow is handled, and it closes the activity; every item,
        // including that one, still goes to the superclass.
        switch (item.getItemId()) {
            default:
                if (item.getItemId() == android.R.id.home) {
                    finish();
                }
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes);

        appContext = Bible.getInstance();
        helper = new AppUtils();
        analytics = new Analytics();

        androidx.appcompat.app.ActionBar action = getSupportActionBar();
        if (action != null) {
            action.setDisplayHomeAsUpEnabled(true);
            action.setDisplayShowHomeEnabled(true);
            action.setDisplayShowTitleEnabled(false);

            LayoutInflater inflator = LayoutInflater.from(this);
            View v = inflator.inflate(R.layout.toolbar, null);
            titleText = (TextView) v.findViewById(R.id.toolbar_title);
            action.setCustomView(v);

            action.setDisplayShowCustomEnabled(true);
        }
        if (analytics.tracker != null) {
            analytics.tracker.trackScreen("Notes");
        }

        titleText.setText(getResources().getString(R.string.notes));
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The version name is passed to helper.formatText for both book names and verse text.
        versionName = prefs.getString("whosoevEr", "DEFAULT");
        fontSize = prefs.getInt("fontSize", 0);

        getSupportLoaderManager().initLoader(0, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);
        verseStore = new BibleDatabase(this);
        verseStore.open();
        verseList = (ListView) findViewById(R.id.versiculosList);
        // A white layer with a centered 100x100 large spinner is laid over the whole content view
        // until onLoadFinished makes it invisible. The same spinner is also given to the list as
        // its empty view.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        verseList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        root.addView(loadingLayout);

        // The header is added as not selectable, and it shifts every list position by one.
        final TextView titulo = new TextView(this);
        titulo.setText(getResources().getString(R.string.notes));
        titulo.setTextSize(34);
        titulo.setTextColor(getResources().getColor(R.color.colorPrimary));
        titulo.setPadding(helper.dpToPx(15), helper.dpToPx(15), 0, helper.dpToPx(15));
        titulo.setGravity(Gravity.START);
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) titulo.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titulo.setLayoutParams(layoutParams);
        verseList.addHeaderView(titulo, null, false);

        // getView lets the superclass bind the raw columns, then replaces several values in place.
        // The idText through bisView fields are reassigned for each row, so after binding they
        // refer to the last row drawn.
        verseAdapter = new VerseCursorAdapter(this, R.layout.list_verses_not, null, columns, viewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                idText = (TextView) v.findViewById(R.id.sackCloth);
                verseText = (TextView) v.findViewById(R.id.ver_texto);
                numberText = (TextView) v.findViewById(R.id.ver_num);
                markView = (TextView) v.findViewById(R.id.ver_mark);
                chapterText = (TextView) v.findViewById(R.id.ver_chap);
                bookText = (TextView) v.findViewById(R.id.ver_book);
                bookIdText = (TextView) v.findViewById(R.id.book_id);
                ImageView menu = (ImageView) v.findViewById(R.id.ver_menu);
                bisView = (TextView) v.findViewById(R.id.ver_bis);

                // The ver_book column holds a numeric book index. It is parsed, copied into the
                // book_id view, and then the visible text is replaced by the formatted name. The
                // click handler reads book_id because the book view no longer holds the number.
                int bookNumber = Integer.parseInt(bookText.getText().toString());
                String bookName = verseStore.getBookName(bookNumber);
                final String chapter = chapterText.getText().toString();
                final String bookTranslated = helper.formatText(bookName, versionName);
                final String versoTranslated = helper.formatText(verseText.getText().toString(), versionName);
                final String bis = String.valueOf(bisView.getText());
                final String mark = String.valueOf(markView.getText());
                bookIdText.setText(bookText.getText().toString());
                verseText.setText(Html.fromHtml(versoTranslated));

                bookText.setText(bookTranslated);
                // For example, chapter "3" is shown as "3:"; the click handler recovers the number
                // with extractNumber.
                chapterText.setText(chapter + ":");
                // The mark must parse as an int. A mark of 0 gives white, 1 gives markColor, and
                // any other value is used directly as an ARGB color, such as one stored by
                // deliVer.
                int markParse = Integer.parseInt(mark);
                if (markParse == 1) {
                    markParse = markColor;
                }
                v.setBackgroundColor(mark.equals("0") ? whiteColor : markParse);
                // The typeface is set in both branches because row views are reused, and a reused
                // row could otherwise keep italics from a previous row.
                if (bis.equals("1")) {
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }

                verseTextScale = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextScale = bookText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // Headings are set 2 sp larger than the verse text; for example, fontSize 16 gives
                // 18 for book, chapter and number and 16 for the text.
                if (fontSize > 0) {
                    bookText.setTextSize(fontSize + 2);
                    chapterText.setTextSize(fontSize + 2);
                    numberText.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // Reads the displayed values back from the row's views, looks up the chapter count
                // for the book, and asks the helper to open that verse.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView numberText = (TextView) v.findViewById(R.id.ver_num);
                        TextView bookText = (TextView) v.findViewById(R.id.ver_book);
                        TextView chapterText = (TextView) v.findViewById(R.id.ver_chap);
                        TextView bookIdText = (TextView) v.findViewById(R.id.book_id);
                        String book = bookText.getText().toString();
                        String capitulo = chapterText.getText().toString();
                        int chapter = Integer.parseInt(helper.extractNumber(capitulo));
                        int bookId = Integer.parseInt(bookIdText.getText().toString());
                        int verse = Integer.parseInt(numberText.getText().toString());
                        int chapterCount = verseStore.getChapterCount(bookId);

                        helper.openVerse(book, chapter, bookId, verse, chapterCount);
                    }
                });

                // The row's menu icon opens the same context menu that a long press gives.
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                return v;
            }
        };

        verseList.setAdapter(verseAdapter);

        // Registering the list enables the long-press context menu for its rows.
        registerForContextMenu(verseList);
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selects the tapped row and re-queries the list; idText here is read but not
                // used.
                RelativeLayout ver = (RelativeLayout) view.findViewById(R.id.ver_holder);
                TextView idText = (TextView) ver.findViewById(R.id.sackCloth);
                view.setSelected(true);
                getSupportLoaderManager().restartLoader(0, null, Notes.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        verseStore.close();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
