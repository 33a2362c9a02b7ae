/*
 * Mutable holder for a version string and package URL, filled and read through plain getters and
 * setters; both start null.
 */
package cn.cyronex.iatt.main.bean;

/**
 * 服务器上的最新版本信息
 */
public class UpdateInfo {
    // 版本号，四段数字，如 1.0.0.2
    private String version;
    // 安装包下载地址
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
