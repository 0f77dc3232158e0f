// Stand-in for the Play billing library, which is not served in this form: one purchase of a product.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String m_sku;
    final String m_type;
    final String m_purchaseToken;
    boolean m_acknowledged = false;

    Purchase(String sku, String type, String purchaseToken) {
        m_sku = sku;
        m_type = type;
        m_purchaseToken = purchaseToken;
    }

    public String getSku() {
        return m_sku;
    }

    /**
     * Gives PURCHASED every time, while the library can also report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return m_acknowledged;
    }

    public String getPurchaseToken() {
        return m_purchaseToken;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private final List<Purchase> m_purchases;

        PurchasesResult(List<Purchase> purchases) {
            m_purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return m_purchases;
        }
    }
}
