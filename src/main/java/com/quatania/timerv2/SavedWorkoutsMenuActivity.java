/*
 * Lists the user's saved workouts from two SQLite tables and keeps that list in step with the
 * screens that save or edit them. onCreate reads the custom rows first, skipping customid 1, and
 * then the basic rows into m_arrayListRow, which SaveCustomAdapter shows in the RecyclerView. A
 * floating action menu starts SaveBasicActivity or SaveCustomActivity for a result, after checking
 * row-count limits through m_dbHandler. onActivityResult tells the four request codes apart: edit
 * results re-read one row and update the list item at the returned position, and save results read
 * the new row and insert it into the list. m_isFabOpen tracks whether the menu is open and drives
 * the dim mask and back-button handling.
 */
package com.quatania.timerv2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

public class SavedWorkoutsMenuActivity extends AppCompatActivity implements View.OnClickListener{
    // Main Recycler View
    private DatabaseHandler m_dbHandler;
    private RecyclerView m_recyclerView;
    private SaveCustomAdapter m_saveCustomAdapter;
    /**
     * This is the same list object the adapter is built with, so changing it and then calling
     * notify* updates the screen. Custom rows come first in ascending customid order, then basic
     * rows in ascending basicid order. The insert positions in onActivityResult rely on that
     * order.
     */
    private ArrayList<SaveCustomRow> m_arrayListRow;


    // Request Code IDs
    public static final int BASIC_EDIT_REQUEST_CODE = 1;  // The request code
    public static final int CUSTOM_EDIT_REQUEST_CODE = 2;  // The request code
    public static final int BASIC_SAVE_FOR_RESULT_REQUEST_CODE = 3;  // The request code
    public static final int CUSTOM_SAVE_FOR_RESULT_REQUEST_CODE = 4;  // The request code

