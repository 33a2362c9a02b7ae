/*
 * Downloads a file over HTTP into update.apk, in the app's external files directory or internal
 * storage when that is unavailable. It moves a progress dialog as bytes arrive. Callers run it off
 * the main thread, since the connection and reads block, and they handle the exceptions it throws.
 */
package cn.cyronex.iatt.main.utils;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，并更新进度条
 */
public class DownLoadManager {

    public static File getFileFromServer(String path, ProgressDialog pd, Context context) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        // Any status other than 200 ends with an IOException before any file is created.
        if (conn.getResponseCode() != 200) {
            conn.disconnect();
            throw new IOException("download failed: " + conn.getResponseCode());
        }
        // 进度条最大值为文件大小
        pd.setMax(conn.getContentLength());
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The fixed name means each download replaces the previous package.
        File file = new File(dir, "update.apk");
        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(file);
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            byte[] buffer = new byte[4096];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                // total counts bytes written so far, so the progress reaches the content length
                // set above when the file is complete.
                total += len;
                // 获取当前下载量
                pd.setProgress(total);
            }
        } finally {
            // Both streams and the connection are closed even when a read or write fails.
            fos.close();
            bis.close();
            conn.disconnect();
        }
        return file;
    }
}
