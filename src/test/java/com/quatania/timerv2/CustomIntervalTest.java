/*
 * Exercises the custom intervals screen reached from MainActivity: editing, deleting and adding
 * rounds, and the limits of its floating menu. Rounds are rows of a list, and changes are written
 * back to custom row 1 in the database when the screen pauses. The insert, add and remove actions
 * each open a NumberPicker dialog whose maximum keeps the count between 1 and 99.
 */
package com.quatania.timerv2;

import static com.quatania.timerv2.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The custom intervals screen and the bounds of its floating menu. */
@RunWith(RobolectricTestRunner.class)
public class CustomIntervalTest {
    private ActivityController<CustomIntervalActivity> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.customize_intervals_button).performClick();
        // Returns the controller of the custom screen that the click started.
        return follow(main, CustomIntervalActivity.class);
    }

    private void openMenu(CustomTimerBase screen) {
        menuButton(screen).performClick();
        // Two seconds of scheduler time pass before the menu's buttons are used.
        idleFor(2000);
    }

    private int pickerMax() {
        // Reads the upper bound of the NumberPicker in the latest dialog; this is how the tests
        // see the menu limits.
        return ((NumberPicker) latestAlert().findViewById(R.id.fab_dialog)).getMaxValue();
    }

    @Test
    public void editsRoundsAndWritesThemBackToRowOne() {
        ActivityController<CustomIntervalActivity> controller = open();
        CustomIntervalActivity custom = controller.get();
        assertEquals(10, itemCount(custom));
        // Positions count from 0, while the shown round numbers count from 1.
        assertEquals("2", text(row(custom, 1), R.id.customRoundNumber));
        assertEquals("Work:       00:40", text(row(custom, 1), R.id.custom_time_on));

        click(row(custom, 1), R.id.custom_time_on);
        turnPicker(R.id.timePickerMinOnes, 1);
        // 00:40 with minute ones 1 and second tens 1 becomes 01:10.
        turnPicker(R.id.timePickerSecTens, 1);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Work:       01:10", text(row(custom, 1), R.id.custom_time_on));
        click(row(custom, 1), R.id.custom_time_off);
        turnPicker(R.id.timePickerSecTens, 0);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Rest:       00:00", text(row(custom, 1), R.id.custom_time_off));

        click(row(custom, 0), R.id.delete_custom_round);
        idleFor(1000);
        assertEquals(9, itemCount(custom));
        // Deleting round 1 moves the edited round to the top.
        assertEquals("Work:       01:10", text(row(custom, 0), R.id.custom_time_on));

        openMenu(custom);
        // With the menu open, pressing the main button again adds one round, taking the count from
        // 9 to 10.
        menuButton(custom).performClick();
        assertEquals(10, itemCount(custom));

        click(custom, R.id.FAB_insert);
        // Inserting at position 1 puts a new 40/20 round before the edited one.
        turnPicker(R.id.fab_dialog, 1);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(11, itemCount(custom));

        click(custom, R.id.FAB_add_multiple);
        turnPicker(R.id.fab_dialog, 3);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        click(custom, R.id.FAB_remove_multiple);
        turnPicker(R.id.fab_dialog, 12);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // 11 plus 3 is 14, and removing 12 leaves 2. The saved array below shows that removal
        // takes rounds from the end, keeping the inserted round and the edited one.
        assertEquals(2, itemCount(custom));

        controller.pause();
        assertArrayEquals(new int[] {40, 20, 70, 0}, new DatabaseHandler(custom).getCustomGetTimeArray(1));

        controller.resume();
        click(row(custom, 0), R.id.custom_time_on);
        controller.recreate();
        idle();
        // The dialog shown again after recreation is confirmed without changes, so the round keeps
        // 00:40.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Work:       00:40", text(row(controller.get(), 0), R.id.custom_time_on));
    }

    @Test
    public void menuBoundsKeepOneToNinetyNineRounds() {
        CustomIntervalActivity custom = open().get();
        click(custom, R.id.FAB_insert);
        // With 10 rounds the insert position goes up to 11, one past the last round.
        assertEquals(11, pickerMax());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        click(custom, R.id.FAB_add_multiple);
        // 99 minus the 10 rounds present.
        assertEquals(89, pickerMax());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        click(custom, R.id.FAB_remove_multiple);
        // One less than the count, so at least one round remains.
        assertEquals(9, pickerMax());
        // Confirming without turning the picker removes one round.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(9, itemCount(custom));

        click(custom, R.id.FAB_remove_multiple);
        turnPicker(R.id.fab_dialog, 8);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, itemCount(custom));
        custom.findViewById(R.id.FAB_remove_multiple).performClick();
        // Pressing the button directly with one round left shows a toast instead of a dialog.
        assertEquals("Must have at least 1 round", ShadowToast.getTextOfLatestToast());
        click(row(custom, 0), R.id.delete_custom_round);
        // The last round's delete button leaves it in place.
        assertEquals(1, itemCount(custom));

        custom.addMultipleRounds(98);
        custom.findViewById(R.id.FAB_add_multiple).performClick();
        assertEquals("Maximum 99 rounds", ShadowToast.getTextOfLatestToast());
        openMenu(custom);
        ShadowToast.reset();
        menuButton(custom).performClick();
        // ShadowToast.reset clears the earlier toast, so this one comes from the menu's main
        // button, which adds nothing at 99.
        assertEquals("Maximum 99 rounds", ShadowToast.getTextOfLatestToast());
        assertEquals(99, itemCount(custom));
    }
}
