package cn.cyronex.iatt.education;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Lesson;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 创建互动（CreateActActivity）：提交到 actSave，同步后出现在课时的互动列表里；各种不能提交的情况。
 */
public class CreateActActivityTest extends EdubTestBase {

    private ActListActivity lessonList() {
        Intent intent = new Intent(iApp, ActListActivity.class);
        intent.putExtra("state", "lesson");
        return start(ActListActivity.class, intent);
    }

    /** 弹出的对话框里点 id，再点保存 */
    private void choose(int id) {
        Dialog d = dialog();
        d.findViewById(id).performClick();
        d.findViewById(R.id.save).performClick();
        idle();
    }

    @Test
    public void choiceActIsPostedAndShowsInLessonAfterSync() throws Exception {
        loginTo("T1001", "123456", "C101", "L1012");
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "loginTo('T1001', '123456', 'C101', 'L101");
        ActListActivity list = lessonList();
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "ActListActivity list = lessonList();");
        CreateActActivity a = start(CreateActActivity.class, null);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "CreateActActivity a = start(CreateActAct");
        type(a, R.id.data_txt, "牛顿第二定律的表达式是？");
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "type(a, R.id.data_txt, '牛顿第二定律的表达式是？');");
        click(a, R.id.leixing_layout1);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "click(a, R.id.leixing_layout1);");
        choose(R.id.kezhong_layout);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "choose(R.id.kezhong_layout);");
        click(a, R.id.leixing_layout);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "click(a, R.id.leixing_layout);");
        choose(R.id.xuanzhe_layout);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "choose(R.id.xuanzhe_layout);");
        click(a, R.id.mingchen_layout);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "click(a, R.id.mingchen_layout);");
        ((EditText) dialog().findViewById(R.id.title)).setText("课堂提问");
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "((EditText) dialog().findViewById(R.id.t");
        dialog().findViewById(R.id.save).performClick();
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "dialog().findViewById(R.id.save).perform");
        click(a, R.id.zhishidian_layout);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "click(a, R.id.zhishidian_layout);");
        waitFor("points", () -> dialog().findViewById(R.id.pointList) != null);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "waitFor('points', () -> dialog().findVie");
        ListView points = (ListView) dialog().findViewById(R.id.pointList);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "ListView points = (ListView) dialog().fi");
        assertEquals(4, points.getCount());
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertEquals(4, points.getCount());");
        clickRow(points, 1);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "clickRow(points, 1);");
        dialog().findViewById(R.id.save).performClick();
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "dialog().findViewById(R.id.save).perform");
        idle();
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "idle();");
        assertEquals("[ 导数的定义 ]   ", text(a, R.id.zhishidian));
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertEquals('[ 导数的定义 ]   ', text(a, R.i");
        // 选择题：3 个选项，B 正确
        click(a, R.id.neirong);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "click(a, R.id.neirong);");
        Dialog c = dialog();
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "Dialog c = dialog();");
        c.findViewById(R.id.option_num_jian).performClick();
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "c.findViewById(R.id.option_num_jian).per");
        ((CheckBox) c.findViewById(R.id.cbb)).setChecked(true);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "((CheckBox) c.findViewById(R.id.cbb)).se");
        c.findViewById(R.id.save).performClick();
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "c.findViewById(R.id.save).performClick()");
        assertEquals("保存成功", toast());
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertEquals('保存成功', toast());");
        click(a, R.id.tijiao);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "click(a, R.id.tijiao);");
        waitFor("submit", a::isFinishing);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "waitFor('submit', a::isFinishing);");
        assertEquals("提交成功", toast());
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertEquals('提交成功', toast());");
        List<JSONObject> acts = server.store.findAll("act", "lessonId", "L1012");
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "List<JSONObject> acts = server.store.fin");
        JSONObject act = acts.get(acts.size() - 1);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "JSONObject act = acts.get(acts.size() - ");
        assertEquals("课堂提问", act.getString("content_name"));
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertEquals('课堂提问', act.getString('cont");
        assertEquals("2", act.getString("act_type"));
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertEquals('2', act.getString('act_typ");
        assertEquals(3, act.getInt("option_num"));
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertEquals(3, act.getInt('option_num')");
        assertEquals("010000", act.getString("correct_data"));
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertEquals('010000', act.getString('co");
        assertEquals("K102", act.getJSONArray("points").getString(0));
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertEquals('K102', act.getJSONArray('p");
        assertTrue(iApp.getUpdates().contains(Lesson.current));
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertTrue(iApp.getUpdates().contains(Le");

        sync();
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "sync();");
        click(list, R.id.cur_relayout);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "click(list, R.id.cur_relayout);");
        ListView rows = (ListView) list.findViewById(R.id.act_list);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "ListView rows = (ListView) list.findView");
        boolean shown = false;
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "boolean shown = false;");
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            shown |= text(rows.getAdapter().getView(i, null, rows), R.id.str3).equals("牛顿第二定律的表达式是？");
        }
        assertTrue(shown);
        System.err.println("T " + System.currentTimeMillis() % 1000000 + " " + "assertTrue(shown);");
    }
}
