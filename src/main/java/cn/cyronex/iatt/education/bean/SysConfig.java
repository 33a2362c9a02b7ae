/*
 * Holds system settings read from a cursor row. Only the current term id and the timeout come from
 * the database; the refresh intervals are fixed values in milliseconds.
 */
package cn.cyronex.iatt.education.bean;

import android.database.Cursor;

public class SysConfig {
    private String currTermId;
    /**
     * 24*3600*1000 is 86,400,000 ms, one day; this interval is used for terms, periods, classrooms
     * and courses.
     */
    private long termRefresh = 24*3600*1000l;
    private long periodRefresh = 24*3600*1000l;
    private long classRoomRefresh = 24*3600*1000l;
    private long courseRefresh = 24*3600*1000l;
    /**
     * 5*60*1000 is 300,000 ms, five minutes, so lessons refresh far more often than the rest.
     */
    private long lessonRefresh = 5*60*1000l;
    private long timeOut;

    public SysConfig(Cursor cursor){
        currTermId = cursor.getString(cursor.getColumnIndex("curr_term_id"));
        timeOut = cursor.getLong(cursor.getColumnIndex("time_out"));
    }

    public long getClassRoomRefresh() {
        return classRoomRefresh;
    }

    public long getCourseRefresh() {
        return courseRefresh;
    }

    public String getCurrTermId() {
        return currTermId;
    }

    public long getLessonRefresh() {
        return lessonRefresh;
    }

    public long getPeriodRefresh() {
        return periodRefresh;
    }

    public long getTermRefresh() {
        return termRefresh;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }
}
