/*
 * Holds the shared steps for the past-tab tests. loginToPast logs in as T1001, opens the past tab
 * and waits for the sync. The navigation helpers build on it one screen at a time, each saving the
 * screen it reaches in a field for later helpers and tests. New screens are reached with next and
 * follow, which take the activity the last tap started and start it through the base class, so it
 * is destroyed after the test.
 */
package cn.cyronex.iatt.education;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Content;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.Student;
import cn.cyronex.iatt.main.MainActivity;
import cn.cyronex.iatt.main.bean.DataModule;

import org.junit.Before;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 过往页测试的公共步骤(服务器、登录、界面的开关在 AppTestBase): 打开主界面的过往页并等同步完成,
 * 再按用户的点击一层层打开后面的界面。
 */
public abstract class PastTabHarness extends EdubTestBase {
    MainActivity main;
    LessonListActivity lessonList;
    ActListActivity actList;

    @Before
    public void newProcess() {
        // 像新开的应用进程一样, 不留上一个测试的当前对象
        DataModule.instance = null;
        PastFragment.current = null;
        Course.current = null;
        Lesson.current = null;
        Content.current = null;
        Student.current = null;
    }

    /** 以王老师登录, 切到过往页, 等学期、课程、课时和互动都同步到本地 */
    MainActivity loginToPast() throws Exception {
        main = loginAndStart("T1001", "123456");
        main.findViewById(R.id.nav_past).performClick();
        waitFor("sync", this::synced);
        return main;
    }

    /** 过往页点高等数学进入课时列表, 等课时和课时统计都到 */
    ListView lessonsOfC101() throws Exception {
        loginToPast();
        clickRow((ListView) main.findViewById(android.R.id.list), 0);
        lessonList = follow(LessonListActivity.class);
        ListView list = (ListView) lessonList.findViewById(R.id.lesson_list);
        // Three lessons plus the 24% score on row 1 show that both the lessons and their
        // statistics have arrived; checking only the count could read rows before their rates are
        // filled.
        waitFor("lessons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3
                && text(row(list, 1), R.id.defen).startsWith("24%"));
        return list;
    }

    /** 从课时列表打开第一次课(列表按课次倒排, 第3行)的互动, 等互动统计到 */
    ListView actsOfL1011() throws Exception {
        clickRow(lessonsOfC101(), 2);
        actList = follow(ActListActivity.class);
        ListView list = (ListView) actList.findViewById(R.id.act_list);
        waitFor("act stats", () -> list.getAdapter().getCount() == 3
                && text(row(list, 0), R.id.scoreRate1).equals("得分率:50%"));
        return list;
    }

    /** 点课时列表第2次课(L1012)的一个统计按钮, 打开这次课的学生 */
    StudentListActivity lessonStudents(int button) throws Exception {
        row(lessonsOfC101(), 1).findViewById(button).performClick();
        return follow(StudentListActivity.class);
    }

    /** 分组标题: "未签到 1人" */
    static String group(ExpandableListView list, int g) {
        // Passing null as the convert view builds a fresh group view, so the title reflects the
        // adapter's current counts after each change.
        View v = list.getExpandableListAdapter().getGroupView(g, true, null, list);
        return text(v, R.id.type1) + " " + text(v, R.id.num);
    }

    ExpandableListView signGroups(StudentListActivity activity, String firstGroup) throws Exception {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.student_list2);
        waitFor("sign groups", () -> group(list, 0).equals(firstGroup));
        return list;
    }

    /** 上一步启动的界面的 Intent, 它必须是 cls */
    Intent next(Class<? extends Activity> cls) {
        // Idles first so that starts posted to the main looper are recorded;
        // getNextStartedActivity also removes the intent, so each started activity is followed
        // only once.
        idle();
        Intent intent = shadowOf(iApp).getNextStartedActivity();
        assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 打开上一步启动的界面 */
    <T extends Activity> T follow(Class<T> cls) {
        // The activity is started through the base class so it is destroyed with the other screens
        // after the test.
        return start(cls, next(cls));
    }

    /** 关掉打开的界面(主界面停下同步线程)和服务器, 像退出应用 */
    void closeApp() throws Exception {
        stopAll();
        // Clearing the list after stopAll keeps the @After stopAll from destroying the same
        // screens a second time.
        controllers().clear();
    }

    /** 列表第 position 项(不算表头)的行, 即用户看到的那一行 */
    static View row(ListView list, int position) {
        // Adds the header count because the wrapped adapter's positions include headers; with null
        // as the convert view, each call returns a new row view.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** 在主界面的控件上往下拉(下拉刷新) */
    void pullDown(View v) {
        // Lays the main screen out first so that the view has a size to receive the touches.
        layout(main);
        long t = SystemClock.uptimeMillis();
        // The gesture is a down at y 10, moves to 300 and 500, then an up at 500, all at x 100 and
        // 50 ms apart: a 490-pixel drag downward.
        float[] ys = {10, 300, 500, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }
}
