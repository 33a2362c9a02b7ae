/*
 * Represents one scheduled class session of a course, with its periods, room and date. It is built
 * from server JSON or from a row of the local lesson table and is written back to that table keyed
 * by lesson_id. Its acts are loaded lazily from the act table on first use, each with its
 * top-level content row (p_id "-1") attached, and that single cached list is shared by getAct,
 * getActs and the content getters. getAContents, getBContents and getCContents pick the contents
 * of acts of type "3", "1" and "2" and sort them by sequence number. getMarkContents gathers
 * contents that have marks and goes into the children of type "4" contents. The score, homework
 * and sign-in fields are set from outside and are not persisted.
 */
package cn.cyronex.iatt.education.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;
import cn.cyronex.iatt.main.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 考勤的每节课的课程具体数据
 */
public class Lesson implements Serializable {
    private String lessonId;// 课程安排id
    private String termId;// 学期id
    private String courseId;// 课程id
    private int staNum;// 开始节次
    private int endNum;// 结束节次
    private String classRoomId;// 教学地点
    private String date;// 课程时间
    /**
     * Null until one of the getters loads it from the act table. After that it is reused and never
     * reloaded.
     */
    private List<Act> acts;// 课程活动
    /**
     * Persisted in last_sync_time, but save takes the value to write as a parameter instead of
     * using this field.
     */
    private long lastSyncTime;// 当前课程上次同步时间
    /**
     * Set by Course.getLessons to the lesson's 1-based position after sorting by time; not
     * persisted.
     */
    private int num;// 课程顺序
    private String qiandao;
    private String dahu;
    private String defen;
    private String hudong;
    private int scores;
    private String befCnt;//课程课前作业
    private String befPro;//课程课前完成情况
    private String curCnt;//课程课堂作业
    private String curPro;//课程课堂作业完成情况
    private String aftCnt;//课程课后作业
    private String aftPro;//课程课后完成情况
    /**
     * Stored in the sync column by save and setUpdate.
     */
    private int update;//是否改变

    /**
     * Reads snake_case keys except lessonId. Absent keys give empty strings or 0, and lastSyncTime
     * and update stay 0.
     */
    public Lesson(JSONObject jsonObject, String termId) {
        this.termId = termId;
        courseId = jsonObject.optString("course_id");
        lessonId = jsonObject.optString("lessonId");
        staNum = jsonObject.optInt("period_id_start");
        endNum = jsonObject.optInt("period_id_end");
        classRoomId = jsonObject.optString("classroom_id");
        date = jsonObject.optString("date");
    }

    /**
     * Reads the columns save writes; the sync column goes into update.
     */
    public Lesson(Cursor cursor) {
        termId = cursor.getString(cursor.getColumnIndex("term_id"));
        courseId = cursor.getString(cursor.getColumnIndex("course_id"));
        lessonId = cursor.getString(cursor.getColumnIndex("lesson_id"));
        staNum = cursor.getInt(cursor.getColumnIndex("period_id_start"));
        endNum = cursor.getInt(cursor.getColumnIndex("period_id_end"));
        lastSyncTime = cursor.getLong(cursor.getColumnIndex("last_sync_time"));
        classRoomId = cursor.getString(cursor.getColumnIndex("classroom_id"));
        date = cursor.getString(cursor.getColumnIndex("date"));
        update = cursor.getInt(cursor.getColumnIndex("sync"));
    }

    /**
     * Saves the act with the given JSON, then appends it without checking for duplicates. acts
     * must already have been loaded by one of the getters.
     */
    public void addAct(Act act, EachDBManager dbManager, JSONObject object) {
        act.save(object, dbManager);
        acts.add(act);
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses lessonId alone, which Course.addLesson relies on to avoid caching the same
        // lesson twice.
        if (lessonId.equals(((Lesson) o).getLessonId())) {
            return true;
        }
        return false;
    }

    /**
     * Each list is created once and then cleared and refilled on every call. A caller therefore
     * always gets the same list instance, and a list it already holds changes when the getter runs
     * again.
     */
    private List<Content> aContents;
    private List<Content> bContents;
    private List<Content> cContents;
    private List<Content> markContents;

