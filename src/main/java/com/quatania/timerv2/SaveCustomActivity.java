package com.quatania.timerv2;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class SaveCustomActivity extends CustomTimerBase {
    /* This activity class is an extension of the CustomTimerBase class so that it
    displays the Custom Timer UI. It also has a save button and a cancel button.*/

    private boolean m_isActivityStartedForResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_save_custom);

        initializeMembers();

        setCustomAdapterHeader("New Workout");

        initializeRecyclerView();

        Button saveButton = findViewById(R.id.save_button);
        Button cancelButton = findViewById(R.id.cancel_button);

        m_isActivityStartedForResult = getIntent().getBooleanExtra("startActivityForResult", false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter count includes one item that is not a round, so the rounds are the
                // count minus one. For example, 4 items give 3 rounds and 6 time values.
                int totalRounds = m_customAdapter.getItemCount() - 1;
                String workoutName = m_header.getText();
                // Each round uses two slots: time on at index 2j and time off at index 2j+1, both
                // in seconds.
                int[] timeValues = new int[totalRounds*2];

                //Assign interval times to the timeValues array so that it can be saved into the SQL database
                for ( int i = 0, j = 0; j < totalRounds; i=i+2, j++)
                {
                    // Minutes and seconds are folded into seconds. For example, 1:15 becomes 75.
                    timeValues[i] = m_arrayListRow.get(j).getTimeOnMin()*60 + m_arrayListRow.get(j).getTimeOnSec();
                    timeValues[i+1] = m_arrayListRow.get(j).getTimeOffMin()*60 + m_arrayListRow.get(j).getTimeOffSec();
                }

                DatabaseHandler dbHandler = new DatabaseHandler(SaveCustomActivity.this);

                // The returned row id is handed back to the caller below, so a caller that started
                // this for a result can locate the new workout.
                long rowid = dbHandler.saveNewCustomRound(workoutName, timeValues);

                dbHandler.close();
                SaveBasicActivity.showToastMessage(getApplicationContext(), "Workout Saved");

                // As in the basic save, the result is set only when the launching intent asked for
                // it.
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
                if(m_isActivityStartedForResult)
                {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                }
                finish();
            }
        });
    }

    private void initializeRecyclerView() {
        initializeRecyclerView(m_dbHandler.getCustomGetTimeArray(1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save_custom, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, MyPreferenceActivity.class));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
