/*
 * Runs an interval workout on screen: a short preparation countdown, then a work phase and an
 * optional rest phase for each round, with a sound, background colour and label for each phase.
 * onCreate loads the sound choices, starts and binds the foreground service, builds the per-round
 * minute/second arrays through setupTimeArrays, and starts a one-second timer whose onTick drives
 * a PREPARE → WORK ⇄ REST state machine by counting those arrays down in place. Shared state is
 * m_state, m_arrayIndex and m_transitionFlag, which each tick reads and updates. Pause, resume,
 * stop and minimizing all cancel or resume the same timer through m_msRemaining. While the
 * activity is in the background the bound service shows the countdown in a notification. onFinish
 * shows a completion dialog and possibly an interstitial ad.
 */
package com.quatania.timerv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;
import java.util.Date;

public class IntervalTimerActivity extends Activity {

    //Constants
    public static final String START_SERVICE_STRING = "startservice";
    /**
     * Action names for the service intent; onCreate sends START_SERVICE_STRING when it starts the
     * service.
     */
    public static final String STOP_SERVICE_STRING = "stopservice";

    private Button m_pauseButton;
    private Button m_resumeButton;

    /**
     * Its total length is the whole workout plus the preparation seconds, so onFinish fires when
     * the last counted phase ends, not when the arrays run out.
     */
    private MoreAccurateTimer m_countDownTimer;

    //Timer Variables
    private int[] m_onTimeMinArray;
    /**
     * One entry per round, counted down in place during the workout, so after a phase ends its
     * entries no longer hold the configured time; a whole minute is stored as min-1 with 60
     * seconds.
     */
    private int[] m_onTimeSecArray;
    private int[] m_offTimeMinArray;
    private int[] m_offTimeSecArray;
    /**
     * Number of rounds, which is the length of all four arrays.
     */
    private int m_rounds;
    /**
     * Starts at 3 and is decremented once per preparation tick; the preparation phase ends when it
     * reaches 1.
     */
    private int m_preparationTime;
    /**
     * Round currently shown; it advances when a rest ends, or when a work phase ends and that
     * round's rest is 00:00, so after the last phase it can equal m_rounds.
     */
    private int m_arrayIndex;

    //Flags
    boolean m_paused;
    /**
     * Set when Stop is pressed while the timer was already paused, recording that the Stop dialog
     * did not cause the pause.
     */
    boolean m_alreadyPaused;
    /**
     * Set by onBackPressed so onPause does not pause the timer or start the foreground
     * notification while the activity is closing.
     */
    boolean m_exitActivity;

    //Timer State
    private timerState m_state;
    /**
     * Value returned by the timer's cancel on pause and passed back to resume.
     */
    private long m_msRemaining;

    //Stop Dialog
    private StopDialog m_stopDialog;

    //Service
    private ForegroundTimerService m_foregroundTimerService = null;
    /**
     * True only between onServiceConnected and unbindSerivce.
     */
    private boolean m_bound = false;
    /**
     * Enabled in startForegroundService and disabled in onResume; while true, each tick pushes its
     * text to the service notification.
     */
    private boolean m_updateForegroundNotificationOnTick = false;
    /**
     * Read once in onCreate; chooses between pausing on minimize and continuing in the foreground
     * service.
     */
    private boolean m_continueTimerOnMinimize = false;

    //Finish Dialog
    private AlertDialog m_finishDialog = null;
    /**
     * Set when a phase has just been entered, so the next tick shows the full phase time, plays
     * the phase sound and recolours the screen instead of decrementing.
     */
    private boolean m_transitionFlag = false;

    //Ad
    private InterstitialAd m_interstitialAd;

    // Sounds
    private int m_workSoundID = R.raw.tam;
    /**
     * Raw sound resources, replaced in onCreate by the user's choice from the matching resource
     * arrays.
     */
    private int m_restSoundID = R.raw.buzzer;
    private int m_warningSoundID = R.raw.beep;
    private int m_finishSoundID = R.raw.victory;

    /**
     * Set by onPause when the service is not yet bound, so onServiceConnected starts the
     * foreground notification once binding completes.
     */
    private boolean m_startForegroundImmediately = false;

    // Enums
    private enum timerState {
        /**
         * FINISH is set only in onFinishWorkout; startForegroundService uses it to show the
         * completion text.
         */
        PREPARE, WORK, REST, FINISH
    }

