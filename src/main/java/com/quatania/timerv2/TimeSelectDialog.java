/*
 * Shows a minutes:seconds picker built from four NumberPicker digit wheels and hands the chosen
 * time back to its host. Each digit has a committed value (curr) and a pending value (new): the
 * wheel listeners write only the pending one. The Set button copies pending into committed, writes
 * the text view and pushes the time into the CustomRow as on or off times. Cancel, dismiss and the
 * Cancel button copy committed back into pending. The host must call initializeMembers before the
 * dialog is shown, because initializePicker seeds the wheels from the committed digits.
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

public class TimeSelectDialog extends DialogFragment
{
	/**
	 * Target for the formatted time; it is cleared after each write or close, so it must be set
	 * again for every showing.
	 */
	private TextView m_textView;
	/**
	 * Prefix placed before the digits by updateTimeString.
	 */
	private String m_stringPadding;
	/**
	 * Receives the committed time on Set, then is released.
	 */
	private CustomRow m_customRow;
	
	/**
	 * Digit pairs start at -1 until initializeMembers fills them; curr is what Set last committed
	 * and new is what the wheels show now.
	 */
	private int m_currMinTens = -1, m_newMinTens = -1;
	private int m_currMinOnes = -1, m_newMinOnes = -1;
	private int m_currSecTens = -1, m_newSecTens = -1;
	private int m_currSecOnes = -1, m_newSecOnes = -1;
	
	/**
	 * The title resource and the on/off flag go into the arguments Bundle, so onCreateDialog and
	 * the Set handler can read them again after the fragment is recreated.
	 */
	public static TimeSelectDialog newInstance(int title, boolean isTimeOn)
	{
		TimeSelectDialog dialog = new TimeSelectDialog();
		
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putBoolean("isTimeOn", isTimeOn);
		dialog.setArguments(args);
		
		return (dialog);
	}
	
	/**
	 * Drops any wheel moves that were not committed and releases the host's views.
	 */
	public void onCancel(android.content.DialogInterface dialog)
	{
		super.onCancel(dialog);
		
		m_newMinOnes = m_currMinOnes;
		m_newMinTens = m_currMinTens;
		m_newSecOnes = m_currSecOnes;
		m_newSecTens = m_currSecTens;
		
		m_textView = null;
		m_customRow = null;
	}
	
	/**
	 * This also runs after Set, when pending already equals committed, so the copy then changes
	 * nothing.
	 */
	public void onDismiss(android.content.DialogInterface dialog)
	{
		super.onDismiss(dialog);
		
		m_newMinOnes = m_currMinOnes;
		m_newMinTens = m_currMinTens;
		m_newSecOnes = m_currSecOnes;
		m_newSecTens = m_currSecTens;
		
		m_textView = null;
		m_customRow = null;
	}

	/**
	 * The view is inflated and the wheels are seeded on every creation, so they always start from
	 * the committed digits.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	    int title = getArguments().getInt("title");
	    
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.time_picker, null);
		
		initializePicker(view);
		
	    builder.setView(view)
	    .setCancelable(false)
	    .setTitle(title)
		.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// For an on-time, 00:00 is raised to 00:01, and setOnTimes then receives (0, 1).
				if (getArguments().getBoolean("isTimeOn") == true &&
					m_newMinTens == 0 && m_newMinOnes == 0 &&
					m_newSecTens == 0 && m_newSecOnes == 0) {
					
					m_newSecOnes = 1;	//Can't set zero for OnTime
				}
				
				m_currMinTens = m_newMinTens;
				m_currMinOnes = m_newMinOnes;
				m_currSecTens = m_newSecTens;
				m_currSecOnes = m_newSecOnes;
				
				// updateTimeString clears m_textView, and onDismiss clears it too, so setTextView
				// or initializeMembers must run again before the next Set. A dialog that the
				// system recreated has none until its host sets one.
				if (m_textView != null) {
					updateTimeString(m_textView);
				}
				
				// Each value is rebuilt as tens*10+ones, so digits 4 and 5 give 45.
				if (m_customRow != null && getArguments().getBoolean("isTimeOn") == true) {
					m_customRow.setOnTimes((m_currMinTens * 10   + m_currMinOnes), 
										   (m_currSecTens * 10   + m_currSecOnes));
				}
				else if (m_customRow != null && getArguments().getBoolean("isTimeOn") == false) {
					m_customRow.setOffTimes((m_currMinTens * 10  + m_currMinOnes),
							    			(m_currSecTens * 10  + m_currSecOnes));
				}
				
				// Releasing the row means a later Set does not write to it until initializeMembers
				// supplies it again.
				m_customRow = null;
		    }
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
		{
		    // Does the same reset as onCancel, because pressing a button does not go through the
		    // cancel path.
		    public void onClick(DialogInterface dialog, int which)
		    {
		    	m_newMinOnes = m_currMinOnes;
		    	m_newMinTens = m_currMinTens;
		    	m_newSecOnes = m_currSecOnes;
		    	m_newSecTens = m_currSecTens;
		    	
		    	m_textView = null;
		    	m_customRow = null;
		    }
		});
		// Create the AlertDialog object and return it
		return (builder.create());
	}
	
	/**
	 * Digits 1 and 2 give 12; before initializeMembers the -1 sentinels give -11.
	 */
	public int getMins() {
		return (m_currMinTens * 10 + m_currMinOnes);
	}
	
	public int getSecs() {
		return (m_currSecTens * 10 + m_currSecOnes);
	}
	
	/**
	 * Each listener records only a pending digit, so moving a wheel changes nothing visible until
	 * Set.
	 */
	private void initializePicker(View view)
	{
		//Everything must be initialized *inside a view*
		NumberPicker numberPicker_MinuteTens = view.findViewById(R.id.timePickerMinTens);
        numberPicker_MinuteTens.setMinValue(0);
        // The tens wheels stop at 5, which keeps both fields in 0–59; the ones wheels run 0–9.
        numberPicker_MinuteTens.setMaxValue(5);
        numberPicker_MinuteTens.setValue(m_currMinTens);
        numberPicker_MinuteTens.setWrapSelectorWheel(true);
        numberPicker_MinuteTens.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
            	m_newMinTens = newVal;
            }
        });
        
        NumberPicker numberPicker_MinuteOnes = view.findViewById(R.id.timePickerMinOnes);
        numberPicker_MinuteOnes.setMinValue(0);
        numberPicker_MinuteOnes.setMaxValue(9);
        numberPicker_MinuteOnes.setValue(m_currMinOnes);
        numberPicker_MinuteOnes.setWrapSelectorWheel(true);
        numberPicker_MinuteOnes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
            	m_newMinOnes = newVal;
            }
        });
        
        NumberPicker numberPicker_SecondTens = view.findViewById(R.id.timePickerSecTens);
        numberPicker_SecondTens.setMinValue(0);
        numberPicker_SecondTens.setMaxValue(5);
        numberPicker_SecondTens.setValue(m_currSecTens);
        numberPicker_SecondTens.setWrapSelectorWheel(true);
        numberPicker_SecondTens.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
        	@Override
        	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        	{
        		m_newSecTens = newVal;
        	}
        });
        
        NumberPicker numberPicker_SecondOnes = view.findViewById(R.id.timePickerSecOnes);
        numberPicker_SecondOnes.setMinValue(0);
        numberPicker_SecondOnes.setMaxValue(9);
        numberPicker_SecondOnes.setValue(m_currSecOnes);
        numberPicker_SecondOnes.setWrapSelectorWheel(true);
        numberPicker_SecondOnes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
        	@Override
        	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        	{
        		m_newSecOnes = newVal;
        	}
        });
	}
	
	/**
	 * mins=7 and secs=45 give minute digits 0 and 7 and second digits 4 and 5, both committed and
	 * pending.
	 */
	public void initializeMembers(int mins, int secs, TextView textView, String stringPadding, CustomRow customRow)
	{
		m_currMinTens = mins / 10;
		m_currMinOnes = mins % 10;
		
		m_currSecTens = secs / 10;
		m_currSecOnes = secs % 10;
		
		m_newMinOnes = mins % 10;
		m_newMinTens = mins / 10; 
		
		m_newSecOnes = secs % 10;
		m_newSecTens = secs / 10;
		
		setTextView(textView);
		m_stringPadding = stringPadding;
		
		m_customRow = customRow;
	}
	
	public void setTextView(TextView textView) {
		m_textView = textView;
	}

	private void updateTimeString(TextView timeView)
	{
		// Because the String prefix comes first, each int is appended as text rather than added,
		// so digits 0,7,4,5 print as prefix + "07:45".
		timeView.setText(m_stringPadding + m_currMinTens + m_currMinOnes + ":" + m_currSecTens + m_currSecOnes);
		
		// Clearing the view makes every later Set need a fresh setTextView.
		m_textView = null;
	}
}