    /**
     * 得到a题的内容
     *
     * @param dbManager 读数据库
     * @return 返回a题的内容
     */
    public List<Content> getAContents(EachDBManager dbManager) {
        if (aContents == null) aContents = new ArrayList<Content>();
        aContents.clear();
        // Loads the lesson's acts once. Each act gets the first content row that has its act_id
        // and a p_id of "-1", if there is such a row; an act without one is left out below.
        if (acts == null) {
            acts = new ArrayList<Act>();
            Cursor cursor = dbManager.rawQuery("act", null, "lesson_id = ?",
                    new String[]{lessonId}, null, null);
            while (cursor.moveToNext()) {
                Act act = new Act(cursor);
                Cursor contentCursor = dbManager.rawQuery("content", null,
                        "act_id = ? and p_id = ?", new String[]{act.getActId(), "-1"}, null, null);
                if (contentCursor.moveToNext()) {
                    act.setContent(new Content(contentCursor));
                }
                contentCursor.close();
                acts.add(act);
            }
            cursor.close();
        }
        // Keeps acts of type "3" that have content, copying each act's seqNum onto its content so
        // the sorts below can use it.
        for (int i = 0; i < acts.size(); i++) {
            if (acts.get(i).getActType().equals("3") && acts.get(i).getContent() != null) {
                Content content = acts.get(i).getContent();
                content.setSeqNum(acts.get(i).getSeqNum());
                aContents.add(content);
            }
        }
        // The first comparator puts seqNum -2 after every other seqNum and calls the rest equal.
        // The second compares positive seqNums in ascending order and calls every other pair equal.
        // Collections.sort is stable, so pairs the second pass calls equal keep their order from
        // the first pass.
        Collections.sort(aContents, new Comparator<Content>() {
            @Override
            public int compare(Content lhs, Content rhs) {
                if (lhs.getSeqNum() == -2) {
                    return rhs.getSeqNum() == -2 ? 0 : 1;
                } else {
                    return rhs.getSeqNum() == -2 ? -1 : 0;
                }
            }
        });

        Collections.sort(aContents, new Comparator<Content>() {
            @Override
            public int compare(Content lhs, Content rhs) {
                if (lhs.getSeqNum() > 0) {
                    if (lhs.getSeqNum() > rhs.getSeqNum()) {
                        return 1;
                    } else if (lhs.getSeqNum() == rhs.getSeqNum()) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return 0;
                }

            }
        });
        return aContents;
    }

    public Act getAct(EachDBManager dbManager, String actId) {
        Act act2 = null;
        if (acts == null) {
            acts = new ArrayList<Act>();
            Cursor cursor = dbManager.rawQuery("act", null, "lesson_id = ?",
                    new String[]{lessonId}, null, null);
            while (cursor.moveToNext()) {
                Act act = new Act(cursor);
                Cursor contentCursor = dbManager.rawQuery("content", null,
                        "act_id = ? and p_id = ?", new String[]{act.getActId(), "-1"}, null, null);
                if (contentCursor.moveToNext()) {
                    act.setContent(new Content(contentCursor));
                }
                contentCursor.close();
                acts.add(act);
            }
            cursor.close();
        }
        // Returns the last cached act whose id equals actId, or null if none does.
        for (int i = 0; i < acts.size(); i++) {
            if (acts.get(i).getActId().equals(actId)) {
                act2 = acts.get(i);
            }
        }
        return act2;
    }

