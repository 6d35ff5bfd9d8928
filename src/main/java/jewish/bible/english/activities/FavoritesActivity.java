/*
 * Shows the user's favorite verses in a list fed by a CursorLoader, and lets each verse be
 * color-marked, toggled as favorite, noted, copied or shared. onCreate builds the action bar, a
 * loading overlay, a header row and a VerseAdapter subclass, then starts the loader.
 * onLoadFinished swaps the resulting cursor into the adapter, and the actions that change
 * favorites or marks call restartLoader with LOADER_ID so the list is queried again. Choosing a
 * color takes two calls: showColorPicker saves the selected verse's details into SharedPreferences
 * under ver_* keys and shows a bottom sheet, and onBottomMenuClick later reads those keys back to
 * apply the action. The context menu is built in onCreateContextMenu from the row's view holder
 * and handled in onContextItemSelected, which reads the same holder.
 */
package jewish.bible.english.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseAdapter;
import base.BaseActivity;
import database.BibleDatabase;
import jewish.bible.english.Bible;
import jewish.bible.english.MainActivity;
import jewish.bible.english.R;
import jewish.bible.english.aboutburden.AnalyticsTracker;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.aboutburden.GileadCountry;
import jewish.bible.english.aboutburden.DwellingTheir;
import notes.NoteManager;

 public class FavoritesActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Identifies this activity's single loader; initLoader in onCreate and each restartLoader call
	 * use the same id, so a restart replaces the running query instead of adding another.
	 */
	private static final int LOADER_ID = 112;
	private final AnalyticsTracker analytics = AnalyticsTracker.instance;
	private final AppHelper helper = AppHelper.instance;
	/**
	 * Opened in onCreate and closed in onDestroy; used for marks, favorites, chapter counts, book
	 * names, commentary and summaries, including from getView for every bound row.
	 */
	private BibleDatabase database;
	private ListView listView;
	private VerseAdapter adapter;
	private AppCompatActivity activity;
	private SharedPreferences preferences;
	private BottomSheetDialog bottomSheet;
	private TextView titleText;
	private RelativeLayout loadingLayout;
	public Context context;
	/**
	 * Resolved once in onCreate from R.color.default_background; an unmarked row is painted with
	 * it, and onCreateContextMenu compares a row's background against it to pick the mark or
	 * unmark title.
	 */
	private int defaultBackground;
	private int fontSize;
	/**
	 * List position to jump to after layout, taken from the "Ver" extra; 0 means no scroll.
	 */
	private int verseToScroll;
	/**
	 * Set once a note is added from either menu; onDestroy clears NoteManager only when it is
	 * true.
	 */
	private boolean noteAdded;
	/**
	 * Last cursor taken from the adapter, refreshed by getView and onContextItemSelected and
	 * closed in onDestroy.
	 */
	private Cursor currentCursor;
	private ViewGroup rootView;
	/**
	 * Holder of the most recently bound row, dropped in onDestroy.
	 */
	private VerseAdapter.VerseViewHolder currentHolder;

	/**
	 * Cursor columns handed to the adapter, matched by index to toViews: texto to ver_text, numero
	 * to ver_num and capitulo to ver_chap.
	 */
	String[] fromColumns = { "texto", "numero", "capitulo" };
	int[] toViews = { R.id.ver_text, R.id.ver_num, R.id.ver_chap };

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		if (adapter != null) {

			// swapCursor(null) detaches the adapter from the loader's data and hands back the
			// previous cursor, which is closed here.
			Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

    /**
     * Handles a tap in the color bottom sheet or its action buttons, for the verse that
     * showColorPicker saved. The sheet is dismissed first, then every verse detail is read back
     * from SharedPreferences; without a prior showColorPicker call the defaults are used instead
     * (id "1", position 0, book 0). Whatever button was pressed, the method ends by restarting the
     * loader so marks and favorites are read again.
     */
    public void onBottomMenuClick(@NonNull View view) {
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
		String snIDCol = preferences.getString("ver_id_color", "1");
		String snVerColor = preferences.getString("ver_number", "1");
		String verTextColor = preferences.getString("ver_text", "");
		String snBookColor = preferences.getString("ver_nombre_libro", "");
		int snPosition = preferences.getInt("ver_position_color", 0);
		// Falls back to defaultBackground when no prior color was saved, so the fade starts from
		// the plain row color.
		int snPrior = preferences.getInt("ver_prior_color", defaultBackground);
		int snChap = preferences.getInt("ver_capitulo", 0);
		int snIdLibro = preferences.getInt("ver_id_libro", 0);

        // Get the verse view for the color transition
        View v = helper.getViewByPosition(snPosition, listView);
        // Built before the branches though only the share branch uses it; "Other" is the same
        // rendering onContextItemSelected uses for plain sharing and copying.
        String displayText = helper.buildShareText(context, "Other", snBookColor, String.valueOf(snChap), snVerColor, verTextColor);

        // Each color branch follows one pattern: setMark stores the color's id for the verse. When
        // it returns true, the row fades in 300 ms from the saved prior background to the new
        // color and a snackbar confirms. When it returns false, the fade runs the other way, from
        // the chosen color back to the prior one, with no snackbar.
        if (view.getId() == R.id.gray) {
            if (database.setMark(snIDCol, helper.getColorId("SoftGray"))) {
                helper.animateBackground(context, v, snPrior, helper.resolveColor(context, "SoftGray"), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.marked_message)), "SHORT", 3);
            } else {
                helper.animateBackground(context, v, helper.resolveColor(context, "SoftGray"), snPrior, 300, 0);
            }
        } else if (view.getId() == R.id.blue) {
            if (database.setMark(snIDCol, helper.getColorId("SoftBlue"))) {
                helper.animateBackground(context, v, snPrior, helper.resolveColor(context, "SoftBlue"), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.marked_message)), "SHORT", 3);
            } else {
                helper.animateBackground(context, v, helper.resolveColor(context, "SoftBlue"), snPrior, 300, 0);
            }
        } else if (view.getId() == R.id.pink) {
            if (database.setMark(snIDCol, helper.getColorId("SoftPink"))) {
                helper.animateBackground(context, v, snPrior, helper.resolveColor(context, "SoftPink"), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.marked_message)), "SHORT", 3);
            } else {
                helper.animateBackground(context, v, helper.resolveColor(context, "SoftPink"), snPrior, 300, 0);
            }
        } else if (view.getId() == R.id.skyblue) {
            if (database.setMark(snIDCol, helper.getColorId("SoftSkyblue"))) {
                helper.animateBackground(context, v, snPrior, helper.resolveColor(context, "SoftSkyblue"), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.marked_message)), "SHORT", 3);
            } else {
                helper.animateBackground(context, v, helper.resolveColor(context, "SoftSkyblue"), snPrior, 300, 0);
            }
        } else if (view.getId() == R.id.marineblue) {
            if (database.setMark(snIDCol, helper.getColorId("SoftMarineblue"))) {
                helper.animateBackground(context, v, snPrior, helper.resolveColor(context, "SoftMarineblue"), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.marked_message)), "SHORT", 3);
            } else {
                helper.animateBackground(context, v, helper.resolveColor(context, "SoftMarineblue"), snPrior, 300, 0);
            }
        } else if (view.getId() == R.id.yellow) {
            if (database.setMark(snIDCol, helper.getColorId("SoftYellow"))) {
                helper.animateBackground(context, v, snPrior, helper.resolveColor(context, "SoftYellow"), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.marked_message)), "SHORT", 3);
            } else {
                helper.animateBackground(context, v, helper.resolveColor(context, "SoftYellow"), snPrior, 300, 0);
            }
        } else if (view.getId() == R.id.orange) {
            if (database.setMark(snIDCol, helper.getColorId("SoftOrange"))) {
                helper.animateBackground(context, v, snPrior, helper.resolveColor(context, "SoftOrange"), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.marked_message)), "SHORT", 3);
            } else {
                helper.animateBackground(context, v, helper.resolveColor(context, "SoftOrange"), snPrior, 300, 0);
            }
        } else if (view.getId() == R.id.violet) {
            if (database.setMark(snIDCol, helper.getColorId("SoftViolet"))) {
                helper.animateBackground(context, v, snPrior, helper.resolveColor(context, "SoftViolet"), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.marked_message)), "SHORT", 3);
            } else {
                helper.animateBackground(context, v, helper.resolveColor(context, "SoftViolet"), snPrior, 300, 0);
            }
        } else if (view.getId() == R.id.green) {
            if (database.setMark(snIDCol, helper.getColorId("SoftGreen"))) {
                helper.animateBackground(context, v, snPrior, helper.resolveColor(context, "SoftGreen"), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.marked_message)), "SHORT", 3);
            } else {
                helper.animateBackground(context, v, helper.resolveColor(context, "SoftGreen"), snPrior, 300, 0);
            }
        } else if (view.getId() == R.id.brown) {
            if (database.setMark(snIDCol, helper.getColorId("SoftBrown"))) {
                helper.animateBackground(context, v, snPrior, helper.resolveColor(context, "SoftBrown"), 300, 0);
                helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.marked_message)), "SHORT", 3);
            } else {
                helper.animateBackground(context, v, helper.resolveColor(context, "SoftBrown"), snPrior, 300, 0);
            }
        } else if (view.getId() == R.id.bottom_fav) {
				// Analytics is logged only when the tracker instance exists; every logEvent call
				// in this class has the same guard.
				if (analytics != null) {
					//noinspection DataFlowIssue
					analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
				}
				// Add or remove Favorite
				if (database.toggleFavorite(snIDCol)) {
					// toggleFavorite's result picks the message: true shows favorite_true_message,
					// false favorite_false_message.
					helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                            R.string.favorite_true_message)), "SHORT", 1);
				} else {
					helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                            R.string.favorite_false_message)), "SHORT", 1);
				}
			} else if (view.getId() == R.id.bottom_note) {

				if (analytics != null) {
					//noinspection DataFlowIssue
                    analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");

				}
				// The verse id was saved as a string and is parsed back here; a non-numeric value
				// would throw NumberFormatException. Setting noteAdded makes onDestroy clear
				// NoteManager.
				NoteManager.INSTANCE.addNote(context,
						Integer.parseInt(snIDCol), 1);
				noteAdded = true;
			} else if (view.getId() == R.id.bottom_copy) {


				if (analytics != null) {
					//noinspection DataFlowIssue
                    analytics.logEvent(context, "Chapter", "Menu", "Copy");
				}
				// Copy Action
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					// Copies only the verse text, with the app name as the clip label.
					clipboard.setPrimaryClip(ClipData.newPlainText(getResources()
                            .getText(R.string.app_name),verTextColor));
					helper.showSnackbar(
							context,
							rootView,
							 String.valueOf(getResources().getText(
                                        R.string.copied_message)),
							"SHORT", 0);
				}
			} else if (view.getId() == R.id.bottom_share) {
				if (analytics != null) {
					//noinspection DataFlowIssue
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
				}
				// A plain ACTION_SEND wrapped in a chooser, so the user picks the target app each
				// time.
				Intent shareIntent = new Intent();
				shareIntent
						.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,
						getResources().getString(R.string.share_subject));
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						displayText);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(
						shareIntent,
						getResources().getString(
								R.string.share_chooser_title)));
			} else if (view.getId() == R.id.bottom_share_img) {
				if (analytics != null) {
					//noinspection DataFlowIssue
                    analytics.logEvent(context, "Chapter", "Menu", "Share as img");

				}
				// The book's chapter count is passed to HiviteJerusalem together with the verse
				// reference.
				int nChapters = database.getChapterCount(snIdLibro);
				Intent share_act = new Intent(context,
                        jewish.bible.english.psalmbeginning.HiviteJerusalem.class);
				// HiviteJerusalem receives the verse text, book name and id, verse and chapter
				// numbers, the chapter count and the helper's image background; "ref" and "from"
				// are fixed strings.
				share_act.putExtra("ChapQuant", nChapters);
				share_act.putExtra("v_text", verTextColor);
				share_act.putExtra("b_name", snBookColor);
				// ver_number was saved as a string, so it is parsed back to an int here; snChap is
				// already an int.
				share_act.putExtra("v_number",
						Integer.parseInt(snVerColor));
				share_act.putExtra("c_number", snChap);
				share_act.putExtra("b_id", snIdLibro);
				share_act.putExtra("imgBg", helper.getImageBackground(context));
				share_act.putExtra("ref", "Verses");
				share_act.putExtra("from", "verse");
				// An action built from the current time makes each launch's intent differ from
				// earlier ones.
				share_act.setAction(Long.toString(System
						.currentTimeMillis()));
				startActivity(share_act);
			}

        // Marks the tapped button selected; the loader restart below then runs whichever branch
        // was taken, including the color ones.
        view.setSelected(true);
        // Refresh the Cursor
        LoaderManager mLoaderManager = LoaderManager.getInstance(activity);
        mLoaderManager.restartLoader(LOADER_ID, null, this);
    }


	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor newCursor) {
		// The overlay is hidden on every delivery, even a null cursor.
		loadingLayout.setVisibility(View.INVISIBLE);
		if (newCursor != null) {
			adapter.swapCursor(newCursor);
			// An empty result shows empty_list_message in a long snackbar.
			if (newCursor.getCount() == 0) {
				helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                        R.string.empty_list_message)), "LONG", 0);
			}
		}
	}

	/**
	 * Saves the chosen verse's details and opens the color bottom sheet. The values go into
	 * SharedPreferences rather than fields, and onBottomMenuClick reads them back under the same
	 * keys. The two methods must therefore agree on key names and types: ver_id_color, ver_number,
	 * ver_text and ver_nombre_libro as strings, the rest as ints. The work is posted to the UI
	 * thread because it inflates views and shows a dialog.
	 */
	public void showColorPicker(final String snIdCol, final int snPosition,
			final int snPrior, final String snVerColor,
			final String verTextColor, final String snBookColor, final int snChap,
			final int snIdLibro) {
		runOnUiThread(new Runnable() {
			@SuppressLint("InflateParams")
			public void run() {

				SharedPreferences.Editor preferencesEditor = preferences.edit();
				preferencesEditor.putString("ver_id_color", snIdCol);
				preferencesEditor.putInt("ver_position_color", snPosition);
				preferencesEditor.putInt("ver_prior_color", snPrior);
				preferencesEditor.putInt("ver_capitulo", snChap);
				preferencesEditor.putInt("ver_id_libro", snIdLibro);

				preferencesEditor.putString("ver_number", snVerColor);
				preferencesEditor.putString("ver_text", verTextColor);
				preferencesEditor.putString("ver_nombre_libro", snBookColor);
				// apply() writes to disk asynchronously but updates the in-memory preferences at
				// once, so onBottomMenuClick sees the values even before they are persisted.
				preferencesEditor.apply();

				int layout;
				// Lollipop and later get bottom_sheet_colors; older releases get the legacy
				// layout.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					layout =R.layout.bottom_sheet_colors;

				} else {
					layout =R.layout.bottom_sheet_colors_legacy;
				}

				View view_button = getLayoutInflater().inflate(layout, null);

				// Create Bottom Dialog
				bottomSheet = new BottomSheetDialog(FavoritesActivity.this);
				bottomSheet.setContentView(view_button);
				// The sheet is created either way but shown only while the activity is not
				// finishing, so no dialog is attached to a window that is going away.
				if ((activity != null)
						&& (!activity.isFinishing())) {
					bottomSheet.show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {
		// info.position counts the header row added in onCreate, so the cursor row is one less: a
		// long press on the first verse has position 1 and reads cursor row 0.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;
		currentCursor = adapter.getCursor();
		currentCursor.moveToPosition(position - 1);
		if ((currentCursor.getCount() != 0) && (currentCursor != null)) {
			// Get Item values
			LinearLayout layoutVerse = (LinearLayout) info.targetView;
			// The row's values come from the view holder attached by VerseAdapter, so they are the
			// texts getView displayed, not raw cursor columns.
			VerseAdapter.VerseViewHolder holder = (VerseAdapter.VerseViewHolder) layoutVerse.getTag();
			TextView verse = holder.verseNumber;
			TextView text = holder.verseText;
			TextView snComment = holder.commentary;
			TextView snSummary = holder.noteSummary;
			TextView chapter = holder.chapterNumber;
			TextView book = holder.bookName;

			// info.id is the adapter's row id, used as the verse key for favorites, notes and
			// marks.
			String snIdCol = String.valueOf(info.id);
			String snVerColor = String.valueOf(verse.getText());
			String snChapColor = String.valueOf(chapter.getText());
			// getView appends a colon to the chapter number, so "12:" becomes "12" before it is
			// parsed.
			snChapColor = snChapColor.replace(":", "");
			String verColor = String.valueOf(text.getText());
			String snBookColor = String.valueOf(book.getText());
			String snCommentColor = String.valueOf(snComment.getText());
			String snSummaryColor = String.valueOf(snSummary.getText());

			// Generate Text to Share
			String displayText = helper.buildShareText(context, "FB", snBookColor, snChapColor, snVerColor, verColor);
			String plainText = helper.buildShareText(context, "Other", snBookColor, snChapColor, snVerColor, verColor);
			String wa = helper.buildShareText(context, "WA", snBookColor, snChapColor, snVerColor, verColor);

			// Find the ID of the item that was selected
			int id = item.getItemId();

			if (id == R.id.fav) {
				// Add or Remove Favorite from the database
				if (database.toggleFavorite(snIdCol)) {
					helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                            R.string.favorite_true_message)), "SHORT", 1);
				} else {
					helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                            R.string.favorite_false_message)), "SHORT", 1);

				}
				
				// Refresh the Cursor
				LoaderManager mLoaderManager = LoaderManager.getInstance(activity);
				mLoaderManager.restartLoader(LOADER_ID, null, this);

				return true;
			} else if (id == R.id.share) {
				// Create the Share Intent
				Intent searchIntent = new Intent();
				searchIntent.setAction(Intent.ACTION_SEND);
				searchIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
				searchIntent.putExtra(Intent.EXTRA_TEXT, plainText);
				searchIntent.setType("text/plain");
				startActivity(Intent.createChooser(searchIntent,
                        getResources().getString(R.string.share_chooser_title)));

				return true;
			}  else if (id == R.id.whats) {
				// Share WhatsApp
				if(helper.isWhatsAppInstalled(context)) {
					try {
						if (analytics != null) {
							//noinspection DataFlowIssue
                            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
						}
						Intent searchIntent = new Intent();
						searchIntent.setAction(Intent.ACTION_SEND);
						searchIntent.setPackage("com.whatsapp");
						searchIntent.putExtra(Intent.EXTRA_TEXT, wa);
						searchIntent.setType("text/plain");
						startActivity(searchIntent);
					} catch (ActivityNotFoundException ignored) {

					}
				}
				return true;

			} else if (id == R.id.face) {
				if (analytics != null) {
					//noinspection DataFlowIssue
                    analytics.logEvent(context, "Chapter", "Menu", "Facebook");
				}
				// The quote carries the verse, and the content URL points at this package's store
				// page with referral parameters naming Facebook as the medium.
				ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(displayText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();

				ShareDialog shareDialog = new ShareDialog(FavoritesActivity.this);
                shareDialog.show(content);
                return true;
			} else if (id == R.id.note) {
                // Adds a note for the verse id and sets noteAdded; unlike the fav and mark
                // branches, this one does not restart the loader.
                NoteManager.INSTANCE.addNote(context, Integer.parseInt(snIdCol), 1);
                noteAdded = true;

				return true;
			} else if (id == R.id.copy) {
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					clipboard.setPrimaryClip(ClipData.newPlainText(getResources()
						.getText(R.string.app_name),plainText));

					helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                            R.string.copied_message)), "SHORT", 0);
				}
				return true;
			} else if (id == R.id.copycom) {
				// Nothing is copied when the commentary view is empty; onCreateContextMenu also
				// hides this item in that case.
				if (!snCommentColor.equals("")) {
					ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {
						clipboard.setPrimaryClip(ClipData.newPlainText(getResources()
							.getText(R.string.app_name),snCommentColor));

						helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                                R.string.copied_message)), "SHORT", 0);
					}
				}
				return true;
			} else if (id == 7777) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					clipboard.setPrimaryClip(ClipData.newPlainText(getResources()
							.getText(R.string.app_name), snSummaryColor));

					helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
							R.string.copied_message)), "SHORT", 0);
				}
				return true;
			} else if (id == R.id.mark) {
				// getView paints rows with setBackgroundColor in both of its branches, which is
				// what lets the background be cast to ColorDrawable to get the starting color for
				// the fade.
				int snPrior = ((ColorDrawable) layoutVerse.getBackground()).getColor();
				String snDataMarc = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
				int snIdLibro = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
				// A mark of "0" means unmarked, so the color picker opens. Any other value clears
				// the mark to 0 and fades the row back to defaultBackground. The loader restarts
				// in both cases; a color picked from the sheet is applied later, in
				// onBottomMenuClick.
				if (snDataMarc.equals("0")) {
					// position is the list position with the header included, and
					// onBottomMenuClick later uses it to find the row view.
					showColorPicker(snIdCol, position, snPrior, snVerColor, verColor, snBookColor, Integer.parseInt(snChapColor), snIdLibro);
				} else {
					database.setMark(snIdCol, 0);
					helper.animateBackground(context, layoutVerse, snPrior, defaultBackground, 300, 0);
					helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(
                            R.string.unmarked_message)), "SHORT", 3);
				}
				LoaderManager mLoaderManager = LoaderManager.getInstance(activity);
				mLoaderManager.restartLoader(LOADER_ID, null, this);
				return true;
			} else if (id == R.id.share_as_img) {
				if (analytics != null) {
					//noinspection DataFlowIssue
                    analytics.logEvent(context, "Chapter", "Menu", "Share with img");
				}
				// Get Book ID
				int snIdLibro = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

				Intent share_act = new Intent(context, jewish.bible.english.psalmbeginning.HiviteJerusalem.class);
				// Get number of Chapters
				share_act.putExtra("ChapQuant", database.getChapterCount(snIdLibro));
				share_act.putExtra("v_text", verColor);
				share_act.putExtra("b_name", snBookColor);
				share_act.putExtra("v_number", Integer.parseInt(snVerColor));
				// Unlike the bottom-sheet path, the chapter here is parsed from the displayed text
				// once the colon has been stripped.
				share_act.putExtra("c_number", Integer.parseInt(snChapColor));
				share_act.putExtra("b_id", snIdLibro);
				share_act.putExtra("imgBg", helper.getImageBackground(context));
				share_act.putExtra("ref","Verses");
				share_act.putExtra("from", "verse");
				share_act.setAction(Long.toString(System.currentTimeMillis()));
				startActivity(share_act);

				return true;
			}
		}
		// Reached when the cursor is empty or the item id is not one handled above.
		return super.onContextItemSelected(item);
	}
	/**
	 * Builds the screen in a fixed order: action bar, preferences, loader, database, list, loading
	 * overlay, header, adapter and listeners. The loader is started before the adapter exists. Its
	 * results reach onLoadFinished only after the activity has started, by which time the adapter
	 * and overlay below have been created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);setContentView(R.layout.activity_favorites);

		// Bible.screenIndex is shared static state, set to 0 each time this screen is created.
		Bible.screenIndex = 0;

		// context and activity both point to this instance; the inner classes and helper calls use
		// them.
		context = this;
		activity = this;

		helper.setupWindow(this, getWindow());

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
            //noinspection DataFlowIssue
            actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			// Create custom View
			LayoutInflater inflator = LayoutInflater.from(this);
			@SuppressLint("InflateParams") View v = inflator.inflate(R.layout.custom_action_bar, null);
			titleText = v.findViewById(R.id.action_bar_title);
			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true);
		}

        if (analytics != null) {

			analytics.trackScreen(this, "Favorites");
		}
		// titleText is assigned only inside the action bar block, so this line needs the
		// activity to have a support action bar.
		titleText.setText(getResources().getString(R.string.screen_title));
		preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);

        fontSize = preferences.getInt("fontSize", 0);
        // Bible.translationName is static and is read by getView when formatting verse text and
        // book names; "DEFAULT" is used when the key is absent.
        Bible.translationName = preferences.getString("pazmthighveinArameans", "DEFAULT");
        LoaderManager mLoaderManager = LoaderManager.getInstance(this);
		mLoaderManager.initLoader(LOADER_ID, null, this);

		// Read before any row is bound, since getView paints unmarked rows with it.
		defaultBackground = getResources().getColor(R.color.default_background);
		// Find the root view
        rootView = findViewById(android.R.id.content);


        // The Ver extra is optional; without extras verseToScroll stays 0 and no scroll happens.
        Bundle extras = getIntent().getExtras();

		if (extras != null) {
			verseToScroll = extras.getInt("Ver", 0);
		}

		// The database must be open before getView runs, since every bound row queries it.
		database = BibleDatabase.getInstance(context);
		database.open();

		listView = findViewById(R.id.verse_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// The overlay covers the content view with the default background and a centered
		// 100x100-pixel spinner until onLoadFinished hides it.
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.default_background));
		final ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		// The same ProgressBar also serves as the list's empty view.
		listView.setEmptyView(progressBar);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100,100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(progressBar, params);

		rootView.addView(loadingLayout);

		// Instantiate a ListView header
		TextView title = new TextView(this);
		title.setText(getResources().getString(R.string.screen_title));
		title.setTextSize(34);
		title.setTextColor(getResources().getColor(R.color.primary_text));
		// Padding of 15 dp on start, top and bottom, converted to pixels by helper.dpToPx.
		title.setPadding(helper.dpToPx(context, 15), helper.dpToPx(context, 15),
                0, helper.dpToPx(context, 15));
		title.setGravity(Gravity.START);
		// A TextView just created has no layout params yet, so the else branch creates AbsListView
		// params, the type a ListView header needs.
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) title
				.getLayoutParams();
		if(lp != null) {
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
		} else {
			lp = new AbsListView.LayoutParams
                    (AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);

		}
		title.setLayoutParams(lp);
		// Added as a non-selectable header; it shifts every list position by one, which
		// onContextItemSelected allows for.
		listView.addHeaderView(title, null, false);
		// Anonymous VerseAdapter whose getView restyles each row and wires its click handlers. It
		// starts with no cursor; the cursor arrives through onLoadFinished.
		adapter = new VerseAdapter(this,
                R.layout.item_verse, null, fromColumns, toViews, 0, 0) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				currentCursor = this.getCursor();

				// It's always best to call super.getView() so you don't
				// have to do all the work of defining a view for each
				// list item
				View view = super.getView(position, convertView, parent);

				// VerseAdapter stores the holder as the row's tag; the context-menu methods read
				// the same tag.
				currentHolder = (VerseAdapter.VerseViewHolder) view.getTag();

				final TextView a_text = currentHolder.verseText;
				final TextView b_number = currentHolder.verseNumber;
				final TextView c_number = currentHolder.chapterNumber;
				final TextView a_book = currentHolder.bookName;

				TextView a_com = currentHolder.commentary;
				TextView a_sum = currentHolder.noteSummary;
				final ImageView menuButton = currentHolder.menuButton;
				final ImageView shareButton = currentHolder.shareButton;

				// The chapter text is read and parsed before the colon is appended below, since
				// Integer.parseInt would reject "12:".
				final String chap = c_number.getText().toString();
				final String snVerColor = b_number.getText().toString();
				final String checkString = a_text.getText().toString();
				// formatText adapts the raw text to the current translation name; the result is
				// rendered as HTML below.
				final String verseText = helper.formatText(checkString, Bible.translationName);

				// Initialize values to be used in the OnClickListener
				String snDataMarc = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));

				final int chapter = Integer.parseInt(chap);
				final int verse = Integer.parseInt(snVerColor);

				final int bookId = Integer.parseInt(
						currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

				// The book index from getBookIndex, not the raw libro id, keys the commentary and
				// summary lookups.
				final int bookNumber = database.getBookIndex(bookId);

				final String formattedBookName = helper.formatText(database.getBookName(bookId), Bible.translationName);
				a_text.setText(Html.fromHtml(verseText));
				a_book.setText(formattedBookName);
				c_number.setText(String.format("%s:", chap));
				// The mark column holds a color id, with 0 meaning unmarked; getColorName turns
				// the id into a name that resolveColor maps to a color value.
				int color = Integer.parseInt(snDataMarc);

				if (!snDataMarc.equals("0")) {
					view.setBackgroundColor(helper.resolveColor(context, helper.getColorName(color)));
					// Only modType 2 (default 1) recolors the icons and labels on marked rows.
					if (preferences.getInt("modType",1)==2) {
                        shareButton.setColorFilter(context.getResources().getColor(R.color.secondary_text));
                        menuButton.setColorFilter(context.getResources().getColor(R.color.marked_text));
                        c_number.setTextColor(context.getResources().getColor(R.color.marked_text));
                        b_number.setTextColor(context.getResources().getColor(R.color.marked_text));
                        a_book.setTextColor(context.getResources().getColor(R.color.marked_text));
                    }
				} else {
					view.setBackgroundColor(defaultBackground);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.share_icon));
                    menuButton.setColorFilter(context.getResources().getColor(R.color.primary_text));
                    c_number.setTextColor(context.getResources().getColor(R.color.secondary_text));
                    b_number.setTextColor(context.getResources().getColor(R.color.secondary_text));
                    a_book.setTextColor(context.getResources().getColor(R.color.secondary_text));
                }

				// Check if show comments
				if (getResources().getString(R.string.show_comments).equals("1")) {
					// Get all the comments for the current verse
					String commentsText = database.getCommentary(bookNumber, chapter, verse);
					if (commentsText != null) {
						a_com.setVisibility(View.VISIBLE);
						a_com.setText(Html.fromHtml(commentsText));
					} else {
						a_com.setVisibility(View.GONE);
						a_com.setText("");
					}
				} else {
					a_com.setVisibility(View.GONE);
					a_com.setText("");
				}

				// Check if show summary
				if (getResources().getString(R.string.show_summary).equals("1")) {
					// Get all the summaries for the current verse
					String summaryText = database.getNoteSummary(bookNumber, chapter, verse);
					if (summaryText != null) {
						a_sum.setVisibility(View.VISIBLE);
						// Only the part before the first "|" is shown: "Intro|details" displays
						// "Intro".
						String[] summaryArray = summaryText.split("\\|");
						a_sum.setText(summaryArray[0]);
					} else {
						a_sum.setVisibility(View.GONE);
						a_sum.setText("");
					}
				} else {
					a_sum.setVisibility(View.GONE);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chapter count is looked up on each tap and passed to openVerse with
						// the book, chapter and verse captured when the row was bound.
						int chapNum = database.getChapterCount(bookId);
						helper.openVerse(context, formattedBookName, chapter, bookId, verse, chapNum, 0);
					}
				});
                // Setup the menu button
                menuButton.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					// Opens the context menu from the row's menu button instead of a long
    					// press.
    					openContextMenu(view);
    				}
    			});
    
                shareButton.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
                        // Unlike the context menu, this button shares the formatted book name and
                        // verse text, using the "FB" rendering.
                        String text = helper.buildShareText(context, "FB", formattedBookName, chap, snVerColor, verseText);
                        if (analytics != null) {
    						analytics.logEvent(context, "Verse", "Menu", "Facebook");
    					}
    					ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(text)
    							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                                + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
    							.build();
	
    					ShareDialog shareDialog = new ShareDialog(FavoritesActivity.this);
                        shareDialog.show(content);
                    }
    			});
				return view;
			}
		};

		// Assign adapter to ListView
		registerForContextMenu(listView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
			final View view, final int position, long id) {
				// Refresh the Cursor
                view.setSelected(true);
				// Tapping a row marks it selected and queries the list again.
				LoaderManager mLoaderManager = LoaderManager.getInstance(activity);
				mLoaderManager.restartLoader(LOADER_ID, null, FavoritesActivity.this);
			}
		});
		
		// Scroll to the requested verse
		if (verseToScroll != 0) {
			// Posted so the selection runs after the list has been laid out; verseToScroll is a
			// list position, header included.
			listView.post(new Runnable() {
	            @Override
	            public void run() {
	            	listView.setSelection(verseToScroll);
	            }
	        });
		}
	}

	/**
	 * Builds the verse context menu from the pressed row's view holder and the current database
	 * state. The listen item is always hidden, and the copy-commentary and note items are hidden
	 * by resource flags and row content. A copy-summary item with id 7777 is added when a real
	 * summary is shown. The favorite and mark items are retitled to match the verse's state, and
	 * onContextItemSelected handles the resulting ids.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.verse_context, menu);
		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem change = menu.findItem(R.id.mark);
		MenuItem wa = menu.findItem(R.id.whats);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem copy_com = menu.findItem(R.id.copycom);
		MenuItem listen = menu.findItem(R.id.listen);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		//noinspection DataFlowIssue
		LinearLayout layoutVerse = (LinearLayout) info.targetView;

		VerseAdapter.VerseViewHolder holder = (VerseAdapter.VerseViewHolder) layoutVerse.getTag();
		TextView comment = holder.commentary;
		TextView summary = holder.noteSummary;

		String snIdCol = String.valueOf(info.id);
		String snCommentColor = String.valueOf(comment.getText());
		String snSummaryColor = String.valueOf(summary.getText());

		listen.setVisible(false);
		if (getResources().getString(R.string.show_comments).equals("0")) {
			copy_com.setVisible(false);
		}
		// Commentary also counts as absent when the view is empty or holds the copied_message
		// text.
		if (snCommentColor.equals("") || snCommentColor.contentEquals(context.getResources().getText(
                R.string.copied_message))) {
			copy_com.setVisible(false);
		}
		// Check if show summaries
		if (getResources().getString(R.string.show_summary).equals("0")) {
			note.setVisible(false);
		} else {
			// When a summary other than the placeholder is shown, the note item is retitled and
			// item 7777 is added at order 9.
			if (!snSummaryColor.equals("")
					&& !snSummaryColor.contentEquals(context.getResources().getText(R.string.summary_placeholder))) {
				note.setTitle(getResources().getText(R.string.summary_note_title));
				menu.add(Menu.NONE, 7777, 9, context.getResources().getText(
                        R.string.copy_summary));
			}
		}
		//noinspection DataFlowIssue
		wa.setVisible(helper.isWhatsAppInstalled(context));

		// Highlight Favorite item
		if (database.isFavorite(snIdCol)) {
			fav.setTitle(getResources().getText(R.string.favorite_selected_title));
		}

		// The mark title depends on the displayed background, not the mark column: a row painted
		// defaultBackground offers mark, and any other color offers unmark.
		int color = ((ColorDrawable) layoutVerse.getBackground()).getColor();
		if (color == defaultBackground) {
			change.setTitle(getResources().getText(R.string.mark_title));
		} else {
			change.setTitle(getResources().getText(R.string.unmark_title));
		}
	}

	/**
	 * Inflates favorites_options and hides store and video unless the "str" and "vid" features are
	 * enabled; the favorites entry is always hidden on this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		// Inflate the menu items for use in the action bar
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.favorites_options, menu);
		MenuItem favorites = menu.findItem(R.id.menu_fav);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);

		//noinspection DataFlowIssue
		if (!helper.isFeatureEnabled(context, "str")) {
			store.setVisible(false);
		}
		//noinspection DataFlowIssue
		if (!helper.isFeatureEnabled(context, "vid")) {
			video.setVisible(false);
		}
		favorites.setVisible(false);
		return true;
	}
	
	/**
	 * Releases resources after super.onDestroy. The adapter drops its cursor before currentCursor
	 * may be closed, NoteManager is cleared only when noteAdded is set, and the database is closed
	 * with this class's simple name.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clear the Cursor
		if(adapter != null) {
			adapter.swapCursor(null);
		}
		
		// Close Cursor, unless the retained loader hands it to the recreated screen
		if (currentCursor != null && !isChangingConfigurations()) {
			currentCursor.close();
		}
		
		if(listView != null) {
			// Detaching the adapter stops the list from asking it for views once the cursor is
			// gone.
			listView.setAdapter(null);
		}
		
		if(currentHolder != null) {
			currentHolder = null;
		}

		if (noteAdded) {
            NoteManager.INSTANCE.clear();
        }

		// Safe destroy bottomSheet
		if(bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
		
		if (database != null) {
            database.close(activity.getClass().getSimpleName());
		}
	}

	/**
	 * Branches that set intent fall through to the single startActivity at the end. Branches that
	 * act on their own return true early, and unknown ids go to super.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// handle item selection
		Intent intent;
		if (item.getItemId() == R.id.menu_ads) {
			if (analytics != null) {
				//noinspection DataFlowIssue
				analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
			}
			// When either remove-ads resource string is empty, the item is consumed without
			// opening SubscriptionActivity.
			if (context.getResources().getString(R.string.remove_ads_product).equals("")
					|| context.getResources().getString(R.string.remove_ads_key).equals("")) {
				return true;
			}
			intent = new Intent(this, SubscriptionActivity.class);
		} else if (item.getItemId() == R.id.menu_feedback) {
			if (analytics != null) {
				//noinspection DataFlowIssue
				analytics.logEvent(context, "Fav menu", "Click", "Feedback");
			}
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject)
                    + ": " + FavoritesActivity.this.getPackageName());
			// The message/rfc822 type steers the chooser toward apps that handle email.
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, getResources().getString(
					R.string.feedback_chooser_title)));
			return true;
		} else if (item.getItemId() == R.id.menu_home) {
			if (analytics != null) {
				//noinspection DataFlowIssue
				analytics.logEvent(context, "Fav menu", "Click", "Home");
			}
			intent = new Intent(this, MainActivity.class);
		} else if (item.getItemId() == R.id.menu_notes) {
			if (analytics != null) {
				//noinspection DataFlowIssue
				analytics.logEvent(context, "Fav menu", "Click", "Notes");
			}
			intent = new Intent(this, NotesActivity.class);
		} else if (item.getItemId() == R.id.menu_high) {
			if (analytics != null) {
				//noinspection DataFlowIssue
				analytics.logEvent(context, "Fav menu", "Click", "Marked");
			}
			intent = new Intent(this, jewish.bible.english.psalmbeginning.BrookKing.class);
		} else if (item.getItemId() == R.id.menu_video) {
			if (analytics != null) {
				//noinspection DataFlowIssue
				analytics.logEvent(context, "Fav menu", "Click", "Video");
			}
			helper.openStoreLink(context, "vid");
			return true;
		} else if (item.getItemId() == R.id.menu_store) {
			if (analytics != null) {
				//noinspection DataFlowIssue
				analytics.logEvent(context, "Fav menu", "Click", "Store");
			}
			helper.openStoreLink(context, "str");
			return true;
		} else if (item.getItemId() == R.id.menu_settings) {
			if (analytics != null) {
				//noinspection DataFlowIssue
				analytics.logEvent(context, "Fav menu", "Click", "Settings");
			}
			intent = new Intent(this, DwellingTheir.class);
		} else if (item.getItemId() == android.R.id.home) {
			// The up arrow behaves like back, and the super call still runs afterwards.
			onBackPressed();
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	/**
	 * The bottom sheet is dismissed and dropped on pause, so a pending color choice has to be
	 * started again from the context menu.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Safe destroy bottomSheet
		if(bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	/**
	 * Reapplies the font scale on every resume, so a value changed elsewhere is picked up on
	 * return. The scale is built as text: fontSize 3 gives "1.3f", which Float.parseFloat reads as
	 * 1.3, and the default 0 gives 1.0. ExtraData is reset to an empty string each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
        fontSize = preferences.getInt("fontSize", 0);
        String normalText = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(normalText));
		preferences.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Queries the favorites URI from GileadCountry with no projection, selection or sort order, so
	 * all columns come back in the provider's default order; getView and onContextItemSelected
	 * rely on the mark and libro columns being present.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

		Uri base_uri = GileadCountry.getInstance().favoriteUri;
		return new CursorLoader(context, base_uri, null, null, null, null);
	}
}
