/*
 * Logs a teacher in to the school server and, on success, records the login and opens that
 * teacher's data. onClick checks the three fields, disables the button and calls
 * MyHttpUtils.login. The callback posts message 1 with the inputs and response body, or message 2
 * on failure, to a static handler that holds the activity weakly. On the main thread loginSuccess
 * writes the server address and last-login flag to the common database and initializes the
 * per-user data module. It then stores the teacher row and profile, and either opens the main
 * screen or returns to the calling screen.
 */
package cn.cyronex.iatt.main;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录学校服务器：输入工号、密码和学校服务器地址（ip:端口）
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private IatApplication iApp;
    private Handler handler;
    private EditText idText, pwdText, ipText;
    private View loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.login_activity);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        // The handler must exist before any login callback can post to it.
        handler = new MyHandler(this);
        // 进程被回收后直接恢复本界面时，数据库还没打开
        if (iApp.getComDBManager() == null) {
            DataModule.init(Utils.getDataPath(this), iApp, this, 1);
        }

        idText = (EditText) findViewById(R.id.login_id);
        pwdText = (EditText) findViewById(R.id.login_pwd);
        ipText = (EditText) findViewById(R.id.login_ip);
        loginBtn = findViewById(R.id.login_submit);
        loginBtn.setOnClickListener(this);
        // Fills in the server address from the value the application object holds.
        if (Utils.isNoEmpty(iApp.getSchoolIp())) {
            ipText.setText(iApp.getSchoolIp());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_submit) {
            // Inputs are trimmed, so entries of only spaces count as empty and are rejected below.
            final String teaId = idText.getText().toString().trim();
            final String teaPwd = pwdText.getText().toString().trim();
            final String schoolIp = ipText.getText().toString().trim();
            // Checks run in order, and only the first empty field gets an error.
            if (TextUtils.isEmpty(teaId)) {
                idText.setError("工号不能为空!");
            } else if (TextUtils.isEmpty(teaPwd)) {
                pwdText.setError("密码不能为空!");
            } else if (TextUtils.isEmpty(schoolIp)) {
                ipText.setError("服务器地址不能为空!");
            } else {
                // Disabled so a second request cannot start while one is pending; the failure
                // message re-enables it.
                loginBtn.setEnabled(false);
                MyHttpUtils.getInstance().login(schoolIp, teaId, teaPwd, iApp, new MyHttpUtils.OnListener() {
                    @Override
                    public void onSuccess(String body) {
                        // Views are not touched here; results go to the handler instead. The array
                        // order schoolIp, teaId, teaPwd, body matches the parameters of
                        // loginSuccess.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = new String[]{schoolIp, teaId, teaPwd, body};
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(2);
                    }
                });
            }
        }
    }

    /**
     * 登录成功：保存登录信息，打开用户数据库，进入主界面的“我的”页
     */
    private void loginSuccess(String schoolIp, String teaId, String teaPwd, String body) throws JSONException {
        // 学校服务器地址
        ContentValues ipValues = new ContentValues();
        ipValues.put("school_ip", schoolIp);
        // With a null where clause rawInsert matches any row, so the single sysconfig row is
        // overwritten instead of a second one being added.
        iApp.getComDBManager().rawInsert("sysconfig", ipValues, null, null);
        // 上次登录用户标记改为本用户
        ContentValues lastValues = new ContentValues();
        lastValues.put("isLastLogin", 0);
        // Clears the flag on every previous last-login row first, so after the upsert below only
        // this teacher has isLastLogin 1.
        iApp.getComDBManager().updateTable("user", lastValues, "isLastLogin = ?", new String[]{"1"});
        ContentValues userValues = new ContentValues();
        userValues.put("teacher_id", teaId);
        userValues.put("teacher_pwd", teaPwd);
        userValues.put("isLastLogin", 1);
        // Upsert keyed on teacher_id: a returning teacher's password is refreshed, and a new
        // teacher gets a row.
        iApp.getComDBManager().rawInsert("user", userValues, "teacher_id = ?", new String[]{teaId});

        // In-memory copies of what was just stored.
        iApp.setSchoolIp(schoolIp);
        iApp.setLastTeaId(teaId);
        iApp.setLastTeaPwd(teaPwd);
        String rootPath = Utils.getDataPath(this);
        Utils.makeDir(rootPath + "/" + teaId);
        // Runs init again now that the last-login values are set; getEachDBManager below relies on
        // this call having run.
        DataModule.init(rootPath, iApp, this, 1);

        // 老师资料
        ContentValues teaValues = new ContentValues();
        teaValues.put("id", teaId);
        teaValues.put("pwd", teaPwd);
        // The null where clause updates the teacher row in this user's database if one exists, or
        // inserts it.
        iApp.getEachDBManager().rawInsert("teacher", teaValues, null, null);
        // new JSONObject throws on a body that is not JSON; the handler catches it, and the
        // activity then stays open.
        JSONObject teacher = new JSONObject(body).optJSONObject("teacher");
        if (teacher != null) {
            // The profile is updated only when the response carries a teacher object.
            DataModule.instance.updateTeacher(teacher.toString(), this);
        }

        // 退出登录后（本界面是任务的第一个界面）打开主界面的“我的”页；
        // 从“我的”页进入时返回原主界面，“我的”页在 onResume 中重新读取登录信息
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("login", "me");
            startActivity(intent);
        }
        // finish runs in both cases; when this is not the task root, the screen below it shows
        // again.
        finish();
    }

    /**
     * Static, with a weak reference, so queued messages don't keep a finished activity alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LoginActivity> activityWeakReference;

        public MyHandler(LoginActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityWeakReference.get();
            if (activity != null) {
                // 1 carries the login result and 2 reports failure.
                if (msg.what == 1) {
                    String[] result = (String[]) msg.obj;
                    try {
                        activity.loginSuccess(result[0], result[1], result[2], result[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (msg.what == 2) {
                    activity.loginBtn.setEnabled(true);
                    Toast.makeText(activity, "登录失败，请检查工号、密码和服务器地址！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued login results so a callback that arrives after destroy does nothing.
        handler.removeCallbacksAndMessages(null);
    }
}
