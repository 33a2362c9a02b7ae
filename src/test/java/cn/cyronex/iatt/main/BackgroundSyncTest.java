package cn.cyronex.iatt.main;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.cyronex.iatt.education.utils.SyncThread;
import cn.cyronex.iatt.main.bean.DataModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class BackgroundSyncTest extends AppTestBase {

    /** J4: after login the sync thread fills the teacher's database and the Past tab lists the courses; a changed
     *  lesson whose course is not in the term's list (one of the past term) is passed over in a later answer */
    @Test
    public void syncFillsPastTab() throws Exception {
        MainActivity main = loginAndStart("T1001", "123456");
        waitFor("acts of the changed lessons", () -> count("act", "act_id in ('A1', 'A2', 'A3', 'A4')") == 4);
        assertEquals("TERM2", iApp.getCurrTermId());
        assertEquals(2, count("term", null));
        assertEquals(8, count("period", null));
        assertEquals(3, count("classroom", null));
        // this teacher's courses of the current term only
        assertEquals(2, count("course", "course_id in ('C101', 'C102')"));
        assertEquals(0, count("course", "course_id in ('C100', 'C201')"));
        assertEquals(7, count("lesson", "course_id in ('C101', 'C102')"));
        assertEquals(4, count("option", "act_id = 'A2'"));
        click(main, cn.cyronex.iatt.R.id.nav_past);
        waitFor("Past tab", () -> shows(layout(main), "高等数学") && shows(layout(main), "线性代数"));
        assertFalse(shows(layout(main), "大学物理"));

        synchronized (DataModule.instance) {
            DataModule.instance.updateLesson("{\"lessons\":[{\"lessonId\":\"L1001\",\"course_id\":\"C100\"}],"
                    + "\"updates\":[{\"lessonId\":\"L1001\"},{\"lessonId\":\"L1014\"}],\"last_sync_time\":1}", main);
        }
        assertEquals(1, count("lesson", "lesson_id = 'L1014' and sync = 1"));
    }

    /** a start with the stored login but no session: the first answer is -9, the thread logs in again and syncs */
    @Test
    public void expiredSessionLogsInAgain() throws Exception {
        assertTrue(login(start(LoginActivity.class, null), "T1001", "123456") != null);
        iApp.setmSession("JSESSIONID=expired");
        startMain(null);
        waitFor("courses", () -> count("course", "course_id in ('C101', 'C102')") == 2);
        assertTrue(iApp.getmSession().startsWith("JSESSIONID=") && !iApp.getmSession().endsWith("expired"));
    }

    /** the cursors of a sync are kept in the database, so the next start asks only for what changed; its terms are found */
    @Test
    public void cursorsSurviveRestart() throws Exception {
        loginAndStart("T1001", "123456");
        waitFor("lessons", () -> count("lesson", "course_id in ('C101', 'C102')") == 7);
        DataModule.init(iApp.getUserDataPath().substring(0, iApp.getUserDataPath().lastIndexOf('/')), iApp, iApp, 1);
        assertEquals("TERM2", DataModule.instance.getTerm(iApp.getEachDBManager(), "TERM2").getTermId());
        long term = 0;
        for (cn.cyronex.iatt.education.bean.SyncTime t : iApp.getSyncTimes()) {
            if (t.getDataId() == 5 && t.getTermId().equals("common")) {
                term = t.getLastSyncTime();
            }
        }
        assertEquals(server.store.clock(), term);
    }

    /** a lesson the server refuses is asked for once, not again and again; leaving the app while acts sync ends the sync thread */
    @Test
    public void refusedLessonAndLeavingEndTheActSync() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        CountDownLatch second = new CountDownLatch(1);
        CountDownLatch left = new CountDownLatch(1);
        server.route("/teacher/syncAct", call -> {
            asked.add(call.param("lesson_id"));
            if (asked.size() == 2) {
                second.countDown();
                left.await(10, TimeUnit.SECONDS);
            }
            return call.fail(1, "课时不存在");
        });
        SyncThread thread = loginAndStart("T1001", "123456").thread;
        assertTrue(second.await(20, TimeUnit.SECONDS));
        assertNotEquals(asked.get(0), asked.get(1));
        // the main screen, started last, is closed while the second lesson's acts are on their way
        controllers().remove(controllers().size() - 1).pause().stop().destroy();
        left.countDown();
        waitFor("sync thread ends", () -> !thread.isAlive());
    }

    private int count(String table, String where) {
        Cursor c = iApp.getEachDBManager().rawQuery(table, null, where, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
