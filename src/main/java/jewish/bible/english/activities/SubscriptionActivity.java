/*
 * Sells one subscription through the anjlab BillingProcessor. onCreate reads the product and
 * merchant ids from resources, then creates and initializes the processor. It wires a buy button
 * and a link to the store's subscription page. The processor reports back through the
 * IBillingHandler callbacks. onBillingInitialized sets billingReady, which the buy handler
 * requires. onProductPurchased stores an encoded purchase record and the isPurchased flag,
 * registers the messaging token and shows a restart dialog. The processor is released exactly
 * once: in onPause when the activity is finishing, otherwise in onDestroy. It is set to null
 * afterwards so the other path skips it.
 */
package jewish.bible.english.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;

import base.BaseActivity;

import jewish.bible.english.R;
import jewish.bible.english.Bible;
import jewish.bible.english.aboutburden.AnalyticsTracker;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.messaging.MessagingService;

//Subscription screen
//Экран подписки
public class SubscriptionActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    private Context context;
    private int fontSize;
    private SharedPreferences prefs;
    private AppCompatActivity activity;
    /**
     * The field is static, so it is shared by every instance and overwritten on each onCreate.
     * Both click handlers read it.
     */
    private static String productId;
    private BillingProcessor billingProcessor;
    /**
     * False until onBillingInitialized runs. Taps made before that are ignored with no feedback.
     */
    private boolean billingReady;
    private String deviceId;

    private final AnalyticsTracker analytics;
    private final AppHelper helper;

    //Constructor
    //Конструктор
    public SubscriptionActivity() {

        analytics = AnalyticsTracker.instance;
        helper = AppHelper.instance;

    }

    //On create activity
    //При создании активити
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.hearken_planetree);

        Bible.counter = 0;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = this;
        activity = this;
        helper.setupWindow(this, getWindow());

        if (analytics != null) {
            analytics.trackScreen(this, "Subscription");
        }
        productId = context.getResources().getString(R.string.iwaveofferingThem);
        String merchantId = context.getResources().getString(R.string.bdeniedSurely);
        String licenseKey = "PLAY_LICENSE_KEY_PLACEHOLDER";
        prefs = helper.getPrefs(context, getClass().getSimpleName());
        // This value only sets the buy button's starting state. A purchase made in this session
        // does not disable the button; the restart dialog follows instead.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        deviceId = helper.getDeviceId(context);
        fontSize = prefs.getInt("fontSize", 0);
        // Writes removeAds=1 every time the screen opens, before and regardless of any purchase.
        prefs.edit().putInt("removeAds", 1).apply();
        // The activity itself is passed as the handler, so the processor keeps a reference to it
        // until it is released.
        billingProcessor = new BillingProcessor(context.getApplicationContext(), licenseKey, merchantId, this);
        billingProcessor.initialize();

        Button buy = (Button) findViewById(R.id.buy);
        if (isPurchased) {
            buy.setEnabled(false);
        }
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does something only if all of these hold: the processor has not been
                // released, the device is online, billing has initialized, the service is
                // available and subscription updates are supported. If any check fails, the tap
                // does nothing visible.
                if (billingProcessor != null && helper.isOnline(context)) {
                    if (billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext())) {
                        boolean isAvail = billingProcessor.isSubscriptionUpdateSupported();
                        if (isAvail) {
                            billingProcessor.subscribe(activity, productId);
                        }
                    }
                }
            }
        });
        TextView mySubscription = (TextView) findViewById(R.id.zrestitutionPriests);
        mySubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helper.isOnline(context)) {
                    // Opens the store's subscription management page filtered to productId and
                    // this package, using any app that handles the VIEW action.
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + context.getPackageName())));
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //On pause
    //При паузе
    @Override
    public void onPause() {
        // Releasing here while finishing leaves the field null, so onDestroy skips a second
        // release.
        if (billingProcessor != null && isFinishing()) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onPause();
    }

    //On stop
    //При остановке
    @Override
    public void onStop() {
        super.onStop();
    }

    //On resume
    //При возобновлении
    @Override
    public void onResume() {
        super.onResume();
        String fontScale = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
        // Clears ExtraData each time the screen comes to the foreground.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onProductPurchased(String s, PurchaseInfo purchaseInfo) {
        // A null purchaseInfo changes nothing: no flag is set, no token is registered and no
        // dialog appears.
        if (purchaseInfo != null) {
            // The record joins six fields with "|": device id, product id, order id, the Date's
            // string form, the same time in epoch milliseconds, and the signature. helper.encode
            // transforms it before it is stored.
            long purchaseTime = purchaseInfo.purchaseData.purchaseTime.getTime();
            PurchaseData data = purchaseInfo.purchaseData;
            String itemInfo = deviceId + "|" + s + "|" + data.orderId + "|" +
                    data.purchaseTime + "|" + purchaseTime + "|" + purchaseInfo.signature;
            String itemInfoX = helper.encode(itemInfo);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("purchaseInfo", itemInfoX);
            editor.putBoolean("isPurchased", true);
            editor.apply();
            MessagingService.getInstance().registerToken(this);
            if (analytics != null) {
                analytics.logEvent(context, "Subscription", "Result", "Success");
            }
            showRestartDialog();
        }

    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        if (analytics != null) {
            analytics.logEvent(context, "Subscription", "Result", "Error: " + throwable);
        }
        // The same toast is shown for every error. The error code is not read; only the throwable
        // is logged.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.rpersiaIsrael), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * Shows a dialog that cannot be cancelled. Its button schedules a relaunch of Curtains through
     * AlarmManager 100 ms ahead and then ends the process, so the app starts again and reads the
     * new preference values. The fixed request code with FLAG_CANCEL_CURRENT replaces any relaunch
     * still pending under that code.
     */
    private void showRestartDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.thereof_offering, null);
        Button continueButton = (Button) layout.findViewById(R.id.ocovenantInhabitants);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                Intent launch_intent = new Intent(SubscriptionActivity.this, jewish.bible.english.Curtains.class);
                PendingIntent intent = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, launch_intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager manager = (AlarmManager) SubscriptionActivity.this.getSystemService(Context.ALARM_SERVICE);
                if (manager != null) {
                    manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
                }
                System.exit(0);

            }
        });

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        // The dialog is skipped when the activity is already finishing. Showing a dialog on a
        // closing window fails with a bad-token error, and a billing callback can arrive after the
        // screen closes.
        if (activity != null) {
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }

    }

}
