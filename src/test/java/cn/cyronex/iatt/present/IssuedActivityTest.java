/*
 * Tests the issue screen against the ClassroomServer stub pc. Each test opens the screen from the
 * classroom tool and builds an act by tapping its controls. It then sends the act with the jieshu
 * button and checks both the stub's state JSON and the local list and dialogs. The jieshu button
 * both sends and ends: its text becoming 结束 shows the PC has listed the act, and its being
 * disabled shows the act has ended. Dialogs appear only after the PC pushes state, so every dialog
 * lookup waits through dialogWith.
 */
package cn.cyronex.iatt.present;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cn.cyronex.iatt.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class IssuedActivityTest extends PresentTestBase {

    /** J9/J10: 在下发界面新建一道选择题(正确答案 B)下发，电脑列出它，本机显示为已下发；结束后看详情、图表 */
    @Test
    public void issueChoiceAndViewDetails() throws Exception {
        // connect() logs in and connects to the stub; openIssued then taps the tool's issue button
        // and starts the screen the tool asked for.
        IssuedActivity issued = openIssued(connect());
        click(issued, R.id.xuanzeti);
        click(issued, R.id.optionBCBoximg);
        click(issued, R.id.jieshu);
        TextView jieshu = (TextView) issued.findViewById(R.id.jieshu);
        waitFor("issued", () -> "结束".equals(jieshu.getText().toString()));

        JSONArray acts = pc.state().getJSONArray("acts");
        // The newest act is the last array element; on a fresh stub it carries sequence number 1.
        JSONObject act = acts.getJSONObject(acts.length() - 1);
        assertEquals(1, act.getInt("seq_num"));
        assertEquals("2", act.getString("content_type"));
        // Tapping option B shows up as "010000" in the act's corrects field.
        assertEquals("010000", act.getString("corrects"));
        ListView list = (ListView) issued.findViewById(R.id.act_list);
        // The list row at the index of the PC's last act is built straight from the adapter, so
        // the local order must match the PC's.
        View row = list.getAdapter().getView(acts.length() - 1, null, list);
        assertEquals("1 选择题", ((TextView) row.findViewById(R.id.act_type)).getText().toString());

        click(issued, R.id.jieshu);
        waitFor("ended", () -> !jieshu.isEnabled());
        assertEquals("0/12人", ((TextView) issued.findViewById(R.id.tijiao)).getText().toString());
        click(issued, R.id.xiangqing_layout);
        Dialog d = dialogWith(R.id.tubiao);
        assertEquals("图表", ((TextView) d.findViewById(R.id.tubiao)).getText().toString());
        click(d, R.id.tubiao);
        // The chart button opens a further dialog whose zhengque button sends the request; the
        // wait then polls the stub's Win and Mode.
        click(dialogWith(R.id.zhengque), R.id.zhengque);
        waitFor("chart", () -> pc.state().optString("Win").equals("10") && pc.state().optInt("Mode") == 2);
        // Showing the chart must not close the issue screen.
        assertFalse(issued.isFinishing());
    }

    /** J10: 分组作答的主观题结束后，老师给各组打分(关闭小组打分再打开也行)，再给学生打分(只列前 9 人) */
    @Test
    public void groupAndStudentMarking() throws Exception {
        ToolActivity tool = connect();
        // pc.pc() edits the stub's settings before the screen opens, turning grouping on with two
        // groups so the subjective act is answered per group.
        pc.pc().put("Group", 2).put("GroupMode", 1).put("GroupNum", 2);
        IssuedActivity issued = openIssued(tool);
        issueAndEnd(issued, R.id.zhuguanti, R.id.fenzu_switch2);

        click(issued, R.id.xiangqing_layout);
        // The first details dialog is closed without scoring; the test waits for the PC window to
        // change, then reopens it to show scoring still works.
        click(dialogWith(R.id.begin_score), R.id.close);
        waitFor("closed", () -> pc.state().optString("Win").equals("8"));
        click(issued, R.id.xiangqing_layout);
        Dialog groups = dialogWith(R.id.begin_score);
        assertEquals("第2组", ((TextView) groups.findViewById(R.id.names2)).getText().toString());
        ((EditText) groups.findViewById(R.id.mark1)).setText("1");
        ((EditText) groups.findViewById(R.id.mark2)).setText("0");
        click(groups, R.id.begin_score);
        waitFor("group scores", () -> pc.state().optJSONArray("Scores") != null);
        // Scores go out in the order of the mark fields, with the group id as a string and the
        // score as a number.
        assertEquals("[{\"id\":\"1\",\"score\":1},{\"id\":\"2\",\"score\":0}]", pc.state().getJSONArray("Scores").toString());

        // After group scoring, a dialog with tea_mark leads on to per-student scoring.
        click(dialogWith(R.id.tea_mark), R.id.tea_mark);
        Dialog students = dialogWith(R.id.begin_score);
        assertEquals(View.VISIBLE, students.findViewById(R.id.group_lay9).getVisibility());
        // The ninth row is visible and named 学生9, matching the nine-student limit in the test
        // title.
        assertEquals("学生9", ((TextView) students.findViewById(R.id.names9)).getText().toString());
    }

    /** J9: 分组、限时的选择题下发并结束后，点开准备好的题(不限时、不分组)：两个开关都关着，下发到电脑也不分组、不限时 */
    @Test
    public void preparedActOpensWithItsOwnSettings() throws Exception {
        ToolActivity tool = connect();
        pc.pc().put("Group", 2).put("GroupMode", 1).put("GroupNum", 2);
        IssuedActivity issued = openIssued(tool);
        // Timing and grouping are both switched on for the new choice act before it is sent.
        TextView jieshu = issueAndEnd(issued, R.id.xuanzeti, R.id.optionBCBoximg, R.id.xianshi_switch2, R.id.fenzu_switch2);
        JSONArray acts = pc.state().getJSONArray("acts");
        // groupMode 1 in the PC's record proves the grouping switch worked, so the later 0 comes
        // from the prepared act and not from a default.
        assertEquals(1, acts.getJSONObject(acts.length() - 1).getInt("groupMode"));

        ListView list = (ListView) issued.findViewById(R.id.act_list);
        // Position 0 is the prepared act; a null view still reaches the list's item listener.
        list.performItemClick(null, 0, 0);
        // An enabled button reading 下发 shows the screen loaded the prepared act instead of keeping
        // the ended one.
        waitFor("prepared act", () -> jieshu.isEnabled() && "下发".equals(jieshu.getText().toString()));
        assertFalse(((Switch) issued.findViewById(R.id.xianshi_switch2)).isChecked());
        assertFalse(((Switch) issued.findViewById(R.id.fenzu_switch2)).isChecked());
        click(issued, R.id.jieshu);
        // Sending gives the act at index 0 a sequence number, so the wait ends once it is
        // positive.
        waitFor("sent", () -> pc.state().getJSONArray("acts").getJSONObject(0).optInt("seq_num") > 0);
        JSONObject p1 = pc.state().getJSONArray("acts").getJSONObject(0);
        assertEquals(0, p1.getLong("limit_time"));
        assertEquals(0, p1.getInt("groupMode"));
    }

    /** 点 taps 设好一道新题，下发，等电脑列出后再结束；返回“下发/结束”按钮 */
    private TextView issueAndEnd(IssuedActivity issued, int... taps) throws Exception {
        for (int id : taps) {
            click(issued, id);
        }
        // The first tap sends; waiting for 结束 ensures the PC listed the act before the second tap
        // ends it.
        click(issued, R.id.jieshu);
        TextView jieshu = (TextView) issued.findViewById(R.id.jieshu);
        waitFor("issued", () -> "结束".equals(jieshu.getText().toString()));
        click(issued, R.id.jieshu);
        // Callers reuse the returned button to wait for it to be enabled again.
        waitFor("ended", () -> !jieshu.isEnabled());
        return jieshu;
    }

    /** 点“下发”，电脑打开下发窗口，本机打开下发界面 */
    private IssuedActivity openIssued(ToolActivity tool) throws Exception {
        click(tool, R.id.xiafa);
        // A one-element array lets the lambda store the Intent it finds, since captured locals
        // must be effectively final.
        final Intent[] intent = new Intent[1];
        waitFor("issue screen", () -> (intent[0] = started(IssuedActivity.class)) != null);
        // Reports IssuedActivity as the top task, which ToolActivity checks to decide whether the
        // issue screen is in front.
        top(IssuedActivity.class);
        // The screen is started with the Intent ToolActivity produced, so it receives that
        // Intent's extras.
        return start(IssuedActivity.class, intent[0]);
    }
}
