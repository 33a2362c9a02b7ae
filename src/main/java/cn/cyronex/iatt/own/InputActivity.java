/*
 * Edits the current teacher's nickname or password, picked by the "state" intent extra: "nickname"
 * chooses nickname mode and any other value chooses password mode. Save checks the input, then
 * posts to the school server's teacher/updateInfo endpoint. The HTTP callbacks only send a message
 * code to MyHandler (2 password changed, 5 nickname changed, 3 failed). Its handleMessage then
 * updates the local databases and application state and closes the screen. onDestroy drops pending
 * messages so a late result does not act on a destroyed screen.
 */
package cn.cyronex.iatt.own;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.utils.MyHttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class InputActivity extends AppCompatActivity implements View.OnClickListener {
    private Handler handler;
    private IatApplication iApp;
    private String state;
    private EditText nickorpwd, newpwd, qrpwd;
    private TextView inputName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.input_activity);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        // Created on the main thread, so handleMessage runs on the UI thread whichever thread the
        // HTTP callbacks use.
        handler = new MyHandler(this);

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.input_save).setOnClickListener(this);

        inputName = (TextView) findViewById(R.id.input_name);
        nickorpwd = (EditText) findViewById(R.id.nickorpwd);

        LinearLayout pwd_layout = (LinearLayout) findViewById(R.id.pwd_layout);

        newpwd = (EditText) findViewById(R.id.new_pwd);
        qrpwd = (EditText) findViewById(R.id.qr_pwd);

        // The caller must supply "state", since equals is called on it directly here and in
        // onClick.
        state = getIntent().getStringExtra("state");
        if (state.equals("nickname")) {
            nickorpwd.setInputType(InputType.TYPE_CLASS_TEXT);
            nickorpwd.setHint("请输入昵称");
            // Prefills the current nickname, or leaves the field empty when no teacher is cached.
            nickorpwd.setText(iApp.getTeacher() != null ? iApp.getTeacher().getNickname() : "");
            // Hides the new and confirm password fields, which nickname mode does not use.
            pwd_layout.setVisibility(View.GONE);
            inputName.setText("修改昵称");
        } else {
            nickorpwd.setHint("请输入原密码");
            inputName.setText("修改密码");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.input_save:
                if (state.equals("nickname")) {
                    // Trimming rejects input made only of whitespace, but the text sent later is
                    // untrimmed.
                    if (TextUtils.isEmpty(nickorpwd.getText().toString().trim())) {
                        nickorpwd.setError("昵称不能为空!");
                    } else if (iApp.getTeacher() != null && iApp.getTeacher().getNickname().equals(nickorpwd.getText().toString())) {
                        Toast.makeText(InputActivity.this, "新昵称和原昵称一致", Toast.LENGTH_SHORT).show();

                    } else {
                        modifynickname();
                    }

                } else {
                    // Fields are checked in order and only the first empty one gets an error.
                    if (TextUtils.isEmpty(nickorpwd.getText().toString().trim())) {
                        nickorpwd.setError("原密码不能为空!");
                    } else if (TextUtils.isEmpty(newpwd.getText().toString().trim())) {
                        newpwd.setError("新密码不能为空!");
                    } else if (TextUtils.isEmpty(qrpwd.getText().toString().trim())) {
                        qrpwd.setError("确认不能为空!");
                    } else if (newpwd.getText().toString().trim().equals(qrpwd.getText().toString().trim())) {
                        modifyPwd();
                    } else {
                        qrpwd.setText("");
                        Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void modifyPwd() {
        // The host comes from the application's school IP and the request goes over plain HTTP.
        String url = String.format("http://%s/teacher/updateInfo", iApp.getSchoolIp());
        Map<String, Object> parames = new HashMap<>();
        // Original and new passwords are sent as typed, without trimming.
        parames.put("oldPassword", this.nickorpwd.getText().toString());
        parames.put("newPassword", this.newpwd.getText().toString());
        // Any response text is ignored; success sends code 2, failure code 3.
        MyHttpUtils.getInstance().post(url, this.iApp, this, parames, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(3);
            }
        });
    }

    private void modifynickname() {
        String url = String.format("http://%s/teacher/updateInfo", iApp.getSchoolIp());
        Map<String, Object> parames = new HashMap<>();
        parames.put("nickname", this.nickorpwd.getText().toString());
        // Success sends code 5; failure shares code 3 with the password request.
        MyHttpUtils.getInstance().post(url, this.iApp, this, parames, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Holds the activity weakly and skips every message once it has been collected.
     */
    private class MyHandler extends Handler {
        private WeakReference<InputActivity> activityWeakReference;

        public MyHandler(InputActivity activity) {
            activityWeakReference = new WeakReference<InputActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            InputActivity activity = activityWeakReference.get();
            if (activity != null) {
                if (message.what == 2) {
                    ContentValues values = new ContentValues();
                    // The new password is read from the field again at handling time and written
                    // to three places: the per-teacher database's teacher row for the last teacher
                    // id, the application's cached password, and the common database's user row.
                    // This keeps stored credentials in line with the server.
                    values.put("pwd", newpwd.getText().toString());
                    iApp.getEachDBManager().updateTable("teacher", values, "id = ?", new String[]{iApp.getLastTeaId()});
                    iApp.setLastTeaPwd(newpwd.getText().toString());
                    ContentValues values1 = new ContentValues();
                    values1.put("teacher_pwd", newpwd.getText().toString());
                    iApp.getComDBManager().updateTable("user", values1, "teacher_id = ?", new String[]{iApp.getLastTeaId()});
                    Toast.makeText(InputActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    // Closes the screen only after the local copies are updated.
                    finish();
                }
                if (message.what == 5) {
                    // The cached teacher object is updated only when one exists; the local teacher
                    // row is updated either way.
                    if (iApp.getTeacher() != null) {
                        iApp.getTeacher().setNickname(nickorpwd.getText().toString());
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("nickname", nickorpwd.getText().toString());
                    iApp.getEachDBManager().updateTable("teacher", contentValues, "id = ?", new String[]{iApp.getLastTeaId()});
                    Toast.makeText(InputActivity.this, "昵称修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if (message.what == 3) {
                    // One message covers both a wrong original password and a network error,
                    // because the callback gives no reason.
                    Toast.makeText(InputActivity.this, "修改失败，原密码或网络连接错误！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

}
