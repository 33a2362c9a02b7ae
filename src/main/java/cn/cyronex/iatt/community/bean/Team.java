package cn.cyronex.iatt.community.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.utils.EachDBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 小组(群聊). termId is a term id, or "CLAZZ" for a class team that belongs to the current term.
 * Members, messages and notices are read from the database on first use and then kept here, so
 * every get returns the same live list. Messages are held oldest first, notices newest first.
 * The unread counts of articles, questions and notices come from the server and are not stored.
 * Two Teams are equal when their team ids are equal.
 */
public class Team {
    public static Team current;
    private String teamId;
    private String name;
    private String headUrl;
    private String termId;
    private long lastReadedMsgTime;
    private long noticeLastTime;
    private int artCnt;
    private int quizCnt;
    private int notCnt;
    private List<Member> members;
    private List<Msg> msgs;
    private List<Notice> notices;

    public Team(Cursor cursor) {
        teamId = cursor.getString(cursor.getColumnIndex("team_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        headUrl = cursor.getString(cursor.getColumnIndex("head_url"));
        termId = cursor.getString(cursor.getColumnIndex("term_id"));
        lastReadedMsgTime = cursor.getLong(cursor.getColumnIndex("last_readed_msg_time"));
        noticeLastTime = cursor.getLong(cursor.getColumnIndex("notice_last_time"));
    }

    public Team(JSONObject jsonObject) {
        teamId = jsonObject.optString("teamId");
        name = jsonObject.optString("name");
        headUrl = jsonObject.optString("headUrl");
        termId = jsonObject.optString("termId");
        artCnt = jsonObject.optInt("artCnt");
        quizCnt = jsonObject.optInt("quizCnt");
        notCnt = jsonObject.optInt("notCnt");
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Team && teamId.equals(((Team) obj).getTeamId());
    }

    public int getArtCnt() {
        return artCnt;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public long getLastReadedMsgTime() {
        return lastReadedMsgTime;
    }

    public String getName() {
        return name;
    }

    public int getNotCnt() {
        return notCnt;
    }

    public long getNoticeLastTime() {
        return noticeLastTime;
    }

    public int getQuizCnt() {
        return quizCnt;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTermId() {
        return termId;
    }

    public void setArtCnt(int artCnt) {
        this.artCnt = artCnt;
    }

    public void setNotCnt(int notCnt) {
        this.notCnt = notCnt;
    }

    public void setQuizCnt(int quizCnt) {
        this.quizCnt = quizCnt;
    }

    //新小组入库
    public void save(EachDBManager dbManager) {
        ContentValues cv = new ContentValues();
        cv.put("team_id", teamId);
        cv.put("name", name);
        cv.put("head_url", headUrl);
        cv.put("term_id", termId);
        cv.put("last_readed_msg_time", lastReadedMsgTime);
        cv.put("notice_last_time", noticeLastTime);
        dbManager.rawInsert("team", cv, "team_id = ?", new String[]{teamId});
    }

    /**
     * Takes the server's values from team. The read time and the notice cursor stay as they are.
     */
    public void update(EachDBManager dbManager, Team team) {
        name = team.getName();
        headUrl = team.getHeadUrl();
        termId = team.getTermId();
        artCnt = team.getArtCnt();
        quizCnt = team.getQuizCnt();
        notCnt = team.getNotCnt();
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("head_url", headUrl);
        cv.put("term_id", termId);
        dbManager.updateTable("team", cv, "team_id = ?", new String[]{teamId});
    }

    // Marks every message up to now as read, so the unread count of the list starts from here.
    public void setLastReadedMsgTime(EachDBManager dbManager) {
        lastReadedMsgTime = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("last_readed_msg_time", lastReadedMsgTime);
        dbManager.updateTable("team", cv, "team_id = ?", new String[]{teamId});
    }

    //通知同步时间
    public void updateNoticeLastTime(EachDBManager dbManager, long time) {
        noticeLastTime = time;
        ContentValues cv = new ContentValues();
        cv.put("notice_last_time", time);
        dbManager.updateTable("team", cv, "team_id = ?", new String[]{teamId});
    }

    /*
        -------------------------成员--------------------------------
     */
    public List<Member> getMembers(EachDBManager dbManager) {
        if (members == null) {
            members = new ArrayList<>();
            Cursor cursor = dbManager.rawQuery("member", null, "team_id = ?", new String[]{teamId}, null, null);
            while (cursor.moveToNext()) {
                members.add(new Member(cursor));
            }
            cursor.close();
        }
        return members;
    }

    public Member getMember(String createrId, EachDBManager dbManager) {
        List<Member> list = getMembers(dbManager);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTeacherId().equals(createrId))
                return list.get(i);
        }
        return null;
    }

    /**
     * A member whose head changed loses the cached head file, so the lists download the new one.
     */
    public void addUpdateMember(Member member, EachDBManager dbManager, IatApplication iApp) {
        Member old = getMember(member.getTeacherId(), dbManager);
        if (old != null) {
            if (!old.getHeadUrl().equals(member.getHeadUrl()))
                deleteHead(old, iApp);
            members.remove(old);
        }
        member.save(dbManager);
        members.add(member);
    }

    public void delMember(Member member, EachDBManager dbManager, IatApplication iApp) {
        Member old = getMember(member.getTeacherId(), dbManager);
        if (old != null) {
            deleteHead(old, iApp);
            members.remove(old);
        }
        member.delete(dbManager);
    }

    private void deleteHead(Member member, IatApplication iApp) {
        File head = new File(iApp.getUserDataPath() + "/" + teamId + "/" + member.getHeadUrl() + ".jpg");
        if (member.getHeadUrl().length() > 0 && head.exists())
            head.delete();
    }

    /*
        -------------------------消息--------------------------------
     */

    /**
     * The first call loads the newest 20 stored messages that are not deleted, oldest first.
     * Older pages are added with addPastMsg.
     */
    public List<Msg> getMsgs(EachDBManager dbManager) {
        if (msgs == null) {
            msgs = new ArrayList<>();
            Cursor cursor = dbManager.rawQuery("message", null, "team_id = ? and state != ?",
                    new String[]{teamId, "DEL"}, "time desc", "0,20");
            while (cursor.moveToNext()) {
                msgs.add(new Msg(cursor));
            }
            cursor.close();
            Collections.reverse(msgs);
        }
        return msgs;
    }

    /**
     * Stores a new message and appends it. A message already in the list, or already stored
     * (e.g. one deleted here), is not added again.
     */
    public void addMsg(Msg msg, EachDBManager dbManager) {
        if (getMsgs(dbManager).contains(msg))
            return;
        Cursor cursor = dbManager.rawQuery("message", new String[]{"msg_id"}, "msg_id = ?", new String[]{msg.getMsgId()}, null, null);
        boolean stored = cursor.moveToNext();
        cursor.close();
        if (stored)
            return;
        msg.save(dbManager);
        msgs.add(msg);
    }

    // 列表中没有则从数据库查找
    public Msg getMsg(EachDBManager dbManager, String msgId) {
        List<Msg> list = getMsgs(dbManager);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsgId().equals(msgId))
                return list.get(i);
        }
        Msg msg = null;
        Cursor cursor = dbManager.rawQuery("message", null, "msg_id = ?", new String[]{msgId}, null, null);
        if (cursor.moveToNext())
            msg = new Msg(cursor);
        cursor.close();
        return msg;
    }

