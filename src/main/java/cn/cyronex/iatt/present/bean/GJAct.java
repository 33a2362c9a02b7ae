/*
 * Holds one activity parsed from a JSON object, together with the parent id, activity id and
 * sequence number that the caller supplies. The constructor reads every other field with optInt,
 * optLong or optString, so a missing key leaves 0 or an empty string instead of throwing. Identity
 * rests on actId alone, and equals and hashCode ignore all other fields, so a refreshed copy of
 * the same activity matches the old one in hashed collections. getType turns the stored type code
 * into a display label.
 */
package cn.cyronex.iatt.present.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class GJAct implements Serializable {
    private String actId;
    private int seqNum = 0;//活动序号

    private int isActive;
    private long limitTime;
    private int isGroup;
    private int quickNum;

    private String contentId;
    private String data;
    private String dataType;
    private int seq;
    private String type;
    private String allowMult;
    private String replyType;
    private String corrects;//答案
    private int optionNum;

    private int answerCnt;

    private int scoreSum;
    private int score;//题目分值，为0标识问卷调查

    private String pId;

    /**
     * Some fields come from keys with different names: isGroup reads groupMode, quickNum reads
     * prior_num and limitTime reads limit_time.
     */
    public GJAct(JSONObject act, String pId, String actId, int seqNum) {
        this.actId = actId;
        this.seqNum = seqNum;
        this.isActive = act.optInt("isActive");
        this.limitTime = act.optLong("limit_time");
        this.isGroup = act.optInt("groupMode");
        this.quickNum = act.optInt("prior_num");
        this.contentId = act.optString("content_id");
        // The ending is checked without regard to case, and a .pptx or .xlsx ending loses its last
        // character, so "deck.PPTX" becomes "deck.PPT" and "sheet.xlsx" becomes "sheet.xls"; any
        // other value is stored unchanged.
        this.data = (act.optString("content_data").toLowerCase().endsWith(".pptx") || act.optString("content_data").toLowerCase().endsWith(".xlsx")) ? act.optString("content_data").substring(0,
                act.optString("content_data").length() - 1) : act.optString("content_data");
        this.dataType = act.optString("content_data_type");
        this.seq = act.optInt("seq");
        this.type = act.optString("content_type");
        this.allowMult = act.optString("allow_mult");
        this.replyType = act.optString("reply_type");
        this.corrects = act.optString("corrects");
        this.optionNum = act.optInt("option_num");
        this.answerCnt = act.optInt("answerCnt");
        this.scoreSum = act.optInt("scoreSum");
        this.score = act.optInt("score");
        this.pId = pId;
    }

    /**
     * Two acts are equal when their actId strings match, whatever their content, score or counts.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GJAct)) {
            return false;
        }
        GJAct gjAct = (GJAct) obj;
        if (this.getActId().equals(gjAct.getActId())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getActId().hashCode();
    }

    public String getActId() {
        return actId;
    }

    public String getAllowMult() {
        return allowMult;
    }

    public int getAnswerCnt() {
        return answerCnt;
    }

    public String getContentId() {
        return contentId;
    }

    public String getCorrects() {
        return corrects;
    }

    public String getData() {
        return data;
    }

    public String getDataType() {
        return dataType;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public long getLimitTime() {
        return limitTime;
    }

    public int getOptionNum() {
        return optionNum;
    }

    public int getQuickNum() {
        return quickNum;
    }

    public String getReplyType() {
        return replyType;
    }

    public int getScore() {
        return score;
    }

    public int getScoreSum() {
        return scoreSum;
    }

    public int getSeq() {
        return seq;
    }

    public int getSeqNum() {
        return seqNum;
    }

    /**
     * Code "1" means material and "3" a subjective question; any other code, including an empty
     * one, falls through to test paper. Code "2" depends on score, so score 5 gives a choice
     * question and score 0 gives a survey.
     */
    public String getType() {
        if (type.equals("1")) {
            return "资料";
        } else if (type.equals("2")) {
            if (score > 0) return "选择题";
            else
                return "问卷调查";
        } else if (type.equals("3")) {
            return "主观题";
        } else {
            return "试卷";
        }
    }

    public String getpId() {
        return pId;
    }
}
