/*
 * Small helpers shared across the app: string and folder checks, recursive delete, whole-file
 * reading, and sizing an ImageView to a picture's aspect ratio. updateTime records a sync time
 * both in the synctime table and in the application's in-memory list.
 */
package cn.cyronex.iatt.main.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cyronex.iatt.education.bean.SyncTime;
import cn.cyronex.iatt.main.IatApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 公共工具方法
 */
public class Utils {

    // 星期名称，下标0为周日（Calendar.DAY_OF_WEEK - 1）
    public static String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 字符串非空判断
     */
    public static boolean isNoEmpty(String str) {
        // Whitespace counts as content: " " gives true, "" and null give false.
        return str != null && str.length() > 0;
    }

    /**
     * 创建文件夹（含上级目录）
     */
    public static boolean makeDir(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            // A plain file already at the path makes this return false rather than replacing it.
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * 应用数据根目录：外部存储的应用目录，没有时用内部存储
     */
    public static String getDataPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            // getExternalFilesDir returns null when shared storage is unavailable; the internal
            // files folder is used then.
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 删除文件或整个文件夹
     */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete fails on a non-empty folder. Failed deletions are
        // not reported.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteDir(f);
                }
            }
        }
        file.delete();
    }

    /**
     * 读取文本文件内容
     */
    public static String readFile(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Any read error, a missing file included, gives the same empty string as an empty
            // file.
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 按图片宽高比设置ImageView的高度，宽度为屏幕宽度减32dp
     */
    public static void setImgHight(ImageView imageView, IatApplication iApp, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so outWidth and outHeight are filled without loading pixels.
        // For an undecodable file they stay non-positive and the default height is kept.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        long height = iApp.getImgHight();
        if (options.outWidth > 0 && options.outHeight > 0) {
            // Integer arithmetic: width 1000 and a 300x200 picture give 1000*200/300 = 666.
            height = iApp.getImgWidth() * options.outHeight / options.outWidth;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams((int) iApp.getImgWidth(), (int) height);
        } else {
            params.width = (int) iApp.getImgWidth();
            params.height = (int) height;
        }
        imageView.setLayoutParams(params);
    }

    /**
     * 保存同步时间：写入synctime表，并更新内存中的同步时间列表
     */
    public static void updateTime(IatApplication iApp, int dataId, String termId, long lastSyncTime) {
        ContentValues values = new ContentValues();
        values.put("data_id", dataId);
        values.put("term_id", termId);
        values.put("last_sync_time", lastSyncTime);
        iApp.getEachDBManager().rawInsert("synctime", values, "data_id = ? and term_id = ?", new String[]{dataId + "", termId});

        List<SyncTime> syncTimes = iApp.getSyncTimes();
        // The first in-memory entry with the same data id and term id is updated in place. If none
        // matches, a new entry is appended, so repeated calls for one pair keep a single entry.
        for (int i = 0; i < syncTimes.size(); i++) {
            if (syncTimes.get(i).getDataId() == dataId && syncTimes.get(i).getTermId().equals(termId)) {
                syncTimes.get(i).setLastSyncTime(lastSyncTime);
                return;
            }
        }
        SyncTime syncTime = new SyncTime();
        syncTime.setDataId(dataId);
        syncTime.setTermId(termId);
        syncTime.setLastSyncTime(lastSyncTime);
        syncTimes.add(syncTime);
    }
}
