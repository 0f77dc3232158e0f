/*
 * Shows the basic timer editor filled with the last values stored in the "BasicPreferences" shared
 * preferences, and saves what the user picks as a named workout. The save button writes the name,
 * the on and off times in seconds and the round count as one row of "basictable", then shows a
 * toast and closes the screen. When the launching intent sets the "startActivityForResult" extra,
 * save returns the new row id and cancel reports a cancelled result. The static toast helper is
 * also called from the custom save screen.
 */
package com.quatania.timerv2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SaveBasicActivity extends BasicTimerBase {
    /* This activity class is an extension of the BasicTimerBase class so that it
   displays the Basic Timer UI. It also has a save button and a text field for the user
   to name their workout.*/

    public static Toast globalToast;
    /**
     * Set from the launching intent in onCreate; save and cancel set a result only when it is
     * true.
     */
    private boolean m_isActivityStartedForResult = false;

    public static void showToastMessage(Context context, CharSequence text) {
        // Cancelling the previous toast makes a new message replace it instead of queuing behind
        // it.
        if (globalToast != null) globalToast.cancel();
        globalToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        globalToast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_save_basic);

        //Fetch values from preferences
        SharedPreferences pref = getSharedPreferences("BasicPreferences", MODE_PRIVATE);
        // Each default from MainActivity applies only when that key has never been stored.
        int rounds = pref.getInt("rounds", MainActivity.ROUNDS_DEFAULT);
        int timeOnSec = pref.getInt("timeOnSec", MainActivity.TIME_ON_SEC_DEFAULT);
        int timeOnMin = pref.getInt("timeOnMin", MainActivity.TIME_ON_MIN_DEFAULT);
        int timeOffSec = pref.getInt("timeOffSec", MainActivity.TIME_OFF_SEC_DEFAULT);
        int timeOffMin = pref.getInt("timeOffMin", MainActivity.TIME_OFF_MIN_DEFAULT);

        // This fills m_timeOn, m_timeOff and m_roundSelect, which the save handler reads when
        // clicked.
        initializeBasicTimerInterface(rounds, timeOnMin, timeOnSec, timeOffMin, timeOffSec);

        initializeSaveAndCancelButton();

        m_isActivityStartedForResult = getIntent().getBooleanExtra("startActivityForResult", false);
    }

    private void initializeSaveAndCancelButton() {
        Button saveButton = findViewById(R.id.save_button);
        Button cancelButton = findViewById(R.id.cancel_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText workoutName = findViewById(R.id.workoutName);
                String workoutNameText = workoutName.getText().toString();

                DatabaseHandler dbHelper = new DatabaseHandler(SaveBasicActivity.this);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("basicnames", workoutNameText);
                // Times are stored as total seconds, so 2 min 15 s becomes 2*60+15 = 135.
                values.put("timeon", m_timeOn.getMins() * 60 + m_timeOn.getSecs());
                values.put("timeoff", m_timeOff.getMins() * 60 + m_timeOff.getSecs());
                values.put("numrounds", m_roundSelect.getRounds());

                // SQLiteDatabase.insert returns -1 if the row could not be written, and that value
                // is what gets returned as rowid.
                long rowid = db.insert("basictable", null, values);

                db.close();

                SaveBasicActivity.showToastMessage(getApplicationContext(), "Workout Saved");

                // Without this check a plain startActivity launch finishes without setting any
                // result.
                if(m_isActivityStartedForResult)
                {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("rowid", rowid);
                    setResult(RESULT_OK, returnIntent);
                }
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel path sets no row id, so the caller can only tell that nothing was
                // saved.
                if(m_isActivityStartedForResult)
                {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save_basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item opens the preferences screen and consumes the click; other items go to
        // the base class.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, MyPreferenceActivity.class));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
