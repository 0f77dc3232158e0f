/*
 * Shows the timer's sound settings screen. The activity hosts a preference fragment, and clicking
 * any of the four sound entries (work, rest, warning, finish) opens a single-choice dialog listing
 * that category's sounds. Tapping a row previews the sound through a short-lived MediaPlayer, at a
 * volume computed once from the stored volume preference. OK stores the checked row index as an
 * int under that entry's key. In onCreateView the fragment also decides whether to show a banner
 * ad, from an ad expiry time and a purchase flag in default shared preferences, and it passes its
 * lifecycle calls to the ad view when one exists.
 */
package com.quatania.timerv2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Date;

/**
 * Hosts the sound preference fragment as the whole content of the screen and maps the action bar
 * Up button to the back action.
 */
public class MyPreferenceSoundsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys on this screen adjust the music stream, which is the stream MediaPlayer
        // previews use by default, so the user can tune the level while previewing.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replacing android.R.id.content puts the fragment in place of any activity layout; the
        // framework fragment manager is used because PreferenceFragment is a framework fragment,
        // not an AndroidX one.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyPreferenceSoundsFragment())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_preference, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Up is treated as Back, so the screen closes the same way whichever control is used, and
        // the event is reported as consumed; every other item falls through to the superclass.
        switch(id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the four sound-picker preferences and the optional ad banner; m_adView is non-null
     * only when onCreateView chose the ad layout, and the lifecycle callbacks check it before use.
     */
    public static class MyPreferenceSoundsFragment extends PreferenceFragment {
        private AdView m_adView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be loaded from XML before the findPreference calls below,
            // otherwise those lookups return null.
            addPreferencesFromResource(R.xml.sound_preferences);
            MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000/0000000000");

            final Preference workSound = this.findPreference("pref_key_work_sound");
            final Preference restSound = this.findPreference("pref_key_rest_sound");
            final Preference warningSound = this.findPreference("pref_key_3_second_warning_sound");
            final Preference finishSound = this.findPreference("pref_key_finish_sound");

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The stored volume is a float fraction, 1.0 when unset, turned into a whole
            // percentage by truncation; for example 0.905 gives 90.
            int tempVolumePercentage = (int)(pref.getFloat("pref_key_volume", 1.0f)*100);
            // translate the "real" volume percentage to a logarithmic value closer to the actual sound heard by a human ear.
            final float volumeLevel = (float)(1 - (Math.log(100-tempVolumePercentage) / Math.log(100)));
            workSound.setOnPreferenceClickListener(new OnPreferenceClickListener(){
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // The saved index is read fresh on each click, so a choice stored by an
                    // earlier dialog starts checked; 0 is used when nothing is stored yet.
                    int soundIndex = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pref_key_work_sound", 0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Work Sounds");
                    // The typed array is obtained per click and belongs to this one dialog; it
                    // must stay unrecycled while the dialog is open because the row listener reads
                    // from it, and each way of closing (OK, Cancel, back or outside cancel)
                    // recycles it.
                    final TypedArray workSoundsArray = getResources().obtainTypedArray(R.array.work_sounds);
                    // The names array and the work_sounds array are indexed in parallel, so the
                    // name shown at a position must match the sound at the same position.
                    builder.setSingleChoiceItems(
                            R.array.work_sound_names,
                            soundIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Selecting a row only plays a preview; nothing is stored
                                    // until OK is pressed.
                                    playSound(workSoundsArray.getResourceId(which, 0), volumeLevel);
                                }
                            }
                    );

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row listener keeps no selection of its own, so OK reads the
                            // checked row back from the dialog's list view.
                            AlertDialog dialogObject = (AlertDialog)dialog;
                            ListView list = dialogObject.getListView();
                            int selectedPosition = list.getCheckedItemPosition();
                            SharedPreferences.Editor editor =
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            // The list position is what gets stored, so reordering either work
                            // sound array changes which sound a saved index refers to.
                            editor.putInt("pref_key_work_sound", selectedPosition);
                            // commit() writes synchronously on the calling thread, unlike apply().
                            editor.commit();
                            workSoundsArray.recycle();
                        }
                    });
                    // The negative button dismisses without firing the cancel listener, so it has
                    // to recycle the array itself.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            workSoundsArray.recycle();
                        }
                    });
                    // Back press or a touch outside cancels without any button callback; in that
                    // case this listener is the only place the array is recycled.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            workSoundsArray.recycle();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }
            });
            // Same flow as the work-sound dialog, using the rest sound key and the rest arrays.
            restSound.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int soundIndex = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pref_key_rest_sound", 0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Rest Sounds");
                    final TypedArray restSoundsArray = getResources().obtainTypedArray(R.array.rest_sounds);
                    builder.setSingleChoiceItems(
                            R.array.rest_sound_names,
                            soundIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    playSound(restSoundsArray.getResourceId(which, 0), volumeLevel);
                                }
                            }
                    );
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialogObject = (AlertDialog)dialog;
                            ListView list = dialogObject.getListView();
                            int selectedPosition = list.getCheckedItemPosition();
                            SharedPreferences.Editor editor =
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            // As with the work sound, the stored value is a position in the rest
                            // arrays, so their order defines what a saved index means.
                            editor.putInt("pref_key_rest_sound", selectedPosition);
                            editor.commit();
                            restSoundsArray.recycle();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restSoundsArray.recycle();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            restSoundsArray.recycle();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }
            });
            // Same flow again, using the 3-second warning sound key and the warning arrays.
            warningSound.setOnPreferenceClickListener(new OnPreferenceClickListener(){
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    int soundIndex = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pref_key_3_second_warning_sound", 0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Warning Sounds");
                    final TypedArray warningSoundsArray = getResources().obtainTypedArray(R.array.warning_sounds);
                    builder.setSingleChoiceItems(
                            R.array.warning_sound_names,
                            soundIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    playSound(warningSoundsArray.getResourceId(which, 0), volumeLevel);
                                }
                            }
                    );
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialogObject = (AlertDialog)dialog;
                            ListView list = dialogObject.getListView();
                            int selectedPosition = list.getCheckedItemPosition();
                            SharedPreferences.Editor editor =
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putInt("pref_key_3_second_warning_sound", selectedPosition);
                            editor.commit();
                            warningSoundsArray.recycle();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            warningSoundsArray.recycle();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            warningSoundsArray.recycle();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }
            });
            // Same flow again, using the finish sound key and the finish arrays.
            finishSound.setOnPreferenceClickListener(new OnPreferenceClickListener(){
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    int soundIndex = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pref_key_finish_sound", 0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Finish Sounds");
                    final TypedArray finishSoundsArray = getResources().obtainTypedArray(R.array.finish_sounds);
                    builder.setSingleChoiceItems(
                            R.array.finish_sound_names,
                            soundIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    playSound(finishSoundsArray.getResourceId(which, 0), volumeLevel);
                                }
                            }
                    );
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialogObject = (AlertDialog)dialog;
                            ListView list = dialogObject.getListView();
                            int selectedPosition = list.getCheckedItemPosition();
                            SharedPreferences.Editor editor =
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putInt("pref_key_finish_sound", selectedPosition);
                            editor.commit();
                            finishSoundsArray.recycle();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishSoundsArray.recycle();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finishSoundsArray.recycle();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }
            });
        }

        /**
         * Creates a new player for every preview and stops none of the earlier ones, so tapping
         * several rows quickly plays them over each other; each player frees itself in its
         * completion listener.
         */
        private void playSound(int songResourceId, float volume){
            MediaPlayer tempPlayer = MediaPlayer.create(getActivity(), songResourceId);

            // The same gain is applied to the left and right channels.
            tempPlayer.setVolume(volume, volume);
            tempPlayer.setOnCompletionListener(new OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A player is released only on completion, so it stays alive until its sound
                    // ends, even if the dialog or screen is closed first.
                    mp.reset();
                    mp.release();
                }
            });
            tempPlayer.start();
        }

        @Override
        public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
            // The expiry defaults to 0 when unset, so with no stored expiry the time check fails
            // and ads show unless the remove-ad flag is true.
            long expiration_time = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("pref_key_ad_expiry_ms", 0);
            boolean iap_purchased = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_key_remove_ad", false);
            long current_time = new Date().getTime();
            // While the current time is before the expiry, or after a purchase, the default
            // preference view is returned and m_adView stays null.
            if((current_time < expiration_time) || iap_purchased){
                return super.onCreateView(inflater, container, savedInstanceState);
            }
            // The ad layout replaces the default preference layout; it is inflated without a
            // parent, so its root layout parameters are not resolved against container.
            final View view = inflater.inflate(R.layout.admob_preference_sounds, null);
            this.m_adView = (AdView)view.findViewById(R.id.adview);
            // The banner is made visible here, and a new ad request is loaded every time the view
            // is created.
            this.m_adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            this.m_adView.loadAd(adRequest);
            return view;
        }

        @Override
        public void onResume(){
            super.onResume();
            // m_adView is null when onCreateView returned the default view.
            if (this.m_adView != null) {
                this.m_adView.resume();
            }
        }

        @Override
        public void onPause() {
            // The ad is paused before the fragment's own pause and destroyed before its own
            // destroy, the reverse of the order used in onResume.
            if (this.m_adView != null) {
                this.m_adView.pause();
            }
            super.onPause();
        }

        @Override
        public void onDestroy(){
            if (this.m_adView != null) {
                this.m_adView.destroy();
            }
            super.onDestroy();
        }
    }
}
