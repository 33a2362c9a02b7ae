package cn.cyronex.iatt.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Msg;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.main.bean.DataModule;

import com.wx.wheelview.widget.WheelView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest extends GroupTestSupport {

    private String preview(String team) {
        return text(teamRow(team), R.id.group_msg_tv);
    }

    // J1: the current term's teams and the class teams; another term chosen on the wheel shows its own
    @Test
    public void listsTheTermsTeamsAndSwitchesTerm() throws Exception {
        assertNotNull(teamRow("高等数学"));
        assertNotNull(teamRow("线性代数"));
        assertNotNull(teamRow("高一(1)班"));
        assertNull(teamRow("初等数学"));
        TextView chooseTerm = (TextView) main.findViewById(R.id.choose_term);
        assertEquals("本学期", chooseTerm.getText().toString());

        chooseTerm.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView<?> wheel = (WheelView<?>) dialog.findViewById(R.id.term_view);
        for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
            if ("上学期".equals(wheel.getAdapter().getItem(i))) {
                wheel.performItemClick(null, i, i);
            }
        }
        dialog.findViewById(R.id.term_sure).performClick();
        waitFor("old term's teams", () -> teamRow("初等数学") != null);
        assertEquals("上学期", chooseTerm.getText().toString());
        assertEquals(1, groupList().getCount());
    }

    // J2: a message another member posts arrives over the socket, is stored and shows in the list, unread
    @Test
    public void anotherTeachersMessageArrivesOverTheSocket() throws Exception {
        new OtherTeacher("T1002", "654321").say("TEAM101", "明天的教研课改到下午");
        waitFor("pushed message", () -> preview("高等数学").equals("[1条] 李强: 明天的教研课改到下午"));
        assertEquals(View.VISIBLE, teamRow("高等数学").findViewById(R.id.group_time_tv).getVisibility());
        assertEquals(1, DataModule.instance.getTeam("TEAM101").getMsgs(iApp.getEachDBManager()).size());
    }

    // J3: long-press, confirm: the team's messages and its folder are gone
    @Test
    public void clearingATeamsChatRemovesItsHistory() throws Exception {
        OtherTeacher li = new OtherTeacher("T1002", "654321");
        String id = li.say("TEAM101", "请查收课件").getString("chatId");
        waitFor("pushed message", () -> preview("高等数学").contains("请查收课件"));
        File folder = new File(iApp.getUserDataPath() + "/TEAM101");
        assertTrue(folder.isDirectory());

        ListView list = groupList();
        View row = teamRow("高等数学");
        int pos = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定清空聊天记录？", text(dialog.findViewById(android.R.id.content), R.id.class_room));
        dialog.findViewById(R.id.close).performClick();

        assertFalse(folder.exists());
        assertEquals(0, DataModule.instance.getTeam("TEAM101").getMsgs(iApp.getEachDBManager()).size());
        assertEquals(View.GONE, teamRow("高等数学").findViewById(R.id.group_time_tv).getVisibility());
        assertEquals("", preview("高等数学"));
        li.get("/teacher/chatQuash?chatId=" + id); // the recall of a message the phone no longer holds
        li.say("TEAM101", "课件已更新");
        waitFor("a new message shows", () -> preview("高等数学").contains("李强: 课件已更新"));
    }

    // unread count: messages newer than the last visit; opening the chat marks them read
    @Test
    public void unreadCountClearsWhenTheChatIsOpened() throws Exception {
        OtherTeacher li = new OtherTeacher("T1002", "654321");
        li.say("TEAM101", "一");
        li.say("TEAM101", "二");
        waitFor("two unread", () -> preview("高等数学").equals("[2条] 李强: 二"));
        openChat("高等数学");
        waitFor("read", () -> preview("高等数学").equals("李强: 二"));
    }

    // time labels of the last message: HH:mm today, 昨天 the day before (same month), MM-dd this year, else the date
    @Test
    public void timeLabelOfTheLastMessage() throws Exception {
        Team team = DataModule.instance.getTeam("TEAM101");
        Calendar c = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("HH:mm").format(c.getTime()), labelAt(team, c, "m1"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        boolean sameMonth = yesterday.get(Calendar.MONTH) == c.get(Calendar.MONTH);
        // within one month it is 昨天; the last day of the month before shows its date
        assertEquals(sameMonth ? "昨天" : new SimpleDateFormat("MM-dd").format(yesterday.getTime()),
                labelAt(team, yesterday, "m0"));

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(lastYear.getTime()), labelAt(team, lastYear, "m-1"));
    }

    /** stores a message of the teacher at that time as the team's only message and reads the row's label */
    private String labelAt(Team team, Calendar when, String id) throws Exception {
        team.delMsgs(iApp.getEachDBManager());
        team.addMsg(new Msg(new JSONObject().put("id", id).put("toId", "TEAM101").put("type", "1").put("data", "x")
                .put("creatorNo", "T1001").put("createTime", when.getTimeInMillis())), iApp.getEachDBManager());
        ((BaseAdapter) groupList().getAdapter()).notifyDataSetChanged();
        return text(teamRow("高等数学"), R.id.group_time_tv);
    }
}
