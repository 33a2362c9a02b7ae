/*
 * Shared access object for the current teacher's database. getInstance swaps in a new instance
 * whenever a different helper object is passed. Writes are synchronized on the instance.
 * closeDatabase clears the shared reference before closing the helper, so the next getInstance
 * call opens a fresh one.
 */
package cn.cyronex.iatt.main.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 用户数据库操作对象
 */
public class EachDBManager {

    private static EachDBManager instance;
    private EachDBHelper helper;
    private SQLiteDatabase db;

    private EachDBManager(EachDBHelper helper) {
        this.helper = helper;
        this.db = helper.getWritableDatabase();
    }

    /**
     * 换了用户（新的helper）就换一个操作对象
     */
    public static synchronized EachDBManager getInstance(EachDBHelper helper) {
        // Compares by reference: passing the same helper returns the existing instance.
        if (instance == null || instance.helper != helper) {
            instance = new EachDBManager(helper);
        }
        return instance;
    }

    /**
     * 查询，limit 为 "offset,count"
     */
    public Cursor rawQuery(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    /**
     * 有符合条件的行就更新，没有就插入
     */
    public synchronized long rawInsert(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Looks for one matching row. A null where clause matches any row, so single-row tables
        // such as sysconfig and teacher are updated in place.
        Cursor cursor = db.query(table, null, whereClause, whereArgs, null, null, null, "1");
        boolean exists = cursor.moveToNext();
        cursor.close();
        if (exists) {
            return db.update(table, values, whereClause, whereArgs);
        }
        return db.insert(table, null, values);
    }

    /**
     * 只插入
     */
    public synchronized long rawOnlyInsert(String table, ContentValues values) {
        // There is no existence check, so repeated calls add duplicate rows; it returns the new
        // row id or -1.
        return db.insert(table, null, values);
    }

    public synchronized int updateTable(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public synchronized int deleteTable(String table, String whereClause, String[] whereArgs) {
        // A null where clause deletes every row; the return value is the number of rows removed.
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * 关闭数据库（切换用户时）
     */
    public void closeDatabase() {
        synchronized (EachDBManager.class) {
            // The shared reference is cleared only if it still points at this object, so closing
            // an older manager does not drop a newer one.
            if (instance == this) {
                instance = null;
            }
        }
        // Closing the helper also closes db, so this object is not usable afterward.
        helper.close();
    }
}
