/*
 * Shared setup for the act, paper and document tests. loginTo starts LoginActivity, logs in, runs
 * one SyncThread pass through sync(), then sets Course.current and Lesson.current from DataModule.
 * sync() polls synced(), which reads iApp's pending updates and sync times, and then stops the
 * thread and drains the looper. The other helpers read text views, the latest dialog and toast,
 * click views by label or list position, and follow the activity a click started. sync() builds
 * SyncThread with login, so login must be assigned first, as loginTo does.
 */
package cn.cyronex.iatt.education;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.SyncTime;
import cn.cyronex.iatt.education.utils.SyncThread;
import cn.cyronex.iatt.main.AppTestBase;
import cn.cyronex.iatt.main.LoginActivity;
import cn.cyronex.iatt.main.bean.DataModule;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 创建互动、试卷、文档测试的公共步骤：在登录界面登录，像主界面那样跑一轮同步线程，
 * 再像过往页那样设好当前课程和课时。过往页的测试(PastTabHarness)也用这里的取值和点击。
 */
public abstract class EdubTestBase extends AppTestBase {
    /**
     * Assigned by loginTo and handed to SyncThread, so calling sync() before loginTo passes it
     * null.
     */
    protected LoginActivity login;

    /** 登录并同步，当前课程和课时设为 courseId / lessonId */
    protected void loginTo(String id, String pwd, String courseId, String lessonId) throws Exception {
        login = start(LoginActivity.class, null);
        login(login, id, pwd);
        sync();
        // This comes after sync() because DataModule and the each-DB manager only hold the course
        // and its lessons once the pass has stored them.
        Course.current = DataModule.instance.getCourse(courseId);
        Lesson.current = Course.current.getLesson(lessonId, iApp.getEachDBManager());
        assertNotNull(Lesson.current);
    }

    /** 同步线程跑一轮：学期、课程、课时，再拉 iApp.getUpdates() 里课时的互动 */
    protected void sync() throws Exception {
        SyncThread thread = new SyncThread(iApp, login);
        thread.start();
        // The thread keeps running after its work is done, so completion is judged from the stored
        // data rather than from the thread ending.
        waitFor("sync", this::synced);
        // 线程在各处 sleep，打断到它退出为止（它 sleep 时占着自己的锁，不能用 join）
        while (thread.isAlive()) {
            thread.interrupt();
            Thread.sleep(20);
        }
        // Runs after the thread is gone so that anything it posted is handled before the caller
        // asserts.
        idle();
    }

    /** 课时同步时间已记下，且要同步互动的课时都同步完了 */
    protected boolean synced() {
        // Not ready while DataModule is unset or updates are still queued. An empty update list
        // alone is not enough, so the loop below also requires a recorded sync time.
        if (DataModule.instance == null || !iApp.getUpdates().isEmpty()) {
            return false;
        }
        for (SyncTime t : iApp.getSyncTimes()) {
            // Only the entry with data id 6 counts, and only once its last sync time is above 0.
            if (t.getDataId() == 6 && t.getLastSyncTime() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails the test instead of returning null when no dialog has been shown.
     */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /**
     * The found view is cast to TextView, so id must name a TextView under parent; an id that is
     * not found throws a NullPointerException.
     */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 点 root 下文字为 label 的控件 */
    protected void clickText(View root, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required; no match or two matches fail with the label as the
        // message.
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
        idle();
    }

    /** 点列表第 position 行（不算表头） */
    protected void clickRow(ListView list, int position) {
        // Header rows come first in ListView positions, so with one header, position 0 becomes p =
        // 1. A fresh row view is built for the click, and p is passed as both position and id.
        int p = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        idle();
    }

    /** 上一步启动的界面，它必须是 cls */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Lets the click's work finish so the started intent has been recorded.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        // Compares full class names, so a different target fails even if it is related to cls.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Starts the target with the captured intent so its extras reach the new screen.
        return start(cls, intent);
    }
}
