package cn.cyronex.iatt.education;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Answer;
import cn.cyronex.iatt.education.bean.Content;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 试卷（TestActivity）：题目、已提交/未提交的学生、提醒、得分率；点开题目看答复（ActActivity）和统计。
 * 李老师的大学物理课 L2011 有一份课后试卷 AP1，两题共 10 分，周九交了、吴十没交（create.json）。
 */
public class TestActivityPaperTest extends EdubTestBase {

    /** 课时互动列表的课后页里点试卷，打开的试卷界面 */
    private Intent openPaper() throws Exception {
        loginTo("T1002", "654321", "C201", "L2011");
        Intent intent = new Intent(iApp, ActListActivity.class);
        intent.putExtra("state", "lesson");
        ActListActivity list = start(ActListActivity.class, intent);
        // Switches to the after-class tab before picking row 0, the paper.
        click(list, R.id.aft_relayout2);
        clickRow((ListView) list.findViewById(R.id.act_list), 0);
        // Returns the intent without starting it, so the caller chooses how the screen's
        // controller is built.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void paperShowsWhoSubmittedAndRemindsTheRest() throws Exception {
        start(TestActivity.class, openPaper());
        // 界面因设置变化(如语言)重建, 还是这份试卷
        TestActivity t = (TestActivity) controllers().get(controllers().size() - 1).recreate().get();
        assertEquals("【试卷】 (共10分)", text(t, R.id.title));
        assertEquals(3, ((LinearLayout) t.findViewById(R.id.data_layout)).getChildCount());
        waitFor("answers", () -> text(t, R.id.answered).equals("已提交:1人"));
        assertEquals("未提交:1人", text(t, R.id.noanswer));
        ListView students = (ListView) t.findViewById(R.id.student_answer_list);
        assertEquals("周九", text(students.getAdapter().getView(0, null, students), R.id.answer_name));
        assertEquals("得分:9", text(students.getAdapter().getView(0, null, students), R.id.answer_score));
        // Tapping the not-submitted count switches the list to the students without a submission.
        click(t, R.id.noanswer);
        assertEquals("吴十", text(students.getAdapter().getView(0, null, students), R.id.answer_name));

        click(t, R.id.remind);
        waitFor("remind", () -> "提醒成功".equals(toast()));
        assertEquals("S08", server.store.table("remind").get(0).getJSONArray("students").getString(0));

        click(t, R.id.gotScore);
        Intent count = shadowOf(t).getNextStartedActivity();
        assertEquals(ActCountActivity.class.getName(), count.getComponent().getClassName());
        // The count screen is only checked for being started with a gotRate extra; it is not
        // opened here.
        assertTrue(count.hasExtra("gotRate"));
    }

    @Test
    public void questionShowsItsAnswersAndStatistics() throws Exception {
        // Built here rather than through start, so this test owns the lifecycle and the finally
        // block destroys it.
        ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, openPaper()).setup();
        try {
            TestActivity t = c.get();
            // Keeps the paper so it can be compared once the question and count screens have been
            // used.
            Content paper = Content.current;
            // Expands the question list so its first item can be tapped.
            click(t, R.id.data_zhankai);
            ((LinearLayout) t.findViewById(R.id.data_layout)).getChildAt(0).performClick();
            ActActivity a = follow(t, ActActivity.class);
            assertEquals("【单选题】  (6分)", text(a, R.id.title));
            assertEquals("F=ma 中 a 的单位是？", text(a, R.id.act_data_txt));
            waitFor("answers", () -> text(a, R.id.act_answered).equals("已答复:1人"));
            ListView answers = (ListView) a.findViewById(R.id.act_answer_list);
            assertEquals("周九", text(answers.getAdapter().getView(0, null, answers), R.id.answer_name));
            assertEquals("B", text(answers.getAdapter().getView(0, null, answers), R.id.answer_data));
            click(a, R.id.act_count);
            Intent count = shadowOf(a).getNextStartedActivity();
            assertEquals(ActCountActivity.class.getName(), count.getComponent().getClassName());
            // The count screen receives the stored answer string, not the letter that the list
            // shows.
            List<Answer> sent = (List<Answer>) count.getBundleExtra("answer").getSerializable("answers");
            assertEquals("010000", sent.get(0).getData());
            start(ActCountActivity.class, count);

            // 回到试卷，提醒用的又是试卷
            c.pause().stop().restart().start().resume();
            assertEquals(paper, Content.current);
            click(t, R.id.remind);
            waitFor("remind", () -> server.store.table("remind").size() == 1);
            assertEquals("CP1", server.store.table("remind").get(0).getString("content_id"));
        } finally {
            c.pause().stop().destroy();
        }
    }
}
