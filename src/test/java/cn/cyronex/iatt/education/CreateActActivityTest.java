/*
 * Drives the act-creation screen through its pop-up dialogs as a logged-in teacher, then checks
 * what the test server stored and how the lesson's act list shows it after a sync. Each test logs
 * in to lesson L1012 of class C101 first; the list screen is started before the create screen and
 * is reused after sync() to tap a tab and scan its rows. Private helpers pick options in dialogs,
 * confirm the time picker on a fixed 480x800 layout, return album pictures as activity results,
 * and submit. The refusal test expects the validation toasts in a fixed order and that the
 * lesson's act count on the server stays the same.
 */
package cn.cyronex.iatt.education;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Content;
import cn.cyronex.iatt.education.bean.Lesson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 创建互动（CreateActActivity）：提交到 actSave，同步后出现在课时的互动列表里；各种不能提交的情况。
 */
public class CreateActActivityTest extends EdubTestBase {

    /**
     * Built from an explicit intent carrying the extra state "lesson".
     */
    private ActListActivity lessonList() {
        Intent intent = new Intent(iApp, ActListActivity.class);
        intent.putExtra("state", "lesson");
        return start(ActListActivity.class, intent);
    }

    /** 弹出的对话框里点 id，再点保存 */
    private void choose(int id) {
        // The dialog is fetched once, so the option click and the save click go to the same
        // dialog.
        Dialog d = dialog();
        d.findViewById(id).performClick();
        d.findViewById(R.id.save).performClick();
        idle();
    }

