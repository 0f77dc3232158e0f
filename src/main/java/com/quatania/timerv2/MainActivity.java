/*
 * Main setup screen for the basic interval timer. It restores the last rounds and work and rest
 * times from SharedPreferences, using 21 rounds, 0:40 on and 0:20 off when no values are stored,
 * and saves the picker values under the same keys in onPause. On first run it inserts a default
 * custom workout row named "current". The start button launches IntervalTimerActivity for a result
 * with USE_BASIC_TIMER set. The menu opens settings, the save screen (at most 5 saved basic
 * workouts) or the saved workouts list.
 */
package com.quatania.timerv2;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class MainActivity extends BasicTimerBase
{

    /**
     * Name of the preferences file read in onCreate and written in onPause; the keys used in both
     * places must match.
     */
    public static final String BASIC_TIMER_PREFS = "BasicPreferences";

    /**
     * These defaults apply only when the matching preference key has never been written.
     */
    public final static int ROUNDS_DEFAULT = 21;
    public final static int TIME_ON_SEC_DEFAULT = 40;
    public final static int TIME_ON_MIN_DEFAULT = 0;
    public final static int TIME_OFF_SEC_DEFAULT = 20;
    public final static int TIME_OFF_MIN_DEFAULT = 0;
    /**
     * Request code passed to startActivityForResult when launching the timer screen.
     */
    public final static int INTERVAL_TIMER_FOR_RESULT_CALLING_ACTIVITY = 0;

    public final static String START_ACTIVITY_FOR_RESULT = "startActivityForResult";
    public final static String USE_BASIC_TIMER = "UseBasicTimer";
    public final static String SHOW_TOAST = "showToast";

    /**
     * Same key strings that the edit activities read and return as "rowid" and "position".
     */
    public final static String EXTRA_ROWID = "rowid";
    public final static String EXTRA_ROW_POSITION = "position";

    public final static String SHOW_MESSAGE_PREF = "ShowMessagePreference";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent calledIntent = getIntent();
        //displays message when coming in from SavedWorkouts that workout was loaded.
        if(calledIntent.getBooleanExtra(SHOW_TOAST, false)){
            SaveBasicActivity.showToastMessage(getApplicationContext(), "Workout Loaded");
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setTitle("Set Workout");
        setContentView(R.layout.activity_main);
        //Initialize Database
        initializeDatabase();
        SharedPreferences preferences = getSharedPreferences(BASIC_TIMER_PREFS, Context.MODE_PRIVATE);
        // On a first launch none of the keys exist, so the pickers start at 21 rounds, 0 min 40 s
        // on and 0 min 20 s off.
        int rounds = preferences.getInt("rounds", ROUNDS_DEFAULT);
        int timeOnSec = preferences.getInt("timeOnSec", TIME_ON_SEC_DEFAULT);
        int timeOnMin = preferences.getInt("timeOnMin", TIME_ON_MIN_DEFAULT);
        int timeOffSec = preferences.getInt("timeOffSec", TIME_OFF_SEC_DEFAULT);
        int timeOffMin = preferences.getInt("timeOffMin", TIME_OFF_MIN_DEFAULT);
        initializeBasicTimerInterface(rounds, timeOnMin, timeOnSec, timeOffMin, timeOffSec);

        initializeCustomizeButton();
        initializeStartButton();

        checkForPurchase();
    }

    private void checkForPurchase() {
        PurchaseChecker purchaseChecker = new PurchaseChecker(this, this);
        purchaseChecker.checkPurchaseState();
    }

    private void initializeCustomizeButton(){

        RelativeLayout customButton = findViewById(R.id.customize_intervals_button);
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CustomIntervalActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initializeStartButton(){
        Button startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, IntervalTimerActivity.class);
                // The launch is marked with USE_BASIC_TIMER set to true.
                intent.putExtra(USE_BASIC_TIMER, true);
                startActivityForResult(intent,INTERVAL_TIMER_FOR_RESULT_CALLING_ACTIVITY);
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        // commit writes synchronously, so the values are stored before onPause returns and the
        // next onCreate restores them.
        SharedPreferences.Editor editor = getSharedPreferences(BASIC_TIMER_PREFS, MODE_PRIVATE).edit();
        editor.putInt("rounds", m_roundSelect.getRounds()).
                putInt("timeOnSec", m_timeOn.getSecs()).
                putInt("timeOnMin", m_timeOn.getMins()).
                putInt("timeOffSec", m_timeOff.getSecs()).
                putInt("timeOffMin", m_timeOff.getMins()).
                commit();
    }

    //INTITIALIZE THE DATABASE
    private void initializeDatabase(){
        DatabaseHandler dbHandler = new DatabaseHandler(this);
        // Counts rows in "customtable"; the default row is inserted only when the count is 0, so
        // on a fresh database this runs once.
        long entryCount = DatabaseUtils.queryNumEntries(dbHandler.getReadableDatabase(), "customtable");
        if(entryCount == 0){
            SQLiteDatabase dbWritable = dbHandler.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The default row has 10 rounds, with W1 to W10 each set to 40 and R1 to R10 each set
            // to 20.
            values.put("customnames", "current");
            values.put("customnumrounds", 10);
            values.put("W1", 40);
            values.put("R1", 20);
            values.put("W2", 40);
            values.put("R2", 20);
            values.put("W3", 40);
            values.put("R3", 20);
            values.put("W4", 40);
            values.put("R4", 20);
            values.put("W5", 40);
            values.put("R5", 20);
            values.put("W6", 40);
            values.put("R6", 20);
            values.put("W7", 40);
            values.put("R7", 20);
            values.put("W8", 40);
            values.put("R8", 20);
            values.put("W9", 40);
            values.put("R9", 20);
            values.put("W10", 40);
            values.put("R10", 20);
            dbWritable.insert("customtable", null, values);
        }
        dbHandler.close();
    }

    @Override
    public void onDestroy(){
        //dismiss any picker dialogs that are still showing
        Dialog roundSelectDialog = m_roundSelect.getDialog();
        Dialog timeOnDialog = m_timeOn.getDialog();
        Dialog timeOffDialog = m_timeOff.getDialog();
        // Each dialog is dismissed only if it exists and is showing; this happens before
        // super.onDestroy tears down the activity.
        if (roundSelectDialog !=null && roundSelectDialog.isShowing()){
            m_roundSelect.dismiss();
        }
        if (timeOnDialog !=null && timeOnDialog.isShowing()){
            m_timeOn.dismiss();
        }
        if (timeOffDialog !=null && timeOffDialog.isShowing()){
            m_timeOff.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, MyPreferenceActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.save_workout) {
            DatabaseHandler dbHandler = new DatabaseHandler(this);
            long totalEntries =
                    DatabaseUtils.queryNumEntries(dbHandler.getReadableDatabase(), "basictable");
            dbHandler.close();
            // The count is checked before the save screen opens: with 5 or more rows in
            // "basictable" only a toast is shown, e.g. with 4 rows the save screen still opens.
            if(totalEntries >= 5){
                SaveBasicActivity.showToastMessage(getApplicationContext(),
                        "Can only save 5 basic workouts!");
            } else {
                Intent intent = new Intent(this, SaveBasicActivity.class);
                startActivity(intent);
            }
            return true;
        }

        // This branch returns nothing itself and falls through to super.onOptionsItemSelected
        // after starting the list screen.
        if (id == R.id.view_saved_workouts){
            Intent intent = new Intent(this, SavedWorkoutsMenuActivity.class);
            intent.putExtra(USE_BASIC_TIMER, true);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
