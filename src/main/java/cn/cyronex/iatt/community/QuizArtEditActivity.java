/*
 * Screen for posting a question or an article to the current team. onCreate binds the views, reads
 * the mode once into quiz, and wires the back and post buttons. A post builds the form from the
 * two text fields and sends it through MyHttpUtils, whose callbacks only send a message code to
 * MyHandler. The handler runs on the main thread and shows the result. On failure it enables the
 * button again; on success it flags the article list for a refetch and closes the screen.
 */
package cn.cyronex.iatt.community;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.utils.MyHttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发布文章/提问. The extra "state" is "quiz" for a question, otherwise an article. The title and the
 * text are posted to articleSave for Team.current, the same way NoticeAddActivity posts a notice.
 */
public class QuizArtEditActivity extends AppCompatActivity {

    /**
     * Supplies the school host for the request URL and is also passed to the HTTP helper.
     */
    private IatApplication iApp;
    private Handler handler;
    /**
     * Set once in onCreate. It picks the screen title, the post type sent to the server and the
     * failure text.
     */
    private boolean quiz;

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.title_txt)
    TextView titleTxt;
    @InjectView(R.id.add_article)
    TextView addArticleButton;
    @InjectView(R.id.title)
    EditText titleEdit;
    @InjectView(R.id.data)
    EditText dataEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_art_edit);
        // Must come after setContentView, so the finder can locate the ids in the inflated layout.
        ButterKnife.inject(this);
        //锁定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        // Created on the main thread, so messages sent from the HTTP callbacks are handled there,
        // where the views and toasts are touched.
        handler = new MyHandler(this);
        iApp = (IatApplication) getApplication();
        // Any other value, or a missing extra, gives article mode. Calling equals on the literal
        // means a null extra needs no check.
        quiz = "quiz".equals(getIntent().getStringExtra("state"));
        titleTxt.setText(quiz ? "发布提问" : "发布文章");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addArticleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 内容必填, 标题可空
                if (!TextUtils.isEmpty(dataEdit.getText().toString())) {
                    addArticle();
                } else {
                    Toast.makeText(QuizArtEditActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addArticle() {
        String url = String.format("http://%s/teacher/articleSave", iApp.getSchoolIp());
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("title", titleEdit.getText().toString());
        hashMap.put("txt", dataEdit.getText().toString());
        // Tells the server which list the post belongs to: QUESTION in quiz mode, ARTICLE
        // otherwise.
        hashMap.put("type", quiz ? "QUESTION" : "ARTICLE");
        // Team.current must be set before this screen posts, or this line throws
        // NullPointerException.
        hashMap.put("teamId", Team.current.getTeamId());
        // The button stays disabled while the post is under way, so one tap posts once.
        addArticleButton.setEnabled(false);
        MyHttpUtils.getInstance().post(url, iApp, QuizArtEditActivity.this, hashMap, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 0: saved, the list refetches on resume (ArticleListActivity.refresh = 1) and the screen
     * closes; -1: the request failed.
     */
    private class MyHandler extends Handler {
        private WeakReference<QuizArtEditActivity> activityWeakReference;

        public MyHandler(QuizArtEditActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message when the weak reference no longer holds the activity.
            if (activityWeakReference.get() != null) {
                if (msg.what == 0) {
                    Toast.makeText(QuizArtEditActivity.this, "发布成功！", Toast.LENGTH_SHORT).show();
                    ArticleListActivity.refresh = 1;
                    finish();
                } else if (msg.what == -1) {
                    // Only the failure path enables the button again; on success the screen
                    // finishes instead.
                    addArticleButton.setEnabled(true);
                    Toast.makeText(QuizArtEditActivity.this, quiz ? "发布提问失败，请检查网络！" : "发布文章失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
