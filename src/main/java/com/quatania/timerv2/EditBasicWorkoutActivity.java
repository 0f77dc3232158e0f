/*
 * Loads one saved basic workout, chosen by the "rowid" extra, into the shared round and time
 * pickers and the name field so it can be edited. Work and rest times are stored as total seconds
 * and split into minutes and seconds for the pickers. Save joins them back into seconds, updates
 * the same row, and returns RESULT_OK with the row id and the caller's position. Cancel returns
 * RESULT_CANCELED. If no row matches, onCreate returns before the buttons get listeners.
 */
package com.quatania.timerv2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EditBasicWorkoutActivity extends BasicTimerBase
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_save_basic);
        Intent intent = getIntent();

        // getExtras() must not be null here, so the launching intent has to carry extras; if
        // "rowid" is absent, getInt gives 0.
        int rowID = intent.getExtras().getInt("rowid");
        DatabaseHandler dbHandler = new DatabaseHandler(this);
        SQLiteDatabase dbReadable = dbHandler.getReadableDatabase();
        String selection = "basicid = ?";
        String[] selectionArgs = new String[]{String.valueOf(rowID)};
        // The limit argument "1" returns at most one row for the given id.
        Cursor cursor = dbReadable.query("basictable",
                new String[]{"basicnames", "numrounds", "timeon", "timeoff"},
                selection, selectionArgs, null, null, null, "1");

        if(cursor.moveToFirst()){
            int columnIndex = cursor.getColumnIndex("timeon");
            int timeOn = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("timeoff");
            int timeOff = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("numrounds");
            int numRounds = cursor.getInt(columnIndex);
            // Stored seconds are split with integer division and remainder, e.g. timeOn 95 becomes
            // 1 min 35 s and timeOff 20 becomes 0 min 20 s.
            initializeBasicTimerInterface(numRounds,
                    timeOn/60,
                    timeOn%60,
                    timeOff/60,
                    timeOff%60);
            columnIndex = cursor.getColumnIndex("basicnames");
            String workoutName = cursor.getString(columnIndex);
            EditText edittext = findViewById(R.id.workoutName);
            edittext.setText(workoutName);
            // The cursor and database are closed on both branches, each before leaving the branch.
            cursor.close();
            dbReadable.close();
        }
        else{
            cursor.close();
            dbReadable.close();
            // Returning here skips initializeSaveAndCancelButton, so when no row is found the save
            // and cancel buttons do nothing.
            return;
        }
        initializeSaveAndCancelButton();
    }

    private void initializeSaveAndCancelButton(){
        Button saveButton = findViewById(R.id.save_button);
        Button cancelButton = findViewById(R.id.cancel_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row id is read again from the launching intent rather than kept from
                // onCreate.
                Intent fromMain = getIntent();
                int rowID = fromMain.getExtras().getInt("rowid");
                EditText workoutNameEditText = findViewById(R.id.workoutName);
                String workoutName = workoutNameEditText.getText().toString();
                DatabaseHandler dbHandler = new DatabaseHandler(EditBasicWorkoutActivity.this);
                SQLiteDatabase dbWritable = dbHandler.getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put("basicnames",workoutName);
                // This is the reverse of the split in onCreate: 1 min 35 s is stored as 1 * 60 +
                // 35 = 95.
                values.put("timeon", (m_timeOn.getMins() * 60 + m_timeOn.getSecs()));
                values.put("timeoff", (m_timeOff.getMins() * 60 + m_timeOff.getSecs()));
                values.put("numrounds", m_roundSelect.getRounds());
                // With no wildcard in the argument, LIKE matches only the row whose id text equals
                // rowID.
                dbWritable.update("basictable", values, "basicid LIKE ?", new String[]{String.valueOf(rowID)});

                dbWritable.close();
                dbHandler.close();
                Intent intentToMain = new Intent();
                intentToMain.putExtra("rowid", rowID);
                // The "position" extra received from the caller is passed back unchanged alongside
                // the row id.
                intentToMain.putExtra("position", fromMain.getExtras().getInt("position"));
                setResult(Activity.RESULT_OK, intentToMain);
                SaveBasicActivity.showToastMessage(getApplicationContext(), "Changes Saved");
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentToMain = new Intent();
                setResult(Activity.RESULT_CANCELED, intentToMain);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save_basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only the settings item is handled here; every other item goes to the base class.
        if (id == R.id.action_settings)
        {
            Intent intent = new Intent(this, MyPreferenceActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
