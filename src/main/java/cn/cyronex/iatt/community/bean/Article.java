/*
 * Holds one article or question, built from a row of the local article table or from a server JSON
 * object, and writes itself back to that table and to a label table. The Cursor constructor and
 * saveArticle use the same nine columns, so a saved article reads back with those fields. Labels,
 * counts and flags are not in the article table, so they are lost when an article is read back.
 * The label text has its own table keyed by the article id, and deleteArticle removes both rows.
 * current is a static slot shared by the whole app.
 */
package cn.cyronex.iatt.community.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 文章或提问. "data" is the id of the content resource, served as HTML by the img endpoint.
 * Counts and the user's own favorite/like flags come only from the server; a locally stored
 * article (Cursor) has them at 0. Two Articles are equal when their ids are equal.
 */
public class Article {
    /**
     * Static, so one value is shared across the app; it stays null until some code assigns it.
     */
    public static Article current;
    private String articleId;
    private String teamId;
    private String title;
    private String articleAbstract;
    private String createrId;
    private String createrNickname;
    private String data;
    /**
     * Creation time as a long: createTime in JSON and the time column in the store.
     */
    private long time;
    private String state;
    private List<String> labels;
    /**
     * These int fields keep the server's numbers as sent; optInt gives 0 when a key is absent.
     */
    private int isfavorite;
    private int favoriteNum;
    private int isfabulou;
    private int fabulouNum;
    private int commentNum;

    public Article(Cursor cursor) {
        articleId = cursor.getString(cursor.getColumnIndex("article_id"));
        teamId = cursor.getString(cursor.getColumnIndex("team_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        articleAbstract = cursor.getString(cursor.getColumnIndex("article_abstract"));
        createrId = cursor.getString(cursor.getColumnIndex("creater_id"));
        createrNickname = cursor.getString(cursor.getColumnIndex("creater_nickname"));
        data = cursor.getString(cursor.getColumnIndex("data"));
        // Each of these columns must be in the cursor's projection, since a missing column gives
        // index -1.
        time = cursor.getLong(cursor.getColumnIndex("time"));
        state = cursor.getString(cursor.getColumnIndex("state"));
    }

    /**
     * Labels are not read here: the callers turn the "labels" array into setLabels.
     */
    public Article(JSONObject jsonObject, String teamId) {
        // teamId comes from the caller, not from the JSON, so the article is filed under the team
        // it was fetched for.
        this.teamId = teamId;
        articleId = jsonObject.optString("articleId");
        title = jsonObject.optString("title");
        articleAbstract = jsonObject.optString("articleAbstract");
        createrId = jsonObject.optString("createrId");
        createrNickname = jsonObject.optString("createrNickname");
        data = jsonObject.optString("data");
        // optString gives an empty string and optLong gives 0 for a missing key, so absent fields
        // do not become null.
        time = jsonObject.optLong("createTime");
        state = jsonObject.optString("state");
        isfavorite = jsonObject.optInt("isfavorite");
        favoriteNum = jsonObject.optInt("favoriteNum");
        isfabulou = jsonObject.optInt("isfabulou");
        fabulouNum = jsonObject.optInt("fabulouNum");
        commentNum = jsonObject.optInt("commentNum");
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id is compared, so a refetched copy with different counts still matches the
        // article already in a list.
        return obj instanceof Article && articleId.equals(((Article) obj).getArticleId());
    }

    public String getArticleAbstract() {
        return articleAbstract;
    }

    public String getArticleId() {
        return articleId;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterNickname() {
        return createrNickname;
    }

    public String getData() {
        return data;
    }

    public int getFabulouNum() {
        return fabulouNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public int getIsfabulou() {
        return isfabulou;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public List<String> getLabels() {
        return labels;
    }

    public String getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setFabulouNum(int fabulouNum) {
        this.fabulouNum = fabulouNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setState(String state) {
        this.state = state;
    }

    //缓存文章到本地
    public void saveArticle(EachDBManager dbManager) {
        // Only the nine stored columns are written; labels and counts are saved elsewhere or not
        // at all.
        ContentValues cv = new ContentValues();
        cv.put("article_id", articleId);
        cv.put("team_id", teamId);
        cv.put("title", title);
        cv.put("article_abstract", articleAbstract);
        cv.put("creater_id", createrId);
        cv.put("creater_nickname", createrNickname);
        cv.put("data", data);
        cv.put("time", time);
        cv.put("state", state);
        dbManager.rawInsert("article", cv, "article_id = ?", new String[]{articleId});
    }

    /**
     * Stores the labels as the text the detail page shows, e.g. "标签:[a] [b] ". An article
     * without labels stores no row.
     */
    public void saveLabel(EachDBManager dbManager) {
        // A null or empty list returns before any write, so a label row already stored for this id
        // stays as it is.
        if (labels == null || labels.size() == 0)
            return;
        String str = "";
        // Each label gets brackets and a trailing space, so the stored text always ends in a
        // space.
        for (int i = 0; i < labels.size(); i++) {
            str += "[" + labels.get(i) + "] ";
        }
        ContentValues cv = new ContentValues();
        cv.put("id", articleId);
        cv.put("data", "标签:" + str);
        dbManager.rawInsert("label", cv, "id = ?", new String[]{articleId});
    }

    //删除本地文章及其标签
    public void deleteArticle(EachDBManager dbManager) {
        // Both tables use the same id, article_id in one and id in the other, so one call clears
        // the article and its labels.
        dbManager.deleteTable("article", "article_id = ?", new String[]{articleId});
        dbManager.deleteTable("label", "id = ?", new String[]{articleId});
    }
}
