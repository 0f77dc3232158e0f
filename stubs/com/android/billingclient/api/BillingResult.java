// Stand-in for the Play billing library, which is not served in this form: a response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int m_responseCode;

    BillingResult(int responseCode) {
        m_responseCode = responseCode;
    }

    public int getResponseCode() {
        return m_responseCode;
    }
}
