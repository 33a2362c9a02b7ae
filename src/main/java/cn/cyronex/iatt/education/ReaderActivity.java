/*
 * Shows a downloaded lesson document whose path is built from the current course, lesson and
 * content. Files not ending in .doc are passed on to FileDisplayActivity. A .doc file is converted
 * to HTML on a background thread by Doc.convert, and the thread then posts message 10 to a
 * handler. The handler loads the generated tmp0.html into the WebView, with the output directory
 * as base URL. onDestroy drops pending messages so a late conversion result is not applied after
 * the screen closes.
 */
package cn.cyronex.iatt.education;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Content;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.poi.Doc;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * 阅读Content.current对应的已下载文档：.doc在后台转成HTML后显示在WebView里，其他类型交给FileDisplayActivity
 */
public class ReaderActivity extends AppCompatActivity {
    private WebView webView;
    private Handler handler;
    private String htmlDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IatApplication iApp = (IatApplication) getApplication();
        // 文档下载在课时目录下：userDataPath/courseId/lessonId/文件名
        String name = Content.current.getData().getData();
        // For course c1, lesson l2 and file a.doc the path is userDataPath/c1/l2/a.doc.
        final String path = iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Lesson.current.getLessonId() + "/" + name;
        // The check ignores case, so A.DOC also goes to the WebView, while a.docx does not end
        // with .doc and is passed on.
        if (!name.toLowerCase().endsWith(".doc")) {
            FileDisplayActivity.show(this, path);
            finish();
            // Returning here skips setContentView, so no layout is inflated for passed-on files.
            return;
        }
        setContentView(R.layout.activity_reader);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.title)).setText(name);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.reader_web);
        // 文档里的图片是本地文件
        webView.getSettings().setAllowFileAccess(true);
        handler = new MyHandler(this);
        // Doc会先清空输出目录，所以用单独的doc目录
        htmlDir = iApp.getUserDataPath() + "/doc";
        // Conversion runs off the main thread; the handler is given to Doc.convert as well.
        new Thread() {
            @Override
            public void run() {
                Doc.convert(path, htmlDir, handler);
                // Message 10 is sent once convert returns, and the handler then reads tmp0.html
                // from htmlDir.
                handler.sendEmptyMessage(10);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is still null when onCreate passed on a non-.doc file and returned early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 10：转换结束，显示tmp0.html（图片用绝对路径引用）
     */
    private class MyHandler extends Handler {
        private WeakReference<ReaderActivity> activityWeakReference;

        public MyHandler(ReaderActivity activity) {
            activityWeakReference = new WeakReference<ReaderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference check skips loading once the activity is gone; other message
            // codes are ignored.
            if (activityWeakReference.get() != null && msg.what == 10) {
                webView.loadDataWithBaseURL("file://" + htmlDir + "/", Utils.readFile(htmlDir + "/tmp0.html"), "text/html", "utf-8", null);
            }
        }
    }
}
