/*
 * Process-wide access object for the common database, bound to one helper at a time. getInstance
 * reuses the current instance while the same helper object is passed. Any other helper closes the
 * old one and opens the new one. Writes are synchronized on the instance.
 */
package cn.cyronex.iatt.main.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 系统公共数据库操作对象
 */
public class ComDBManager {

    private static ComDBManager instance;
    private ComDBHelper helper;
    private SQLiteDatabase db;

    private ComDBManager(ComDBHelper helper) {
        this.helper = helper;
        this.db = helper.getWritableDatabase();
    }

    public static synchronized ComDBManager getInstance(ComDBHelper helper) {
        // Compares by reference: a new helper object, even for the same file, replaces the
        // instance.
        if (instance == null || instance.helper != helper) {
            // 重新初始化时关闭旧的数据库
            if (instance != null) {
                instance.helper.close();
            }
            instance = new ComDBManager(helper);
        }
        return instance;
    }

    public Cursor rawQuery(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    /**
     * 有符合条件的行就更新，没有就插入
     */
    public synchronized long rawInsert(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // The existence check reads at most one row. With a null where clause any row counts, so
        // the update then touches the whole table.
        Cursor cursor = db.query(table, null, whereClause, whereArgs, null, null, null, "1");
        boolean exists = cursor.moveToNext();
        cursor.close();
        if (exists) {
            // Update returns the number of rows changed, insert returns the new row id or -1, so
            // the return value alone does not show which branch ran.
            return db.update(table, values, whereClause, whereArgs);
        }
        return db.insert(table, null, values);
    }

    public synchronized int updateTable(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }
}
