/*
 * Creates and opens one teacher's database, iatt.db, inside a directory passed by the caller, so
 * each teacher keeps separate data. createDataBase makes the directory and then opens the
 * database, which runs onCreate the first time. onCreate builds every table in CREATE_TABLES and
 * seeds sysconfig with one row. onUpgrade only reruns the table statements.
 */
package cn.cyronex.iatt.main.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

/**
 * 用户数据库（每个老师一个，放在用户数据目录下）
 */
public class EachDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "iatt.db";
    /**
     * Raising this number makes existing databases go through onUpgrade.
     */
    private static final int DB_VERSION = 1;

    /**
     * 建表语句，各模块的表都加在这里
     */
    public static final String[] CREATE_TABLES = {
            // 系统配置（只有一行）
            "CREATE TABLE IF NOT EXISTS sysconfig (curr_term_id TEXT, time_out INTEGER DEFAULT 0)",
            // 同步时间
            "CREATE TABLE IF NOT EXISTS synctime (data_id INTEGER, term_id TEXT, last_sync_time INTEGER DEFAULT 0)",
            // 教务数据
            "CREATE TABLE IF NOT EXISTS term (term_id TEXT, term_name TEXT, start_date INTEGER, end_date INTEGER)",
            "CREATE TABLE IF NOT EXISTS period (period_id INTEGER, start_time TEXT, end_time TEXT)",
            "CREATE TABLE IF NOT EXISTS classroom (classroom_id TEXT, classroom_name TEXT, note TEXT)",
            "CREATE TABLE IF NOT EXISTS course (term_id TEXT, course_id TEXT, course_name TEXT, teacher_id TEXT, teacher_name TEXT, iconIdx INTEGER DEFAULT 0, team_id TEXT)",
            "CREATE TABLE IF NOT EXISTS lesson (term_id TEXT, course_id TEXT, lesson_id TEXT, period_id_start INTEGER, period_id_end INTEGER, classroom_id TEXT, date TEXT, last_sync_time INTEGER DEFAULT 0, sync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS act (act_id TEXT, seq_num INTEGER, lesson_id TEXT, type TEXT)",
            "CREATE TABLE IF NOT EXISTS content (act_id TEXT, content_id TEXT, seq_num INTEGER, content_type TEXT, content_data_type TEXT, content_data TEXT, allowMult TEXT, correct_data_type TEXT, correct_data TEXT, score INTEGER DEFAULT 0, p_id TEXT, option_num INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS option (act_id TEXT, content_id TEXT, seq_num INTEGER, option_data_type TEXT, option_data TEXT)",
            // 老师资料（只有一行）
            "CREATE TABLE IF NOT EXISTS teacher (id TEXT, pwd TEXT, name TEXT, nickname TEXT, sex TEXT, head_pic_url TEXT, school TEXT, company TEXT)",
            // 小组: 小组, 成员, 聊天消息, 通知, 本地文章及其标签
            "CREATE TABLE IF NOT EXISTS team (team_id TEXT, name TEXT, head_url TEXT, term_id TEXT, last_readed_msg_time INTEGER DEFAULT 0, notice_last_time INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS member (team_id TEXT, teacher_id TEXT, truename TEXT, nickname TEXT, head_url TEXT, department TEXT, clazz TEXT)",
            "CREATE TABLE IF NOT EXISTS message (msg_id TEXT, team_id TEXT, type TEXT, data TEXT, creater_id TEXT, time INTEGER, state TEXT, aq_id TEXT, duration INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS notice (notice_id TEXT, team_id TEXT, title TEXT, data TEXT, creater_name TEXT, time INTEGER)",
            "CREATE TABLE IF NOT EXISTS article (article_id TEXT, team_id TEXT, title TEXT, article_abstract TEXT, creater_id TEXT, creater_nickname TEXT, data TEXT, time INTEGER, state TEXT)",
            "CREATE TABLE IF NOT EXISTS label (id TEXT, data TEXT)",
    };

    /**
     * Directory that has to exist before the database file inside it can be opened.
     */
    private String dirPath;

    public EachDBHelper(Context context, String dirPath) {
        // When dirPath is absolute, the database file is dirPath/iatt.db instead of a file in the
        // app's default database folder.
        super(context, dirPath + "/" + DB_NAME, null, DB_VERSION);
        this.dirPath = dirPath;
    }

    /**
     * 创建数据库（不存在时建表）
     */
    public void createDataBase() throws IOException {
        File dir = new File(dirPath);
        // An existing directory passes. A missing one that mkdirs cannot create stops here with an
        // IOException, before SQLite tries to open a file in it.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dirPath);
        }
        // The first writable open creates iatt.db and runs onCreate; later calls only open it.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so running the list again adds nothing that already
        // exists.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
        // 同步线程和学期设置都要读这一行
        ContentValues values = new ContentValues();
        values.put("time_out", 0);
        // The seeded row has a null curr_term_id and time_out 0, so later updates of sysconfig
        // find a row to change.
        db.insert("sysconfig", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades add missing tables but leave existing tables and the sysconfig row as they are;
        // a new column in an existing table is not added.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }
}
