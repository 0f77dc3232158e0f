// Stand-in for the Play billing library, which is not served in this form. It plays a store
// account on this device: the connection sets up, every product asked for is on sale, and the
// purchase flow ends with the user cancelling, so nothing is owned, unless a test's own call to
// setPurchaseApprovedForTest(true) lets purchases go through. A completed purchase is owned
// (PURCHASED, not yet acknowledged) and kept in the history until it is consumed. Callbacks come
// on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static boolean s_purchaseApproved = false;
    private static final List<Purchase> s_owned = new ArrayList<>();
    private static final List<Purchase> s_history = new ArrayList<>();
    private static int s_nextToken = 1;

    private final PurchasesUpdatedListener m_listener;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

    /**
     * true lets the next purchase flows complete; false makes the user cancel them and empties
     * the account, so that each test starts with nothing bought.
     */
    public static void setPurchaseApprovedForTest(boolean approved) {
        s_purchaseApproved = approved;
        if (!approved) {
            s_owned.clear();
            s_history.clear();
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        m_listener = listener;
    }

    /**
     * The context is ignored here, while the library keeps it to connect to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener m_listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            m_listener = listener;
            return this;
        }

        /**
         * Has no effect here; in the library this call turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks, while the library's build() throws IllegalArgumentException when
         * no listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(m_listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.m_skus) {
            details.add(new SkuDetails(sku, params.m_type));
        }
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * Answers even before startConnection has finished; the library gives a SERVICE_DISCONNECTED
     * result when it is not connected.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ofType(s_owned, skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : ofType(s_history, skuType)) {
            records.add(new PurchaseHistoryRecord(purchase));
        }
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
            }
        });
    }

    /**
     * The activity is not used and no purchase screen appears; the result is decided at once from
     * the owned list and the approval flag.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails skuDetails = params.m_skuDetails;
        final int responseCode;
        final List<Purchase> purchases;
        if (findOwned(skuDetails.m_sku) != null) {
            responseCode = BillingResponseCode.ITEM_ALREADY_OWNED;
            purchases = null;
        } else if (s_purchaseApproved) {
            Purchase purchase = new Purchase(skuDetails.m_sku, skuDetails.m_type, "token-" + s_nextToken++);
            s_owned.add(purchase);
            s_history.add(purchase);
            responseCode = BillingResponseCode.OK;
            purchases = new ArrayList<>();
            purchases.add(purchase);
        } else {
            responseCode = BillingResponseCode.USER_CANCELED;
            purchases = null;
        }
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                m_listener.onPurchasesUpdated(new BillingResult(responseCode), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = findByToken(params.m_purchaseToken);
        if (purchase != null) {
            purchase.m_acknowledged = true;
        }
        final int responseCode = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(responseCode));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase purchase = findByToken(params.m_purchaseToken);
        s_owned.remove(purchase);
        final int responseCode = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(responseCode), params.m_purchaseToken);
            }
        });
    }

    private static List<Purchase> ofType(List<Purchase> purchases, String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.m_type.equals(skuType)) {
                result.add(purchase);
            }
        }
        return result;
    }

    private static Purchase findOwned(String sku) {
        for (Purchase purchase : s_owned) {
            if (purchase.m_sku.equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase findByToken(String purchaseToken) {
        for (Purchase purchase : s_owned) {
            if (purchase.m_purchaseToken.equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
