// Stand-in for the Play billing library, which is not served in this form: one product that the store sells.
package com.android.billingclient.api;

public class SkuDetails {
    final String m_sku;
    final String m_type;

    SkuDetails(String sku, String type) {
        m_sku = sku;
        m_type = type;
    }
}
