/*
 * Covers saving workouts from MainActivity, the custom screen and the saved list, then listing,
 * deleting, loading and editing them. Saved basic workouts sit in basictable with times in
 * seconds. Saved custom ones get ids after row 1, which holds the current custom rounds and is not
 * listed. Screens started for a result are finished by their save or cancel buttons, and
 * returnResult then feeds the result back so the list refreshes.
 */
package com.quatania.timerv2;

import static com.quatania.timerv2.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Saving, listing, loading and editing workouts. */
@RunWith(RobolectricTestRunner.class)
public class SavedWorkoutsTest {
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SavedWorkoutsMenuActivity savedList(Activity from) {
        shadowOf(from).clickMenuItem(R.id.view_saved_workouts);
        return follow(from, SavedWorkoutsMenuActivity.class).get();
    }

    private String basicRow(long id) {
        // Reads one basic row as "name rounds on/off", or null when no row has that id.
        Cursor c = new DatabaseHandler(context()).getReadableDatabase().rawQuery(
                "SELECT basicnames, numrounds, timeon, timeoff FROM basictable WHERE basicid = ?",
                new String[] {String.valueOf(id)});
        String row = c.moveToFirst() ? c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + "/" + c.getInt(3) : null;
        c.close();
        return row;
    }

    /** Hands the finished activity's result back to the one that started it. */
    private void returnResult(Activity caller, Activity finished) {
        // Finds the intent the caller started for a result and delivers the finished screen's
        // result code and data to it.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    private String listed(Activity list, int position) {
        View row = row(list, position);
        // The three text fields of a list row, joined with " | ".
        return text(row, R.id.workout_name) + " | " + text(row, R.id.time_on_off) + " | " + text(row, R.id.number_of_rounds);
    }

