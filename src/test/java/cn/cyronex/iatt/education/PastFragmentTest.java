package cn.cyronex.iatt.education;

import android.view.View;
import android.widget.ListView;

import cn.cyronex.iatt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.cyronex.iatt.education.PastTabHarness.text;
import static cn.cyronex.iatt.education.PastTabHarness.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * 过往页: 本学期的课程和统计、切换学期、课程表、从课程行进入的各个界面。
 */
@RunWith(RobolectricTestRunner.class)
public class PastFragmentTest {
    private PastTabHarness h;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        h = new PastTabHarness();
    }

    @After
    public void tearDown() {
        h.close();
    }

    private View course(int position) {
        list = ((ListView) h.main.findViewById(android.R.id.list));
        return PastTabHarness.row(list, position);
    }

    /** J1: 课程行显示服务器按学生答题、签到算出的四个比率 */
    @Test
    public void coursesShowTheirRates() {
        h.loginToPast();
        waitFor("rates", () -> text(course(0), R.id.defen).startsWith("32%"));
        View c101 = course(0);
        assertEquals("高等数学", text(c101, R.id.course_name));
        assertEquals("32%\n得分率", text(c101, R.id.defen));
        assertEquals("60%\n互动率", text(c101, R.id.hudong));
        assertEquals("66%\n签到率", text(c101, R.id.qiandao));
        assertEquals("64%\n答复率", text(c101, R.id.dahu));
        View c102 = course(1);
        assertEquals("线性代数", text(c102, R.id.course_name));
        assertEquals("23%\n得分率", text(c102, R.id.defen));
        assertEquals("100%\n签到率", text(c102, R.id.qiandao));
        assertEquals(2, list.getAdapter().getCount());
    }
}