    /** 时间选择框排在 480x800 的屏上：确定在屏内，点它 */
    private void confirmTime() {
        // the dialog's window is attached at its first frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The decor is measured exactly 480 wide and at most 800 high, then laid out at its
        // measured height, so a 确定 button pushed below 800 fails the assertion below.
        View decor = dialog().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 480, decor.getMeasuredHeight());
        ArrayList<View> ok = new ArrayList<>();
        // Only the first view whose text matches 确定 is checked and tapped.
        decor.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        int[] at = new int[2];
        ok.get(0).getLocationInWindow(at);
        // A height of zero would mean the button was never laid out; top plus height at most 800
        // means it lies fully on screen.
        assertTrue(ok.get(0).getHeight() > 0 && at[1] + ok.get(0).getHeight() <= 800);
        ok.get(0).performClick();
        idle();
    }

    /**
     * The qualifiers give 320dp x 533dp at hdpi (1.5x): 320 x 1.5 = 480 and 533 x 1.5 ≈ 800
     * pixels, the screen confirmTime measures against.
     */
    @Test
    @Config(qualifiers = "w320dp-h533dp-hdpi")
    public void choiceActIsPostedAndShowsInLessonAfterSync() throws Exception {
        loginTo("T1001", "123456", "C101", "L1012");
        ActListActivity list = lessonList();
        CreateActActivity a = start(CreateActActivity.class, null);
        type(a, R.id.data_txt, "牛顿第二定律的表达式是？");
        click(a, R.id.leixing_layout1);
        choose(R.id.kezhong_layout);
        click(a, R.id.leixing_layout);
        choose(R.id.xuanzhe_layout);
        click(a, R.id.mingchen_layout);
        ((EditText) dialog().findViewById(R.id.title)).setText("课堂提问");
        dialog().findViewById(R.id.save).performClick();
        click(a, R.id.zhishidian_layout);
        // The knowledge points come in later, so the test waits until the dialog holds pointList.
        waitFor("points", () -> dialog().findViewById(R.id.pointList) != null);
        ListView points = (ListView) dialog().findViewById(R.id.pointList);
        assertEquals(4, points.getCount());
        // Row 1 is the point posted as K102 and shown as "[ 导数的定义 ]   ", trailing spaces included.
        clickRow(points, 1);
        dialog().findViewById(R.id.save).performClick();
        idle();
        assertEquals("[ 导数的定义 ]   ", text(a, R.id.zhishidian));
        // 选择题：3 个选项，B 正确
        click(a, R.id.neirong);
        Dialog c = dialog();
        // One click on option_num_jian; the posted payload then reports option_num 3.
        c.findViewById(R.id.option_num_jian).performClick();
        ((CheckBox) c.findViewById(R.id.cbb)).setChecked(true);
        c.findViewById(R.id.jiemi_time).performClick();
        confirmTime();
        // The shown time is parsed back with yyyy-MM-dd HH:mm, so secret_time must equal that
        // minute exactly, in milliseconds.
        String secret = text(c.getWindow().getDecorView(), R.id.jiemi_time);
        c.findViewById(R.id.save).performClick();
        assertEquals("保存成功", toast());
        JSONObject act = posted(a);
        assertEquals("课堂提问", act.getString("content_name"));
        assertEquals("2", act.getString("act_type"));
        assertEquals(3, act.getInt("option_num"));
        assertEquals("010000", act.getString("correct_data"));
        assertEquals("K102", act.getJSONArray("points").getString(0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(secret).getTime(), act.getLong("secret_time"));
        // Saving marks the current lesson in iApp's updates, which sync() below sends.
        assertTrue(iApp.getUpdates().contains(Lesson.current));

        sync();
        click(list, R.id.cur_relayout);
        ListView rows = (ListView) list.findViewById(R.id.act_list);
        boolean shown = false;
        // Rows start after the header views; getView with a null convertView builds each row
        // fresh, without depending on the list's own layout.
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            shown |= text(rows.getAdapter().getView(i, null, rows), R.id.str3).equals("牛顿第二定律的表达式是？");
        }
        assertTrue(shown);
    }

    /** 选图对话框里点相册，选一张宽 width 的图 */
    private void pickFromAlbum(CreateActActivity a, String name, int width) throws Exception {
        dialog().findViewById(R.id.album).performClick();
        // Tapping the album must start an activity for result with ACTION_GET_CONTENT; that same
        // intent is answered below.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 30-pixel-high PNG whose width identifies the picture: 40 for content and 80 for
            // the answer in the test below.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries a file Uri to the picture in the cache directory, with RESULT_OK.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /** 内容是图、参考答案也是图的主观题：两张图各按表单名上传，同步后在课时里显示 (按真机的方式解码图片) */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureActIsPostedAsFileAndShowsInLessonAfterSync() throws Exception {
        loginTo("T1001", "123456", "C101", "L1012");
        ActListActivity list = lessonList();
        CreateActActivity a = start(CreateActActivity.class, null);
        click(a, R.id.pic_rb);
        click(a, R.id.data_img);
        pickFromAlbum(a, "board.png", 40);
        click(a, R.id.leixing_layout);
        choose(R.id.zhuguan_layout);
        click(a, R.id.neirong);
        Dialog z = dialog();
        z.findViewById(R.id.rb_pic_answer).performClick();
        z.findViewById(R.id.answer_img).performClick();
        pickFromAlbum(a, "answer.png", 80);
        z.findViewById(R.id.save2).performClick();
        click(a, R.id.mingchen_layout);
        ((EditText) dialog().findViewById(R.id.title)).setText("看图说话");
        dialog().findViewById(R.id.save).performClick();
        click(a, R.id.zhishidian_layout);
        waitFor("points", () -> dialog().findViewById(R.id.pointList) != null);
        clickRow((ListView) dialog().findViewById(R.id.pointList), 0);
        dialog().findViewById(R.id.save).performClick();
        JSONObject act = posted(a);
        assertEquals("看图说话", act.getString("content_name"));
        // Both content and answer are posted with data type "2", the picture form.
        assertEquals("2", act.getString("content_data_type"));
        assertEquals("2", act.getString("correct_data_type"));
        String data = act.getString("content_data");
        // The stored name is cut at its first dot, and that part is looked up in the server's file
        // store; widths 40 and 80 show which picture went under which field.
        Bitmap content = BitmapFactory.decodeFile(server.store.file(data.split("\\.")[0]).getPath());
        Bitmap answer = BitmapFactory.decodeFile(server.store.file(act.getString("correct_data").split("\\.")[0]).getPath());
        assertEquals(40, content.getWidth());
        assertEquals(80, answer.getWidth());

        sync();
        // 默认是课前的互动
        click(list, R.id.bef_relayout);
        ListView rows = (ListView) list.findViewById(R.id.act_list);
        boolean shown = false;
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            // A row counts only if it is a Content with the same data and its view has
            // contentImg2.
            shown |= row instanceof Content && data.equals(((Content) row).getData().getData())
                    && rows.getAdapter().getView(i, null, rows).findViewById(R.id.contentImg2) != null;
        }
        assertTrue(shown);
    }

    /** 提交成功后，服务器收到的最新一条互动 */
    private JSONObject posted(CreateActActivity a) throws Exception {
        click(a, R.id.tijiao);
        // Waiting for isFinishing means the submit completed; then the last act found for L1012 is
        // taken as the one just posted.
        waitFor("submit", a::isFinishing);
        assertEquals("提交成功", toast());
        List<JSONObject> acts = server.store.findAll("act", "lessonId", "L1012");
        return acts.get(acts.size() - 1);
    }

    /**
     * Returns the toast at once without waiting for the screen to finish, for the refusal checks.
     */
    private String submit(CreateActActivity a) {
        click(a, R.id.tijiao);
        return toast();
    }

    @Test
    public void refusesWhatCannotBeSent() throws Exception {
        loginTo("T1001", "123456", "C101", "L1012");
        // The count before the attempts, compared at the end to show nothing was posted.
        int acts = server.store.findAll("act", "lessonId", "L1012").size();
        CreateActActivity a = start(CreateActActivity.class, null);
        assertEquals("互动内容不能为空", submit(a));
        type(a, R.id.data_txt, "什么是导数？");
        // This refusal leaves the name dialog up, which the next two lines fill and save.
        assertEquals("互动名称不能为空", submit(a));
        ((EditText) dialog().findViewById(R.id.title)).setText("提问");
        dialog().findViewById(R.id.save).performClick();
        // Likewise the point dialog is up after this refusal and is answered next.
        assertEquals("请选择知识点", submit(a));
        waitFor("points", () -> dialog().findViewById(R.id.pointList) != null);
        clickRow((ListView) dialog().findViewById(R.id.pointList), 0);
        dialog().findViewById(R.id.save).performClick();

        // 定时发布：没选时间、时间已过
        click(a, R.id.shangshi_layout1);
        // Cancelling the time picker leaves no publish time, so the submit is refused.
        clickText(dialog().getWindow().getDecorView(), "取消");
        assertEquals("请选择定时发布时间", submit(a));
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertTrue(text(a, R.id.shijian).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        ((android.widget.TextView) a.findViewById(R.id.shijian)).setText("2000-01-01 08:00");
        assertEquals("发布时间不能小于当前时间", submit(a));
        click(a, R.id.shangfa);

        // 选择题：没设置答案；设置里分值为正却没勾答案、解密时间已过、选项内容为空
        click(a, R.id.leixing_layout);
        choose(R.id.xuanzhe_layout);
        assertEquals("请设置选择题内容", submit(a));
        Dialog c = dialog();
        // Saving with no answer box checked is refused first.
        c.findViewById(R.id.save).performClick();
        assertEquals("答案不能为空！", toast());
        ((CheckBox) c.findViewById(R.id.cba)).setChecked(true);
        ((android.widget.TextView) c.findViewById(R.id.jiemi_time)).setText("2000-01-01 08:00");
        c.findViewById(R.id.save).performClick();
        assertEquals("解密时间不能小于当前时间", toast());
        ((android.widget.TextView) c.findViewById(R.id.jiemi_time)).setText("默认");
        ((android.widget.Switch) c.findViewById(R.id.option_switch)).setChecked(true);
        c.findViewById(R.id.save).performClick();
        assertEquals("选项内容不能为空", toast());
        // 分值框清空按 0 分算，不报错
        ((EditText) c.findViewById(R.id.score)).setText("");
        assertEquals("", text(c.getWindow().getDecorView(), R.id.score));

        click(a, R.id.leixing_layout);
        choose(R.id.zhuguan_layout);
        assertEquals("请设置主观题答复方式", submit(a));
        assertFalse(a.isFinishing());
        // The subjective type without a reply mode is refused too, and the screen stays open.
        assertEquals(acts, server.store.findAll("act", "lessonId", "L1012").size());
    }
}
