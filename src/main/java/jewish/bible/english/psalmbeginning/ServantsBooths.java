/*
 * Shows one web section in a WebView; the "whoUrl" extra picks the title resource ("str", "vid" or
 * a default) and is appended to a base URL resource followed by "/". The chrome client cancels
 * JavaScript alert, confirm and prompt dialogs and drives the progress bar, which the page client
 * shows when a page starts and hides when it finishes. Mail, phone, SMS and map links are handed
 * to other apps, whatsapp links are dropped, and any other URL loads inside the WebView. Back
 * steps through the WebView history before leaving, and the WebView follows the activity's pause,
 * resume and destroy.
 */
package jewish.bible.english.psalmbeginning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;

import jewish.bible.english.R;
import jewish.bible.english.Bible;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.aboutburden.AnalyticsTracker;

public class ServantsBooths extends BaseActivity {

    private final AnalyticsTracker tracker = AnalyticsTracker.instance;
    private final AppHelper helper = AppHelper.instance;

    private TextView titleView;
    private WebView webView;
    private String url;
    private Context context;

    @Override
    public void onBackPressed() {
        // Walks back through pages loaded in this WebView before leaving the activity.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levites_betwixt);

        context = this;
        //Progress bar
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.bsamuelWithin);
        // Hidden until the first page starts loading.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        webView = (WebView) this.findViewById(R.id.adiligenceProphet);

        helper.setupWindow(context, getWindow());

        //Set up ActionBar.
        ActionBar abar = this.getSupportActionBar();
        // titleView is assigned only here, so setting the title later needs an action bar.
        if (abar != null) {
            abar.setDisplayHomeAsUpEnabled(true);
            abar.setDisplayShowHomeEnabled(true);
            abar.setDisplayShowTitleEnabled(false);

            //Use a custom title view.
            View mCustomView = LayoutInflater.from(this).inflate(R.layout.thousand_forgiven, null);
            titleView = (TextView) mCustomView.findViewById(R.id.xpestilenceSkilfully);
            abar.setCustomView(mCustomView);
            abar.setDisplayShowCustomEnabled(true);
        }

        Bible.counter = 0;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("whoUrl");

            if (url != null) {

                // The default title for any section other than "str" or "vid".
                int urlRef = R.string.qtodayNumbered;
                switch (url) {
                    case "str":
                        urlRef = R.string.ghoofPhilistines;
                        break;
                    case "vid":
                        urlRef = R.string.lhasshubWhoso;
                        break;
                }

                // The screen is logged under the section key itself.
                if (tracker != null)
                    tracker.trackScreen(this, url);
                // The title is set only when a section was passed in.
                titleView.setText(getResources().getString(urlRef));
            }
        }

        // A hardware layer from KitKat onward, and a software layer on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = webView.getSettings();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // cancel reports the dialog as dismissed to the page, and returning true tells the
                // WebView that no dialog of its own is needed.
                result.cancel();
                return true;  // I Handled the JsAlert
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // A cancelled confirm reads as false in the page, so pages asking for confirmation
                // get a refusal.
                result.cancel();
                return true;
            }
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                //Cancel so we do not show the modal JS Prompt.
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress runs from 0 to 100 and is shown only while the bar is visible.
                progressBar.setProgress(progress);
            }
        });

        //Configuring Javascript options for WebView.
        webSettings.setJavaScriptEnabled(true);
        // Scripts cannot open new windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With multiple windows off, links that ask for a new window load in this same WebView.
        webSettings.setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Focus is requested again at each page start so the page receives input.
                webView.requestFocus();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // true keeps the WebView from loading the URL; false lets it load normally. Each
                // scheme check below sets it on its own.
                boolean overridden = false;

                //Use native email client to send email
                if (MailTo.isMailTo(url)) {
                    // Any part that is missing stays an empty string, so the extras are never
                    // null.
                    MailTo mailTo = MailTo.parse(url);
                    String emailTo = "";
                    String emailSubject = "";
                    String emailText = "";
                    if (mailTo.getTo() != null) {
                        emailTo = mailTo.getTo();
                    }
                    if (mailTo.getSubject() != null) {
                        emailSubject = mailTo.getSubject();
                    }
                    if (mailTo.getBody() != null) {
                        emailText = mailTo.getBody();
                    }
                    Intent email = new Intent(android.content.Intent.ACTION_SEND);
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
                    email.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
                    email.setType("message/rfc822");
                    try {
                        // A missing mail app is caught and logged, so the page stays where it was.
                        startActivity(Intent.createChooser(email, "Send email using:"));
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    overridden = true;
                }

                //Direct phone links
                if (url.startsWith("tel:")) {
                    // DIAL opens the dialer with the number filled in; it does not place the call.
                    Intent dial = new Intent("android.intent.action.DIAL", Uri.parse(url));
                    try {
                        startActivity(dial);
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    overridden = true;
                }

                //SMS
                if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                    // SMS links open in whatever app handles VIEW for the URI.
                    Intent sms = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        startActivity(sms);
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    overridden = true;
                }

                //Block whatsapp links
                if (url.startsWith("whatsapp:")) {
                    // The link is consumed, so nothing loads and no app is opened.
                    overridden = true;
                }

                //Google Maps
                if (url.startsWith("map:")) {
                    // substring(4) drops "map:", so "map:Jerusalem" becomes the query "Jerusalem"
                    // on the maps URL.
                    String location = url.substring(4);
                    String uri = "http://maps.google.com/maps?q=" + location;
                    Intent map = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    try {
                        startActivity(map);
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    overridden = true;
                }

                // false for every other scheme, including http and https, so those load inside the
                // WebView.
                return overridden;
            }
        });

        // Without a network, or without a section, nothing is loaded; without a network a long snackbar
        // is shown instead.
        if (helper.isOnline(context) && url != null) {
            // For example, whoUrl "vid" loads the base string followed by "vid/".
            webView.loadUrl(context.getResources().getString(R.string.pdivinersAbhorred) + url + "/");
        } else if (!helper.isOnline(context)) {
            View contentView = findViewById(android.R.id.content);
            String noNetMsg = String.valueOf(this.getResources().getText(R.string.dnebuzaradanCanaanite));
            // The message is shown only when there is no network; being online without a section
            // shows nothing.
            helper.showSnackbar(context, contentView, noNetMsg, "LONG", 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the WebView's resources; it must not be used after this.
        if(webView != null)
            webView.destroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home closes the screen at once instead of stepping back through the web history.
            finish();
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause and resume are both passed to the WebView, online or not, so they stay paired.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Resumes timers and scripts that were stopped in onPause.
        if (webView != null)
            webView.onResume();
    }
}
