// Stand-in for the Play billing library, which is not served in this form: the purchase flow request.
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails m_skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        m_skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails m_skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            m_skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(m_skuDetails);
        }
    }
}
