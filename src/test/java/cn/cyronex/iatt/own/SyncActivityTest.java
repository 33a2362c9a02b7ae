package cn.cyronex.iatt.own;

import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.SyncActivity;
import cn.cyronex.iatt.main.AppTestBase;
import cn.cyronex.iatt.main.LoginActivity;
import cn.cyronex.iatt.main.bean.DataModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SyncActivityTest extends AppTestBase {

    /** J5: each row fetches its whole table; the row is disabled until the answer is stored; a classroom renamed on
     *  the server is shown by its new name after the next classroom sync */
    @Test
    public void syncTables() throws Exception {
        login(start(LoginActivity.class, null), "T1001", "123456");
        final SyncActivity a = start(SyncActivity.class, null);
        int[] rows = {R.id.sync_term, R.id.sync_period, R.id.sync_classroom, R.id.sync_course};
        String[] started = {"开始同步学期表", "开始同步时间表", "开始同步教室表", "开始同步选课表"};
        for (int i = 0; i < rows.length; i++) {
            final int row = rows[i];
            // checked before the main thread runs on: the answer may be back at once
            a.findViewById(row).performClick();
            assertEquals(started[i], ShadowToast.getTextOfLatestToast());
            assertFalse(a.findViewById(row).isEnabled());
            waitFor("row " + i, () -> a.findViewById(row).isEnabled());
            assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, count("term"));
        assertEquals(8, count("period"));
        assertEquals(3, count("classroom"));
        assertTrue(count("course") >= 2);
        assertEquals("TERM2", iApp.getTermId());

        assertEquals("教学楼101", DataModule.instance.getClassRoomMap().get("R101"));
        server.store.find("classroom", "classroomId", "R101").put("classroomName", "教学楼101室");
        click(a, R.id.sync_classroom);
        waitFor("classroom sync", () -> a.findViewById(R.id.sync_classroom).isEnabled());
        assertEquals("教学楼101室", DataModule.instance.getClassRoomMap().get("R101"));
    }

    /** a failed request is told and every row can be tapped again */
    @Test
    public void failureTold() throws Exception {
        login(start(LoginActivity.class, null), "T1001", "123456");
        server.stop();
        final SyncActivity a = start(SyncActivity.class, null);
        click(a, R.id.sync_period);
        waitFor("failure", () -> "更新失败，请稍后从新尝试！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.sync_period).isEnabled());
    }

    /** an answer without its table is told as a failure, and the row can be tapped again */
    @Test
    public void answerWithoutTableTold() throws Exception {
        login(start(LoginActivity.class, null), "T1001", "123456");
        String[] paths = {"/teacher/syncTerm", "/teacher/syncPeriod", "/teacher/syncClassroom", "/teacher/syncCourse"};
        for (String path : paths) {
            server.route(path, call -> new JSONObject());
        }
        final SyncActivity a = start(SyncActivity.class, null);
        for (final int row : new int[]{R.id.sync_term, R.id.sync_period, R.id.sync_classroom, R.id.sync_course}) {
            a.findViewById(row).performClick();
            waitFor("row enabled", () -> a.findViewById(row).isEnabled());
            assertEquals("更新失败，请稍后从新尝试！", ShadowToast.getTextOfLatestToast());
        }
    }

    private int count(String table) {
        Cursor c = iApp.getEachDBManager().rawQuery(table, null, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
