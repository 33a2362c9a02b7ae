/*
 * Holds one answer option of an activity's content item and moves it between server JSON and the
 * local "option" table. Either the JSON constructor or the cursor constructor fills the fields.
 * save inserts a new row, and update rewrites the row found by act id, content id and the seq held
 * before the update. The column names written by save match those read by the cursor constructor,
 * so a saved row can be read back.
 */
package cn.cyronex.iatt.education.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import org.json.JSONObject;

public class Option {
    private String actId;
    private String contentId;
    private int seqNum;
    private String dataType;
    private String data;

    /**
     * actId and contentId come from the caller, not from the JSON. A missing "seq" gives 0, and
     * missing strings give an empty string from optString.
     */
    public Option(JSONObject jsonObject,String contentId,String actId){
        this.actId = actId;
        this.contentId = contentId;
        this.seqNum = jsonObject.optInt("seq");
        if (jsonObject.has("dataType"))
            this.dataType = jsonObject.optString("dataType");
        else
            this.dataType = jsonObject.optString("data_type");
        this.data = jsonObject.optString("data");
    }

    /**
     * The cursor must already be on a row that has all five columns.
     */
    public Option(Cursor cursor){
        this.actId = cursor.getString(cursor.getColumnIndex("act_id"));
        this.contentId = cursor.getString(cursor.getColumnIndex("content_id"));
        this.seqNum = cursor.getInt(cursor.getColumnIndex("seq_num"));
        this.dataType = cursor.getString(cursor.getColumnIndex("option_data_type"));
        this.data = cursor.getString(cursor.getColumnIndex("option_data"));
    }
    public void save(EachDBManager dbManager){
        ContentValues optionCv = new ContentValues();
        optionCv.put("act_id", actId);
        optionCv.put("content_id", contentId);
        optionCv.put("seq_num", seqNum);
        optionCv.put("option_data_type", dataType);
        optionCv.put("option_data", data);
        dbManager.rawOnlyInsert("option", optionCv);
    }

    /**
     * 更新option的数据类型、数据和序号
     */
    public void update(JSONObject jsonObject, EachDBManager dbManager) {
        // Accepts either "dataType" or "data_type", as the constructor does.
        if (jsonObject.has("dataType"))
            this.dataType = jsonObject.optString("dataType");
        else
            this.dataType = jsonObject.optString("data_type");
        this.data = jsonObject.optString("data");
        int storedSeq = seqNum;
        // A missing "seq" sets the seq to 0, and the matched row is moved to 0 as well.
        this.seqNum = jsonObject.optInt("seq");
        ContentValues optionCv = new ContentValues();
        optionCv.put("option_data_type", dataType);
        optionCv.put("option_data", data);
        optionCv.put("seq_num", seqNum);
        // The match uses the seq stored for this option, so the row also takes a new seq.
        dbManager.updateTable("option", optionCv, "act_id = ? and content_id = ? and seq_num = ?", new String[]{actId, contentId, storedSeq + ""});
    }

    public String getActId() {
        return actId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getData() {
        return data;
    }

    public String getDataType() {
        return dataType;
    }

    public int getSeqNum() {
        return seqNum;
    }
}
