/*
 * Adapter that lists CustomRow rounds in a RecyclerView, optionally preceded by a header row with
 * an editable workout name. When a header exists, adapter position 0 is the header and position p
 * maps to list index p-1. View type, item count, binding and round numbers all follow that offset.
 * Every row's work and rest buttons open one of two shared time dialogs, which write into that
 * row's CustomRow and button. The delete button removes the entry from the list passed to the
 * constructor, which the adapter keeps by reference.
 */
package com.quatania.timerv2;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context m_Context;
    private ArrayList<CustomRow> m_customRow;
    private CustomAdapterHeader m_header;
    private RecyclerView m_recyclerView;

    /**
     * Both dialogs are created once and reused for every row. Each click reinitializes the dialog
     * with the row that was tapped.
     */
    private TimeSelectDialog m_timeOn, m_timeOff;

    /**
     * Returned by getItemViewType and tested in onCreateViewHolder. Any type other than ROW_VIEW
     * builds a header.
     */
    private final int ROW_VIEW = 0;
    private final int HEADER_VIEW = 1;

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        Button m_timeOnButton, m_timeOffButton;
        ImageButton m_deleteButton;

        TextView m_customRoundNumber;

        public CustomViewHolder(View vi) {
            super(vi);

            m_timeOnButton = vi.findViewById(R.id.custom_time_on);
            m_timeOffButton = vi.findViewById(R.id.custom_time_off);
            m_deleteButton = vi.findViewById(R.id.delete_custom_round);

            m_customRoundNumber = vi.findViewById(R.id.customRoundNumber);
        }
    }

    public class CustomViewHolderHeader extends RecyclerView.ViewHolder {
        EditText m_editText;
        boolean m_hasTextWatcher = false;

        public CustomViewHolderHeader(View vi) {
            super(vi);

            m_editText = vi.findViewById(R.id.workoutName);
            // A header holder is only created when getItemViewType returns HEADER_VIEW, which
            // requires m_header to be non-null, so this read is reached only with a header.
            m_editText.setText(CustomAdapter.this.m_header.getText());
        }

    }

    public CustomAdapter(Context context, ArrayList<CustomRow> customRow, @Nullable CustomAdapterHeader header) {
        m_Context = context;
        m_customRow = customRow;

        m_timeOn = TimeSelectDialog.newInstance(R.string.timeOn, true);
        m_timeOff = TimeSelectDialog.newInstance(R.string.timeOff, false);

        m_header = header;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the delete handler can ignore taps while item animations run.
        m_recyclerView = recyclerView;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == ROW_VIEW) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_custom_interval, parent, false);
            return new CustomViewHolder(rowView);
        } else {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_custom_header, parent, false);
            return new CustomViewHolderHeader(headerView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the same condition as getItemViewType, so each cast matches the holder type built
        // for that position.
        if(position == 0 && m_header != null) {
            onBindHeader((CustomViewHolderHeader) holder, position);
        } else {
            onBindCustomViewHolder((CustomViewHolder) holder, position);
        }
    }

    private void onBindHeader(final CustomViewHolderHeader header, int position) {
        // A rebound header keeps the one watcher added at its first bind.
        if (header.m_hasTextWatcher) {
            return;
        }
        header.m_hasTextWatcher = true;
        header.m_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is copied into the header object, so the typed name survives
                // recycling of the EditText.
                m_header.setText(header.m_editText.getText().toString());
            }
        });
    }

    /**
     * deletePosition is the adapter position, and position is the index into the list. With a
     * header, adapter position 3 shows round "3" and uses index 2. Without one, it shows "4" and
     * uses index 3. The listeners below capture position at bind time.
     */
    private void onBindCustomViewHolder(final CustomViewHolder viewHolder, final int deletePosition) {
        final int position;
        if(m_header == null) {
            viewHolder.m_customRoundNumber.setText("" + (deletePosition+1));
            position = deletePosition;
        } else {
            viewHolder.m_customRoundNumber.setText("" + deletePosition);
            position = deletePosition - 1;
        }
        // "%-12s" left-aligns the label in 12 characters, so "Work:" is followed by 7 spaces
        // before the time.
        viewHolder.m_timeOnButton.setText(String.format("%-12s", "Work:") + m_customRow.get(position).getTimeOnString());
        viewHolder.m_timeOffButton.setText(String.format("%-12s", "Rest:") + m_customRow.get(position).getTimeOffString());

        viewHolder.m_timeOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomRow workingRow = m_customRow.get(position);
                // The dialog receives the row object, the button and the padded label, so its
                // result updates both the data and the button text.
                m_timeOn.initializeMembers(workingRow.getTimeOnMin(), workingRow.getTimeOnSec(), viewHolder.m_timeOnButton, String.format("%-12s", "Work:"), workingRow);
                if (m_timeOn.isAdded()) {
                    return;
                }
                m_timeOn.show(((Activity) m_Context).getFragmentManager(), "Time On Select");
            }
        });

        viewHolder.m_timeOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomRow workingRow = m_customRow.get(position);
                m_timeOff.initializeMembers(workingRow.getTimeOffMin(), workingRow.getTimeOffSec(), viewHolder.m_timeOffButton, String.format("%-12s", "Rest:"), workingRow);
                if (m_timeOff.isAdded()) {
                    return;
                }
                m_timeOff.show(((Activity) m_Context).getFragmentManager(), "Time Off Select");
            }
        });



        viewHolder.m_deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while positions are still being animated from an earlier
                // change.
                if (m_recyclerView.isAnimating()) {
                    return;
                }

                final int oldLength = m_customRow.size();

                // The last remaining round cannot be deleted, so this button never empties the
                // list.
                if (oldLength == 1) {
                    return;
                }

                // Guards against an index captured before earlier removals that now lies past the
                // end of the list.
                if (position >= oldLength) {
                    return;
                }

                //Disable this row's buttons so the same round can't be deleted twice
                v.setClickable(false);
                viewHolder.m_timeOffButton.setClickable(false);
                viewHolder.m_timeOnButton.setClickable(false);

                m_customRow.remove(position);

                // Uses the adapter position rather than the list index, because the header
                // occupies position 0.
                notifyItemRemoved(deletePosition);

                // The range reaches past every remaining row, so all later rows are rebound. That
                // renumbers their labels and refreshes their captured indices; for example,
                // deleting adapter position 2 rebinds position 2 onward.
                notifyItemRangeChanged(deletePosition, oldLength + 1);

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if(m_header != null && position == 0) {
            return HEADER_VIEW;
        } else {
            return ROW_VIEW;
        }
    }

    @Override
    public int getItemCount() {
        if(m_header != null) {
            // One extra slot for the header at position 0.
            return m_customRow.size() + 1;
        } else {
            return m_customRow.size();
        }
    }

    /**
     * Counts rounds only, leaving out any header.
     */
    public int getItemCountInCustomRows() {
        return m_customRow.size();
    }

}