    //加载更早的消息, 插到最前
    public boolean addPastMsg(Msg msg) {
        if (msgs.contains(msg))
            return false;
        msgs.add(0, msg);
        return true;
    }

    //清空聊天记录
    public void delMsgs(EachDBManager dbManager) {
        dbManager.deleteTable("message", "team_id = ?", new String[]{teamId});
        getMsgs(dbManager).clear();
    }

    /*
        -------------------------通知--------------------------------
     */

    // The first call loads the newest 20 stored notices; older pages come through addPastNotice.
    public List<Notice> getNotices(EachDBManager dbManager) {
        if (notices == null) {
            notices = new ArrayList<>();
            Cursor cursor = dbManager.rawQuery("notice", null, "team_id = ?", new String[]{teamId}, "time desc", "0,20");
            while (cursor.moveToNext()) {
                notices.add(new Notice(cursor));
            }
            cursor.close();
        }
        return notices;
    }

    public void addNotice(Notice notice, EachDBManager dbManager) {
        notice.save(dbManager);
        getNotices(dbManager).add(notice);
    }

    //加载更早的通知, 加到最后
    public boolean addPastNotice(Notice notice) {
        if (notices.contains(notice))
            return false;
        notices.add(notice);
        return true;
    }

    /*
        -------------------------本地文章--------------------------------
     */

    // 本地缓存的文章, search 不为空时按标题查找
    public List<Article> getArticles(EachDBManager dbManager, String search) {
        List<Article> articles = new ArrayList<>();
        Cursor cursor;
        if (search == null)
            cursor = dbManager.rawQuery("article", null, "team_id = ?", new String[]{teamId}, "time desc", null);
        else
            cursor = dbManager.rawQuery("article", null, "team_id = ? and title like ?",
                    new String[]{teamId, "%" + search + "%"}, "time desc", null);
        while (cursor.moveToNext()) {
            articles.add(new Article(cursor));
        }
        cursor.close();
        return articles;
    }

    // Keeps the article under this team in the local store (stored again if already there).
    public void addArticle(EachDBManager dbManager, Article article) {
        article.saveArticle(dbManager);
    }
}
