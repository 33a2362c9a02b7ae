/*
 * Holds one team notice, built from a row of the notice table or from a server object. It saves
 * itself back with the same six columns the Cursor constructor reads. Team keeps notices in lists
 * and relies on equals to skip a duplicate when older pages are added.
 */
package cn.cyronex.iatt.community.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import org.json.JSONObject;

/**
 * 小组通知. The server sends notices as articles of type NOTICE whose "data" is the notice text.
 * Two Notices are equal when their ids are equal.
 */
public class Notice {
    /**
     * Static slot shared across the app, null until some code assigns it.
     */
    public static Notice current;
    private String noticeId;
    private String teamId;
    private String title;
    private String data;
    private String createrName;
    private long time;

    public Notice(Cursor cursor) {
        noticeId = cursor.getString(cursor.getColumnIndex("notice_id"));
        teamId = cursor.getString(cursor.getColumnIndex("team_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        data = cursor.getString(cursor.getColumnIndex("data"));
        createrName = cursor.getString(cursor.getColumnIndex("creater_name"));
        time = cursor.getLong(cursor.getColumnIndex("time"));
    }

    public Notice(JSONObject jsonObject) {
        // Unlike Article, the team id is read from the JSON itself rather than passed in by the
        // caller.
        noticeId = jsonObject.optString("articleId");
        teamId = jsonObject.optString("teamId");
        title = jsonObject.optString("title");
        data = jsonObject.optString("data");
        createrName = jsonObject.optString("createrName");
        time = jsonObject.optLong("createTime");
    }

    @Override
    public boolean equals(Object obj) {
        // Reads the other Notice's private field directly; this notice's id must not be null.
        return obj instanceof Notice && noticeId.equals(((Notice) obj).noticeId);
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getData() {
        return data;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void save(EachDBManager dbManager) {
        ContentValues cv = new ContentValues();
        cv.put("notice_id", noticeId);
        cv.put("team_id", teamId);
        cv.put("title", title);
        cv.put("data", data);
        cv.put("creater_name", createrName);
        cv.put("time", time);
        // The notice_id clause and this notice's id are passed to rawInsert to identify this
        // notice's row.
        dbManager.rawInsert("notice", cv, "notice_id = ?", new String[]{noticeId});
    }
}
