/*
 * Checks two ways of showing a file. A Word 97 file from the stubs is converted by Doc.convert
 * into HTML under a cache directory, and the test reads tmp0.html to check text, bold markup,
 * alignment and a one-row two-cell table. A PDF goes through FileDisplayActivity, which must hand
 * it to an outside viewer through a content URI and then finish.
 */
package cn.cyronex.iatt.education;

import android.app.Activity;
import android.content.Intent;

import cn.cyronex.iatt.education.poi.Doc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Word 文档转 HTML（poi/Doc），和别的文档交给系统查看（FileDisplayActivity）。
 * DOC1 是 LibreOffice 存的 Word 97 文档：一段、一段带粗体、一段两端对齐、一个一行两格的表格、表格后一段。
 */
@RunWith(RobolectricTestRunner.class)
public class DocTest {

    @Test
    public void wordDocumentBecomesHtml() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc");
        // Output goes into the directory "doc"; the third argument is passed as null.
        Doc.convert("stubs/data/school/files/DOC1", out.getPath(), null);
        String html = new String(Files.readAllBytes(new File(out, "tmp0.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("第一章 牛顿运动定律"));
        assertTrue(html.contains("<b>重点</b>"));
        // The justified paragraph must not come out wrapped in centred paragraph markup.
        assertFalse(html.contains("<p align = \"center\"><font size=\"3\" color=\"#000000\">两端对齐"));
        // (?s) lets .* cross line breaks; the pattern needs one row with 力 in the first cell and
        // F=ma in the second.
        assertTrue(html.matches("(?s).*<table[^>]*><tr><td><p>.*力.*</p></td><td><p>.*F=ma.*</p></td></tr></table>.*"));
        assertTrue(html.contains("表格后的段落"));
    }

    @Test
    public void otherFilesOpenInTheSystemViewer() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        File pdf = new File(from.getFilesDir(), "讲义.pdf");
        // An empty file is enough: the assertions look only at the viewer intent.
        new FileOutputStream(pdf).close();
        FileDisplayActivity.show(from, pdf.getAbsolutePath());
        Intent next = shadowOf(from).getNextStartedActivity();
        // The intent that show() started builds the display activity, which in turn starts the
        // viewer.
        FileDisplayActivity d = Robolectric.buildActivity(FileDisplayActivity.class, next).setup().get();
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The URI goes through the app's FileProvider, read permission is granted, and the display
        // screen finishes itself.
        assertEquals("cn.cyronex.iatt.FileProvider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(d.isFinishing());
    }
}
