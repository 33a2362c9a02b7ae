/*
 * Holds one comment or reply with its vote counts, the user's own vote and, once loaded, its
 * replies. The JSON constructor maps the server keys onto the full constructor, which is the only
 * place most fields are set. Afterwards only the vote counts, the vote state and the reply list
 * can change, through their setters. Being Serializable, a Comment can be passed where a
 * serialized object is required.
 */
package cn.cyronex.iatt.community.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论或回复. A top-level comment has parentId "-1"; a reply carries its comment's id. The server
 * keeps comments as articles, so a comment's id arrives as "articleId". topState is the user's own
 * vote: 0 none, 1 up, 2 down. comments stays null until the replies have been loaded. Two Comments
 * are equal when their ids are equal.
 */
public class Comment implements Serializable {
    private String commentId;
    private String createrId;
    private String createrNickname;
    private String headUrl;
    private String data;
    private long time;
    /**
     * Up and down vote totals. Their setters let a vote change them in place, together with
     * topState.
     */
    private int topNum;
    private int lowNum;
    private int topState;
    /**
     * Reply count as reported by the server, kept apart from comments, which may still be null.
     */
    private int commentNum;
    private String parentId;
    private List<Comment> comments;

    public Comment(JSONObject jsonObject, String parentId) {
        // Missing keys become empty strings or 0 through the opt methods, so a partial object
        // still builds; parentId is supplied by the caller, not read from the JSON.
        this(jsonObject.optString("articleId"), jsonObject.optString("createrId"),
                jsonObject.optString("createrNickname"), jsonObject.optString("headUrl"),
                jsonObject.optString("data"), jsonObject.optLong("createTime"),
                jsonObject.optInt("topNum"), jsonObject.optInt("lowNum"), jsonObject.optInt("topState"),
                jsonObject.optInt("commentNum"), parentId);
    }

    public Comment(String commentId, String createrId, String createrNickname, String headUrl, String data,
                   long time, int topNum, int lowNum, int topState, int commentNum, String parentId) {
        this.commentId = commentId;
        this.createrId = createrId;
        this.createrNickname = createrNickname;
        this.headUrl = headUrl;
        this.data = data;
        this.time = time;
        this.topNum = topNum;
        this.lowNum = lowNum;
        this.topState = topState;
        this.commentNum = commentNum;
        this.parentId = parentId;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id decides equality, so contains and remove on a list still find a comment
        // after its votes change.
        return obj instanceof Comment && commentId.equals(((Comment) obj).getCommentId());
    }

    public String getCommentId() {
        return commentId;
    }

    public List<Comment> getComments() {
        return comments;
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

    public int getLowNum() {
        return lowNum;
    }

    public long getTime() {
        return time;
    }

    public int getTopNum() {
        return topNum;
    }

    public int getTopState() {
        return topState;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setLowNum(int lowNum) {
        this.lowNum = lowNum;
    }

    public void setTopNum(int topNum) {
        this.topNum = topNum;
    }

    public void setTopState(int topState) {
        this.topState = topState;
    }
}
