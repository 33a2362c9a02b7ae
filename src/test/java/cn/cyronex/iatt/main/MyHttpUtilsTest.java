/*
 * Exercises the app's HTTP helper with no screen involved. A file download and a plain GET each
 * report through an OnListener. The listener records which thread it ran on together with the
 * result. waitFor lets the background request finish before the recorded strings are compared.
 */
package cn.cyronex.iatt.main;

import android.os.Looper;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.cyronex.iatt.main.utils.MyHttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MyHttpUtilsTest extends AppTestBase {

    /** downloads answer on the main thread (callers show the picture right there); a missing resource fails */
    @Test
    public void downloadsAnswerOnMainThread() throws Exception {
        // downFile is given only a resource id, so the server address is set here first.
        iApp.setSchoolIp(server.getAddress());
        String id = server.store.saveFile("picture".getBytes("UTF-8"));
        final List<String> answers = new ArrayList<>();
        MyHttpUtils.OnListener listener = new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String path) {
                // Putting the main-looper check in front of the path lets one string assert both
                // the thread and the result.
                answers.add((Looper.myLooper() == Looper.getMainLooper()) + " " + path);
            }

            @Override
            public void onFailed() {
                answers.add((Looper.myLooper() == Looper.getMainLooper()) + " failed");
            }
        };
        File file = new File(iApp.getCacheDir(), "a/res.jpg");
        MyHttpUtils.getInstance().downFile(id, file, iApp, listener);
        waitFor("download", () -> answers.size() == 1);
        assertEquals("true " + file.getAbsolutePath(), answers.get(0));
        // 7 is the byte length of "picture" in UTF-8, so the whole body was written.
        assertEquals(7, file.length());

        File none = new File(iApp.getCacheDir(), "none.jpg");
        // The test expects the id res0 to be missing on the server; the failure must leave no file
        // behind.
        MyHttpUtils.getInstance().downFile("res0", none, iApp, listener);
        waitFor("missing", () -> answers.size() == 2);
        assertEquals("true failed", answers.get(1));
        assertFalse(none.exists());
    }

    /** a request answered with a code other than 0 (here -9, no session) is a failure */
    @Test
    public void nonZeroCodeFails() throws Exception {
        final List<String> answers = new ArrayList<>();
        // No session is sent, so the server answers with code -9; the helper reports any code but
        // 0 as a failure.
        MyHttpUtils.getInstance().get("http://" + server.getAddress() + "/teacher/syncTerm?last_sync_time=0", iApp, null,
                new MyHttpUtils.OnListener() {
                    @Override
                    public void onSuccess(String body) {
                        answers.add(body);
                    }

                    @Override
                    public void onFailed() {
                        answers.add("failed");
                    }
                });
        waitFor("answer", () -> answers.size() == 1);
        assertEquals("failed", answers.get(0));
    }
}
