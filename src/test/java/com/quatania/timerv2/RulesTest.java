/*
 * Checks DatabaseHandler's custom round counting, its updates and the five-workout save limit,
 * plus MoreAccurateTimer's cancel, resume and restart timing. The database tests reach the tables
 * directly through SQL or through the handler. The timer test subclasses MoreAccurateTimer to
 * record ticks and finishes while idleFor moves the scheduler.
 */
package com.quatania.timerv2;

import static com.quatania.timerv2.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The database's round counting, updates and row limits, and MoreAccurateTimer's cancel and resume. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void roundsCountUpToTheFirstEmptyPairAndUpdatesNullTheRest() {
        DatabaseHandler db = new DatabaseHandler(context());
        // With no activity started, custom row 1 does not exist: the count is -1 and the array is
        // empty.
        assertEquals(-1, db.getCustomNumOfRounds(1));
        assertEquals(0, db.getCustomGetTimeArray(1).length);
        long id = db.saveNewCustomRound("Five", new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});
        // Eleven values make five full work/rest pairs; the eleventh has no rest and is not
        // counted.
        assertEquals(5, db.getCustomNumOfRounds((int) id));

        db.updateCustomRounds((int) id, new int[] {40, 0, 30, 15}, "Two");
        // A zero rest is kept as a value, not treated as empty.
        assertArrayEquals(new int[] {40, 0, 30, 15}, db.getCustomGetTimeArray((int) id));
        SQLiteDatabase sql = db.getReadableDatabase();
        android.database.Cursor c = sql.rawQuery("SELECT W3, R5, customnumrounds FROM customtable WHERE customid = ?",
                new String[] {String.valueOf(id)});
        c.moveToFirst();
        // The update shrank the workout from five rounds to two, so columns past the second round,
        // such as W3 and R5, are set to null.
        assertEquals(true, c.isNull(0) && c.isNull(1));
        assertEquals(2, c.getInt(2));
        c.close();
        assertEquals("Two", db.getWorkoutName(false, (int) id));
    }

    @Test
    public void savesStopAtFiveWorkoutsOfEachKind() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseHandler db = new DatabaseHandler(main);
        for (int i = 0; i < 5; i++) {
            db.getWritableDatabase().execSQL("INSERT INTO basictable (basicnames, numrounds, timeon, timeoff) VALUES ('b', 1, 1, 1)");
            db.saveNewCustomRound("c", new int[] {1, 1});
        }
        shadowOf(main).clickMenuItem(R.id.save_workout);
        assertEquals("Can only save 5 basic workouts!", ShadowToast.getTextOfLatestToast());
        // The refused save starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        CustomIntervalActivity custom = Robolectric.buildActivity(CustomIntervalActivity.class).setup().get();
        shadowOf(custom).clickMenuItem(R.id.save_workout);
        assertEquals("Can only save 5 custom workouts!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(custom).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.view_saved_workouts);
        SavedWorkoutsMenuActivity list = follow(main, SavedWorkoutsMenuActivity.class).get();
        // Ten listed workouts: five basic and five saved custom ones.
        assertEquals(10, itemCount(list));
        list.findViewById(R.id.FAB_save_custom).performClick();
        assertEquals("Can only save 5 custom workouts!", ShadowToast.getTextOfLatestToast());
        menuButton(list).performClick();
        // Opening the floating menu and then pressing its main button again tries a basic save.
        idleFor(2000);
        menuButton(list).performClick();
        assertEquals("Can only save 5 basic workouts!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void timerCancelReturnsTheTimeLeftAndResumeGoesOnFromTheSameTick() {
        final List<Long> ticks = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        MoreAccurateTimer timer = new MoreAccurateTimer(5000, 1000) {
            // Records the remaining time passed to each tick.
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            public void onFinish() {
                finished.add("done");
            }
        }.start();
        idleFor(2300);
        // Two ticks by 2300 ms, one per elapsed second.
        assertEquals(2, ticks.size());
        long left = timer.cancel();
        // Cancelling returns the time left: 5000 minus 2300.
        assertEquals(2700, left);
        idleFor(10000);
        assertEquals(2, ticks.size());

        // Resuming with 2700 left waits the 700 ms fraction of a second before the next tick, at
        // 2000.
        timer.resume(left);
        idleFor(699);
        assertEquals(2, ticks.size());
        idleFor(1);
        assertEquals(3, ticks.size());
        assertEquals(2000, (long) ticks.get(2));
        idleFor(2000);
        assertEquals(1, finished.size());
        // Then a fourth tick at 1000 and the finish at 0.
        assertEquals(4, ticks.size());

        ticks.clear();
        finished.clear();
        timer.restartTimer(3000);
        idleFor(500);
        // Restarting again after 500 ms replaces the first run. Within 5 seconds, only one
        // 3-second run ticks twice (2000, 1000) and finishes once.
        timer.restartTimer(3000);
        idleFor(5000);
        assertEquals(2, ticks.size());
        assertEquals(1, finished.size());
    }
}
