/*
 * Tests MainActivity's past tab after loginToPast: course rows and their rates, switching the
 * viewed term in a wheel dialog, and the timetable pager. It also covers the screens reached from
 * a course row: icon picker, course statistics, marking list and next-lesson preparation. Helpers
 * find the course list, its rows and text views by exact text. waitLessonStats polls the locally
 * stored lessons until the statLesson results are in.
 */
package cn.cyronex.iatt.education;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.main.MainActivity;
import cn.cyronex.iatt.main.bean.DataModule;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 过往页: 本学期的课程和统计、切换学期、课程表, 以及从课程行进入的课程图标、课程统计、批阅和备课。
 */
public class PastFragmentTest extends PastTabHarness {
    /**
     * The course list uses the platform list id inside MainActivity.
     */
    static ListView courses(MainActivity main) {
        return (ListView) main.findViewById(android.R.id.list);
    }

    static View course(MainActivity main, int position) {
        return row(courses(main), position);
    }

    /** 课时统计(statLesson)到了, 统计按钮可以用了 */
    private void waitLessonStats(String courseId) throws Exception {
        // Reads the course's first lesson from the local database with the period stats map;
        // getDefen() stays null until its stats are stored.
        waitFor("lesson stats", () -> DataModule.instance.getCourse(courseId)
                .getLessons(iApp.getEachDBManager(), DataModule.instance.getPeriodStaMap(), 0).get(0).getDefen() != null);
        // Lets the screen apply the stats before the caller clicks.
        idle();
    }

    /** J1: 课程行显示服务器按学生答题、签到算出的四个比率 */
    @Test
    public void coursesShowTheirRates() throws Exception {
        MainActivity main = loginToPast();
        // Rates arrive after login, so the rows are read only once row 0 shows 32%.
        waitFor("rates", () -> text(course(main, 0), R.id.defen).startsWith("32%"));
        View c101 = course(main, 0);
        assertEquals("高等数学", text(c101, R.id.course_name));
        assertEquals("32%\n得分率", text(c101, R.id.defen));
        assertEquals("60%\n互动率", text(c101, R.id.hudong));
        assertEquals("66%\n签到率", text(c101, R.id.qiandao));
        assertEquals("64%\n答复率", text(c101, R.id.dahu));
        View c102 = course(main, 1);
        assertEquals("线性代数", text(c102, R.id.course_name));
        assertEquals("23%\n得分率", text(c102, R.id.defen));
        assertEquals("100%\n签到率", text(c102, R.id.qiandao));
        // Only the two current-term courses are listed.
        assertEquals(2, courses(main).getAdapter().getCount());
        assertEquals("本学期", text(main, R.id.contentOr));
    }

