/*
 * Builds the app's settings screen, where an activity hosts a preference fragment that loads its
 * entries from an XML resource and attaches click handlers for rating the app, restoring defaults,
 * opening sound settings, watching a rewarded ad and buying ad removal. A banner ad is inflated
 * only when the stored ad-free expiry time has passed and the removal flag is false. The
 * rewarded-ad flow shares m_rewardedAd, m_showRewardAd and one progress dialog: a tap either shows
 * a loaded ad or shows the dialog and sets the flag so the load callback shows the ad once it
 * arrives. Earning the reward stores an expiry three days ahead. The constants at the end are the
 * preference keys that these handlers read and write.
 */
package com.quatania.timerv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;

import net.lantavik.android.preference.SliderPreference;

/**
 * Thin host activity whose only content is the preference fragment below; it adds an Up button
 * that behaves like Back.
 */
public class MyPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this screen is in front, the hardware volume keys change the music stream instead
        // of the ringer volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The platform fragment manager is used because PreferenceFragment is an android.app
        // fragment, not an androidx one; replace() puts it into the root content view.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_preference, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()) {
            // The action bar's Up arrow arrives as android.R.id.home and is handled like the back
            // key; other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Fragment that owns the banner and rewarded-ad state; every field here lives only as long as
     * this fragment instance.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {
        /**
         * Stays null when onCreateView finds the ad-free period active or ads removed, which is
         * why each lifecycle method checks it first.
         */
        private AdView m_adView = null;

        private RewardedAd m_rewardedAd = null;
        /**
         * Set when the user has asked for an ad that is not loaded yet; the load callbacks read it
         * to decide whether to show the ad or a toast, and then clear it.
         */
        private boolean m_showRewardAd = false;
        private ProgressDialog m_progressDialog = null;

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Built before the reward setup below, because showAd and the load callbacks show and
            // cancel this dialog.
            initializeProgressDialog();

            MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000/0000000000");
            // Starts loading a rewarded ad right away, so a later tap can often show it with no
            // wait.
            InitializeRewardAd();
            InitializeRewardDialog();
            initializePurchase();

            // Each key must exist in R.xml.preferences, since these results are used directly when
            // the listeners are attached below.
            Preference rateApp = findPreference(PREF_KEY_RATE_APP);
            Preference restoreDefaultPreference = findPreference(PREF_KEY_RESTORE_DEFAULT);
            Preference soundEffectsPreference = findPreference(PREF_KEY_SOUND_EFFECTS);

            final AlertDialog.Builder restoreDefaultBuilder = new AlertDialog.Builder(getActivity());
            restoreDefaultBuilder.setTitle("Restore Default Settings?")
                                 .setMessage("Are you sure you want to restore default settings?")
                                 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int id) {
                                          // Writes the default values: three switches and all four
                                          // sound choices as index 0; the volume goes through the
                                          // slider preference object instead of the editor.
                                          SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                          editor.putBoolean(PREF_KEY_INCLUDE_LAST_REST, false);
                                          editor.putBoolean(PREF_KEY_CONTINUE_ON_MINIMIZE, true);
                                          editor.putBoolean(PREF_KEY_SOUND_LAST_THREE_SECONDS, true);

                                          SliderPreference volumePreference = (SliderPreference) findPreference(PREF_KEY_VOLUME_CONTROL);
                                          volumePreference.setValue(1.0f);

                                          editor.putInt(PREF_KEY_WORK_SOUND, 0);
                                          editor.putInt(PREF_KEY_REST_SOUND, 0);
                                          editor.putInt(PREF_KEY_3_SECOND_WARNING_SOUND, 0);
                                          editor.putInt(PREF_KEY_FINISH_SOUND, 0);

                                          // The edits are committed before the switches below are
                                          // refreshed from storage.
                                          editor.commit();

                                          // Switch widgets keep their own checked state, so each
                                          // one is set again from the stored value; the fallback
                                          // defaults match the values just written.
                                          SwitchPreference removeLastRest = (SwitchPreference)findPreference(PREF_KEY_INCLUDE_LAST_REST);
                                          removeLastRest.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_KEY_INCLUDE_LAST_REST, false));
                                          SwitchPreference continueOnMinimizePreference = (SwitchPreference)findPreference(PREF_KEY_CONTINUE_ON_MINIMIZE);
                                          continueOnMinimizePreference.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_KEY_CONTINUE_ON_MINIMIZE, true));
                                          SwitchPreference playSoundLastThreePreference = (SwitchPreference)findPreference(PREF_KEY_SOUND_LAST_THREE_SECONDS);
                                          playSoundLastThreePreference.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_KEY_SOUND_LAST_THREE_SECONDS, true));

                                          // Also sets the "showMessage" flag to true in a separate
                                          // private preference file named "ShowMessagePreference".
                                          SharedPreferences sharedPref = getActivity().getSharedPreferences("ShowMessagePreference", Context.MODE_PRIVATE);
                                          SharedPreferences.Editor showMessageEditor = sharedPref.edit();
                                          showMessageEditor.putBoolean("showMessage", true);
                                          showMessageEditor.commit();
                                      }
                                 });
            restoreDefaultBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int id) {
                                          // User cancels the dialog
                                      }
                                  });
            restoreDefaultBuilder.create();

            // Opens the store listing through a market: URI; if no installed app handles it,
            // startActivity throws ActivityNotFoundException and a toast is shown instead.
            rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Uri uri = Uri.parse("market://details?id=com.example.timerv2");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        SaveBasicActivity.showToastMessage(getActivity(), "Sorry, can't access Play Store!");
                    }
                    return true;
                }
            });

            restoreDefaultPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // The builder is configured once in onCreate and show() is called on every
                    // tap.
                    restoreDefaultBuilder.show();
                    return true;
                }
            });

            soundEffectsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), MyPreferenceSoundsActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The expiry is an epoch time in milliseconds, and the default 0 means no reward was
            // ever earned, so the banner is shown. Example: a reward at time T stores T +
            // 259200000; one day later now < expiry, so the plain preference view is returned.
            long expiryTime = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong(PREF_KEY_AD_EXPIRY_MS, 0);
            boolean adRemoved = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_KEY_REMOVE_AD, false);

            if(new Date().getTime() >= expiryTime && !adRemoved) {
                View view = inflater.inflate(R.layout.admob_preference, null);

                m_adView = view.findViewById(R.id.adview);
                m_adView.setVisibility(View.VISIBLE);

                AdRequest adRequest = new AdRequest.Builder().build();
                m_adView.loadAd(adRequest);

                return view;
            } else {
                return super.onCreateView(inflater, container, savedInstanceState);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The banner's pause, resume and destroy are driven by the fragment lifecycle, and are
            // skipped when no banner was inflated.
            if (m_adView != null) {
                m_adView.resume();
            }
        }

        @Override
        public void onPause() {
            if (m_adView != null) {
                m_adView.pause();
            }
            super.onPause();
        }

        @Override
        public void onDestroy() {
            if (m_adView != null) {
                m_adView.destroy();
            }
            super.onDestroy();
        }

        /**
         * Wires the watch-ad preference to a confirm dialog whose Yes button runs showAd.
         */
        private void InitializeRewardDialog(){
            Preference watchAdPreference = findPreference(PREF_KEY_WATCH_AD);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Watch an Ad")
                   .setMessage("Watch an ad to remove ads for 3 days?")
                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {
                               showAd();
                           }
                   });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancels the dialog
                                    }
                    });
            builder.create();
            watchAdPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Makes sure an ad object exists or is loading before the dialog appears,
                    // because a failed load or a closed ad leaves m_rewardedAd null; when an
                    // object already exists this call does nothing.
                    InitializeRewardAd();
                    builder.show();
                    return true;
                }
            });
        }

        private void InitializeRewardAd(){
            // Guard so that only one RewardedAd is created and loading at a time; a new one is
            // made only after the old reference is cleared.
            if(m_rewardedAd == null) {
                m_rewardedAd = new RewardedAd(getActivity(),
                        "ca-app-pub-0000000000000000/0000000000");
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        // Ad successfully loaded.
                        if(m_showRewardAd) {
                            showAd();
                        }
                        m_showRewardAd = false;
                    }
                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError adError) {
                        removeProgressDialog();
                        if(m_showRewardAd) {
                            SaveBasicActivity.showToastMessage(getActivity(), "Please try again later.");
                        }
                        m_showRewardAd = false;
                        // Clearing the reference lets the next InitializeRewardAd create a new
                        // object and try again.
                        m_rewardedAd = null;
                        // Ad failed to load.
                    }
                };
                m_rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
            }
        }

        private void showAd(){
            // isLoaded is false while a load is still pending, so that case falls through to the
            // waiting path below.
            if (m_rewardedAd != null && m_rewardedAd.isLoaded()) {
                removeProgressDialog();
                Activity activityContext = getActivity();
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        // Ad opened.
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // The shown ad is dropped and a new one starts loading, so the next tap
                        // has one ready.
                        m_rewardedAd = null;
                        InitializeRewardAd();
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        // The ad-free period runs from the moment of the reward. Example: now =
                        // 1,000,000 stores 260,200,000. apply() writes to disk in the background,
                        // and onCreateView reads the value the next time the view is built.
                        editor.putLong(PREF_KEY_AD_EXPIRY_MS, new Date().getTime() + THREE_DAYS_IN_MILLISECONDS);
                        editor.apply();
                        // Removes the banner now instead of waiting for the view to be rebuilt.
                        hideBannerAd();
                        // User earned reward.
                    }

                    @Override
                    public void onRewardedAdFailedToShow(AdError adError) {
                        // Ad failed to display.
                        SaveBasicActivity.showToastMessage(getActivity(), "Please try again later.");
                    }
                };
                m_rewardedAd.show(activityContext, adCallback);
            } else {
                // Waiting path: shows the dialog and sets the flag; if a load is already running,
                // InitializeRewardAd returns at once and that load's callback shows the ad.
                showProgressDialog();
                m_showRewardAd = true;
                InitializeRewardAd();
            }
        }

        private void initializeProgressDialog() {
            m_progressDialog = new ProgressDialog(getActivity());
            m_progressDialog.setTitle("Loading Video Ad");
            m_progressDialog.setMessage("Loading...");
            // Not cancelable, so the only way out besides a load result is the Cancel button,
            // which clears the flag so a load that finishes later does not show the ad.
            m_progressDialog.setCancelable(false);
            m_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    m_showRewardAd = false;
                }
            });
        }

        private void showProgressDialog() {
            if(m_progressDialog != null) {
                // The isShowing checks keep repeated calls from showing the dialog twice or
                // cancelling one that is already gone.
                if (!m_progressDialog.isShowing()) {
                    m_progressDialog.show();
                }
            }
        }

        private void removeProgressDialog() {
            if(m_progressDialog != null) {
                if (m_progressDialog.isShowing()) {
                    m_progressDialog.cancel();
                }
            }
        }

        /**
         * Called from both the reward callback and the purchase callback; it does nothing when no
         * banner was inflated.
         */
        public void hideBannerAd(){
            if (m_adView != null) {
                m_adView.destroy();
                m_adView.setVisibility(View.GONE);
            }
        }

        /**
         * Lets the billing code tell this fragment to hide its banner after a purchase without
         * depending on the fragment class.
         */
        interface RemoveAdsCallback{
            void removeAds();
        }

        private void initializePurchase(){
            Preference removeAdPreference = findPreference(PREF_KEY_REMOVE_AD);
            removeAdPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // A new BillingHandler is made on every tap, and its callback hides the banner
                    // in this fragment instance.
                    BillingHandler billingHandler = new BillingHandler(getActivity(),
                            getActivity(),
                            new RemoveAdsCallback() {
                                @Override
                                public void removeAds() {
                                    hideBannerAd();
                                }
                            });
                    billingHandler.initiatePurchase();
                    return true;
                }
            });
        }

    }

    /**
     * Keys shared with the preferences XML and other screens; changing a value orphans settings
     * that are already stored under the old key.
     */
    public static final String REMOVE_ADS_SKU = "remove_ads";
    public static final String PREF_KEY_RATE_APP = "pref_key_rate_app";
    public static final String PREF_KEY_RESTORE_DEFAULT = "pref_key_restore_default";
    public static final String PREF_KEY_REMOVE_AD = "pref_key_remove_ad";
    public static final String PREF_KEY_SOUND_EFFECTS = "pref_key_sound_effects";
    public static final String PREF_KEY_WORK_SOUND = "pref_key_work_sound";
    public static final String PREF_KEY_REST_SOUND = "pref_key_rest_sound";
    public static final String PREF_KEY_3_SECOND_WARNING_SOUND = "pref_key_3_second_warning_sound";
    public static final String PREF_KEY_FINISH_SOUND = "pref_key_finish_sound";
    public static final String PREF_KEY_WATCH_AD = "pref_key_watch_ad";
    public static final String PREF_KEY_AD_EXPIRY_MS = "pref_key_ad_expiry_ms";
    public static final String PREF_KEY_VOLUME_CONTROL = "pref_key_volume";
    public static final String PREF_KEY_SOUND_LAST_THREE_SECONDS = "pref_key_play_sound_last_three_seconds";
    public static final String PREF_KEY_CONTINUE_ON_MINIMIZE = "pref_key_continue_on_minimize";
    public static final String PREF_KEY_INCLUDE_LAST_REST = "pref_key_include_last_rest";

    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000, added to the current time
     * when a reward is earned.
     */
    public static final long THREE_DAYS_IN_MILLISECONDS = 259200000;
}
