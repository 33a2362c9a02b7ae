/*
 * Models one activity of a lesson, kept in the act table and keyed by act_id. It is built either
 * from a cursor over that table, which leaves content null until setContent, or from server JSON,
 * which also builds its top-level Content with parent id "-1". save and updateCenterAct both write
 * the Content through the same EachDBManager before the act row, and setSeqNum writes the new
 * order to the row before changing the field. Equality and hash use only actId.
 */
package cn.cyronex.iatt.education.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import java.io.Serializable;

import org.json.JSONObject;

public class Act implements Serializable {
    private String actId;
    private int seqNum;
    private String lessonId;
    private String actType;
    private Content content;

    /**
     * Reads only the act columns, so content stays null and save or updateCenterAct on such an
     * object needs setContent first.
     */
    public Act(Cursor cursor) {
        actId = cursor.getString(cursor.getColumnIndex("act_id"));
        lessonId = cursor.getString(cursor.getColumnIndex("lesson_id"));
        actType = cursor.getString(cursor.getColumnIndex("type"));
        seqNum = cursor.getInt(cursor.getColumnIndex("seq_num"));
    }

    /**
     * The lesson id comes from the caller, not the JSON, and the JSON key act_type maps to the
     * type column.
     */
    public Act(JSONObject json, String lessionId) {
        actId = json.optString("act_id");
        seqNum = json.optInt("seq_num");
        this.lessonId = lessionId;
        actType = json.optString("act_type");
        content = new Content(json, "-1", actId);
    }

    @Override
    public boolean equals(Object obj) {
        Act act = (Act) obj;
        if (getActId().equals(act.getActId())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return actId.hashCode();
    }

    public String getActId() {
        return actId;
    }

    public String getActType() {
        return actType;
    }

    public Content getContent() {
        return content;
    }


    public String getLessonId() {
        return lessonId;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public void save(JSONObject jsonObject, EachDBManager eachDBManager) {
        ContentValues cv = new ContentValues();
        cv.put("act_id", actId);
        cv.put("seq_num", seqNum);
        cv.put("lesson_id", lessonId);
        cv.put("type", actType);
        content.save(jsonObject, eachDBManager);
        eachDBManager.rawInsert("act", cv, "act_id = ?", new String[]{actId});
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Only seq_num is written, so other fields changed in memory stay unsaved.
     */
    public void setSeqNum(int Num, EachDBManager eachDBManager) {
        ContentValues cv = new ContentValues();
        cv.put("seq_num", Num);
        eachDBManager.updateTable("act", cv, "act_id = ?", new String[]{actId});
        this.seqNum = Num;
    }

    public void updateCenterAct(JSONObject json, EachDBManager eachDBManager) {
        seqNum = json.optInt("seq_num");
        actType = json.optString("act_type");
        // The content is refreshed with parent "-1", the same top-level parent the JSON
        // constructor gives it.
        content.updateCenterContent(actId, json, "-1", eachDBManager);
        ContentValues cv = new ContentValues();
        cv.put("seq_num", seqNum);
        cv.put("type", actType);
        eachDBManager.updateTable("act", cv, "act_id = ?", new String[]{actId});
    }
}
