package cn.cyronex.iatt.education;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Content;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.Student;
import cn.cyronex.iatt.education.bean.SyncTime;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.LoginActivity;
import cn.cyronex.iatt.main.MainActivity;
import cn.cyronex.iatt.main.bean.DataModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.school.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 过往页测试的公共步骤: 起学校服务器(stubs/server), 在登录界面登录, 打开主界面的过往页并等同步完成,
 * 再按用户的点击一层层打开后面的界面。
 */
class PastTabHarness {
    final SchoolServer server;
    final IatApplication app;
    MainActivity main;
    LessonListActivity lessonList;
    ActListActivity actList;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    PastTabHarness() throws Exception {
        server = new SchoolServer(0);
        server.start();
        app = (IatApplication) RuntimeEnvironment.getApplication();
        // 像新开的应用进程一样, 不留上一个测试的当前对象
        DataModule.instance = null;
        PastFragment.current = null;
        Course.current = null;
        Lesson.current = null;
        Content.current = null;
        Student.current = null;
    }

    /** 以王老师登录, 切到过往页, 等学期、课程、课时和互动都同步到本地 */
    MainActivity loginToPast() {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_ip)).setText(server.getAddress());
        ((EditText) login.findViewById(R.id.login_id)).setText("T1001");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        waitFor("login", login::isFinishing);
        main = openMain(next(MainActivity.class));
        main.findViewById(R.id.nav_past).performClick();
        waitFor("sync", this::synced);
        return main;
    }

    /** 过往页点高等数学进入课时列表, 等课时和课时统计都到 */
    ListView lessonsOfC101() {
        loginToPast();
        clickRow((ListView) main.findViewById(android.R.id.list), 0);
        lessonList = follow(LessonListActivity.class);
        ListView list = (ListView) lessonList.findViewById(R.id.lesson_list);
        waitFor("lessons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3
                && text(row(list, 1), R.id.defen).startsWith("24%"));
        return list;
    }

    /** 从课时列表打开第一次课(列表按课次倒排, 第3行)的互动, 等互动统计到 */
    ListView actsOfL1011() {
        clickRow(lessonsOfC101(), 2);
        actList = follow(ActListActivity.class);
        ListView list = (ListView) actList.findViewById(R.id.act_list);
        waitFor("act stats", () -> list.getAdapter().getCount() == 3
                && text(row(list, 0), R.id.scoreRate1).equals("得分率:50%"));
        return list;
    }

    /** 打开主界面, 像用户点“允许”一样给它要的权限 */
    MainActivity openMain(Intent intent) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        main = open(MainActivity.class, intent);
        return main;
    }

    /** 课时同步时间已记下, 且要同步互动的课时都同步完了 */
    boolean synced() {
        if (DataModule.instance == null || !app.getUpdates().isEmpty()) {
            return false;
        }
        for (SyncTime t : app.getSyncTimes()) {
            if (t.getDataId() == 6 && t.getLastSyncTime() > 0) {
                return true;
            }
        }
        return false;
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** 上一步启动的界面的 Intent, 它必须是 cls */
    Intent next(Class<? extends Activity> cls) {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 打开上一步启动的界面 */
    <T extends Activity> T follow(Class<T> cls) {
        return open(cls, next(cls));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 处理主线程消息, 直到 cond 成立(网络回调在别的线程) */
    static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** 列表第 position 项(不算表头)的行, 即用户看到的那一行 */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** 点列表第 position 项(不算表头) */
    static void clickRow(ListView list, int position) {
        int p = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        idle();
    }

    /** 当前显示的对话框的内容 */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    /** 在控件上往下拉(下拉刷新) */
    static void pullDown(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 300, 500, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** 关掉打开的界面(主界面停下同步线程)和服务器 */
    void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                ActivityController<?> c = opened.get(i);
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // 已经自己关掉的界面
            }
        }
        server.stop();
    }
}
