/*
 * Holds one student's answer read from a JSON object: who answered, the raw answer data, the
 * score, and the marking and creation times. Keys missing from the JSON become empty strings or
 * zero through the opt getters. Only the score, mark time and marks can change after construction,
 * through the setters, and equality compares answerId alone.
 */
package cn.cyronex.iatt.education.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Answer implements Serializable {
    private String answerId;
    private String type;
    private String data;
    private String studentId;
    private String studentNo;
    private String truename;
    private String headPicUrl;
    private int gotScore;
    private long markTime;
    private long creatTime;
    private String marks;

    public Answer(JSONObject json) {
        answerId = json.optString("answerId");
        type = json.optString("data_type");
        data = json.optString("data");
        studentId = json.optString("studentId");
        studentNo = json.optString("studentNo");
        gotScore = json.optInt("gotScore");
        truename = json.optString("truename");
        headPicUrl = json.optString("headImg");
        markTime = json.optLong("markTime");
        creatTime = json.optLong("createTime");
        marks = json.optString("marks");
    }

    @Override
    public boolean equals(Object obj) {
        Answer answer = (Answer) obj;
        if (answerId.equals(answer.getAnswerId())) {
            return true;
        }
        return false;
    }

    public String getAnswerId() {
        return answerId;
    }

    /**
     * Reads data as one flag per option, where each '1' among the first six characters adds the
     * letter for that position. For example, "010100" gives "BD". Data shorter than six characters
     * is read only as far as it goes, any character other than '1' is skipped, and empty data
     * gives an empty string.
     */
    public String getCorrectAbc() {
        char ch[] = new char[7];
        int index = 0;
        for (int i = 0; i < data.length() && i < 6; i++) {
            if (data.charAt(i) == '1') {
                ch[index++] = (char) ('A' + i);
            }
        }
        // The array holds at most 6 letters plus this terminator. The returned String holds only
        // the letters.
        ch[index] = '\0';
        return new String(ch, 0, index);
    }

    public long getCreatTime() {
        return creatTime;
    }

    public String getData() {
        return data;
    }

    public int getGotScore() {
        return gotScore;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public long getMarkTime() {
        return markTime;
    }

    public String getMarks() {
        return marks;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getTruename() {
        return truename;
    }

    public String getType() {
        return type;
    }

    public void setGotScore(int score) {
        gotScore = score;
    }

    public void setMarkTime(long time) {
        markTime = time;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }
}