    private void chooseTerm(MainActivity main, String name) {
        main.findViewById(R.id.contentOr).performClick();
        Dialog dialog = dialog();
        WheelView<?> wheel = (WheelView<?>) dialog.findViewById(R.id.term_view);
        // Scans every wheel item for an exact name. With no match the selection stays as it was;
        // if several match, the last one is selected.
        for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
            if (name.equals(wheel.getAdapter().getItem(i))) {
                wheel.setSelection(i);
            }
        }
        // The confirm button applies the selection, and idle() lets the screen update.
        dialog.findViewById(R.id.term_sure).performClick();
        idle();
    }

    /** J2: 在学期滚轮里选上学期, 标题和课程换成上学期的; 再选回本学期 */
    @Test
    public void switchesTheViewedTerm() throws Exception {
        MainActivity main = loginToPast();
        chooseTerm(main, "上学期");
        assertEquals("上学期", text(main, R.id.contentOr));
        assertEquals("TERM1", iApp.getTermId());
        // Right after the switch the list is empty, before the previous term's courses are synced.
        assertEquals(0, courses(main).getAdapter().getCount());
        // 上学期的课程随下一轮后台同步到了手机上, 屏上仍是空白图; 在空白图上下拉, 课程就显示出来
        waitFor("courses stored", () -> courses(main).getAdapter().getCount() == 1);
        // The pull is sent to the view two levels above the list.
        pullDown((View) courses(main).getParent().getParent());
        // The list's own count is checked, which shows the rows on screen rather than the stored
        // ones.
        waitFor("courses shown", () -> courses(main).getCount() == 1);
        chooseTerm(main, "本学期");
        assertEquals("本学期", text(main, R.id.contentOr));
        assertEquals(2, courses(main).getAdapter().getCount());
    }

    static List<TextView> texts(View v, String text, List<TextView> out) {
        // Only a whole-text match counts, not a substring.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            out.add((TextView) v);
        }
        // Depth-first: the loop runs only for a ViewGroup, so matches are added to out in tree
        // order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), text, out);
        }
        return out;
    }

    /** J3: 课程表打开在本周, 今天一列标出, 点课块看课程详情, 返回后标题还原 */
    @Test
    public void timetableOpensOnThisWeek() throws Exception {
        MainActivity main = loginToPast();
        main.findViewById(R.id.courseTable).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.courseTable_vp);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals("课程表", text(main, R.id.contentOr));
        // instantiateItem builds the current page into a throwaway FrameLayout, giving a view tree
        // to search.
        View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(main), pager.getCurrentItem());
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        // Today's column header is found by the current date's MM-dd text.
        TextView todayNum = texts(page, today, new ArrayList<>()).get(0);
        // Today is marked with the #0b44c5 text color.
        assertEquals(Color.parseColor("#0b44c5"), todayNum.getCurrentTextColor());
        // 今天第3-4节的高等数学
        List<TextView> blocks = texts(page, "高等数学\n教学楼101", new ArrayList<>());
        assertTrue(blocks.size() > 0);
        // Several blocks can match, and the last one in tree order is clicked.
        blocks.get(blocks.size() - 1).performClick();
        View detail = dialog().getWindow().getDecorView();
        assertEquals("高等数学", text(detail, R.id.sub_name));
        assertEquals("教室: 教学楼101", text(detail, R.id.class_room));
        assertEquals("教师: 王丽", text(detail, R.id.tea_name));
        // Back closes the timetable, hiding the pager and restoring the term title.
        main.findViewById(R.id.img_back).performClick();
        assertEquals("本学期", text(main, R.id.contentOr));
        assertEquals(View.GONE, pager.getVisibility());
    }

    /** J5: 点课程图标换成第8个图标, 重新打开应用后还是它 */
    @Test
    public void courseIconChangeIsKept() throws Exception {
        MainActivity main = loginToPast();
        course(main, 0).findViewById(R.id.course_icon).performClick();
        follow(CourseIconActivity.class);
        // 界面因设置变化(如语言)重建, 还是这门课
        CourseIconActivity icons = (CourseIconActivity) controllers().get(controllers().size() - 1).recreate().get();
        GridView grid = (GridView) icons.findViewById(R.id.subject_icon_grid);
        // The grid holds 20 icons, and the check mark is on cell 0, the course's current icon.
        assertEquals(20, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.subject_icon_cell_checked).getVisibility());
        // Index 7 is the eighth icon; picking it finishes the picker.
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        assertTrue(icons.isFinishing());
        closeApp();
        // 重新打开应用
        startMain(null);
        // After the app is closed and started again, C101 still has icon index 7.
        assertEquals(7, DataModule.instance.getCourse("C101").getIconIdx());
    }

    /** J6: 统计到了以后点得分率, 课程统计显示四个比率和每次课的折线 */
    @Test
    public void courseStatisticsShowRatesAndLines() throws Exception {
        MainActivity main = loginToPast();
        // The per-lesson lines need the lesson stats, so they are awaited before the button is
        // clicked.
        waitLessonStats("C101");
        waitFor("rates", () -> text(course(main, 0), R.id.defen).startsWith("32%"));
        course(main, 0).findViewById(R.id.defen).performClick();
        follow(CourseCountActivity.class);
        // 界面因设置变化(如语言)重建, 还是这门课
        CourseCountActivity count = (CourseCountActivity) controllers().get(controllers().size() - 1).recreate().get();
        assertEquals("高等数学", text(count, R.id.subject_name));
        assertEquals("32%\n得分率", text(count, R.id.defentxt));
        assertEquals("60%\n互动率", text(count, R.id.hudongtxt));
        assertEquals("66%\n签到率", text(count, R.id.qiandaotxt));
        assertEquals("64%\n答复率", text(count, R.id.dafutxt));
        LineChart chart = (LineChart) count.findViewById(R.id.chart);
        // There are four data sets, one per rate.
        assertEquals(4, chart.getData().getDataSetCount());
        // 互动率: 起点 0, 再是按时间排的四次课
        float[] act = {0, 80, 60, 40, 0};
        List<Entry> line = chart.getData().getDataSetByIndex(0).getValues();
        // Only the first five entries are compared.
        for (int i = 0; i < act.length; i++) {
            assertEquals(act[i], line.get(i).getY(), 0);
        }
    }

    /** J7/J19: 线性代数上次课有一份没批阅的答案, 点批阅进入批阅列表 */
    @Test
    public void markingOfTheLastLesson() throws Exception {
        MainActivity main = loginToPast();
        waitLessonStats("C102");
        View c102 = course(main, 1);
        // The marking count on C102's row is 1.
        assertEquals("1", text(c102, R.id.s_pynum));
        c102.findViewById(R.id.s_py).performClick();
        ActListActivity marks = follow(ActListActivity.class);
        // Opening marking from the course row also makes the last lesson, L1021, current.
        assertEquals("L1021", Lesson.current.getLessonId());
        assertEquals("批阅", text(marks, R.id.subject_name));
        ListView list = (ListView) marks.findViewById(R.id.act_list);
        waitFor("mark list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("1. 【主观题】  (10分)", text(row(list, 0), R.id.numTitle3));
    }

    /** J8: 点下次课的备课, 进入创建互动, 下次课是当前课时 */
    @Test
    public void prepareTheNextLesson() throws Exception {
        MainActivity main = loginToPast();
        View c102 = course(main, 1);
        // The next lesson's number is shown two digits wide.
        assertEquals("02", text(c102, R.id.x_num));
        assertEquals("教学楼202", text(c102, R.id.x_classroom));
        c102.findViewById(R.id.x_py).performClick();
        // Only the intent is checked. The click has also set the next lesson and its course as
        // current.
        assertNotNull(next(CreateActActivity.class));
        assertEquals("L1022", Lesson.current.getLessonId());
        assertEquals("C102", Course.current.getCourseId());
    }
}
