/*
 * Covers the student screens reached from C101's lesson list: the course roster, one lesson's
 * students shown by score or grouped by sign state, changing sign states through a dialog, and one
 * student's sign history. Each sign change is made through the screen and then checked in the
 * grouped list; the sign time is also checked against the server's stored row. Groups are read by
 * index in their fixed order of not signed, late or early, and signed. Students are found by id
 * because they move between groups.
 */
package cn.cyronex.iatt.education;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.Student;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 学生名单、一次课的学生、签到分组和设置签到、一个学生的签到记录。
 */
public class StudentSignTest extends PastTabHarness {
    /** 课程的学生名单, 等学生到 */
    private ListView roster() throws Exception {
        lessonsOfC101();
        lessonList.findViewById(R.id.student).performClick();
        StudentListActivity students = follow(StudentListActivity.class);
        assertEquals("高等数学", text(students, R.id.subject_name));
        ListView list = (ListView) students.findViewById(R.id.student_list);
        // Five students are seeded for the course; waiting for all five avoids reading a partly
        // loaded list.
        waitFor("students", () -> list.getAdapter().getCount() == 5);
        return list;
    }

    /** J13/J22: 课程的学生名单带各自的签到率、得分率、答复率, 点头像看资料 */
    @Test
    public void courseRosterWithRates() throws Exception {
        View s01 = row(roster(), 0);
        assertEquals("张三", text(s01, R.id.student_name));
        assertEquals("2023001", text(s01, R.id.student_id));
        assertEquals("100%\n签到率", text(s01, R.id.qiandao));
        assertEquals("93%\n得分率", text(s01, R.id.defen));
        assertEquals("100%\n答复率", text(s01, R.id.dafu));
        s01.findViewById(R.id.student_headImg).performClick();
        // The profile opens as a dialog, so its fields are read from the dialog window's decor
        // view.
        View profile = dialog().getWindow().getDecorView();
        assertEquals("小张", text(profile, R.id.det_nickname));
        assertEquals("理学院>数学", text(profile, R.id.det_department));
        assertEquals("数学1班", text(profile, R.id.det_claz));
    }

    /** J11/J23: 一次课的学生按得分率列出, 标题是上课时间 */
    @Test
    public void lessonStudentsByScore() throws Exception {
        StudentListActivity activity = lessonStudents(R.id.defen);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        // The title is the lesson's start time: two days before today, at 08:00.
        assertEquals(new SimpleDateFormat("MM-dd").format(day.getTime()) + " 08:00", text(activity, R.id.subject_name));
        ListView list = (ListView) activity.findViewById(R.id.student_list);
        waitFor("students", () -> list.getAdapter().getCount() == 5);
        View s01 = row(list, 0);
        assertEquals("86%\n得分率", text(s01, R.id.defen));
        // In score mode only the score rate shows; the reply and sign rates are hidden.
        assertEquals(View.GONE, s01.findViewById(R.id.dafu).getVisibility());
        assertEquals(View.GONE, s01.findViewById(R.id.qiandao).getVisibility());
    }

