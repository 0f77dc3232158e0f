package com.quatania.timerv2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Two tables. The custom table stores each round as a work column Wn and a rest column Rn, for n
 * from 1 to 100.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	
	//static variables
	private static final int DATABASE_VERSION = 1;
		
	//database name
	private static final String DATABASE_NAME = "customRoundsDatabase";
	
	//database table names
	public static final String BASIC_TABLE_NAME = "basictable";
	public static final String CUSTOM_TABLE_NAME = "customtable";
	
	//table column names
	public static final String BASIC_WORKOUT_NAME = "basicnames";
	public static final String BASIC_NUM_ROUNDS = "numrounds";
	public static final String BASIC_TIME_ON = "timeon";
	public static final String BASIC_TIME_OFF = "timeoff";
	public static final String BASIC_WORKOUT_ID = "basicid";

	public static final String CUSTOM_WORKOUT_NAME = "customnames";
	public static final String CUSTOM_NUM_ROUNDS = "customnumrounds";
	public static final String CUSTOM_WORKOUT_ID = "customid";

	private static final String CREATE_TABLE_BASIC = "CREATE TABLE "
			+ BASIC_TABLE_NAME + "(" + BASIC_WORKOUT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
			BASIC_WORKOUT_NAME + " TEXT," + BASIC_NUM_ROUNDS + " INTEGER,"
			+ BASIC_TIME_ON + " INTEGER," + BASIC_TIME_OFF + " INTEGER" + ")";
	
	/*
	 * Creates the TABLE string for creating the custom table. Each round holds an ON time and 
	 * OFF time separately, which is why there is 200 entries (for supporting up to 100 rounds).
	 */
	private static String createCustomTableString() {
		String returnString = "CREATE TABLE " + CUSTOM_TABLE_NAME + " ("
					+ CUSTOM_WORKOUT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ CUSTOM_WORKOUT_NAME + " TEXT,"
					+ CUSTOM_NUM_ROUNDS + " INTEGER,";
		// 100 pairs make 200 round columns, plus id, name and count. Only the last pair skips the
		// trailing comma.
		for (int i = 1; i <= 100; ++i) {
			returnString = returnString + "W" + i + " INTEGER DEFAULT NULL,"
								+ "R" + i + " INTEGER DEFAULT NULL";
			//ensure last round does not add a comma to statement
			if (i != 100) {
				returnString += ",";
			}
		}
		returnString += ")";
		return returnString;
	}
			
	public DatabaseHandler(Context context) {
		// SQLiteOpenHelper runs onCreate only when the database file is first made. Changes to the
		// table strings need a version change handled in onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_BASIC);
		db.execSQL(createCustomTableString());
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/*
	 * provide an int[] representing the custom workout rounds
	 * returns an int[] representing work, rest times for each round
	 * 
	 * returns 0-length int array if id does not exist or no entries for 
	 * work/rest times exist
	 */
	public int[] getCustomGetTimeArray(int id) {
		int[] customArray;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(CUSTOM_TABLE_NAME, null, CUSTOM_WORKOUT_ID + " = ?", 
									   new String[] { String.valueOf(id) }, 
										null, null, null, "1");
		//determine number of rounds to retrieve times on/off
		int numRounds = getCustomNumOfRounds(id);
		int sizeOfArray = numRounds * 2;

		if (sizeOfArray > 0) {
			cursor.moveToFirst();
			customArray = new int[sizeOfArray];
			for (int i = 0; i < (sizeOfArray / 2); ++i) {
				// The array layout is [W1, R1, W2, R2, ...], so round i+1 fills indexes 2i and
				// 2i+1.
				customArray[2 * i] = cursor.getInt(cursor.getColumnIndex("W" + (i + 1)));
				customArray[(2 * i) + 1] = cursor.getInt(cursor.getColumnIndex("R" + (i + 1)));
			}
			//clean up and return array
			cursor.close();
			db.close();
			return customArray;
		} else {
			cursor.close();
			customArray = new int[0];
		}
		return customArray;
	}
	
	/*
	 * retrieve number of rounds stored in the custom table
	 * used in method above to determine work/rest times in array
	 * 
	 * returns -1 if the ID does not exist within database values
	 */
	public int getCustomNumOfRounds(int id) {
		// Counts consecutive filled pairs from W1/R1 and stops at the first pair where either
		// value is null or its column is missing (after pair 100). For example, if W1 to W3 are set
		// and W4 is null, this returns 3. The stored count column is not read.
		int numberRounds = 1;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(CUSTOM_TABLE_NAME, null,  CUSTOM_WORKOUT_ID + " = ?",
										new String[] { String.valueOf(id) }, null, null, null, "1");
		int workIndex = 0;
		int restIndex = 0;
		//only enter loop if ID row exists
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			workIndex = cursor.getColumnIndex("W" + numberRounds);
			restIndex = cursor.getColumnIndex("R" + numberRounds);
			
			while (workIndex != -1 && restIndex != -1 && !cursor.isNull(workIndex) && !cursor.isNull(restIndex)) {
				++numberRounds;
				workIndex = cursor.getColumnIndex("W" + numberRounds);
				restIndex = cursor.getColumnIndex("R" + numberRounds);
			}
			cursor.close();
			// numberRounds ends one past the last filled pair.
			return numberRounds - 1;
		} else {
			cursor.close();
			db.close();
			return -1;
		}
	}
	
		/*
	 * updates the custom rounds table
	 * 
	 * id: id number in custom workouts rounds database
	 * 
	 * newRoundTimes: an int[] with every two ints representing
	 * the work-rest repetitions within this round
	 */
	public void updateCustomRounds(int id, int[] newRoundTimes, String roundName) {
		// Read first, so rounds left over from a longer workout can be nulled below.
		int previousNumOfRounds = getCustomNumOfRounds(id);

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 1; i <= (newRoundTimes.length / 2); ++i) {
			values.put("W" + i, newRoundTimes[((i - 1) * 2)]);
			values.put("R" + i, newRoundTimes[((i - 1) * 2) + 1]);
		}
		//if previous number of rounds is greater than current, store nulls in tail rounds
		if (previousNumOfRounds > (newRoundTimes.length / 2)) {
			for (int i = (newRoundTimes.length / 2) + 1; i <= previousNumOfRounds; ++i) {
				values.putNull("W" + i);
				values.putNull("R" + i);
			}
		}
		values.put(CUSTOM_NUM_ROUNDS, newRoundTimes.length / 2);
		values.put(CUSTOM_WORKOUT_NAME, roundName);
		
		db.update(CUSTOM_TABLE_NAME, values, CUSTOM_WORKOUT_ID + " = ?" , 
									  new String[] { String.valueOf(id) });
		db.close();
	}
	
		/*
	 * provide a times[] representing work/rest rounds in seconds
	 * to be stored in custom rounds database
	 * 
	 * if this is a new entry the return value is the database row ID;
	 * returns -1 if there was an unknown error
	 */
	public long saveNewCustomRound(String nameOfEntry, int[] times) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put(CUSTOM_WORKOUT_NAME, nameOfEntry);
		// An odd trailing value in times is ignored.
		values.put(CUSTOM_NUM_ROUNDS, times.length / 2);
		//W[n] represents work time of the [n]th entry
		//R[n] represents rest time of the [n]th entry
		for (int i = 1; i <= (times.length / 2); ++i) {
			values.put("W" + i, times[((i - 1) * 2)]);
			values.put("R" + i, times[((i - 1) * 2) + 1]);
		}
		
		// SQLiteDatabase.insert returns -1 on failure.
		long returnValue = db.insert(CUSTOM_TABLE_NAME, null, values);
		db.close();
		return returnValue;
	}
	
		/*
	 * deletes entry based on specific table row and ID
	 */
	public void deleteRow(int rowID, boolean isBasicWorkout) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		if (isBasicWorkout) {
			db.delete(BASIC_TABLE_NAME, "basicid = ?", new String[] { String.valueOf(rowID) });
		} else {
			db.delete(CUSTOM_TABLE_NAME, "customid = ?", new String[] { String.valueOf(rowID) });
		}
		db.close();
	}
	
		/**
		 * For a basic workout, copies its settings into the "BasicPreferences" preferences. For a
		 * custom workout, copies its times into custom row 1 and sets that row's name to null.
		 */
		public void updateCurrentWorkout(int id, boolean isBasicWorkout, Context context) {
		SQLiteDatabase db = this.getReadableDatabase();
		if (isBasicWorkout) {
			String[] tableColumns = { BASIC_NUM_ROUNDS, BASIC_TIME_ON, BASIC_TIME_OFF };
			Cursor cursor = db.query(BASIC_TABLE_NAME, tableColumns, BASIC_WORKOUT_ID + " = ?",
					new String[] { String.valueOf(id) },
					null, null, null, "1");
			
			cursor.moveToFirst();
			// Stored in seconds and split here. For example, 95 gives timeOnMin 1 and timeOnSec
			// 35.
			int timeOn = cursor.getInt(cursor.getColumnIndex(BASIC_TIME_ON));
			int timeOff = cursor.getInt(cursor.getColumnIndex(BASIC_TIME_OFF));
			//will always retrieve only a single row
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"BasicPreferences", Context.MODE_PRIVATE).edit();
			editor.putInt("rounds", cursor.getInt(cursor.getColumnIndex(BASIC_NUM_ROUNDS)));
			editor.putInt("timeOnSec", timeOn % 60);
			editor.putInt("timeOnMin", timeOn / 60);
			editor.putInt("timeOffSec", timeOff % 60);
			editor.putInt("timeOffMin", timeOff / 60);
			// commit writes synchronously before returning.
			editor.commit();
			
			cursor.close();
		} else {
			updateCustomRounds(1, getCustomGetTimeArray(id), null);
		}
		db.close();
	}
	
	/*
	 * returns the workout name of workout chosen from database
	 * most useful for customnumbers
	 */
	public String getWorkoutName(boolean isBasicWorkout, int workoutID) {
		// For a basic workout, the empty string is returned.
		String workoutName = "";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;
		if (isBasicWorkout) {
			//nothing
		} else {
			cursor = db.query(CUSTOM_TABLE_NAME, new String[] { CUSTOM_WORKOUT_NAME }, 
					CUSTOM_WORKOUT_ID + " = ?", new String[] { String.valueOf(workoutID) },
					null, null, null, "1");
			cursor.moveToFirst();
			workoutName = cursor.getString(cursor.getColumnIndex(CUSTOM_WORKOUT_NAME));
			cursor.close();
		}
		db.close();
		return workoutName;
	}
	
	/*
	 * returns the number of rows within the chosen table
	 */
	public long getRowCount(boolean basicTable) {
		SQLiteDatabase db = this.getReadableDatabase();
		long size = 0;
		if (basicTable) {
			size = DatabaseUtils.queryNumEntries(db, BASIC_TABLE_NAME);
		} else {
			size = DatabaseUtils.queryNumEntries(db, CUSTOM_TABLE_NAME);
		}
		db.close();
		return size;
	}
}
