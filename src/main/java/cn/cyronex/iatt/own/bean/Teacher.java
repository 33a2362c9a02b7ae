/*
 * Holds one teacher's profile as seven strings. The profile is filled either from a database row
 * or from a JSON object, and save writes it back as a row of the "teacher" table. The column names
 * save writes are the same ones the Cursor constructor reads, so a saved teacher can be rebuilt
 * from a query on that table.
 */
package cn.cyronex.iatt.own.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import org.json.JSONObject;

public class Teacher {
    private String teacherId;
    private String truename;
    private String nickname;
    private String sex;
    private String headPicUrl;
    private String school;
    private String company;

    /**
     * Reads the row the cursor currently points at, so the caller must position the cursor first.
     * getColumnIndex gives -1 for a column the query did not select.
     */
    public Teacher(Cursor cursor) {
        teacherId = cursor.getString(cursor.getColumnIndex("id"));
        truename = cursor.getString(cursor.getColumnIndex("name"));
        nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        sex = cursor.getString(cursor.getColumnIndex("sex"));
        headPicUrl = cursor.getString(cursor.getColumnIndex("head_pic_url"));
        school = cursor.getString(cursor.getColumnIndex("school"));
        company = cursor.getString(cursor.getColumnIndex("company"));
    }

    public Teacher(JSONObject jsonObject) {
        teacherId = jsonObject.optString("teacherNo");
        // optString yields an empty string for an absent key, so lastName "A" and firstName "B"
        // give "AB", and both absent give an empty name.
        truename = jsonObject.optString("lastName") + jsonObject.optString("firstName");
        nickname = jsonObject.optString("nickname");
        // optInt yields 0 for an absent or non-numeric gender, so only a value of 1 selects the
        // first string and every other value selects the second.
        sex = jsonObject.optInt("gender") == 1 ? "女" : "男";
        headPicUrl = jsonObject.optString("headImg");
        school = jsonObject.optString("SCHOOL");
        company = jsonObject.optString("groupName");
    }

    public String getCompany() {
        return company;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSchool() {
        return school;
    }

    public String getSex() {
        return sex;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTruename() {
        return truename;
    }

    public void save(EachDBManager dbManager) {
        ContentValues values = new ContentValues();
        values.put("id", teacherId);
        values.put("name", truename);
        values.put("nickname", nickname);
        values.put("sex", sex);
        values.put("head_pic_url", headPicUrl);
        values.put("school", school);
        values.put("company", company);
        dbManager.rawInsert("teacher", values, null, null);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
