package com.quatania.timerv2;

/**
 * One entry per saved workout. m_isBasicWorkout tells which table m_rowId refers to.
 */
public class SaveCustomRow {
    /* This class object will hold relevant information saved from the basic table or custom table.
    *  An arraylist consisting of these objects will be used by the SaveCustomAdapter class to
    *  display relevant information for every saved round
    * */
    private boolean m_isBasicWorkout;
    private int m_rowId;
    private int m_rounds;
    private String m_intervalInfo;
    private String m_workoutName;

    public SaveCustomRow(boolean isBasicWorkout, int rowId, int rounds, String workoutName, String intervalInfo)
    {
        m_isBasicWorkout = isBasicWorkout;
        m_rowId = rowId;
        m_rounds = rounds;
        m_intervalInfo = intervalInfo;
        m_workoutName = workoutName;
    }

    public boolean isBasicWorkout(){
        return m_isBasicWorkout;
    }
    public int getRowId(){
        return m_rowId;
    }
    public int getNumRounds(){
        return m_rounds;
    }
    public String getIntervalInfo(){
        return m_intervalInfo;
    }
    public String getWorkoutName(){
        return m_workoutName;
    }

    /**
     * The row id and type never change. Only the displayed fields are refreshed after an edit.
     */
    public void updateWorkoutInfo(int rounds, String intervalInfo, String workoutName){
        m_rounds = rounds;
        m_intervalInfo = intervalInfo;
        m_workoutName = workoutName;
    }
}
