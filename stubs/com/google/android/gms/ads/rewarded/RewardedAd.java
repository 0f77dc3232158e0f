// Stand-in for the mobile ads SDK's rewarded ad. No ad network is reachable, so a load fails with
// no fill, unless a test's own call to setFillForTest(true) lets ads fill; a filled ad shows once,
// reporting opened, the earned reward and closed. Callbacks come on the main thread.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private static boolean s_fill = false;

    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private boolean m_loaded = false;

    public static void setFillForTest(boolean fill) {
        s_fill = fill;
    }

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        final boolean fill = s_fill;
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                m_loaded = fill;
                if (fill) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(new LoadAdError(3, "No ad to show."));
                }
            }
        });
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        m_loaded = false;
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem() {});
                callback.onRewardedAdClosed();
            }
        });
    }
}
