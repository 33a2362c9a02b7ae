/*
 * Runs a phone-side remote control for a desktop classroom program over a Socket.IO connection to
 * the host and port held in Persent.current. After connecting it logs in with T_LOGIN. T_PUSH_STAT
 * pushes and T_GET_STAT replies become handler messages that restyle the toolbar and open one
 * bottom dialog, chosen by the state's Win code. Dialog controls emit T_WIN_OPT or T_WIN_SWITCH
 * requests and ask for fresh state when the server reports a failure. Screen sharing fetches the
 * desktop resolution, scales the phone screen to fit, gets MediaProjection consent and binds
 * ScreenCaptureService. The static client and instance are shared with other activities.
 */
package cn.cyronex.iatt.present;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.GroupFragment;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.Utils;
import cn.cyronex.iatt.own.bean.Teacher;
import cn.cyronex.iatt.present.bean.MarkGroup;
import cn.cyronex.iatt.present.bean.MarkStudent;
import cn.cyronex.iatt.present.bean.Persent;
import cn.cyronex.iatt.present.screen.RunState;
import cn.cyronex.iatt.present.screen.ScreenCaptureService;
import cn.cyronex.iatt.present.screen.SessionBuilder;
import cn.cyronex.iatt.present.screen.video.VideoQuality;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for the three separate runtime permission requests made by AskForPermission.
     * onRequestPermissionsResult forwards results to the superclass without branching on these
     * codes, so they only label the requests.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 123;
    private static final int INTERNET_REQUEST_CODE = 124;
    private static final int CAMERA_REQUEST_CODE = 125;
    /**
     * Set in onCreate and cleared in onDestroy, so other classes and the handler's teardown
     * message can reach the live activity. It is null whenever no ToolActivity has been created or
     * the last one has been destroyed.
     */
    public static ToolActivity instance;
    /**
     * Tick counter for the blinking projection indicator. Message 5 decrements it every 500 ms and
     * uses its parity. Starting at 100000 keeps it positive for about 13.9 hours (100000 × 0.5 s).
     * A negative value still alternates, because odd negatives give a remainder of -1, which is
     * not 0.
     */
    private int blinkCount = 100000;
    /**
     * Static Socket.IO connection shared across the app. It is assigned in the connect callback
     * and set back to null on disconnect, on the back button and on the in-layout back button.
     * That is why onClick checks it before each request.
     */
    public static SocketIOClient client;
    /**
     * Default AndroidAsync client used to open the socket. Its server is stopped when the
     * connection is torn down by disconnect or by the back key.
     */
    public AsyncHttpClient ahc;
    /**
     * Connect callback kept as a field. When the connection completes it stores the new client,
     * registers the disconnect and state-push handlers, then logs in with the stored credentials.
     */
    public ConnectCallback cc;
    /**
     * Views bound by ButterKnife.inject in onCreate. They are null until that call, which is why
     * onCreate attaches listeners only after injecting.
     */
    @InjectView(R.id.img_back)
    ImageView backBtn;

    @InjectView(R.id.xiafa)
    LinearLayout xiafaBtn;
    @InjectView(R.id.tiaoren)
    LinearLayout tiaorenBtn;
    @InjectView(R.id.tiwen)
    LinearLayout tiwenBtn;
    @InjectView(R.id.dafen)
    LinearLayout dafenBtn;
    @InjectView(R.id.touping)
    LinearLayout toupingBtn;
    @InjectView(R.id.wangpan)
    LinearLayout wangpanBtn;
    @InjectView(R.id.xiake)
    LinearLayout xiakeBtn;

    @InjectView(R.id.shangfanye)
    LinearLayout shangfanyeBtn;
    @InjectView(R.id.xiafanye)
    LinearLayout xiafanyeBtn;
    @InjectView(R.id.touping_txt)
    TextView toupingText;
    /**
     * Red indicator shown and hidden by the 500 ms blink loop while projection is running, and
     * kept hidden otherwise.
     */
    @InjectView(R.id.touping_red)
    View toupingRed;

    private String host;
    private IatApplication iApp;
    /**
     * MyHandler that moves socket callback results onto the main thread. It is created in onCreate
     * before initWithSvr, so the connect callback always has a target to post to.
     */
    private Handler handler;
    /**
     * The one tool dialog currently shown. Each incoming state message dismisses it before a new
     * one is built, and the teardown message dismisses it too. It therefore tracks at most one
     * dialog at a time.
     */
    private Dialog mCurrDialog;

    /**
     * Routes toolbar taps to server requests. Each request path first checks client, because the
     * connection may not exist yet or may already be closed. The window buttons only ask the
     * server to open a window; the matching dialog appears later, when the server's state for that
     * window reaches the handler.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The in-layout back button disconnects only a client that reports being connected.
            // Unlike onKeyDown, it leaves the AsyncHttpClient server running before finishing.
            case R.id.img_back:
                if (client != null && client.isConnected()) {
                    client.disconnect();
                    client = null;
                }
                finish();
                break;
            case R.id.xiafa:
                if (client != null) {
                    // Asks to open window 8. When the resulting state arrives, the handler starts
                    // or updates IssuedActivity rather than showing a dialog here.
                    openOrCloseWin("8", "Open");
                }
                break;
            // The page buttons send upDown 1 for shangfanye and 0 for xiafanye. Both are disabled
            // while the pushed state reports Ppt 0.
            case R.id.shangfanye:
                if (client != null) {
                    pptFanye("1");
                }
                break;
            case R.id.xiafanye:
                if (client != null) {
                    pptFanye("0");
                }
                break;
            case R.id.tiaoren:
                if (client != null) {
                    openOrCloseWin("7", "Open");
                }
                break;
            case R.id.tiwen:
                if (client != null) {
                    openOrCloseWin("6", "Open");
                }
                break;
            case R.id.dafen:
                if (client != null) {
                    openOrCloseWin("5", "Open");
                }
                break;
            // Toggles screen projection. MediaProjection needs Lollipop, so older systems get a
            // toast and nothing is sent to the server.
            case R.id.touping:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Toast.makeText(this, "系统版本太低，不支持投屏功能！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (client != null) {
                    // RunState is a shared flag, so the toggle direction follows the actual
                    // projection state rather than the button label. Stopping tears down the
                    // service and projection first, resets the label and flag, then tells the
                    // server with Stop.
                    if (RunState.getInstance().isRun()) {
                        myStopService();
                        toupingText.setText("开始投屏");
                        RunState.getInstance().setRun(false);
                        Toast.makeText(this, "屏幕录制服务停止运行", Toast.LENGTH_SHORT).show();
                        noticeScreen("Stop");
                    } else {
                        // Starting is asynchronous. getWH fetches the desktop resolution and
                        // computes the capture size. startTP then asks the user for capture
                        // consent, and onActivityResult finally configures the session and binds
                        // the service.
                        getWH();
                    }
                }
                break;
            // wangpan is registered for clicks, but this case sends nothing and changes nothing.
            case R.id.wangpan:
                break;
            case R.id.xiake:
                if (client != null) {
                    openOrCloseWin("1", "Open");
                }
                break;
        }
    }

    /**
     * Sets up a portrait, keep-screen-on toolbar with a hidden action bar and starts the
     * connection. The order matters: views are injected before listeners are attached, and handler
     * and instance exist before initWithSvr, whose callbacks post to handler and may run at any
     * time after the connect call.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        iApp = (IatApplication) getApplication();
        handler = new MyHandler(this);
        instance = this;
        // Marks the application as having a lesson in the background; onDestroy resets the flag.
        iApp.setBgLesson(true);
        initWithSvr();
        backBtn.setOnClickListener(this);
        xiafaBtn.setOnClickListener(this);
        tiaorenBtn.setOnClickListener(this);
        tiwenBtn.setOnClickListener(this);
        dafenBtn.setOnClickListener(this);
        toupingBtn.setOnClickListener(this);
        wangpanBtn.setOnClickListener(this);
        xiakeBtn.setOnClickListener(this);
        shangfanyeBtn.setOnClickListener(this);
        xiafanyeBtn.setOnClickListener(this);
        // Permissions are requested only when projection is not already running, so reopening the
        // toolbar during an active projection does not prompt again.
        if (!RunState.getInstance().isRun()) {
            AskForPermission();
        }
        // Starts the self-rescheduling blink loop of message 5. Each tick posts the next one, so
        // the loop runs until onDestroy clears the handler's queue.
        handler.sendEmptyMessage(5);
    }

    /**
     * Undoes onCreate. It clears the lesson flag, the current session and the static instance, and
     * removes pending handler messages, which also ends the blink loop. Projection is stopped only
     * if mBinder shows the service is bound.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        iApp.setBgLesson(false);
        // Clearing the session means a later ToolActivity has no host or port to build its URL
        // from until Persent.current is set again.
        if (Persent.current != null) {
            Persent.current = null;
        }
        instance = null;
        handler.removeCallbacksAndMessages(null);
        if (mBinder != null) {
            myStopService();
            RunState.getInstance().setRun(false);
        }
    }

    /**
     * Handles a first back press (repeat count 0) by closing the socket, stopping the
     * AsyncHttpClient server and finishing. The key is consumed by returning true. Held-down
     * repeats and other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (client != null) {
                client.disconnect();
                ahc.getServer().stop();
                client = null;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Permission results go to the superclass without inspection; nothing in this class reacts to
     * a grant or a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Refreshes the projection label from the shared RunState, since the capture service may have
     * started or stopped while this activity was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (RunState.getInstance().isRun()) {
            toupingText.setText("结束投屏");
        } else {
            toupingText.setText("开始投屏");
        }
    }

    /**
     * On Android M and later, requests each missing permission with its own call and request code,
     * so up to three system requests can be issued in a row. Below M nothing is requested at
     * runtime.
     */
    private void AskForPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.INTERNET},
                        INTERNET_REQUEST_CODE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST_CODE);
            }
        }
    }

    /**
     * Returns the class name of the top activity in the most recent running task. The handler
     * compares it with fully qualified names to decide whether IssuedActivity is in front.
     */
    private String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        return activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
    }

    /**
     * Builds the connect callback and opens the Socket.IO connection. If connecting fails, the
     * callback shows a tip and sends message 3, which closes this screen. On success it stores the
     * client, installs the disconnect and state-push listeners, and logs in if a session exists.
     */
    private void initWithSvr() {
        ahc = AsyncHttpClient.getDefaultInstance();
        cc = new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, SocketIOClient arg) {
                if (ex != null) {
                    showTip("服务连接失败!");
                    handler.sendEmptyMessage(3);
                    return;
                }
                client = arg;
                // On disconnect the disconnect and reconnect callbacks are cleared before calling
                // disconnect, so the teardown does not re-enter itself. The null check on client
                // lets it run only once. Message 3 then closes the dialogs and both activities.
                client.setDisconnectCallback(new DisconnectCallback() {
                    @Override
                    public void onDisconnect(Exception e) {
                        if (client != null) {
                            client.setDisconnectCallback(null);
                            client.setReconnectCallback(null);
                            client.disconnect();
                            showTip("连接已关闭!");
                            ahc.getServer().stop();
                            client = null;
                            handler.sendEmptyMessage(3);
                        }
                    }
                });
                // Server-initiated state pushes carry one JSON object as the first argument. It is
                // forwarded as message 1 so that all view changes happen on the main thread.
                client.on("T_PUSH_STAT", new EventCallback() {
                    @Override
                    public void onEvent(JSONArray argument, Acknowledge acknowledge) {
                        try {
                            JSONObject obj = (JSONObject) argument.get(0);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = obj;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Logs in with the stored teacher id and password. An empty stored id sends no
                // request; login then opens the credential dialog instead.
                if (Persent.current != null) {
                    login(iApp.getLastTeaId(), iApp.getLastTeaPwd());
                }
            }
        };
        // The URL is built only while Persent.current is non-null, using its host and port.
        if (Persent.current != null) {
            host = "http://" + Persent.current.getHost() + ":" + Persent.current.getPort();
        }
        // Exceptions thrown synchronously while starting the connection are only printed.
        // Asynchronous failures arrive in cc with a non-null exception.
        try {
            SocketIOClient.connect(ahc, host, cc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for both the automatic login and the dialog login. A null or empty id skips the
     * server and sends message 2 with code 3, which opens the credential dialog. Otherwise
     * loginTrue emits T_LOGIN.
     */
    public void login(String teaId, String teaPwd) {
        if (teaId == null || TextUtils.isEmpty(teaId)) {
            Message message = new Message();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putInt("code", 3);
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            loginTrue(teaId, teaPwd);
        }
    }

    /**
     * Main-thread dispatcher for socket results. Message 1 carries a state object to render,
     * message 2 carries a login result code in its data bundle, message 3 tears the session down,
     * message 4 shows a toast, and message 5 drives the blink loop. All messages are dropped once
     * the weakly referenced activity has been collected.
     */
    private class MyHandler extends Handler {
        private WeakReference<ToolActivity> activityWeakReference;

        public MyHandler(ToolActivity toolActivity) {
            this.activityWeakReference = new WeakReference<ToolActivity>(toolActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ToolActivity activity = activityWeakReference.get();
            if (activity != null) {
                // State rendering. The previous dialog is dismissed first so only one tool dialog
                // is visible. The Ppt and Airplay flags then enable or grey out the page and
                // projection buttons, and Win chooses which dialog or activity to show.
                if (msg.what == 1) {
                    final JSONObject obj = (JSONObject) msg.obj;
                    if (mCurrDialog != null && mCurrDialog.isShowing()) {
                        mCurrDialog.dismiss();
                    }
                    // optInt returns 0 for a missing key, so a state without Ppt or Airplay
                    // disables those buttons.
                    int ppt = obj.optInt("Ppt");
                    int airplay = obj.optInt("Airplay");
                    if (ppt == 0) {
                        shangfanyeBtn.setBackgroundColor(Color.parseColor("#787673"));
                        xiafanyeBtn.setBackgroundColor(Color.parseColor("#787673"));
                        shangfanyeBtn.setEnabled(false);
                        xiafanyeBtn.setEnabled(false);
                    } else {
                        shangfanyeBtn.setBackgroundResource(R.drawable.fanye_selector);
                        xiafanyeBtn.setBackgroundResource(R.drawable.fanye_selector);
                        shangfanyeBtn.setEnabled(true);
                        xiafanyeBtn.setEnabled(true);
                    }
                    // Airplay 0 only disables the projection button; a projection that is already
                    // running is not stopped here.
                    if (airplay == 0) {
                        toupingBtn.setBackgroundColor(Color.parseColor("#787673"));
                        toupingBtn.setEnabled(false);
                    } else {
                        toupingBtn.setBackgroundResource(R.drawable.touping_selector);
                        toupingBtn.setEnabled(true);
                    }
                    // optString returns an empty string for a missing Win, which matches none of
                    // the codes and reaches the final else branch.
                    String win = obj.optString("Win");
                    if (win.equals("1")) {
                        showXiaKeDialog(obj);
                    } else if (win.equals("2")) {
                        showQiandaoDialog(obj);
                    } else if (win.equals("3")) {
                        showFenZuDialog(obj);
                    } else if (win.equals("4")) {
                        showFenZuDeFenDialog();
                    } else if (win.equals("5")) {
                        if (obj.optInt("Mode") == 1) {
                            if (obj.optInt("State") == 0) {
                                showDaFenDialog();
                            } else {
                                showDaFenXiangQingDialog(obj);
                            }
                        } else {
                            showTXDaFenDialog(obj);
                        }
                    } else if (win.equals("6")) {
                        showQuestionDialog(obj);
                    } else if (win.equals("7")) {
                        showTiaoRenDialog(obj);
                    } else if (win.equals("8")) {
                        if (!getRunningActivityName().equals("cn.cyronex.iatt.present.IssuedActivity")) {
                            Intent intent = new Intent(ToolActivity.this, IssuedActivity.class);
                            intent.putExtra("data", obj.toString());
                            startActivity(intent);
                        } else if (!getRunningActivityName().equals("cn.cyronex.iatt.present.ToolActivity")) {
                            if (IssuedActivity.instance != null) {
                                IssuedActivity.instance.update(obj.toString());
                            }
                        }
                    } else if (win.equals("9")) {
                        if (obj.has("TeacherMarkBtn")) {
                            if (obj.optInt("TeacherMarkBtn") == 1 && obj.has("groups") && obj.optJSONArray("groups").length() > 0) {
                                showTeacherDaFenDialog2(obj);
                            } else {
                                showDaTiDialog(obj);
                            }
                        }
                    } else if (win.equals("10")) {
                        showTuBiaoDialog(obj);
                    } else if (win.equals("12")) {
                        showTeacherDaFenDialog(obj);
                    } else {
                        if (getRunningActivityName().equals("cn.cyronex.iatt.present.IssuedActivity")) {
                            if (IssuedActivity.instance != null) {
                                IssuedActivity.instance.finish();
                            }
                        }
                    }
                }
                // Login results from loginTrue or login. Code 0 ends the screen with the error
                // tip. Code 2 is success. Code 3 asks for credentials.
                if (msg.what == 2) {
                    int code = msg.getData().getInt("code");
                    if (code == 0) {
                        showTip(msg.getData().getString("error"));
                        finish();
                    } else if (code == 2) {
                        showTip("连接成功");
                        // For a session whose teacher is local, the last-use time is stamped on
                        // the session and saved through PresentFragment.current.
                        if (Persent.current.getTeacher().equals("local")) {
                            Persent.current.setLastTime(System.currentTimeMillis());
                            PresentFragment.current.saveTime();
                        }
                        // After a successful login the current desktop state is fetched, so the
                        // toolbar and any open window appear immediately.
                        if (client != null) {
                            getPCState();
                        }
                    } else if (code == 3) {
                        // Builds the credential dialog. It cannot be dismissed by tapping outside,
                        // and Cancel finishes the activity, so the only ways out are logging in or
                        // leaving the toolbar.
                        loginDialog = new Dialog(ToolActivity.this, R.style.Dialog_FS);
                        View view = LayoutInflater.from(ToolActivity.this).inflate(
                                R.layout.persent_lesson_login, null);
                        final EditText et_id = (EditText) view.findViewById(R.id.et_id);
                        // Prefills the id with the last teacher id, so a re-prompt after a
                        // rejected password keeps what was stored.
                        et_id.setText(iApp.getLastTeaId() != null ? iApp.getLastTeaId() : "");
                        final EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
                        Button b_login = (Button) view.findViewById(R.id.login);
                        Button cancel = (Button) view.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loginDialog.dismiss();
                                finish();
                            }
                        });
                        b_login.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v1) {
                                String teaId = et_id.getText().toString().trim();
                                String teaPwd = et_pwd.getText().toString().trim();
                                if (TextUtils.isEmpty(teaId)) {
                                    et_id.setError("账号不能为空");
                                    return;
                                }
                                // A password is required only when the session has a non-empty
                                // center IP; otherwise an empty password is sent as is.
                                if (Persent.current.getCenterIp() != null && !TextUtils.isEmpty(Persent.current.getCenterIp())) {
                                    if (TextUtils.isEmpty(teaPwd)) {
                                        et_pwd.setError("密码不能为空");
                                        return;
                                    }
                                }
                                // login checks the id again and emits T_LOGIN. The dialog is
                                // dismissed immediately, and a rejected login comes back as code
                                // 3, which builds a fresh dialog.
                                login(teaId, teaPwd);
                                loginDialog.dismiss();
                            }
                        });
                        loginDialog.setContentView(view);
                        loginDialog.setCanceledOnTouchOutside(false);
                        loginDialog.show();
                        showTip(msg.getData().getString("error"));
                    }
                }
                // Teardown: dismisses the current dialog and finishes IssuedActivity and this
                // activity through their static instances. The disconnect callback and failed
                // state requests both lead here.
                if (msg.what == 3) {
                    if (mCurrDialog != null) {
                        mCurrDialog.dismiss();
                    }
                    if (IssuedActivity.instance != null) {
                        IssuedActivity.instance.finish();
                    }
                    if (ToolActivity.instance != null) {
                        ToolActivity.instance.finish();
                    }
                }
                // Shows a toast with the application context. A null text is ignored, which lets
                // callers pass null to mean no message.
                if (msg.what == 4) {
                    if (msg.obj == null) {
                        return;
                    }
                    Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
                // Blink tick. Even counts show the red indicator while projection runs, and odd
                // counts hide it, so with projection on it flips every 500 ms; for example, 99999
                // hides and 99998 shows. The message re-posts itself whether or not projection is
                // on.
                if (msg.what == 5) {
                    blinkCount--;
                    if (blinkCount % 2 == 0 && RunState.getInstance().isRun()) {
                        toupingRed.setVisibility(View.VISIBLE);
                    } else {
                        toupingRed.setVisibility(View.GONE);
                    }
                    handler.sendEmptyMessageDelayed(5, 500);
                }
            }
        }
    }

    /**
     * Posts the text as message 4, so it can be called from socket callback threads. Null produces
     * no toast.
     */
    public void showTip(String tip) {
        Message message = new Message();
        message.what = 4;
        message.obj = tip;
        handler.sendMessage(message);
    }

    /**
     * Sends T_LOGIN with id and password and turns the reply into a message 2 code. Server code 0
     * gives 2 (success), and -1 gives 0 (close with an error). Any other server code gives 3 (ask
     * again). An unreadable reply leaves 0, so the screen closes with a connection error. Nothing
     * is sent while client is null.
     */
    private void loginTrue(final String teaId, final String teaPwd) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", teaId);
            json.put("password", teaPwd);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (ToolActivity.client != null) {
            ToolActivity.client.emit("T_LOGIN", new JSONArray().put(json),
                    new Acknowledge() {
                        @Override
                        public void acknowledge(JSONArray arguments) {
                            int code = 0;
                            String error = "连接失败";
                            try {
                                JSONObject obj = (JSONObject) arguments.get(0);
                                // On success, the school IP from the session, when present, is
                                // written to the sysconfig table and stored in the application.
                                if (obj.optInt("code") == 0) {
                                    code = 2;
                                    error = null;
                                    String schoolIp = Persent.current.getCenterIp();
                                    if (Utils.isNoEmpty(schoolIp)) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("school_ip", schoolIp);
                                        iApp.getComDBManager().rawInsert(
                                                "sysconfig", cv, null, null);
                                        iApp.setSchoolIp(schoolIp);
                                    }
                                    // A teacher different from the last one resets per-user state.
                                    // The group chat socket and term id are dropped and the
                                    // session string is cleared. The previous user row loses
                                    // isLastLogin, and a row for the new teacher is written with
                                    // isLastLogin 1. Then the teacher's data directory and
                                    // DataModule are prepared.
                                    if (!teaId.equals(iApp.getLastTeaId())) {
                                        if (GroupFragment.wsManager != null) {
                                            GroupFragment.wsManager.stopConnect();
                                            GroupFragment.wsManager = null;
                                        }
                                        if (GroupFragment.chatTermId != null) {
                                            GroupFragment.chatTermId = null;
                                        }
                                        iApp.setmSession("");
                                        ContentValues cv = new ContentValues();
                                        cv.put("isLastLogin", 0);
                                        if (iApp.getLastTeaId() != null) iApp.getComDBManager().updateTable(
                                                "user",
                                                cv,
                                                "teacher_id = ?",
                                                new String[]{iApp.getLastTeaId()});
                                        cv = new ContentValues();
                                        cv.put("teacher_id", teaId);
                                        cv.put("teacher_pwd", teaPwd);
                                        cv.put("isLastLogin", 1);
                                        iApp.getComDBManager().rawInsert(
                                                "user", cv,
                                                "teacher_id = ?",
                                                new String[]{teaId});
                                        iApp.setLastTeaId(teaId);
                                        Utils.makeDir(Utils.getDataPath(ToolActivity.this) + "/" + iApp.getLastTeaId());
                                        try {
                                            DataModule.init(Utils.getDataPath(ToolActivity.this),
                                                    iApp, ToolActivity.this, 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // On each successful login, including one by the same teacher,
                                    // the password is kept in the application and written to the
                                    // teacher table. That table's first row is then read back as
                                    // the current Teacher.
                                    iApp.setLastTeaPwd(teaPwd);
                                    // save to db
                                    ContentValues cv = new ContentValues();
                                    cv.put("id", teaId);
                                    cv.put("pwd", teaPwd);
                                    iApp.getEachDBManager()
                                            .rawInsert("teacher", cv, null,
                                                    null);
                                    Cursor c = iApp.getEachDBManager()
                                            .rawQuery("teacher",
                                                    null, null, null, null, null);
                                    // Only the first row becomes the application's Teacher. With
                                    // no rows, the Teacher is left as it was, and the cursor is
                                    // closed either way.
                                    if (c.moveToNext()) {
                                        iApp.setTeacher(new Teacher(c));
                                    }
                                    c.close();
                                } else if (obj.optInt("code") == -1) {
                                    code = 0;
                                    error = "连接失败,暂时无法使用工具功能";
                                } else {
                                    code = 3;
                                    error = "账号或密码错误";
                                }
                            } catch (JSONException e) {
                                error = "连接失败";
                            }
                            Message message = new Message();
                            message.what = 2;
                            Bundle data = new Bundle();
                            data.putInt("code", code);
                            // The error string is attached only when set, so a successful login
                            // carries no error text for message 2.
                            if (error != null) {
                                data.putString("error", error);
                            }
                            message.setData(data);
                            handler.sendMessage(message);
                        }
                    });
        }
    }

    /**
     * Dialog for window 1. Its switches start from the state's Airplay and Rtsp flags. Group
     * decides what fenzu opens: 1 opens window 3, 2 opens window 4, and any other value disables
     * it. Second 0 disables chongpai. The remaining buttons send commands to the server.
     */
    private void showXiaKeDialog(final JSONObject obj) {
        mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.xiake_dialog, null);
        final Switch zhibo = (Switch) layout.findViewById(R.id.zhibo_switch);
        final Switch touping = (Switch) layout.findViewById(R.id.touping_switch);
        TextView qiandao = (TextView) layout.findViewById(R.id.sign_state);
        TextView fenzu = (TextView) layout.findViewById(R.id.group_state);
        TextView chongpai = (TextView) layout.findViewById(R.id.sign_second);
        TextView xiake = (TextView) layout.findViewById(R.id.xiake_btn);
        TextView close = (TextView) layout.findViewById(R.id.close);
        if (obj.optInt("Airplay") == 1) {
            touping.setChecked(true);
        } else {
            touping.setChecked(false);
        }
        if (obj.optInt("Rtsp") == 1) {
            zhibo.setChecked(true);
        } else {
            zhibo.setChecked(false);
        }
        if (obj.optInt("Group") == 1) {
            fenzu.setText("分组");
        } else if (obj.optInt("Group") == 2) {
            fenzu.setText("分组得分");
        } else {
            fenzu.setEnabled(false);
            fenzu.setBackgroundResource(R.drawable.no_focus_shape);
        }
        qiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("2", "Open");
            }
        });
        // Second 0, or a missing Second key, disables chongpai, which otherwise sends SecondSignin
        // for window 1.
        if (obj.optInt("Second") == 0) {
            chongpai.setEnabled(false);
            chongpai.setBackgroundResource(R.drawable.no_focus_shape);
        }
        chongpai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOpt("1", "SecondSignin", "Open");
            }
        });
        // The switch listeners send Open or Close and leave it to startOptSwitch to revert the
        // switch if the server refuses.
        touping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String opt;
                if (isChecked) {
                    opt = "Open";
                } else {
                    opt = "Close";
                }
                startOptSwitch("1", "Airplay", opt, touping);
            }
        });
        zhibo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String opt;
                if (isChecked) {
                    opt = "Open";
                } else {
                    opt = "Close";
                }
                startOptSwitch("1", "Rtsp", opt, zhibo);
            }
        });
        // The target window is read from the captured state at tap time: Group 1 opens window 3,
        // and anything else opens window 4.
        fenzu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String win;
                if (obj.optInt("Group") == 1) {
                    win = "3";
                } else {
                    win = "4";
                }
                openOrCloseWin(win, "Open");
            }
        });
        xiake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Over is sent with opt 0; the reply only produces a tip, and any closing of
                // screens follows from later state.
                startOpt("1", "Over", "0");
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("1", "Close");
            }
        });
        // Common setup for each tool dialog: it cannot be cancelled by back or an outside tap,
        // sits at the bottom, spans the full screen width, and takes the height the layout
        // measures with unspecified constraints (measure(0, 0)). It stays until a new state
        // message or teardown dismisses it; Close only asks the server to close the window.
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Dialog for window 2 with a single Mode switch, checked when the state's Mode is 1, and a
     * close button.
     */
    private void showQiandaoDialog(final JSONObject obj) {
        mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.qiandao_xiangqing_dialog, null);
        final Switch model = (Switch) layout.findViewById(R.id.ping_la_switch);
        TextView close = (TextView) layout.findViewById(R.id.close);
        if (obj.optInt("Mode") == 1) {
            model.setChecked(true);
        } else {
            model.setChecked(false);
        }
        model.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String opt;
                if (isChecked) {
                    opt = "Open";
                } else {
                    opt = "Close";
                }
                startOptSwitch("2", "Mode", opt, model);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("2", "Close");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Dialog for window 3 that configures grouping. groupType records the chosen method (1 for
     * suiji, 4 for zixuan, 2 for yushe) and decides what sure sends. The group count stays between
     * 2 and 9. In zixuan mode the per-group count starts at ceil(Num / groups) and may rise to 1.5
     * times that.
     */
    private void showFenZuDialog(final JSONObject obj) {
        // groupType is a field reset to 1 each time the dialog is built, so suiji is the method in
        // effect until another is tapped.
        groupType = 1;
        mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fenzu_dialog, null);
        final LinearLayout group = (LinearLayout) layout.findViewById(R.id.set_group);
        final LinearLayout stu = (LinearLayout) layout.findViewById(R.id.set_stu);
        final TextView numJian = (TextView) layout.findViewById(R.id.num_jian);
        final TextView numJia = (TextView) layout.findViewById(R.id.num_jia);
        final TextView number = (TextView) layout.findViewById(R.id.num);
        final TextView stuJian = (TextView) layout.findViewById(R.id.stu_jian);
        final TextView stuJia = (TextView) layout.findViewById(R.id.stu_jia);
        final TextView stud = (TextView) layout.findViewById(R.id.stu);
        final TextView zixuan = (TextView) layout.findViewById(R.id.zixuan);
        final TextView suiji = (TextView) layout.findViewById(R.id.suiji);
        final TextView yushe = (TextView) layout.findViewById(R.id.yushe);
        TextView sure = (TextView) layout.findViewById(R.id.sure);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        // Num is the student count from the state. A missing key gives 0, which makes every
        // computed per-group count 0.
        final int studentNum = obj.optInt("Num");
        suiji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing suiji enables only the group-count buttons and greys out the per-group
                // row.
                suiji.setBackgroundResource(R.color.title_back_ground);
                zixuan.setBackgroundColor(Color.WHITE);
                yushe.setBackgroundColor(Color.WHITE);
                suiji.setTextColor(Color.WHITE);
                zixuan.setTextColor(Color.parseColor("#696969"));
                yushe.setTextColor(Color.parseColor("#696969"));
                group.setBackgroundColor(Color.WHITE);
                stu.setBackgroundResource(R.drawable.no_focus_shape);
                numJia.setEnabled(true);
                numJian.setEnabled(true);
                stuJia.setEnabled(false);
                stuJian.setEnabled(false);
                groupType = 1;
            }
        });
        zixuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zixuan.setBackgroundResource(R.color.title_back_ground);
                suiji.setBackgroundColor(Color.WHITE);
                yushe.setBackgroundColor(Color.WHITE);
                zixuan.setTextColor(Color.WHITE);
                suiji.setTextColor(Color.parseColor("#696969"));
                yushe.setTextColor(Color.parseColor("#696969"));
                numJia.setEnabled(true);
                numJian.setEnabled(true);
                stuJia.setEnabled(true);
                stuJian.setEnabled(true);
                group.setBackgroundColor(Color.WHITE);
                stu.setBackgroundColor(Color.WHITE);
                groupType = 4;
                int num = Integer.parseInt(number.getText().toString());
                // Ceiling division: with Num 40 and 3 groups, (40 + 3 - 1) / 3 = 14 students per
                // group, enough to seat everyone.
                int sn = (studentNum + num - 1) / num;
                stud.setText("" + sn);
            }
        });
        yushe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yushe.setBackgroundResource(R.color.title_back_ground);
                zixuan.setBackgroundColor(Color.WHITE);
                suiji.setBackgroundColor(Color.WHITE);
                yushe.setTextColor(Color.WHITE);
                zixuan.setTextColor(Color.parseColor("#696969"));
                suiji.setTextColor(Color.parseColor("#696969"));
                numJia.setEnabled(false);
                numJian.setEnabled(false);
                stuJia.setEnabled(false);
                stuJian.setEnabled(false);
                group.setBackgroundResource(R.drawable.no_focus_shape);
                stu.setBackgroundResource(R.drawable.no_focus_shape);
                groupType = 2;
            }
        });
        numJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = number.getText().toString();
                try {
                    int num = Integer.parseInt(str);
                    // The group count is capped at 9. The per-group figure is recomputed only in
                    // zixuan mode, the only mode that shows and sends it.
                    if (num < 9) {
                        number.setText("" + (num + 1));
                        if (groupType == 4) {
                            int tn = Integer.parseInt(number.getText().toString());
                            int sn = (studentNum + tn - 1) / tn;
                            stud.setText("" + sn);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        numJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = number.getText().toString();
                try {
                    int num = Integer.parseInt(str);
                    // The lower limit of 2 groups also keeps the divisor in the per-group formula
                    // non-zero.
                    if (num > 2) {
                        number.setText("" + (num - 1));
                        if (groupType == 4) {
                            int tn = Integer.parseInt(number.getText().toString());
                            int sn = (studentNum + tn - 1) / tn;
                            stud.setText("" + sn);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        stuJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tn = Integer.parseInt(number.getText().toString());
                int sn = (studentNum + tn - 1) / tn;
                // The upper bound is 1.5 times the minimum, truncated. With 14 per group the limit
                // is 21, so the count may go from 14 up to 21.
                int sm = (int) (sn * 1.5);
                try {
                    int num = Integer.parseInt(stud.getText().toString());
                    if (num < sm) {
                        stud.setText("" + (num + 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        stuJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tn = Integer.parseInt(number.getText().toString());
                // The lower bound is the ceiling minimum itself. With 40 students in 3 groups, the
                // count cannot fall below 14, the smallest size that holds everyone.
                int sm = (studentNum + tn - 1) / tn;
                try {
                    int num = Integer.parseInt(stud.getText().toString());
                    if (num > sm) {
                        stud.setText("" + (num - 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("3", "Close");
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String opt;
                // Opt depends on the method. suiji sends the group count, such as "3"; yushe sends
                // an empty string; zixuan sends count and size joined by a comma, such as "3,14".
                // The Fun field carries groupType as text.
                if (groupType == 1) {
                    opt = number.getText().toString();
                } else if (groupType == 2) {
                    opt = "";
                } else {
                    opt = number.getText().toString() + "," + stud.getText().toString();
                }
                try {
                    startOpt("3", "" + groupType, opt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Dialog for window 4. Its only control asks the server to close the window.
     */
    private void showFenZuDeFenDialog() {
        mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fenzudefen_dialog, null);
        TextView close = (TextView) layout.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("4", "Close");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Dialog for window 5 with Mode 1 and State 0, where the teacher picks a score and starts.
     * Plus and minus keep the value within 1 to 100. begin validates again, because the field can
     * also be edited by typing.
     */
    private void showDaFenDialog() {
        mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dafen_dialog, null);
        TextView jian = (TextView) layout.findViewById(R.id.score_jian);
        TextView jia = (TextView) layout.findViewById(R.id.score_jia);
        final EditText score = (EditText) layout.findViewById(R.id.score);
        TextView begin = (TextView) layout.findViewById(R.id.begin);
        TextView close = (TextView) layout.findViewById(R.id.close);
        jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = score.getText().toString();
                try {
                    int num = Integer.parseInt(str);
                    if (num < 100) {
                        score.setText("" + (num + 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = score.getText().toString();
                try {
                    int num = Integer.parseInt(str);
                    if (num > 1) {
                        score.setText("" + (num - 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("5", "Close");
            }
        });
        begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int num = Integer.parseInt(score.getText().toString());
                    // Non-numeric text throws inside the try and is only printed, so nothing is
                    // sent. An out-of-range number shows a tip instead of a request.
                    if (num < 1 || num > 100) {
                        showTip("请输入正确分值1~100");
                    } else {
                        startOpt("5", "Run", num + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Results view for window 5. View 2 highlights defen, and View 1 highlights mingxi. A tap
     * requests that view, and startOptTxt moves the highlight only after the server accepts.
     */
    private void showDaFenXiangQingDialog(final JSONObject obj) {
        mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dafenxq_dialog, null);
        final TextView score = (TextView) layout.findViewById(R.id.defen);
        final TextView record = (TextView) layout.findViewById(R.id.mingxi);
        TextView close = (TextView) layout.findViewById(R.id.close);
        if (obj.optInt("View") == 2) {
            score.setBackgroundResource(R.color.title_back_ground);
            record.setBackgroundColor(Color.WHITE);
            score.setTextColor(Color.WHITE);
            record.setTextColor(Color.parseColor("#696969"));
        } else if (obj.optInt("View") == 1) {
            record.setBackgroundResource(R.color.title_back_ground);
            score.setBackgroundColor(Color.WHITE);
            record.setTextColor(Color.WHITE);
            score.setTextColor(Color.parseColor("#696969"));
        }
        score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOptTxt("5", "View", "2", score, record);
            }
        });
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOptTxt("5", "View", "1", score, record);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("5", "Close");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Three-tab view for window 5 when Mode is not 1. View 2 highlights defen, View 1 highlights
     * mingxi, and any other value highlights neirong. The dialog uses IssuedActivity as its
     * context when that instance exists.
     */
    private void showTXDaFenDialog(final JSONObject obj) {
        if (IssuedActivity.instance != null) {
            mCurrDialog = new Dialog(IssuedActivity.instance, R.style.Dialog_FS);
        } else {
            mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        }
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tongxuedafen_dialog, null);
        final TextView content = (TextView) layout.findViewById(R.id.neirong);
        final TextView score = (TextView) layout.findViewById(R.id.defen);
        final TextView record = (TextView) layout.findViewById(R.id.mingxi);
        TextView close = (TextView) layout.findViewById(R.id.close);
        if (obj.optInt("View") == 2) {
            score.setBackgroundResource(R.color.title_back_ground);
            record.setBackgroundColor(Color.WHITE);
            content.setBackgroundColor(Color.WHITE);
            score.setTextColor(Color.WHITE);
            record.setTextColor(Color.parseColor("#696969"));
            content.setTextColor(Color.parseColor("#696969"));
        } else if (obj.optInt("View") == 1) {
            record.setBackgroundResource(R.color.title_back_ground);
            score.setBackgroundColor(Color.WHITE);
            content.setBackgroundColor(Color.WHITE);
            record.setTextColor(Color.WHITE);
            score.setTextColor(Color.parseColor("#696969"));
            content.setTextColor(Color.parseColor("#696969"));
        } else {
            content.setBackgroundResource(R.color.title_back_ground);
            score.setBackgroundColor(Color.WHITE);
            record.setBackgroundColor(Color.WHITE);
            content.setTextColor(Color.WHITE);
            score.setTextColor(Color.parseColor("#696969"));
            record.setTextColor(Color.parseColor("#696969"));
        }
        score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStuOptTxt("5", "View", "2", score, record, content);
            }
        });
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStuOptTxt("5", "View", "1", score, record, content);
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStuOptTxt("5", "View", "0", score, record, content);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("5", "Close");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }


    /**
     * Detail dialog for window 9, using IssuedActivity as its context when it exists. ChartBtn 1
     * turns the tubiao button into a Chart request and hides the teacher button. Otherwise MarkBtn
     * 1 turns it into a Mark request. TeacherMarkBtn is applied last, so a value of 1 shows the
     * teacher button and divider even after the ChartBtn branch hid them.
     */
    private void showDaTiDialog(final JSONObject obj) {
        if (IssuedActivity.instance != null) {
            mCurrDialog = new Dialog(IssuedActivity.instance, R.style.Dialog_FS);
        } else {
            mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        }
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dati_xiangqing_dialog, null);
        final Switch pinglaSwitch = (Switch) layout.findViewById(R.id.ping_la_switch);
        final TextView score = (TextView) layout.findViewById(R.id.tubiao);
        final TextView teacher = (TextView) layout.findViewById(R.id.tea_mark);
        View view = layout.findViewById(R.id.tea_mark_line);
        TextView close = (TextView) layout.findViewById(R.id.close);
        if (obj.optInt("Mode") == 1) {
            pinglaSwitch.setChecked(true);
        } else {
            pinglaSwitch.setChecked(false);
        }
        pinglaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String opt;
                if (isChecked) {
                    opt = "Open";
                } else {
                    opt = "Close";
                }
                startOptSwitch("9", "Mode", opt, pinglaSwitch);
            }
        });
        // ChartBtn takes priority over MarkBtn; with both set to 1, only the Chart request is
        // wired.
        if (obj.optInt("ChartBtn") == 1) {
            score.setVisibility(View.VISIBLE);
            score.setText("图表");
            teacher.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNewOpt("9", "Chart");
                }
            });
        } else if (obj.optInt("MarkBtn") == 1) {
            score.setVisibility(View.VISIBLE);
            score.setText("同学打分");
            score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOpt("9", "Mark", "0");
                }
            });
        } else {
            score.setVisibility(View.GONE);
        }
        if (obj.optInt("TeacherMarkBtn") == 1) {
            teacher.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            teacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOpt("9", "TeacherMark", "0");
                }
            });
        } else {
            teacher.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("9", "Close");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Chart dialog for window 10. Mode 1 highlights xuanxiang, and any other value highlights
     * zhengque. startOptTxt receives correct first, so opt 2 highlights zhengque and opt 1
     * highlights xuanxiang.
     */
    private void showTuBiaoDialog(final JSONObject obj) {
        if (IssuedActivity.instance != null) {
            mCurrDialog = new Dialog(IssuedActivity.instance, R.style.Dialog_FS);
        } else {
            mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        }
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tubiao_dialog, null);
        final TextView selection = (TextView) layout.findViewById(R.id.xuanxiang);
        final TextView correct = (TextView) layout.findViewById(R.id.zhengque);
        TextView close = (TextView) layout.findViewById(R.id.close);
        if (obj.optInt("Mode") == 1) {
            selection.setBackgroundResource(R.color.title_back_ground);
            correct.setBackgroundColor(Color.WHITE);
            selection.setTextColor(Color.WHITE);
            correct.setTextColor(Color.parseColor("#696969"));
        } else {
            correct.setBackgroundResource(R.color.title_back_ground);
            selection.setBackgroundColor(Color.WHITE);
            correct.setTextColor(Color.WHITE);
            selection.setTextColor(Color.parseColor("#696969"));
        }
        selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOptTxt("10", "Mode", "1", correct, selection);
            }
        });
        correct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOptTxt("10", "Mode", "2", correct, selection);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("10", "Close");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Dialog for window 6 with a Barrage switch that mirrors the state and a Clear command sent
     * with opt 0.
     */
    private void showQuestionDialog(final JSONObject obj) {
        mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.question_dialog, null);
        final Switch model = (Switch) layout.findViewById(R.id.barrage_switch);
        TextView clean = (TextView) layout.findViewById(R.id.clean);
        TextView close = (TextView) layout.findViewById(R.id.close);
        if (obj.optInt("Barrage") == 1) {
            model.setChecked(true);
        } else {
            model.setChecked(false);
        }
        model.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String opt;
                if (isChecked) {
                    opt = "Open";
                } else {
                    opt = "Close";
                }
                startOptSwitch("6", "Barrage", opt, model);
            }
        });
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOpt("6", "Clear", "0");
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("6", "Close");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Dialog for window 7. State 1 means suiji is running: its button becomes a stop button and
     * the other pick controls are disabled. State 2 does the same for qiangda. Mark 0 disables
     * both marking buttons. The stu value is sent as the opt for Random or Quick.
     */
    private void showTiaoRenDialog(final JSONObject obj) {
        mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tiaoren_dialog, null);
        LinearLayout stus = (LinearLayout) layout.findViewById(R.id.set_stu);
        TextView stuJian = (TextView) layout.findViewById(R.id.stu_jian);
        TextView stuJia = (TextView) layout.findViewById(R.id.stu_jia);
        final EditText stud = (EditText) layout.findViewById(R.id.stu);
        TextView suiji = (TextView) layout.findViewById(R.id.suiji);
        TextView qiangda = (TextView) layout.findViewById(R.id.qiangda);
        TextView teacher = (TextView) layout.findViewById(R.id.teacher_mark);
        TextView student = (TextView) layout.findViewById(R.id.student_mark);
        TextView close = (TextView) layout.findViewById(R.id.close);
        if (obj.optInt("State") == 1) {
            stus.setBackgroundResource(R.drawable.no_focus_shape);
            qiangda.setBackgroundResource(R.drawable.no_focus_shape);
            qiangda.setEnabled(false);
            stuJian.setEnabled(false);
            stuJia.setEnabled(false);
            stud.setEnabled(false);
            suiji.setText("停止挑人");
        }
        if (obj.optInt("State") == 2) {
            stus.setBackgroundResource(R.drawable.no_focus_shape);
            suiji.setBackgroundResource(R.drawable.no_focus_shape);
            suiji.setEnabled(false);
            stuJian.setEnabled(false);
            stuJia.setEnabled(false);
            stud.setEnabled(false);
            qiangda.setText("停止抢答");
        }
        if (obj.optInt("Mark") == 0) {
            teacher.setBackgroundResource(R.drawable.no_focus_shape);
            student.setBackgroundResource(R.drawable.no_focus_shape);
            teacher.setEnabled(false);
            student.setEnabled(false);
        }
        teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOpt("7", "TeacherMark", "0");
            }
        });
        student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOpt("7", "StudentMark", "0");
            }
        });
        suiji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fun;
                String opt;
                // Whether the button stops or starts follows the State captured when the dialog
                // was built. A new state message rebuilds the dialog with the new value.
                if (obj.optInt("State") == 1) {
                    fun = "Stop";
                    opt = "0";
                } else {
                    fun = "Random";
                    opt = stud.getText().toString();
                }
                startOpt("7", fun, opt);
            }
        });
        qiangda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fun;
                String opt;
                if (obj.optInt("State") == 2) {
                    fun = "Stop";
                    opt = "0";
                } else {
                    fun = "Quick";
                    opt = stud.getText().toString();
                }
                startOpt("7", fun, opt);
            }
        });
        // The plus and minus buttons keep the stu count between 1 and 9.
        stuJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = stud.getText().toString();
                try {
                    int num = Integer.parseInt(str);
                    if (num < 9) {
                        stud.setText("" + (num + 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        stuJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = stud.getText().toString();
                try {
                    int num = Integer.parseInt(str);
                    if (num > 1) {
                        stud.setText("" + (num - 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("7", "Close");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Dialog for window 12 to score up to nine students. The layout has nine fixed rows, and the
     * first min(students, 9) are made visible and named. A watcher clears any entry above MaxScore
     * or below 0. begin_score sends the scores under Fun Mark as an array of serialised
     * MarkStudent objects.
     */
    private void showTeacherDaFenDialog(final JSONObject obj) {
        mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.teacher_dafen_dialog, null);
        LinearLayout[] lays = new LinearLayout[9];
        int[] groupLayoutIds = new int[]{
                R.id.group_lay1, R.id.group_lay2, R.id.group_lay3, R.id.group_lay4, R.id.group_lay5, R.id.group_lay6, R.id.group_lay7, R.id.group_lay8, R.id.group_lay9
        };
        for (int i = 0; i < 9; i++) {
            lays[i] = (LinearLayout) layout.findViewById(groupLayoutIds[i]);
        }
        TextView[] texts = new TextView[9];
        int[] groupNamesIds = new int[]{
                R.id.names1, R.id.names2, R.id.names3, R.id.names4, R.id.names5, R.id.names6, R.id.names7, R.id.names8, R.id.names9
        };
        for (int i = 0; i < 9; i++) {
            texts[i] = (TextView) layout.findViewById(groupNamesIds[i]);
        }
        final EditText[] editTexts = new EditText[9];
        int[] groupMarkIds = new int[]{
                R.id.mark1, R.id.mark2, R.id.mark3, R.id.mark4, R.id.mark5, R.id.mark6, R.id.mark7, R.id.mark8, R.id.mark9
        };
        for (int i = 0; i < 9; i++) {
            editTexts[i] = (EditText) layout.findViewById(groupMarkIds[i]);
        }
        final List<MarkStudent> list = new ArrayList<>();
        try {
            if (obj.has("students")) {
                JSONArray array = obj.optJSONArray("students");
                // Only the first nine students are read, matching the nine rows. A malformed entry
                // stops parsing but keeps the students read before it.
                for (int i = 0; i < array.length() && i < 9; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    list.add(new MarkStudent(jsonObject.getString("id"), jsonObject.getString("truename"), 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // MaxScore defaults to 0 when missing, so 0 would then be the only accepted score.
        final int maxScore = obj.optInt("MaxScore");
        for (int i = 0; i < list.size(); i++) {
            lays[i].setVisibility(View.VISIBLE);
            MarkStudent markStudent = list.get(i);
            texts[i].setText(markStudent.getName());
            // index is a final copy of i, so each watcher reads and clears its own field.
            final int index = i;
            editTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = editTexts[index].getText().toString();
                    if (Utils.isNoEmpty(str)) {
                        int score = Integer.parseInt(str);
                        if (score < 0 || score > maxScore) {
                            editTexts[index].setText("");
                        }
                    }
                }
            });
        }
        TextView beginScore = (TextView) layout.findViewById(R.id.begin_score);
        TextView close = (TextView) layout.findViewById(R.id.close);
        beginScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str;
                boolean allSuccess = true;
                // Validation stops at the first empty or out-of-range entry, clears and flags that
                // field, and sends nothing. Entries checked before it already have their scores
                // stored on their list objects.
                for (int i = 0; list != null && i < list.size(); i++) {
                    str = editTexts[i].getText().toString();
                    try {
                        if (str == "" || TextUtils.isEmpty(str) || Integer.parseInt(str) < 0 || Integer.parseInt(str) > maxScore) {
                            editTexts[i].setText("");
                            editTexts[i].setError("请输入正确的分数");
                            allSuccess = false;
                            break;
                        } else {
                            list.get(i).setScore(Integer.parseInt(str));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (allSuccess) {
                    // Gson serialises the list, and the text is parsed again into a JSONArray for
                    // the socket payload. The element field names therefore come from the bean
                    // class.
                    String json = new Gson().toJson(list);
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        startScores("12", "Mark", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("12", "Close");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Group scoring dialog for window 9, reusing the nine-row layout. Each of up to nine groups is
     * labelled with its id. Scores are checked against 0 to MaxScore only when begin_score is
     * pressed. The result goes out under Fun TeacherMarked as serialised MarkGroup objects.
     */
    private void showTeacherDaFenDialog2(final JSONObject obj) {
        if (IssuedActivity.instance != null) {
            mCurrDialog = new Dialog(IssuedActivity.instance, R.style.Dialog_FS);
        } else {
            mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        }
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.teacher_dafen_dialog, null);
        LinearLayout[] lays = new LinearLayout[9];
        int[] groupLayoutIds = new int[]{
                R.id.group_lay1, R.id.group_lay2, R.id.group_lay3, R.id.group_lay4, R.id.group_lay5, R.id.group_lay6, R.id.group_lay7, R.id.group_lay8, R.id.group_lay9
        };
        for (int i = 0; i < 9; i++) {
            lays[i] = (LinearLayout) layout.findViewById(groupLayoutIds[i]);
        }
        TextView[] texts = new TextView[9];
        int[] groupNamesIds = new int[]{
                R.id.names1, R.id.names2, R.id.names3, R.id.names4, R.id.names5, R.id.names6, R.id.names7, R.id.names8, R.id.names9
        };
        for (int i = 0; i < 9; i++) {
            texts[i] = (TextView) layout.findViewById(groupNamesIds[i]);
        }
        final EditText[] editTexts = new EditText[9];
        int[] groupMarkIds = new int[]{
                R.id.mark1, R.id.mark2, R.id.mark3, R.id.mark4, R.id.mark5, R.id.mark6, R.id.mark7, R.id.mark8, R.id.mark9
        };
        for (int i = 0; i < 9; i++) {
            editTexts[i] = (EditText) layout.findViewById(groupMarkIds[i]);
        }
        final List<MarkGroup> list = new ArrayList<>();
        try {
            if (obj.has("groups")) {
                JSONArray array = obj.optJSONArray("groups");
                for (int i = 0; i < array.length() && i < 9; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    list.add(new MarkGroup(jsonObject.getString("id"), 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < list.size(); i++) {
            lays[i].setVisibility(View.VISIBLE);
            MarkGroup markGroup = list.get(i);
            texts[i].setText("第" + markGroup.getId() + "组");
        }
        final int maxScore = obj.optInt("MaxScore");
        TextView beginScore = (TextView) layout.findViewById(R.id.begin_score);
        TextView close = (TextView) layout.findViewById(R.id.close);
        beginScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str;
                boolean allSuccess = true;
                for (int i = 0; list != null && i < list.size(); i++) {
                    str = editTexts[i].getText().toString();
                    try {
                        if (str == "" || TextUtils.isEmpty(str) || Integer.parseInt(str) < 0 || Integer.parseInt(str) > maxScore) {
                            editTexts[i].setText("");
                            editTexts[i].setError("请输入正确的分数");
                            allSuccess = false;
                            break;
                        } else {
                            list.get(i).setScore(Integer.parseInt(str));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (allSuccess) {
                    String json = new Gson().toJson(list);
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        startScores("9", "TeacherMarked", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseWin("9", "Close");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(false);
        mCurrDialog.setCancelable(false);
        Window window = mCurrDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f;
        window.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Emits T_WIN_OPT to open or close a window by code. Success is silent, because later state
     * from the server drives the UI. Code -5 for window 7 gets its own tip, and any other non-zero
     * code triggers getPCState to resync.
     */
    public void openOrCloseWin(final String win, String opt) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Opt", opt);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_OPT", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") == -5 && win.equals("7")) {
                                tip = "不能挑人:当前还没有学生加入本课堂,请稍后再试。";
                            } else if (obj.optInt("code") != 0) {
                                getPCState();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Emits T_PPT with upDown. A non-zero or unreadable reply shows a tip, and no state resync
     * follows.
     */
    public void pptFanye(String upDown) {
        JSONObject json = new JSONObject();
        try {
            json.put("upDown", upDown);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_PPT", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") != 0) {
                                tip = "操作失败";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "翻页失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Emits T_WIN_SWITCH with Win, Fun and Opt. Each handled outcome shows a tip: success, a
     * specific tip for code -4, or failure. Codes other than 0 and -4 also trigger a state resync.
     */
    public void startOpt(String win, String fun, String opt) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Fun", fun);
            json.put("Opt", opt);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_SWITCH", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") == 0) {
                                tip = "操作成功";
                            } else if (obj.optInt("code") == -4) {
                                tip = "签到人数不够，请重新选择人数";
                            } else {
                                getPCState();
                                tip = "操作失败！";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Sends a switch change and reconciles the Switch with the reply on the main thread. On
     * success the switch is set to the requested state. On failure the listener is removed before
     * reverting, and getPCState is called; a code 0 state reply then rebuilds the dialog with
     * fresh listeners.
     */
    public void startOptSwitch(String win, String fun, final String opt, final Switch tbtn) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Fun", fun);
            json.put("Opt", opt);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_SWITCH", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        final JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (obj.optInt("code") == 0) {
                                        if (!opt.equals("Open")) {
                                            tbtn.setChecked(false);
                                        } else {
                                            tbtn.setChecked(true);
                                        }
                                    } else {
                                        // Without removing the listener, setChecked would fire
                                        // onCheckedChanged and emit the opposite request.
                                        tbtn.setOnCheckedChangeListener(null);
                                        if (opt.equals("Open")) {
                                            tbtn.setChecked(false);
                                        } else {
                                            tbtn.setChecked(true);
                                        }
                                    }
                                }
                            });
                            // The switch update is posted to the UI thread, while the tip and
                            // resync are decided here from the same reply.
                            if (obj.optInt("code") != 0) {
                                getPCState();
                                tip = "操作失败！";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Moves a two-way highlight after the server accepts a view change: opt "2" highlights
     * textView1, and any other opt highlights textView2. A failure leaves the highlight unchanged
     * and triggers a resync.
     */
    public void startOptTxt(String win, String fun, final String opt, final TextView textView1, final TextView textView2) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Fun", fun);
            json.put("Opt", opt);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_SWITCH", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (opt.equals("2")) {
                                            textView1.setBackgroundResource(R.color.title_back_ground);
                                            textView2.setBackgroundColor(Color.WHITE);
                                            textView1.setTextColor(Color.WHITE);
                                            textView2.setTextColor(Color.parseColor("#696969"));
                                        } else {
                                            textView2.setBackgroundResource(R.color.title_back_ground);
                                            textView1.setBackgroundColor(Color.WHITE);
                                            textView2.setTextColor(Color.WHITE);
                                            textView1.setTextColor(Color.parseColor("#696969"));
                                        }
                                    }
                                });
                            } else {
                                getPCState();
                                tip = "操作失败！";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Sends the same T_WIN_SWITCH event with a Scores array in place of Opt. Both scoring dialogs
     * use it, and each outcome shows a tip.
     */
    public void startScores(String win, String fun, JSONArray scores) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Fun", fun);
            json.put("Scores", scores);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_SWITCH", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") == 0) {
                                tip = "操作成功";
                            } else {
                                getPCState();
                                tip = "操作失败！";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Three-way form of startOptTxt: opt "2" highlights textView1, "1" highlights textView2, and
     * anything else highlights textView3.
     */
    public void startStuOptTxt(String win, String fun, final String opt, final TextView textView1, final TextView textView2, final TextView textView3) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Fun", fun);
            json.put("Opt", opt);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_SWITCH", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (opt.equals("2")) {
                                            textView1.setBackgroundResource(R.color.title_back_ground);
                                            textView2.setBackgroundColor(Color.WHITE);
                                            textView3.setBackgroundColor(Color.WHITE);
                                            textView1.setTextColor(Color.WHITE);
                                            textView2.setTextColor(Color.parseColor("#696969"));
                                            textView3.setTextColor(Color.parseColor("#696969"));
                                        } else if (opt.equals("1")) {
                                            textView2.setBackgroundResource(R.color.title_back_ground);
                                            textView1.setBackgroundColor(Color.WHITE);
                                            textView3.setBackgroundColor(Color.WHITE);
                                            textView2.setTextColor(Color.WHITE);
                                            textView1.setTextColor(Color.parseColor("#696969"));
                                            textView3.setTextColor(Color.parseColor("#696969"));
                                        } else {
                                            textView3.setBackgroundResource(R.color.title_back_ground);
                                            textView2.setBackgroundColor(Color.WHITE);
                                            textView1.setBackgroundColor(Color.WHITE);
                                            textView3.setTextColor(Color.WHITE);
                                            textView2.setTextColor(Color.parseColor("#696969"));
                                            textView1.setTextColor(Color.parseColor("#696969"));
                                        }
                                    }
                                });
                            } else {
                                getPCState();
                                tip = "操作失败！";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Emits T_WIN_SWITCH with activity creation settings, all passed as strings. Only a failure
     * produces a tip, plus a resync for non-zero codes.
     */
    public void createActOpt(String win, String fun, String newMode, String score, String allowMult, String optionNum, String replyType,
                             String limitTime, String quickNum, String groupMode, String correct) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Fun", fun);
            json.put("NewMode", newMode);
            json.put("Score", score);
            json.put("AllowMult", allowMult);
            json.put("OptionNum", optionNum);
            json.put("ReplyType", replyType);
            json.put("LimitTime", limitTime);
            json.put("QuickNum", quickNum);
            json.put("GroupMode", groupMode);
            json.put("Correct", correct);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_SWITCH", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") != 0) {
                                getPCState();
                                tip = "下发失败！";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Sends an existing activity by ActId with its limit, quick and group settings. A failure
     * shows a tip, and a non-zero code triggers a resync.
     */
    public void pushActOpt(String win, String fun, String id, String limitTime, String quickNum, String groupMode) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Fun", fun);
            json.put("ActId", id);
            json.put("LimitTime", limitTime);
            json.put("QuickNum", quickNum);
            json.put("GroupMode", groupMode);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_SWITCH", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") != 0) {
                                getPCState();
                                tip = "下发失败！";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Sends ActId and ContentId under the given window and function. A failure shows a tip, and a
     * non-zero code triggers a resync.
     */
    public void checkActOpt(String win, String fun, String id, String contentId) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Fun", fun);
            json.put("ActId", id);
            json.put("ContentId", contentId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_SWITCH", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") != 0) {
                                getPCState();
                                tip = "操作失败！";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Sends ActId and Correct under the given window and function. A failure shows a tip, and a
     * non-zero code triggers a resync.
     */
    public void closeActOpt(String win, String fun, String id, String correct) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Fun", fun);
            json.put("ActId", id);
            json.put("Correct", correct);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_SWITCH", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") != 0) {
                                getPCState();
                                tip = "结束失败！";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }

    /**
     * Sends only Win and Fun, as window 9 with Chart does from the answer dialog. A failure shows
     * a tip, and a non-zero code triggers a resync.
     */
    public void openNewOpt(String win, String fun) {
        JSONObject json = new JSONObject();
        try {
            json.put("Win", win);
            json.put("Fun", fun);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("T_WIN_SWITCH", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") != 0) {
                                getPCState();
                                tip = "操作失败！";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tip = "操作失败！";
                        }
                        if (tip != null) {
                            showTip(tip);
                        }
                    }
                });
    }


    /**
     * Emits T_GET_STAT with no arguments. A reply with code 0 is rendered like a push through
     * message 1. A reply without code or with another code sends message 3, which closes the
     * session screens, so a resync after a failed command can end the session. An unreadable reply
     * is ignored.
     */
    public void getPCState() {
        client.emit("T_GET_STAT", new JSONArray(),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.has("code") && obj.optInt("code") == 0) {
                                Message message = new Message();
                                message.obj = obj;
                                message.what = 1;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Tells the server that projection started or stopped. showTip always runs, passing null on
     * success, which message 4 ignores.
     */
    public void noticeScreen(String fun) {
        JSONObject json = new JSONObject();
        try {
            json.put("Fun", fun);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        client.emit("SCREEN_PROJECTION", new JSONArray().put(json),
                new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        String tip = null;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") != 0) {
                                tip = "操作失败";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showTip(tip);
                    }
                });
    }

    /**
     * Fetches the desktop resolution and computes a capture size with the phone's aspect ratio
     * that fits within W by H minus 100. For example, a 1440x2560 phone against a 1280x1024
     * desktop gives a 1280x924 limit, ratios 1.125 and about 2.77, scale 2.77, and capture about
     * 519x924. Only code 0 starts capture.
     */
    public void getWH() {
        client.emit("SCREEN_RESOLUTION", new JSONArray(),
                new Acknowledge() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void acknowledge(JSONArray arguments) {
                        JSONObject obj;
                        try {
                            obj = (JSONObject) arguments.get(0);
                            if (obj.optInt("code") == 0) {
                                DisplayMetrics metrics = new DisplayMetrics();
                                WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
                                wm.getDefaultDisplay().getMetrics(metrics);
                                int pcW = obj.optInt("W");
                                int pcH = obj.optInt("H");
                                // The desktop height is reduced by 100 before fitting, so 1080
                                // becomes 980.
                                pcH = pcH - 100;
                                int phoneW = metrics.widthPixels;
                                int phoneH = metrics.heightPixels;
                                float scale = 1;
                                // When the phone exceeds the limit in both dimensions, the larger
                                // ratio is used so both results fit. When it exceeds in one, that
                                // ratio is used. When it exceeds in neither, scale stays 1: a
                                // 720x1280 phone against a 1920x1300 limit is captured at
                                // 720x1280.
                                if (phoneW > pcW && phoneH > pcH) {
                                    float scale1 = (float) phoneW / (float) pcW;
                                    float scale2 = (float) phoneH / (float) pcH;
                                    scale = scale1 > scale2 ? scale1 : scale2;
                                } else if (phoneW > pcW && phoneH <= pcH) {
                                    scale = (float) phoneW / (float) pcW;
                                } else if (phoneW <= pcW && phoneH > pcH) {
                                    scale = (float) phoneH / (float) pcH;
                                }
                                // Dividing both phone dimensions by one scale keeps the aspect
                                // ratio; the casts truncate toward zero.
                                screenH = (int) ((float) phoneH / scale);
                                screenW = (int) ((float) phoneW / scale);
                                startTP();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called with null, so no toast appears; a failed resolution request shows
                        // nothing.
                        showTip(null);
                    }
                });
    }

    /**
     * Set when ScreenCaptureService binds. Non-null means the service is bound, which
     * myStopService and onDestroy test before unbinding.
     */
    private ScreenCaptureService.MyBinder mBinder;
    /**
     * Public static projection obtained in onActivityResult and handed to SessionBuilder.
     * releaseEncoder stops and clears it.
     */
    public static MediaProjection mMediaProjection;
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Records the binder when the service connects. onServiceDisconnected does nothing, so mBinder
     * is cleared only by myStopService.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBinder = (ScreenCaptureService.MyBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    /**
     * Credential dialog built by message 2 with code 3. It is held in a field so its own button
     * listeners can dismiss it.
     */
    private Dialog loginDialog;
    /**
     * Capture size computed by getWH and read by onActivityResult when configuring the video
     * quality.
     */
    private int screenW;
    private int screenH;
    /**
     * Grouping method of the open window 3 dialog: 1, 2 or 4, sent as the Fun value.
     */
    private int groupType;

    /**
     * Opens the system screen-capture consent screen with request code 115 and marks projection as
     * running at once. onActivityResult clears the flag if the user refuses.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startTP() {
        mMediaProjectionManager = (MediaProjectionManager) this.getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, 115);
        RunState.getInstance().setRun(true);
    }

    /**
     * Completes the projection start after consent. Any other request code, or a refusal, resets
     * RunState and returns. Otherwise it creates the MediaProjection, writes the rtsp_port
     * preference, configures SessionBuilder, binds ScreenCaptureService, notifies the server with
     * Start and updates the label.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 115 || resultCode != RESULT_OK) {
            RunState.getInstance().setRun(false);
            return;
        }
        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, intent);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getApplication().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("rtsp_port", "1234");
        editor.commit();
        // Width and height are rounded down to even values, so 519 becomes 518 while 924 is
        // unchanged.
        SessionBuilder.getInstance().setPreviewOrientation(90).setContext(getApplicationContext()).setAudioEncoder(0).setVideoEncoder(1).setMediaProjection(mMediaProjection).setVideoQuality(new VideoQuality((screenW % 2 == 0 ? screenW : screenW - 1),(screenH % 2 == 0 ? screenH : screenH - 1),30,20000000,1));
        Intent startScreenCaptureService = new Intent(this, ScreenCaptureService.class);
        // BIND_AUTO_CREATE creates the service as part of binding; mBinder is filled in later by
        // onServiceConnected.
        bindService(startScreenCaptureService, connection, Context.BIND_AUTO_CREATE);
        noticeScreen("Start");
        Toast.makeText(this, "屏幕录制服务开始运行", Toast.LENGTH_SHORT).show();
        toupingText.setText("停止投屏");
    }

    /**
     * Stops projection in order: unbind only if bound, stop the service, then stop and drop the
     * MediaProjection.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void myStopService() {
        Intent stopScreenCaptureService = new Intent(this, ScreenCaptureService.class);
        if (mBinder != null) {
            unbindService(connection);
            mBinder = null;
        }
        stopService(stopScreenCaptureService);
        releaseEncoder();
    }

    /**
     * Stops the shared MediaProjection and drops the manager. startTP fetches a new manager before
     * the next capture.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void releaseEncoder() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        if (mMediaProjectionManager != null) {
            mMediaProjectionManager = null;
        }
    }
}
