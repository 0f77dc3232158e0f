/*
 * A confirmation dialog for stopping the timer in IntervalTimerActivity. Either button saves
 * "showMessage" as false under "ShowMessagePreference" when the dialog's checkbox is ticked. Yes
 * calls the activity's onBackPressed. No and a cancel resume the timer and clear m_paused unless
 * m_alreadyPaused is set, and they always reset m_alreadyPaused to false afterwards.
 */
package com.quatania.timerv2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

public class StopDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Declared final so both button listeners can read the checkbox from this inflated view
        // when they are clicked.
        final View view = inflater.inflate(R.layout.stop_dialog, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                .setTitle(R.string.stopTimerDialogTitle)
                .setMessage(R.string.stopDialogMessage)
                .setPositiveButton(R.string.stopDialogYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CheckBox checkBox;
                        checkBox = view.findViewById(R.id.checkBox);
                        // The preference is only written when the box is ticked. An unticked box
                        // leaves any earlier value as it is.
                        if (checkBox.isChecked()) {
                            SharedPreferences settings = getActivity().getSharedPreferences("ShowMessagePreference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // commit writes synchronously, so the value is stored before the
                            // activity reacts below.
                            editor.putBoolean("showMessage", false);

                            // Commit the edits!
                            editor.commit();
                        }
                        IntervalTimerActivity parentActivity;
                        // The cast requires the host activity to be an IntervalTimerActivity; any
                        // other host throws ClassCastException here.
                        parentActivity = (IntervalTimerActivity) getActivity();
                        parentActivity.onBackPressed();

                    }
                })
                .setNegativeButton(R.string.stopDialogNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        CheckBox checkBox;
                        checkBox = view.findViewById(R.id.checkBox);
                        if (checkBox.isChecked()) {
                            SharedPreferences settings = getActivity().getSharedPreferences("ShowMessagePreference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("showMessage", false);

                            // Commit the edits!
                            editor.commit();
                        }
                        IntervalTimerActivity parentActivity;
                        parentActivity = (IntervalTimerActivity) getActivity();
                        // m_alreadyPaused true means the timer was paused before the dialog, so it
                        // stays paused. Either way the flag is cleared so the next dialog starts
                        // fresh.
                        if (!parentActivity.m_alreadyPaused) {
                            parentActivity.resumeTimer();
                            parentActivity.m_paused = false;
                        }
                        parentActivity.m_alreadyPaused = false;
                    }
                });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        IntervalTimerActivity parentActivity;
        parentActivity = (IntervalTimerActivity) getActivity();
        if (!parentActivity.m_alreadyPaused) {
            parentActivity.resumeTimer();
            parentActivity.m_paused = false;
        }
        parentActivity.m_alreadyPaused = false;
    }
}
