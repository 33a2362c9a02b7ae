package cn.cyronex.iatt.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.cyronex.iatt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
