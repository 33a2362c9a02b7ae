/*
 * Shared setup for classroom tests. Before each test a ClassroomServer stub starts on a free port.
 * After each test the tool's static client, the cast flag, the current connection record and the
 * stub are torn down in that order. toTool and connect drive the real login and connect form.
 * started, top and dialogWith let tests observe what the app launched or showed, since most
 * reactions arrive asynchronously from the stub.
 */
package cn.cyronex.iatt.present;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.main.AppTestBase;
import cn.cyronex.iatt.main.MainActivity;
import cn.cyronex.iatt.present.bean.Persent;
import cn.cyronex.iatt.present.screen.RunState;
import stub.classroom.ClassroomServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 课堂测试的公共步骤：起教室电脑替身(stubs/server)，以王老师登录，在课堂页输入电脑地址和教室名称连接，
 * 再像老师一样点课堂工具里的按钮。
 */
public abstract class PresentTestBase extends AppTestBase {
    protected ClassroomServer pc;
    protected MainActivity main;

    @Before
    public void startPc() throws Exception {
        // 前一个测试已关掉的界面，其后台请求在学校服务器停下后才失败，失败消息(用已为空的 Context 弹提示)
        // 会落到本测试的主线程上；先把它们处理掉
        Thread.sleep(300);
        try {
            // Draining the main looper runs those leftover messages now; their exceptions are
            // printed instead of rethrown, so they cannot fail this test.
            idle();
        } catch (RuntimeException leftover) {
            System.err.println("left over from an earlier test: " + leftover);
        }
        // Port 0 lets the stub pick a free port, which tests read back through getPort.
        pc = new ClassroomServer(0);
        pc.start();
    }

    @After
    public void stopPc() {
        // The client is static and outlives the activity; its disconnect callback is removed first
        // so the deliberate disconnect does not call back into a closed screen.
        if (ToolActivity.client != null) {
            ToolActivity.client.setDisconnectCallback(null);
            ToolActivity.client.disconnect();
            ToolActivity.client = null;
        }
        // Resets shared singletons so the next test starts with casting off and no connection
        // record.
        RunState.getInstance().setRun(false);
        Persent.current = null;
        pc.stop();
    }

    /** 登录后到课堂页，输入电脑地址和教室名称，点“连接”；返回它要打开的课堂工具界面 */
    protected Intent toTool() throws Exception {
        main = loginAndStart("T1001", "123456");
        click(main, R.id.nav_present);
        type(main, R.id.input_ip, "127.0.0.1:" + pc.getPort());
        type(main, R.id.input_room, "教室101");
        click(main, R.id.connect);
        // The fake task list must name the tool screen before started() drains the looper.
        top(ToolActivity.class);
        // Returns null if the connect tap started no tool screen.
        return started(ToolActivity.class);
    }

    /** 打开课堂工具界面，等它连上电脑并登录 */
    protected ToolActivity connect() throws Exception {
        ToolActivity tool = start(ToolActivity.class, toTool());
        try {
            waitFor("connected", () -> ShadowToast.showedToast("连接成功"));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", the PC saw " + pc.trace(), e);
        }
        return tool;
    }

    /** 最近启动的 cls 界面的 Intent(跳过权限请求等)，没有时为 null */
    protected Intent started(Class<?> cls) {
        // Pending main-thread work runs first so that launches queued by the click are recorded.
        idle();
        Intent i;
        // Each call consumes recorded starts up to and including the match, so permission requests
        // and other launches are dropped and a later call sees only newer ones.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** 系统任务栈最上面的界面(ToolActivity 用它判断下发界面是否在前台) */
    protected void top(Class<?> cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(iApp, cls);
        // Replaces the whole reported task list with this single task.
        shadowOf((ActivityManager) iApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** 等电脑推送状态后弹出含 id 的对话框 */
    protected Dialog dialogWith(int id) throws Exception {
        // All three checks are needed: an older dialog may still be the latest, or be hidden,
        // until the PC pushes the state that opens the wanted one.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    protected void click(Dialog d, int id) {
        // If the dialog lacks this id, findViewById returns null and performClick throws
        // NullPointerException.
        View v = d.findViewById(id);
        v.performClick();
        // Idling runs the click's queued work before the test goes on.
        idle();
    }
}
