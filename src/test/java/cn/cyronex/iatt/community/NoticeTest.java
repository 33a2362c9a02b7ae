package cn.cyronex.iatt.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Team;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends GroupTestSupport {
    private NoticeListActivity list;

    @Before
    public void setUp() throws Exception {
        tapTeamButton("高等数学", R.id.notice);
        list = next(NoticeListActivity.class);
    }

    private ListView notices() {
        return (ListView) list.findViewById(R.id.notice_listview);
    }

    // J11: the team's notices, one opened, and a new one that then heads the list
    @Test
    public void noticesOfATeamAndANewNotice() throws Exception {
        waitFor("notices", () -> notices().getCount() == 1);
        View row = shownRow(notices(), 0);
        assertEquals("期中考试安排", text(row, R.id.notice_title));
        assertEquals("李强", text(row, R.id.creater_name));
        notices().performItemClick(row, 0, 0);
        NoticeActivity notice = next(NoticeActivity.class);
        assertEquals("第8周周三下午进行期中考试，请各位老师提前准备试卷。",
                text(notice.getWindow().getDecorView(), R.id.notice_data));
        // a configuration change (e.g. a new font size) builds the screen again: it still shows the notice
        ActivityController<?> shown = controllers().get(controllers().size() - 1);
        shown.recreate();
        assertEquals("第8周周三下午进行期中考试，请各位老师提前准备试卷。",
                text(shown.get().getWindow().getDecorView(), R.id.notice_data));

        list.findViewById(R.id.add_notice).performClick();
        NoticeAddActivity add = next(NoticeAddActivity.class);
        ((EditText) add.findViewById(R.id.data)).setText("周五下午全组开会");
        add.findViewById(R.id.add_notice).performClick();
        waitFor("saved", add::isFinishing);
        assertEquals("提交成功！", latestToast());
        backTo(list);
        waitFor("new notice", () -> notices().getCount() == 2);
        assertEquals("通知", text(shownRow(notices(), 0), R.id.notice_title));
        assertEquals("周五下午全组开会", text(shownRow(notices(), 0), R.id.notice_data));
        // the team's chat announces it with a notice link
        waitFor("notice link", () -> text(teamRow("高等数学"), R.id.group_msg_tv).equals("[1条] [通知链接] 通知"));
    }

    // 22 notices new to the phone come in two batches while the list is shown: no crash, newest first;
    // on a new start the list shows 20 and 加载更多 adds the older ones
    @Test
    public void manyNewNoticesAndOlderPages() throws Exception {
        waitFor("notices", () -> notices().getCount() == 1);
        long newest = System.currentTimeMillis();
        postNotices(1, 22, newest);
        tapTeamButton("高等数学", R.id.notice);
        list = next(NoticeListActivity.class);
        // the screen is laid out once the last batch is in, before its message is handled
        long end = System.currentTimeMillis() + 15000;
        while (Team.current.getNoticeLastTime() != newest && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(newest, Team.current.getNoticeLastTime());
        shownRow(notices(), 0);
        waitFor("all notices", () -> notices().getCount() == 23);
        assertEquals("通知22", text(shownRow(notices(), 0), R.id.notice_title));

        restartMain();
        tapTeamButton("高等数学", R.id.notice);
        list = next(NoticeListActivity.class);
        assertEquals(21, notices().getCount());
        notices().findViewById(R.id.question_loading_tv).performClick();
        waitWithClock("older page", () -> notices().getCount() == 24);
        assertEquals("期中考试安排", text(shownRow(notices(), 22), R.id.notice_title));
    }

    // 45 notices on the phone, the list shows 20 and a newer one comes in as it opens: 加载更多, tapped twice,
    // adds the next 20 once, and stays for the older ones
    @Test
    public void olderPageAfterANewerNotice() throws Exception {
        long newest = System.currentTimeMillis();
        postNotices(1, 45, newest);
        tapTeamButton("高等数学", R.id.notice);
        list = next(NoticeListActivity.class);
        waitFor("all notices", () -> notices().getCount() == 46);
        restartMain();
        postNotices(46, 46, newest + 1000);
        tapTeamButton("高等数学", R.id.notice);
        list = next(NoticeListActivity.class);
        waitFor("the newer notice", () -> notices().getCount() == 22);
        TextView more = (TextView) shownRow(notices(), 21).findViewById(R.id.question_loading_tv);
        more.performClick();
        more.performClick();
        waitWithClock("older page", () -> "加载成功".equals(latestToast()));
        assertEquals(42, notices().getCount());
        assertEquals("通知6", text(shownRow(notices(), 40), R.id.notice_title));
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("点击加载更多", more.getText().toString());
    }

    /** notices i = from..to of 李强 on the server, one second apart, the last one at newest */
    private void postNotices(int from, int to, long newest) throws Exception {
        for (int i = from; i <= to; i++) {
            server.store.insert("article", new JSONObject().put("articleId", "N1" + i).put("teamId", "TEAM101")
                    .put("type", "NOTICE").put("title", "通知" + i).put("data", "第" + i + "条").put("createrId", "T1002")
                    .put("createTime", newest - (to - i) * 1000).put("state", "NORMAL").put("labels", new JSONArray()));
        }
    }

    @Test
    public void emptyNoticeIsRefused() {
        list.findViewById(R.id.add_notice).performClick();
        NoticeAddActivity add = next(NoticeAddActivity.class);
        ((EditText) add.findViewById(R.id.title)).setText("只有标题");
        add.findViewById(R.id.add_notice).performClick();
        assertEquals("通知内容不能为空！", latestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, server.store.findAll("article", "type", "NOTICE").size());
    }
}
