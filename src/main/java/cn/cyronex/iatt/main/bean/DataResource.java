/*
 * Immutable pair of a resource type and its content, set once in the constructor and only read
 * afterward.
 */
package cn.cyronex.iatt.main.bean;

/**
 * 一项资源数据：类型及内容（文字或资源文件名）
 */
public class DataResource {
    private String type;
    private String data;

    public DataResource(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
