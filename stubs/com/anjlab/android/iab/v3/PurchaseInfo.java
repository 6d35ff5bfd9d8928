// Stand-in for anjlab in-app billing (com.anjlab.android.iab.v3.PurchaseInfo): a purchase's signature and
// the parts read from its JSON. The stand-in never signs a purchase (it has no key), so no licence
// check can pass on it. No network calls.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {

    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) {
        this.signature = signature;
        this.purchaseData = parse(responseData);
    }

    private static PurchaseData parse(String json) {
        PurchaseData data = new PurchaseData();
        try {
            JSONObject o = new JSONObject(json);
            // Only these two keys are read; the other keys in the JSON are dropped.
            data.orderId = o.optString("orderId", null);
            data.purchaseTime = new Date(o.optLong("purchaseTime", 0));
        } catch (JSONException e) {
            return null;
        }
        return data;
    }
}
