package cn.cyronex.iatt.community.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import org.json.JSONObject;

/**
 * 小组成员. A member is one teacher in one team, so two Members are equal when both the team id and
 * the teacher id match. save() writes the columns the Cursor constructor reads.
 */
public class Member {
    private String teamId;
    private String teacherId;
    private String truename;
    private String nickname;
    private String headUrl;
    private String department;
    private String clazz;

    public Member(Cursor cursor) {
        teamId = cursor.getString(cursor.getColumnIndex("team_id"));
        teacherId = cursor.getString(cursor.getColumnIndex("teacher_id"));
        truename = cursor.getString(cursor.getColumnIndex("truename"));
        nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        headUrl = cursor.getString(cursor.getColumnIndex("head_url"));
        department = cursor.getString(cursor.getColumnIndex("department"));
        clazz = cursor.getString(cursor.getColumnIndex("clazz"));
    }

    /**
     * An item of the "members" array of syncTeam. The name is built like Teacher's: family name
     * first, no separator. "statusId" is read by the callers, not here.
     */
    public Member(JSONObject jsonObject) {
        teamId = jsonObject.optString("teamId");
        teacherId = jsonObject.optString("teacherNo");
        truename = jsonObject.optString("lastName") + jsonObject.optString("firstName");
        nickname = jsonObject.optString("nickname");
        headUrl = jsonObject.optString("headImg");
        department = jsonObject.optString("department");
        clazz = jsonObject.optString("clazz");
    }

    @Override
    public boolean equals(Object obj) {
        Member member = (Member) obj;
        return teamId.equals(member.getTeamId()) && teacherId.equals(member.getTeacherId());
    }

    public String getClazz() {
        return clazz;
    }

    public String getDepartment() {
        return department;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTruename() {
        return truename;
    }

    //保存或更新成员
    public void save(EachDBManager dbManager) {
        ContentValues cv = new ContentValues();
        cv.put("team_id", teamId);
        cv.put("teacher_id", teacherId);
        cv.put("truename", truename);
        cv.put("nickname", nickname);
        cv.put("head_url", headUrl);
        cv.put("department", department);
        cv.put("clazz", clazz);
        dbManager.rawInsert("member", cv, "team_id = ? and teacher_id = ?", new String[]{teamId, teacherId});
    }

    public void delete(EachDBManager dbManager) {
        dbManager.deleteTable("member", "team_id = ? and teacher_id = ?", new String[]{teamId, teacherId});
    }
}
