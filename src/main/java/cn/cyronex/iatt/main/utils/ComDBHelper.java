/*
 * Opens the shared database iatt_common.db, which belongs to no single teacher, and creates its
 * three tables the first time it is opened.
 */
package cn.cyronex.iatt.main.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 系统公共数据库（登录用户、学校服务器地址）
 */
public class ComDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "iatt_common.db";
    /**
     * Raising this number makes existing installs run onUpgrade.
     */
    private static final int DB_VERSION = 1;

    /**
     * 建表语句
     */
    public static final String[] CREATE_TABLES = {
            // isLastLogin 为 1 的是上次登录的用户
            "CREATE TABLE IF NOT EXISTS user (teacher_id TEXT, teacher_pwd TEXT, isLastLogin INTEGER DEFAULT 0)",
            // 学校服务器地址（ip:port，只有一行）
            "CREATE TABLE IF NOT EXISTS sysconfig (school_ip TEXT)",
            // 课堂：连接过的教室电脑（ip:port、教室名称、上次连接时间）
            "CREATE TABLE IF NOT EXISTS input_ip (ip TEXT, room_name TEXT, con_time INTEGER)",
    };

    public ComDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 创建数据库（不存在时建表）
     */
    public void createDataBase() {
        // Opening for write makes SQLiteOpenHelper create the file and run onCreate on first use.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade only reruns the IF NOT EXISTS statements. Missing tables are added, but a column
        // added to an existing table's statement is not.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }
}
