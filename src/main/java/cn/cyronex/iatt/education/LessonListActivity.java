/*
 * Shows the lessons of the course held in Course.current as a list ordered by lesson number from
 * highest to lowest, with attendance, score and reply figures per row. onCreate wires the views,
 * asks the server for lesson changes when a previous sync time exists, and calls refresh, which
 * builds the list on MainActivity.executorService and swaps it into the shown list on the UI
 * thread. onResume fetches per-lesson statistics, writes them onto the lessons returned by the
 * course, and posts a message that makes the adapter redraw. A DataChangeEvent with state 6
 * reloads the list. Taps hand the chosen lesson to the next screen through Lesson.current rather
 * than through the intent.
 */
package cn.cyronex.iatt.education;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.SyncTime;
import cn.cyronex.iatt.education.utils.DataChangeEvent;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.MainActivity;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LessonListActivity extends AppCompatActivity implements View.OnClickListener{
    private ListView lessonListView;
    /**
     * Shared list shown by the adapter; the adapter holds this same list object, so it is only
     * cleared and refilled, never replaced, after onCreate.
     */
    private List<Lesson> lessons;
    private CourseListAdapter adapter;
    /**
     * Application object that supplies the server address, term id, stored sync times and the
     * database manager used below.
     */
    private IatApplication iApp;
    /**
     * Any message sent to it redraws the list; syncStatLesson uses it to get back onto the UI
     * thread.
     */
    private Handler handler;

    /**
     * Scans every stored sync record and returns the time of the last one whose data id and term
     * id both match; with records (6,"T1",100) and (6,"T1",200) the result is 200, and with no
     * match it is 0.
     */
    private long getLastSyncTime(int data_id,String term_id){
        long last_sync_time = 0 ;
        List<SyncTime> sync_time_list= iApp.getSyncTimes();
        for(int k=0;k<sync_time_list.size();k++){
            if(sync_time_list.get(k).getDataId()==data_id&&sync_time_list.get(k).getTermId().equals(term_id)){
                last_sync_time=sync_time_list.get(k).getLastSyncTime();
            }
        }
        return last_sync_time;
    }

    /**
     * Builds the lessons to show in a new list, off the UI thread; refresh() puts them into the
     * shown list on the UI thread, so each refresh lists every lesson once.
     */
    private List<Lesson> initLessons(Course course) {
        List<Lesson> lessons = new ArrayList<Lesson>();
        // The start time is built as "<date> <period start>", so lesson dates must be yyyy-MM-dd
        // and the period map values HH:mm for parsing to succeed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Map<Integer, String> periodStaMap = DataModule.instance.getPeriodStaMap();
        List<Lesson> system_time_lessons = course.getLessons(iApp.getEachDBManager(), periodStaMap, 0);
        if (system_time_lessons.size() > 0) {
            // With no period start times known, nothing can be compared with the clock, so every
            // lesson is listed unfiltered.
            if (periodStaMap.size() > 0) {
                for (int i = 0; i < system_time_lessons.size(); i++) {
                    Lesson current_lesson = system_time_lessons.get(i);
                    try {
                        // If the map has no entry for the lesson's period number the string ends
                        // in "null", parsing fails, and the lesson is dropped by the catch below.
                        String start_time = current_lesson.getDate() + " " + periodStaMap.get(current_lesson.getStaNum());
                        // A lesson whose start time has already passed is always listed; the
                        // contains check, judged by Lesson.equals, keeps a lesson from being added
                        // twice.
                        if (System.currentTimeMillis() > sdf.parse(start_time).getTime() && !lessons.contains(current_lesson)) {
                            lessons.add(current_lesson);
                        } else {
                            // A lesson not yet started is listed only if it has questions or acts;
                            // counts "2", "0", "1" give 3 and keep it, while a null count leaves
                            // the sum at 0 so only the acts decide.
                            int question_num = 0;
                            if (current_lesson.getBefCnt() != null && current_lesson.getCurCnt() != null && current_lesson.getAftCnt() != null)
                                question_num = Integer.parseInt(current_lesson.getBefCnt()) + Integer.parseInt(current_lesson.getCurCnt()) + Integer.parseInt(current_lesson.getAftCnt());
                            if ((question_num > 0 || current_lesson.getActs(iApp.getEachDBManager()).size() > 0) && !lessons.contains(current_lesson))
                                lessons.add(current_lesson);
                        }
                    } catch (ParseException | NumberFormatException e) {
                        // A lesson whose start time or question counts cannot be parsed is left out
                        // of the list.
                        e.printStackTrace();
                    }
                }
            } else {
                lessons.addAll(system_time_lessons);
            }
            // Sorts by lesson number descending: for lessons 3 and 5, compare(3, 5) returns 1, so
            // 5 comes first.
            Collections.sort(lessons, new Comparator<Lesson>() {
                @Override
                public int compare(Lesson lhs, Lesson rhs) {
                    return rhs.getNum() > lhs.getNum() ? 1 : ((lhs.getNum() == rhs.getNum()) ? 0 : -1);
                }
            });
        }
        // An empty list comes back when the course has no lessons, and refresh then shows an empty
        // list.
        return lessons;
    }

    /**
     * Sends a GET to the given URL; on success the body is handed to DataModule.updateLesson while
     * holding the lock on DataModule.instance, so it does not run alongside other code locking
     * that object. Errors in the update are printed and dropped, and a failed request does
     * nothing.
     */
    private void syncLesson(String url){
        MyHttpUtils.getInstance().get(url, iApp,LessonListActivity.this, new MyHttpUtils.OnListener() {

            @Override
            public void onSuccess(String result) {
                try{
                    synchronized (DataModule.instance){
                        DataModule.instance.updateLesson(result,LessonListActivity.this);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed() {
            }
        });
    }

    private void syncStatLesson(){
        // The answer may come after this screen has cleared Course.current, so the course is kept.
        final Course course = Course.current;
        // Requests statistics for every lesson of the course from the school server address.
        String url=String.format("http://%s/teacher/statLesson?course_id=%s",iApp.getSchoolIp(),course.getCourseId());
        MyHttpUtils.getInstance().get(url, iApp,LessonListActivity.this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // An absent or empty "lessons" array skips the update but still falls through
                    // to the redraw message below.
                    if (jsonObject.has("lessons") && jsonObject.optJSONArray("lessons").length() > 0) {
                        JSONArray array = jsonObject.optJSONArray("lessons");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            Map<Integer, String> periodStaMap = DataModule.instance.getPeriodStaMap();
                            // For each server entry the course's lessons are loaded again and the
                            // one with the same lessonId receives the figures; entries with no
                            // matching lesson change nothing.
                            List<Lesson> lessons_system_time = course.getLessons(iApp.getEachDBManager(), periodStaMap, 0);
                            for (int k = 0; k < lessons_system_time.size(); k++) {
                                if (lessons_system_time.get(k).getLessonId().equals(object.optString("lessonId"))) {
                                    lessons_system_time.get(k).setScores(object.optInt("scores"));
                                    // Rates arrive as fractions and are shown as whole
                                    // percentages, truncated, except that a positive rate below 1%
                                    // shows as 1: 0.004 gives "1", 0.256 gives "25", and a missing
                                    // value (NaN from optDouble) gives "0".
                                    double qiandaoRate = object.optDouble("signinRate") * 100;
                                    lessons_system_time.get(k).setQiandao((qiandaoRate > 0 && qiandaoRate < 1 ? 1 : (int) qiandaoRate) + "");
                                    double defenRate = object.optDouble("gotRate") * 100;
                                    lessons_system_time.get(k).setDefen((defenRate > 0 && defenRate < 1 ? 1 : (int) defenRate) + "");
                                    double dahuRate = object.optDouble("replyRate") * 100;
                                    lessons_system_time.get(k).setDahu((dahuRate > 0 && dahuRate < 1 ? 1 : (int) dahuRate) + "");
                                    double hudongRate = object.optDouble("actRate") * 100;
                                    lessons_system_time.get(k).setHudong((hudongRate > 0 && hudongRate < 1 ? 1 : (int) hudongRate) + "");
                                    lessons_system_time.get(k).setBefCnt(object.optString("questionCnt1"));
                                    // The per-phase reply rates are truncated without the 1%
                                    // floor, so 0.004 gives "0" here.
                                    lessons_system_time.get(k).setBefPro((int) (object.optDouble("replyRate1") * 100) + "");
                                    lessons_system_time.get(k).setCurCnt(object.optString("questionCnt2"));
                                    lessons_system_time.get(k).setCurPro((int) (object.optDouble("replyRate2") * 100) + "");
                                    lessons_system_time.get(k).setAftCnt(object.optString("questionCnt3"));
                                    lessons_system_time.get(k).setAftPro((int) (object.optDouble("replyRate3") * 100) + "");
                                    // The mark count is the sum of the three phase counts, with a
                                    // missing count read as 0 by optInt; getView and the mark
                                    // button read it back as a number.
                                    lessons_system_time.get(k).setMarkCnt((object.optInt("markCnt1") + object.optInt("markCnt2") + object.optInt("markCnt3")) + "");
                                }
                            }
                        }
                    }
                    // The handler ignores the message code, so this only triggers a redraw on the
                    // UI thread; a JSONException skips it and the list keeps its old figures.
                    handler.sendEmptyMessage(20);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.student:
                Intent intent = new Intent(LessonListActivity.this, StudentListActivity.class);
                intent.putExtra("state", "course");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_lesson_list);
        // Registered before any sync starts so data-change events are not missed; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        getSupportActionBar().hide();
        // iApp must be set before getLastSyncTime and the URLs below, which all read from it.
        iApp = (IatApplication) getApplication();
        handler = new MyHandler(LessonListActivity.this);
        // A sync time of 0 means no earlier sync for data id 6 in this term, so no change request
        // is sent then.
        if(getLastSyncTime(6,iApp.getTermId())>0){
            String url=String.format("http://%s/teacher/syncLesson?term_id=%s&last_sync_time=%s",iApp.getSchoolIp(),iApp.getTermId(),getLastSyncTime(6,iApp.getTermId()));
            syncLesson(url);
        }
        // The list must exist before refresh, whose UI-thread step clears and refills it.
        lessons = new ArrayList<Lesson>();
        lessonListView = (ListView) findViewById(R.id.lesson_list);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.student).setOnClickListener(this);
        ((TextView) findViewById(R.id.subject_name)).setText(Course.current.getCourseName());
        lessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped lesson is handed on through Lesson.current, and a folder for its
                // files is created under the user data path, course id and lesson id before the
                // act list opens.
                Lesson.current = (Lesson) ((ListView) parent).getItemAtPosition(position);
                if (Lesson.current != null) {
                    Utils.makeDir(iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Lesson.current.getLessonId());
                    Intent intent = new Intent(LessonListActivity.this, ActListActivity.class);
                    intent.putExtra("state", "lesson");
                    startActivity(intent);
                }
            }
        });
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Course.current is cleared when this screen goes away, but kept when it is only recreated
        // (e.g. turned to portrait), since the new instance reads it.
        if (isFinishing()) Course.current = null;
        // Drops pending redraw messages, such as a late one from syncStatLesson, so none are
        // handled after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only data state 6, the same number used as the lesson data id in onCreate, reloads the list;
     * refresh hands its work to the executor and the UI thread itself, so this can run on any
     * thread.
     */
    @Subscribe
    public void onEventMainThread(DataChangeEvent dataChangeEvent) {
        switch (dataChangeEvent.getDataState()) {
            case 6:
                refresh();
                break;
        }
    }

    /**
     * The statistics are fetched each time the screen is shown, including right after onCreate and
     * on returning from a detail screen, so the figures stay current.
     */
    @Override
    protected void onResume(){
        super.onResume();
        syncStatLesson();
    }

    public void refresh() {
        // Kept for the loader, which may run after this screen has cleared Course.current.
        final Course course = Course.current;
        // Errors while handing the loader to the executor are printed and leave the list as it
        // was.
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // initLessons queries the database and runs on the executor's thread; only its
                    // finished result is passed to the UI thread.
                    final List<Lesson> loaded = initLessons(course);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The shown list changes only here, and the adapter is told at once.
                            lessons.clear();
                            lessons.addAll(loaded);
                            // The adapter is created on the first load with a reference to the
                            // shared list, so later loads only need to notify it.
                            if (adapter == null) {
                                adapter = new CourseListAdapter(lessons, LessonListActivity.this);
                                lessonListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            };
            // Without an executor nothing is loaded and the shown list stays unchanged.
            if (MainActivity.executorService != null) {
                MainActivity.executorService.execute(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyHandler extends Handler {
        private WeakReference<LessonListActivity> activityWeakReference;

        public MyHandler(LessonListActivity activity) {
            activityWeakReference = new WeakReference<LessonListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LessonListActivity activity = activityWeakReference.get();
            if (activity != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works on the list it is given without copying it, so changes the activity makes to its
     * lessons appear after notifyDataSetChanged; getItemId returns the row position.
     */
    public class CourseListAdapter extends BaseAdapter {
        private List<Lesson> lessons;
        private Context context;

        public CourseListAdapter(List<Lesson> lessons, Context context) {
            this.lessons = lessons;
            this.context = context;
        }

        @Override
        public int getCount() {
            return lessons.size();
        }

        @Override
        public Object getItem(int position) {
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Lesson lesson = lessons.get(position);
            ViewHolder viewHolder = null;
            // Rows are recycled: a new row is inflated and its ViewHolder stored as the tag only
            // when there is no view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.lesson_item, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            if (lesson != null) {
                viewHolder.lessonNum.setText(lesson.getNum() + "");
                viewHolder.lessonWeek.setText(lesson.getWeekday());
                // For a date in yyyy-MM-dd form, dropping the first five characters leaves MM-dd.
                viewHolder.lessonDate.setText(lesson.getDate().substring(5));
                // A rate that has not been received yet (null) shows a dash instead of a
                // percentage; each value is followed by its label on a second line.
                viewHolder.scoreRate.setText((lesson.getDefen() == null ? "—" : lesson.getDefen() + "%") + "\n得分率");
                viewHolder.signinRate.setText((lesson.getQiandao() == null ? "—" : lesson.getQiandao() + "%") + "\n签到率");
                viewHolder.replyRate.setText((lesson.getDahu() == null ? "—" : lesson.getDahu() + "%") + "\n答复率");
                // Listeners are set on every bind, so a recycled row always opens the lesson it
                // currently shows; each sets Lesson.current and opens the student list with the
                // matching type.
                viewHolder.scoreRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Lesson.current = lesson;
                        Intent intent = new Intent(context, StudentListActivity.class);
                        intent.putExtra("state", "lesson");
                        intent.putExtra("type", "defen");
                        startActivity(intent);
                    }
                });
                viewHolder.signinRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Lesson.current = lesson;
                        Intent intent = new Intent(context, StudentListActivity.class);
                        intent.putExtra("state", "lesson");
                        intent.putExtra("type", "qiandao");
                        startActivity(intent);
                    }
                });
                viewHolder.replyRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Lesson.current = lesson;
                        Intent intent = new Intent(context, StudentListActivity.class);
                        intent.putExtra("state", "lesson");
                        intent.putExtra("type", "dafu");
                        startActivity(intent);
                    }
                });
                // Each phase shows its question count and reply rate, or dashes when the count has
                // not been received.
                viewHolder.beforeStatus.setText(lesson.getBefCnt() == null ? "课前 : —   答复率(—)" : "课前 : " + lesson.getBefCnt() + "   答复率(" + lesson.getBefPro() + "%)");
                viewHolder.duringStatus.setText(lesson.getCurCnt() == null ? "课中 : —   答复率(—)" : "课中 : " + lesson.getCurCnt() + "   答复率(" + lesson.getCurPro() + "%)");
                viewHolder.afterStatus.setText(lesson.getAftCnt() == null ? "课后 : —   答复率(—)" : "课后 : " + lesson.getAftCnt() + "   答复率(" + lesson.getAftPro() + "%)");
                // With no mark count received the row shows "0".
                viewHolder.markCount.setText(lesson.getMarkCnt() == null ? "0" : lesson.getMarkCnt());
                viewHolder.markButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mark list opens only when the mark count is a positive number; a
                        // null or zero count makes the tap do nothing.
                        if (lesson.getMarkCnt() != null && Integer.parseInt(lesson.getMarkCnt()) > 0) {
                            Lesson.current = lesson;
                            Intent intent = new Intent(context, ActListActivity.class);
                            intent.putExtra("state", "mark");
                            startActivity(intent);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds one row's views, filled by ButterKnife.inject through the matching injector when
         * the holder is created.
         */
        class ViewHolder {
            @InjectView(R.id.lesson_num)
            TextView lessonNum;
            @InjectView(R.id.lesson_week)
            TextView lessonWeek;
            @InjectView(R.id.lesson_date)
            TextView lessonDate;
            @InjectView(R.id.lesson_py)
            TextView markButton;
            @InjectView(R.id.lesson_pynum)
            TextView markCount;
            @InjectView(R.id.lesson_kq)
            TextView beforeStatus;
            @InjectView(R.id.lesson_kz)
            TextView duringStatus;
            @InjectView(R.id.lesson_kh)
            TextView afterStatus;
            @InjectView(R.id.qiandao)
            TextView signinRate;
            @InjectView(R.id.defen)
            TextView scoreRate;
            @InjectView(R.id.dafu)
            TextView replyRate;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
