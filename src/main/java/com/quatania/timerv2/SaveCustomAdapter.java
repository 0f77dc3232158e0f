package com.quatania.timerv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

//The adapter class displays the saved workouts in the RecyclerView.
public class SaveCustomAdapter extends RecyclerView.Adapter<SaveCustomAdapter.CustomViewHolder> {

    private Context m_Context;
    private ArrayList<SaveCustomRow> m_saveCustomRow;
    private RecyclerView m_recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView is kept so the delete handler can ignore clicks while an animation is
        // running.
        m_recyclerView = recyclerView;
    }

    public SaveCustomAdapter(Context c, ArrayList<SaveCustomRow> saveRow)
    {
        m_Context = c;
        // The list is assigned, not copied. Removing a row here also removes it from the caller's
        // list.
        m_saveCustomRow = saveRow; //this variable will hold a list of all the saved custom rounds and basic rounds
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_custom_save_menu,parent,false);

        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        //Load the saved information for this row from the list.
        final int rowId = m_saveCustomRow.get(position).getRowId();
        final boolean isBasicWorkout = m_saveCustomRow.get(position).isBasicWorkout();

        if(isBasicWorkout)
        {   //Change to basic workout background
            holder.m_selectWorkoutButton.setBackgroundResource(R.drawable.saved_basic_workout_background);
        }
        else
        {   //Change to custom workout background
            holder.m_selectWorkoutButton.setBackgroundResource(R.drawable.saved_custom_workout_background);
        }

        holder.m_workoutName.setText(m_saveCustomRow.get(position).getWorkoutName());
        holder.m_intervalInfo.setText(m_saveCustomRow.get(position).getIntervalInfo());
        holder.m_numOfRounds.setText("Rounds: " + m_saveCustomRow.get(position).getNumRounds());

        holder.m_deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Executed when the delete button is clicked.
                //Ignore the click while the RecyclerView is animating
                if(m_recyclerView.isAnimating())
                    return;

                int itemCount = getItemCount();
                // The bound position can be past the end after earlier deletes, so a stale click
                // is ignored instead of removing the wrong index.
                if(position >= itemCount)
                    return;

                // Disabling the button stops a second tap from deleting again before the row
                // rebinds.
                v.setClickable(false);

                //delete row from array list
                m_saveCustomRow.remove(position);
                //notify the recycler view that the item has been deleted so that it may animate the deletion
                notifyItemRemoved(position);
                //notify the recycler view that rows need to rebind to the position of the adapter.
                notifyItemRangeChanged(position, itemCount + 1);

                //delete row from sql database
                DatabaseHandler dbHandler = new DatabaseHandler(m_Context);
                // The database row is deleted after the list and the view are updated.
                // isBasicWorkout selects which table the id belongs to.
                dbHandler.deleteRow(rowId, isBasicWorkout);
            }
        });

        holder.m_editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if(isBasicWorkout)
                {
                    //start edit activity
                    Intent intent = new Intent(m_Context, EditBasicWorkoutActivity.class);
                    intent.putExtra("rowid", rowId);
                    intent.putExtra("position", position);

                    // The request code tells SavedWorkoutsMenuActivity which edit has returned.
                    ((Activity)m_Context).startActivityForResult(intent, SavedWorkoutsMenuActivity.BASIC_EDIT_REQUEST_CODE);
                }
                else
                {
                    //start edit activity
                    Intent intent = new Intent(m_Context, EditCustomWorkoutActivity.class);
                    intent.putExtra("rowid", rowId);
                    intent.putExtra("position", position);

                    ((Activity)m_Context).startActivityForResult(intent, SavedWorkoutsMenuActivity.CUSTOM_EDIT_REQUEST_CODE);
                }
            }
        });

        holder.m_selectWorkoutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                //make this the current workout and go to the matching timer activity
                DatabaseHandler dbHandler = new DatabaseHandler(m_Context);
                // The current workout is stored before the timer activity starts.
                dbHandler.updateCurrentWorkout(rowId, isBasicWorkout, m_Context);

                if(isBasicWorkout) {
                    Intent intent = new Intent(m_Context, MainActivity.class);
                    // CLEAR_TOP returns to an existing MainActivity and drops the activities above
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Clear the activities above the target from history
                    intent.putExtra("showToast", true);
                    m_Context.startActivity(intent);
                } else {
                    //If UseBasicTimer is true, start CustomIntervalActivity without
                    //Intent.FLAG_ACTIVITY_CLEAR_TOP and finish this activity.
                    boolean basicTimer = ((Activity) m_Context).getIntent().getExtras().getBoolean("UseBasicTimer");

                    // When true, a new CustomIntervalActivity is started and this list is
                    // finished, so Back does not return to it.
                    if(basicTimer) {
                        Intent intent = new Intent(m_Context, CustomIntervalActivity.class);
                        intent.putExtra("showToast", true);
                        m_Context.startActivity(intent);
                        ((Activity) m_Context).finish();
                    } else {
                        Intent intent = new Intent(m_Context, CustomIntervalActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Clear the activities above the target from history
                        intent.putExtra("showToast", true);
                        m_Context.startActivity(intent);
                    }
                }
            }
        });
    }

    //Number of saved workouts in the list
    @Override
    public int getItemCount() {
        return m_saveCustomRow.size();
    }

    //The viewholder class holds the views of one row
    public class CustomViewHolder extends RecyclerView.ViewHolder
    {
        ImageButton m_editButton;
        ImageButton m_deleteButton;
        TextView m_workoutName;
        TextView m_intervalInfo;
        TextView m_numOfRounds;
        LinearLayout m_selectWorkoutButton;

        public CustomViewHolder(View itemView) {
            super(itemView);
            m_editButton = itemView.findViewById(R.id.edit_button);
            m_deleteButton = itemView.findViewById(R.id.delete_button);
            m_workoutName = itemView.findViewById(R.id.workout_name);
            m_intervalInfo = itemView.findViewById(R.id.time_on_off);
            m_numOfRounds = itemView.findViewById(R.id.number_of_rounds);
            m_selectWorkoutButton = itemView.findViewById(R.id.select_workout);
        }
    }
}
