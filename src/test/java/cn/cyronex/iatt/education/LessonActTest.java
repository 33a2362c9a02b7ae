/*
 * Covers course C101's lesson list and lesson L1011's act list through PastTabHarness helpers,
 * checked against the fake server's stored data. Several tests swap a server route for a handler
 * that blocks on a CountDownLatch. While a reply is held, the test switches section, recreates or
 * leaves the screen, then releases the reply and drains the main looper before asserting. Other
 * tests edit server.store rows and read the local database back through rows(), or read chart
 * entries from ActCountActivity.
 */
package cn.cyronex.iatt.education;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Content;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 课时列表、一次课的互动(课前/课中/课后、发布、打开、试卷、批阅)和试卷统计。
 */
public class LessonActTest extends PastTabHarness {
    /**
     * Also checks the list title, so every test built on acts() fails here first if the act list
     * opened on the wrong course.
     */
    private ListView acts() throws Exception {
        ListView list = actsOfL1011();
        assertEquals("高等数学", text(actList, R.id.subject_name));
        return list;
    }

    /** 互动列表的表头(课前/课中/课后) */
    private static View header(ListView list) {
        // Position 0 of the list's adapter is the header row. getView builds a fresh view, not the
        // one on screen.
        return list.getAdapter().getView(0, null, list);
    }

    /** J4/J9: 课时列表列出已开始或有互动的课, 课次倒排, 带课时统计 */
    @Test
    public void lessonListShowsLessonRates() throws Exception {
        ListView list = lessonsOfC101();
        assertEquals("高等数学", text(list.getRootView(), R.id.subject_name));
        // Rows run in reverse lesson order: row 0 is lesson 3, row 1 lesson 2, row 2 lesson 1.
        View second = row(list, 1);
        assertEquals("2", text(second, R.id.lesson_num));
        assertEquals("24%\n得分率", text(second, R.id.defen));
        assertEquals("80%\n签到率", text(second, R.id.qiandao));
        assertEquals("60%\n答复率", text(second, R.id.dafu));
        // A section with no acts still shows its line, with a count of 0 and a 0% rate.
        assertEquals("课前 : 0   答复率(0%)", text(second, R.id.lesson_kq));
        assertEquals("课后 : 1   答复率(60%)", text(second, R.id.lesson_kh));
        assertEquals("2", text(second, R.id.lesson_pynum));
        assertEquals("3", text(row(list, 0), R.id.lesson_num));
        assertEquals("1", text(row(list, 2), R.id.lesson_num));
    }

    /** 学校没有节次表时列出全部课时; 列表开着时同步带来一次新课, 列表刷新时每次课只列一次, 排版照常 */
    @Test
    public void newLessonListedOnce() throws Exception {
        // Emptying the period table gives the case of a school with no period schedule, where
        // every lesson is listed.
        server.store.table("period").clear();
        loginToPast();
        CountDownLatch shown = new CountDownLatch(1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        JSONObject lesson = new JSONObject().put("lessonId", "L1015").put("course_id", "C101").put("period_id_start", 1)
                .put("period_id_end", 2).put("classroom_id", "R101").put("date", new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()));
        // The syncLesson reply, carrying L1015 dated yesterday, is held until the list has been
        // shown and laid out, so the new lesson arrives while the list is on screen.
        server.route("/teacher/syncLesson", call -> {
            shown.await(10, TimeUnit.SECONDS);
            return new JSONObject().put("lessons", new JSONArray().put(lesson)).put("updates", new JSONArray());
        });
        clickRow((ListView) main.findViewById(android.R.id.list), 0);
        LessonListActivity activity = follow(LessonListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lesson_list);
        // Four rows before the held sync answers; the new lesson should make it five.
        waitFor("lessons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Gives the rows real sizes so that getChildAt(0) below exists and has a height.
        layout(activity);
        shown.countDown();
        // 界面线程一次处理一条消息, 其间老师点第一行: 手指抬起时列表照它的行排版
        for (int i = 0; i < 100; i++) {
            // Each round handles one main-thread message and then taps, so a tap can land between
            // any two steps of the refresh.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // The touch is at x = 10 and half the first child's height, the middle of the top
                // visible row; down and up both use downTime 0.
                MotionEvent e = MotionEvent.obtain(0, 0, action, 10, list.getChildAt(0).getHeight() / 2f, 0);
                list.onTouchEvent(e);
                e.recycle();
            }
        }
        idle();
        // L1015 must appear once: 4 existing rows + 1 = 5; listing it twice would give 6.
        assertEquals(5, list.getAdapter().getCount());
    }

