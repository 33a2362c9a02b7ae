/*
 * Holds a class period with its start and end times, built from a local "period" row or from
 * server JSON and written back with save.
 */
package cn.cyronex.iatt.education.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import org.json.JSONObject;

public class Period {
    private int periodId;
    private String startTime;
    private String endTime;
    public Period(Cursor cursor){
        periodId = cursor.getInt(cursor.getColumnIndex("period_id"));
        // Times are cut to their first five characters, so "08:00:00" becomes "08:00". A stored
        // string shorter than five characters throws StringIndexOutOfBoundsException.
        startTime = cursor.getString(cursor.getColumnIndex("start_time")).substring(0,5);
        endTime = cursor.getString(cursor.getColumnIndex("end_time")).substring(0,5);
    }

    public Period(JSONObject jsonObject){
     periodId = jsonObject.optInt("periodId");
     // The JSON times are cut the same way. A missing key gives an empty string, which also throws
     // here.
     startTime = jsonObject.optString("startTime").substring(0,5);
     endTime = jsonObject.optString("endTime").substring(0,5);
    }

    public String getEndTime() {
        return endTime;
    }

    public int getPeriodId() {
        return periodId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void save(EachDBManager dbManager){
        ContentValues cv = new ContentValues();
        cv.put("period_id",periodId);
        cv.put("start_time",startTime);
        cv.put("end_time",endTime);
        dbManager.rawOnlyInsert("period",cv);
    }
}
