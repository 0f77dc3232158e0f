/*
 * Base activity for the basic timer screens. A subclass sets a layout with the rounds and
 * work/rest views, then calls initializeBasicTimerInterface with the starting values. That call
 * writes the values into the text views, sets up one round dialog and two time dialogs, and makes
 * each of the three buttons open its dialog. The dialogs sit in protected fields that subclasses
 * share. Each dialog is shown under a fixed tag, and the same tag is used to find it again after
 * the activity is recreated.
 */
package com.quatania.timerv2;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BasicTimerBase extends AppCompatActivity {
    protected RoundSelectDialog m_roundSelect;
    protected TimeSelectDialog  m_timeOn;
    protected TimeSelectDialog  m_timeOff;

    //initialize listener for rounds button, and timeOn/timeOff buttons
    protected void initializeBasicTimerInterface(int numRounds, int timeOnMin, int timeOnSec, int timeOffMin, int timeOffSec) {
        RelativeLayout roundsButton = findViewById(R.id.rounds_button);
        RelativeLayout timeOnButton = findViewById(R.id.time_on_button);
        RelativeLayout timeOffButton = findViewById(R.id.time_off_button);

        TextView roundsTextView = findViewById(R.id.rounds);
        TextView timeOnTextView = findViewById(R.id.time_on);
        TextView timeOffTextView = findViewById(R.id.time_off);

        roundsTextView.setText(" " + numRounds);
        // Minutes and seconds are each printed as two digits by joining tens and units. For
        // example, 5 min 7 sec gives "0","5",":","0","7", which reads "05:07". Minutes of 100 or
        // more print in full, so 123 becomes "123".
        timeOnTextView.setText("" + timeOnMin / 10 + timeOnMin % 10 + ":" + timeOnSec / 10 + timeOnSec % 10);
        timeOffTextView.setText("" + timeOffMin / 10 + timeOffMin % 10 + ":" + timeOffSec / 10 + timeOffSec % 10);

        // A dialog still open when the activity was recreated is taken over, so it starts from the
        // values shown here and its Set reaches this screen's text views and fields.
        RoundSelectDialog openRoundSelect = (RoundSelectDialog) getFragmentManager().findFragmentByTag("Round Select");
        m_roundSelect = openRoundSelect != null ? openRoundSelect : new RoundSelectDialog();
        m_roundSelect.initializeMembers(numRounds);

        TimeSelectDialog openTimeOn = (TimeSelectDialog) getFragmentManager().findFragmentByTag("Time On Select");
        m_timeOn = openTimeOn != null ? openTimeOn : TimeSelectDialog.newInstance(R.string.timeOn, true);
        m_timeOn.initializeMembers(timeOnMin, timeOnSec, timeOnTextView, "", null);

        TimeSelectDialog openTimeOff = (TimeSelectDialog) getFragmentManager().findFragmentByTag("Time Off Select");
        m_timeOff = openTimeOff != null ? openTimeOff : TimeSelectDialog.newInstance(R.string.timeOff, false);
        m_timeOff.initializeMembers(timeOffMin, timeOffSec, timeOffTextView, "", null);

        roundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the dialog is already showing does nothing here. Calling show
                // on a fragment that is already added would fail.
                if (m_roundSelect.isAdded()) {
                    return;
                }
                m_roundSelect.show(getFragmentManager(), "Round Select");

            }
        });

        timeOnButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if (m_timeOn.isAdded()) {
                    return;
                }
                // The text view is looked up again at click time, so the dialog writes into the
                // view that the current layout shows.
                m_timeOn.setTextView(findViewById(R.id.time_on));
                m_timeOn.show(getFragmentManager(), "Time On Select");
            }
        });

        timeOffButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if (m_timeOff.isAdded()) {
                    return;
                }
                m_timeOff.setTextView(findViewById(R.id.time_off));
                m_timeOff.show(getFragmentManager(), "Time Off Select");
            }
        });

    }
}