    /** 课时列表转成竖屏重建后还是这门课; 统计回来之前离开, 应用不崩 */
    @Test
    public void lessonListOutlivesRecreateAndLeaving() throws Exception {
        // left holds statLesson replies until the screen is destroyed. armed keeps the replies
        // during login from being held. answered counts the held replies. crash records an
        // exception thrown on any thread.
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean armed = new AtomicBoolean();
        AtomicInteger answered = new AtomicInteger();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        server.route("/teacher/statLesson", call -> {
            if (armed.get()) {
                left.await(10, TimeUnit.SECONDS);
                answered.incrementAndGet();
            }
            // The reply echoes the requested course id with one lesson rate, so a late reply still
            // carries data for the screen that has gone.
            return new JSONObject().put("courseId", call.param("course_id"))
                    .put("lessons", new JSONArray().put(new JSONObject().put("lessonId", "L1012").put("gotRate", 0.5)));
        });
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions are recorded instead of passing to the old handler, which finally
        // puts back.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            loginToPast();
            armed.set(true);
            clickRow((ListView) main.findViewById(android.R.id.list), 0);
            follow(LessonListActivity.class);
            // The controller is taken out of controllers() and then driven by hand through
            // recreate, back and destroy.
            ActivityController<?> c = controllers().remove(controllers().size() - 1);
            c.recreate();
            assertEquals("高等数学", text(c.get(), R.id.subject_name));
            c.get().findViewById(R.id.img_back).performClick();
            c.pause().stop().destroy();
            left.countDown();
            // Waits until at least two held replies have been sent, all released after destroy.
            waitFor("statLesson", () -> answered.get() >= 2);
            // Twenty rounds of idle plus 25 ms, about 0.5 s, let late replies reach the main
            // thread before the crash check.
            for (int i = 0; i < 20; i++) {
                idle();
                Thread.sleep(25);
            }
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** J10/J14: 一次课的互动分课前、课中、课后三栏, 课中带答复率和得分率 */
    @Test
    public void lessonActsInThreeTabs() throws Exception {
        ListView list = acts();
        // The list opens on the in-class section: row 0 is a released paper and row 1 an
        // unreleased single-choice act.
        View paper = row(list, 0);
        assertEquals("1. 【试卷】 (共10分)", text(paper, R.id.numTitle1));
        assertEquals("回复率:80%", text(paper, R.id.replyRate1));
        assertEquals("共2题", text(paper, R.id.dataType1));
        assertEquals("未发布. 【单选题】  (2分)", text(row(list, 1), R.id.numTitle3));
        header(list).findViewById(R.id.bef_relayout).performClick();
        // Subtracting the headers leaves data rows; the pre-class section has one, a handout.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        View doc = row(list, 0);
        assertEquals("1. 【下发资料】", text(doc, R.id.numTitle3));
        assertEquals("阅读教材第一章：函数与极限", text(doc, R.id.str3));
        // The after-class switch sits on the activity, not in the list header, and this lesson has
        // nothing after class.
        actList.findViewById(R.id.aft_relayout2).performClick();
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    private static ListAdapter shown(ListView list) {
        // Unwraps the HeaderViewListAdapter so counts exclude headers; the cast needs the list's
        // adapter to be that wrapper.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** 统计回来之前换到课前, 统计回来以后列表还是课前的 */
    @Test
    public void statisticsKeepTheChosenTab() throws Exception {
        CountDownLatch chosen = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // statAct's reply is held until the pre-class section has been chosen, then answered with
        // an empty acts array.
        server.route("/teacher/statAct", call -> {
            chosen.await(10, TimeUnit.SECONDS);
            answered.set(true);
            return new JSONObject().put("acts", new JSONArray());
        });
        // Row 2 is lesson 1 in the reverse-ordered list.
        clickRow(lessonsOfC101(), 2);
        ListView list = (ListView) follow(ActListActivity.class).findViewById(R.id.act_list);
        header(list).findViewById(R.id.bef_relayout).performClick();
        chosen.countDown();
        waitFor("statAct", answered::get);
        // 让统计的回复到达并处理(消息 20)
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(25);
        }
        // One row means the late reply left the list on pre-class; the in-class section would show
        // two rows.
        assertEquals(1, shown(list).getCount());
        assertEquals("1. 【下发资料】", text(row(list, 0), R.id.numTitle3));
    }

    /** J15: 未发布的互动点发布, 得到序号, 服务器上也发布了 */
    @Test
    public void releasesAnAct() throws Exception {
        ListView list = acts();
        View unreleased = row(list, 1);
        // An unreleased act shows the release label in its rate field, and that field is the
        // button that releases it.
        assertEquals("发布", text(unreleased, R.id.scoreRate3));
        unreleased.findViewById(R.id.scoreRate3).performClick();
        // Released, EA1 takes sequence number 2 after the paper's 1, on screen and in the server's
        // act row.
        waitFor("release", () -> text(row(list, 1), R.id.numTitle3).equals("2. 【单选题】  (2分)"));
        assertEquals(2, server.store.find("act", "act_id", "EA1").optInt("seq_num"));
    }

    /** J14: 服务器上改了单选题的选项(第一项用 data_type 换成图片, 加第三项)、给试卷加了一题, 再打开这次课, 本地跟着改 */
    @Test
    public void changedActsAreSynced() throws Exception {
        // Opens L1011 once so its acts are stored locally before the server copy is edited.
        acts();
        JSONObject ea1 = server.store.find("act", "act_id", "EA1");
        // Option 1 becomes data_type 2 with data 1.png. The new option 3 spells its type key
        // dataType instead of data_type.
        ea1.getJSONArray("options").put(0, new JSONObject().put("seq", 1).put("data_type", "2").put("data", "1.png"))
                .put(new JSONObject().put("seq", 3).put("dataType", "1").put("data", "3"));
        // option_num is raised to 3 to match the three options.
        server.store.touch(ea1.put("option_num", 3));
        JSONObject ea2 = server.store.find("act", "act_id", "EA2");
        JSONArray items = ea2.getJSONArray("items");
        // The new question copies question 2 through a JSON string, so it is a separate object
        // with id EI3 and seq 3.
        items.put(new JSONObject(items.getJSONObject(1).toString()).put("content_id", "EI3").put("seq", 3));
        server.store.touch(ea2);
        // Reopening the lesson from the lesson list is what pulls the edited acts.
        clickRow((ListView) lessonList.findViewById(R.id.lesson_list), 2);
        follow(ActListActivity.class);
        // In the string from rows(), each option is seq:type:data, sorted by seq and separated by
        // spaces.
        waitFor("options", () -> rows("option", "act_id = 'EA1'", "seq_num", "option_data_type", "option_data")
                .equals("1:2:1.png 2:1:2 3:1:3"));
        waitFor("questions", () -> rows("content", "p_id = 'EP1'", "seq_num", "content_id").equals("1:EI1 2:EI2 3:EI3"));
    }

    /** 本地表里的行: 各列用 ":" 连起来, 按第一列排 */
    private String rows(String table, String where, String... columns) {
        // columns[0] is the ORDER BY, so rows come back sorted by the first column.
        android.database.Cursor c = iApp.getEachDBManager().rawQuery(table, columns, where, null, columns[0], null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < columns.length; i++) {
                // A ':' goes between columns of a row, a space before each later row, and nothing
                // at the start; rows (1,a) and (2,b) give "1:a 2:b".
                b.append(i > 0 ? ":" : b.length() > 0 ? " " : "").append(c.getString(i));
            }
        }
        c.close();
        return b.toString();
    }

    /** J16: 课前的文字资料在互动界面打开, 带课时文件夹 */
    @Test
    public void opensAnItem() throws Exception {
        ListView list = acts();
        header(list).findViewById(R.id.bef_relayout).performClick();
        clickRow(list, 0);
        // Content.current was set by the row click; the intent carries the lesson folder.
        Intent intent = next(ActActivity.class);
        assertEquals("EC4", Content.current.getContentId());
        // The path ends with the user folder, then the course and lesson ids.
        assertTrue(intent.getStringExtra("path").endsWith("/T1001/C101/L1011"));
    }

    /** J20: 课中的试卷打开后列出它的题目和各题得分率 */
    @Test
    public void paperShowsItsQuestions() throws Exception {
        clickRow(acts(), 0);
        Intent intent = next(ActListActivity.class);
        // State "act" lists the questions of one act, where state "lesson" lists a lesson's acts.
        assertEquals("act", intent.getStringExtra("state"));
        start(ActListActivity.class, intent);
        // 界面因设置变化(如语言)重建, 还是这份试卷
        ActListActivity paper = (ActListActivity) controllers().get(controllers().size() - 1).recreate().get();
        assertEquals("试卷", text(paper, R.id.subject_name));
        ListView list = (ListView) paper.findViewById(R.id.act_list);
        // This list has no header rows, so the count is the paper's two questions.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1. 【单选题】  (5分)", text(row(list, 0), R.id.numTitle3));
        assertEquals("得分率:60%", text(row(list, 0), R.id.scoreRate3));
        assertEquals("2. 【主观题】  (5分)", text(row(list, 1), R.id.numTitle3));
        assertEquals("得分率:40%", text(row(list, 1), R.id.scoreRate3));
    }

    /** 课前一份未发布的试卷打开试卷界面, 回来时同一栏的其他行仍按位置编号 */
    @Test
    public void openedPaperLeavesOtherRowsAlone() throws Exception {
        // On the server, EA2 is changed to act type 1 with seq_num -2, which lists it in the
        // pre-class section as the unreleased paper in row 1, as asserted below.
        server.store.find("act", "act_id", "EA2").put("act_type", "1").put("seq_num", -2);
        clickRow(lessonsOfC101(), 2);
        ListView list = (ListView) follow(ActListActivity.class).findViewById(R.id.act_list);
        header(list).findViewById(R.id.bef_relayout).performClick();
        assertEquals("未发布. 【试卷】 (共10分)", text(row(list, 1), R.id.numTitle1));
        clickRow(list, 1);
        next(TestActivity.class);
        // 回来时列表重画
        assertEquals("1. 【下发资料】", text(row(list, 0), R.id.numTitle3));
    }

    /** J18: 右上角菜单选待批阅, 只列有待批答案的题; 选全部回到课中 */
    @Test
    public void menuFiltersTheMarks() throws Exception {
        ListView list = acts();
        ActListActivity activity = actList;
        activity.findViewById(R.id.all_mark).performClick();
        PopupWindow popup = shadowOf(iApp).getLatestPopupWindow();
        // Opening the popup dims the window to alpha 0.8; picking an entry restores 1.
        assertEquals(0.8f, activity.getWindow().getAttributes().alpha, 0);
        // The mark entry keeps only questions with answers awaiting marking, renumbered from 1 in
        // the filtered list.
        popup.getContentView().findViewById(R.id.mark).performClick();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("1. 【主观题】  (5分)", text(row(list, 0), R.id.numTitle3));
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
        activity.findViewById(R.id.all_mark).performClick();
        shadowOf(iApp).getLatestPopupWindow().getContentView().findViewById(R.id.all).performClick();
        // The all entry restores the two in-class rows.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    /** J12/J19: 课时列表点批阅, 进入这次课的批阅列表 */
    @Test
    public void marksOfALesson() throws Exception {
        // The marking button on lesson 2's row, not a row click, opens the marking list.
        row(lessonsOfC101(), 1).findViewById(R.id.lesson_py).performClick();
        ActListActivity marks = follow(ActListActivity.class);
        assertEquals("批阅", text(marks, R.id.subject_name));
        ListView list = (ListView) marks.findViewById(R.id.act_list);
        // The list fills once the server answers, so the test waits for its single row.
        waitFor("mark list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("1. 【主观题】  (10分)", text(row(list, 0), R.id.numTitle3));
    }

    /** J17/J25: 试卷的得分率按钮打开统计: 按分数段数人, 得分与未得分的饼图 */
    @Test
    public void paperStatistics() throws Exception {
        // The paper's rate button, not a row click, opens the statistics screen.
        row(acts(), 0).findViewById(R.id.scoreRate1).performClick();
        ActCountActivity count = follow(ActCountActivity.class);
        assertEquals("【试卷】  (10分)", text(count, R.id.title));
        BarChart bars = (BarChart) count.findViewById(R.id.barchart);
        waitFor("paper scores", () -> bars.getData() != null);
        List<BarEntry> values = bars.getData().getDataSetByIndex(0).getValues();
        // Each bar counts the students in one score band, and band 0 covers 0-59.
        float[] expected = {2, 0, 1, 0, 1};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], values.get(i).getY(), 0);
        }
        assertEquals("0-59", bars.getXAxis().getFormattedLabel(0));
        List<PieEntry> pie = ((PieChart) count.findViewById(R.id.piechart)).getData().getDataSetByIndex(0).getValues();
        // Every pie slice is 50, an even split between scored and not scored.
        for (PieEntry e : pie) {
            assertEquals(50f, e.getValue(), 0);
        }
    }

