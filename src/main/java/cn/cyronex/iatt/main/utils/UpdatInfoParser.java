/*
 * Reads a version XML stream into an UpdateInfo by walking pull-parser events and copying the
 * trimmed text of version and url elements; all other elements are passed over.
 */
package cn.cyronex.iatt.main.utils;

import android.util.Xml;

import cn.cyronex.iatt.main.bean.UpdateInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析服务器上的版本文件：
 * &lt;info&gt;&lt;version&gt;1.0.0.2&lt;/version&gt;&lt;url&gt;安装包地址&lt;/url&gt;&lt;/info&gt;
 */
public class UpdatInfoParser {

    public static UpdateInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdateInfo info = new UpdateInfo();
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                if ("version".equals(parser.getName())) {
                    // nextText leaves the parser on the end tag, and the following next() steps
                    // past it. A repeated tag overwrites the earlier value, and a missing tag
                    // leaves that field unset.
                    info.setVersion(parser.nextText().trim());
                } else if ("url".equals(parser.getName())) {
                    info.setUrl(parser.nextText().trim());
                }
            }
            type = parser.next();
        }
        return info;
    }
}