    /** J24: 签到按状态分三组; 多选钱七和张三设为迟到后, 他们到了迟到早退组 */
    @Test
    public void markTwoStudentsLate() throws Exception {
        StudentListActivity activity = lessonStudents(R.id.qiandao);
        // Before any change, the seeded signs split into 1 not signed, 1 late or early and 3
        // signed.
        ExpandableListView list = signGroups(activity, "未签到 1人");
        assertEquals("迟到早退 1人", group(list, 1));
        assertEquals("已签到 3人", group(list, 2));
        activity.findViewById(R.id.duoxuan).performClick();
        assertEquals("保存", text(activity, R.id.duoxuan));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Selects the first student of the not-signed group and the first of the signed group; the
        // set button must then be visible.
        adapter.getChildView(0, 0, false, null, list).performClick();
        adapter.getChildView(2, 0, false, null, list).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_signin).getVisibility());
        activity.findViewById(R.id.set_signin).performClick();
        dialog().findViewById(R.id.chidao).performClick();
        // After both are marked late, the counts become 0, 3 and 2; the test waits on the late
        // group because the change goes through the server first.
        waitFor("new groups", () -> group(list, 1).equals("迟到早退 3人"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("未签到 0人", group(list, 0));
        assertEquals("已签到 2人", group(list, 2));
        View late = adapter.getChildView(1, 2, false, null, list);
        assertEquals("迟到", text(late, R.id.signinType));
    }

    /** 组里学号为 id 的学生那一行 */
    private static View rowOf(ExpandableListView list, int g, String id) {
        // Searches the group by student id because rows shift when students move between groups;
        // fails the test if the student is absent.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int c = 0; c < adapter.getChildrenCount(g); c++) {
            if (((Student) adapter.getChild(g, c)).getId().equals(id)) {
                return adapter.getChildView(g, c, false, null, list);
            }
        }
        throw new AssertionError(id + " not in group " + g);
    }

    /** J24: 已签到的学生设为事假后不再显示签到时间; 再设为迟到, 显示随它保存的时间 */
    @Test
    public void leaveClearsTheSigninTime() throws Exception {
        StudentListActivity activity = lessonStudents(R.id.qiandao);
        ExpandableListView list = signGroups(activity, "未签到 1人");
        // Takes the first signed student's id before the change, since that student's position
        // will move.
        String id = ((Student) list.getExpandableListAdapter().getChild(2, 0)).getId();
        rowOf(list, 2, id).performClick();
        dialog().findViewById(R.id.shijia).performClick();
        waitFor("on leave", () -> group(list, 0).equals("未签到 2人"));
        // Leave moves the student into the not-signed group, which now holds two, and hides the
        // sign time.
        assertEquals(View.GONE, rowOf(list, 0, id).findViewById(R.id.signinTime).getVisibility());

        rowOf(list, 0, id).performClick();
        dialog().findViewById(R.id.chidao).performClick();
        waitFor("late", () -> group(list, 1).equals("迟到早退 2人"));
        // Reads back the sign time the server stored in that student's row; if several rows match,
        // the last one wins.
        long stored = 0;
        for (JSONObject s : server.store.findAll("signin", "lessonId", Lesson.current.getLessonId())) {
            stored = s.optString("studentId").equals(id) ? s.getLong("signTime") : stored;
        }
        View late = rowOf(list, 1, id);
        assertEquals(View.VISIBLE, late.findViewById(R.id.signinTime).getVisibility());
        // The row shows that stored time as HH:mm after a leading space.
        assertEquals(" " + new SimpleDateFormat("HH:mm").format(new Date(stored)), text(late, R.id.signinTime));
    }

    /** J21: 名单里点张三的签到率, 列出他每次课的签到和时间 (文字按真机量出的大小排版) */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void studentSigninHistory() throws Exception {
        row(roster(), 0).findViewById(R.id.qiandao).performClick();
        SignListActivity signs = follow(SignListActivity.class);
        assertEquals("张三", text(signs, R.id.subject_name));
        ListView list = (ListView) signs.findViewById(R.id.sign_list);
        // Four lessons are listed in descending order: row 0 is numbered 3, and row 1 is numbered
        // 2, where he signed at 07:56.
        waitFor("signins", () -> list.getAdapter().getCount() == 4 && text(row(list, 1), R.id.time).startsWith("已签到"));
        assertEquals("2", text(row(list, 1), R.id.num));
        assertEquals("已签到  07:56", text(row(list, 1), R.id.time));
        assertEquals("3", text(row(list, 0), R.id.num));
        // 排在 480x800 的屏上, 第一行整行在钉住的表头下面
        layout(signs);
        layout(signs);
        View head = signs.findViewById(R.id.head_view);
        assertEquals(View.VISIBLE, head.getVisibility());
        assertTrue(list.getChildAt(list.getHeaderViewsCount()).getTop() >= head.getBottom());
    }
}
