/*
 * Records when one kind of data was last synced for a term, read from a cursor row or filled in
 * through the setters.
 */
package cn.cyronex.iatt.education.bean;

import android.database.Cursor;

public class SyncTime {

    private int dataId;
private String termId;
private long lastSyncTime;

    public SyncTime(Cursor cursor){
        dataId = cursor.getInt(cursor.getColumnIndex("data_id"));
        termId = cursor.getString(cursor.getColumnIndex("term_id"));
        lastSyncTime = cursor.getLong(cursor.getColumnIndex("last_sync_time"));
    }

    public SyncTime(){}

    @Override
    public boolean equals(Object o) {
        return dataId == ((SyncTime) o).getDataId() &&
                termId.equals(((SyncTime) o).getTermId());
    }

    public int getDataId() {
        return dataId;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public String getTermId() {
        return termId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }
}