    public List<Act> getActs(EachDBManager dbManager) {
        // Same lazy load as getAContents.
        if (acts == null) {
            acts = new ArrayList<Act>();
            Cursor cursor = dbManager.rawQuery("act", null, "lesson_id = ?",
                    new String[]{lessonId}, null, null);
            while (cursor.moveToNext()) {
                Act act = new Act(cursor);
                Cursor contentCursor = dbManager.rawQuery("content", null,
                        "act_id = ? and p_id = ?", new String[]{act.getActId(), "-1"}, null, null);
                if (contentCursor.moveToNext()) {
                    act.setContent(new Content(contentCursor));
                }
                contentCursor.close();
                acts.add(act);
            }
            cursor.close();
        }
        // Sorts the shared cache in place by ascending seqNum, so every later reader of acts sees
        // this order. The returned list is the cache itself.
        Collections.sort(acts, new Comparator<Act>() {

            @Override
            public int compare(Act lhs, Act rhs) {
                if (lhs.getSeqNum() > rhs.getSeqNum()) {
                    return 1;
                } else if (lhs.getSeqNum() == rhs.getSeqNum()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return acts;
    }

    public String getAftCnt() {
        return aftCnt;
    }


    public String getAftPro() {
        return aftPro;
    }


    /**
     * 得到b题的内容
     *
     * @param dbManager 读数据库
     * @return 返回b题的内容
     */
    public List<Content> getBContents(EachDBManager dbManager) {
        if (bContents == null) bContents = new ArrayList<Content>();
        bContents.clear();
        if (acts == null) {
            acts = new ArrayList<Act>();
            Cursor cursor = dbManager.rawQuery("act", null, "lesson_id = ?",
                    new String[]{lessonId}, null, null);
            while (cursor.moveToNext()) {
                Act act = new Act(cursor);
                Cursor contentCursor = dbManager.rawQuery("content", null,
                        "act_id = ? and p_id = ?", new String[]{act.getActId(), "-1"}, null, null);
                if (contentCursor.moveToNext()) {
                    act.setContent(new Content(contentCursor));
                }
                contentCursor.close();
                acts.add(act);
            }
            cursor.close();
        }
        // Same filter as getAContents, but for act type "1".
        for (int i = 0; i < acts.size(); i++) {
            if (acts.get(i).getActType().equals("1") && acts.get(i).getContent() != null) {
                Content content = acts.get(i).getContent();
                content.setSeqNum(acts.get(i).getSeqNum());
                bContents.add(content);
            }
        }
        // Same two stable passes as getAContents: seqNum -2 goes to the end, then positive seqNums
        // are put in ascending order.
        Collections.sort(bContents, new Comparator<Content>() {
            @Override
            public int compare(Content lhs, Content rhs) {
                if (lhs.getSeqNum() == -2) {
                    return rhs.getSeqNum() == -2 ? 0 : 1;
                } else {
                    return rhs.getSeqNum() == -2 ? -1 : 0;
                }
            }
        });
        Collections.sort(bContents, new Comparator<Content>() {
            @Override
            public int compare(Content lhs, Content rhs) {
                if (lhs.getSeqNum() > 0) {
                    if (lhs.getSeqNum() > rhs.getSeqNum()) {
                        return 1;
                    } else if (lhs.getSeqNum() == rhs.getSeqNum()) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return 0;
                }

            }
        });
        return bContents;
    }

    public String getBefCnt() {
        return befCnt;
    }

    public String getBefPro() {
        return befPro;
    }

    /**
     * 得到c题的内容
     *
     * @param dbManager 读数据库
     * @return 返回c题的内容
     */
    public List<Content> getCContents(EachDBManager dbManager) {
        if (cContents == null) cContents = new ArrayList<Content>();
        cContents.clear();
        if (acts == null) {
            acts = new ArrayList<Act>();
            Cursor cursor = dbManager.rawQuery("act", null, "lesson_id = ?",
                    new String[]{lessonId}, null, null);
            while (cursor.moveToNext()) {
                Act act = new Act(cursor);
                Cursor contentCursor = dbManager.rawQuery("content", null,
                        "act_id = ? and p_id = ?", new String[]{act.getActId(), "-1"}, null, null);
                if (contentCursor.moveToNext()) {
                    act.setContent(new Content(contentCursor));
                }
                contentCursor.close();
                acts.add(act);
            }
            cursor.close();
        }
        for (int i = 0; i < acts.size(); i++) {
            // Keeps acts of type "2" that have content.
            if (acts.get(i).getActType().equals("2") && acts.get(i).getContent() != null) {
                Content content = acts.get(i).getContent();
                content.setSeqNum(acts.get(i).getSeqNum());
                cContents.add(content);
            }
        }
        // Unlike the a and b lists, this pass sends both -1 and -2 to the end and treats all other
        // seqNums as equal.
        Collections.sort(cContents, new Comparator<Content>() {
            @Override
            public int compare(Content lhs, Content rhs) {
                if (lhs.getSeqNum() == -2 || lhs.getSeqNum() == -1) {
                    return rhs.getSeqNum() == -2 || rhs.getSeqNum() == -1 ? 0 : 1;
                } else {
                    return rhs.getSeqNum() == -2 || rhs.getSeqNum() == -1 ? -1 : 0;
                }
            }
        });
        // Orders positive seqNums ascending among themselves. Two non-positive seqNums compare
        // equal, so the stable sort keeps the first pass's order between them.
        Collections.sort(cContents, new Comparator<Content>() {
            @Override
            public int compare(Content lhs, Content rhs) {
                if (lhs.getSeqNum() > 0) {
                    if (rhs.getSeqNum() > 0) {
                        if (lhs.getSeqNum() > rhs.getSeqNum()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    } else {
                        return 1;
                    }
                } else {
                    if (rhs.getSeqNum() > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

            }
        });
        return cContents;
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCurCnt() {
        return curCnt;
    }

    public String getCurPro() {
        return curPro;
    }

    public String getDahu() {
        return dahu;
    }

    public String getDate() {
        return date;
    }

    public String getDefen() {
        return defen;
    }

    public int getEndNum() {
        return endNum;
    }

    public String getHudong() {
        return hudong;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getMarkCnt() {
        return markCnt;
    }

    public List<Content> getMarkContents(EachDBManager dbManager) {
        // Reused and cleared the same way as the other content lists.
        if (markContents == null) markContents = new ArrayList<Content>();
        markContents.clear();
        if (acts == null) {
            acts = new ArrayList<Act>();
            Cursor cursor = dbManager.rawQuery("act", null, "lesson_id = ?",
                    new String[]{lessonId}, null, null);
            while (cursor.moveToNext()) {
                Act act = new Act(cursor);
                Cursor contentCursor = dbManager.rawQuery("content", null,
                        "act_id = ? and p_id = ?", new String[]{act.getActId(), "-1"}, null, null);
                if (contentCursor.moveToNext()) {
                    act.setContent(new Content(contentCursor));
                }
                contentCursor.close();
                acts.add(act);
            }
            cursor.close();
        }
        // Sorts the shared acts in place by seqNum, so the marked contents come out in act order.
        Collections.sort(acts, new Comparator<Act>() {
            @Override
            public int compare(Act lhs, Act rhs) {
                if (lhs.getSeqNum() > rhs.getSeqNum()) {
                    return 1;
                } else if (lhs.getSeqNum() == rhs.getSeqNum()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        for (int i = 0; i < acts.size(); i++) {
            Content content = acts.get(i).getContent();
            // An act without its content row has nothing to mark.
            if (content == null) {
                continue;
            }
            // A content that is not type "4" is taken directly when its markCnt is positive.
            if (!content.getType().equals("4") && content.getMarkCnt() > 0) {
                content.setMarkCnt(content.getMarkCnt());
                content.setReplyRate(content.getReplyRate());
                content.setScoreRate(content.getScoreRate());
                markContents.add(content);
            } else if (content.getType().equals("4")) {
                List<Content> contents = content.getContents(dbManager);
                for (int j = 0; j < contents.size(); j++) {
                    if (contents.get(j).getMarkCnt() > 0) {
                        markContents.add(contents.get(j));
                    }
                }
            }
        }
        return markContents;
    }

    public int getNum() {
        return num;
    }

    public String getQiandao() {
        return qiandao;
    }

    public int getScores() {
        return scores;
    }

    private int signType;

    /**
     * Maps signType codes 1 to 7 to these labels: signed in, signed by teacher, personal leave,
     * sick leave, late, left early, and late and left early. 0 or any other code gives an empty
     * string.
     */
    public String getSignType() {
        if (signType == 1) {
            return "已签到";
        } else if (signType == 2) {
            return "老师代签";
        } else if (signType == 3) {
            return "事假";
        } else if (signType == 4) {
            return "病假";
        } else if (signType == 5) {
            return "迟到";
        } else if (signType == 6) {
            return "早退";
        } else if (signType == 7) {
            return "迟到并早退";
        } else {
            return "";
        }
    }

    /**
     * Set only through setSignTime; not persisted.
     */
    private long signTime;

    public long getSignTime() {
        return signTime;
    }

    public int getStaNum() {
        return staNum;
    }

    public String getTermId() {
        return termId;
    }

    public int getUpdate() {
        return update;
    }

    public String getWeekday() {
        // Calendar numbers Sunday 1 through Saturday 7, so Sunday reads index 0 of Utils.weekdays
        // and Saturday reads index 6. An unparsable date returns an empty string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            return Utils.weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
        }
        return "";
    }

    /**
     * Writes every persisted column, passing lesson_id as the key clause to rawInsert. The sync
     * time comes from the parameter rather than the field, and Course.addLesson passes 0.
     */
    public void save(EachDBManager dbManager, long lastSyncTime) {
        ContentValues values = new ContentValues();
        values.put("term_id", termId);
        values.put("course_id", courseId);
        values.put("lesson_id", lessonId);
        values.put("period_id_start", staNum);
        values.put("period_id_end", endNum);
        values.put("classroom_id", classRoomId);
        values.put("date", date);
        values.put("last_sync_time", lastSyncTime);
        values.put("sync", update);
        dbManager.rawInsert("lesson", values, "lesson_id = ?", new String[]{lessonId});
    }

    public void setAftCnt(String aftCnt) {
        this.aftCnt = aftCnt;
    }

    public void setAftPro(String aftPro) {
        this.aftPro = aftPro;
    }

    public void setBefCnt(String befCnt) {
        this.befCnt = befCnt;
    }

    public void setBefPro(String befPro) {
        this.befPro = befPro;
    }

    public void setCurCnt(String curCnt) {
        this.curCnt = curCnt;
    }

    public void setCurPro(String curPro) {
        this.curPro = curPro;
    }

    public void setDahu(String dahu) {
        this.dahu = dahu;
    }

    public void setDefen(String defen) {
        this.defen = defen;
    }

    public void setHudong(String hudong) {
        this.hudong = hudong;
    }

    /**
     * Writes the row before the field, so the in-memory value changes only after updateTable
     * returns without throwing.
     */
    public void setLastSyncTime(EachDBManager dbManager, long lastSyncTime) {
        ContentValues values = new ContentValues();
        values.put("last_sync_time", lastSyncTime);
        dbManager.updateTable("lesson", values, "lesson_id = ?", new String[]{lessonId});
        this.lastSyncTime = lastSyncTime;
    }

    public void setMarkCnt(String markCnt) {
        this.markCnt = markCnt;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setQiandao(String qiandao) {
        this.qiandao = qiandao;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    /**
     * Same order as setLastSyncTime, but for the sync column.
     */
    public void setUpdate(EachDBManager dbManager, int update) {
        ContentValues values = new ContentValues();
        values.put("sync", update);
        dbManager.updateTable("lesson", values, "lesson_id = ?", new String[]{lessonId});
        this.update = update;
    }

    /**
     * Refreshes the periods, room and date in memory and in the row; missing keys store 0 or empty
     * strings. The ids, last sync time and sync flag are untouched. Course.getLessons sorts by
     * date and staNum, so a refreshed lesson only changes position at the next getLessons call.
     */
    public void update(EachDBManager dbManager, JSONObject jsonObject) {
        ContentValues values = new ContentValues();
        staNum = jsonObject.optInt("period_id_start");
        endNum = jsonObject.optInt("period_id_end");
        classRoomId = jsonObject.optString("classroom_id");
        date = jsonObject.optString("date");
        values.put("period_id_start", staNum);
        values.put("period_id_end", endNum);
        values.put("classroom_id", classRoomId);
        values.put("date", date);
        dbManager.updateTable("lesson", values, "lesson_id = ?", new String[]{lessonId});
    }

    /**
     * Held only in memory through setMarkCnt and getMarkCnt.
     */
    private String markCnt;//教考中总批改次数
    /**
     * Static field for one Lesson; nothing in this class sets it.
     */
    public static Lesson current;
}
