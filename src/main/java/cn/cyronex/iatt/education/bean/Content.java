/*
 * Models one content node of an activity, stored in the content table under act_id and content_id;
 * p_id links a child to its parent content, and top-level nodes carry "-1" from Act. A node of
 * type "4" has child contents taken from the JSON items array, and a node of type "2" has options
 * from the options array; save and updateCenterContent recurse into these. The child and option
 * lists are loaded from the database on first use and then cached in the fields, and save and
 * updateCenterContent append newly written rows to the same caches. Statistics such as scoreRate,
 * replyRate and markCnt live only in memory and start at zero.
 */
package cn.cyronex.iatt.education.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.bean.DataResource;
import cn.cyronex.iatt.main.utils.EachDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content {
    private String contentId;
    private int seqNum;
    private int score;
    /**
     * The content body as a type and data pair, with the file-name trimming described at the JSON
     * constructor.
     */
    private DataResource data;
    private String allowMult;
    private String type;
    private String pId;
    /**
     * For choice content its data is a string of '1' flags, one per option letter, as read by
     * getCorrectsAbc.
     */
    private DataResource correct;
    private int scoreRate = 0;
    private int optionNum;
    private int replyRate = 0;
    private int markCnt = 0;
    private String actId;
    /**
     * Null until first loaded or saved, then the one cache shared by getOption, getOptions, save
     * and updateCenterContent.
     */
    private List<Option> options;
    /**
     * Null until first loaded or saved, then the one cache shared by getContent, getContents, save
     * and updateCenterContent.
     */
    private List<Content> contents;


    /**
     * Reads every column save writes, but not the child or option lists, which load on first use.
     */
    public Content(Cursor cursor) {
        actId = cursor.getString(cursor.getColumnIndex("act_id"));
        contentId = cursor.getString(cursor.getColumnIndex("content_id"));
        seqNum = cursor.getInt(cursor.getColumnIndex("seq_num"));
        type = cursor.getString(cursor.getColumnIndex("content_type"));
        data = new DataResource(cursor.getString(cursor.getColumnIndex("content_data_type")),
                cursor.getString(cursor.getColumnIndex("content_data")));
        allowMult = cursor.getString(cursor.getColumnIndex("allowMult"));
        score = cursor.getInt(cursor.getColumnIndex("score"));
        correct = new DataResource(cursor.getString(cursor.getColumnIndex("correct_data_type")),
                cursor.getString(cursor.getColumnIndex("correct_data")));
        pId = cursor.getString(cursor.getColumnIndex("p_id"));
        optionNum = cursor.getInt(cursor.getColumnIndex("option_num"));
    }

    public Content(JSONObject json, String pId, String actId) {
        contentId = json.optString("content_id");
        // Values ending in .pptx or .xlsx, in any letter case, lose their last character, so
        // "deck.PPTX" is kept as "deck.PPT" and "a.xlsx" as "a.xls". Other values are kept whole.
        String dataValue = json.optString("content_data").toLowerCase().endsWith(".pptx") ||
                json.optString("content_data").toLowerCase().endsWith(".xlsx") ? json
                .optString("content_data").substring(0, json.optString("content_data").length() - 1) : json
                .optString("content_data");
        data = new DataResource(json.optString("content_data_type"), dataValue);
        // The JSON key is seq while the column is seq_num.
        seqNum = json.optInt("seq");
        type = json.optString("content_type");
        allowMult = json.optString("allow_mult");
        String dataType = "1";
        if (json.has("correct_data_type")) {
            dataType = json.optString("correct_data_type");
        }
        correct = new DataResource(dataType, json.optString("correct_data"));
        optionNum = json.optInt("option_num");
        score = json.optInt("score");
        this.actId = actId;
        this.pId = pId;
    }

    public String getActId() {
        return actId;
    }

    public String getAllowMult() {
        return allowMult;
    }

    /**
     * Finds a child by content id in the cached list. It returns null if none matches and, since
     * the loop does not stop early, the last match if ids repeat.
     */
    public Content getContent(EachDBManager eachDBManager, String contentId) {
        if (contents == null) {
            contents = new ArrayList<>();
            // load all child contents so the cache is complete for later lookups
            Cursor cursor = eachDBManager.rawQuery("content", null, "p_id = ? and act_id = ?",
                    new String[]{this.contentId, actId}, null, null);
            while (cursor.moveToNext()) {
                contents.add(new Content(cursor));
            }
            cursor.close();
        }
        Content content = null;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getContentId().equals(contentId)) {
                content = contents.get(i);
            }
        }
        return content;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Returns the cached list itself, not a copy, sorted ascending by seqNum. Callers that modify
     * it change the cache. Synchronized like Course.getLessons: the statAct callback sorts it off
     * the UI thread while the list rows sort it too.
     */
    public synchronized List<Content> getContents(EachDBManager eachDBManager) {
        if (contents == null) {
            contents = new ArrayList<>();
            Cursor cursor = eachDBManager.rawQuery("content", null, "p_id = ? and act_id = ?",
                    new String[]{contentId, actId}, null, null);
            while (cursor.moveToNext()) {
                contents.add(new Content(cursor));
            }
            cursor.close();
        }
        // The sort runs on every call, not only after loading, so children appended by save or
        // updateCenterContent come back in order. Entries with equal seqNum keep their relative
        // order, since Collections.sort is stable.
        Collections.sort(contents, new Comparator<Content>() {
            @Override
            public int compare(Content content, Content t1) {
                if (content.getSeqNum() > t1.getSeqNum()) {
                    return 1;
                } else if (content.getSeqNum() == t1.getSeqNum()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return contents;
    }

    public DataResource getCorrect() {
        return correct;
    }

    /**
     * Same mapping as Answer.getCorrectAbc, applied to the correct data. For example, "1001" gives
     * "AD". The result holds only the letters.
     */
    public String getCorrectsAbc() {
        char ch[] = new char[7];
        int index = 0;
        for (int i = 0; i < correct.getData().length() && i < 6; i++) {
            if (correct.getData().charAt(i) == '1') {
                ch[index++] = (char) ('A' + i);
            }
        }
        ch[index] = '\0';
        return new String(ch, 0, index);
    }

    public DataResource getData() {
        return data;
    }

    public int getMarkCnt() {
        return markCnt;
    }

    /**
     * Matches on the option's seqNum, not its position in the list, loading the cache first if
     * needed. It returns null when no option has that number and the last one if several do.
     */
    public Option getOption(int Num, EachDBManager eachDBManager) {
        if (options == null) {
            options = new ArrayList<>();
            Cursor cursor = eachDBManager.rawQuery("option", null, "content_id = ? and act_id = ?",
                    new String[]{contentId, actId}, null, null);
            while (cursor.moveToNext()) {
                options.add(new Option(cursor));
            }
            cursor.close();
        }
        Option option = null;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getSeqNum() == Num)
                option = options.get(i);
        }
        return option;
    }

    public int getOptionNum() {
        return optionNum;
    }

    /**
     * Like getContents, returns the cached list itself, sorted again ascending by seqNum on each
     * call.
     */
    public List<Option> getOptions(EachDBManager eachDBManager) {
        if (options == null) {
            options = new ArrayList<>();
            Cursor cursor = eachDBManager.rawQuery("option", null, "content_id = ? and act_id = ?", new String[]{contentId, actId},
                    null, null);
            while (cursor.moveToNext()) {
                options.add(new Option(cursor));
            }
            cursor.close();
        }
        Collections.sort(options, new Comparator<Option>() {
            @Override
            public int compare(Option option, Option t1) {
                if (option.getSeqNum() > t1.getSeqNum()) {
                    return 1;
                } else if (option.getSeqNum() == t1.getSeqNum()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return options;
    }

    public int getReplyRate() {
        return replyRate;
    }

    public int getScore() {
        return score;
    }

    public int getScoreRate() {
        return scoreRate;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public String getType() {
        return type;
    }

    public String getpId() {
        return pId;
    }

    /**
     * Inserts this row, then writes the children or options found in jsonObject, so jsonObject
     * should be the JSON this node was built from. Each row written is also appended to the cache,
     * so later getters skip the database.
     */
    public void save(JSONObject jsonObject, EachDBManager eachDBManager) {
        ContentValues cv = new ContentValues();
        cv.put("act_id", actId);
        cv.put("content_id", contentId);
        cv.put("seq_num", seqNum);
        cv.put("content_type", type);
        cv.put("content_data_type", data.getType());
        cv.put("content_data", data.getData());
        cv.put("allowMult", allowMult);
        cv.put("correct_data_type", correct.getType());
        cv.put("correct_data", correct.getData());
        cv.put("score", score);
        cv.put("p_id", pId);
        cv.put("option_num", optionNum);
        eachDBManager.rawOnlyInsert("content", cv);
        // Type "4" needs an items array, because optJSONArray returns null when the key is absent
        // and items.length() would then throw.
        if (type.equals("4")) {
            if (contents == null) {
                contents = new ArrayList<>();
            }
            JSONArray items = jsonObject.optJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject json = items.optJSONObject(i);
                // Children take this node's contentId as their p_id and share its actId. Each
                // child's save recurses into its own items or options.
                Content content = new Content(json, contentId, actId);
                content.save(json, eachDBManager);
                contents.add(content);
            }
        } else if (type.equals("2") && jsonObject.has("options") && jsonObject.optJSONArray("options").length() > 0) {
            if (options == null) {
                options = new ArrayList<>();
            }
            JSONArray array = jsonObject.optJSONArray("options");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                Option option = new Option(json, contentId, actId);
                option.save(eachDBManager);
                options.add(option);
            }
        }
    }

    public void setMarkCnt(int markCnt) {
        this.markCnt = markCnt;
    }

    public void setReplyRate(int replyRate) {
        this.replyRate = replyRate;
    }

    public void setScoreRate(int rate) {
        scoreRate = rate;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Updates this row in place, keyed by the contentId field and the given actId, then pushes the
     * changes down to the children or options, saving the ones new on the server.
     */
    public void updateCenterContent(String actId, JSONObject json, String pid, EachDBManager
            eachDBManager) {
        seqNum = json.optInt("seq");
        type = json.optString("content_type");
        String dataValue = json.optString("content_data").toLowerCase().endsWith(".pptx") ||
                json.optString("content_data").toLowerCase().endsWith(".xlsx") ? json.optString
                ("content_data").substring(0, json.optString("content_data").length() - 1) : json
                .optString("content_data");
        data = new DataResource(json.optString("content_data_type"), dataValue);
        allowMult = json.optString("allow_mult");
        // Unlike the JSON constructor, a missing correct_data_type is not defaulted to "1" here,
        // so optString gives an empty string.
        correct = new DataResource(json.optString("correct_data_type"), json.optString("correct_data"));
        optionNum = json.optInt("option_num");
        // The caller's pid replaces p_id: Act passes "-1", and a parent passes its own contentId
        // for its children.
        pId = pid;
        ContentValues cv = new ContentValues();
        // score is written only when the JSON carries it, so an update without it keeps both the
        // stored score and the field.
        if (json.has("score")) {
            score = json.optInt("score");
            cv.put("score", score);
        }
        cv.put("seq_num", seqNum);
        cv.put("content_type", type);
        cv.put("content_data_type", data.getType());
        cv.put("content_data", data.getData());
        cv.put("allowMult", allowMult);
        cv.put("correct_data_type", correct.getType());
        cv.put("correct_data", correct.getData());
        cv.put("p_id", pId);
        cv.put("option_num", optionNum);
        // The where clause uses the actId parameter, not the field. Act passes its own id, which
        // matches the field for content it built.
        eachDBManager.updateTable("content", cv, "content_id = ? and act_id = ?", new String[]{contentId, actId});
        if (type.equals("4")) {
            try {
                JSONArray jsonArray = json.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Items matched by content_id. An item new on the server has no child yet, so
                    // it is saved as in save.
                    Content content = getContent(eachDBManager, jsonObject.optString("content_id"));
                    if (content != null) {
                        content.updateCenterContent(actId, jsonObject, contentId, eachDBManager);
                    } else {
                        content = new Content(jsonObject, contentId, actId);
                        content.save(jsonObject, eachDBManager);
                        // getContent has just run, so contents is loaded and not null here.
                        contents.add(content);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("2") && json.has("options")) {
            try {
                JSONArray jsonArray = json.getJSONArray("options");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Options are matched by the JSON seq against each stored seqNum, not by id.
                    // getOption also loads the cache, so options is not null when the new option
                    // is added.
                    Option option = getOption(jsonObject.optInt("seq"), eachDBManager);
                    // An option new on the server has no row yet, so it is saved as in save.
                    if (option == null) {
                        option = new Option(jsonObject, contentId, actId);
                        option.save(eachDBManager);
                        options.add(option);
                    } else {
                        option.update(jsonObject, eachDBManager);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * A single static slot shared by every caller in the process, not tied to any instance.
     */
    public static Content current;
}
