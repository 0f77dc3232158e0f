/*
 * Runs IntervalTimerActivity under Robolectric's scheduler, started from MainActivity or the
 * custom screen. It checks the countdown text, background colour, played sounds, stop and finish
 * dialogs, and the notification shown while minimized. setUp stores two rounds of 3 seconds work
 * and 2 seconds rest. A 3-second preparation shown in gold comes first, then work in green and
 * rest in red. Time is advanced with idleFor, so every expected text follows from adding up those
 * phases.
 */
package com.quatania.timerv2;

import static com.quatania.timerv2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Running, pausing, stopping and minimizing the timer. */
@RunWith(RobolectricTestRunner.class)
public class IntervalTimerTest {
    /**
     * The service returned by bindableService in setUp, used to stop and restart the foreground
     * notification.
     */
    private ForegroundTimerService m_service;
    private ActivityController<IntervalTimerActivity> m_controller;
    private IntervalTimerActivity m_timer;

    @Before
    public void setUp() {
        provideMedia();
        m_service = bindableService();
        // 2 rounds of 00:03 work and 00:02 rest
        basicPrefs().edit()
                .putInt("rounds", 2).putInt("timeOnMin", 0).putInt("timeOnSec", 3)
                .putInt("timeOffMin", 0).putInt("timeOffSec", 2).commit();
    }

