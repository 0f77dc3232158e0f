/*
 * Lets the user choose a round count on two digit wheels, tens and ones, inside an alert dialog.
 * The caller seeds the committed digits with initializeMembers before the dialog is built. Wheel
 * changes update only the pending digits, and Set copies pending to committed, turning 00 into 01,
 * then writes the count into the activity's rounds text view. Cancel and any dismissal reset the
 * pending digits to the committed ones, and getRounds reads the committed pair.
 */
package com.quatania.timerv2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

public class RoundSelectDialog extends DialogFragment{
    /**
     * Pending digits follow the wheels, while the committed digits below are what getRounds and
     * the rounds label use; -1 means not yet set by initializeMembers.
     */
    private int m_newTens = -1;
    private int m_newOnes = -1;
    private int m_currTens = -1;
    private int m_currOnes = -1;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        m_newTens = m_currTens;
        m_newOnes = m_currOnes;
    }

    /**
     * Also runs after Set, once the committed digits have been updated, so resetting pending to
     * committed keeps the next opening in step with them.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        m_newTens = m_currTens;
        m_newOnes = m_currOnes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.round_picker, null);
        initializePicker(rootView);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(rootView)
                .setCancelable(false)
                .setTitle(R.string.roundsSelect)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Example: both wheels at 0 commit tens 0 and ones 1, so getRounds never
                        // returns 0 after a Set.
                        if(m_newOnes == 0 && m_newTens == 0){
                            m_newOnes = 1; // No 00 Rounds, minimum is 01 Round
                        }
                        m_currOnes = m_newOnes;
                        m_currTens = m_newTens;
                        // The rounds view is looked up in the hosting activity's layout, not in
                        // the dialog's.
                        TextView roundsState = getActivity().findViewById(R.id.rounds);
                        updateRoundsString(roundsState);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    /**
                     * Upon cancel, set new values equal to the current accepted values
                     */
                    public void onClick(DialogInterface dialog, int id) {
                        m_newTens = m_currTens;
                        m_newOnes = m_currOnes;
                    }
                });
        return builder.create();
    }

    /**
     * Splits a count into digits, for example 37 gives tens 3 and ones 7; this must run before the
     * dialog is created so the wheels start at these digits.
     */
    public void initializeMembers(int rounds) {
        m_currOnes = rounds % 10;
        m_currTens = rounds / 10;
        m_newTens = m_currTens;
        m_newOnes = m_currOnes;
    }

    public int getRounds() {
        // Rebuilds the count from the committed digits, for example 3 and 7 give 37; wheel changes
        // not yet confirmed with Set are not included.
        return m_currTens*10 + m_currOnes;
    }

    private void initializePicker(View rootView){
        NumberPicker roundPicker = rootView.findViewById(R.id.roundPickerTens);
        roundPicker.setMinValue(0);
        roundPicker.setMaxValue(9);
        // The wheels range over 0 to 9 and wrap, so scrolling past 9 returns to 0.
        roundPicker.setValue(m_currTens);
        roundPicker.setWrapSelectorWheel(true);
        roundPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                m_newTens = newValue;
            }
        });
        roundPicker = rootView.findViewById(R.id.roundPickerOnes);
        roundPicker.setMinValue(0);
        roundPicker.setMaxValue(9);
        roundPicker.setValue(m_currOnes);
        roundPicker.setWrapSelectorWheel(true);
        roundPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                m_newOnes = newValue;
            }
        });
    }

    private void updateRoundsString(TextView roundsState){
        // Update UI only when the rounds variable is updated
        if(m_currTens == 0){
            // Example: tens 0 and ones 7 show " 7", while tens 3 and ones 7 show " 37", because
            // string concatenation places the digits side by side instead of adding them.
            roundsState.setText(" " + m_currOnes);
        }
        else{
            roundsState.setText(" " + m_currTens + m_currOnes);
        }
    }
}
