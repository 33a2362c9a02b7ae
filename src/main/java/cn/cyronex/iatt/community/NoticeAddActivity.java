/*
 * Lets the user post a new notice to the current team. The submit button checks that the body is
 * not empty. addNotice then posts the title, body, type NOTICE and Team.current's id to the school
 * server's articleSave endpoint. The network callbacks send code 0 or -1 to MyHandler, which shows
 * a toast. On success it also sets NoticeListActivity.state to 1 and closes the screen.
 * Team.current must be set before submitting.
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

public class NoticeAddActivity extends AppCompatActivity {

    private IatApplication iApp;
    private Handler handler;

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.add_notice)
    TextView addNoticeButton;
    @InjectView(R.id.title)
    EditText titleEdit;
    @InjectView(R.id.data)
    EditText dataEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_add);
        ButterKnife.inject(this);
        //不随系统设置改变布局
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        // Created here, on the main thread, so the handler runs its messages there, and it exists
        // before any click can trigger a send.
        handler = new MyHandler(this);
        iApp = (IatApplication) getApplication();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the body is checked, and the title may stay empty. A body of three spaces
                // has length 3, so it passes and is sent.
                if (dataEdit.getText().toString() != null && !TextUtils.isEmpty(dataEdit.getText().toString())) {
                    addNotice();
                } else {
                    Toast.makeText(NoticeAddActivity.this,"通知内容不能为空！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addNotice() {
        // The host comes from the application's school IP setting at each submit, so a changed
        // setting takes effect on the next post.
        String url = String.format("http://%s/teacher/articleSave", iApp.getSchoolIp());
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("title", titleEdit.getText().toString());
        hashMap.put("txt", dataEdit.getText().toString());
        hashMap.put("type", "NOTICE");
        // Reads Team.current at submit time, and a null team makes this line throw before any
        // request is sent.
        hashMap.put("teamId", Team.current.getTeamId());
        MyHttpUtils.getInstance().post(url, iApp, NoticeAddActivity.this, hashMap, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
                // Failures are sent as messages rather than handled here, so the toast runs on the
                // handler's thread.
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // It only checks that the reply parses as JSON. A reply that does not parse
                    // counts as a failed request.
                    JSONObject jsonObject = new JSONObject(result);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * Turns the result codes into UI feedback: 0 means success and -1 means failure, and any other
     * code is ignored.
     */
    private class MyHandler extends Handler {
        private WeakReference<NoticeAddActivity> activityWeakReference;

        public MyHandler(NoticeAddActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the weak reference has been cleared, the message is dropped and no toast is
            // shown.
            if (activityWeakReference.get() != null) {
                if (msg.what == 0) {
                    Toast.makeText(NoticeAddActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                    // Sets the static flag to 1 before closing, for NoticeListActivity to read.
                    NoticeListActivity.state = 1;
                    finish();
                } else if (msg.what == -1) {
                    Toast.makeText(NoticeAddActivity.this, "新建通知失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
