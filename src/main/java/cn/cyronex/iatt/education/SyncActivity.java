/*
 * Lets the user refresh four server tables: terms, periods, classrooms and courses. Each button
 * disables itself, sends one GET to the school server and passes the response to the matching
 * DataModule update method. The update's outcome is posted to a handler as a code, and the handler
 * re-enables buttons and shows a toast. The term, period and classroom requests always ask from
 * time 0. The course request uses the stored last sync time for data id 2 in the current term.
 */
package cn.cyronex.iatt.education;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.SyncTime;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.MyHttpUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SyncActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout syncPeriod;
    private LinearLayout syncClassroom;
    private LinearLayout syncTerm;
    private LinearLayout syncCourse;

    private IatApplication iApp;
    /**
     * Created in onCreate on the UI thread, so the toasts and button changes in handleMessage run
     * there.
     */
    private Handler handler;

    /**
     * Codes 3, 5, 7 and 9 report the success of the term, period, classroom and course syncs, and
     * each re-enables its own button. Code 0 is failure.
     */
    private class MyHandler extends Handler {
        private WeakReference<SyncActivity> activityWeakReference;

        public MyHandler(SyncActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SyncActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Failure is one code shared by all four requests, so the handler cannot tell
                // which one failed and re-enables every button.
                case 0:
                    Toast.makeText(SyncActivity.this, "更新失败，请稍后从新尝试！", Toast.LENGTH_SHORT).show();
                    syncTerm.setEnabled(true);
                    syncClassroom.setEnabled(true);
                    syncPeriod.setEnabled(true);
                    syncCourse.setEnabled(true);
                    break;
                case 3:
                    Toast.makeText(SyncActivity.this, "更新成功！", Toast.LENGTH_SHORT).show();
                    syncTerm.setEnabled(true);
                    break;
                case 5:
                    Toast.makeText(SyncActivity.this, "更新成功！", Toast.LENGTH_SHORT).show();
                    syncPeriod.setEnabled(true);
                    break;
                case 7:
                    Toast.makeText(SyncActivity.this, "更新成功！", Toast.LENGTH_SHORT).show();
                    syncClassroom.setEnabled(true);
                    break;
                case 9:
                    Toast.makeText(SyncActivity.this, "更新成功！", Toast.LENGTH_SHORT).show();
                    syncCourse.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Scans the application's sync records for one whose data id equals type and whose term id
     * equals termId. It returns the time of the last match, or 0 when none matches. For example,
     * with records (2, t1, 500) and (1, t1, 900), calling with type 2 and term t1 gives 500.
     */
    private long getLastSyncTime(int type, String termId) {
        List<SyncTime> syncTimes = iApp.getSyncTimes();
        long lastSyncTime = 0;
        for (int i = 0; i < syncTimes.size(); i++) {
            if (syncTimes.get(i).getDataId() == type && syncTimes.get(i).getTermId().equals(termId)) {
                lastSyncTime = syncTimes.get(i).getLastSyncTime();
            }
        }
        return lastSyncTime;
    }

    @Override
    public void onClick(View v) {
        String url;
        switch (v.getId()) {
            case R.id.sync_term:
                Toast.makeText(this, "开始同步学期表", Toast.LENGTH_SHORT).show();
                syncTerm.setEnabled(false);
                // A last_sync_time of 0 asks for the whole term table.
                url = String.format("http://%s/teacher/syncTerm?last_sync_time=0", iApp.getSchoolIp());
                MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Any exception from the update, parse errors included, is reported as
                            // failure code 0 instead of success code 3.
                            DataModule.instance.updateTerm(response, SyncActivity.this);
                            handler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
                break;
            case R.id.sync_period:
                Toast.makeText(this, "开始同步时间表", Toast.LENGTH_SHORT).show();
                syncPeriod.setEnabled(false);
                url = String.format("http://%s/teacher/syncPeriod?last_sync_time=0", iApp.getSchoolIp());
                MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            DataModule.instance.updatePeriod(response, SyncActivity.this);
                            handler.sendEmptyMessage(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
                break;
            case R.id.sync_classroom:
                Toast.makeText(this, "开始同步教室表", Toast.LENGTH_SHORT).show();
                syncClassroom.setEnabled(false);
                url = String.format("http://%s/teacher/syncClassroom?last_sync_time=0", iApp.getSchoolIp());
                MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            DataModule.instance.updateClassroom(response, SyncActivity.this);
                            handler.sendEmptyMessage(7);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
                break;
            case R.id.sync_course:
                Toast.makeText(this, "开始同步选课表", Toast.LENGTH_SHORT).show();
                syncCourse.setEnabled(false);
                // The course request asks only for changes since the stored time for data id 2 in
                // the current term; with no stored record the value is 0, which fetches every
                // course.
                url = String.format("http://%s/teacher/syncCourse?term_id=%s&last_sync_time=%s", iApp.getSchoolIp(), iApp.getTermId(), getLastSyncTime(2,iApp.getTermId()));
                MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            DataModule.instance.updateCourse(response, SyncActivity.this);
                            handler.sendEmptyMessage(9);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
                break;
            // The back image is clickable but not kept as a field; it only closes the screen.
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_sync);
        iApp = (IatApplication) getApplication();
        getSupportActionBar().hide();
        // The four sync rows and the back image all share this activity's onClick, which tells
        // them apart by view id.
        findViewById(R.id.img_back).setOnClickListener(this);
        syncPeriod = (LinearLayout) findViewById(R.id.sync_period);
        syncClassroom = (LinearLayout) findViewById(R.id.sync_classroom);
        syncTerm = (LinearLayout) findViewById(R.id.sync_term);
        syncCourse = (LinearLayout) findViewById(R.id.sync_course);
        syncPeriod.setOnClickListener(this);
        syncClassroom.setOnClickListener(this);
        syncTerm.setOnClickListener(this);
        syncCourse.setOnClickListener(this);
        handler = new MyHandler(SyncActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued result messages so no toast or button change runs after destroy; a request
        // still in flight can still post later.
        handler.removeCallbacksAndMessages(null);
    }

}
