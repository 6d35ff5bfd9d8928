/*
 * Shows the chapters of one book as a grid of numbered circles. onCreate reads the book number,
 * name and daily flag from the launching Intent, starts a CursorLoader whose result the loader
 * callbacks swap into the adapter, and reads the last chapter opened in that book from the
 * BiblePreferences file. The adapter's getView marks that chapter, onLoadFinished scrolls to it,
 * and a tap saves the tapped chapter as the new last one and opens Verses with the book, chapter
 * and chapter count. The toolbar title and the menu lead to the book list, favorites and notes.
 */
package jewish.bible.english;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

public class Chapters extends androidx.appcompat.app.AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    GridView chaptersGrid;
    TextView selectedTitle;
    TextView selectedView;
    TextView toolbarTitle;
    SharedPreferences preferences;
    Integer bookNumber;
    Integer chapterCount;
    Integer dailyFlag;
    VerseCursorAdapter adapter;
    BookNavigator bookNavigator = new BookNavigator(this);
    String bookName;
    String lastChapter;
    Context appContext;
    /**
     * Maps the cursor's "capitulo" column onto the batTle TextView in each list_chapters cell;
     * this array and toViews are paired by index.
     */
    String[] fromColumns = {"capitulo"};
    int[] toViews = {R.id.batTle};
    private AppUtils dataHelper;
    private Analytics analytics;

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The book number travels in the sortOrder argument, the only value this query hands the
        // provider, with no projection or selection.
        Uri tableUri = Knees.chapsUri;
        return new androidx.loader.content.CursorLoader(this, tableUri, null,
                null, null, String.valueOf(bookNumber));
    }

    // Se llama cuando un CursorLoader anterior esta siendo reseteado, por lo tanto haciendo su dato inválido
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Eliminar las referencias al cursor anterior
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // Swap the new cursor in.  (The framework will take care of closing the old cursor once we return.)
        adapter.swapCursor(cursor);
        // Kept so the click handler can pass the book's chapter count to Verses under the
        // "moRning" extra.
        chapterCount = cursor.getCount();

        if (lastChapter != null) {
            // Deferred through the grid's message queue so the scroll runs once the chapters are
            // loaded and laid out (a selection made on the still empty grid was lost).
            chaptersGrid.post(new Runnable() {
                @Override
                public void run() {
                    // lastChapter holds a 1-based chapter number while grid positions start at 0,
                    // so a saved "5" selects position 4.
                    chaptersGrid.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }
    }

    //Vuelve al menu principal con animacion
    @Override
    public void onBackPressed() {
        // Opens a new MainActivity rather than finishing this one, then plays the
        // slide_in_left/slide_out_right pair; the Up button in the menu takes this same path.
        Intent goHome = new Intent(Chapters.this, MainActivity.class);
        startActivity(goHome);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapters);
        appContext = Bible.getInstance();
        dataHelper = new AppUtils();
        analytics = new Analytics();
        dataHelper.applySettings(this);
        //Toolbar customizada
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(this);
            // The inflated toolbar layout replaces the default title, so toolbarTitle is only
            // assigned when an action bar exists.
            View v = inflator.inflate(R.layout.toolbar, null);
            //Seteando texto al toolbar
            toolbarTitle = (TextView) v.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (analytics.tracker!=null) {
            analytics.tracker.trackScreen("Chapters");
        }

        // Obtiene el libro seleccionado.
        Bundle bookObjetc = getIntent().getExtras();

        // Si contiene informacion.
        if (bookObjetc != null) {

            // Obtiene los datos.
            bookNumber = bookObjetc.getInt("Book");
            bookName = bookObjetc.getString("BookName");
            // getInt returns 0 when an extra is missing, so a launch without "Daily" behaves as a
            // non-daily one.
            dailyFlag = bookObjetc.getInt("Daily");

            // The load itself begins when the activity starts, after onCreate has assigned the
            // adapter that the callbacks use.
            getSupportLoaderManager().initLoader(0, null, this);

            toolbarTitle.setText(bookName);

            preferences = getSharedPreferences("BiblePreferences", android.content.Context.MODE_PRIVATE);
            // The key joins "last" and the book name, e.g. a book named "Ruth" gives "lastRuth";
            // null means no chapter of this book has been opened yet.
            lastChapter = preferences.getString("last" + bookName, null);

            // Obtiene la coleccion de los capitulos.
            chaptersGrid = (GridView) findViewById(R.id.capitulosList);
            selectedTitle = (TextView) findViewById(R.id.batTle);
            adapter =
                    new VerseCursorAdapter(
                            this,
                            R.layout.list_chapters,
                            null,
                            fromColumns,
                            toViews,
                            0) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View row = super.getView(position, convertView, parent);
                            TextView theTextView = (TextView) row.findViewById(R.id.batTle);

                            // The chapter number is read back from the bound view, so the check
                            // compares text with text, e.g. "12" against a saved "12".
                            String capitulo = theTextView.getText().toString();

                            // Both branches set background and color because grid cells are
                            // recycled: a reused cell that once showed the last chapter must lose
                            // its dark circle.
                            if (lastChapter != null && capitulo.equals(lastChapter)) {
                                theTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_text_dark));
                                theTextView.setTextColor(getResources().getColor(android.R.color.white));
                            } else {
                                theTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_text));
                                theTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                            }
                            return row;
                        }
                    };
            chaptersGrid.setAdapter(adapter);

            // Establece un evento el cual es ejecutado cuando un item es seleccionado.
            chaptersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Vista del capitulo seleccionado.
                    selectedView = (TextView) view.findViewById(R.id.batTle);

                    // Obtiene el numero el capitulo.
                    Integer selectedChapter = Integer.valueOf(selectedView.getText().toString());

                    // Cambia el estilo al objeto seleccionado.
                    view.setSelected(true);
                    selectedView.setBackgroundResource(R.drawable.circle_text_gray);
                    selectedView.setTextColor(getResources().getColor(android.R.color.white));

                    //Guarda el ultimo capitulo leido en la preferencia
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf(selectedChapter));
                    editor.apply();

                    //Pasando datos a la vista de versiculos.
                    Intent i = new Intent(Chapters.this, Verses.class);
                    i.putExtra("Book", bookNumber);
                    i.putExtra("Chap", selectedChapter);
                    i.putExtra("moRning", chapterCount);
                    i.putExtra("BookName", bookName);
                    // For a daily launch this screen finishes before Verses starts, so Back from
                    // Verses does not return to it.
                    if (dailyFlag != 0) {
                        finish();
                    }

                    startActivity(i);
                }
            });
        }

        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the book name in the toolbar opens the same book list as the books menu
                // item.
                bookNavigator.showBooks(bookNumber);
            }
        });
    }

    //Menu opciones
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chap_menu, menu);

        MenuItem notas = menu.findItem(R.id.notes);
        String status = getResources().getString(R.string.notary);
        // The notary string resource switches the notes item: "0" hides it, any other value leaves
        // it visible.
        if (status.equals("0")) {
            notas.setVisible(false);
        }

        return true;
    }

    //Comportamiento de los botones del menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.books:
                bookNavigator.showBooks(bookNumber);
                return true;
            case R.id.favorites:
                //Vamos a favoritos.
                Intent goFavorites = new Intent(this, Favorites.class);
                startActivity(goFavorites);
                return true;
            case R.id.notes:
                //Go to notes.
                Intent goNotes = new Intent(this, Notes.class);
                startActivity(goNotes);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
