/*
 * Shows the current team's notices newest first, opens one on tap, starts the add screen, pulls
 * new notices from the school server and loads older stored notices 20 at a time. onCreate builds
 * the adapter over the team's stored notice list and starts a sync. The sync repeats while the
 * server returns full batches of 20, adds each new notice on the UI thread, then asks the handler
 * to sort and redraw. Older pages are read from the local database on a pool thread and handed
 * back through the handler, which appends them and decides whether the footer stays.
 */
package cn.cyronex.iatt.community;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Notice;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.MainActivity;
import cn.cyronex.iatt.main.utils.EachDBManager;
import cn.cyronex.iatt.main.utils.MyHttpUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends AppCompatActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.notice_listview)
    ListView noticeListview;
    @InjectView(R.id.add_notice)
    ImageView addNotice;
    private Handler handler;
    private NoticeListAdapter adapter;
    private SimpleDateFormat ymdhm;
    private IatApplication iApp;
    private int page;
    /**
     * Footer text, set only when the footer is added; handler cases 2 and 3 use it, and only a tap
     * on that footer leads to them.
     */
    private TextView load;
    private boolean loading;//是否正在加载更早的通知
    /**
     * 0---->没改变
     * 1---->改变
     */
    public static int state = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        // The injected views are used in the following lines, so injection has to come first.
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        // The handler must exist before syncNotice or a footer tap can post to it.
        handler = new MyHandler(this);
        // The fixed pattern lets getView cut slices: from char 11 on is the time, chars 5 to 10
        // are month and day, and chars 0 to 10 are the full date.
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The adapter reads from the list getNotices returns, so later additions to the team's
        // notices show after a notify.
        adapter = new NoticeListAdapter(Team.current.getNotices(iApp.getEachDBManager()), this);
        noticeListview.setAdapter(adapter);

        noticeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A footer row yields no item, so the null check keeps a tap on it from opening
                // the detail screen.
                Notice.current = (Notice) parent.getItemAtPosition(position);
                if (null != Notice.current) {
                    Intent intent = new Intent(NoticeListActivity.this, NoticeActivity.class);
                    startActivity(intent);
                }
            }
        });

        addNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NoticeListActivity.this, NoticeAddActivity.class));
            }
        });

        // The first 20 rows are already shown from getNotices; page counts the pages shown so far.
        page = 1;
        //加载更多
        if (Team.current.getNotices(iApp.getEachDBManager()).size() >= 20) {
            // The footer is added only when at least 20 notices were stored at start; with fewer,
            // no older page is offered.
            View footView = LayoutInflater.from(this).inflate(R.layout.question_foot, null);
            load = (TextView) footView.findViewById(R.id.question_loading_tv);
            load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while a page is still loading is ignored: it would query the same rows.
                    if (loading) return;
                    loading = true;
                    load.setText("加载中...");
                    // The list holds the newest stored notices, including those a sync added, so
                    // the next older page starts at its size.
                    final int offset = Team.current.getNotices(iApp.getEachDBManager()).size();
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // This pause and the delayed replies below keep the loading text
                                // on screen for a moment before the result shows.
                                Thread.sleep(500);
                                EachDBManager db = iApp.getEachDBManager();
                                List<Notice> past = new ArrayList<>();
                                // The last argument is a SQLite "offset,count" limit. For example,
                                // "40,20" is rows 41 to 60, newest first.
                                Cursor cr = db.rawQuery("notice", null, "team_id = ?", new String[]{Team.current.getTeamId()}, "time desc", offset + ",20");
                                while (cr.moveToNext()) {
                                    past.add(new Notice(cr));
                                }
                                cr.close();
                                // arg1 carries the number of rows read; the handler adds them to
                                // the adapter's list on the UI thread and uses it to decide whether
                                // another page may exist.
                                if (past.size() > 0) {
                                    Message message = new Message();
                                    message.arg1 = past.size();
                                    message.obj = past;
                                    message.what = 2;
                                    handler.sendMessageDelayed(message, 1500);
                                } else {
                                    // Message 3 hides the footer and reports that nothing older
                                    // exists.
                                    handler.sendEmptyMessageDelayed(3, 1000);
                                }
                            } catch (Exception e) {
                                // On any exception no message is sent, and the footer keeps its
                                // loading text; a tap may try again.
                                loading = false;
                                e.printStackTrace();
                            }

                        }
                    };
                    if (MainActivity.executorService != null) {
                        // The query runs on the pool held by MainActivity, off the UI thread.
                        MainActivity.executorService.execute(task);
                    }
                }
            });
            noticeListview.addFooterView(footView);
        }

        // A sync runs on every creation, so notices added on the server since the stored last time
        // appear.
        syncNotice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed page results and sync messages are dropped so nothing reaches the views
        // of a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (state == 1) {
            syncNotice();
        }
    }

    private void syncNotice() {
        // The team's stored last sync time is sent with each request and moves forward after each
        // batch, so a repeated call asks from where the previous batch ended.
        String url = String.format("http://%s/teacher/articleList?teamId=%s&last_sync_time=%s&type=%s", iApp.getSchoolIp(), Team.current.getTeamId(), Team.current.getNoticeLastTime(), "NOTICE");
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.has("articles")) {
                        // An empty array adds nothing and sends no redraw, but the unread count
                        // below is still cleared.
                        if (object.optJSONArray("articles").length() > 0) {
                            Notice notice;
                            JSONArray jar = object.optJSONArray("articles");
                            // A batch of exactly 20 is taken to mean more may follow: after
                            // storing it and moving the last time to its final article, syncNotice
                            // asks again, and a shorter batch ends the chain. For example, batches
                            // of 20, 20 and 7 make three requests.
                            if (jar.length() == 20) {
                                for (int i = 0; i < jar.length(); i++) {
                                    JSONObject articleJo = jar.optJSONObject(i);
                                    notice = new Notice(articleJo);
                                    addNotice(notice);
                                    if (i == jar.length() - 1) {
                                        Team.current.updateNoticeLastTime(iApp.getEachDBManager(), notice.getTime());
                                    }
                                }
                                syncNotice();
                            } else {
                                for (int i = 0; i < jar.length(); i++) {
                                    JSONObject articleJo = jar.optJSONObject(i);
                                    notice = new Notice(articleJo);
                                    addNotice(notice);
                                    if (i == jar.length() - 1) {
                                        Team.current.updateNoticeLastTime(iApp.getEachDBManager(), notice.getTime());
                                    }
                                }
                            }
                            // This is sent after each batch, so a chain of three requests sorts
                            // and redraws three times.
                            handler.sendEmptyMessage(1);
                        }
                    }
                    //将未读通知数清除
                    Team.current.setNotCnt(0);
                } catch (JSONException e) {
                    if (iApp.isApkInDebug())
                        System.out.println("***NoticeList通知列表json");
                }
            }

            @Override
            public void onFailed() {
                // Message -1 only shows a toast; the list keeps what it had.
                handler.sendEmptyMessage(-1);
            }
        });
    }


    /**
     * Adds a fetched notice to the adapter's list on the UI thread and tells the list at once: a layout pass
     * between a change made on the network thread and the notify would throw.
     */
    private void addNotice(final Notice notice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A notice the list already contains, as judged by contains, is skipped, so a
                // repeated batch adds no duplicate rows.
                if (!Team.current.getNotices(iApp.getEachDBManager()).contains(notice)) {
                    Team.current.addNotice(notice, iApp.getEachDBManager());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @OnClick({R.id.img_back})
    public void onViewClicked(View view) {
        // Only the back button is wired here; it closes the screen.
        switch (view.getId()) {
            case R.id.img_back: //返回
                finish();
                break;
        }
    }

    /**
     * 适配器
     */
    public class NoticeListAdapter extends BaseAdapter {
        private List<Notice> notices;
        private Context context;
        /**
         * Captured once at construction, so "today" in the time labels means the moment the
         * adapter was built, not the moment a row is redrawn.
         */
        private Calendar currDate;

        public NoticeListAdapter(List<Notice> notices, Context context) {
            this.notices = notices;
            this.context = context;
            currDate = Calendar.getInstance();
            currDate.setTime(Calendar.getInstance().getTime());
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, not a notice key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            Notice notice = notices.get(position);
            // Recycled rows reuse the holder stored in the tag, so the lookups run only when a row
            // is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.notice_item, null, false);
                holder.createrName = (TextView) view.findViewById(R.id.creater_name);
                holder.time = (TextView) view.findViewById(R.id.notice_time);
                holder.data = (TextView) view.findViewById(R.id.notice_data);
                holder.title = (TextView) view.findViewById(R.id.notice_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // A null notice gives blank name and body; a missing or empty title falls back to a
            // fixed default title.
            holder.createrName.setText(notice != null ? notice.getCreaterName() : "");
            holder.title.setText(notice != null && notice.getTitle() != null&&!TextUtils.isEmpty(notice.getTitle())? notice.getTitle() : "通知");
            holder.data.setText(notice != null ? notice.getData() : "");
            Calendar cal = Calendar.getInstance();
            if (notice != null) {
                cal.setTime(new Date(notice.getTime()));
                // The label narrows with closeness: same day shows hours and minutes, same year
                // but other day shows month and day, another year shows the full date. For
                // example, a notice from last year gets the first ten characters of the formatted
                // value.
                if (currDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                    if (currDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                        if (currDate.get(Calendar.DATE) == cal.get(Calendar.DATE)) {
                            holder.time.setText(ymdhm.format(new Date(notice.getTime())).substring(11));
                        } else {
                            holder.time.setText(ymdhm.format(new Date(notice.getTime())).substring(5, 10));
                        }
                    } else {
                        holder.time.setText(ymdhm.format(new Date(notice.getTime())).substring(5, 10));
                    }
                } else {
                    holder.time.setText(ymdhm.format(new Date(notice.getTime())).substring(0, 10));
                }
            }
            return view;
        }

        private class ViewHolder {
            TextView createrName;
            TextView time;
            TextView data;
            TextView title;
        }
    }


    private class MyHandler extends Handler {
        private WeakReference<NoticeListActivity> activityWeakReference;

        public MyHandler(NoticeListActivity noticeListActivity) {
            activityWeakReference = new WeakReference<>(noticeListActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            NoticeListActivity activity = activityWeakReference.get();
            if (null != activity) {
                switch (msg.what) {
                    case -1:
                        Toast.makeText(activity, "通知列表更新失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Collections.sort(Team.current.getNotices(iApp.getEachDBManager()), new Comparator<Notice>() {
                            @Override
                            public int compare(Notice n1, Notice n2) {
                                if (n1.getTime() > n2.getTime()) {
                                    return -1;
                                } else if (n1.getTime() == n2.getTime()) {
                                    return 0;
                                }
                                return 1;
                            }
                        });
                        adapter.notifyDataSetChanged();
                        state = 0;
                        break;
                    case 2:
                        // The page advances once older rows were read; the next query starts
                        // after the rows the list holds.
                        page++;
                        loading = false;
                        // Each older notice is appended through Team, after the rows the list
                        // already holds.
                        for (Object past : (List<?>) msg.obj)
                            Team.current.addPastNotice((Notice) past);
                        adapter.notifyDataSetChanged();
                        // Fewer than 20 rows read means the oldest page was reached, so the footer
                        // is hidden.
                        if(msg.arg1<20){
                            load.setVisibility(View.GONE);
                        }else{
                            load.setText("点击加载更多");
                        }
                        Toast.makeText(activity,"加载成功",Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        // This runs when a page query read no rows at all.
                        load.setVisibility(View.GONE);
                        Toast.makeText(activity,"没有更多内容",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
