/*
 * Edits a saved custom workout chosen by the "rowid" extra. The stored name becomes the adapter
 * header, and the stored time data fills the recycler view of rounds. Save turns every round row
 * into work and rest totals in seconds and writes them with the header text through
 * updateCustomRounds. It then returns RESULT_OK with the row id and the caller's position. Cancel
 * returns RESULT_CANCELED.
 */
package com.quatania.timerv2;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class EditCustomWorkoutActivity extends CustomTimerBase
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_save_custom);
        // Runs before the header and recycler view setup below.
        initializeMembers();

        Intent intent = getIntent();

        // getExtras() must not be null; if "rowid" is absent, getInt gives 0.
        int rowID = intent.getExtras().getInt("rowid");
        DatabaseHandler dbHandler = new DatabaseHandler(this);

        // The header text set here is what save reads back through m_header.getText(), so renaming
        // happens by editing the header.
        setCustomAdapterHeader(dbHandler.getWorkoutName(false, rowID));
        initializeRecyclerView();

        Button saveButton = findViewById(R.id.save_button);
        Button cancelButton = findViewById(R.id.cancel_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fromMain = getIntent();
                int rowID = fromMain.getExtras().getInt("rowid");
                // The adapter holds one item more than there are rounds, so an item count of 4
                // gives 3 rounds.
                int numRounds = m_customAdapter.getItemCount() - 1;
                String workoutName = m_header.getText();
                // Work and rest are interleaved: round i uses slots 2i and 2i + 1, so 3 rounds
                // need 6 entries.
                int[] arrayToWrite = new int[numRounds * 2];

                for(int i = 0; i < numRounds; i++){
                    // Minutes and seconds become total seconds, e.g. 1 min 5 s gives 65.
                    arrayToWrite[i * 2] = m_arrayListRow.get(i).getTimeOnMin() * 60 + m_arrayListRow.get(i).getTimeOnSec();
                    arrayToWrite[i * 2 + 1] = m_arrayListRow.get(i).getTimeOffMin() * 60 + m_arrayListRow.get(i).getTimeOffSec();
                }
                DatabaseHandler dbHandler = new DatabaseHandler(EditCustomWorkoutActivity.this);
                dbHandler.updateCustomRounds(rowID, arrayToWrite, workoutName);
                dbHandler.close();
                Intent intentToMain = new Intent();
                intentToMain.putExtra("rowid", rowID);
                // The caller's "position" extra is passed back unchanged with the row id.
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

    /**
     * Reads the row id from the launching intent and passes that row's stored time data to the
     * inherited initializeRecyclerView overload.
     */
    private void initializeRecyclerView(){
        Intent intent = getIntent();
        int rowID = intent.getExtras().getInt("rowid");
        initializeRecyclerView(m_dbHandler.getCustomGetTimeArray(rowID));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_custom_workout, menu);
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
