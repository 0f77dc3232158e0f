// Stand-in for the Play billing library, which is not served in this form: a past purchase.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final Purchase m_purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        m_purchase = purchase;
    }

    public String getSku() {
        return m_purchase.m_sku;
    }

    public String getPurchaseToken() {
        return m_purchase.m_purchaseToken;
    }
}
