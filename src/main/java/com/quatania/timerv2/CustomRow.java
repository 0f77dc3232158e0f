package com.quatania.timerv2;

import java.util.ArrayList;

/**
 * One work/rest round, with each time split into minutes and seconds.
 */
public class CustomRow {
	
	private int m_timeOnMin;
	private int m_timeOnSec;
	private int m_timeOffMin;
	private int m_timeOffSec;
	
	private int m_rowId = 0;
	/*
	 * holds on/off times in separate minutes and seconds members 
	 * for proper minute formatting
	 */
	public CustomRow(int timeOn, int timeOff) {
		
		// The constructor takes total seconds. For example, 95 becomes 1 min 35 sec.
		m_timeOnMin = timeOn / 60;
		m_timeOnSec = timeOn % 60;

		m_timeOffMin = timeOff / 60;
		m_timeOffSec = timeOff % 60;
	}
	
	/**
	 * CustomRow helper methods to return formatted strings
	 * return time on in format MM:SS
	 */
	public String getTimeOnString() {
		// Zero-padded to two digits. For example, 1 min 5 sec gives "01:05".
		return String.format("%02d:%02d", m_timeOnMin, m_timeOnSec);
	}

	/**
	 * return time off in format MM:SS
	 */
	public String getTimeOffString() {
		return String.format("%02d:%02d", m_timeOffMin, m_timeOffSec);
	}

	public int getTimeOnMin() {
		return m_timeOnMin;
	}

	public int getTimeOnSec() {
		return m_timeOnSec;
	}

	public int getTimeOffMin() {
		return m_timeOffMin;
	}

	public int getTimeOffSec() {
		return m_timeOffSec;
	}

	/**
	 * Stored as given, so seconds of 60 or more are not carried into minutes.
	 */
	public void setOnTimes(int timeMin, int timeSec) {
		this.m_timeOnMin = timeMin;
		this.m_timeOnSec = timeSec;
	}

	public void setOffTimes(int timeMin, int timeSec) {
		this.m_timeOffMin = timeMin;
		this.m_timeOffSec = timeSec;
	}
	
	/**
	 * A count of zero or less returns an empty list.
	 */
	public static ArrayList<CustomRow> createListOfCustomRows(int numItems) {
		ArrayList<CustomRow> items = new ArrayList<>();

		for (int i = 0; i < numItems; ++i) {
			//40s/20s default work/rest intervals
			items.add(new CustomRow(40, 20));
		}
		return items;
	}
}