    /** J25: 单选题的统计: 从互动界面打开, 各选项被选的人数和得分率饼图 */
    @Test
    public void choiceStatistics() throws Exception {
        // Row 1 is lesson 2.
        clickRow(lessonsOfC101(), 1);
        ListView list = (ListView) follow(ActListActivity.class).findViewById(R.id.act_list);
        // Waits until the act stats have arrived, so the act screen opens with a 40% score rate.
        waitFor("act stats", () -> text(row(list, 0), R.id.scoreRate3).equals("得分率:40%"));
        clickRow(list, 0);
        ActActivity act = follow(ActActivity.class);
        ListView answers = (ListView) act.findViewById(R.id.act_answer_list);
        waitFor("answers", () -> answers.getAdapter() != null && answers.getAdapter().getCount() == 3);
        act.findViewById(R.id.act_count).performClick();
        ActCountActivity count = follow(ActCountActivity.class);
        assertEquals("【单选题】  (5分)", text(count, R.id.title));
        BarChart bars = (BarChart) count.findViewById(R.id.barchart);
        List<BarEntry> values = bars.getData().getDataSetByIndex(0).getValues();
        // One bar per option, A to D, counting how many chose it; label index 1 is B.
        float[] expected = {1, 2, 0, 0};
        assertEquals(expected.length, values.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], values.get(i).getY(), 0);
        }
        assertEquals("B", bars.getXAxis().getFormattedLabel(1));
        for (PieEntry e : ((PieChart) count.findViewById(R.id.piechart)).getData().getDataSetByIndex(0).getValues()) {
            // The scored slice is 40 and the other is 60, matching the 40% score rate.
            assertEquals(e.getLabel().equals("已得分") ? 40f : 60f, e.getValue(), 0);
        }
    }
}
