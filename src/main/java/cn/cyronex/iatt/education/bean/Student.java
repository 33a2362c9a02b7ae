/*
 * Holds one student's profile and attendance figures parsed from server JSON, plus a checked flag
 * for selection. The constructor splits the department path into a class name and a department
 * chain. It also turns three rates into whole percentages stored as strings.
 */
package cn.cyronex.iatt.education.bean;

import org.json.JSONObject;

public class Student {
    private String id;
    private String studentId;
    private String clazz;
    private String department;
    private String headPicUrl;
    private String truename;
    private String nickname;
    private String defen;
    private String qiandao;
    private String dafu;
    private int signType;
    private long signTime;

    private boolean isCheck;

    public static Student current;

    public Student(JSONObject jsonObject) {
        id = jsonObject.optString("studentId");
        studentId = jsonObject.optString("studentNo");
        truename = jsonObject.optString("truename");
        nickname = jsonObject.optString("nickname");
        headPicUrl = jsonObject.optString("headUrl");
        String dep = jsonObject.optString("department");
        // Each ">" segment must hold a ":" with the name after it. For "a:X>b:Y>c:Z>d:W" the loop
        // walks indexes 2 down to 1 and builds department "Z>Y". Index 0 gives class "X", and the
        // last segment is left out.
        String[] depStrs = dep.split(">");
        String department = "";
        for (int i = depStrs.length - 2; i > 0; i--) {
            department += depStrs[i].split(":")[1];
            if (i != 1) department += ">";
        }
        this.department = department;
        clazz = depStrs[0].split(":")[1];
        double scor = jsonObject.optDouble("scoreRate") * 100;
        // Rates are scaled to percent and truncated, except that any value above 0 and below 1
        // shows as "1". So 0.004 gives "1" and 0.456 gives "45". A missing rate is NaN, which
        // casts to "0".
        this.defen = (scor > 0 && scor < 1 ? 1 : (int) scor) + "";
        double qiand = jsonObject.optDouble("signinRate") * 100;
        this.qiandao = (qiand > 0 && qiand < 1 ? 1 : (int) qiand) + "";
        double daf = jsonObject.optDouble("answerRate") * 100;
        this.dafu = (daf > 0 && daf < 1 ? 1 : (int) daf) + "";
        this.signType = jsonObject.optInt("signinType");
        this.signTime = jsonObject.optLong("signinTime");
    }




    public String getClazz() {
        return clazz;
    }

    public String getDafu() {
        return dafu;
    }

    public String getDefen() {
        return defen;
    }

    public String getDepartment() {
        return department;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getQiandao() {
        return qiandao;
    }

    public long getSignTime() {
        return signTime;
    }

    /**
     * Turns sign-in codes 1 to 7 into their Chinese status labels. Any other code, including 0
     * when the key was absent, gives an empty string.
     */
    public String getSignType() {
        if (signType==1)
            return "已签到";
        else if (signType==2)
            return "老师代签";
        else if (signType==3)
            return "事假";
        else if (signType==4)
            return "病假";
        else if (signType==5)
            return "迟到";
        else if (signType==6)
            return "早退";
        else if (signType==7)
            return "迟到并早退";
        else
            return "";
    }

    public String getStudentId() {
        return studentId;
    }

    public String getTruename() {
        return truename;
    }

    @Override
    public boolean equals(Object o) {
        if (this.getId().equals(((Student) o).getId()))
            return true;
        return false;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
