package cn.cyronex.iatt.present.bean;

/**
 * 老师给小组打分(窗口9)。用 Gson 转成 JSON 作为 Scores 发给电脑，键为字段名 id、score。
 */
public class MarkGroup {
    private String id;
    private int score;

    public MarkGroup(String id, int score) {
        this.id = id;
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
