/*
 * Shows a list of verses read from a content URI through a cursor loader, with a card per row, and
 * lets the user act on each verse. onCreate builds the action bar, a loading overlay, a fixed
 * header row and an anonymous VerseAdapter whose getView colours each row by its "mark" value and
 * fills in notes. The loader (id 112) delivers its cursor to onLoadFinished, which swaps it into
 * the adapter. The context menu actions (favourite, share, copy, clear mark, note, share as image)
 * read the row's values back from its view holder. Actions that change stored data restart the
 * same loader so the list reloads. The database opened in onCreate is closed in onDestroy.
 */
package jewish.bible.english.psalmbeginning;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import adapters.VerseAdapter;
import base.BaseActivity;
import database.BibleDatabase;
import jewish.bible.english.NumberedPass;
import jewish.bible.english.R;
import jewish.bible.english.Bible;
import jewish.bible.english.aboutburden.AnalyticsTracker;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.aboutburden.DwellingTheir;
import jewish.bible.english.aboutburden.GileadCountry;
import notes.NoteManager;

/**
 * Runs its own loader and receives the cursor through the LoaderManager callbacks that this class
 * implements.
 */
public class BrookKing extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private final AnalyticsTracker tracker = AnalyticsTracker.instance;
	private final AppHelper utils = AppHelper.instance;

	private VerseAdapter adapter;
	private SharedPreferences prefs;
	private ListView listView;
	/**
	 * Public and set to this in onCreate; the inner listeners use it as their Context.
	 */
	public Context context;
	private BibleDatabase db;

	/**
	 * Shared by getView, onContextItemSelected and onDestroy. Each of them reassigns it to the
	 * adapter's cursor, so it points at whichever row was last bound or last selected.
	 */
	private Cursor cursor;
	/**
	 * Taken from the "Ver" extra. It stays 0 when the extra is absent, and 0 means no scroll on
	 * open.
	 */
	private int initialVerse;
	private int fontSize, defaultBackgroundColor;
	/**
	 * Set to this in onCreate. It is used for LoaderManager lookups from inner classes and as the
	 * tag passed to db.close.
	 */
	private AppCompatActivity loaderOwner;

	private VerseAdapter.VerseViewHolder currentHolder;
	/**
	 * Set once a note is added from the context menu; onDestroy then clears NoteManager.
	 */
	private boolean noteAdded;
	private RelativeLayout loadingLayout;

	private ViewGroup rootView;
	/**
	 * The same URI is queried by the loader and notified after a mark is cleared, so the observer
	 * and the query stay in step.
	 */
	private final Uri contentUri = GileadCountry.getInstance().highlightUri;
	/**
	 * These pair by index with toViews: "texto" fills scursedPeoples, "numero" fills ver_num and
	 * "capitulo" fills ver_chap. Reordering one array without the other swaps the fields.
	 */
	String[] fromColumns = { "texto", "numero", "capitulo" };
	int[] toViews = { R.id.scursedPeoples, R.id.ver_num, R.id.ver_chap };
	private TextView titleView;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {
		// info.position counts the header row at 0, which is why the cursor is moved to position -
		// 1.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		cursor = adapter.getCursor();
		// The list has a header view, so adapter rows are shifted by one
		cursor.moveToPosition(position - 1);

		// Every action below reads the verse data from the row's holder views, as getView left
		// them; only share_as_img also reads the cursor.
		if (cursor.getCount() != 0 && cursor != null) {
			LinearLayout contextView = (LinearLayout) info.targetView;
			VerseAdapter.VerseViewHolder holder = (VerseAdapter.VerseViewHolder) contextView.getTag();

			TextView verseNumberView = holder.verseNumber;
			TextView verseTextView = holder.verseText;
			TextView noteTextView = holder.commentary;
			TextView noteSummaryView = holder.noteSummary;
			TextView chapterView = holder.chapterNumber;
			TextView bookNameView = holder.bookName;

			// The adapter row id is the key passed to the favourite, mark and note calls.
			String id = String.valueOf(info.id);
			String verseNumberText = String.valueOf(verseNumberView.getText());
			// getView shows the chapter as "N:", so the colon is stripped here. For example "23:"
			// becomes "23", which can then be parsed at the share_as_img branch.
			String chapterText = String.valueOf(chapterView.getText()).replace(":", "");
			String verseText = String.valueOf(verseTextView.getText());
			String bookName = String.valueOf(bookNameView.getText());
			String noteSummary = String.valueOf(noteSummaryView.getText());
			String noteText = String.valueOf(noteTextView.getText());

			// One share text is built per channel key, "FB", "Other" and "WA", from the same
			// fields.
			String fbText = utils.buildShareText(context, "FB", bookName, chapterText, verseNumberText, verseText);
			String otherTextShare = utils.buildShareText(context, "Other", bookName, chapterText, verseNumberText, verseText);
			String whatsText = utils.buildShareText(context, "WA", bookName, chapterText, verseNumberText, verseText);

			int itemId = item.getItemId();
			if (itemId == R.id.fav) {
				// toggleFavorite's boolean result picks which of the two messages is shown.
				if (db.toggleFavorite(id)) {
					utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.gmowingsOffered)), "SHORT", 1);
				} else {
					utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.eishboshethCommanded)), "SHORT", 1);
				}
				// Restarts loader 112 so the rows reflect the changed favourite state.
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
				return true;

			} else if (itemId == R.id.share) {
				Intent shareIntent = new Intent();
				shareIntent.setAction("android.intent.action.SEND");
				String subject = getResources().getString(R.string.qwitnessesLord);
				shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
				shareIntent.putExtra("android.intent.extra.TEXT", otherTextShare);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.rdestroyedThing)));
				return true;
			} else {
				if (itemId == R.id.whats) {
					// When the check fails, or no activity accepts the intent, the item still
					// returns true and nothing is shown.
					if (utils.isWhatsAppInstalled(context)) {
						try {
							if (tracker != null) {
								tracker.logEvent(context, "Chapter", "Menu", "Whatsapp");
							}
							Intent waIntent = new Intent();
							waIntent.setAction("android.intent.action.SEND");
							waIntent.setPackage("com.whatsapp");
							waIntent.putExtra("android.intent.extra.TEXT", whatsText);
							waIntent.setType("text/plain");
							startActivity(waIntent);
						} catch (ActivityNotFoundException notFoundException) {
						}
					}
					return true;

				} else if (itemId == R.id.face) {
					if (tracker != null) {
						tracker.logEvent(context, "Chapter", "Menu", "Facebook");
					}
					// Shares a quote plus a store link for this app's package, with the package
					// name repeated as the referrer term.
					ShareLinkContent linkContent = new ShareLinkContent.Builder().setQuote(fbText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
					new ShareDialog(this).show(linkContent);
					return true;

				} else if (itemId == R.id.note) {
					// Passes the row id and the constant 3 unchanged to NoteManager.
					NoteManager.INSTANCE.addNote(context, Integer.parseInt(id), 3);
					noteAdded = true;
					return true;

				} else {
					if (itemId == R.id.copy) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
						if (clipboard != null) {
							clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), otherTextShare));
							utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.adwellWherewith)), "SHORT", 0);
						}
						return true;

					} else if (itemId == R.id.copycom) {
						// An empty note skips the clipboard, though the item is still consumed.
						if (!noteText.equals("")) {
							ClipboardManager copyNoteClipboard = (ClipboardManager) getSystemService("clipboard");
							if (copyNoteClipboard != null) {
								copyNoteClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), noteText));
								utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.adwellWherewith)), "SHORT", 0);
							}
						}
						return true;

					} else if (itemId == 7777) {
						// Item added at runtime in onCreateContextMenu: copies the note summary
						ClipboardManager summaryClipboard = (ClipboardManager) getSystemService("clipboard");
						if (summaryClipboard != null) {
							summaryClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), noteSummary));
							utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.adwellWherewith)), "SHORT", 0);
						}
						return true;

					} else if (itemId == R.id.mark) {
						// getView treats a mark of "0" as not highlighted, so this removes the
						// row's highlight colour. notifyChange and the loader restart then reload
						// the list from contentUri.
						db.setMark(id, 0);
						utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.iappointIsrael)), "SHORT", 0);
						context.getContentResolver().notifyChange(contentUri, null);
						LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
						return true;

					} else {
						if (itemId == R.id.share_as_img) {
							if (tracker != null) {
								tracker.logEvent(context, "Chapter", "Menu", "Share with img");
							}
							// Relies on the cursor having been moved to position - 1 above.
							// "libro" holds the numeric book id as text.
							String libro = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
							int bookId = Integer.parseInt(libro);
							Intent share = new Intent(context, HiviteJerusalem.class);
							share.putExtra("ChapQuant", db.getChapterCount(bookId));
							share.putExtra("v_text", verseText);
							share.putExtra("b_name", bookName);
							// Both numbers come from holder text; chapterText has already lost its
							// colon.
							share.putExtra("v_number", Integer.parseInt(verseNumberText));
							share.putExtra("c_number", Integer.parseInt(chapterText));
							share.putExtra("b_id", bookId);
							share.putExtra("imgBg", utils.getImageBackground(context));
							share.putExtra("ref", "Verses");
							share.putExtra("from", "verse");
							// Gives each launch a distinct action string taken from the current
							// time.
							share.setAction(Long.toString(System.currentTimeMillis()));
							startActivity(share);
							return true;
						}
					}
				}
			}
		}
		// Reached when the cursor is empty or the item id matches no branch.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atonement_according);
		// Both fields must be set before any helper or listener below uses them.
		context = this;
		loaderOwner = this;
		utils.setupWindow(this, getWindow());
		// The custom title view exists only when there is an action bar; titleView is filled in
		// from that view.
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
			View abView = LayoutInflater.from(this).inflate(R.layout.thousand_forgiven, null);
			titleView = abView.findViewById(R.id.xpestilenceSkilfully);
			ab.setCustomView(abView);
			ab.setDisplayShowCustomEnabled(true);
		}
		// Static state shared with the rest of the app, reset whenever this screen is created.
		Bible.screenIndex = 0;
		if (tracker != null) {
			tracker.trackScreen(this, "Highlighted");
		}
		titleView.setText(getResources().getString(R.string.lencampmentsThou));
		prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		// Stored value that onResume turns into a font scale; it defaults to 0.
		fontSize = prefs.getInt("fontSize", 0);
		// utils.formatText uses this name when formatting the verse and book texts in getView.
		Bible.translationName = prefs.getString("pazmthighveinArameans", "DEFAULT");
		// Starts loader 112, or reconnects to an existing one; its cursor reaches the list through
		// onLoadFinished.
		LoaderManager.getInstance(this).initLoader(112, null, this);
		// Kept so onCreateContextMenu can tell highlighted rows from plain ones by their
		// background colour.
		defaultBackgroundColor = getResources().getColor(R.color.lhastenethServants);
		rootView = findViewById(android.R.id.content);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			initialVerse = extras.getInt("Ver");
		}
		db = BibleDatabase.getInstance(context);
		// Paired with db.close in onDestroy.
		db.open();
		listView = findViewById(R.id.uexceedinglyEsau);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Builds a full-screen overlay with a centred 100×100 spinner over the content.
		// onLoadFinished hides it once data arrives.
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.lhastenethServants));
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		listView.setEmptyView(progressBar);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(progressBar, progressParams);
		rootView.addView(loadingLayout);

		// The header is added as not selectable, and it moves every data row down one list
		// position.
		TextView headerView = new TextView(this);
		headerView.setText(getResources().getString(R.string.lencampmentsThou));
		headerView.setTextSize(34.0f);
		headerView.setTextColor(getResources().getColor(R.color.nlearnedNeither));
		// All three paddings are 15dp converted to pixels; the right side has none.
		int padding = utils.dpToPx(context, 15.0f);
		int topPadding = utils.dpToPx(context, 15.0f);
		int bottomPadding = utils.dpToPx(context, 15.0f);
		headerView.setPadding(padding, topPadding, 0, bottomPadding);
		headerView.setGravity(Gravity.START);
		ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
		AbsListView.LayoutParams headerParams;
		if (layoutParams == null) {
			// A ListView child needs AbsListView.LayoutParams.
			headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			headerParams = (AbsListView.LayoutParams) layoutParams;
			headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		headerView.setLayoutParams(headerParams);
		listView.addHeaderView(headerView, null, false);

		// The adapter starts without a cursor and receives one in onLoadFinished. The
		// content-observer flag lets it react to changes to that cursor; the trailing 1 is passed
		// through unchanged.
		adapter = new VerseAdapter(this, R.layout.strengthen_heshbon, null, fromColumns, toViews, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base getView moves the adapter cursor to this position and binds the three
				// mapped columns. The code below reads those bound values back and uses the cursor
				// for the unmapped ones.
				View view = super.getView(position, convertView, parent);

				currentHolder = (VerseAdapter.VerseViewHolder) view.getTag();
				cursor = getCursor();

				TextView verseTextView = currentHolder.verseText;
				TextView verseNumberView = currentHolder.verseNumber;
				TextView chapterView = currentHolder.chapterNumber;
				TextView bookTitleView = currentHolder.bookName;
				TextView noteView = currentHolder.commentary;
				TextView summaryView = currentHolder.noteSummary;
				ImageView menuView = currentHolder.menuButton;
				ImageView shareView = currentHolder.shareButton;

				// These hold the raw "capitulo" and "numero" values just bound, before the colon
				// is added below.
				String chapterStr = chapterView.getText().toString();
				String verseNumStr = verseNumberView.getText().toString();
				String verseContent = utils.formatText(verseTextView.getText().toString(), Bible.translationName);
				String markedStatus = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				String isBisle = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
				int chapterNumber = Integer.parseInt(chapterStr);
				int verseNumber = Integer.parseInt(verseNumStr);
				// The book id comes from the "libro" column. It is used to look up the book's
				// index and name, and the index is then used for the note lookups.
				int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				int bookIndex = db.getBookIndex(bookId);
				String bookName = utils.formatText(db.getBookName(bookId), Bible.translationName);

				verseTextView.setText(Html.fromHtml(verseContent));
				bookTitleView.setText(bookName);
				// For example chapter "23" is shown as "23:", which onContextItemSelected strips
				// again.
				chapterView.setText(String.format("%s:", new Object[] { chapterStr }));

				int textColor;
				// Any mark other than "0" selects a highlight colour through getColorName. The
				// icon and text recolouring happens only when the "modType" preference is 2.
				if (!markedStatus.equals("0")) {
					view.setBackgroundColor(utils.resolveColor(context, utils.getColorName(Integer.parseInt(markedStatus))));
					if (prefs.getInt("modType", 1) == 2) {
						shareView.setColorFilter(context.getResources().getColor(R.color.rmessengersHim));
						menuView.setColorFilter(context.getResources().getColor(R.color.uinnermostService));
						textColor = context.getResources().getColor(R.color.uinnermostService);
						chapterView.setTextColor(textColor);
						verseNumberView.setTextColor(context.getResources().getColor(R.color.uinnermostService));
						bookTitleView.setTextColor(context.getResources().getColor(R.color.uinnermostService));
					}
				} else {
					view.setBackgroundColor(defaultBackgroundColor);
					shareView.setColorFilter(context.getResources().getColor(R.color.zyourselvesTravail));
					menuView.setColorFilter(context.getResources().getColor(R.color.nlearnedNeither));
					textColor = context.getResources().getColor(R.color.rmessengersHim);
					chapterView.setTextColor(textColor);
					verseNumberView.setTextColor(context.getResources().getColor(R.color.rmessengersHim));
					bookTitleView.setTextColor(context.getResources().getColor(R.color.rmessengersHim));
				}

				// Rows whose "bis" column is "1" are italic.
				verseTextView.setTypeface(null, isBisle.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

				// A resource flag of "1" enables the commentary line; any other value hides it.
				String noteStatus = getResources().getString(R.string.dfootForth);
				if (noteStatus.equals("1")) {
					String noteText = db.getCommentary(bookIndex, chapterNumber, verseNumber);
					if (noteText != null) {
						noteView.setVisibility(View.VISIBLE);
						noteView.setText(Html.fromHtml(noteText));
					} else {
						noteView.setVisibility(View.GONE);
						noteView.setText("");
					}
				} else {
					noteView.setVisibility(View.GONE);
					noteView.setText("");
				}
				String summaryStatus = getResources().getString(R.string.wdamselCounsel);
				// Same resource-flag pattern for the note summary.
				if (summaryStatus.equals("1")) {
					String summaryText = db.getNoteSummary(bookIndex, chapterNumber, verseNumber);
					if (summaryText != null) {
						summaryView.setVisibility(View.VISIBLE);
						// Only the text before the first "|" is shown, so "Title|body" displays
						// "Title".
						summaryView.setText(summaryText.split("\\|")[0]);
					} else {
						summaryView.setVisibility(View.GONE);
						summaryView.setText("");
					}
				} else {
					summaryView.setVisibility(View.GONE);
				}
				// A row tap opens the verse, passing the chapter count of its book.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						utils.openVerse(context, bookName, chapterNumber, bookId, verseNumber, db.getChapterCount(bookId), 0);
					}
				});
				menuView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						// Opens the context menu for the menu button itself rather than for the
						// list row.
						openContextMenu(clickedView);
					}
				});
				shareView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						// Shares the formatted verse text, which may still contain the markup that
						// the row renders through Html.fromHtml.
						String shareText = utils.buildShareText(context, "FB", bookName, chapterStr, verseNumStr, verseContent);
						if (tracker != null) {
							tracker.logEvent(context, "Verse", "Menu", "Facebook");
						}
						ShareLinkContent linkContent = new ShareLinkContent.Builder()
								.setQuote(shareText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName()
								+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
								+ getPackageName()))
								.build();
						new ShareDialog(BrookKing.this).show(linkContent);
					}
				});
				return view;
			}
		};
		listView.setAdapter(adapter);
		// Routes long presses on list rows to onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View clickedView, int position, long id) {
				clickedView.setSelected(true);
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, BrookKing.this);
			}
		});
		if (initialVerse != 0) {
			// Posted so the selection runs after the list is laid out. Positions count the header,
			// so initialVerse 5 selects the fifth data row.
			listView.post(new Runnable() {
						  @Override
						  public void run() {
							  listView.setSelection(initialVerse);
						  }
					  }
			);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.blessings_therefore, menu);
		MenuItem favMenu = menu.findItem(R.id.fav);
		MenuItem markMenu = menu.findItem(R.id.mark);
		MenuItem whatsAppMenu = menu.findItem(R.id.whats);
		MenuItem noteMenu = menu.findItem(R.id.note);
		MenuItem copyNoteMenu = menu.findItem(R.id.copycom);
		// The listen item is always hidden on this screen.
		MenuItem listenMenu = menu.findItem(R.id.listen);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout contextView = (LinearLayout) info.targetView;
		VerseAdapter.VerseViewHolder holder = (VerseAdapter.VerseViewHolder) contextView.getTag();

		TextView noteTextView = holder.commentary;
		TextView noteSummaryView = holder.noteSummary;

		String id = String.valueOf(info.id);
		String noteText = String.valueOf(noteTextView.getText());
		String noteSummaryText = String.valueOf(noteSummaryView.getText());
		listenMenu.setVisible(false);

		// Copy-note stays visible only when the feature flag is not "0", the note is not empty and
		// the note does not equal the adwellWherewith text.
		String noteFeatureState = getResources().getString(R.string.dfootForth);
		if (noteFeatureState.equals("0")) {
			copyNoteMenu.setVisible(false);
		}

		if (noteText.equals("")) {
			copyNoteMenu.setVisible(false);
		}

		if (noteText.contentEquals(context.getResources().getText(R.string.adwellWherewith))) {
			copyNoteMenu.setVisible(false);
		}

		String summaryFeatureState = getResources().getString(R.string.wdamselCounsel);
		// With the summary feature on and a summary that is neither empty nor the
		// ewithholdenThereof text, the note item is retitled and item 7777 is added at order 9.
		if (summaryFeatureState.equals("0")) {
			noteMenu.setVisible(false);
		} else {
			if (!noteSummaryText.equals("") && !noteSummaryText.contentEquals(context.getResources().getText(R.string.ewithholdenThereof))) {
				noteMenu.setTitle(getResources().getText(R.string.rkorahitesSeeketh));
				menu.add(0, 7777, 9, context.getResources().getText(R.string.mloosedLiftest));
			}
		}

		whatsAppMenu.setVisible(utils.isWhatsAppInstalled(context));

		// The favourite title is changed only when the verse is already a favourite; otherwise the
		// inflated title stays.
		if (db.isFavorite(id)) {
			favMenu.setTitle(getResources().getText(R.string.ishoulderpiecRiches));
		}

		// Rows with the default background are not highlighted yet
		ColorDrawable bgDrawable = (ColorDrawable) contextView.getBackground();
		// The cast assumes the row background is a ColorDrawable, which getView's
		// setBackgroundColor provides. The colour then decides the mark item's title.
		int bgColor = bgDrawable.getColor();
		if (bgColor == defaultBackgroundColor) {
			markMenu.setTitle(getResources().getText(R.string.zcubitsLives));
		} else {
			markMenu.setTitle(getResources().getText(R.string.jlabourDone));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.garments_breach, menu);
		MenuItem highlightedItem = menu.findItem(R.id.menu_high);
		MenuItem storeItem = menu.findItem(R.id.menu_store);
		MenuItem videoItem = menu.findItem(R.id.menu_video);

		// The store and video items are shown only when their feature keys are enabled.
		if (!utils.isFeatureEnabled(context, "str")) {
			storeItem.setVisible(false);
		}
		if (!utils.isFeatureEnabled(context, "vid")) {
			videoItem.setVisible(false);
		}
		// Always hidden here.
		highlightedItem.setVisible(false);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Detaches the cursor from the adapter before it is closed below.
			adapter.swapCursor(null);
		}
		// A retained loader hands this cursor to the screen recreated after a configuration change.
		if (cursor != null && !isChangingConfigurations()) {
			cursor.close();
		}
		if (listView != null) {
			listView.setAdapter(null);
		}
		if (currentHolder != null) {
			currentHolder = null;
		}
		if (noteAdded) {
			NoteManager.INSTANCE.clear();
		}
		if (db != null) {
			// The database is closed with this activity's simple class name as the argument.
			db.close(loaderOwner.getClass().getSimpleName());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		Intent intent;
		// Most branches only build an intent and share the single startActivity at the end. The
		// store, video and blocked ads branches return early instead.
		if (itemId == R.id.menu_fav) {
			if (tracker != null) {
				tracker.logEvent(context, "High menu", "Click", "Favorites");
			}
			intent = new Intent(this, jewish.bible.english.activities.FavoritesActivity.class);
		} else if (itemId == R.id.menu_notes) {
			if (tracker != null) {
				tracker.logEvent(context, "High menu", "Click", "Notes");
			}
			intent = new Intent(this, jewish.bible.english.activities.NotesActivity.class);
		} else if (itemId == R.id.menu_feedback) {
			if (tracker != null) {
				tracker.logEvent(context, "High menu", "Click", "Feedback");
			}
			Intent emailIntent = new Intent("android.intent.action.SEND");
			emailIntent.putExtra("android.intent.extra.EMAIL", new String[] { getResources().getString(R.string.eoppressorTrembling) });
			emailIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.xdreamAnointed) + ": " + getPackageName());

			emailIntent.setType("message/rfc822");
			intent = Intent.createChooser(emailIntent, getResources().getString(R.string.vaffrightedCommanded));
		} else if (itemId == R.id.menu_settings) {
			if (tracker != null) {
				tracker.logEvent(context, "High menu", "Click", "Settings");
			}
			intent = new Intent(this, DwellingTheir.class);
		} else if (itemId == R.id.menu_store) {
			if (tracker != null) {
				tracker.logEvent(context, "High menu", "Click", "Store");
			}
			utils.openStoreLink(context, "str");
			return true;
		} else if (itemId == R.id.menu_video) {
			if (tracker != null) {
				tracker.logEvent(context, "High menu", "Click", "Video");
			}
			utils.openStoreLink(context, "vid");
			return true;
		} else if (itemId == R.id.menu_ads) {
			if (tracker != null) {
				tracker.logEvent(context, "High menu", "Click", "Remove ads");
			}
			// The subscription screen opens only when both resource strings are non-empty;
			// otherwise the click is consumed without any action.
			if (context.getResources().getString(R.string.iwaveofferingThem).equals("") || context.getResources().getString(R.string.bdeniedSurely).equals("")) {
				return true;
			}
			intent = new Intent(this, jewish.bible.english.activities.SubscriptionActivity.class);
		} else if (itemId == R.id.menu_home) {
			if (tracker != null) {
				tracker.logEvent(context, "High menu", "Click", "Home");
			}
			intent = new Intent(this, NumberedPass.class);
		} else {
			// The up button calls onBackPressed and still lets the superclass handle the item.
			if (itemId == android.R.id.home) {
				onBackPressed();
				return super.onOptionsItemSelected(item);
			}
			return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		fontSize = prefs.getInt("fontSize", 0);
		// The stored integer becomes the decimal part of the scale. For example 2 gives "1.2f",
		// which is 1.2; 0 gives 1.0; and 15 gives 1.15. Float.parseFloat accepts the trailing "f".
		String fontSizeString = "1." + fontSize + "f";
		float fontScale = Float.parseFloat(fontSizeString);
		utils.applyFontScale(this, getResources().getConfiguration(), fontScale);
		// Resets the "ExtraData" preference to an empty string each time the screen resumes.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
		// Queries every column of contentUri with no selection or sort order.
		return new CursorLoader(context, contentUri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
		loadingLayout.setVisibility(View.INVISIBLE);
		// swapCursor, unlike changeCursor, does not close the previous cursor, so the loader keeps
		// ownership of the cursors it delivers.
		adapter.swapCursor(cursor);
		int count = cursor.getCount();
		// An empty result still shows the list area, plus a long snackbar.
		if (count == 0) {
			utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.jpleasantMarked)), "LONG", 0);
		}
	}

	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		if (adapter != null) {
			// Detaches the cursor being reset and closes it if there was one.
			Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}
}
