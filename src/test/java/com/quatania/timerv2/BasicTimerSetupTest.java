/*
 * Drives MainActivity's rounds, work and rest pickers under Robolectric and checks three things:
 * the text fields, the values saved to the basic preferences, and the seeded first custom row.
 * Each test builds a fresh activity. A button opens each picker dialog, turnPicker changes it
 * digit by digit, and one of the AlertDialog buttons closes it.
 */
package com.quatania.timerv2;

import static com.quatania.timerv2.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The basic timer setup on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BasicTimerSetupTest {
    @Test
    public void firstRunShowsDefaultsAndSetsSavedValues() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(" 21", text(main, R.id.rounds));
        assertEquals("00:40", text(main, R.id.time_on));
        assertEquals("00:20", text(main, R.id.time_off));
        // Default custom row 1 holds ten work/rest pairs of 40 and 20 seconds, flattened into
        // twenty ints.
        assertArrayEquals(new int[] {40, 20, 40, 20, 40, 20, 40, 20, 40, 20, 40, 20, 40, 20, 40, 20, 40, 20, 40, 20},
                new DatabaseHandler(main).getCustomGetTimeArray(1));

        click(main, R.id.rounds_button);
        turnPicker(R.id.roundPickerTens, 1);
        // Tens 1 and ones 2 replace the default 21 with 12.
        turnPicker(R.id.roundPickerOnes, 2);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(" 12", text(main, R.id.rounds));

        click(main, R.id.time_on_button);
        turnPicker(R.id.timePickerMinOnes, 1);
        // Only minute ones and second tens change, so 00:40 becomes 01:30 while the seconds' ones
        // digit stays 0.
        turnPicker(R.id.timePickerSecTens, 3);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("01:30", text(main, R.id.time_on));

        click(main, R.id.time_off_button);
        turnPicker(R.id.timePickerSecTens, 5);
        // Cancelling discards the turned digit and leaves 00:20.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("00:20", text(main, R.id.time_off));

        // Saved values are checked only after the activity has gone through pause, stop and
        // destroy.
        controller.pause().stop().destroy();
        assertEquals(12, basicPrefs().getInt("rounds", 0));
        assertEquals(1, basicPrefs().getInt("timeOnMin", 0));
        assertEquals(30, basicPrefs().getInt("timeOnSec", 0));
        assertEquals(20, basicPrefs().getInt("timeOffSec", 0));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(" 12", text(again, R.id.rounds));
        assertEquals("01:30", text(again, R.id.time_on));
        // There is still one custom row after the second start, so the default row is not added
        // again.
        assertEquals(1, new DatabaseHandler(again).getRowCount(false));
    }

    @Test
    public void pickerZeroRules() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        click(main, R.id.rounds_button);
        turnPicker(R.id.roundPickerTens, 0);
        turnPicker(R.id.roundPickerOnes, 0);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Zero rounds is raised to one.
        assertEquals(" 1", text(main, R.id.rounds));

        click(main, R.id.time_on_button);
        turnPicker(R.id.timePickerSecTens, 0);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // A work time of 00:00 becomes one second, while the rest below may stay at zero.
        assertEquals("00:01", text(main, R.id.time_on));

        click(main, R.id.time_off_button);
        turnPicker(R.id.timePickerSecTens, 0);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("00:00", text(main, R.id.time_off));
    }

    @Test
    public void pickersOpenWhenTheScreenIsRecreatedSetTheValuesThatAreSaved() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.rounds_button);
        // Recreation happens while the rounds dialog is open, and the value chosen afterwards must
        // still reach the recreated screen.
        controller.recreate();
        idle();
        turnPicker(R.id.roundPickerOnes, 5);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Ones 5 with the kept tens 2 of 21 gives 25.
        assertEquals(" 25", text(controller.get(), R.id.rounds));

        click(controller.get(), R.id.time_on_button);
        controller.recreate();
        idle();
        turnPicker(R.id.timePickerSecOnes, 5);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // 00:40 with seconds ones set to 5 gives 00:45.
        assertEquals("00:45", text(controller.get(), R.id.time_on));

        // Pausing alone is enough to save both values.
        controller.pause();
        assertEquals(25, basicPrefs().getInt("rounds", 0));
        assertEquals(45, basicPrefs().getInt("timeOnSec", 0));
    }
}
