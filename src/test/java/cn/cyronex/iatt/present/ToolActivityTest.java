/*
 * Drives each button of the classroom tool screen against the ClassroomServer stub and checks both
 * sides. The stub's state JSON shows what reached the PC, and toasts, dialogs and labels show what
 * the app displays in return. Most tests begin with connect(); one uses toTool() because its login
 * has to fail first. Results arrive asynchronously, so checks go through waitFor and dialogWith.
 * The casting tests also watch the shared RunState flag, the bound ScreenCaptureService and the
 * recorded screen capture request.
 */
package cn.cyronex.iatt.present;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.present.screen.RunState;
import cn.cyronex.iatt.present.screen.ScreenCaptureService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToolActivityTest extends PresentTestBase {

    /** J1: 电脑不认本机记的密码：提示错误并弹出登录框，输入正确密码后登录成功 */
    @Test
    public void wrongPasswordAsksAgain() throws Exception {
        // toTool only fills and submits the form; the stored password is changed before the tool
        // starts, so its automatic login is refused.
        Intent intent = toTool();
        iApp.setLastTeaPwd("654321");
        start(ToolActivity.class, intent);
        waitFor("refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal a login dialog appears, and entering the right password there must
        // connect.
        Dialog login = dialogWith(R.id.et_pwd);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        click(login, R.id.login);
        waitFor("connected", () -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("T1001", pc.getTeacherId());
    }

    /** J2: 下一页翻到电脑上的下一页 */
    @Test
    public void pageDownReachesPc() throws Exception {
        ToolActivity tool = connect();
        click(tool, R.id.xiafanye);
        // One page-down tap must move the stub's Page to 2.
        waitFor("page 2", () -> pc.state().optInt("Page") == 2);
    }

    /** J3: 下课面板按电脑状态显示；点“下课”结束本课，电脑断开后工具界面关闭 */
    @Test
    public void endOfClassPanel() throws Exception {
        ToolActivity tool = connect();
        click(tool, R.id.xiake);
        Dialog d = dialogWith(R.id.xiake_btn);
        // The end-of-class panel mirrors the stub's pushed state: grouping shown as 分组 and the
        // casting switch on.
        assertEquals("分组", ((TextView) d.findViewById(R.id.group_state)).getText().toString());
        assertTrue(((Switch) d.findViewById(R.id.touping_switch)).isChecked());
        click(d, R.id.xiake_btn);
        // Ending the class makes the PC drop the connection; the tool screen must then finish and
        // toast that the connection closed.
        waitFor("closed", () -> tool.isFinishing() && "连接已关闭!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J4: 签到详情的开关发到电脑，电脑推回的状态里开关已打开 */
    @Test
    public void signInSwitch() throws Exception {
        ToolActivity tool = connect();
        click(tool, R.id.xiake);
        // The sign-in state opens a details dialog holding ping_la_switch, whose tap is sent to
        // the PC.
        click(dialogWith(R.id.sign_state), R.id.sign_state);
        click(dialogWith(R.id.ping_la_switch), R.id.ping_la_switch);
        waitFor("mode on", () -> pc.state().optString("Win").equals("2") && pc.state().optInt("Mode") == 1);
        // dialogWith runs inside the wait, so each poll reads the latest dialog shown after the
        // PC's push.
        waitFor("shown", () -> ((Switch) dialogWith(R.id.ping_la_switch).findViewById(R.id.ping_la_switch)).isChecked());
    }

    /** J5: 随机分成 3 组，电脑改为显示分组得分 */
    @Test
    public void grouping() throws Exception {
        ToolActivity tool = connect();
        click(tool, R.id.xiake);
        click(dialogWith(R.id.group_state), R.id.group_state);
        Dialog d = dialogWith(R.id.suiji);
        // One num_jia tap raises the group count to 3, which the stub must then store as GroupNum.
        click(d, R.id.num_jia);
        click(d, R.id.sure);
        waitFor("groups", () -> pc.state().optInt("GroupNum") == 3 && pc.state().optString("Win").equals("4"));
        // The grouping dialog, which holds sure, gives way to one without it once the PC shows
        // group scores.
        waitFor("group scores", () -> ShadowDialog.getLatestDialog().findViewById(R.id.sure) == null);
    }

    /** J6: 满分须在 1~100；开始打分后显示打分详情 */
    @Test
    public void scoring() throws Exception {
        ToolActivity tool = connect();
        click(tool, R.id.dafen);
        Dialog d = dialogWith(R.id.begin);
        EditText score = (EditText) d.findViewById(R.id.score);
        // 0 is outside 1~100, so begin is refused with a toast.
        score.setText("0");
        click(d, R.id.begin);
        assertEquals("请输入正确分值1~100", ShadowToast.getTextOfLatestToast());
        score.setText("20");
        click(d, R.id.begin);
        // 20 is accepted, and the stub then records the running state and the max score.
        waitFor("running", () -> pc.state().optInt("State") == 1 && pc.state().optInt("MaxScore") == 20);
        dialogWith(R.id.mingxi);
    }

    /** J7: 打开弹幕、清屏 */
    @Test
    public void questionsAndBarrage() throws Exception {
        ToolActivity tool = connect();
        click(tool, R.id.tiwen);
        click(dialogWith(R.id.barrage_switch), R.id.barrage_switch);
        // The barrage switch tap must set Barrage to 1 in the stub.
        waitFor("barrage", () -> pc.state().optInt("Barrage") == 1);
        click(dialogWith(R.id.clean), R.id.clean);
        waitFor("cleared", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J8/J10: 随机挑 3 人，停止后老师给挑中的人打分，分数带着姓名到电脑 */
    @Test
    public void pickAndMarkStudents() throws Exception {
        ToolActivity tool = connect();
        click(tool, R.id.tiaoren);
        Dialog d = dialogWith(R.id.stu_jia);
        // 人数空着: 电脑拒绝, 连接还在
        ((EditText) d.findViewById(R.id.stu)).setText("");
        // With an empty count the PC refuses, but the connection stays up and the dialog is found
        // again.
        click(d, R.id.suiji);
        waitFor("refused", () -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
        d = dialogWith(R.id.stu_jia);
        ((EditText) d.findViewById(R.id.stu)).setText("1");
        // Two stu_jia taps raise the count from 1 to 3, matching the three mark fields filled
        // below.
        click(d, R.id.stu_jia);
        click(d, R.id.stu_jia);
        click(d, R.id.suiji);
        // While picking, the button reads 停止挑人; tapping it again stops the picking.
        waitFor("picking", () -> "停止挑人".equals(((TextView) dialogWith(R.id.suiji).findViewById(R.id.suiji)).getText().toString()));
        click(dialogWith(R.id.suiji), R.id.suiji);
        // Teacher marking becomes enabled only after the stop is answered, so the wait polls the
        // latest dialog.
        waitFor("marking on", () -> dialogWith(R.id.teacher_mark).findViewById(R.id.teacher_mark).isEnabled());
        click(dialogWith(R.id.teacher_mark), R.id.teacher_mark);
        Dialog mark = dialogWith(R.id.begin_score);
        int[] marks = {R.id.mark1, R.id.mark2, R.id.mark3};
        for (int i = 0; i < 3; i++) {
            ((EditText) mark.findViewById(marks[i])).setText("" + (7 + i));
        }
        // Only three mark rows are in use; the fourth row stays gone.
        assertEquals(android.view.View.GONE, mark.findViewById(R.id.group_lay4).getVisibility());
        click(mark, R.id.begin_score);
        waitFor("scores", () -> pc.state().optJSONArray("Scores") != null);
        JSONArray scores = pc.state().getJSONArray("Scores");
        assertEquals(3, scores.length());
        // Marks 7, 8 and 9 fill rows 1 to 3, so the second entry must carry row 2's name with
        // score 8, showing names and scores stay paired in order.
        assertEquals(((TextView) mark.findViewById(R.id.names2)).getText().toString(), scores.getJSONObject(1).getString("name"));
        assertEquals(8, scores.getJSONObject(1).getInt("score"));
    }

    /** J8: 还没有学生加入时不能挑人 */
    @Test
    public void pickNeedsStudents() throws Exception {
        ToolActivity tool = connect();
        // The stub's Num is set to 0 after connecting, so the pick tap is refused with a toast.
        pc.pc().put("Num", 0);
        click(tool, R.id.tiaoren);
        waitFor("refused", () -> "不能挑人:当前还没有学生加入本课堂,请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J11: 开始投屏：电脑开始拉流，按钮变“停止投屏”；再点停止，一切复原(投屏服务解绑)；再投屏后离开工具界面，投屏也停 */
    @Test
    public void castAndStop() throws Exception {
        ToolActivity tool = connect();
        TextView label = (TextView) tool.findViewById(R.id.touping_txt);
        // Hands bindService the real binder of ScreenCaptureService under Robolectric; the later
        // checks on bound connections depend on this.
        shadowOf(iApp).setComponentNameAndServiceForBindService(new ComponentName(iApp, ScreenCaptureService.class),
                Robolectric.setupService(ScreenCaptureService.class).onBind(null));
        click(tool, R.id.touping);
        // RunState turning on shows the app has asked for capture permission.
        waitFor("asked", () -> RunState.getInstance().isRun());
        // captureIntent finds the permission request, and RESULT_OK fed back stands for the user
        // granting it.
        shadowOf(tool).receiveResult(captureIntent(tool), Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("停止投屏", label.getText().toString());
        waitFor("casting", () -> pc.state().optInt("Projection") == 1);

        click(tool, R.id.touping);
        assertEquals("开始投屏", label.getText().toString());
        assertFalse(RunState.getInstance().isRun());
        waitFor("stopped", () -> pc.state().optInt("Projection") == 0);
        // Stopping must also unbind the service, besides clearing RunState and ending projection
        // on the stub.
        assertTrue(shadowOf(iApp).getBoundServiceConnections().isEmpty());

        click(tool, R.id.touping);
        waitFor("asked again", () -> RunState.getInstance().isRun());
        shadowOf(tool).receiveResult(captureIntent(tool), Activity.RESULT_OK, new Intent());
        idle();
        // The last controller in the list is taken out and driven through pause, stop and destroy,
        // so the tool screen is left while casting.
        controllers().remove(controllers().size() - 1).pause().stop().destroy();
        assertTrue(shadowOf(iApp).getBoundServiceConnections().isEmpty());
        assertFalse(RunState.getInstance().isRun());
    }

    /** J11: 用户拒绝录屏时不投屏 */
    @Test
    public void castDenied() throws Exception {
        ToolActivity tool = connect();
        click(tool, R.id.touping);
        waitFor("asked", () -> RunState.getInstance().isRun());
        // A refusal comes back as RESULT_CANCELED with no data.
        shadowOf(tool).receiveResult(captureIntent(tool), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("开始投屏", ((TextView) tool.findViewById(R.id.touping_txt)).getText().toString());
        assertFalse(RunState.getInstance().isRun());
        // optInt gives 0 when Projection was never set, so this holds as long as the stub got no
        // projection on.
        assertEquals(0, pc.state().optInt("Projection"));
    }

    /** 录屏授权请求(请求码 115)的 Intent */
    private Intent captureIntent(ToolActivity tool) {
        // Each call consumes for-result starts up to the one with request code 115, so the second
        // cast attempt finds its own request.
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(tool).getNextStartedActivityForResult()) != null) {
            if (r.requestCode == 115) {
                return r.intent;
            }
        }
        assertNull("no screen capture request", r);
        return null;
    }
}
