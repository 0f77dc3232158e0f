/*
 * Runs the purchase of a single in-app item through the Play Billing library. Every step is
 * asynchronous and runs inside the callback of the step before it. initiatePurchase builds a
 * client and connects. On success it queries the "remove_ads" item and then launches the purchase
 * flow on the stored activity. Results arrive at the listener given to the client, which stores a
 * preference flag, notifies the optional callback and acknowledges the purchase. Failures are
 * turned into toasts by handleErrorCode.
 */
package com.quatania.timerv2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

class BillingHandler {
    private Context m_context = null;
    private Activity m_activity = null;

    /**
     * May be null; handlePurchase checks it before calling.
     */
    private MyPreferenceActivity.MyPreferenceFragment.RemoveAdsCallback m_callback = null;

    protected BillingClient m_billingClient = null;

    BillingHandler(Context mContext, Activity mActivity, MyPreferenceActivity.MyPreferenceFragment.RemoveAdsCallback callback) {
        m_context = mContext;
        m_activity = mActivity;
        m_callback = callback;
    }

    //builds billingclient & launches actual payment flow if connection successful
    void initiatePurchase() {
        // A new client is built on every call and replaces the field. The field must be set before
        // startConnection, because every later callback reads it.
        m_billingClient = createBillingClient(createPurchaseUpdatedListener());

        SkuDetailsParams.Builder params = createSkuDetailsParams();
        startConnection(params);
    }

    private void startConnection(final SkuDetailsParams.Builder params) {
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any code other than OK goes to handleErrorCode, which shows a message only for
                // the codes it lists.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySku(params);
                } else {
                    handleErrorCode(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The connection is not retried here, so the user has to start the purchase again.
                SaveBasicActivity.showToastMessage(m_context, "Connection failed, please try again later.");
                Log.d("BILLING", "CONNECTION FAILED");
            }
        });
    }

    private void querySku(final SkuDetailsParams.Builder params) {
        Log.d("BILLING", "CONNECTION FINISHED");
        m_billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                // The owned-purchase query only feeds the log line below; nothing else reads its
                // result.
                Purchase.PurchasesResult result = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if(result.getPurchasesList() != null) {
                    Log.d("BILLING", "PURCHASE LIST IS NOT NULL");
                }
                Log.d("BILLING", "ONSKUDETAILSRESPONSE CODE:" + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // initiateBilling takes the first entry, so this relies on the response list
                    // holding at least one item. Only one item id is requested, so that entry is
                    // "remove_ads".
                    initiateBilling(skuDetailsList);
                } else {
                    handleErrorCode(billingResult);
                }
            }
        });
    }

    private void initiateBilling(final List<SkuDetails> skuDetailsList) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsList.get(0))
                .build();

        // The outcome of the flow is delivered to the PurchasesUpdatedListener set in
        // createBillingClient, not returned here.
        m_billingClient.launchBillingFlow(m_activity, billingFlowParams);
    }

    //Used to determine which item types the Google Play Billing Library should search for when it calls querySkuDetailsAsync
    SkuDetailsParams.Builder createSkuDetailsParams() {
        List<String> skuList = new ArrayList<>();
        // The same id is compared in handlePurchase, so both strings must match.
        skuList.add("remove_ads");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        return params;
    }

    //Communicates with Google Play Billing Library service to facillitate in-app billing
    BillingClient createBillingClient(PurchasesUpdatedListener listener) {
        // Pending purchases are enabled, so a purchase can arrive in the PENDING state.
        // handlePurchase unlocks content only for PURCHASED.
        return BillingClient.newBuilder(m_context)
                            .setListener(listener)
                            .enablePendingPurchases()
                            .build();
    }

    PurchasesUpdatedListener createPurchaseUpdatedListener() {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();

                Log.d("BILLING", "onPurchasesUpdated - Response Code: " + billingResult.getResponseCode());

                // OK with a null list also goes to handleErrorCode. That method has no case for
                // OK, so nothing is shown, and the same holds for a user cancel.
                if(responseCode  == BillingClient.BillingResponseCode.OK && purchases != null) {
                    // This means the purchase was successful -> unlock content
                    for(Purchase purchase: purchases) {
                        handlePurchase(purchase);
                    }
                } else {
                    handleErrorCode(billingResult);
                }
            }
        };
    }

    private void handlePurchase(Purchase purchase) {
        // The item must match and be fully purchased before the flag is set. A pending
        // "remove_ads" purchase skips the unlock but still reaches acknowledgePurchase below.
        if(purchase.getSku().equals("remove_ads") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            updateRemoveAdPreference(true);
            if(m_callback != null) {
                m_callback.removeAds();
            }
            Log.d("BILLING", "Purchase Success - Remove Ads Purchased");
        }
        // Every purchase in the update is passed on, whatever its item or state.
        acknowledgePurchase(purchase);
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Purchases that are already acknowledged are skipped. The listener only logs and ignores
        // the result code.
        if(!purchase.isAcknowledged()) {
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d("BILLING", "Purchase acknowledged");
                }
            };

            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                                        .build();
            if(m_billingClient != null) {
                m_billingClient.acknowledgePurchase(params, listener);
            }
        }
    }

    /**
     * Writes the flag under "pref_key_remove_ad" in the default shared preferences. apply saves in
     * the background, so the call returns before the write is on disk.
     */
    void updateRemoveAdPreference(boolean values) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_context).edit();
        editor.putBoolean("pref_key_remove_ad", values);
        editor.apply();
    }

    /**
     * The first group of failure codes shares one generic toast. ITEM_ALREADY_OWNED gets its own
     * toast but does not set the remove-ads flag. Any code not listed, such as USER_CANCELED,
     * shows nothing.
     */
    void handleErrorCode(BillingResult billingResult) {
        switch(billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                SaveBasicActivity.showToastMessage(m_context, "Error occured, please try again later.");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.d("BILLING", "ITEM ALREADY OWNED");
                SaveBasicActivity.showToastMessage(m_context, "Item already owned.");
                break;
        }
    }

}
