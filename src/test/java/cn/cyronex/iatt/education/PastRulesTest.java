package cn.cyronex.iatt.education;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.main.MainActivity;
import cn.cyronex.iatt.main.bean.DataModule;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static cn.cyronex.iatt.education.PastFragmentTest.course;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * 过往页各界面依据的规则: 比率的取整、签到按状态分组、分数段、课程表的周数, 以及统计没到时的处理。
 */
public class PastRulesTest extends PastTabHarness {
    /** 比率是小数, 显示为整数百分比: 0 到 1% 之间显示 1, 其余舍去小数, 没有的算 0, 没统计的课程显示 — */
    @Test
    public void ratesAreWholePercents() throws Exception {
        server.route("/teacher/statCourse", call -> new JSONObject().put("courses", new JSONArray()
                .put(new JSONObject().put("courseId", "C101").put("gotRate", 0.004).put("signinRate", 0.456).put("replyRate", 0))));
        MainActivity main = loginToPast();
        // gotRate 0.004 is 0.4%, which is above 0 but under 1%, so it must read 1% rather than
        // being cut to 0.
        waitFor("rates", () -> text(course(main, 0), R.id.defen).startsWith("1%"));
        View c101 = course(main, 0);
        // 0.456 is 45.6%; the decimals are dropped, not rounded, which gives 45.
        assertEquals("45%\n签到率", text(c101, R.id.qiandao));
        assertEquals("0%\n答复率", text(c101, R.id.dahu));
        assertEquals("0%\n互动率", text(c101, R.id.hudong));
        // The route sent nothing for the second course, so it shows the dash.
        assertEquals("—%\n得分率", text(course(main, 1), R.id.defen));
    }

    /**
     * The first child of the list's parent is taken as the pull-to-refresh header; when it is
     * hidden, the refresh has ended.
     */
    private static View refreshLabel(MainActivity main) {
        return ((ViewGroup) main.findViewById(android.R.id.list).getParent()).getChildAt(0);
    }

    /** 服务器还没有统计时, 下拉刷新照样结束, 点统计按钮提示重试 */
    @Test
    public void noStatisticsYet() throws Exception {
        server.route("/teacher/statCourse", call -> new JSONObject().put("courses", new JSONArray()));
        MainActivity main = loginToPast();
        pullDown((View) main.findViewById(android.R.id.list).getParent());
        waitFor("refresh end", () -> refreshLabel(main).getVisibility() == View.GONE);
        // With no statistics to open, a tap on a rate shows a toast asking the user to pull down
        // and retry.
        course(main, 0).findViewById(R.id.qiandao).performClick();
        assertEquals("数据错误，下拉刷新后重试", ShadowToast.getTextOfLatestToast());
    }

    /** 已签到、老师代签 → 已签到组; 迟到、早退、迟到并早退 → 迟到早退组; 事假、病假、未签到 → 未签到组 */
    @Test
    public void signinGroupsByLabel() throws Exception {
        // S01 to S05 each get one of these types for L1012; the assertions expect them to split
        // two, two and one across the groups.
        int[] types = {3, 4, 7, 2, 6};
        for (int i = 0; i < types.length; i++) {
            String student = "S0" + (i + 1);
            JSONObject row = null;
            // Reuses the student's seeded row when there is one (the last match wins), so no
            // second row is added for the same lesson.
            for (JSONObject r : server.store.findAll("signin", "lessonId", "L1012")) {
                row = student.equals(r.optString("studentId")) ? r : row;
            }
            if (row == null) {
                row = server.store.insert("signin", new JSONObject().put("lessonId", "L1012").put("studentId", student));
            }
            row.put("signType", types[i]);
        }
        StudentListActivity activity = lessonStudents(R.id.qiandao);
        ExpandableListView list = signGroups(activity, "未签到 2人");
        assertEquals("迟到早退 2人", group(list, 1));
        assertEquals("已签到 1人", group(list, 2));
        String[][] labels = {{"事假", "病假"}, {"迟到并早退", "早退"}, {"老师代签"}};
        for (int g = 0; g < labels.length; g++) {
            for (int c = 0; c < labels[g].length; c++) {
                View child = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
                assertEquals(labels[g][c], text(child, R.id.signinType));
            }
        }
    }

