/*
 * Drives a teacher from lesson L2011's act list to a document. Building the document row downloads
 * DOC1.doc into the user's course/lesson folder, and tapping the row opens FileReadActivity. After
 * being recreated, that screen shows reader counts, sends a reminder through the fake server and
 * opens ReaderActivity, whose WebView is loaded with HTML containing the document's first heading.
 */
package cn.cyronex.iatt.education;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 文档（FileReadActivity）：谁看过、提醒没看的、打开文档（ReaderActivity）。
 * 李老师的 L2011 课前有 Word 文档 DOC1.doc，周九看过、吴十没看（create.json）。
 */
public class FileReadActivityDocTest extends EdubTestBase {

    @Test
    public void documentShowsReadersRemindsAndOpens() throws Exception {
        loginTo("T1002", "654321", "C201", "L2011");
        Intent intent = new Intent(iApp, ActListActivity.class);
        intent.putExtra("state", "lesson");
        ActListActivity list = start(ActListActivity.class, intent);
        click(list, R.id.bef_relayout2);
        // 列表显示文档行时下载文档到课时目录
        final File doc = new File(iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/"
                + Lesson.current.getLessonId() + "/DOC1.doc");
        ListView rows = (ListView) list.findViewById(R.id.act_list);
        // Index getHeaderViewsCount() is the first data row, so building it directly starts the
        // download without waiting for layout.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        waitFor("download", doc::exists);
        // Row 0 is counted after the headers, so this is the same row that was built above.
        clickRow(rows, 0);
        follow(list, FileReadActivity.class);
        // 界面因设置变化(如语言)重建, 还是这份文档
        FileReadActivity f = (FileReadActivity) controllers().get(controllers().size() - 1).recreate().get();
        waitFor("readers", () -> text(f, R.id.answered).equals("已查看:1人"));
        assertEquals("未查看:1人", text(f, R.id.noanswer));

        click(f, R.id.remind);
        waitFor("remind", () -> "提醒成功".equals(toast()));
        // The fake server stores the reminder request, and its students array must start with S08,
        // the student who has not read the document.
        assertEquals("S08", server.store.table("remind").get(0).getJSONArray("students").getString(0));

        click(f, R.id.look);
        ReaderActivity r = follow(f, ReaderActivity.class);
        WebView web = (WebView) r.findViewById(R.id.reader_web);
        // Polls until loadDataWithBaseURL has been called on the reader's WebView.
        waitFor("html", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第一章 牛顿运动定律"));
    }
}
