/*
 * Opens the settings screen from a newly built MainActivity and drives it through its preference
 * list. Each test then checks what lands in the default shared preferences, which toast appears
 * and whether the ad banner shows. The purchase and rewarded-ad outcomes come from the stubs'
 * static test flags. Taps and dialog clicks idle the main looper, so posted callbacks have run
 * before each assert.
 */
package com.quatania.timerv2;

import static com.quatania.timerv2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, sound effects, the remove-ads purchase, the purchase check and the rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences m_prefs = PreferenceManager.getDefaultSharedPreferences(context());

    /**
     * Turning approval off also empties the billing stub's static owned and history lists, so the
     * next test starts with nothing bought and no ad fill.
     */
    @After
    public void tearDown() {
        BillingClient.setPurchaseApprovedForTest(false);
        RewardedAd.setFillForTest(false);
    }

    /**
     * Each call builds a fresh MainActivity and settings screen, so it sees preferences and
     * purchases as they stand at that moment.
     */
    private MyPreferenceActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return follow(main, MyPreferenceActivity.class).get();
    }

    private static PreferenceFragment fragment(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's entry in the settings list. */
    private static void tap(Activity activity, String key) {
        // Searches the fragment's list adapter for the preference with this key; a key that is not
        // listed fails the test rather than passing silently.
        ListView list = fragment(activity).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The position is passed as both position and id. The idle lets the dialogs,
                // purchase callbacks or activity starts posted by the click take place.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /**
     * Null when the fragment's layout holds no ad view, which is what the remove-ads test expects
     * for a screen opened after buying.
     */
    private static View banner(Activity activity) {
        return fragment(activity).getView().findViewById(R.id.adview);
    }

    @Test
    public void switchesVolumeAndRestoreDefaults() {
        MyPreferenceActivity settings = settings();
        assertEquals(View.VISIBLE, banner(settings).getVisibility());
        tap(settings, "pref_key_include_last_rest");
        tap(settings, "pref_key_continue_on_minimize");
        assertTrue(m_prefs.getBoolean("pref_key_include_last_rest", false));
        assertFalse(m_prefs.getBoolean("pref_key_continue_on_minimize", true));

        // Cancelling keeps the stored volume at its default of 1.0 although the slider moved.
        // Confirming stores slider progress 30 as 0.3.
        tap(settings, "pref_key_volume");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.slider_preference_seekbar)).setProgress(30);
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1.0f, m_prefs.getFloat("pref_key_volume", -1), 0.001f);
        tap(settings, "pref_key_volume");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.slider_preference_seekbar)).setProgress(30);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0.3f, m_prefs.getFloat("pref_key_volume", -1), 0.001f);

        // A non-default work sound is stored first so the reset has something to undo. Afterwards
        // every checked key is back at its default.
        m_prefs.edit().putInt("pref_key_work_sound", 2).commit();
        tap(settings, "pref_key_restore_default");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(m_prefs.getBoolean("pref_key_include_last_rest", true));
        assertTrue(m_prefs.getBoolean("pref_key_continue_on_minimize", false));
        assertEquals(1.0f, m_prefs.getFloat("pref_key_volume", -1), 0.001f);
        assertEquals(0, m_prefs.getInt("pref_key_work_sound", -1));

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, so opening the Play Store fails and the app's fallback toast
        // shows.
        shadowOf(settings.getApplication()).checkActivities(true);
        tap(settings, "pref_key_rate_app");
        assertEquals("Sorry, can't access Play Store!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundEffectsStoreTheChosenSound() {
        // Media is provided before the screens open, so the sound previews can be created and
        // recorded.
        provideMedia();
        MyPreferenceActivity settings = settings();
        tap(settings, "pref_key_sound_effects");
        MyPreferenceSoundsActivity sounds = follow(settings, MyPreferenceSoundsActivity.class).get();
        idle();
        tap(sounds, "pref_key_rest_sound");
        ListView choices = latestAlert().getListView();
        assertEquals("Buzzer", choices.getAdapter().getItem(0));
        // Picking row 2 plays its preview at once, before confirming. The index 2 is stored only
        // when OK is pressed.
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        assertEquals(sound(R.raw.beep), s_played.get(0));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, m_prefs.getInt("pref_key_rest_sound", -1));
    }

    @Test
    public void removeAdsStaysUnpaidUntilThePurchaseGoesThrough() {
        MyPreferenceActivity settings = settings();
        tap(settings, "pref_key_remove_ad");
        idle();
        assertFalse(m_prefs.getBoolean("pref_key_remove_ad", false));
        assertEquals(View.VISIBLE, banner(settings).getVisibility());

        BillingClient.setPurchaseApprovedForTest(true);
        // Once approved, the purchase completes and the banner hides. A third tap finds the
        // product owned and shows the toast. A newly opened screen then has no ad view at all.
        tap(settings, "pref_key_remove_ad");
        idle();
        assertTrue(m_prefs.getBoolean("pref_key_remove_ad", false));
        assertEquals(View.GONE, banner(settings).getVisibility());

        tap(settings, "pref_key_remove_ad");
        idle();
        assertEquals("Item already owned.", ShadowToast.getTextOfLatestToast());
        assertNull(banner(settings()));
    }

    @Test
    public void purchaseCheckClearsRemoveAdOnlyWithoutAnOwnedPurchase() {
        // The flag is set with no purchase in the stub's account, so MainActivity's startup check
        // clears it. After an approved purchase, a new MainActivity keeps the flag.
        m_prefs.edit().putBoolean("pref_key_remove_ad", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(m_prefs.getBoolean("pref_key_remove_ad", true));

        BillingClient.setPurchaseApprovedForTest(true);
        tap(settings(), "pref_key_remove_ad");
        idle();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(m_prefs.getBoolean("pref_key_remove_ad", false));
    }

    @Test
    public void watchAdFailsWithoutFillAndRewardsThreeAdFreeDays() {
        MyPreferenceActivity settings = settings();
        tap(settings, "pref_key_watch_ad");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, m_prefs.getLong("pref_key_ad_expiry_ms", 0));

        RewardedAd.setFillForTest(true);
        settings = settings();
        tap(settings, "pref_key_watch_ad");
        // before and the later current time bracket the click. For a click at time T, the stored
        // expiry must be T plus THREE_DAYS_IN_MILLISECONDS.
        long before = System.currentTimeMillis();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        long expiry = m_prefs.getLong("pref_key_ad_expiry_ms", 0);
        assertTrue(expiry >= before + MyPreferenceActivity.THREE_DAYS_IN_MILLISECONDS);
        assertTrue(expiry <= System.currentTimeMillis() + MyPreferenceActivity.THREE_DAYS_IN_MILLISECONDS);
        assertEquals(View.GONE, banner(settings).getVisibility());
    }
}
