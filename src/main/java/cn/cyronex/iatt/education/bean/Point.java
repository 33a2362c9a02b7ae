/*
 * Holds one knowledge point read from a JSON object, plus a selection flag that starts false.
 */
package cn.cyronex.iatt.education.bean;

import org.json.JSONObject;

/**
 * 知识点，由syncLabels2返回的points数组逐项构造。isCheck只在选择知识点的对话框里改变。
 */
public class Point {
    private String id;
    private String name;
    private boolean isCheck;

    public Point(JSONObject jsonObject) {
        // optString returns an empty string for a missing key, so id and name are never null.
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