    @Test
    public void savesABasicWorkoutFromTheMainMenu() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.save_workout);
        SaveBasicActivity save = follow(main, SaveBasicActivity.class).get();
        // The save screen shows the current rounds.
        assertEquals(" 21", text(save, R.id.rounds));
        ((EditText) save.findViewById(R.id.workoutName)).setText("Tabata");
        save.findViewById(R.id.save_button).performClick();
        assertTrue(save.isFinishing());
        assertEquals("Workout Saved", ShadowToast.getTextOfLatestToast());
        // Times are stored in seconds: 40 and 20, from the default 00:40 and 00:20.
        assertEquals("Tabata 21 40/20", basicRow(1));
    }

    @Test
    public void savesACustomWorkoutFromTheCustomMenu() {
        MainActivity main = main();
        main.findViewById(R.id.customize_intervals_button).performClick();
        CustomIntervalActivity custom = follow(main, CustomIntervalActivity.class).get();
        shadowOf(custom).clickMenuItem(R.id.save_workout);
        SaveCustomActivity save = follow(custom, SaveCustomActivity.class).get();
        // Row 0 of the save screen holds the name field, so the ten rounds take rows 1 to 10.
        EditText name = row(save, 0).findViewById(R.id.workoutName);
        assertEquals("New Workout", name.getText().toString());
        name.setText("Hills");
        // Ten rounds plus the name row.
        assertEquals(11, itemCount(save));
        // There are 98 rounds now, so the insert picker allows positions 1 to 99.
        save.addMultipleRounds(88);
        click(save, R.id.FAB_insert);
        assertEquals(99, ((NumberPicker) latestAlert().findViewById(R.id.fab_dialog)).getMaxValue());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        save.findViewById(R.id.save_button).performClick();
        assertTrue(save.isFinishing());
        DatabaseHandler db = new DatabaseHandler(context());
        assertEquals("Hills", db.getWorkoutName(false, 2));
        // Saved as custom id 2, since row 1 holds the current rounds.
        assertEquals(98, db.getCustomNumOfRounds(2));
    }

    @Test
    public void listsLoadsAndDeletesSavedWorkouts() {
        MainActivity main = main();
        // Custom row 1 exists, yet the list is empty.
        assertEquals(View.VISIBLE, savedList(main).findViewById(R.id.empty_view).getVisibility());
        DatabaseHandler db = new DatabaseHandler(context());
        db.saveNewCustomRound("Sprints", new int[] {30, 10, 20, 5});
        db.getWritableDatabase().execSQL("INSERT INTO basictable (basicnames, numrounds, timeon, timeoff) VALUES ('Long', 5, 95, 30)");
        db.getWritableDatabase().execSQL("INSERT INTO basictable (basicnames, numrounds, timeon, timeoff) VALUES ('Short', 8, 20, 10)");

        SavedWorkoutsMenuActivity list = savedList(main);
        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
        // Custom workouts come first, then basic rows. The custom row's four values make two
        // rounds.
        assertEquals("Sprints | Custom Intervals | Rounds: 2", listed(list, 0));
        // 95 seconds show as 01:35.
        assertEquals("Long | Work: 01:35, Rest: 00:30 | Rounds: 5", listed(list, 1));

        // Position 2 is the basic row "Short", basic id 2.
        click(row(list, 2), R.id.delete_button);
        idleFor(1000);
        assertEquals(2, itemCount(list));
        assertNull(basicRow(2));

        click(row(list, 1), R.id.select_workout);
        // Loading a basic workout starts MainActivity with an intent, and an activity built from
        // that intent shows the workout's values.
        Intent loaded = shadowOf(list).getNextStartedActivity();
        MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, loaded).setup().get();
        assertEquals("Workout Loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(" 5", text(reloaded, R.id.rounds));
        assertEquals("01:35", text(reloaded, R.id.time_on));

        click(row(list, 0), R.id.select_workout);
        // Choosing a custom workout copies its times into row 1. The custom screen then opens with
        // two rounds, and the list finishes.
        assertArrayEquals(new int[] {30, 10, 20, 5}, db.getCustomGetTimeArray(1));
        CustomIntervalActivity custom = follow(list, CustomIntervalActivity.class).get();
        assertEquals(2, itemCount(custom));
        assertTrue(list.isFinishing());
    }

    @Test
    public void floatingMenuSavesNewWorkoutsIntoTheList() {
        MainActivity main = main();
        // Set before the list opens, so the basic workout saved from the menu takes 7 rounds with
        // the default 00:40 and 00:20.
        basicPrefs().edit().putInt("rounds", 7).commit();
        SavedWorkoutsMenuActivity list = savedList(main);
        menuButton(list).performClick();
        idleFor(2000);
        // The second press, with the menu open, starts the basic save screen.
        menuButton(list).performClick();
        SaveBasicActivity saveBasic = follow(list, SaveBasicActivity.class).get();
        ((EditText) saveBasic.findViewById(R.id.workoutName)).setText("Seven");
        saveBasic.findViewById(R.id.save_button).performClick();
        returnResult(list, saveBasic);
        // The new workout is listed first once the result comes back.
        assertEquals("Seven | Work: 00:40, Rest: 00:20 | Rounds: 7", listed(list, 0));

        list.findViewById(R.id.FAB_save_custom).performClick();
        SaveCustomActivity saveCustom = follow(list, SaveCustomActivity.class).get();
        saveCustom.findViewById(R.id.save_button).performClick();
        returnResult(list, saveCustom);
        // Saved with the default name and the ten rounds of row 1, and listed above the basic one.
        assertEquals("New Workout | Custom Intervals | Rounds: 10", listed(list, 0));
        assertEquals(2, itemCount(list));
        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void editsASavedBasicWorkout() {
        new DatabaseHandler(context()).getWritableDatabase().execSQL(
                "INSERT INTO basictable (basicnames, numrounds, timeon, timeoff) VALUES ('Long', 5, 95, 30)");
        SavedWorkoutsMenuActivity list = savedList(main());
        click(row(list, 0), R.id.edit_button);
        EditBasicWorkoutActivity edit = follow(list, EditBasicWorkoutActivity.class).get();
        assertEquals("Long", text(edit, R.id.workoutName));
        assertEquals("01:35", text(edit, R.id.time_on));
        click(edit, R.id.rounds_button);
        // Tens 1 with the stored ones 5 gives 15.
        turnPicker(R.id.roundPickerTens, 1);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Cancel discards the change, so the row still reads 5 rounds.
        edit.findViewById(R.id.cancel_button).performClick();
        returnResult(list, edit);
        assertEquals("Long 5 95/30", basicRow(1));

        click(row(list, 0), R.id.edit_button);
        edit = follow(list, EditBasicWorkoutActivity.class).get();
        // The second edit starts again from the stored 5 rounds.
        click(edit, R.id.rounds_button);
        turnPicker(R.id.roundPickerTens, 1);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        ((EditText) edit.findViewById(R.id.workoutName)).setText("Longer");
        edit.findViewById(R.id.save_button).performClick();
        returnResult(list, edit);
        // Name and rounds are written; the times are unchanged.
        assertEquals("Longer 15 95/30", basicRow(1));
        assertEquals("Longer | Work: 01:35, Rest: 00:30 | Rounds: 15", listed(list, 0));
    }

    @Test
    public void editsASavedCustomWorkout() {
        MainActivity main = main();
        // Three rounds, the last being 10 seconds of work with zero rest, saved as id 2.
        new DatabaseHandler(context()).saveNewCustomRound("Sprints", new int[] {30, 10, 20, 5, 10, 0});
        SavedWorkoutsMenuActivity list = savedList(main);
        click(row(list, 0), R.id.edit_button);
        EditCustomWorkoutActivity edit = follow(list, EditCustomWorkoutActivity.class).get();
        EditText name = row(edit, 0).findViewById(R.id.workoutName);
        assertEquals("Sprints", name.getText().toString());
        // Row 0 is the name, so row 2 is round 2.
        assertEquals("Work:       00:20", text(row(edit, 2), R.id.custom_time_on));
        name.setText("Short sprints");
        // Row 3 is round 3; deleting it leaves the first two pairs.
        click(row(edit, 3), R.id.delete_custom_round);
        idleFor(1000);
        edit.findViewById(R.id.save_button).performClick();
        returnResult(list, edit);
        DatabaseHandler db = new DatabaseHandler(context());
        // Saving writes the edited rounds back to id 2.
        assertArrayEquals(new int[] {30, 10, 20, 5}, db.getCustomGetTimeArray(2));
        assertEquals("Short sprints | Custom Intervals | Rounds: 2", listed(list, 0));
    }
}
