// Stand-in for anjlab in-app billing (com.anjlab.android.iab.v3.PurchaseData): the parts of a
// purchase, read from its JSON by PurchaseInfo. No network calls.
package com.anjlab.android.iab.v3;

import java.util.Date;

/**
 * Only orderId and purchaseTime; anjlab's PurchaseData has more fields.
 */
public class PurchaseData {

    public String orderId;
    public Date purchaseTime;
}
