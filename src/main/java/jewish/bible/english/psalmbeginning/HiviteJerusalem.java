/*
 * Shows one verse as a quote card over a background image and fills a banner area below it with an
 * ad. onCreate takes the verse from intent extras, saved state or a random database row. It then
 * posts a runnable that sizes the verse text and the ad layouts to the measured banner height. On
 * failure the ad loaders call each other in a cycle (Facebook native, AdMob native, AdMob banner),
 * sharing the adAttempts counter until it passes six, when a web page banner is loaded instead.
 * Taps go through hdispleasedPossess, which refreshes the card or shares a bitmap of it through
 * shareImage and the storage-permission callbacks.
 */
package jewish.bible.english.psalmbeginning;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import base.BaseActivity;

import database.BibleDatabase;

import java.util.ArrayList;
import java.util.List;

import jewish.bible.english.NumberedPass;
import jewish.bible.english.R;
import jewish.bible.english.Bible;
import jewish.bible.english.aboutburden.AnalyticsTracker;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.aboutburden.MoreoverSubdueth;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements the EasyPermissions callbacks, which are fed from onRequestPermissionsResult, so that
 * a share waiting on the storage permission can be resumed.
 */
public class HiviteJerusalem extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private final AnalyticsTracker tracker = AnalyticsTracker.instance;
    private final AppHelper helper = AppHelper.instance;
    private Context context;
    private RelativeLayout rootLayout;
    private LinearLayout bannerContainer, nativeAdContainer;
    private NativeAdView admobNativeAdView;
    private NativeAd facebookNativeAd;
    private NativeAdLayout facebookNativeAdLayout;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private AdView admobBannerView;
    private WebView webBannerView;
    private MoreoverSubdueth verseTextView;
    private TextView referenceTextView;
    /**
     * These five verse values and imageBackground are written by onSaveInstanceState and read back
     * in onCreate, so a recreated card shows the same verse and background.
     */
    private int imageBackground, verseNumber, chapterNumber, chapterCount, bookId;
    /**
     * shareImageName is the file-name base passed to helper.saveBitmap. fromSource holds the
     * "from" extra, and referrer is only carried through saved state.
     */
    private String verseText, bookName, reference, shareImageName, fromSource, referrer;
    /**
     * fromCall is true when the verse is random (a "call" extra, or no extras at all); only then
     * does the refresh button pick a new verse. legacyLayout marks the pre-API-21 layout.
     */
    private boolean fromCall, legacyLayout;
    /**
     * Starts at 15 in onCreate and is replaced by the banner-measuring runnable according to the
     * band the banner height falls into.
     */
    private int textSizeSp;
    /**
     * Layout inflated as the AdMob NativeAdView. It keeps its onCreate default until the banner
     * runnable picks one for the measured height.
     */
    private int nativeAdLayoutRes;
    /**
     * Item layout inflated for the Facebook native ad, chosen together with nativeAdLayoutRes.
     */
    private int nativeAdItemRes;
    private AppCompatActivity activity;
    private BibleDatabase verseStore;
    /**
     * Non-null only while the banner measurement is still pending. It is set to null when it runs,
     * so pause, resume and destroy only touch it if it never ran.
     */
    private Runnable bannerLayoutRunnable;
    private NativeAdListener facebookAdListener;
    private MediaView nativeAdIconView, nativeAdMediaView;
    /**
     * Counts failed ad loads from 1; each loader keeps trying while this is at most 6 and
     * otherwise loads the web banner.
     */
    private int adAttempts = 1;
    /**
     * Read from preferences and turned into a font scale in onResume.
     */
    private int fontSize;
    // Verse fields: 0 verse number, 1 book id, 2 chapter number, 3 book name, 4 verse text
    private ArrayList<String> verseParts;

    /**
     * Adds an AdMob banner while attempts remain. If AdMob is off or there is no container, it
     * goes to the Facebook native ad without counting; past six attempts it loads the web banner.
     */
    private void loadAdmobBanner() {

        if (adAttempts <= 6) {
            if (Bible.admobEnabled && bannerContainer != null) {

                admobBannerView = new AdView(context);
                admobBannerView.setAdSize(helper.getBannerAdSize(context, activity));
                admobBannerView.setAdUnitId(context.getString(R.string.qnumberestSamaria));

                bannerContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                if (Bible.userLocation != null) {
                    adRequestBuilder.setLocation(Bible.userLocation);
                }
                // The view is added before the load starts and is removed again on failure, so a
                // failed banner leaves no empty view behind.
                bannerContainer.addView(admobBannerView);
                admobBannerView.loadAd(adRequestBuilder.build());
                admobBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        tracker.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        bannerContainer.removeView(admobBannerView);
                        tracker.logEvent(context, "Admob", "Banner", "Error: " + adError.toString());

                        // Example of the cycle: from 1, Facebook fails to 2, AdMob native to 3,
                        // this banner to 4, then again to 5, 6 and 7. At 7 the next
                        // loadFacebookNative sees 7 > 6 and loads the web banner.
                        incrementAdAttempts();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdClicked() {
                        tracker.logEvent(context, "Admob", "Banner", "Click");
                    }
                });
            } else {
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Builds an ACTION_SEND intent with the app name as subject and helper-built text, optionally
     * aims it at one app, and attaches the card bitmap when an activity can take it. Taps pass
     * saveImage true; the permission callbacks pass false.
     */
    private void shareImage(View shareView, boolean saveImage, String shareToApp) {

        // Storage permission is requested only up to API 28. The rationale uses request code 12 to 15,
        // one per target, and the permission callbacks map that code back to its target and share
        // then, once, without asking again.
        if (saveImage && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                EasyPermissions.requestPermissions(buildPermissionRationale(shareToApp.equals("fb") ? 13 : shareToApp.equals("wp") ? 14 : shareToApp.equals("ig") ? 15 : 12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                return;
            }
        }
        String shareText = helper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String title = context.getResources().getString(R.string.app_name);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("image/jpeg");

        String app = "";

        // "all", or any other value, matches no case and leaves the intent untargeted, so the
        // chooser lists every app. A target gets a package only when the helper reports its app
        // available.
        switch (shareToApp) {
            case "fb":
                if (helper.isFacebookAvailable(context)) {
                    if (tracker != null) {
                        tracker.logEvent(context, "After", "Share image", "Facebook");
                    }
                    // The four package names are tried in order and the first installed one is
                    // used; if none is installed, the intent stays untargeted.
                    if (helper.isPackageInstalled(context, (app = "com.facebook.katana"))) {
                        shareIntent.setPackage(app);
                    } else if (helper.isPackageInstalled(context, (app = "com.facebook.orca"))) {
                        shareIntent.setPackage(app);
                    } else if (helper.isPackageInstalled(context, (app = "com.facebook.android"))) {
                        shareIntent.setPackage(app);
                    } else if (helper.isPackageInstalled(context, (app = "com.facebook.lite"))) {
                        shareIntent.setPackage(app);
                    }
                }
                break;
            case "wp":
                if (helper.isWhatsAppInstalled(context)) {
                    try {
                        if (tracker != null) {
                            tracker.logEvent(context, "After", "Share image", "Whatsapp");
                        }
                        shareIntent.setPackage((app = "com.whatsapp"));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                break;
            case "ig":
                if (helper.isInstagramAvailable(context)) {
                    try {
                        if (tracker != null) {
                            tracker.logEvent(context, "After", "Share image", "Instagram");
                        }
                        shareIntent.setPackage((app = "com.instagram.android"));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                break;
        }

        String chooserText = context.getResources().getString(R.string.rdestroyedThing);

        // Resolved after any package was set. With no match, the share falls back to text only,
        // without saving a bitmap.
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() > 0) {

            // A null uri leaves the intent without a stream but with the image/jpeg type already
            // set.
            Uri uri = saveShareImage(shareView, saveImage);
            if (uri != null) {
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            shareIntent.setType("text/plain");
        }
        // An ActivityNotFoundException is swallowed, so nothing is shown and nothing is logged.
        try {
            startActivity(Intent.createChooser(shareIntent, chooserText));
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Renders the view into a bitmap and has the helper store it under shareImageName, with the
     * reference and verse text. The returned uri, or null, decides whether shareImage attaches a
     * stream.
     */
    private Uri saveShareImage(View shareView, boolean saveImage) {

        Bitmap bitmap = helper.getBitmapFromView(shareView);

        return helper.saveBitmap(context, bitmap, saveImage, reference, verseText, shareImageName, "", true);
    }

    /**
     * Builds the rationale dialog for one permission under the given request code, with the app's
     * strings and popup style; shareImage maps the codes to share targets.
     */
    private PermissionRequest buildPermissionRationale(int requestCode, String perm) {
        return new PermissionRequest.Builder(this, requestCode, perm)
                .setRationale(context.getString(R.string.pinheritanceCamels))
                .setPositiveButtonText(context.getString(R.string.kshadowChildren))
                .setNegativeButtonText(context.getString(R.string.jbrightnessBefore))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /**
     * The only place adAttempts grows; each loader calls it before falling back to the next
     * source.
     */
    private void incrementAdAttempts() {
        adAttempts += 1;
    }

    /**
     * Requests an AdMob native ad only when the helper's native mode is 1; any other mode goes to
     * the banner without counting. If AdMob is off or there is no container, it counts one attempt
     * and tries Facebook.
     */
    @SuppressLint({"InflateParams"})
    private void loadAdmobNative() {
        if (adAttempts <= 6) {
            if (Bible.admobEnabled && bannerContainer != null) {
                if (helper.getNativeAdMode(context) == 1) {

                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.sbeautifulNeighbour));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                            // isDestroyed exists only from API 17, so older devices check only
                            // finishing and configuration changes.
                            boolean canShow = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                canShow = !(isDestroyed() || isFinishing() || isChangingConfigurations());
                            } else {
                                canShow = !(isFinishing() || isChangingConfigurations());
                            }

                            // The activity is going away, so the ad is released instead of shown
                            if (!canShow) {
                                nativeAd.destroy();
                                return;
                            }
                            // Only one native ad is held: the previous one is destroyed before the
                            // new one replaces it, and onDestroy releases the last.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = nativeAd;
                            // Uses the layout picked by the banner runnable; an ad that loads
                            // before that runnable has run uses the onCreate default.
                            admobNativeAdView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutRes, null);
                            helper.populateNativeAdView(nativeAd, admobNativeAdView, true);
                            // Clears whatever the container held, such as an earlier banner, so
                            // only this ad view remains.
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(admobNativeAdView);
                        }
                    });

                    // Video in the native ad starts muted.
                    VideoOptions adOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(adOptions).build());
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    if (Bible.userLocation != null) {
                        adRequestBuilder.setLocation(Bible.userLocation);
                    }
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            tracker.logEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // On failure the native view is removed, one attempt is counted and
                            // the AdMob banner is tried next.
                            bannerContainer.removeView(admobNativeAdView);
                            tracker.logEvent(context, "Admob", "Native", "Error: " + adError.toString());
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            tracker.logEvent(context, "Admob", "Native", "Click");
                        }
                    }).build().loadAd(adRequestBuilder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAdAttempts();
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Loads the banner web page only when online; offline, nothing is shown. This is the end of
     * the ad cycle: it counts no attempt and calls no other loader.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {

        if (helper.isOnline(context)) {

            webBannerView = findViewById(R.id.mwatchtowerMightest);
            if (webBannerView != null) {
                webBannerView.setVisibility(View.VISIBLE);

                // Hardware layers are used from KitKat and software layers before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webBannerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webBannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = webBannerView.getSettings();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webBannerView, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                webBannerView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links out of the banner page are opened outside the WebView
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            // Example: an https link ending in ".banner.html" stays in the view,
                            // while any other http, https or market link goes to helper.openUrl
                            // and returns true. Other schemes and null urls load in the view.
                            if (!url.endsWith(".banner.html")) {
                                helper.openUrl(context, url);
                                return true;
                            } else
                                return false;
                        } else
                            return false;
                    }
                });
                // The page address is the base string plus "a/", the package name and
                // ".banner.html", so each app package gets its own banner page.
                webBannerView.loadUrl(getResources().getString(R.string.pdivinersAbhorred) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Requests a Facebook native ad only when the helper reports it available, it is enabled and
     * the container exists; otherwise it counts one attempt and tries AdMob native. Past six
     * attempts it loads the web banner.
     */
    private void loadFacebookNative() {

        if (adAttempts <= 6) {
            if (helper.isFacebookAvailable(context) && Bible.facebookAdsEnabled && bannerContainer != null) {

                facebookNativeAd = new NativeAd(context, getString(R.string.rcaptainsTraffic));

                // Kept in a field so onDestroy can drop it.
                facebookAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                        // On error the item is removed, one attempt is counted and AdMob native is
                        // tried next.
                        tracker.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        bannerContainer.removeView(nativeAdContainer);
                        incrementAdAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(final Ad ad) {

                        // The field is nulled in onDestroy, so a late callback finds it null. It
                        // then logs, removes the item and goes to AdMob native without counting an
                        // attempt.
                        if (facebookNativeAd == null) {
                            tracker.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            bannerContainer.removeView(nativeAdContainer);
                            loadAdmobNative();
                            return;
                        }

                        // Drops any earlier registration before the new item view is bound to the
                        // ad.
                        facebookNativeAd.unregisterView();

                        // The Facebook ad goes into its own layout, separate from bannerContainer,
                        // and is made visible here.
                        facebookNativeAdLayout = findViewById(R.id.uforgottenEsau);
                        facebookNativeAdLayout.setVisibility(View.VISIBLE);

                        LayoutInflater inflater = LayoutInflater.from(HiviteJerusalem.this);

                        // Inflated with the ad layout as parent for its layout params but not
                        // attached. It is added below only after both views are known to be
                        // non-null.
                        nativeAdContainer = (LinearLayout) inflater.inflate(nativeAdItemRes, facebookNativeAdLayout, false);

                        if (nativeAdContainer == null || facebookNativeAdLayout == null) {
                            return;
                        }

                        facebookNativeAdLayout.addView(nativeAdContainer);

                        nativeAdIconView = nativeAdContainer.findViewById(R.id.tredeemedFleshhooks);
                        TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.rcausedZechariah);
                        TextView nativeAdBody = nativeAdContainer.findViewById(R.id.lswallowethUs);
                        nativeAdMediaView = nativeAdContainer.findViewById(R.id.native_ad_media);
                        Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.zstumbleWatchmen);

                        nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                        nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                        nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                        LinearLayout adChoicesContainer = findViewById(R.id.bdarkenedForefront);
                        // The ad-choices view is bound to this ad and layout, tinted, set to a
                        // single 15 dp icon and placed first in a cleared container.
                        AdOptionsView adOptionsView = new AdOptionsView(HiviteJerusalem.this, facebookNativeAd, facebookNativeAdLayout);
                        adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.nlearnedNeither));

                        adOptionsView.setSingleIcon(true);
                        adOptionsView.setIconSizeDp(15);

                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        // Icon, title, body and call-to-action take clicks; the media view is
                        // passed to registerViewForInteraction as its own argument.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdIconView);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(nativeAdCallToAction);

                        facebookNativeAd.registerViewForInteraction(nativeAdContainer, nativeAdMediaView, nativeAdIconView, clickableViews);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        tracker.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // The load config carries the listener, so the callbacks above run for this
                // request.
                facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig()
                        .withAdListener(facebookAdListener)
                        .build());
            } else {
                incrementAdAttempts();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Up navigation uses the same back handling, including the call-flow exit.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Click handler named in the layout. Each action has two view ids. In onCreate, outside the
     * call flow, the refresh ids get a different icon and label, and there they only change the
     * background. Each share pair passes saveImage true with its target code, and the last pair
     * opens NumberedPass.
     */
    public void hdispleasedPossess(View v) {

        int viewId = v.getId();

        if (viewId == R.id.raloudMishael || viewId == R.id.ddistrictPathros) {
            // imageBackground is updated in the same expression, so saved state keeps the new
            // background.
            rootLayout.setBackground(helper.getBackground(context, imageBackground = helper.getImageBackground(context)));

            Animation animFadein = AnimationUtils.loadAnimation(context, R.anim.not_thine);
            rootLayout.startAnimation(animFadein);

            if (fromCall) {

                // An empty result leaves the previous verse on screen. The text views are set
                // directly because the banner runnable has already run, and chapterCount is looked
                // up again for the new book so openVerse gets a matching count.
                verseParts = verseStore.getRandomVerse();
                if (verseParts.size() > 0) {
                    verseText = verseParts.get(4);
                    bookName = verseParts.get(3);
                    verseNumber = Integer.parseInt(verseParts.get(0));
                    chapterNumber = Integer.parseInt(verseParts.get(2));
                    bookId = Integer.parseInt(verseParts.get(1));
                    chapterCount = verseStore.getChapterCount(bookId);
                    // The ids are joined as digits: book 1, chapter 12, verse 3 gives the suffix
                    // "_1123".
                    shareImageName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

                    reference = bookName + " " + chapterNumber + ":" + verseNumber;
                    referenceTextView.setText(reference);
                    verseTextView.setText(Html.fromHtml("\"" + verseText + "\""));
                }
            }
        } else if (viewId == R.id.vshophachIncreased || viewId == R.id.ramoriteHand) {
            shareImage(rootLayout, true, "all");
        } else if (viewId == R.id.yappearedPriest || viewId == R.id.kbabylonsOvercome) {
            shareImage(rootLayout, true, "fb");
        } else if (viewId == R.id.fcleaveThemselves || viewId == R.id.njerahmeeliteMounted) {
            shareImage(rootLayout, true, "wp");
        } else if (viewId == R.id.rknowestPavement || viewId == R.id.wworshippethCurtains) {
            shareImage(rootLayout, true, "ig");
        } else if (viewId == R.id.jrevilingAnother || viewId == R.id.operizziteTherefore) {
            startActivity(new Intent(this, NumberedPass.class));
        }
    }

    /**
     * Denial still completes the share. Passing saveImage false skips the permission branch in
     * shareImage, and codes other than 12 to 15 do nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        tracker.logEvent(context, "Permission", "Write external", "Denied");

        switch (requestCode) {
            case 12:
                shareImage(rootLayout, false, "all");
                break;
            case 13:
                shareImage(rootLayout, false, "fb");
                break;
            case 14:
                shareImage(rootLayout, false, "wp");
                break;
            case 15:
                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * The same mapping as on denial; the retry also passes saveImage false, so it goes straight to
     * building the intent.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        tracker.logEvent(context, "Permission", "Write external", "Granted");

        switch (requestCode) {
            case 12:
                shareImage(rootLayout, false, "all");
                break;
            case 13:
                shareImage(rootLayout, false, "fb");
                break;
            case 14:
                shareImage(rootLayout, false, "wp");
                break;
            case 15:
                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * Runs the base back handling, then finishes. A card opened with "from" = "call" also turns
     * off the helper's call mode and closes every activity of the task affinity.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        if (fromSource != null) {
            if (fromSource.equals("call")) {
                helper.setCallMode(getApplicationContext(), false);
                finishAffinity();
            } else {
                finish();
            }
        } else {

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        activity = this;

        // The shared services are set up once per process, guarded by flags on Bible.
        if (!Bible.servicesInitialized) {
            helper.initServices(getApplicationContext());
        }

        if (!Bible.extraServicesInitialized) {
            helper.initExtraServices(context.getApplicationContext());
        }

        // API 21 and up use upward_michtam; older devices use against_jeremiah and set
        // legacyLayout, which later picks the older refresh icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.upward_michtam);
        } else {
            setContentView(R.layout.against_jeremiah);
            legacyLayout = true;
        }
        ActionBar actionBar = getSupportActionBar();

        helper.setupWindow(context, getWindow());

        rootLayout = findViewById(R.id.npeopleElbethel);
        bannerContainer = findViewById(R.id.hfirstbornShadrach);

        verseTextView = findViewById(R.id.oeverBroke);
        referenceTextView = findViewById(R.id.apeoplesAfterward);
        final TextView copyRight = findViewById(R.id.vwhosoeverChildren);

        verseTextView.setText("");
        referenceTextView.setText("");
        copyRight.setText("");
        copyRight.setText(context.getPackageName());

        // These defaults are the same pair the banner runnable picks for heights of 151 to 190 dp.
        nativeAdLayoutRes = R.layout.ground_humbled;
        nativeAdItemRes = R.layout.purpose_wrought;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (tracker != null) {
            tracker.trackScreen(this, "After");
        }

        boolean isPurchased;
        boolean noBanner;

        // Preferences are scoped by this class's simple name. A purchase or the noBanner flag
        // skips all ads.
        SharedPreferences preferences = helper.getPrefs(context, getClass().getSimpleName());

        isPurchased = preferences.getBoolean("isPurchased", false);
        noBanner = preferences.getBoolean("noBanner", false);
        fontSize = preferences.getInt("fontSize", 0);

        // Resets the shared action counter each time the card is created.
        Bible.actionCounter = 0;

        // Offline, no ad loader starts here. Ad type 0 first clears the container and 1 keeps it;
        // both start with Facebook. 2 starts with AdMob native, 3 goes straight to the web banner,
        // and any other value shows no ad.
        if (helper.isOnline(context)) {
            if (!noBanner && !isPurchased) {
                // Each loader falls back to the next ad source when it fails
                switch (helper.getAdType(context)) {
                    case 0:
                        if (bannerContainer != null) {
                            bannerContainer.removeAllViews();
                        }
                        loadFacebookNative();
                        break;
                    case 1:
                        loadFacebookNative();
                        break;
                    case 2:
                        loadAdmobNative();
                        break;
                    case 3:
                        loadWebBanner();
                        break;
                }
            }
        }

        // Opened here and closed in onDestroy under the same class name. A random verse is fetched
        // up front even when the extras supply one.
        verseStore = BibleDatabase.getInstance(context);
        verseStore.open();
        verseParts = verseStore.getRandomVerse();
        chapterCount = verseStore.getChapterCount(bookId);

        Bundle bundle = getIntent().getExtras();
        // Intent extras take precedence, and savedInstanceState is read only when the activity
        // started without extras or in the call flow. A "from" value of "call" shows a random verse
        // and background, and a recreated call card keeps the verse it showed.
        // Any other value takes the verse from the extras, using the same keys that
        // onSaveInstanceState writes.
        if (bundle != null) {
            fromSource = bundle.getString("from");
            referrer = bundle.getString("ref");

            // Call flow: the verse and background are random. An empty list leaves the verse
            // fields at their defaults.
            if (fromSource != null && fromSource.equals("call")) {

                fromCall = true;
                if (verseParts.size() > 0) {
                    verseText = verseParts.get(4);
                    bookName = verseParts.get(3);
                    verseNumber = Integer.parseInt(verseParts.get(0));
                    chapterNumber = Integer.parseInt(verseParts.get(2));
                    bookId = Integer.parseInt(verseParts.get(1));
                    chapterCount = verseStore.getChapterCount(bookId);

                    imageBackground = helper.getImageBackground(context);
                }
            } else {

                // The refresh icon and label are swapped for this mode, and the verse comes from
                // the extras; missing keys give null strings and zero ints.
                ImageView newVerseIcon = findViewById(R.id.ddistrictPathros);
                TextView newVerseLabel = findViewById(R.id.raloudMishael);

                if (legacyLayout) {
                    newVerseIcon.setImageResource(R.drawable.ic_low_image);
                } else {
                    newVerseIcon.setImageResource(R.drawable.come_falsehood);
                }

                newVerseLabel.setText(R.string.sjaphethForeheadbald);
                verseText = bundle.getString("v_text");
                bookName = bundle.getString("b_name");
                verseNumber = bundle.getInt("v_number");
                chapterNumber = bundle.getInt("c_number");
                bookId = bundle.getInt("b_id");
                chapterCount = bundle.getInt("ChapQuant");
                imageBackground = bundle.getInt("imgBg");
            }
        }
        if (savedInstanceState != null && (bundle == null || fromCall)) {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            imageBackground = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");
        } else if (bundle == null) {
            fromCall = true;
            if (verseParts.size() == 0) {
                verseParts = verseStore.getRandomVerse();
            }
            verseText = verseParts.get(4);
            bookName = verseParts.get(3);
            verseNumber = Integer.parseInt(verseParts.get(0));
            chapterNumber = Integer.parseInt(verseParts.get(2));
            bookId = Integer.parseInt(verseParts.get(1));

            imageBackground = helper.getImageBackground(context);
            chapterCount = verseStore.getChapterCount(bookId);
        }

        // Recomputed for whichever verse the branches above settled on.
        shareImageName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        rootLayout.setBackground(helper.getBackground(context, imageBackground));

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.not_thine);
        rootLayout.startAnimation(anim);

        // Built once here and captured by the runnable, which shows it after measuring.
        final String quoted = "\"" + verseText + "\"";
        reference = bookName + " " + chapterNumber + ":" + verseNumber;
        textSizeSp = 15;

        // Once the banner area is measured, pick ad layouts and text size that fit its height
        bannerContainer.post(bannerLayoutRunnable = new Runnable() {
            @Override
            public void run() {

                int bannerHeightDp = helper.pxToDp(context, bannerContainer.getHeight());

                // Bands exclude the lower bound and include the upper one. Example: a 200 dp
                // banner falls in 191 to 250, giving 16 sp and the there_palace / mordecai_haman
                // pair; above 550 dp the size is 26.
                if (bannerHeightDp <= 150) {
                    nativeAdLayoutRes = R.layout.colours_hundreds;
                    nativeAdItemRes = R.layout.ordinances_lamentation;
                    textSizeSp = 10;
                } else if (bannerHeightDp > 150 && bannerHeightDp <= 190) {
                    nativeAdLayoutRes = R.layout.ground_humbled;
                    nativeAdItemRes = R.layout.purpose_wrought;
                    textSizeSp = 14;
                } else if (bannerHeightDp > 190 && bannerHeightDp <= 250) {
                    nativeAdLayoutRes = R.layout.there_palace;
                    nativeAdItemRes = R.layout.mordecai_haman;
                    textSizeSp = 16;
                } else if (bannerHeightDp > 250 && bannerHeightDp <= 350) {
                    nativeAdLayoutRes = R.layout.sockets_poured;
                    nativeAdItemRes = R.layout.daughter_thither;
                    textSizeSp = 18;
                } else if (bannerHeightDp > 350 && bannerHeightDp <= 450) {
                    nativeAdLayoutRes = R.layout.me_off;
                    nativeAdItemRes = R.layout.escaped_kishon;
                    textSizeSp = 22;
                } else if (bannerHeightDp > 450 && bannerHeightDp <= 550) {
                    nativeAdLayoutRes = R.layout.me_off;
                    nativeAdItemRes = R.layout.escaped_kishon;
                    textSizeSp = 24;
                } else {
                    textSizeSp = 26;
                    nativeAdLayoutRes = R.layout.me_off;
                    nativeAdItemRes = R.layout.escaped_kishon;
                }

                // The base size and the quoted text go to the helper, which returns the size
                // actually applied.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, helper.fitTextSize(textSizeSp, quoted));

                Animation animFadein = AnimationUtils.loadAnimation(context, R.anim.not_thine);
                verseTextView.startAnimation(animFadein);
                verseTextView.setText(Html.fromHtml(quoted));
                referenceTextView.setText(reference);
                // Done: a later resume does not run it again.
                bannerLayoutRunnable = null;
            }
        });

        // Tapping the verse or the reference opens that verse in the reader through the helper,
        // with the current fields, so a refreshed verse opens correctly.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        referenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    /**
     * Releases every ad object, cancels a pending measurement, and closes the database under the
     * same name used when it was opened. The Facebook ad is nulled so a late onAdLoaded takes its
     * null branch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }
        if (webBannerView != null) {
            webBannerView.destroy();
        }
        if (bannerContainer != null && bannerLayoutRunnable != null) {
            bannerContainer.removeCallbacks(bannerLayoutRunnable);
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }
        if (facebookNativeAdLayout != null) {
            facebookNativeAdLayout.removeAllViews();
            facebookNativeAdLayout = null;
        }
        if (facebookAdListener != null) {
            facebookAdListener = null;
        }
        if (nativeAdIconView != null) {
            nativeAdIconView.destroy();
        }
        if (nativeAdMediaView != null) {
            nativeAdMediaView.destroy();
        }
        if (verseStore != null) {
            verseStore.close(activity.getClass().getSimpleName());
        }
    }

    /**
     * The WebView is paused only when online, matching onResume. A pending measurement is removed
     * so it cannot run while paused; onResume posts it again.
     */
    @Override
    public void onPause() {
        if (helper.isOnline(context)) {
            if (webBannerView != null) {
                webBannerView.onPause();
            }
        }
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        if (bannerContainer != null && bannerLayoutRunnable != null) {
            bannerContainer.removeCallbacks(bannerLayoutRunnable);
        }
        super.onPause();
    }

    /**
     * Hands the result to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
     * on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Builds the scale from the stored value: 0 gives "1.0f", or 1.0; 2 gives 1.2; 15 gives 1.15.
     * parseFloat accepts the trailing f, and a negative value would make the string unparseable
     * and throw NumberFormatException.
     */
    @Override
    public void onResume() {

        fontSize = helper.getPrefs(context, getClass().getSimpleName()).getInt("fontSize", 0);
        String temp = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(temp));

        if (admobBannerView != null) {
            admobBannerView.resume();
        }
        if (helper.isOnline(context)) {
            if (webBannerView != null) {
                webBannerView.onResume();
            }
        }
        // A measuring runnable that a pause removed before it ran is posted again.
        if (bannerContainer != null && bannerLayoutRunnable != null) {
            bannerContainer.removeCallbacks(bannerLayoutRunnable);
            bannerContainer.post(bannerLayoutRunnable);
        }
        super.onResume();
    }

    /**
     * Writes the keys read by onCreate's restore branch. fromSource is not saved, because a
     * recreated activity gets its original intent and extras again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", imageBackground);
        outState.putString("ref", referrer);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
