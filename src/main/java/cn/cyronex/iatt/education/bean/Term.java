/*
 * Holds one term's id, name, start date and end date, loaded from a local "term" row or from
 * server JSON. save writes it into the same columns the cursor constructor reads.
 */
package cn.cyronex.iatt.education.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import org.json.JSONObject;

public class Term {
    private String termId;
    private String termName;
    private long termStaDate;
    private long termEndDate;

    public Term(Cursor cursor){
        this.termId = cursor.getString(cursor.getColumnIndex("term_id"));
        this.termName = cursor.getString(cursor.getColumnIndex("term_name"));
        this.termStaDate = cursor.getLong(cursor.getColumnIndex("start_date"));
        this.termEndDate = cursor.getLong(cursor.getColumnIndex("end_date"));
    }

    public Term(JSONObject jsonObject){
        this.termId = jsonObject.optString("termId");
        this.termName = jsonObject.optString("termName");
        // Dates are kept as the raw longs from the JSON. A missing "startDate" or "endDate" gives
        // 0.
        this.termStaDate = jsonObject.optLong("startDate");
        this.termEndDate = jsonObject.optLong("endDate");
    }

    public long getTermEndDate() {
        return termEndDate;
    }

    public String getTermId() {
        return termId;
    }

    public String getTermName() {
        return termName;
    }

    public long getTermStaDate() {
        return termStaDate;
    }

    /**
     * Inserts a new row. The JSON keys termId, startDate and endDate map to the columns term_id,
     * start_date and end_date.
     */
    public void save(EachDBManager dbManager){
        ContentValues cv = new ContentValues();
        cv.put("term_id", termId);
        cv.put("term_name", termName);
        cv.put("start_date", termStaDate);
        cv.put("end_date", termEndDate);
        dbManager.rawOnlyInsert("term", cv);
    }
}