    /** 试卷成绩分段: 0-59、60-69、70-79、80-89、90-100, 每段含下界 */
    @Test
    public void scoreBuckets() throws Exception {
        // Scores sit at each band edge: 59 lands in 0-59, 60 and 69 in 60-69, 70 in 70-79, 89 in
        // 80-89, and 90 and 100 in 90-100, giving counts of 1, 2, 1, 1, 2.
        server.route("/teacher/statPaperStudent", call -> {
            JSONArray students = new JSONArray();
            for (int score : new int[]{59, 60, 69, 70, 89, 90, 100}) {
                students.put(new JSONObject().put("gotScore", score));
            }
            return new JSONObject().put("students", students);
        });
        row(actsOfL1011(), 0).findViewById(R.id.scoreRate1).performClick();
        ActCountActivity count = follow(ActCountActivity.class);
        BarChart bars = (BarChart) count.findViewById(R.id.barchart);
        waitFor("paper scores", () -> bars.getData() != null);
        List<BarEntry> values = bars.getData().getDataSetByIndex(0).getValues();
        float[] expected = {1, 2, 1, 1, 2};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], values.get(i).getY(), 0);
        }
    }

    /** 没有统计的课时在课程统计的折线里算 0 */
    @Test
    public void lessonWithoutStatisticsCountsAsZero() throws Exception {
        // Only L1012 gets a rate: actRate 0.5 is drawn as 50, and every other lesson point as 0.
        server.route("/teacher/statLesson", call -> new JSONObject().put("courseId", call.param("course_id"))
                .put("lessons", new JSONArray().put(new JSONObject().put("lessonId", "L1012").put("actRate", 0.5))));
        MainActivity main = loginToPast();
        // The chart reads lesson statistics stored locally, so this waits until C101's second
        // lesson holds its interaction rate before opening it.
        waitFor("lesson stats", () -> DataModule.instance.getCourse("C101")
                .getLessons(iApp.getEachDBManager(), DataModule.instance.getPeriodStaMap(), 0).get(1).getHudong() != null);
        waitFor("rates", () -> text(course(main, 0), R.id.defen).startsWith("32%"));
        course(main, 0).findViewById(R.id.hudong).performClick();
        CourseCountActivity count = follow(CourseCountActivity.class);
        List<Entry> line = ((LineChart) count.findViewById(R.id.chart)).getData().getDataSetByIndex(0).getValues();
        float[] expected = {0, 0, 50, 0, 0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], line.get(i).getY(), 0);
        }
    }

    /** 把本学期改成从 start 到 end, 登录后打开课程表 */
    private ViewPager timetable(Calendar start, Calendar end) throws Exception {
        // The term is edited before login so that the synced term carries the new dates.
        JSONObject term = server.store.find("term", "termId", "TERM2");
        term.put("startDate", start.getTimeInMillis()).put("endDate", end.getTimeInMillis());
        MainActivity main = loginToPast();
        main.findViewById(R.id.courseTable).performClick();
        return (ViewPager) main.findViewById(R.id.courseTable_vp);
    }

    /** 今天零点 */
    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar day(Calendar from, int days) {
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /** 本周这一页的日期里有今天 */
    private static void showsToday(ViewPager pager) {
        // Builds the current page into a throwaway FrameLayout, so its views can be searched
        // without laying out the pager.
        View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(pager.getContext()), pager.getCurrentItem());
        String today = new SimpleDateFormat("MM-dd").format(Calendar.getInstance().getTime());
        assertFalse(PastFragmentTest.texts(page, today, new ArrayList<>()).isEmpty());
    }

    /** 开学那几天(第一个周日之前)是第1周; 周数数到结束那一周 */
    @Test
    public void firstDaysAreWeekOne() throws Exception {
        Calendar today = today();
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so adding 8 minus it reaches the
        // next Sunday: 4 days on from a Wednesday, and a full 7 from a Sunday.
        Calendar firstSunday = day(today, 8 - today.get(Calendar.DAY_OF_WEEK));
        // 结束在第一个周日后第二周的周六: 共3周
        ViewPager pager = timetable(today, day(firstSunday, 13));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        showsToday(pager);
    }

    /** 第一个周日起每满一周加一周; 学期正好是整周时也不提前一周 */
    @Test
    public void weeksCountFromTheFirstSunday() throws Exception {
        Calendar sunday = today();
        // Subtracting the weekday and adding 1 steps back to this week's Sunday, or stays on today
        // if today is Sunday.
        sunday.add(Calendar.DAY_OF_MONTH, 1 - sunday.get(Calendar.DAY_OF_WEEK));
        // 开学是两周半前的周四, 第一个周日是两周前: 今天在第4周; 结束在第一个周日后整4周
        ViewPager pager = timetable(day(sunday, -17), day(sunday, 14));
        // Weeks start at the Thursday, then at sunday - 14, sunday - 7, sunday and sunday + 7; the
        // end, midnight of sunday + 14, closes week 5 instead of opening a sixth.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        showsToday(pager);
    }
}
