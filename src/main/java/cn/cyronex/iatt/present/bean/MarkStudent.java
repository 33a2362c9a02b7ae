/*
 * Holds one student's score for sending; name can be read back and score changed after
 * construction, while id stays as built.
 */
package cn.cyronex.iatt.present.bean;

/**
 * 老师给挑中的学生打分(窗口12)。用 Gson 转成 JSON 作为 Scores 发给电脑，键为字段名 id、name、score。
 */
public class MarkStudent {
    private String id;
    private String name;
    private int score;

    public MarkStudent(String id, String name, int score) {
        this.id = id;
        this.name = name;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
