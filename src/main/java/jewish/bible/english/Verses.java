/*
 * Shows one chapter of a book as a list of verses. A cursor loader reads the rows, and a
 * customised cursor adapter adds headings, commentaries, note summaries and mark colours to each
 * row. The chapter to show arrives as launch extras, and moving to a neighbouring chapter or book
 * starts a fresh copy of this screen with new extras instead of reloading in place. Tapping or
 * long-pressing a row leads to marking, favouriting, sharing, copying, note editing or speech;
 * marks and favourites are written through the database object, then the loader is restarted so
 * the rows redraw. Speech uses an engine rebuilt on each resume, and searching suppresses it. When
 * ads are allowed, a chain of ad loaders fills the footer, and each failure hands over to another
 * loader.
 */
package jewish.bible.english;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import androidx.loader.app.LoaderManager;
import androidx.appcompat.widget.SearchView;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own loader callback and search query listener, so the loader manager and the search
 * view both call back into this activity.
 */
public class Verses extends androidx.appcompat.app.AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Kept so the load callback can unregister and reuse the same ad object; the listener checks
     * it for null before filling the layout.
     */
    private NativeBannerAd fbNativeBanner;
    /**
     * Holds the colour picker that showColorSheet opened last, so deliVer can dismiss it once a
     * colour is chosen.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    /**
     * Read from preferences in onCreate; when set, no ad is requested and the footer is hidden.
     */
    private boolean adsDisabled;
    private Analytics analytics;

    /**
     * Replaced in every onResume and shut down in onDestroy; speakVerses and speakText use it only
     * once ttsReady is true.
     */
    TextToSpeech tts;

    /**
     * These helpers are built at field initialisation with this activity, before onCreate runs,
     * and are shown only later from click handlers.
     */
    TextSizeDialog textSizeDialog = new TextSizeDialog(this);
    ChapterDialog chapterDialog = new ChapterDialog(this);
    NoteEditor noteOpener = new NoteEditor(this);
    /**
     * Set in onCreate from Bible.getInstance(); the preferences file and the native ad loader use
     * this context rather than the activity.
     */
    public Context appContext;
    /**
     * fbNativeLayout is inflated again for each loaded Facebook ad; footerLayout and contentLayout
     * are looked up only when ads are off.
     */
    LinearLayout menuTopLayout, fbNativeLayout, contentLayout, footerLayout, adLayout;
    /**
     * A full-screen overlay with a spinner, added over the content in onCreate and made invisible
     * in onLoadFinished when a cursor arrives.
     */
    RelativeLayout loadingLayout;
    /**
     * Opened in onCreate; the row binder, the search filter, marking, favourites and chapter
     * navigation all read through it.
     */
    database.BibleDatabase verseDatabase;
    ListView verseList;
    /**
     * Anonymous subclass built in onCreate, whose getView decorates each bound row.
     */
    VerseCursorAdapter verseAdapter;
    ImageView prevIcon, nextIcon, soundIcon, textSizeIcon, commentsIcon, notesIcon;
    TextView verseIdView, verseNumberView, verseTextView, titleView;
    /**
     * prefs is the private BiblePreferences file; defaultPrefs is the default preferences file,
     * read in onResume for the speech options.
     */
    SharedPreferences prefs, defaultPrefs;
    /**
     * These stay null until onCreate reads the launch extras, and unboxing them earlier throws.
     * chapterCount holds the "moRning" extra, the chapter count of the current book.
     */
    Integer bookNumber, chapterNumber, selectedVerse, chapterCount, daily, bookCode;
    /**
     * fontSize 0 means no size override, so rows keep the layout's sizes. bookCount comes from the
     * bookTotal preference and bounds next-book navigation. The colour ints are resolved once in
     * onCreate.
     */
    int bookCount, fontSize, whiteColor, blackColor, markColor;
    int softColor, softGrayColor, primaryColor, yellowColor, nativeOrder;
    /**
     * searching blocks speech; ttsReady turns true once the engine reports success; showComments
     * and showNotes come from preferences and default to true.
     */
    boolean searching, ttsReady, showComments, showNotes, noBanner;
    /**
     * versionKey is passed to formatText when the name of a neighbouring book is built;
     * savedChapter holds the chapter last stored under this book's key.
     */
    String savedChapter, versionKey, bookName, ttsLanguage;
    /**
     * The cursor columns and the row view ids are parallel arrays: the column at index i is bound
     * into the view at index i, so both must keep the same length and order. Rows later read these
     * views back as text, so sackCloth ends up holding _id and ver_mark holding the mark value.
     */
    String[] columns = new String[]{"_id", "numero", "texto", "mark","bis"};
    int[] viewIds = new int[]{R.id.sackCloth, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis};
    /**
     * Night mode value handed to setDefaultNightMode in onCreate; it is 1 when the preference is
     * unset.
     */
    int modType;
    AppUtils appUtils;
    /**
     * Pitch and rate after onResume has scaled the stored settings.
     */
    double ttsPitch, ttsSpeechRate;

    /**
     * Fills an app-install native ad view. Each asset view is first registered on the ad view and
     * then given the ad's text; the icon is set only when the ad has one. setNativeAd comes last,
     * after every asset view is registered and filled.
     */
    private void populateAppInstall(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        VideoController vc = ad.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        if (ad.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        }
        adView.setNativeAd(ad);
    }

    /**
     * Same pattern for content ads, with a main image instead of an icon. Only the first image is
     * used, and only when the list is non-empty and that entry is not null, so an ad without
     * images leaves the image view as inflated.
     */
    private void populateContent(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0 && images.get(0) != null) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(ad);
    }

    /**
     * Requests a Facebook native banner when appUtils allows it, and otherwise falls straight
     * through to loadAdMobNative. The result arrives in the listener: a loaded ad is inflated into
     * adLayout and registered for clicks, while an error logs the message, removes the Facebook
     * layout and falls back to AdMob native.
     */
    private void loadFacebookBanner() {

        if (appUtils.canLoadFacebookAds()) {

            fbNativeBanner = new NativeBannerAd(this, getString(R.string.fb_native));

            fbNativeBanner.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only a still-present ad object is shown; otherwise the event is logged, the
                    // layout is removed and the AdMob native path takes over.
                    if (fbNativeBanner != null) {
                        // Detaches the ad from any view it was registered with earlier, before it
                        // is registered again with the new layout below.
                        fbNativeBanner.unregisterView();
                        // Inflate Native Banner Ad into Container
                        LayoutInflater inflater = LayoutInflater.from(Verses.this);
                        // Inflated with adLayout only as the parent for layout params, without
                        // attaching; it is added explicitly below once both views are known to be
                        // non-null.
                        fbNativeLayout = (LinearLayout) inflater.inflate(R.layout.fb_native, adLayout, false);
                        if (fbNativeLayout != null && adLayout != null) {
                            adLayout.addView(fbNativeLayout);
                            AdIconView nativeAdIcon = fbNativeLayout.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitle = fbNativeLayout.findViewById(R.id.native_ad_title);
                            TextView nativeAdBody = fbNativeLayout.findViewById(R.id.native_ad_body);
                            Button nativeAdCallToAction = fbNativeLayout.findViewById(R.id.native_ad_call_to_action);
                            nativeAdTitle.setText(fbNativeBanner.getAdvertiserName());
                            nativeAdBody.setText(fbNativeBanner.getAdBodyText());
                            nativeAdCallToAction.setText(fbNativeBanner.getAdCallToAction());
                            // Searched in the activity's whole view tree, after the ad layout has
                            // been attached to adLayout.
                            LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                            AdChoicesView adChoicesView = new AdChoicesView(Verses.this, fbNativeBanner, true);
                            adChoicesContainer.addView(adChoicesView);
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdBody);
                            clickableViews.add(nativeAdCallToAction);
                            // Only the title, body and call-to-action are made clickable; the icon
                            // view is passed to the ad as its icon holder.
                            fbNativeBanner.registerViewForInteraction(fbNativeLayout, nativeAdIcon, clickableViews);
                        }

                    } else {
                        analytics.sendEvent("Facebook Ads", "Native", "Error: null onAdLoaded");
                        adLayout.removeView(fbNativeLayout);
                        loadAdMobNative();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    analytics.sendEvent("Facebook Ads", "Native", "Click");
                }


                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    analytics.sendEvent("Facebook Ads", "Native", "Error: " + adError.getErrorMessage());
                    // Removes the Facebook layout from adLayout so the fallback ad is not shown
                    // next to it.
                    adLayout.removeView(fbNativeLayout);
                    loadAdMobNative();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            // Request an ad
            fbNativeBanner.loadAd();

        } else {
            loadAdMobNative();
        }

    }

    /**
     * Adds a smart banner to adLayout, centred, and requests it with a default request. On failure
     * the error code is logged and loadFacebookBanner is tried, and that loader has its own
     * fallbacks to the native and banner loaders.
     */
    private void loadAdMobBanner() {
        AdView adMobBanner = new AdView(this);
        adMobBanner.setAdSize(AdSize.SMART_BANNER);
        adMobBanner.setAdUnitId(getString(R.string.admob_banner));
        adLayout.setGravity(android.view.Gravity.CENTER_HORIZONTAL|android.view.Gravity.CENTER);
        AdRequest adMobRequest = new AdRequest.Builder()
                .build();
        adLayout.addView(adMobBanner);
        adMobBanner.loadAd(adMobRequest);

        // The listener is attached after loadAd is called; only the failure callback does any
        // work.
        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdFailedToLoad(int errorCode) {
                analytics.sendEvent("Google Admob", "Banner", "Error: " + errorCode);
                loadFacebookBanner();
            }

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * The banner_native string resource switches between formats. "1" requests a native ad that
     * may come back as an app-install or a content ad; each is inflated from its own layout,
     * filled and added to adLayout. Any other value goes straight to loadAdMobBanner, and a failed
     * native request logs the code and also falls back to the banner.
     */
    private void loadAdMobNative() {

        if ((getString(R.string.banner_native).equals("1"))) {
            new AdLoader.Builder(appContext, getString(R.string.admob_native)).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.admob_app, null);
                    populateAppInstall(ad, adView);
                    adLayout.addView(adView);
                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.admob_cont, null);
                    populateContent(ad, adView);
                    adLayout.addView(adView);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    analytics.sendEvent("Google Admob", "Native", "Error: " + errorCode);
                    loadAdMobBanner();
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build()).build().loadAd(new AdRequest.Builder().build());
        } else {
            loadAdMobBanner();
        }
    }

    /**
     * Ignores id and args, so every restartLoader(0, ...) in the class rebuilds the same query for
     * the current chapter. The chapter number goes in the selection slot and the book number in
     * the sort-order slot, both as strings, and the provider behind Knees.versUri must read them
     * there. Example: book 1, chapter 3 passes selection "3" and sort order "1".
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri verseUri = Knees.versUri;
        return new androidx.loader.content.CursorLoader(this,
                verseUri,
                null,
                String.valueOf(chapterNumber),
                null,
                String.valueOf(bookNumber));
    }

    /**
     * Returns false so the search view applies its default submit handling; filtering happens as
     * the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Sets searching on every text change. This keeps speech off until the search item's other
        // callback clears it; the empty text the search view sets as it closes, after that
        // callback, leaves it cleared.
        searching = searching || !newText.isEmpty();
        // The filter runs the query provider set in onCreate on a worker thread and swaps the
        // result into the adapter; runQuery decides from the text length which query runs.
        verseAdapter.getFilter().filter(newText);
        return true;
    }

    /**
     * Takes the cursor out of the adapter when the loader resets its data, so rows stop reading
     * from it.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        verseAdapter.swapCursor(null);
    }

    /**
     * Hides the loading overlay whenever a cursor is delivered, then hands the cursor to the
     * adapter. swapCursor does not close the old cursor; the loader that owns it does.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        loadingLayout.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(cursor);
    }

    /**
     * Toggles reading of the whole chapter. A call while speech is playing stops it; otherwise it
     * queues the book and chapter title, a 1000 ms pause, then the texto column of each verse
     * followed by an 800 ms pause. Nothing is spoken before the engine is ready or while search is
     * active, though the analytics event and the low-volume hint still fire.
     */
    public void speakVerses(Cursor cursor){

        analytics.sendEvent("Chapter", "TTS", bookName + " " + chapterNumber);

        if (appUtils.isVolumeLow()){
            appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }

        if (ttsReady && !searching) {

            // Only the verse utterances carry this utterance id, so SpeechDoneListener reacts to
            // them; the title and the pauses are queued without it.
            HashMap<String, String> myHashAlarm = new HashMap<>();
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            if (tts.isSpeaking()) {
                tts.stop();
                // The primary tint marks the idle state, and the black tint in the other branch
                // marks speaking.
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                tts.speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                // A null or closed cursor, such as before the first load, leaves only the title in
                // the queue.
                if (cursor != null && !cursor.isClosed()){
                    // moveToFirst returns false for an empty cursor, so the loop is skipped.
                    if (cursor.moveToFirst()) {
                        do {
                            String text = cursor.getString(cursor.getColumnIndex("texto"));
                            tts.speak(text, TextToSpeech.QUEUE_ADD, myHashAlarm);
                            tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                        } while (cursor.moveToNext());
                    }
                    tts.speak(null, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                }
            }
        }
    }

    /**
     * Same toggle for one verse chosen from a row's menu. The announcement joins book, chapter and
     * verse number with spaces: bookName "Ruth", chapter 2 and verse "5" announce "Ruth 2 5", then
     * a 1000 ms pause, then the verse text.
     */
    public void speakText(String verseText, String verseNumber){
        if (appUtils.isVolumeLow()){
            appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }
        if (ttsReady && !searching) {
            HashMap<String, String> myHashAlarm = new HashMap<>();
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            if (tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                tts.speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                tts.speak(verseText, TextToSpeech.QUEUE_ADD, myHashAlarm);
                soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                tts.speak(null, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
            }
        }
    }

    /**
     * The verseId parameter is the database id held in sackCloth. position here is a list
     * position, not a verse number.
     */
    public void showColorSheet(String verseId, int position, int markColor){
        // The verse id, list position and current background colour are stored in preferences
        // rather than in fields, and deliVer reads them back when a colour is picked; the three
        // keys must match on both sides.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sackCloth_color", verseId);
        editor.putInt("lookiNg_color", position);
        editor.putInt("ver_prior_color", markColor);
        editor.apply();

        // The sheet's layout is inflated without a parent, because the dialog supplies its own
        // container.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);

        // A new dialog is built on each call; the field keeps the latest one so deliVer dismisses
        // the sheet that is on screen.
        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();

    }

    // Applies the colour picked in the bottom sheet to the verse stored by showColorSheet
    public void deliVer(View v){

        // The defaults apply only if showColorSheet has never stored values: id "1", position 0
        // and white as the prior colour.
        String verseId = prefs.getString("sackCloth_color","1");
        int position = prefs.getInt("lookiNg_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", whiteColor);
        // The row is found by the stored list position, which counts the header row, just as the
        // position showColorSheet received from the list did.
        View remark  = appUtils.getViewByPosition(position, verseList);

        // Each swatch id maps to one colour resource; the local names follow the swatches, not the
        // resource names.
        int balck     = getResources().getColor(R.color.mouNt);
        int blue      = getResources().getColor(R.color.juDgment);
        int green     = getResources().getColor(R.color.daughTer);
        int marinblue = getResources().getColor(R.color.testiMony);
        int pink      = getResources().getColor(R.color.commandEd);
        int sky       = getResources().getColor(R.color.thEmselves);
        int yellow    = getResources().getColor(R.color.PWEibxBDA);

        // When setMark succeeds, the row animates from its previous background to the chosen
        // colour and a snackbar confirms. When it fails, the row animates from the chosen colour
        // back to the previous one. A view id with no matching case changes nothing in the
        // database but still reaches the reload and the dismissal below.
        switch (v.getId()) {
            case R.id.blue:
                if (verseDatabase.setMark(verseId, blue)) {
                    appUtils.animateBackground(remark, priorColor, blue, 300, daily);
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(remark, blue, priorColor, 300, daily);
                }
                break;
            case R.id.green:
                if (verseDatabase.setMark(verseId, green)) {
                    appUtils.animateBackground(remark, priorColor, green, 300, daily);
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(remark, green, priorColor, 300, daily);
                }
                break;
            case R.id.yellow:
                if (verseDatabase.setMark(verseId, yellow)) {
                    appUtils.animateBackground(remark, priorColor, yellow, 300, daily);
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(remark, yellow, priorColor, 300, daily);
                }
                break;
            case R.id.pink:
                if (verseDatabase.setMark(verseId, pink)) {
                    appUtils.animateBackground(remark, priorColor, pink, 300, daily);
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(remark, pink, priorColor, 300, daily);
                }
                break;
            case R.id.gray:
                if (verseDatabase.setMark(verseId, balck)) {
                    appUtils.animateBackground(remark, priorColor, balck, 300, daily);
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(remark, balck, priorColor, 300, daily);
                }
                break;
            case R.id.marineblue:
                if (verseDatabase.setMark(verseId, marinblue)) {
                    appUtils.animateBackground(remark, priorColor, marinblue, 300, daily);
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(remark, marinblue, priorColor, 300, daily);
                }
                break;
            case R.id.skyblue:
                if (verseDatabase.setMark(verseId, sky)) {
                    appUtils.animateBackground(remark, priorColor, sky, 300, daily);
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(remark, sky, priorColor, 300, daily);
                }
                break;
        }

        v.setSelected(true);
        // Restarting the loader re-reads the chapter, so the mark column and the row colours
        // follow the database.
        getSupportLoaderManager().restartLoader(0, null, this);

        if (bottomSheet != null){
            bottomSheet.dismiss();
        }
    }

    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Opens the previous or next chapter, crossing into the neighbouring book at its edges
    public void navigateChapter(String direction) {
        switch (direction) {
            case "prev":
                // Speech for the current chapter stops before the screen changes; the new screen
                // builds its own engine in onResume.
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                // Within the book: chapter 4 of book 10 opens chapter 3 of book 10 with the same
                // chapter count, and stores "3" under "last" plus the book name.
                if (chapterNumber != 1){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber-1));
                    editor.apply();
                    Intent nextChapter = new Intent(Verses.this, Verses.class);
                    nextChapter.putExtra("Book", bookNumber);
                    nextChapter.putExtra("Chap", chapterNumber-1);
                    nextChapter.putExtra("moRning", chapterCount);
                    nextChapter.putExtra("BookName", bookName);
                    // When daily is non-zero this screen is finished first so it does not stay on
                    // the back stack; otherwise it stays below the new screen.
                    if (daily != 0) {
                        finish();
                        startActivity(nextChapter);
                    } else {
                        startActivity(nextChapter);
                    }
                    // Backward moves slide in from the left; the next branch uses the mirrored
                    // pair of animations.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    // At chapter 1 the previous book opens at its last chapter: from book 5,
                    // newBook is 4, and both Chap and moRning get book 4's chapter count. From
                    // book 1, newBook is 0 and nothing happens.
                    int newBook = bookNumber-1;
                    if (newBook != 0) {
                        // This local name shadows the field, so the stored key and the BookName
                        // extra use the neighbouring book's formatted name.
                        String bookName = appUtils.formatText(verseDatabase.getBookName(newBook), versionKey);
                        int totalChapters = verseDatabase.getChapterCount(newBook);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" + bookName, String.valueOf(totalChapters));
                        editor.apply();
                        Intent nextChapter = new Intent(Verses.this, Verses.class);
                        nextChapter.putExtra("Book", newBook);
                        nextChapter.putExtra("Chap",  totalChapters);
                        nextChapter.putExtra("moRning", totalChapters);
                        nextChapter.putExtra("BookName", bookName);
                        if (daily != 0) {
                            finish();
                        }
                        startActivity(nextChapter);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
                break;
            case "next":
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                // Reaching chapterCount, the book's last chapter, moves on to the next book.
                if (!chapterNumber.equals(chapterCount)){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber+1));
                    editor.apply();
                    Intent nextChapter = new Intent(Verses.this, Verses.class);
                    nextChapter.putExtra("Book", bookNumber);
                    nextChapter.putExtra("Chap", chapterNumber+1);
                    nextChapter.putExtra("moRning", chapterCount);
                    nextChapter.putExtra("BookName",bookName);
                    if (daily != 0) {
                        finish();
                        startActivity(nextChapter);
                    } else {
                        startActivity(nextChapter);
                    }
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    // At the last chapter the next book opens at chapter 1, unless this book is
                    // number bookCount, where nothing happens. If the bookTotal preference was
                    // unset, bookCount is 0 and no next book is ever opened.
                    int newBook = bookNumber+1;
                    if (newBook <= bookCount) {
                        String bookName = appUtils.formatText(verseDatabase.getBookName(newBook), versionKey);
                        int totalChapters = verseDatabase.getChapterCount(newBook);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" + bookName, String.valueOf(1));
                        editor.apply();
                        Intent nextChapter = new Intent(Verses.this, Verses.class);
                        nextChapter.putExtra("Book", newBook);
                        nextChapter.putExtra("Chap",  1);
                        nextChapter.putExtra("moRning", totalChapters);
                        nextChapter.putExtra("BookName", bookName);
                        if (daily != 0) {
                            finish();
                        }
                        startActivity(nextChapter);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }

                break;
        }
    }

    /**
     * Flips the stored showComments flag and recreates the activity, so onCreate reads the new
     * value and every row is rebuilt with or without its commentary. The black tint set when
     * hiding lasts only until the recreated screen tints the icon again from the flag.
     */
    public void toggleComments(){
        boolean state;
        if (showComments){
            state = false;
            commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else {
            state = true;
        }
        prefs.edit().putBoolean("showComments", state).apply();
        recreate();
    }

    /**
     * Same flip-and-recreate cycle for the showNotes flag, which decides whether rows show their
     * note summaries.
     */
    public void toggleNotes(){
        boolean state;
        if (showNotes){
            state = false;
            notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else {
            state = true;
        }
        prefs.edit().putBoolean("showNotes", state).apply();
        recreate();
    }

    /**
     * With no selected verse (the Ver extra absent, read as 0) or a non-zero daily extra, back
     * opens the chapter list of the current book and closes this screen. Otherwise back simply
     * closes this screen. Both checks unbox Integer fields that onCreate sets only when launch
     * extras exist.
     */
    @Override
    public void onBackPressed() {
        if (selectedVerse == 0 || daily != 0) {
            Intent chapters = new Intent(Verses.this, Chapters.class);
            chapters.putExtra("Book", bookNumber);
            chapters.putExtra("BookName", bookName);
            finish();
            startActivity(chapters);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            finish();
        }
    }

    /**
     * Handles the context menu of a row. The row's bound text views are read back to get the verse
     * id, number, text and mark. Two share texts are built: a decorated quote for the Facebook
     * dialog, and a plain text of reference, quoted verse, app name and store link for sharing,
     * copying and the messaging app.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // info.position counts the list header, so it is a list position, not a verse number, and
        // it is the kind of position getViewByPosition expects later.
        int verseCode = info.position;
        RelativeLayout rows = (RelativeLayout) info.targetView;
        TextView ver_id    = (TextView) rows.findViewById(R.id.sackCloth);
        TextView ver_num   = (TextView) rows.findViewById(R.id.ver_numero);
        TextView ver_text  = (TextView) rows.findViewById(R.id.ver_texto);
        TextView ver_color = (TextView) rows.findViewById(R.id.ver_mark);
        TextView ver_bis   = (TextView) rows.findViewById(R.id.ver_bis);

        String verseColor  = String.valueOf(ver_color.getText());
        String verseId     = String.valueOf(ver_id.getText());
        String verseNumber = String.valueOf(ver_num.getText());
        String verseInput  = String.valueOf(ver_text.getText());

        String messenger = "✝️ "+ bookName + " " + chapterNumber + ":" + verseNumber + " “"+ verseInput + "” \uD83D\uDE4F";
        String clipboard = bookName + " " + chapterNumber + ":" + verseNumber + "\n\""+ verseInput + "\"\n" + getResources()
                .getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

        // The default label sits in the middle, but a switch picks its case by label, so the ids
        // listed after it still reach their own cases.
        switch (item.getItemId()) {
            case R.id.face:
                analytics.sendEvent("Chapter", "Menu", "Facebook");
                ShareLinkContent content_face = new ShareLinkContent.Builder()
                        .setQuote(messenger)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
                shareDialog.show(content_face);
                return true;
            default:
                return super.onContextItemSelected(item);
            case R.id.share:
                analytics.sendEvent("Chapter", "Menu", "Share");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, clipboard);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.listen:
                analytics.sendEvent("Chapter", "Menu", "Listen");
                speakText(verseInput, verseNumber);
                return true;
            case R.id.note:
                analytics.sendEvent("Chapter", "Menu", "Notes");
                // ver_id holds the verse _id, so parseInt receives a numeric id.
                noteOpener.openNote(Integer.parseInt(verseId));
                return true;
            case R.id.copy:
                analytics.sendEvent("Chapter", "Menu", "Copy");
                // setText replaces the clipboard's content with the plain share text; the snackbar
                // appears only when the service was found.
                ClipboardManager clipboardCopy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardCopy!=null){
                    clipboardCopy.setText(clipboard);
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.whats:
                // The item is shown only when the package is installed, but the check is repeated
                // here, and a missing activity is ignored, so the tap then does nothing beyond
                // closing the menu.
                if (appUtils.isAppInstalled("com.whatsapp")){
                    try {
                        analytics.sendEvent("Chapter", "Menu", "Whatspapp");
                        Intent intentShare = new Intent();
                        intentShare.setAction(Intent.ACTION_SEND);
                        intentShare.setPackage("com.whatsapp");
                        intentShare.putExtra(Intent.EXTRA_TEXT, clipboard);
                        intentShare.setType("text/plain");
                        startActivity(intentShare);
                    } catch (ActivityNotFoundException ignored) {}
                }
                return true;
            case R.id.fav:
                analytics.sendEvent("Chapter", "Menu", "Favorites");
                // The boolean result picks between the two snackbar messages: fav_ok for true and
                // fav_ok_del for false.
                if (verseDatabase.toggleFavorite(verseId)){
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                getSupportLoaderManager().restartLoader(0, null, this);
                return true;
            case R.id.mark:
                analytics.sendEvent("Chapter", "Menu", "Mark");
                // getView always sets row backgrounds through setBackgroundColor, so the
                // background is a ColorDrawable and this cast holds.
                int markColor = ((ColorDrawable) rows.getBackground()).getColor();

                // An unmarked verse (mark "0") opens the colour sheet; any other mark value is
                // cleared to 0 and the row fades to white at once.
                if (verseColor.equals("0")){
                    showColorSheet(verseId, verseCode, markColor);
                } else {
                    verseDatabase.setMark(verseId, 0);
                    appUtils.animateBackground(rows, markColor, whiteColor, 300, 0);
                    appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                getSupportLoaderManager().restartLoader(0, null, this);

                return true;
        }
    }

    /**
     * Builds the screen in a fixed order: layout and toolbar, then preferences and the ad choice,
     * then colours, then, only when launch extras exist, the list, loader, database, header,
     * adapter and controls. The filter provider, the title click and the swipe listener are set
     * after that block and use verseAdapter and verseList, so they need the launch extras to have
     * been present.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.verses);
        appContext = Bible.getInstance();
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        appUtils = new AppUtils();
        analytics = new Analytics();

        menuTopLayout = findViewById(R.id.menuTop);
        adLayout = findViewById(R.id.adLayout);
        appUtils.applySettings(this);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // A custom toolbar view replaces the built-in title; its title view is filled with the
            // book and chapter further down.
            final View abLayout = inflater.inflate(R.layout.toolbar, null);
            titleView = abLayout.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(abLayout);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        prefs = appContext.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        versionKey = prefs.getString("whosoevEr", "DEFAULT");
        fontSize = prefs.getInt("fontSize", 0);
        bookCount = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        // Either flag hides ads: noBanner, or a recorded purchase.
        noBanner = prefs.getBoolean("noBanner", false) || prefs.getBoolean("isPurchased", false);
        modType = prefs.getInt("modType",1);
        adsDisabled = prefs.getBoolean("stiffnecKedsed", false);
        // The stored natives preference chooses the first ad loader. Without it, the native_order
        // string resource is parsed, so that resource must hold an integer.
        nativeOrder = prefs.getInt ("natives", Integer.parseInt(getString(R.string.native_order)));

        // Ads are requested only when online and with neither flag set. nativeOrder 1 starts with
        // Facebook, 2 starts with AdMob native, and any other value requests nothing.
        if (appUtils.isOnline() && !noBanner && !adsDisabled) {
            switch (nativeOrder) {
                case 1:
                    loadFacebookBanner();
                    break;
                case 2:
                    loadAdMobNative();
                    break;
            }
        }

        // Without ads the footer is removed from the layout and the content's padding is reset to
        // zero, so the list fills the space.
        if (noBanner || adsDisabled){
            footerLayout = findViewById(R.id.footer);
            footerLayout.setVisibility(View.GONE);
            contentLayout = findViewById(R.id.contenido);
            contentLayout.setPadding(0, 0, 0, 0);
        }

        if (analytics.tracker != null){
            analytics.tracker.trackScreen("Verses");
        }

        verseIdView = findViewById(R.id.sackCloth);
        verseNumberView = findViewById(R.id.ver_numero);
        verseTextView = findViewById(R.id.ver_texto);

        whiteColor = getResources().getColor(R.color.colorWhite);
        blackColor = getResources().getColor(R.color.colorBlack);
        markColor = getResources().getColor(R.color.colorMark);
        softColor = getResources().getColor(R.color.colorSoft);
        softGrayColor = getResources().getColor(R.color.colorSoftGray);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        yellowColor = getResources().getColor(R.color.colorYellow);

        // Applied after the preferences are read; changing the default night mode can itself
        // recreate running activities.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(modType);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so absent Ver and Daily extras read as 0,
            // which other methods treat as no selected verse and not daily.
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            selectedVerse = extras.getInt("Ver");
            chapterCount = extras.getInt("moRning");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");

            // For daily 1, the chapter and book are saved as the last ones read, and the
            // notification with id 3010 is cancelled.
            if (daily == 1){
                if (appUtils.isOnline()){
                    analytics.logDailyOpen();
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();
                NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (mgr != null) {
                    mgr.cancel(3010);
                }
            }

            savedChapter = prefs.getString("last" + bookName, null);

            verseList = findViewById(android.R.id.list);
            verseList.setTextFilterEnabled(true);

            // The overlay covers the whole content view with white and a centred 100 by 100 pixel
            // spinner until onLoadFinished hides it; the same spinner is also set as the list's
            // empty view.
            loadingLayout = new RelativeLayout(this);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            ProgressBar progressBar= new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
            progressBar.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            progressBar.setIndeterminate(true);
            verseList.setEmptyView(progressBar);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(progressBar, lp);
            ViewGroup vGroup = (ViewGroup) findViewById(android.R.id.content);
            vGroup.addView(loadingLayout);

            // Loader results are delivered on the main thread after onCreate returns, so
            // verseAdapter already exists when onLoadFinished swaps the cursor in.
            getSupportLoaderManager().initLoader(0, null, this);

            verseDatabase = new database.BibleDatabase(this);
            verseDatabase.open();

            titleView.setText(bookName + " " + chapterNumber);
            // bookCode is the index the database returns for bookNumber; headings, commentaries
            // and note summaries are looked up with it rather than with bookNumber.
            bookCode = verseDatabase.getBookIndex(bookNumber);
            
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(LinearLayout.VERTICAL);

            TextView headertext = new TextView(this);
            headertext.setText(bookName + " " + chapterNumber);

            // The header size is fontSize plus 13 when a size is set, so 18 gives 31; otherwise it
            // is 34.
            headertext.setTextSize(fontSize > 0?(fontSize + 13):34);
            headertext.setTextColor(getResources().getColor(R.color.colorPrimary));
            headertext.setPadding(appUtils.dpToPx(15), appUtils.dpToPx(15), 0 , appUtils.dpToPx(15));
            headertext.setGravity(Gravity.START);

            // A LinearLayout built in code has no layout params until it is added somewhere, so
            // the list params are created here.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
            if (params != null) {
                params.width = AbsListView.LayoutParams.MATCH_PARENT;
                params.height = AbsListView.LayoutParams.WRAP_CONTENT;
            } else {
                params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
            }

            header.setPadding(0, appUtils.dpToPx(10),0,0);
            header.setLayoutParams(params);
            header.addView(headertext);

            // false makes the header unselectable, so taps on it go to its own click listener and
            // never to the item click listener.
            verseList.addHeaderView(header, null, false);

            headertext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chapterDialog.show(bookNumber, chapterCount, bookName);
                }
            });

            verseAdapter = new VerseCursorAdapter(this, R.layout.list_verses, null, columns, viewIds, 0){
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // super.getView first binds the cursor row into the five mapped views, and the
                    // code below reads those views back as text. ver_numero and sackCloth must
                    // therefore hold integers, or valueOf throws.
                    final View v = super.getView(position, convertView, parent);

                    TextView ver_id = (TextView) v.findViewById(R.id.sackCloth);
                    TextView ver_text = (TextView) v.findViewById(R.id.ver_texto);
                    TextView ver_num = (TextView) v.findViewById(R.id.ver_numero);
                    TextView ver_mark = (TextView) v.findViewById(R.id.ver_mark);
                    TextView ver_bis = (TextView) v.findViewById(R.id.ver_bis);
                    TextView ver_com = (TextView) v.findViewById(R.id.ver_com);
                    TextView ver_nota = (TextView) v.findViewById(R.id.ver_nota);
                    TextView ver_head = (TextView) v.findViewById(R.id.ver_head);
                    ImageView ver_menu = (ImageView) v.findViewById(R.id.ver_menu);
                    ImageView share_fb = (ImageView) v.findViewById(R.id.share_fb);

                    String verse = String.valueOf(ver_text.getText());

                    // Verse text may carry HTML markup, which is rendered here; the raw string
                    // kept in verse is what the share quote uses.
                    ver_text.setText(Html.fromHtml(verse));

                    ver_menu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    share_fb.setColorFilter(getResources().getColor(R.color.colorFB));

                    final String verseColor = String.valueOf(ver_mark.getText());
                    final String verseBis = String.valueOf(ver_bis.getText());
                    final int verseNum = Integer.valueOf(ver_num.getText().toString());
                    final int verseId = Integer.valueOf(ver_id.getText().toString());
                    // Copied into final locals so the share click listener captures this row's
                    // values.
                    final int chapNum = chapterNumber;

                    final String messenger = "✝️ "+ bookName + " " + chapNum + ":" + verseNum + " “"+ verse + "” \uD83D\uDE4F";

                    // Headings, commentaries and notes are each enabled by a string resource equal
                    // to "1"; otherwise their view is hidden even when data exists.
                    if (getResources().getString(R.string.headers).equals("1")){
                        String verseHead = verseDatabase.getHeading(bookCode, chapterNumber, verseNum);
                        if (verseHead != null){
                            ver_head.setVisibility(View.VISIBLE);
                            ver_head.setText(verseHead);
                            if (fontSize > 0){
                                ver_head.setTextSize(fontSize + 3);
                            }
                        } else {
                            ver_head.setVisibility(View.GONE);
                        }
                    } else {
                        ver_head.setVisibility(View.GONE);
                    }

                    if (getResources().getString(R.string.commentaries).equals("1")){
                        // The commentary view gets a CommentMovementMethod on every bind, whether
                        // or not it ends up visible.
                        ver_com.setMovementMethod(new CommentMovementMethod());
                        String verseExplain = verseDatabase.getCommentary(bookCode, chapterNumber, verseNum);
                        // A commentary is shown only when the database has one and showComments is
                        // set. Its size is fontSize minus 4, so 18 gives 14.
                        if (verseExplain != null && showComments) {
                            ver_com.setVisibility(View.VISIBLE);
                            ver_com.setText(Html.fromHtml(verseExplain));
                            if (fontSize > 0){
                                ver_com.setTextSize(fontSize - 4);
                            }
                        } else {
                            ver_com.setVisibility(View.GONE);
                        }
                    } else {
                        ver_com.setVisibility(View.GONE);
                    }

                    if (getResources().getString(R.string.notary).equals("1")) {
                        String verseNote = verseDatabase.getNoteSummary(bookCode, chapterNumber, verseNum);
                        if (verseNote != null && showNotes){
                            ver_nota.setVisibility(View.VISIBLE);
                            // Only the text before the first "|" is shown: "Title|more" shows
                            // "Title".
                            ver_nota.setText(verseNote.split("\\|")[0]);
                            if (fontSize > 0){
                                ver_nota.setTextSize(fontSize - 4);
                            }
                        } else {
                            ver_nota.setVisibility(View.GONE);
                        }
                    } else {
                        ver_nota.setVisibility(View.GONE);
                    }

                    // The selected verse of a daily screen gets the primary colour only while it
                    // has no mark; a marked verse goes through the else branch and shows its mark.
                    if (daily == 1 && verseNum == selectedVerse && verseColor.equals("0")){
                        v.setBackgroundColor(primaryColor);
                        ver_text.setTextColor(whiteColor);
                        ver_num.setTextColor(yellowColor);
                        ver_menu.setColorFilter(yellowColor);
                        share_fb.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        v.setBackgroundColor(whiteColor);
                        ver_text.setTextColor(blackColor);
                        ver_num.setTextColor(primaryColor);
                        ver_menu.setColorFilter(primaryColor);
                        share_fb.setColorFilter(getResources().getColor(R.color.colorFB));
                        // The mark column holds 0 for none, 1 for the default mark colour, or any
                        // other integer, which is used directly as an ARGB colour. "1" becomes
                        // markColor, while another value such as "-256" is drawn as that int.
                        int color = Integer.parseInt(verseColor);
                        switch (color) {
                            case 1:
                                color = markColor;
                                break;
                        }

                        if (!verseColor.equals("0")) {
                            v.setBackgroundColor(color);
                        } else {
                            v.setBackgroundColor(whiteColor);
                        }
                    }

                    // A bis value of "1" italicises the verse, and anything else resets it to
                    // normal; the reset matters because row views are recycled.
                    if (verseBis.equals("1")){
                        ver_text.setTypeface(null, Typeface.ITALIC);
                    } else {
                        ver_text.setTypeface(null,Typeface.NORMAL);
                    }

                    // The verse number is drawn two points larger than the text: fontSize 18 gives
                    // 20 and 18.
                    if (fontSize > 0){
                        ver_num.setTextSize(fontSize + 2);
                        ver_text.setTextSize(fontSize);
                    }

                    // Tapping the note summary opens the editor for this verse's database id, the
                    // same id the context menu's note item passes.
                    ver_nota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noteOpener.openNote(verseId);
                        }
                    });

                    ver_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openContextMenu(v);
                        }
                    });

                    share_fb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            analytics.sendEvent("Verse", "Menu", "Facebook");

                            ShareLinkContent content_face = new ShareLinkContent.Builder()
                                    .setQuote(messenger)
                                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                    .build();
                            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(Verses.this);
                            shareDialog.show(content_face);
                        }

                    });

                    return v;
                }
            };

            verseList.setAdapter(verseAdapter);

            // The header takes position 0, so position n is the nth verse row. Posting defers the
            // call until the queued layout work has run.
            if (selectedVerse != 0){
                verseList.post(new Runnable() {
                    @Override
                    public void run() {
                        verseList.setSelection(selectedVerse);
                    }
                });
            }

            prevIcon = (ImageView)findViewById(R.id.prev);
            nextIcon = (ImageView)findViewById(R.id.next);

            // Previous is greyed at book 1, chapter 1, and next at the last chapter of book
            // bookCount. The tint is only a hint, because navigateChapter stops at both ends
            // anyway.
            if (bookNumber == 1 && chapterNumber.equals(1)){
                prevIcon.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                prevIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }

            if (bookNumber==bookCount && chapterNumber.equals(chapterCount)){
                nextIcon.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                nextIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }

            prevIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateChapter("prev");
                }
            });

            nextIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateChapter("next");
                }
            });

            soundIcon = findViewById(R.id.sound);
            soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's cursor is read when the icon is tapped, so it is whichever
                    // cursor the loader or the filter swapped in last.
                    Cursor versesList = verseAdapter.getCursor();
                    speakVerses(versesList);
                }
            });

            commentsIcon = (ImageView) findViewById(R.id.comments);
            // A commentaries value of "0" hides the toggle entirely. Otherwise the tint shows the
            // current state: primary for shown, black for hidden.
            if (getResources().getString(R.string.commentaries).equals("0")){
                commentsIcon.setVisibility(View.GONE);
            } else {
                if (showComments) {
                    commentsIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                }
                commentsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleComments();
                    }
                });
            }

            notesIcon = (ImageView) findViewById(R.id.notes);
            if (getResources().getString(R.string.notary).equals("0")){
                notesIcon.setVisibility(View.GONE);
            } else {
                if (showNotes) {
                    notesIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                }
                notesIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleNotes();
                    }
                });
            }

            textSizeIcon= findViewById(R.id.text);
            textSizeIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            textSizeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.sendEvent("Chapter", "Click", "Font");
                    textSizeDialog.show(selectedVerse, bookNumber, chapterNumber, chapterCount, bookName, daily);
                }
            });

            // A long-press on a row opens the menu that onCreateContextMenu inflates and adjusts.
            registerForContextMenu(verseList);

            verseList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // A tap toggles the mark. An unmarked row opens the colour sheet with the
                    // clicked list position; a marked row is cleared and fades to white. The
                    // background colour read here is the animation's starting colour.
                    Integer clkPosition = position;
                    RelativeLayout rows = (RelativeLayout) v.findViewById(R.id.ver_holder);

                    String verseId = String.valueOf(((TextView) rows.findViewById(R.id.sackCloth)).getText());
                    String verseColor = String.valueOf(((TextView) rows.findViewById(R.id.ver_mark)).getText());
                    Integer markColor = ((ColorDrawable) v.getBackground()).getColor();

                    if (verseColor.equals("0")){
                        showColorSheet(verseId, clkPosition, markColor);
                    } else {
                        verseDatabase.setMark(verseId, 0);
                        appUtils.animateBackground(rows, markColor, whiteColor, 300, daily);
                        appUtils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources()
                                .getText(R.string.mark_ok_del)), "SHORT");
                    }
                    v.setSelected(true);
                    // The loader restarts in both cases. In the sheet case the database is still
                    // unchanged, and deliVer restarts the loader again after a colour is picked.
                    getSupportLoaderManager().restartLoader(0, null, Verses.this);
                }
            });

        }

        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Empty text returns the adapter's current cursor, one character reloads the whole
                // chapter, and two or more characters search it. So "l" shows every verse, while
                // "lo" filters.
                if (constraint == null || constraint.length() == 0) {
                    return verseAdapter.getCursor();
                } else {
                    if (constraint.length() > 1) {
                        return verseDatabase.searchVerses(bookNumber, chapterNumber, constraint.toString());
                    } else {
                        return verseDatabase.getVerses(bookNumber, chapterNumber);
                    }
                }

            }
        });
        
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chapterDialog.show(bookNumber, chapterCount, bookName);
            }
        });

        // Swipes move between chapters like the arrow icons, and the same listener hides and shows
        // the top menu bar.
        verseList.setOnTouchListener(new SwipeListener(Verses.this) {

            @Override
            public void onSwipePrev() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeNext() {
                navigateChapter("next");
            }

            @Override
            public void onHideMenu() {
                menuTopLayout.setVisibility(View.GONE);
            }

            @Override
            public void onShowMenu() {
                menuTopLayout.setVisibility(View.VISIBLE);
            }
        });
        
    }

    /**
     * Adjusts the inflated menu for the pressed row. The note item is hidden when notes are off,
     * the messaging item shows only if that package is installed, the favourite title switches
     * when the verse is already a favourite, and the mark title follows the row's background.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verses_menu, menu);
        MenuItem fav  = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        RelativeLayout rows = (RelativeLayout) info.targetView;
        String verseId = String.valueOf(((TextView) rows.findViewById(R.id.sackCloth)).getText());

        if (getResources().getString(R.string.notary).equals("0")){
            note.setVisible(false);
        }

        if (appUtils.isAppInstalled("com.whatsapp")){
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        if (verseDatabase.isFavorite(verseId)){
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        int markColor = ((ColorDrawable) rows.getBackground()).getColor();
        // Compares the background colour, not the mark column, so any row whose background is not
        // white gets the remove title.
        if (markColor == whiteColor){
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
        
    }

    /**
     * Inflates the search and verse menus into one menu and wires the search view to this
     * activity's query callbacks, with a hint naming the current book and chapter. The note item
     * is always hidden after its title is set; notes is hidden only when the notary resource is
     * "0".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        inflater.inflate(R.menu.verse_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterNumber + "...");

        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem notes = menu.findItem(R.id.notes);
        MenuItem comen = menu.findItem(R.id.comen);
        MenuItem note  = menu.findItem(R.id.note);

        if (showComments){
            comen.setTitle(getResources().getString(R.string.menu_hide_com));
        }

        if (showNotes) {
            note.setTitle(getResources().getString(R.string.menu_hide_note));
        }

        if (getResources().getString(R.string.notary).equals("0")){
            notes.setVisible(false);
        }

        note.setVisible(false);

        // Expanding search blocks speech and greys the sound icon. Collapsing clears the flag,
        // restores the tint and restarts the loader, so the unfiltered chapter returns.
        androidx.core.view.MenuItemCompat.setOnActionExpandListener(searchMenuItem, new androidx.core.view.MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                analytics.sendEvent("Chapter", "Click", "Search");
                searching = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                getSupportLoaderManager().restartLoader(0, null, Verses.this);
                return true;
            }
        });

        return true;
    }

    /**
     * Stops and releases the engine created by the last onResume before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (tts !=null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Actions that open another screen set nextScreen and break to the shared startActivity below,
     * while in-place actions return true at once. This screen stays below any screen started here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent nextScreen;
        switch (item.getItemId()) {
            case R.id.chapters :
                analytics.sendEvent("Chapter", "Top Menu", "Chap modal");
                chapterDialog.show(bookNumber, chapterCount, bookName);
                return true;
            case R.id.notes :
                analytics.sendEvent("Chapter", "Top Menu", "Notes");
                nextScreen = new Intent(Verses.this, Notes.class);
                break;
            case R.id.text_size :
                analytics.sendEvent("Chapter", "Top Menu", "Text size");
                textSizeDialog.show(selectedVerse, bookNumber, chapterNumber, chapterCount, bookName, daily);
                return true;
            case R.id.menu_ads :
                analytics.sendEvent("Chapter", "Top Menu", "Remove ads");
                nextScreen = new Intent(Verses.this, jewish.bible.english.activities.SubscriptionActivity.class);
                break;
            case R.id.menu_settings :
                analytics.sendEvent("Chapter", "Top Menu", "Settings");
                nextScreen = new Intent(Verses.this, jewish.bible.english.aboutburden.DwellingTheir.class);
                break;
            case R.id.favorites :
                analytics.sendEvent("Chapter", "Top Menu", "Favorites");
                nextScreen = new Intent(Verses.this, Favorites.class);
                break;
            case R.id.listen :
                analytics.sendEvent("Chapter", "Top Menu", "Listen");
                speakVerses(verseAdapter.getCursor());
                return true;
            case R.id.comen :
                analytics.sendEvent("Chapter", "Top Menu", "Show comments");
                toggleComments();
                return true;
            case R.id.note :
                analytics.sendEvent("Chapter", "Top Menu", "Show notes");
                toggleNotes();
                return true;
            case R.id.init :
                analytics.sendEvent("Chapter", "Top Menu", "Home");
                nextScreen = new Intent(Verses.this, MainActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(nextScreen);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Speech settings come from the default preferences. A stored 0 keeps the defaults, 1.1
        // for rate and 0.8 for pitch; any other value is divided by ten, so 15 gives rate 1.5 and
        // 12 gives pitch 1.2.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ttsLanguage = defaultPrefs.getString("pref_audio_lang", getString(R.string.tts_lang));
        ttsSpeechRate = defaultPrefs.getInt("pref_audio_speed", 0);
        ttsPitch = defaultPrefs.getInt("pref_audio_voice", 0);
        ttsSpeechRate = ttsSpeechRate == 0.0 ? 1.1 : (float)ttsSpeechRate/(float)10;
        ttsPitch = ttsPitch == 0.0 ? 0.8 : (float)ttsPitch/(float)10;

        // A new engine is built on every resume, and the one before is shut down. ttsReady becomes
        // true only after onInit reports success, and the locale, pitch and rate are applied only
        // then.
        if (tts != null) {
            tts.shutdown();
        }
        // ttsLanguage is used as the language of the Locale, and the engine is requested by its
        // package name.
        tts = new TextToSpeech(Verses.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int errorCode) {
                if (errorCode == TextToSpeech.SUCCESS) {

                    ttsReady = true;
                    tts.setLanguage(new Locale(ttsLanguage));
                    tts.setPitch((float) ttsPitch);
                    tts.setSpeechRate((float) ttsSpeechRate);
                }
            }
        }, "com.google.android.tts");
        // The progress listener is attached right away, before onInit has run.
        tts.setOnUtteranceProgressListener(new SpeechDoneListener());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Resets the sound icon to its idle tint when an utterance that carries an id finishes. The
     * engine calls back off the main thread, so the view is touched through runOnUiThread; start
     * and error events are ignored.
     */
    public class SpeechDoneListener extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }

        @Override
        public void onError(String utteranceId) {

        }
    }
    
}
