/*
 * Settings screen that opens nickname and password editing, course sync, the about page, logout
 * and an app update check, all wired through one click listener set up in onCreate. The update
 * flow runs in stages: a network check fetches version info, update() compares it with the
 * installed version name, and the result goes back to the main thread through MyHandler as a
 * message code. On confirmation, downloadUpdate() fetches the APK on the shared executor, checks
 * that its package name and signatures match this app, then opens the system installer. Logout
 * resets the stored login state and restarts the task at the login screen.
 */
package cn.cyronex.iatt.own;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.SyncActivity;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.LoginActivity;
import cn.cyronex.iatt.main.MainActivity;
import cn.cyronex.iatt.main.bean.UpdateInfo;
import cn.cyronex.iatt.main.utils.DownLoadManager;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.UpdatInfoParser;
import cn.cyronex.iatt.main.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * 个人设置界面Activity
 */
public class UpdateInfoActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Assigned in onCreate; the school server address, database manager, saved teacher id and
     * password, and session all come from here.
     */
    private IatApplication iApp;
    /**
     * Created in onCreate; background callbacks post message codes to it so that toasts and
     * dialogs are shown on the main thread.
     */
    private Handler handler;
    /**
     * Filled by a successful update check and read by the download runnable for the APK URL, so a
     * download only has a target after a check has run.
     */
    private UpdateInfo info;         //版本更新信息类
    private ProgressDialog progressDialog;
    /**
     * Kept as fields so the anonymous button listeners can dismiss them; each is rebuilt on every
     * click that shows it.
     */
    private Dialog dialog, exitDialog;

    /**
     * 检测网络是否连接
     */
    private boolean checkNetworkState() {
        // Stays false when there is no active network, so the update check is then skipped.
        boolean available = false;
        //得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null) {
            available = manager.getActiveNetworkInfo().isAvailable();
        }

        return available;
    }

    /**
     * 得到android版本名称
     *
     * @throws PackageManager.NameNotFoundException
     */
    private String getVersionName() throws PackageManager.NameNotFoundException {
        //得到包管理器
        PackageManager packageManager = getPackageManager();
        //得到包的信息
        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

        // update() compares this against the server version, so it has to be dot-separated
        // integers.
        return packageInfo.versionName;
    }

    /**
     * 版本更新的方法
     *
     * @param newVersion  网络上更新的版本号
     * @param nativeVersion 本地应用版本号
     */
    private boolean update(String newVersion, String nativeVersion) {
        String[] mNewStr = newVersion.split("\\.");
        String[] mNativeStr = nativeVersion.split("\\.");
        if (Integer.parseInt(mNewStr[0]) > Integer.parseInt(mNativeStr[0]))
            return true;
        else {
            if(Integer.parseInt(mNewStr[0]) == Integer.parseInt(mNativeStr[0])) {
                if(Integer.parseInt(mNewStr[1]) > Integer.parseInt(mNativeStr[1]))
                    return true;
                else if(Integer.parseInt(mNewStr[1]) == Integer.parseInt(mNativeStr[1]))
                    if(Integer.parseInt(mNewStr[2]) > Integer.parseInt(mNativeStr[2]))
                        return true;
                    else if(Integer.parseInt(mNewStr[2]) == Integer.parseInt(mNativeStr[2]))
                        if(Integer.parseInt(mNewStr[3]) > Integer.parseInt(mNativeStr[3]))
                            return true;
            }
        }

        return false;
    }

    /**
     * 判断安装包是否与当前应用包名及签名一致
     *
     * @param file 下载得到的安装包
     */
    private boolean hasSameSignature(File file) {
        PackageManager packageManager = getPackageManager();
        // GET_SIGNATURES reads the certificates out of the downloaded file; the result is null
        // when the file cannot be parsed as a package.
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            // Loads the installed app's own signatures so the two sets can be compared.
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same length and order. A null or empty archive set is
            // rejected first, so an unsigned file cannot match.
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 下载完成后开始安装得方法
     *
     * @param file 下载得到的安装包
     */
    protected void installApk(File file) {
        //创建意图
        Intent intent = new Intent();
        //设置动作为安装应用
        intent.setAction(Intent.ACTION_VIEW);
        //设置安装包路径与类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        //开启
        startActivity(intent);
    }

    /**
     * 显示是否更新的对话框
     */
    protected void showUpdateDialog() {
        // Reuses the generic base_dialog layout: ziliao becomes the cancel button, close becomes
        // the confirm button, and tea_name is hidden.
        dialog = new Dialog(this, R.style.Dialog_FS);
        View view = LayoutInflater.from(this).inflate(R.layout.base_dialog, null);
        final TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
        TextView name = (TextView) view.findViewById(R.id.sub_name);
        TextView body = (TextView) view.findViewById(R.id.class_room);
        TextView teaname = (TextView) view.findViewById(R.id.tea_name);
        TextView close = (TextView) view.findViewById(R.id.close);

        name.setText("版本升级");
        body.setText("检测到最新版本，请及时更新！");
        teaname.setVisibility(View.GONE);
        ziliao.setText("取消");
        close.setText("确定");

        ziliao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the download; this dialog is not dismissed here.
                downloadUpdate();
            }
        });


        dialog.setContentView(view);
        // A touch outside the dialog does not close it, so only the two buttons end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    /**
     * 下载最新版本
     */
    protected void downloadUpdate() {
        //创建进度对话框
        progressDialog = new ProgressDialog(this);
        //设置进度条的样式
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cannot be cancelled while the background thread is working; it is closed after the
        // install intent or by the handler on DOWNLOAD_ERROR.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        //设置对话框的提示信息
        progressDialog.setMessage("正在下载更新");
        //显示进度条对话框
        progressDialog.show();
        // Runs off the main thread and downloads from the parsed info URL, with the progress
        // dialog passed along. A null file, a signature mismatch or any exception all lead to
        // DOWNLOAD_ERROR.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    //下载APK安装包
                    File file = DownLoadManager.getFileFromServer(info.getUrl(), progressDialog, UpdateInfoActivity.this);
                    //校验安装包签名
                    if (file == null || !hasSameSignature(file)) {
                        // Return here so a rejected package never reaches installApk.
                        handler.sendEmptyMessage(DOWNLOAD_ERROR);
                        return;
                    }
                    //下载完成后等待一秒
                    Thread.sleep(1000);
                    //安装APK文件
                    installApk(file);
                    //隐藏当前对话框
                    progressDialog.dismiss();
                } catch (Exception e) {
                    //发现错误信息
                    handler.sendEmptyMessage(DOWNLOAD_ERROR);
                }

            }
        };
        // The work only starts when MainActivity's shared executor exists; otherwise nothing is
        // queued.
        if (MainActivity.executorService != null)
            MainActivity.executorService.execute(runnable);

    }

    /**
     * 点击事件监听器
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case matches one view whose listener was set in onCreate.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.set_nickname:
                intent = new Intent(this, InputActivity.class);
                intent.putExtra("state", "nickname");
                startActivity(intent);
                break;
            case R.id.set_pwd:
                intent = new Intent(this, InputActivity.class);
                intent.putExtra("state", "pwd");
                startActivity(intent);
                break;
            case R.id.sync:
                // Sync needs a school server address; without one, only a toast is shown.
                if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                    intent = new Intent(this, SyncActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(this, "学校尚未安装《互动课堂校园版云服务器》该功能暂时不能使用，请待系统升级后重试!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.exit:
                // Built fresh on each click; unlike the update dialog, a touch outside closes it.
                exitDialog = new Dialog(this, R.style.Dialog_FS);
                View view1 = LayoutInflater.from(this).inflate(R.layout.base_dialog, null);
                final TextView ziliao1 = (TextView) view1.findViewById(R.id.ziliao);
                TextView name1 = (TextView) view1.findViewById(R.id.sub_name);
                TextView body1 = (TextView) view1.findViewById(R.id.class_room);
                TextView teaname1 = (TextView) view1.findViewById(R.id.tea_name);
                TextView close1 = (TextView) view1.findViewById(R.id.close);

                name1.setText("退出登录");
                body1.setText("退出后不会删除资料，下次登录依然可以使用");
                teaname1.setVisibility(View.GONE);
                ziliao1.setText("取消");
                close1.setText("确定");

                ziliao1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                });
                close1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logging out marks the stored user as no longer the last login, then
                        // forgets the saved id and password.

                        ContentValues cv = new ContentValues();
                        // Clears the last-login flag on the user row found by the saved teacher
                        // id. This must run before setLastTeaId(null), which erases that id.
                        cv.put("isLastLogin", 0);
                        iApp.getComDBManager().updateTable("user", cv, "teacher_id = ?", new String[]{iApp.getLastTeaId()});
                        iApp.setLastTeaId(null);
                        iApp.setLastTeaPwd(null);

                        // The address is built from the stored school IP. Both callbacks are
                        // empty, so logout goes on whatever the server replies.
                        String logoutUrl = String.format("http://%s/teacher/teacherLoginOut", iApp.getSchoolIp());
                        MyHttpUtils.getInstance().get(logoutUrl, iApp, UpdateInfoActivity.this, new MyHttpUtils.OnListener() {
                            @Override
                            public void onSuccess(String body) {

                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                        // 退出请求带上本次 session 后再清除
                        iApp.setmSession("");
                        Intent intent = new Intent(UpdateInfoActivity.this, LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK empties the back stack, so pressing back on the
                        // login screen cannot return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        exitDialog.dismiss();
                    }
                });

                exitDialog.setContentView(view1);
                exitDialog.setCanceledOnTouchOutside(true);
                exitDialog.show();


                break;
            case R.id.about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.update:
                Toast.makeText(this, "开始检查新版本！", Toast.LENGTH_SHORT).show();
                // The check runs only with an available network; otherwise the user gets a toast.
                if (checkNetworkState()) {
                    //得到网络地址
                    String url = getResources().getString(R.string.version_url);
                    //期望获取网络数据
                    MyHttpUtils.getInstance().checkUpdate(url, new MyHttpUtils.OnUpdateListener() {
                        @Override
                        public void onSuccess(InputStream body) {
                            // Parses the response and compares versions, then sends UPDATE_VERSION
                            // or USE_NEW through the handler.
                            try {
                                //解析读取更新信息
                                info = UpdatInfoParser.getUpdataInfo(body);
                                //看服务器上是否有更新
                                if (update(info.getVersion(), getVersionName())) {
                                    //像主UI线程发送更新的消息
                                    handler.sendEmptyMessage(UPDATE_VERSION);
                                }
                                else
                                    handler.sendEmptyMessage(USE_NEW);

                            } catch (Exception e) {
                                // A parse or compare failure is told as a failed check.
                                e.printStackTrace();
                                // Also covers an update() exception from a short or non-numeric
                                // version string.
                                handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
                            }
                        }

                        @Override
                        public void onFailed() {
                            //检查更新失败
                            handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
                        }
                    });
                } else {
                    Toast.makeText(this, "请检查网络连接！", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.update_info_activity);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        // Created before any listener is registered, so every click path that posts messages finds
        // it set.
        handler = new MyHandler(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.set_nickname).setOnClickListener(this);
        findViewById(R.id.set_pwd).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.sync).setOnClickListener(this);
        findViewById(R.id.update).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no toast or dialog is shown for a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 自定义内部类Handler
     */
    private class MyHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep the activity alive.
         */
        private WeakReference<UpdateInfoActivity> activityWeakReference;

        public MyHandler(UpdateInfoActivity activity) {
            activityWeakReference = new WeakReference<UpdateInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateInfoActivity uiActivity = activityWeakReference.get();

            // Once the activity has been collected, the message is ignored.
            if (uiActivity == null) return;
            if (msg.what == CHECK_UPDATE_FAILED) {
                //提示检查更新失败信息
                Toast.makeText(UpdateInfoActivity.this, "检查更新失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            // Besides the toast, this is where the progress dialog closes after a failed download.
            if (msg.what == DOWNLOAD_ERROR) {
                //提示更新失败信息
                Toast.makeText(UpdateInfoActivity.this, "更新失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                //判断进度条对话框是否为空
                if (progressDialog != null) {
                    //隐藏对话框
                    progressDialog.dismiss();
                }

            }

            if (msg.what == UPDATE_VERSION) {
                //显示更新对话框
                showUpdateDialog();
            }
            if (msg.what == USE_NEW) {
                //提示当前已是最新版本
                Toast.makeText(UpdateInfoActivity.this, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Message codes for MyHandler; each value is different, and handleMessage tests them with
     * separate ifs.
     */
    private static final int CHECK_UPDATE_FAILED = 1;// 检查更新失败的消息常量
    private static final int UPDATE_VERSION = 2;// 更新版本消息常量
    private static final int DOWNLOAD_ERROR = -1;// 下载更新失败的消息常量
    private static final int USE_NEW = 3;// 当前版本是最新
}
