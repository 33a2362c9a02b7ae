/*
 * Holds a classroom's id, name and note, read either from a cursor over the classroom table or
 * from server JSON under camel-case keys. save writes the three fields back, through
 * rawOnlyInsert, to the same snake-case columns the cursor constructor reads.
 */
package cn.cyronex.iatt.education.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import org.json.JSONObject;

public class ClassRoom {
    private String classRoomId;
    private String classRoomName;
    private String note;

    public ClassRoom(Cursor cursor) {
        classRoomId = cursor.getString(cursor.getColumnIndex("classroom_id"));
        classRoomName = cursor.getString(cursor.getColumnIndex("classroom_name"));
        note = cursor.getString(cursor.getColumnIndex("note"));
    }

    public ClassRoom(JSONObject json) {
        // Keys missing from the JSON become empty strings through optString and are saved that
        // way.
        classRoomId = json.optString("classroomId");
        classRoomName = json.optString("classroomName");
        note = json.optString("note");
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public String getClassRoomName() {
        return classRoomName;
    }

    public String getNote() {
        return note;
    }
    public void save(EachDBManager eachDBManager) {
        ContentValues cv = new ContentValues();
        cv.put("classroom_id", classRoomId);
        cv.put("classroom_name", classRoomName);
        cv.put("note", note);
        eachDBManager.rawOnlyInsert("classroom", cv);
    }
}
