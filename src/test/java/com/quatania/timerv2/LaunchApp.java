/*
 * Resolves the package's launcher intent, builds that activity through its full setup, and prints
 * its title with the rounds, work and rest fields.
 */
package com.quatania.timerv2;

import static com.quatania.timerv2.TestSupport.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the manifest's launcher activity and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws ClassNotFoundException {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The class is looked up by name from the intent's component, so whichever activity the
        // manifest marks as launcher is the one started.
        Class<? extends Activity> launcherClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(launcherClass, intent).setup().get();
        System.out.println("Started " + intent.getComponent().getClassName() + ": " + launcher.getTitle()
                + " - rounds" + text(launcher, R.id.rounds) + ", work " + text(launcher, R.id.time_on)
                + ", rest " + text(launcher, R.id.time_off));
    }
}
