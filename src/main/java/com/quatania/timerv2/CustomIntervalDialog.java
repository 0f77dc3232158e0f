/*
 * Shows a number picker and, on OK, passes the chosen number to the hosting CustomTimerBase
 * activity as an insert position, a count of rounds to add, or a count to remove, depending on the
 * FabAction stored in the arguments. newInstance packs the title, message and action into a
 * Bundle, and onCreateDialog reads them back. The picker's upper bound comes from the activity's
 * current round count, and every picker change is recorded in m_selectedValue. The selection is
 * reset to 1 on create, cancel, dismiss and negative click, so each opening starts at the picker
 * minimum.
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

public class CustomIntervalDialog extends DialogFragment {
	private CustomTimerBase.FabAction m_fabActionType;
	/**
	 * Starts at 1 because onValueChange fires only when the value changes, so OK on an untouched
	 * picker still yields the minimum.
	 */
	private int m_selectedValue = 1;
	
	public static CustomIntervalDialog newInstance(String title, String message, CustomTimerBase.FabAction fabType) {
		CustomIntervalDialog frag = new CustomIntervalDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putSerializable("fabAction", fabType);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		m_selectedValue = 1;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		m_selectedValue = 1;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Requires the host activity to be a CustomTimerBase; any other host throws
		// ClassCastException here.
		final CustomTimerBase actionHandle = (CustomTimerBase) getActivity();
		int workoutSize = actionHandle.getCurrentNumberOfRounds();

		m_selectedValue = 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.fab_dialog, null);
		
		NumberPicker numberPicker = dialogView.findViewById(R.id.fab_dialog);
		numberPicker.setMinValue(1);
		
		m_fabActionType = (CustomTimerBase.FabAction)getArguments().getSerializable("fabAction");
		
		// Example with 10 rounds: INSERT allows 1 to 11, ADD_MULTI allows 1 to 89 (total capped at
		// 99), REMOVE_MULTI allows 1 to 9 (leaves at least one round), and any other action allows
		// 1 to 99.
		if (m_fabActionType == CustomTimerBase.FabAction.INSERT) {
			//want to set the maximum inserted at position to be current 
			//size + 1 (inserting at end of list is allowed)
			numberPicker.setMaxValue(workoutSize + 1);
		} else if (m_fabActionType == CustomTimerBase.FabAction.ADD_MULTI) {
			numberPicker.setMaxValue(99 - workoutSize);
		} else if (m_fabActionType == CustomTimerBase.FabAction.REMOVE_MULTI) {
			numberPicker.setMaxValue(workoutSize - 1);
		} else {
			numberPicker.setMaxValue(99);
		}
		numberPicker.setWrapSelectorWheel(true);
		
		//saves the value selected by the user

		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				m_selectedValue = newVal;
			}
		});
		
		//don't allow closing the dialog from user pressing outside of dialog - must use a 
		//provided button
		builder.setView(dialogView)
			   .setCancelable(false)
			   .setTitle(getArguments().getString("title"))
			   .setMessage(getArguments().getString("message"))
			   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				   	@Override
				   	public void onClick(DialogInterface dialog, int which) {
				   			// Actions outside these three branches make OK do nothing beyond
				   			// closing.
				   			if (m_fabActionType == CustomTimerBase.FabAction.INSERT) {
				   				actionHandle.insertRoundAtPosition(m_selectedValue);
				   			} else if (m_fabActionType == CustomTimerBase.FabAction.ADD_MULTI) {
				   				actionHandle.addMultipleRounds(m_selectedValue);
				   			} else if (m_fabActionType == CustomTimerBase.FabAction.REMOVE_MULTI) {
				   				actionHandle.removeMultipleRounds(m_selectedValue);
				   			}
				   		}
			   })
			   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   m_selectedValue = 1;
				   }
			   });
		return builder.create();
	}
}
