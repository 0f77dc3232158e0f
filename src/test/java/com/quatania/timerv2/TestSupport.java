/*
 * Helpers shared by the Robolectric tests: they run the main looper, click views and dialog
 * buttons, start the activity that another activity requested, and read rows of the recycler list.
 * They also fill in what Robolectric leaves out. provideMedia lets MediaPlayer find the app's
 * sounds and records them in the static lists s_played and s_players. bindableService registers a
 * real service's binder. provideMedia must run before the app creates its players, and the lists
 * keep their entries until the next call.
 */
package com.quatania.timerv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user does, and plays the parts of the Android system that Robolectric leaves out. */
final class TestSupport {
    /** Sounds the app has played, in order, and their players. */
    static final List<DataSource> s_played = new ArrayList<>();
    /**
     * Holds one shadow for each MediaPlayer constructed after provideMedia set the create
     * listener.
     */
    static final List<ShadowMediaPlayer> s_players = new ArrayList<>();

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences basicPrefs() {
        return context().getSharedPreferences(MainActivity.BASIC_TIMER_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Advances the looper clock by millis and runs every task that falls due on the way; idle
     * below runs only the tasks already due.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The idle lets whatever the button's handler posted finish before the caller asserts.
     */
    static void clickDialogButton(int which) {
        latestAlert().getButton(which).performClick();
        idle();
    }

    /** Turns a picker wheel of the latest dialog to the value, as a user's swipe does. */
    static void turnPicker(int id, int value) {
        // NumberPicker.setValue does not notify the change listener, so the listener is called by
        // hand with the old and new values.
        NumberPicker picker = latestAlert().findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /** Starts the activity that the given one asked for, and returns it. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so each start can be followed
        // only once; when nothing was started, the message reads got null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected a start of " + expected.getSimpleName() + " but got " + next);
        }
        // The activity is built from the captured intent, so its extras reach it. setup takes it
        // through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        idle();
        return controller;
    }

    /** Lets MediaPlayer.create find the app's sounds, and records each one played. */
    static void provideMedia() {
        s_played.clear();
        s_players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> s_players.add(shadow));
        // Robolectric's player rejects a data source it has no media info for. Here each source
        // gets a length of 500 ms and no prepare delay, and is recorded when a player is given it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            s_played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    static DataSource sound(int rawId) {
        // Uses the android.resource form for a raw resource of this package, so the result
        // compares equal to a recorded source.
        return DataSource.toDataSource("android.resource://com.quatania.timerv2/" + rawId);
    }

    /** Binds ForegroundTimerService the way the system does, and returns it. */
    static ForegroundTimerService bindableService() {
        ForegroundTimerService service = Robolectric.buildService(ForegroundTimerService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        // A bindService call from the app then connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ForegroundTimerService.class), service.onBind(null));
        return service;
    }

    static FloatingActionButton menuButton(Activity activity) {
        FloatingActionMenu menu = activity.findViewById(R.id.floating_action_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // The first FloatingActionButton child without an id is taken as the menu's own
            // button.
            if (child instanceof FloatingActionButton && child.getId() == View.NO_ID) {
                return (FloatingActionButton) child;
            }
        }
        throw new AssertionError("no menu button");
    }

    /** The row view at the adapter position, laid out. */
    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A RecyclerView has view holders only after layout. The tall 100000-pixel height lets
        // many rows be laid out, so later positions can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int itemCount(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }
}