    private void startFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        m_controller = follow(main, IntervalTimerActivity.class);
        m_timer = m_controller.get();
    }

    private String shown() {
        // Round counter and remaining time joined by a space, such as "1/2 00:03".
        return text(m_timer, R.id.rounds_countdown) + " " + text(m_timer, R.id.time_countdown);
    }

    private int colour() {
        return ((ColorDrawable) m_timer.findViewById(R.id.interval_timer).getBackground()).getColor();
    }

    /** Counts ticks until the finish dialog shows. */
    private int secondsToFinish() {
        int seconds = 0;
        // The showing check is needed because the latest dialog from a previous run stays recorded
        // after it is dismissed.
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !latestAlert().isShowing()) {
            idleFor(1000);
            seconds++;
        }
        // Dismissing with OK ends the run, so a test can start another.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        return seconds;
    }

    @Test
    public void runsPreparationWorkAndRestToTheFinishDialog() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("pref_key_work_sound", 3).putFloat("pref_key_volume", 0.9f).commit();
        startFromMain();
        // Preparation also counts down from 00:03.
        assertEquals("1/2 00:03", shown());
        assertEquals(0xFFFFD700, colour());
        idleFor(2000);
        assertEquals("1/2 00:01", shown());
        idleFor(1000);
        // After the three preparation seconds, work starts at 00:03.
        assertEquals("1/2 00:03", shown());
        assertEquals(0xFF00FF00, colour());
        idleFor(3000);
        assertEquals("1/2 00:02", shown());
        assertEquals(0xFFFF3333, colour());
        idleFor(2000);
        assertEquals("2/2 00:03", shown());
        idleFor(2000);
        assertEquals("2/2 00:01", shown());
        // The second round ends after its work with no final rest, because including the last rest
        // is off by default.
        idleFor(1000);

        AlertDialog finish = latestAlert();
        assertTrue(finish.isShowing());
        assertEquals("Workout Complete!", shadowOf(finish).getTitle().toString());
        int beep = R.raw.beep, victory = R.raw.victory, buzzer = R.raw.buzzer;
        // Twelve sounds in the order played across preparation, both rounds and the finish.
        assertEquals(Arrays.asList(sound(beep), sound(beep), sound(beep), sound(victory), sound(beep), sound(beep),
                sound(buzzer), sound(beep), sound(victory), sound(beep), sound(beep), sound(victory)), s_played);
        assertEquals(0.5f, s_players.get(0).getLeftVolume(), 0.001f);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // OK on the finish dialog closes the timer.
        assertTrue(m_timer.isFinishing());
    }

    @Test
    public void customStartRunsTheRoundsOfRowOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.customize_intervals_button).performClick();
        CustomIntervalActivity custom = follow(main, CustomIntervalActivity.class).get();
        custom.findViewById(R.id.start_button_custom).performClick();
        m_controller = follow(custom, IntervalTimerActivity.class);
        m_timer = m_controller.get();
        // Custom row 1 has ten rounds. Preparation still shows 00:03, and the first work interval
        // is 40 seconds.
        assertEquals("1/10 00:03", shown());
        idleFor(3000);
        assertEquals("1/10 00:40", shown());
    }

    @Test
    public void lastRestIsKeptOnlyWhenSetAndZeroRestIsSkipped() {
        startFromMain();
        // 3 preparation, 3 work, 2 rest and 3 work seconds, with the last rest left out.
        assertEquals(3 + 3 + 2 + 3, secondsToFinish());

        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("pref_key_include_last_rest", true).commit();
        startFromMain();
        // With the last rest included, the run is 2 seconds longer.
        assertEquals(3 + 3 + 2 + 3 + 2, secondsToFinish());

        basicPrefs().edit()
                .putInt("timeOffSec", 0).commit();
        startFromMain();
        // With zero rest, 3 preparation and 2 work seconds leave the first round at 00:01. One
        // second later round 2 work begins in green, with no rest shown.
        idleFor(5000);
        assertEquals("1/2 00:01", shown());
        idleFor(1000);
        assertEquals("2/2 00:03", shown());
        assertEquals(0xFF00FF00, colour());
    }

    @Test
    public void pauseFreezesTheCountdownAndResumeGoesOn() {
        startFromMain();
        // Three seconds put the timer at the start of work, 00:03.
        idleFor(3000);
        m_timer.findViewById(R.id.pause_button).performClick();
        assertEquals(View.VISIBLE, m_timer.findViewById(R.id.resume_button).getVisibility());
        assertEquals(View.GONE, m_timer.findViewById(R.id.pause_button).getVisibility());
        // Ten seconds while paused leave the display unchanged.
        idleFor(10000);
        assertEquals("1/2 00:03", shown());
        m_timer.findViewById(R.id.resume_button).performClick();
        idleFor(1000);
        assertEquals("1/2 00:02", shown());
    }

    @Test
    public void stopAsksAndNoResumesYesLeaves() {
        startFromMain();
        click(m_timer, R.id.stop_button);
        assertEquals(m_timer.getString(R.string.stopDialogMessage), shadowOf(latestAlert()).getMessage().toString());
        // Opening the stop dialog holds the countdown: five seconds later the preparation still
        // shows 00:03.
        idleFor(5000);
        assertEquals("1/2 00:03", shown());
        // No resumes the timer that was running.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        idleFor(1000);
        assertEquals("1/2 00:02", shown());

        m_timer.findViewById(R.id.pause_button).performClick();
        click(m_timer, R.id.stop_button);
        // No leaves a timer paused if it was paused before the dialog opened.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        idleFor(3000);
        assertEquals("1/2 00:02", shown());
        assertTrue(m_timer.isTimerPaused());

        click(m_timer, R.id.stop_button);
        ((CheckBox) latestAlert().findViewById(R.id.checkBox)).setChecked(true);
        // With the check box ticked, Yes ends the timer and turns the stop question off for later
        // runs, as the last start below shows.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(m_timer.isFinishing());
        assertFalse(context().getSharedPreferences("ShowMessagePreference", 0).getBoolean("showMessage", true));

        startFromMain();
        // The question is off now, so stop ends the timer without a dialog.
        m_timer.findViewById(R.id.stop_button).performClick();
        assertTrue(m_timer.isFinishing());
    }

    private String notificationText() {
        // Notification id 1; its RemoteViews are inflated into a throwaway FrameLayout to read the
        // text.
        Notification n = shadowOf((android.app.NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        View view = n.contentView.apply(context(), new FrameLayout(context()));
        return text(view, R.id.notification_text);
    }

    @Test
    public void minimizedTimerRunsInTheNotificationAndItsButtonPauses() {
        startFromMain();
        idleFor(3000);
        // Minimizing after 3 seconds: the notification shows phase, round and time, and keeps
        // counting.
        m_controller.pause();
        assertEquals("Work - 1/2 - 00:03", notificationText());
        idleFor(1000);
        assertEquals("Work - 1/2 - 00:02", notificationText());

        // A broadcast with action "filter" toggles pause, as the notification's button does.
        context().sendBroadcast(new Intent("filter"));
        idle();
        assertTrue(m_timer.isTimerPaused());
        idleFor(3000);
        assertEquals("1/2 00:02", shown());
        context().sendBroadcast(new Intent("filter"));
        idle();
        assertFalse(m_timer.isTimerPaused());
        // The toggle still works after the foreground notification is stopped and started again.
        m_service.stopForegroundInternal(true);
        m_service.startForegroundService();
        context().sendBroadcast(new Intent("filter"));
        idle();
        assertTrue(m_timer.isTimerPaused());

        m_controller.resume();
        // Coming back to the screen stops the foreground state and asks for the notification's
        // removal.
        assertTrue(shadowOf(m_service).isForegroundStopped());
        assertTrue(shadowOf(m_service).getNotificationShouldRemoved());
    }

    @Test
    public void minimizingInTheLastSecondAtAWholeMinuteAndInAOneSecondRest() {
        basicPrefs().edit().putInt("rounds", 1).putInt("timeOnSec", 2).putInt("timeOffSec", 0).commit();
        startFromMain();
        // 3 preparation seconds and 1 work second leave 00:01 of the single 2-second round. One
        // second later, while minimized, the notification shows the finish.
        idleFor(4000);
        assertEquals("1/1 00:01", shown());
        m_controller.pause();
        idleFor(1000);
        assertEquals("Workout Complete!", notificationText());
        m_controller.destroy();

        // Work becomes 1:02 over two rounds. After 3 preparation and 2 work seconds the time is a
        // whole minute, 01:00.
        basicPrefs().edit().putInt("rounds", 2).putInt("timeOnMin", 1).commit();
        startFromMain();
        idleFor(5000);
        assertEquals("1/2 01:00", shown());
        m_controller.pause();
        assertEquals("Work - 1/2 - 01:00", notificationText());
        m_controller.destroy();

        basicPrefs().edit().putInt("timeOnMin", 0).putInt("timeOnSec", 3).putInt("timeOffSec", 1).commit();
        startFromMain();
        m_controller.pause();
        // Minimized from the start: 3 preparation and 3 work seconds reach the 1-second rest.
        idleFor(6000);
        assertEquals("1/2 00:01", shown());
        assertEquals("Rest - 1/2 - 00:01", notificationText());
    }

    @Test
    public void minimizingPausesWhenContinueIsOff() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("pref_key_continue_on_minimize", false).commit();
        startFromMain();
        m_controller.pause();
        // With continuing on minimize turned off, five seconds pass with no change and the timer
        // is paused.
        idleFor(5000);
        assertEquals("1/2 00:03", shown());
        assertTrue(m_timer.isTimerPaused());
        assertEquals(View.VISIBLE, m_timer.findViewById(R.id.resume_button).getVisibility());
    }
}
