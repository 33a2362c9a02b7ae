package cn.cyronex.iatt.community.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import org.json.JSONObject;

/**
 * 聊天消息. Types: "1" text, "2" image, "3" voice, "4" article link, "5" question link, "6" notice
 * link. States: "NORMAL", "CHEXIAO" (recalled), "PLAYED" (voice heard), "DEL" (deleted here only).
 * Two Msgs are equal when their message ids are equal.
 */
public class Msg {
    private String msgId;
    private String teamId;
    private String type;
    private String data;
    private String createrId;
    private long time;
    private String state;
    private String aqId;
    private int duration;
    private boolean playing;

    public Msg(Cursor cursor) {
        msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
        teamId = cursor.getString(cursor.getColumnIndex("team_id"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        data = cursor.getString(cursor.getColumnIndex("data"));
        createrId = cursor.getString(cursor.getColumnIndex("creater_id"));
        time = cursor.getLong(cursor.getColumnIndex("time"));
        state = cursor.getString(cursor.getColumnIndex("state"));
        aqId = cursor.getString(cursor.getColumnIndex("aq_id"));
        duration = cursor.getInt(cursor.getColumnIndex("duration"));
    }

    /**
     * A websocket push or an item of chatGet. Both carry the message id as "id", the team as
     * "toId" and the fields chatSave was posted with ("creatorNo", "articleId").
     */
    public Msg(JSONObject jsonObject) {
        msgId = jsonObject.optString("id");
        teamId = jsonObject.optString("toId");
        type = jsonObject.optString("type");
        data = jsonObject.optString("data");
        createrId = jsonObject.optString("creatorNo");
        time = jsonObject.optLong("createTime");
        state = jsonObject.optString("state", "NORMAL");
        aqId = jsonObject.optString("articleId");
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Msg && msgId.equals(((Msg) obj).getMsgId());
    }

    public String getAqId() {
        return aqId;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getData() {
        return data;
    }

    public int getDuration() {
        return duration;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getState() {
        return state;
    }

    public String getTeamId() {
        return teamId;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    //保存消息
    public void save(EachDBManager dbManager) {
        ContentValues cv = new ContentValues();
        cv.put("msg_id", msgId);
        cv.put("team_id", teamId);
        cv.put("type", type);
        cv.put("data", data);
        cv.put("creater_id", createrId);
        cv.put("time", time);
        cv.put("state", state);
        cv.put("aq_id", aqId);
        cv.put("duration", duration);
        dbManager.rawOnlyInsert("message", cv);
    }

    //语音时长(秒)
    public void setDuration(EachDBManager dbManager, int duration) {
        ContentValues cv = new ContentValues();
        cv.put("duration", duration);
        dbManager.updateTable("message", cv, "msg_id = ?", new String[]{msgId});
        this.duration = duration;
    }

    //撤回
    public void setChexiao(EachDBManager dbManager) {
        setState(dbManager, "CHEXIAO");
    }

    //语音已听
    public void setPlayed(EachDBManager dbManager) {
        setState(dbManager, "PLAYED");
    }

    // Only marks the row "DEL": the chat pages skip such rows, and Team.addMsg does not store a
    // message again once its row exists.
    public void delete(EachDBManager dbManager) {
        setState(dbManager, "DEL");
    }

    private void setState(EachDBManager dbManager, String state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        dbManager.updateTable("message", cv, "msg_id = ?", new String[]{msgId});
        this.state = state;
    }
}