    // Handles the Floating Action Button
    private FloatingActionMenu m_fabMenu;
    private View m_mask;
    /**
     * Kept in step with the menu by the toggle listener and set by hand after each toggle(true)
     * call. dimBackground, onBackPressed and toggleFab all read it.
     */
    private boolean m_isFabOpen;
    private Animation m_fabOpenBackgroundDimAnim;
    private Animation m_fabCloseBackgroundDimAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_saved_workouts_menu);

        // Initialize Floating Action Button
        m_mask = findViewById(R.id.background_dim_on_fab_open);
        m_isFabOpen = false;
        FloatingActionButton saveCustomFab = findViewById(R.id.FAB_save_custom);
        m_fabMenu = findViewById(R.id.floating_action_menu);
        // The dim animation is played on m_mask when the menu opens, and the undim animation when
        // it closes.
        m_fabOpenBackgroundDimAnim = AnimationUtils.loadAnimation(this, R.anim.fab_open_background_dim); // Load animation
        m_fabCloseBackgroundDimAnim = AnimationUtils.loadAnimation(this, R.anim.fab_close_background_undim); // Load animation
        m_mask.setOnClickListener(this);
        saveCustomFab.setOnClickListener(this);

        // Toggle the Floating Action Button
        AnimatorSet set = new AnimatorSet();
        // Rotates the menu icon by -180 degrees over 200 ms. The library plays this set whenever
        // the menu toggles.
        set.play(ObjectAnimator.ofFloat(m_fabMenu.getMenuIconView(), "rotation", -180));
        set.setDuration(200);
        m_fabMenu.setIconToggleAnimatorSet(set);
        // A touch outside closes the menu, and the toggle listener then clears m_isFabOpen and
        // removes the dim.
        m_fabMenu.setClosedOnTouchOutside(true);

        // Listeners to handle floating action button toggles
        m_fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // The library reports the new open state here. dimBackground then shows or hides
                // the mask to match.
                m_isFabOpen = opened;
                dimBackground();
            }
        });
        m_fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press only opens the menu. A press while it is open acts as the "save
                // basic workout" action.
                if (!m_isFabOpen) {
                    m_fabMenu.toggle(true);
                    m_isFabOpen = true;
                }
                else {
                    // Check if number of rows in basic table is 5 and stop if already at max capacity
                    if (m_dbHandler.getRowCount(true) >= 5) {
                        SaveBasicActivity.showToastMessage(getApplicationContext(), "Can only save 5 basic workouts!");
                    }
                    else {
                        Intent saveBasicWorkoutIntent = new Intent(SavedWorkoutsMenuActivity.this, SaveBasicActivity.class);
                        // The extra marks this launch as one that returns a result. The reply
                        // lands in onActivityResult under BASIC_SAVE_FOR_RESULT_REQUEST_CODE.
                        saveBasicWorkoutIntent.putExtra("startActivityForResult", true);
                        startActivityForResult(saveBasicWorkoutIntent, BASIC_SAVE_FOR_RESULT_REQUEST_CODE);
                        // Closes the menu after launching so it is not left open when the user
                        // comes back.
                        toggleFab();
                    }
                }
            }
        });


        // Load Database
        SQLiteDatabase savedWorkoutsDatabase;
        Cursor basicTableCursor;
        Cursor customTableCursor;
        // Get database and cursor for basic/custom table
        m_dbHandler = new DatabaseHandler(this);
        savedWorkoutsDatabase = m_dbHandler.getReadableDatabase();
        // queryNumEntries returns plain row counts. They decide between the empty view and loading
        // the list.
        long numRowsInCustom = DatabaseUtils.queryNumEntries(savedWorkoutsDatabase, "customtable");
        long numRowsInBasic =  DatabaseUtils.queryNumEntries(savedWorkoutsDatabase, "basictable");

        // Initialize ArrayList of rows
        m_arrayListRow = new ArrayList<>();

        // If empty, set visibility of empty view. Otherwise, load rows
        if ((numRowsInBasic == 0) && ((numRowsInCustom == 0) || (numRowsInCustom == 1))) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
        else {
            // Make the text invisible
            findViewById(R.id.empty_view).setVisibility(View.GONE);

            // Load Custom Table (row 1 is skipped)
            if (numRowsInCustom > 1) {
                // The selection "customid != ?" with argument "1" leaves out row 1. Ordering by
                // customid ASC sets the list order that the insert position in onActivityResult
                // assumes.
                customTableCursor = savedWorkoutsDatabase.query(
                        "customtable",
                        new String[]{
                                "customid",
                                "customnames",
                                "customnumrounds"
                        },
                        "customid != ?",
                        new String[]{String.valueOf(1)},
                        null,
                        null,
                        "customid ASC");

                // Load Each Row into the ArrayList
                while (customTableCursor.moveToNext()) {
                    // false marks the row as custom. Custom rows show the fixed subtitle "Custom
                    // Intervals" instead of times.
                    m_arrayListRow.add(
                            new SaveCustomRow(
                                    false,
                                    customTableCursor.getInt(customTableCursor.getColumnIndex("customid")),
                                    customTableCursor.getInt(customTableCursor.getColumnIndex("customnumrounds")),
                                    customTableCursor.getString(customTableCursor.getColumnIndex("customnames")),
                                    "Custom Intervals"));
                }
                customTableCursor.close();
            }

            // Load Basic Table
            if (numRowsInBasic > 0) {
                // Basic rows are added after every custom row, so they always sit at the end of
                // the list.
                basicTableCursor = savedWorkoutsDatabase.query(
                        "basictable",
                        new String[]{
                                "basicid",
                                "basicnames",
                                "numrounds",
                                "timeon",
                                "timeoff"
                        },
                        null,
                        null,
                        null,
                        null,
                        "basicid ASC");

                // Load Each Row into the ArrayList
                while (basicTableCursor.moveToNext()) {
                    int timeOn = basicTableCursor.getInt(basicTableCursor.getColumnIndex("timeon"));
                    int timeOff = basicTableCursor.getInt(basicTableCursor.getColumnIndex("timeoff"));
                    // Seconds become mm:ss, so timeOn = 95 gives "01:35". Values of 6000 seconds
                    // or more print three minute digits.
                    String basicInfo = String.format("Work: %02d:%02d, Rest: %02d:%02d",
                            timeOn/60, timeOn%60, timeOff/60, timeOff%60);
                    // true marks the row as basic, and its subtitle is the formatted work/rest
                    // string.
                    m_arrayListRow.add(
                            new SaveCustomRow(
                                    true,
                                    basicTableCursor.getInt(basicTableCursor.getColumnIndex("basicid")),
                                    basicTableCursor.getInt(basicTableCursor.getColumnIndex("numrounds")),
                                    basicTableCursor.getString(basicTableCursor.getColumnIndex("basicnames")),
                                    basicInfo));
                }
                basicTableCursor.close();
            }
        }



        // For recycler view
        m_recyclerView = findViewById(R.id.recycler_view);
        // use a linear layout manager
        m_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // specify an adapter
        m_saveCustomAdapter = new SaveCustomAdapter(this, m_arrayListRow);
        // The adapter gets the live m_arrayListRow, so later additions and updates only need the
        // matching notify call.
        m_recyclerView.setAdapter(m_saveCustomAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the mask and the custom-save button register this activity as their click listener.
        switch (v.getId()) {
            case R.id.background_dim_on_fab_open:
                // Tapping the dimmed area closes the menu. The flag is cleared here as well as in
                // the toggle listener.
                m_fabMenu.toggle(true);
                m_isFabOpen = false;
                break;
            case R.id.FAB_save_custom:
                // The cap for getRowCount(false) is 6 while the toast says 5. The listing always
                // hides customid 1.
                if (m_dbHandler.getRowCount(false) >= 6) {
                    SaveBasicActivity.showToastMessage(getApplicationContext(), "Can only save 5 custom workouts!");
                }
                else {
                    Intent saveCustomWorkoutIntent = new Intent(SavedWorkoutsMenuActivity.this, SaveCustomActivity.class);
                    saveCustomWorkoutIntent.putExtra("startActivityForResult", true);
                    // The reply comes back under CUSTOM_SAVE_FOR_RESULT_REQUEST_CODE, and a new
                    // custom row is inserted there.
                    startActivityForResult(saveCustomWorkoutIntent, CUSTOM_SAVE_FOR_RESULT_REQUEST_CODE);
                    toggleFab();
                }
                break;
        }
    }

    // Dim the background if Fab is open
    protected void dimBackground() {
        // When the menu is open, the mask becomes visible and clickable so that a tap on it
        // reaches onClick. When closed, it is set to GONE and no longer catches touches.
        if (m_fabMenu.isOpened() || m_isFabOpen) {
            m_mask.setVisibility(View.VISIBLE);
            m_mask.startAnimation(m_fabOpenBackgroundDimAnim);
            m_mask.setClickable(true);
        }
        else {
            m_mask.setVisibility(View.GONE);
            m_mask.startAnimation(m_fabCloseBackgroundDimAnim);
            m_mask.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BASIC_EDIT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // If an extra is missing, it falls back to position 0 and rowid 0. The position
                // must index the row that was edited in m_arrayListRow.
                int position = data.getIntExtra("position", 0);
                int rowID = data.getIntExtra("rowid", 0);

                // Get database and cursor for basic table
                SQLiteDatabase savedWorkoutsDatabase = m_dbHandler.getReadableDatabase();
                Cursor basicTableCursor;

                // Re-reads only the edited row. The trailing "1" limits the result to one row.
                basicTableCursor = savedWorkoutsDatabase.query(
                        "basictable",
                        new String[]{
                                "basicnames",
                                "numrounds",
                                "timeon",
                                "timeoff"
                        },
                        "basicid = ?",
                        new String[]{String.valueOf(rowID)},
                        null,
                        null,
                        null,
                        "1"); // Limit is 1

                // If no row matches the id, the cursor and database are closed and the list is
                // left unchanged.
                if (!basicTableCursor.moveToFirst()) {
                    basicTableCursor.close();
                    savedWorkoutsDatabase.close();
                    return;
                }

                // Get the two times.
                int timeOn = basicTableCursor.getInt(basicTableCursor.getColumnIndex("timeon"));
                int timeOff = basicTableCursor.getInt(basicTableCursor.getColumnIndex("timeoff"));
                // Uses the same mm:ss formatting as onCreate, so an edited row looks like a
                // freshly loaded one.
                String basicInfo = String.format("Work: %02d:%02d, Rest: %02d:%02d",
                        timeOn/60, timeOn%60, timeOff/60, timeOff%60);

                // Updates the existing row object in place. notifyItemChanged then redraws only
                // that position.
                m_arrayListRow.get(position)
                        .updateWorkoutInfo(
                                basicTableCursor.getInt(basicTableCursor.getColumnIndex("numrounds")),
                                basicInfo,
                                basicTableCursor.getString(basicTableCursor.getColumnIndex("basicnames"))
                        );
                m_saveCustomAdapter.notifyItemChanged(position);

                basicTableCursor.close();
                savedWorkoutsDatabase.close();
            }
        }  else if (requestCode == CUSTOM_EDIT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("position", 0);
                int rowID = data.getIntExtra("rowid", 0);

                // Get database and cursor for custom table
                SQLiteDatabase savedWorkoutsDatabase = m_dbHandler.getReadableDatabase();
                Cursor customTableCursor;

                customTableCursor = savedWorkoutsDatabase.query(
                        "customtable",
                        new String[]{
                                "customnames",
                                "customnumrounds"
                        },
                        "customid = ?",
                        new String[]{String.valueOf(rowID)},
                        null,
                        null,
                        null,
                        "1"); // Limit is 1

                if (!customTableCursor.moveToFirst()) {
                    customTableCursor.close();
                    savedWorkoutsDatabase.close();
                    return;
                }

                // The subtitle stays "Custom Intervals"; only the round count and name change.
                m_arrayListRow.get(position)
                        .updateWorkoutInfo(
                                customTableCursor.getInt(customTableCursor.getColumnIndex("customnumrounds")),
                                "Custom Intervals",
                                customTableCursor.getString(customTableCursor.getColumnIndex("customnames"))
                        );
                m_saveCustomAdapter.notifyItemChanged(position);

                customTableCursor.close();
                savedWorkoutsDatabase.close();
            }
        } else if (requestCode == BASIC_SAVE_FOR_RESULT_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {

                // The new basicid is read as a long here, and a missing extra falls back to 0.
                long rowID = data.getLongExtra("rowid", 0);

                SQLiteDatabase savedWorkoutsDatabase = m_dbHandler.getReadableDatabase();
                Cursor basicTableCursor;

                // Query for the row to be inserted
                basicTableCursor = savedWorkoutsDatabase.query(
                        "basictable",
                        new String[]{
                                "basicid",
                                "basicnames",
                                "numrounds",
                                "timeon",
                                "timeoff"
                        },
                        "basicid = ?",
                        new String[]{String.valueOf(rowID)},
                        null,
                        null,
                        null,
                        "1");

                // If the saved row can't be found, nothing is added to the list.
                if (!basicTableCursor.moveToFirst()) {
                    basicTableCursor.close();
                    savedWorkoutsDatabase.close();
                    return;
                }

                // Get the two times.
                int timeOn = basicTableCursor.getInt(basicTableCursor.getColumnIndex("timeon"));
                int timeOff = basicTableCursor.getInt(basicTableCursor.getColumnIndex("timeoff"));
                String basicInfo = String.format("Work: %02d:%02d, Rest: %02d:%02d",
                        timeOn/60, timeOn%60, timeOff/60, timeOff%60);

                // Insert the new row at bottom
                m_arrayListRow.add(
                        new SaveCustomRow(
                                true,
                                basicTableCursor.getInt(basicTableCursor.getColumnIndex("basicid")),
                                basicTableCursor.getInt(basicTableCursor.getColumnIndex("numrounds")),
                                basicTableCursor.getString(basicTableCursor.getColumnIndex("basicnames")),
                                basicInfo)
                );

                // Notify the adaptor that a row was inserted at [int position]
                m_saveCustomAdapter.notifyItemInserted(m_saveCustomAdapter.getItemCount() - 1);
                m_recyclerView.smoothScrollToPosition(m_saveCustomAdapter.getItemCount() - 1);
                // Hides the empty view in case this is the first row shown.
                findViewById(R.id.empty_view).setVisibility(View.GONE);

                basicTableCursor.close();
                savedWorkoutsDatabase.close();
            }
        } else if (requestCode == CUSTOM_SAVE_FOR_RESULT_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {

                long rowID = data.getLongExtra("rowid", 0);

                SQLiteDatabase savedWorkoutsDatabase = m_dbHandler.getReadableDatabase();
                Cursor customTableCursor;

                // Query for the row to be inserted
                customTableCursor = savedWorkoutsDatabase.query(
                        "customtable",
                        new String[]{
                                "customid",
                                "customnames",
                                "customnumrounds"
                        },
                        "customid = ?",
                        new String[]{String.valueOf(rowID)},
                        null,
                        null,
                        null,
                        "1");

                if (!customTableCursor.moveToFirst()) {
                    customTableCursor.close();
                    savedWorkoutsDatabase.close();
                    return;
                }

                // Insert the new row after the last custom row (custom row 1 is not listed)
                int insertPosition = (int) m_dbHandler.getRowCount(false) - 2;
                m_arrayListRow.add(
                        insertPosition,
                        new SaveCustomRow(
                                false,
                                customTableCursor.getInt(customTableCursor.getColumnIndex("customid")),
                                customTableCursor.getInt(customTableCursor.getColumnIndex("customnumrounds")),
                                customTableCursor.getString(customTableCursor.getColumnIndex("customnames")),
                                "Custom Intervals")
                );

                // Notify the adaptor that a row was inserted at [int position]
                m_saveCustomAdapter.notifyItemInserted(insertPosition);
                m_recyclerView.smoothScrollToPosition(insertPosition);
                // Rebinds the rows from insertPosition onward, which have all moved down by one.
                m_saveCustomAdapter.notifyItemRangeChanged(insertPosition, m_saveCustomAdapter.getItemCount());
                findViewById(R.id.empty_view).setVisibility(View.GONE);

                customTableCursor.close();
                savedWorkoutsDatabase.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_saved_workouts_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item opens MyPreferenceActivity. Other items go to the superclass.
            Intent i = new Intent(this, MyPreferenceActivity.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Do not close activity if Fab is open, just close fab
    @Override
    public void onBackPressed() {
        // If the menu is open, Back only closes it and the activity stays.
        if (m_isFabOpen) {
            m_fabMenu.toggle(true);
            m_isFabOpen = false;
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Helpers used to control Floating Action Buttons
    private void toggleFab() {
        if (m_isFabOpen) {
            m_fabMenu.toggle(true);
            m_isFabOpen = false;
        }
    }
}
