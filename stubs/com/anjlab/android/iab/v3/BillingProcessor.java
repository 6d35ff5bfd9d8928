// Stand-in for anjlab in-app billing (com.anjlab.android.iab.v3.BillingProcessor): there is no
// store on this machine, so nothing is ever purchased: subscribe() starts a purchase that never
// completes by itself (the answer is always "unpaid"). No network calls.
// Test hook: completePurchase(productId), static, for a test's own call only (nothing in the app
// calls it). It completes a purchase on the last BillingProcessor made and not released, by
// calling its handler's onProductPurchased with an unsigned PurchaseInfo, on the calling thread
// (call it on the main thread; a Robolectric test's thread is).
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The licenseKey and merchantId arguments are ignored here; the anjlab class uses the key to check
 * purchase signatures.
 */
public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static BillingProcessor last;

    private final Context context;
    private IBillingHandler handler;
    private boolean initialized;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.context = context;
        this.handler = handler;
        last = this;
    }

    /**
     * Always true, whatever the context, unlike anjlab's check of whether the billing service is
     * present on the device.
     */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public void initialize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    initialized = true;
                    handler.onBillingInitialized();
                }
            }
        });
    }

    public boolean isSubscriptionUpdateSupported() {
        return true;
    }

    /** Starts the purchase; it stays pending for ever, for no store answers here. */
    public boolean subscribe(Activity activity, String productId) {
        // Opens no purchase screen; once initialized it only answers true.
        if (!initialized) {
            return false;
        }
        return true;
    }

    public void release() {
        handler = null;
        initialized = false;
        if (last == this) {
            last = null;
        }
    }

    /**
     * Test hook only. Completes a purchase of productId (asked for or not) on the last processor
     * that was made and not released. Returns false when there is none.
     */
    public static boolean completePurchase(String productId) {
        BillingProcessor processor = last;
        if (processor == null || processor.handler == null) {
            return false;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "STANDIN." + UUID.randomUUID());
            json.put("packageName", processor.context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        processor.handler.onProductPurchased(productId, new PurchaseInfo(json.toString(), ""));
        return true;
    }
}