    //Service Callback
    private ServiceConnection m_connection = new ServiceConnection() {

        // Keeps the service reference, registers this activity with it, and starts the foreground
        // notification if the activity was minimized before the binding finished.
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            ForegroundTimerService.LocalBinder binder = (ForegroundTimerService.LocalBinder) service;
            m_foregroundTimerService = binder.getService();
            m_foregroundTimerService.setCallbacks(IntervalTimerActivity.this);
            m_bound = true;

            if (m_startForegroundImmediately) {
                m_startForegroundImmediately = false;
                startForegroundService();
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Order matters here: the sound ids, the service and the arrays are set before the timer
     * starts, and the total duration needs setupTimeArrays before the timer is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Ads are initialized muted, so an interstitial shown at the end does not play over the
        // finish sound.
        MobileAds.initialize(getApplicationContext());
        MobileAds.setAppMuted(true);
        m_stopDialog = new StopDialog();
        m_exitActivity = false;
        m_arrayIndex = 0;
        m_preparationTime = 3;
        m_paused = false;
        m_alreadyPaused = false;
        m_state = timerState.PREPARE;

        // Defaults to true, so without a saved setting the timer keeps running in the foreground
        // service when minimized.
        m_continueTimerOnMinimize = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("pref_key_continue_on_minimize", true);

        // The ad starts loading now so it can be ready by the end of the workout; onFinishWorkout
        // shows it only if it has loaded.
        m_interstitialAd = new InterstitialAd(this);
        m_interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        m_interstitialAd.loadAd((new AdRequest.Builder()).build());

        //Load Sound
        try {
            // The saved preference is an index into the resource array, and the chosen id falls
            // back to the default sound when that index has no resource. Any runtime failure also
            // falls back. recycle returns the pooled TypedArray. The three blocks below follow the
            // same pattern.
            final TypedArray typedArray = getResources().obtainTypedArray(R.array.work_sounds);
            m_workSoundID = typedArray.getResourceId(PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getInt("pref_key_work_sound", 0), R.raw.tam);
            typedArray.recycle();
        } catch (Resources.NotFoundException nfe) {
            m_workSoundID = R.raw.tam;
        } catch (RuntimeException e) {
            m_workSoundID = R.raw.tam;
        }

        try {
            final TypedArray typedArray = getResources().obtainTypedArray(R.array.rest_sounds);
            m_restSoundID = typedArray.getResourceId(PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getInt("pref_key_rest_sound", 0), R.raw.buzzer);
            typedArray.recycle();
        } catch (Resources.NotFoundException nfe) {
            m_restSoundID = R.raw.buzzer;
        } catch (RuntimeException e) {
            m_restSoundID = R.raw.buzzer;
        }

        try {
            final TypedArray typedArray = getResources().obtainTypedArray(R.array.warning_sounds);
            m_warningSoundID = typedArray.getResourceId(PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getInt("pref_key_3_second_warning_sound", 0), R.raw.beep);
            typedArray.recycle();
        } catch (Resources.NotFoundException nfe) {
            m_warningSoundID = R.raw.beep;
        } catch (RuntimeException e) {
            m_warningSoundID = R.raw.beep;
        }

        try {
            final TypedArray typedArray = getResources().obtainTypedArray(R.array.finish_sounds);
            m_finishSoundID = typedArray.getResourceId(PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getInt("pref_key_finish_sound", 0), R.raw.victory);
            typedArray.recycle();
        } catch (Resources.NotFoundException nfe) {
            m_finishSoundID = R.raw.victory;
        } catch (RuntimeException e) {
            m_finishSoundID = R.raw.victory;
        }

        //Bind to foreground service
        final Intent foregroundIntent = new Intent(this, ForegroundTimerService.class);
        foregroundIntent.setAction(START_SERVICE_STRING);
        // Starting the service as well as binding it keeps it alive independently of the binding;
        // onDestroy stops it with stopSelf.
        startService(foregroundIntent);
        bindService(foregroundIntent, m_connection, Context.BIND_AUTO_CREATE);

        //Total workout time is the preparation time plus the actual workout time
        long millisInFuture = (setupTimeArrays() + m_preparationTime) * 1000L;

        // The layout is set after the timer arrays are built, so the round label can show m_rounds
        // right away.
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_interval_timer);
        final View intervalTimerView = findViewById(R.id.interval_timer);
        // Yellow marks the preparation phase; work turns the screen green and rest turns it red.
        intervalTimerView.setBackgroundColor(0xFFFFD700); //Yellow
        m_pauseButton = findViewById(R.id.pause_button);
        m_resumeButton = findViewById(R.id.resume_button);
        Button stopButton = findViewById(R.id.stop_button);
        final TextView timeRemaining = findViewById(R.id.time_countdown);
        final TextView roundsCountdown = findViewById(R.id.rounds_countdown);
        // First display is round 1 and the preparation time, for example "1/8" and "00:03".
        roundsCountdown.setText("1/" + m_rounds);
        timeRemaining.setText("00:0" + m_preparationTime);
        // Defaults to true; it controls the beeps in the preparation phase and in the last three
        // seconds of each phase.
        final boolean threeSecondWarning = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("pref_key_play_sound_last_three_seconds", true);

        //Calculate volume
        int volumeScale = 100; //// the maximum volume
        // The saved volume is a float in 0..1, scaled to 0..100 for the logarithmic curve below.
        int inputVolume = (int) (PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getFloat("pref_key_volume", 1) * 100);
        // Maps the linear slider onto a log curve, for example 0.5 gives 1 - ln(50)/ln(100) ≈ 1 -
        // 0.849 = 0.151, and 0 gives 1 - 1 = 0.
        final float volume = (float) (1 - (Math.log(volumeScale - inputVolume) / Math.log(volumeScale)));

        // This beep stands for 00:03; the preparation ticks then beep at 00:02 and 00:01, giving
        // three beeps.
        if(threeSecondWarning) {
            playSound(m_warningSoundID, volume);
        }

        //initialize and start timer
        m_countDownTimer = new MoreAccurateTimer(millisInFuture, 1000) {

            // Each one-second tick either enters a phase or counts one second down. A phase of N
            // seconds takes N ticks: one entry tick showing the full time, then N-1 decrements
            // that stop when the display reaches 00:01.
            public void onTick(long millisUntilFinished) {

                //Preparation beep 00:03
                if (m_state == timerState.PREPARE) {
                    // With the starting value of 3, the first tick shows 00:02 and the second
                    // shows 00:01 and switches to WORK, so the tick after that enters the first
                    // work phase.
                    m_preparationTime--;
                    timeRemaining.setText("00:0" + m_preparationTime);
                    if(m_preparationTime <= 3 && threeSecondWarning) {
                        playSound(m_warningSoundID, volume);
                    }
                    if(m_updateForegroundNotificationOnTick) {
                        String foregroundText = "Prep - " + (m_arrayIndex + 1) + "/" + m_rounds + " - " + ("00:0" + m_preparationTime);
                        m_foregroundTimerService.updateNotificationOnTick(foregroundText);
                    }
                    // Switching at 1 rather than 0 makes the next tick the work entry tick, which
                    // shows the full work time in place of 00:00.
                    if (m_preparationTime == 1) {
                        m_state = timerState.WORK;
                        m_transitionFlag = true;
                    }
                }
                //Execute timer logic
                else if (m_state == timerState.WORK) {
                    // Entry tick: shows the round and the full work time without decrementing,
                    // plays the work sound and turns the screen green.
                    if (m_transitionFlag) {
                        playSound(m_workSoundID, volume);
                        m_transitionFlag = false;
                        roundsCountdown.setText((m_arrayIndex + 1) + "/" + m_rounds);
                        String curTimeString = String.format("%02d:%02d", m_onTimeMinArray[m_arrayIndex], m_onTimeSecArray[m_arrayIndex]);
                        timeRemaining.setText(curTimeString);
                        intervalTimerView.setBackgroundColor(Color.GREEN);
                        // A one-second work phase is already at 00:01 on its entry tick, so it
                        // ends here. If that round has no rest, the next round's work is entered
                        // on the next tick, and the early return skips the notification update.
                        if (m_onTimeMinArray[m_arrayIndex] == 0 && m_onTimeSecArray[m_arrayIndex] == 1) {
                            if (m_offTimeMinArray[m_arrayIndex] == 0 && m_offTimeSecArray[m_arrayIndex] == 0) {
                                m_transitionFlag = true;
                                m_arrayIndex++;
                                return;
                            } else {
                                m_state = timerState.REST;
                                m_transitionFlag = true;
                            }
                        }
                        if(m_updateForegroundNotificationOnTick) {
                            String foregroundText = "Work - " + (m_arrayIndex + 1) + "/" + m_rounds + " - " + curTimeString;
                            m_foregroundTimerService.updateNotificationOnPhaseChange(true, foregroundText);
                        }
                    } else {
                        // Seconds below zero borrow a minute, for example a phase that starts at
                        // 01:00 shows 00:59 on the next tick.
                        m_onTimeSecArray[m_arrayIndex]--;
                        if (m_onTimeSecArray[m_arrayIndex] == -1) {
                            m_onTimeSecArray[m_arrayIndex] = 59;
                            m_onTimeMinArray[m_arrayIndex]--;
                        }
                        String foregroundText;
                        String curTimeStringWork = String.format("%02d:%02d", m_onTimeMinArray[m_arrayIndex], m_onTimeSecArray[m_arrayIndex]);
                        timeRemaining.setText(curTimeStringWork);
                        // Beeps while the display shows 00:03, 00:02 and 00:01; the phase ends at
                        // 00:01, so 00:00 is never shown.
                        if (m_onTimeMinArray[m_arrayIndex] == 0 && m_onTimeSecArray[m_arrayIndex] <= 3 && threeSecondWarning) {
                            playSound(m_warningSoundID, volume);
                        }
                        // A whole minute is stored as the minute below with 60 seconds, for
                        // example 01:01 shows 01:00 and is stored as 0:60, so the next tick shows
                        // 00:59 rather than borrowing again.
                        if (m_onTimeSecArray[m_arrayIndex] == 0 && m_onTimeMinArray[m_arrayIndex] > 0) {
                            m_onTimeSecArray[m_arrayIndex] = 60;
                            m_onTimeMinArray[m_arrayIndex]--;
                        }
                        if(m_updateForegroundNotificationOnTick) {
                            foregroundText = "Work - " + (m_arrayIndex + 1) + "/" + m_rounds + " - " + curTimeStringWork;
                            m_foregroundTimerService.updateNotificationOnTick(foregroundText);
                        }
                        // The phase ends when 00:01 has just been shown. It goes to REST, or to
                        // the next round's work when that round's rest is 00:00, and the
                        // transition flag makes the next tick an entry tick.
                        if (m_onTimeMinArray[m_arrayIndex] == 0 && m_onTimeSecArray[m_arrayIndex] == 1) {
                            if (m_offTimeMinArray[m_arrayIndex] == 0 && m_offTimeSecArray[m_arrayIndex] == 0) {
                                m_transitionFlag = true;
                                m_arrayIndex++;
                            } else {
                                m_state = timerState.REST;
                                m_transitionFlag = true;
                            }
                        }
                    }
                } else if (m_state == timerState.REST) {
                    // Entry tick for rest: plays the rest sound, shows the full rest time and
                    // turns the screen red, with the same one-second handling as work.
                    if (m_transitionFlag) {
                        playSound(m_restSoundID, volume);
                        m_transitionFlag = false;
                        String curTimeStringRest = String.format("%02d:%02d", m_offTimeMinArray[m_arrayIndex], m_offTimeSecArray[m_arrayIndex]);
                        timeRemaining.setText(curTimeStringRest);
                        intervalTimerView.setBackgroundColor(0xFFFF3333); //Red
                        if(m_updateForegroundNotificationOnTick) {
                            String foregroundText = "Rest - " + (m_arrayIndex + 1) + "/" + m_rounds + " - " + curTimeStringRest;
                            m_foregroundTimerService.updateNotificationOnPhaseChange(false, foregroundText);
                        }
                        if (m_offTimeMinArray[m_arrayIndex] == 0 && m_offTimeSecArray[m_arrayIndex] == 1) {
                            m_transitionFlag = true;
                            m_arrayIndex++;
                            m_state = timerState.WORK;
                        }
                    } else {
                        // Counts down exactly as the work branch does, with the same borrow at -1,
                        // the 60-second store at whole minutes, the three-second beeps and the end
                        // at 00:01.
                        m_offTimeSecArray[m_arrayIndex]--;
                        if (m_offTimeSecArray[m_arrayIndex] == -1) {
                            m_offTimeSecArray[m_arrayIndex] = 59;
                            m_offTimeMinArray[m_arrayIndex]--;
                        }
                        String curTimeStringRest = String.format("%02d:%02d", m_offTimeMinArray[m_arrayIndex], m_offTimeSecArray[m_arrayIndex]);
                        timeRemaining.setText(curTimeStringRest);
                        if (m_offTimeMinArray[m_arrayIndex] == 0 && m_offTimeSecArray[m_arrayIndex] <= 3 && threeSecondWarning) {
                            playSound(m_warningSoundID, volume);
                        }
                        if (m_offTimeSecArray[m_arrayIndex] == 0 && m_offTimeMinArray[m_arrayIndex] > 0) {
                            m_offTimeSecArray[m_arrayIndex] = 60;
                            m_offTimeMinArray[m_arrayIndex]--;
                        }
                        if(m_updateForegroundNotificationOnTick) {
                            String foregroundText = "Rest - " + (m_arrayIndex + 1) + "/" + m_rounds + " - " + curTimeStringRest;
                            m_foregroundTimerService.updateNotificationOnTick(foregroundText);
                        }
                        // Every finished rest advances to the next round's work.
                        if (m_offTimeMinArray[m_arrayIndex] == 0 && m_offTimeSecArray[m_arrayIndex] == 1) {
                            m_transitionFlag = true;
                            m_arrayIndex++;
                            m_state = timerState.WORK;
                        }
                    }
                }
            }

            // The completion screen is set up before the finish sound plays.
            public void onFinish() {
                onFinishWorkout(timeRemaining, roundsCountdown);
                playSound(m_finishSoundID, volume);
            }
        }.start();

        // Each button delegates to a public method, so the same actions can also be triggered from
        // outside this listener.
        m_pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPauseButtonPress();
            }
        });

        m_resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onResumeButtonPress();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onStopButtonPress();
            }
        });
    }

    /**
     * Fills the four per-round arrays and returns the workout length in seconds, not counting
     * preparation. A basic workout repeats one saved on/off pair for every round, and a custom
     * workout reads per-round seconds from the database. Needs at least one round, because the
     * last rest is read at index m_rounds - 1.
     */
    private int setupTimeArrays() {

        Intent caller = this.getIntent();
        Bundle myBundle = caller.getExtras();
        ComponentName myLauncher = IntervalTimerActivity.this.getCallingActivity();
        boolean useBasicTimer = true;

        // Check if the passed intent has the UseBasicTimer key from another activity
        if (myBundle != null) {
            // When the extras bundle exists but lacks the key, Bundle.getBoolean returns false,
            // which selects the custom timer.
            useBasicTimer = myBundle.getBoolean("UseBasicTimer");
        } else {
            // Otherwise fall back to the default value
            useBasicTimer = caller.getBooleanExtra("UseBasicTimer", true);
        }

        // getCallingActivity is non-null only when this activity was started for a result, in
        // which case the launcher's class name overrides the extra.
        if (myLauncher != null) {
            // The calling activity decides which timer type is used
            if (myLauncher.getClassName().equals("com.quatania.timerv2.MainActivity")) {
                if (!useBasicTimer) {
                    useBasicTimer = true;
                }
            } else if (myLauncher.getClassName().equals("com.quatania.timerv2.CustomIntervalActivity")) {
                if (useBasicTimer) {
                    useBasicTimer = false;
                }
            }
        }

        if (useBasicTimer) {
            // Basic settings come from a private preference file, with MainActivity's defaults for
            // any missing key.
            SharedPreferences preferences = getSharedPreferences("BasicPreferences", Context.MODE_PRIVATE);
            m_rounds = preferences.getInt("rounds", MainActivity.ROUNDS_DEFAULT);
            m_onTimeMinArray = new int[m_rounds];
            m_onTimeSecArray = new int[m_rounds];
            m_offTimeMinArray = new int[m_rounds];
            m_offTimeSecArray = new int[m_rounds];
            Arrays.fill(m_onTimeMinArray, preferences.getInt("timeOnMin", MainActivity.TIME_ON_MIN_DEFAULT));
            Arrays.fill(m_onTimeSecArray, preferences.getInt("timeOnSec", MainActivity.TIME_ON_SEC_DEFAULT));
            Arrays.fill(m_offTimeMinArray, preferences.getInt("timeOffMin", MainActivity.TIME_OFF_MIN_DEFAULT));
            Arrays.fill(m_offTimeSecArray, preferences.getInt("timeOffSec", MainActivity.TIME_OFF_SEC_DEFAULT));
        } else {
            final DatabaseHandler dbHandler = new DatabaseHandler(IntervalTimerActivity.this);
            final int CURRENT_WORKOUT_ROW_ID = 1;
            // Row 1 holds the current custom workout as alternating on/rest durations in seconds.
            int[] customTimeArray = dbHandler.getCustomGetTimeArray(CURRENT_WORKOUT_ROW_ID);
            //The time array is in the format [a, b, c, d, ...], where a and b are for the first interval, c and d are the next interval, etc.
            //a and c represent the "On" times, while b and d represent the "Rest" times
            m_rounds = customTimeArray.length / 2;
            // Integer division drops an unpaired final entry, for example five entries make 2
            // rounds.
            m_onTimeMinArray = new int[m_rounds];
            m_onTimeSecArray = new int[m_rounds];
            m_offTimeMinArray = new int[m_rounds];
            m_offTimeSecArray = new int[m_rounds];

            //Split custom workout entries into minutes and seconds
            for (int i = 0; i < customTimeArray.length / 2; i++) {
                // Seconds are split into minutes and seconds, for example 90 gives 1:30 and 30
                // gives 0:30.
                m_onTimeMinArray[i] = customTimeArray[2 * i] / 60;
                m_onTimeSecArray[i] = customTimeArray[2 * i] % 60;
                m_offTimeMinArray[i] = customTimeArray[2 * i + 1] / 60;
                m_offTimeSecArray[i] = customTimeArray[2 * i + 1] % 60;
            }
        }

        //Get total workout time
        int totalRuntime = 0;
        // For example 3 rounds of 0:30 work and 0:10 rest sum to 120 seconds.
        for (int i = 0; i < m_rounds; i++) {
            totalRuntime += (m_onTimeMinArray[i] * 60 + m_onTimeSecArray[i]) + (m_offTimeMinArray[i] * 60 + m_offTimeSecArray[i]);
        }

        //Check if the last rest interval should be included
        boolean includeLastRest = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("pref_key_include_last_rest", false);
        // By default the final rest is not timed: in the example above 120 - 10 = 110 seconds, and
        // onCreate adds 3 preparation seconds for a 113000 ms timer.
        if(!includeLastRest) {
            totalRuntime -= (m_offTimeMinArray[m_rounds - 1] * 60 + m_offTimeSecArray[m_rounds - 1]);
        }

        return totalRuntime;
    }

    /**
     * The flag is set after super.onBackPressed has begun finishing the activity; the following
     * onPause reads it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        m_exitActivity = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the service is torn down, so no further tick calls into
        // the service.
        stopIntervalTimerCallbacks();
        cancelDialog();

        //Stop service and unbind
        if (m_foregroundTimerService != null) {
            // Removes the notification and stops the started service before unbinding, since a
            // started service would otherwise keep running after unbind.
            m_foregroundTimerService.stopForegroundInternal(true);
            m_foregroundTimerService.stopSelf();
        }
        unbindSerivce();

        // Clears the service's callback to this activity after unbinding, since the service
        // reference is still held here.
        if (m_foregroundTimerService != null) {
            m_foregroundTimerService.setIntervalTimerCallbackToNull();
        }
    }

    /**
     * Returning to the activity cancels any foreground start still waiting for the binding and
     * stops the background notification, wake lock and receiver, so ticks update only the
     * on-screen display again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(m_startForegroundImmediately) {
            m_startForegroundImmediately = false;
        }

        //Ensures forceful ending of the foreground service if onResume is called when returning to the activity
        if (m_foregroundTimerService != null && m_continueTimerOnMinimize) {
            m_foregroundTimerService.stopForegroundInternal(true);
            m_foregroundTimerService.releaseWakeLock(); //Release any possible wake lock
            m_foregroundTimerService.unregisterBroadcastReceiver();
            m_updateForegroundNotificationOnTick = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Timer is paused when the activity is in the background
        if (!m_continueTimerOnMinimize) {
            // Without background running, minimizing pauses exactly like the pause button, unless
            // the timer is already paused or the activity is closing.
            if (!m_paused && !m_exitActivity) {
                m_paused = true;
                m_pauseButton.setVisibility(View.GONE);
                m_resumeButton.setVisibility(View.VISIBLE);

                //Cancel and store the current countdown progress
                m_msRemaining = m_countDownTimer.cancel();
            }
        } //Otherwise the timer continues in a foreground service
        else {

            //Start the foreground service now
            if (!m_exitActivity) {
                // The notification can start only once the service is bound; otherwise
                // onServiceConnected starts it.
                if (m_foregroundTimerService != null && m_bound) {
                    startForegroundService();
                } //Start the foreground service upon successful service binding
                else {
                    m_startForegroundImmediately = true;
                }
            }
        }
    }

    /**
     * Puts the service into the foreground with this activity as its callback, shows the current
     * phase in the notification, holds a wake lock and turns on per-tick notification updates.
     */
    private void startForegroundService() {
        m_foregroundTimerService.reassignIntervalTimerCallback(IntervalTimerActivity.this);
        m_foregroundTimerService.startForegroundService();

        // The notification shows the time remaining in the current phase, read from the
        // counted-down arrays, so minimizing mid-interval does not reset it. A shown whole minute is
        // stored as min-1:60, so the seconds are carried back into the minutes here. After the
        // last phase the index is already past the last round, and onFinish posts the end.
        if (m_state == timerState.PREPARE) {
            // The preparation time is a single digit, so a fixed "00:0" prefix is enough.
            String preparationTimeString = "Prep - " + (m_arrayIndex + 1) + "/" + m_rounds + " - " + ("00:0" + m_preparationTime);
            m_foregroundTimerService.updateNotificationOnTick(preparationTimeString);
        } else if (m_state == timerState.WORK && m_arrayIndex < m_rounds) {
            String workTimeString = String.format("%02d:%02d", m_onTimeMinArray[m_arrayIndex] + m_onTimeSecArray[m_arrayIndex] / 60, m_onTimeSecArray[m_arrayIndex] % 60);
            String workTimeForegroundString = "Work - " + (m_arrayIndex + 1) + "/" + m_rounds + " - " + workTimeString;
            m_foregroundTimerService.updateNotificationOnPhaseChange(true, workTimeForegroundString);
        } else if (m_state == timerState.REST) {
            String restTimeString = String.format("%02d:%02d", m_offTimeMinArray[m_arrayIndex] + m_offTimeSecArray[m_arrayIndex] / 60, m_offTimeSecArray[m_arrayIndex] % 60);
            String restTimeForegroundString = "Rest - " + (m_arrayIndex + 1) + "/" + m_rounds + " - " + restTimeString;
            m_foregroundTimerService.updateNotificationOnPhaseChange(false, restTimeForegroundString);
        } else if (m_state == timerState.FINISH) {
            // Minimizing after the workout has ended shows only the completion text.
            m_foregroundTimerService.updateNotificationOnTick("Workout Complete!");
        }

        // Per-tick updates are enabled only after the first notification text has been posted.
        m_foregroundTimerService.acquireWakeLock();
        m_updateForegroundNotificationOnTick = true; //Foreground notification timing is now enabled
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_interval_timer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*  Public Methods:
        //resumeTimer(): resumes the countdown at the current timepoint
        //stopIntervalTimerCallbacks(): cancels the countdown timer and sets its handler to null
        //unbindSerivce(): unbinds this activity from ForegroundTimerService
        //onStopButtonPress(): shows StopDialog to allow the user to stop/continue the timer
        //onPauseButtonPress(): Pauses the timer and reveals the resume button
        //onResumeButtonPress: Resumes the countdown at the current time point when the resume button is pressed
        //isTimerPaused(): checks if the timer has been paused
        //cancelDialog(): cancels the finish dialog
    */

    public void resumeTimer() {
        // Resumes from the stored remaining time but leaves m_paused and the buttons unchanged,
        // unlike onResumeButtonPress.
        m_countDownTimer.resume(m_msRemaining);
    }

    /**
     * The handler is cleared after cancelling, so no queued tick runs after the activity is
     * destroyed.
     */
    public void stopIntervalTimerCallbacks() {
        m_countDownTimer.cancel();
        m_countDownTimer.setHandlerToNull();
    }

    /**
     * Guarded by m_bound so repeated calls unbind only once.
     */
    public void unbindSerivce() {
        if (m_bound && m_connection != null) {
            unbindService(m_connection);
            m_bound = false;
        }
    }

    /**
     * Opens the stop confirmation unless the user has turned it off, in which case Stop closes the
     * activity straight away.
     */
    public void onStopButtonPress() {
        SharedPreferences showMessageDialog = getSharedPreferences("ShowMessagePreference", Context.MODE_PRIVATE);
        if (showMessageDialog.getBoolean("showMessage", true)) {
            // isAdded keeps a second press from showing the dialog twice.
            if (!m_stopDialog.isAdded()) {
                // The timer is paused while the dialog is open, but the pause and resume buttons
                // keep their visibility.
                if (!m_paused) {
                    m_paused = true;
                    m_msRemaining = m_countDownTimer.cancel();
                } else {
                    m_alreadyPaused = true;
                }
                m_stopDialog.show(getFragmentManager(), "StopDialog");
            }
        } else {
            this.onBackPressed();
        }
    }

    /**
     * Does nothing when already paused, so a repeated press cannot overwrite m_msRemaining with
     * the value from an already-cancelled timer.
     */
    public void onPauseButtonPress() {
        if (!m_paused) {
            m_paused = true;
            m_pauseButton.setVisibility(View.GONE);
            m_resumeButton.setVisibility(View.VISIBLE);

            //Cancel and store the current countdown progress
            m_msRemaining = m_countDownTimer.cancel();
        }
    }

    /**
     * Does nothing unless paused, and swaps the buttons back before resuming from the stored
     * remaining time.
     */
    public void onResumeButtonPress() {
        if (m_paused) {
            m_paused = false;
            m_resumeButton.setVisibility(View.GONE);
            m_pauseButton.setVisibility(View.VISIBLE);

            //Resume countdown
            m_countDownTimer.resume(m_msRemaining);
        }
    }

    /**
     * Exposes the pause flag to callers outside the activity.
     */
    public boolean isTimerPaused() {
        return m_paused;
    }

    /**
     * Both dismissing and OK go through onBackPressed, so m_exitActivity is set and the activity
     * closes.
     */
    private void showFinishDialog() {
        m_finishDialog = new AlertDialog.Builder(this).create();
        m_finishDialog.setTitle("Workout Complete!");
        m_finishDialog.setMessage("Congratulations!\n\nPress OK to return.");
        m_finishDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
        m_finishDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onBackPressed();
                    }
                });
        m_finishDialog.show();
    }

    //Finish Workout
    private void onFinishWorkout(TextView timeRemaining, TextView roundRemaining) {
        // The countdown and round labels are hidden, leaving the finish dialog as the only status.
        timeRemaining.setVisibility(View.GONE);
        roundRemaining.setVisibility(View.GONE);

        //Nullify the countdown timer's handler
        m_countDownTimer.setHandlerToNull();

        //Reset the foreground message just in case onPause was not called
        if(m_updateForegroundNotificationOnTick) {
            // Only when the service is in the foreground; otherwise there is no notification to
            // update.
            m_foregroundTimerService.updateNotificationOnTick("Workout Complete!");
        }

        // Setting FINISH makes a later minimize show the completion text.
        m_state = timerState.FINISH;
        showFinishDialog();

        //Show ad if we waited long enough
        long expiryTimeMilliseconds = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("pref_key_ad_expiry_ms", 0);
        // The expiry preference defaults to 0, so unless it has been set any current time passes
        // the check and a loaded ad is shown.
        boolean hasRemovedAd = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_key_remove_ad", false);
        if (m_interstitialAd.isLoaded() && new Date().getTime() > expiryTimeMilliseconds && !hasRemovedAd) {
            m_interstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't shown.");
        }
    }

    /**
     * Only a dialog that is still showing is dismissed and released.
     */
    public void cancelDialog() {
        if (m_finishDialog != null && m_finishDialog.isShowing()) {
            m_finishDialog.dismiss();
            m_finishDialog = null;
        }
    }

    /**
     * Creates a new player per sound and releases it when playback completes, so overlapping
     * sounds, such as a phase sound and a warning beep, can play together.
     */
    private void playSound(int id, float volume) {
        MediaPlayer mp = MediaPlayer.create(this, id);
        mp.setVolume(volume, volume);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
            }
        });
        mp.start();
    }
}
