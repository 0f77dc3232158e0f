/*
 * Re-checks ownership of the in-app item remove_ads through the Play Billing client held in the
 * inherited m_billingClient. checkPurchaseState creates the client, and each later step runs in
 * the callback of the step before it: connection setup, a product-details query, then a
 * synchronous query of owned in-app purchases. An owned remove_ads item in the PURCHASED state is
 * only logged. An empty owned list instead consumes every remove_ads history record and calls
 * updateRemoveAdPreference with false. Purchase-history requests are also issued asynchronously,
 * and their results are only logged or consumed.
 */
package com.quatania.timerv2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Only checks ownership: it passes null as the third BillingHandler argument and starts no
 * purchase flow of its own.
 */
class PurchaseChecker extends BillingHandler {

    PurchaseChecker(Context context, Activity mainActivity){
        super(context, mainActivity, null);
    }

    /**
     * The client must be assigned before startConnection, because its callbacks read
     * m_billingClient; each call replaces whatever client was held before.
     */
    void checkPurchaseState(){
        m_billingClient = createBillingClient(createPurchaseUpdatedListener());
        startConnection(createSkuDetailsParams());
    }

    private void startConnection(final SkuDetailsParams.Builder params) {
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Purchases are queried only after setup reports OK; any other code goes to
                // handleErrorCode, and the check ends there.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases(params);
                } else {
                    handleErrorCode(billingResult);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged and nothing reconnects, so the check does not
                // finish unless checkPurchaseState is called again.
                Log.d("BILLING", "CONNECTION FAILED");
            }
        });
    }

    private void queryPurchases(SkuDetailsParams.Builder params) {
        // Product details are requested first, and the owned-purchase query runs only when that
        // request returns OK.
        m_billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // queryPurchases is synchronous and returns the Play Store's locally known
                    // owned in-app items.
                    Purchase.PurchasesResult queryPurchaseResult = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> purchases = queryPurchaseResult.getPurchasesList();
                    // This call only issues asynchronous history requests, so it returns at once
                    // and its results arrive after the owned list below has been handled.
                    clearGooglePlayStoreBillingCacheIfPossible();

                    // A null list changes nothing; a non-empty list is scanned only to log a
                    // remove_ads purchase in the PURCHASED state, the loop stops at the first
                    // match, and no preference is written in that branch.
                    if(purchases != null) {
                        if(purchases.size() != 0) {
                            for(Purchase purchase : purchases) {
                                if((purchase.getSku().equals("remove_ads") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
                                    Log.d("BILLING", "REMOVE ADS PURCHASED");
                                    break;
                                }
                            }
                        }
                        else {
                            // Runs only when Play reports no owned in-app items at all;
                            // consumption happens asynchronously, so the preference update on the
                            // next line does not wait for it.
                            consumeCancelledPurchase();
                            // No owned purchases: show ads again
                            updateRemoveAdPreference(/*remove_ad=*/false);
                        }
                    }
                }
            }
        });
    }

    private void clearGooglePlayStoreBillingCacheIfPossible(){
        // Queries the purchase history twice; matching records are only logged, never consumed.
        m_billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        // Non-OK responses and null lists are ignored without logging.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(purchaseHistoryRecordList != null) {
                                for(final PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                                    if(purchaseHistoryRecord.getSku().equals("remove_ads")){
                                        Log.d("BILLING", "queryPurchaseHistoryAsync - Clear PlayStore Cache");
                                    }
                                }
                            }
                        }
                    }
                });
        // The second request repeats the first with the same listener logic; both are in flight
        // together, and their callbacks may arrive in either order.
        m_billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(purchaseHistoryRecordList != null) {
                                for(final PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                                    if(purchaseHistoryRecord.getSku().equals("remove_ads")){
                                        Log.d("BILLING", "queryPurchaseHistoryAsync - Clear PlayStore Cache");
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void consumeCancelledPurchase(){
        // Consumes every "remove_ads" record found in the purchase history
        m_billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(purchaseHistoryRecordList != null) {
                                for(final PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                                    if(purchaseHistoryRecord.getSku().equals("remove_ads")){
                                        Log.d("BILLING", "queryPurchaseHistoryAsync - Consume if owned");
                                        // A failed consume is only logged, and a successful one is
                                        // not reported anywhere.
                                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                                                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                    Log.d("BILLING", "OnConsumeResponse -- BillingClient NOT OK");
                                                }
                                            }
                                        };
                                        // The history record's purchase token names the purchase
                                        // to consume; in Play Billing, consuming releases
                                        // ownership so the item can be bought again.
                                        ConsumeParams consumeParams =
                                                ConsumeParams.newBuilder().setPurchaseToken(purchaseHistoryRecord.getPurchaseToken()).build();
                                        m_billingClient.consumeAsync(consumeParams, listener);
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
