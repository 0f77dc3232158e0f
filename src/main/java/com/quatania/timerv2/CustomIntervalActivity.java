/*
 * Screen for editing a custom interval workout. On creation it seeds customtable if the table is
 * empty and loads record 1 into a header-less list of rounds. Its start button opens
 * IntervalTimerActivity with UseBasicTimer set to false. On pause it writes every round's work and
 * rest time back to record 1 in seconds. The menu opens settings, the save screen (with a limit on
 * stored entries) and the list of saved workouts.
 */
package com.quatania.timerv2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class CustomIntervalActivity extends CustomTimerBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows a toast only when the caller set the showToast extra.
        if(getIntent().getBooleanExtra("showToast",false) == true) {
            SaveBasicActivity.showToastMessage(getApplicationContext(), "Workout Loaded");
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_custom_interval);

        initializeMembers();

        // Seeding comes before the list is filled, so reading record 1 finds a row even on first
        // start.
        initializeDatabase();

        //Adds database query to recyclerview
        setCustomAdapterHeader(null);
        // A null header means no name row, so adapter positions equal list indices.
        initializeRecyclerView();

        Button startButton = findViewById(R.id.start_button_custom);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startTimer = new Intent(CustomIntervalActivity.this, IntervalTimerActivity.class);
                startTimer.putExtra("UseBasicTimer",false);
                CustomIntervalActivity.this.startActivityForResult(startTimer, MainActivity.INTERVAL_TIMER_FOR_RESULT_CALLING_ACTIVITY);
            }
        });
    }

    private void initializeRecyclerView() {
        //Fill m_customRow with saved values from database
        initializeRecyclerView(m_dbHandler.getCustomGetTimeArray(1));
    }

    private void initializeDatabase() {
        // Seeds only when the table has no rows at all: one row named "current" with 10 rounds of
        // 40 s work and 20 s rest in columns W1..W10 and R1..R10.
        if(DatabaseUtils.queryNumEntries(m_dbHandler.getReadableDatabase(), "customtable") == 0) {//If the database is empty (on start up), set default values
            //Insert default values into database
            SQLiteDatabase db = m_dbHandler.getWritableDatabase();
            ContentValues values = new ContentValues();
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
            db.insert("customtable", null, values);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_interval, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent startTimer = new Intent(this, MyPreferenceActivity.class);
            startActivity(startTimer);
            return true;
        }

        if(id == R.id.save_workout) {
            DatabaseHandler dbHandler = new DatabaseHandler(this);
            // A separate handler is opened just for the count and closed right after. The table
            // holds the "current" row plus saved workouts, so 6 entries means 5 saved.
            int numEntries = (int)DatabaseUtils.queryNumEntries(dbHandler.getReadableDatabase(), "customtable");
            dbHandler.close();
            if(numEntries >= 6) {
                SaveBasicActivity.showToastMessage(getApplicationContext(), "Can only save 5 custom workouts!");
                return true;
            }
            Intent saveWorkout = new Intent(this, SaveCustomActivity.class);
            startActivity(saveWorkout);
            return true;
        }

        if(id == R.id.view_saved_workouts) {
            Intent selectCustomActivity = new Intent(this, SavedWorkoutsMenuActivity.class);
            selectCustomActivity.putExtra("UseBasicTimer",false);
            startActivity(selectCustomActivity);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // With no header this count equals the number of rounds. Each round fills two slots: work
        // seconds at 2i and rest seconds at 2i+1. For example, 1:05 work and 0:20 rest store 65
        // and 20.
        int listSize = m_customAdapter.getItemCount();
        int[] values = new int[listSize*2];

        for(int i=0; i < listSize; i++) {
            values[2*i] = m_arrayListRow.get(i).getTimeOnMin() * 60 + m_arrayListRow.get(i).getTimeOnSec();
            values[(2*i)+1] = m_arrayListRow.get(i).getTimeOffMin() * 60 + m_arrayListRow.get(i).getTimeOffSec();
        }

        // Saves to record 1, the same record loaded in onCreate, so edits survive leaving the
        // screen.
        m_dbHandler.updateCustomRounds(1, values, null);

    }
}
