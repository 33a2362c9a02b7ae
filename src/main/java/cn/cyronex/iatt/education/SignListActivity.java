/*
 * Shows the sign-in record of the student in Student.current for the course in Course.current, one
 * row per lesson. onCreate first fills the list from local lesson data through initLessons, then
 * calls syncSignList. syncSignList fetches sign-ins from the school server, writes sign type and
 * time onto matching lessons, rebuilds the list and posts message 10. The handler then installs a
 * new adapter on the thread that created it. Both statics must be set before the screen opens;
 * onDestroy clears Student.current, and the refresh button runs the sync again.
 */
package cn.cyronex.iatt.education;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.Student;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.MyHttpUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignListActivity extends AppCompatActivity
{
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.sign_list)
    ListView signList;
    @InjectView(R.id.subject_name)
    TextView subjectName;
    @InjectView(R.id.head_view)
    LinearLayout headView;
    @InjectView(R.id.refresh)
    ImageView refresh;
    @InjectView(R.id.stu_bar)
    ProgressBar stuBar;
    /**
     * Header row added above the lesson rows; ListView counts it as position 0, ahead of the
     * adapter's items.
     */
    private View headerView;
    /**
     * Replaced with a new list on each initLessons call, so an adapter built earlier keeps
     * pointing at the older list.
     */
    private List<Lesson> lessons;
    private SignListAdapter adapter;
    private IatApplication iApp;
    /**
     * Created in onCreate on the UI thread, so its messages are handled there.
     */
    private Handler handler;

    /**
     * Receives result codes from syncSignList and turns them into UI changes; it returns early
     * once the activity has been garbage collected.
     */
    private class MyHandler extends Handler
    {
        private WeakReference<SignListActivity> activityWeakReference;

        public MyHandler(SignListActivity activity)
        {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            SignListActivity activity = activityWeakReference.get();
            if (activity == null)
            {
                return;
            }
            // 10 is sent after a successful sync, -10 comes from onFailed, and any other code
            // shows a generic network error toast; all three branches hide the progress bar.
            switch (msg.what)
            {
                case 10:
                    stuBar.setVisibility(View.GONE);
                    // A new adapter is needed because initLessons assigned a fresh list object,
                    // which the current adapter does not hold.
                    adapter = new SignListAdapter(lessons, SignListActivity.this);
                    signList.setAdapter(adapter);
                    break;
                case -10:
                    stuBar.setVisibility(View.GONE);
                    Toast.makeText(SignListActivity.this, "学生签到更新失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    stuBar.setVisibility(View.GONE);
                    Toast.makeText(SignListActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_list);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        iApp = (IatApplication) getApplication();
        handler = new MyHandler(SignListActivity.this);
        // Requires Student.current to be non-null when the activity is created; onDestroy sets it
        // back to null.
        subjectName.setText(Student.current.getTruename());
        refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The bar stays visible until handleMessage hides it.
                stuBar.setVisibility(View.VISIBLE);
                Animation mAnimation = AnimationUtils.loadAnimation(SignListActivity.this,
                        R.anim.refresh);
                refresh.startAnimation(mAnimation);
                syncSignList();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        headerView = LayoutInflater.from(this).inflate(R.layout.sign_list_head, null);
        signList.addHeaderView(headerView);
        signList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                if (firstVisibleItem >= 0)
                {
                    headView.setVisibility(View.VISIBLE);
                } else
                {
                    headView.setVisibility(View.GONE);
                }
            }
        });

        // Shows the locally known lessons right away, before the network sync answers.
        initLessons();
        adapter = new SignListAdapter(lessons, this);
        signList.setAdapter(adapter);
        syncSignList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the shared current student, so whoever opens this screen again must set it first.
        // Pending handler messages are dropped, so none reaches the destroyed views.
        Student.current = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Rebuilds lessons as a new list. A lesson is kept if its start time has passed, if it has any
     * questions, or if it has activities. An empty source list leaves lessons empty.
     */
    private void initLessons()
    {
        lessons = new ArrayList<>();
        // Lesson start strings are the lesson date followed by the period start time, in the form
        // yyyy-MM-dd HH:mm.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Maps a period start number, from getStaNum, to its start time text.
        Map<Integer, String> periodStaMap = DataModule.instance.getPeriodStaMap();
        List<Lesson> lessonList = Course.current.getLessons(iApp.getEachDBManager(), periodStaMap, 0);
        if (lessonList.size() > 0)
        {
            for (int i = 0; i < lessonList.size(); i++)
            {
                Lesson lesson = lessonList.get(i);
                try
                {
                    // A missing map entry or date makes the string contain "null", parse then
                    // throws ParseException, and the catch below drops the lesson.
                    String lessonStart = lesson.getDate() + " " + periodStaMap.get(lesson.getStaNum());
                    //当前时间大于课程开始时间
                    if (System.currentTimeMillis() > simpleDateFormat.parse(lessonStart).getTime())
                    {
                        lessons.add(lesson);
                    } else
                    {
                        int questionCnt = 0;
                        if (lesson.getBefCnt() != null && lesson.getCurCnt() != null && lesson.getAftCnt() != null)
                        {
                            // For example, counts "2", "0" and "1" give 3, so the lesson is kept.
                            // If any count is null, the sum stays 0 and the activities check
                            // decides. A non-numeric count throws NumberFormatException and drops
                            // the lesson.
                            questionCnt = Integer.parseInt(lesson.getBefCnt()) + Integer.parseInt(lesson.getCurCnt()) + Integer.parseInt(lesson.getAftCnt());
                        }
                        if (questionCnt > 0)
                        {
                            lessons.add(lesson);
                        } else
                        {
                            if (lesson.getActs(iApp.getEachDBManager()).size() > 0)
                            {
                                lessons.add(lesson);
                            }
                        }
                    }
                } catch (ParseException | NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
            // Orders by lesson number, highest first; numbers 1, 3, 2 end up as 3, 2, 1.
            Collections.sort(lessons, new Comparator<Lesson>()
            {
                @Override
                public int compare(Lesson o1, Lesson o2)
                {
                    return o1.getNum() > o2.getNum() ? -1 : 1;
                }
            });
        }
    }

    private void syncSignList()
    {
        // Course and student ids come from the shared statics, so both must be non-null here.
        String url = String.format("http://%s/teacher/getStudentSignin?course_id=%s&student_id=%s",
                iApp.getSchoolIp(), Course.current.getCourseId(), Student.current.getId());

        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener()
        {
            @Override
            public void onFailed()
            {
                handler.sendEmptyMessage(-10);
            }

            @Override
            public void onSuccess(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // When "signins" is absent or empty, no lesson is updated, but the list is
                    // still rebuilt and message 10 is sent.
                    if (jsonObject.has("signins") && jsonObject.optJSONArray("signins").length() > 0)
                    {
                        JSONArray signinArr = jsonObject.optJSONArray("signins");
                        for (int i = 0; i < signinArr.length(); i++)
                        {
                            JSONObject signObj = signinArr.optJSONObject(i);
                            // Looks up the lesson by the record's lessonId; records whose id
                            // matches no lesson are skipped.
                            Lesson lesson = Course.current.getLesson(signObj.optString("lessonId"), iApp.getEachDBManager());
                            if (null != lesson)
                            {
                                lesson.setSignType(signObj.optInt("signType"));
                                // A missing signTime is stored as 0, which getView treats as
                                // having no sign time.
                                lesson.setSignTime(signObj.has("signTime") ? signObj.optLong("signTime") : 0);
                            }
                        }
                    }
                    // The list is rebuilt before message 10 is sent, so handleMessage builds its
                    // adapter over the updated list.
                    initLessons();
                    handler.sendEmptyMessage(10);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adapts the lesson list to sign_item rows showing lesson number, date with period start, and
     * sign type with time.
     */
    public class SignListAdapter extends BaseAdapter
    {
        private List<Lesson> lessons;
        private Context context;
        /**
         * Period start times and the date format are read once, when the adapter is built, and
         * reused for every row.
         */
        Map<Integer, String> periodStaMap = DataModule.instance.getPeriodStaMap();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        public SignListAdapter(List<Lesson> lessons, Context context)
        {
            this.lessons = lessons;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return lessons.size();
        }

        @Override
        public Object getItem(int position)
        {
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Recycles convertView, reusing the ViewHolder stored in its tag, so views are looked up
         * only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Lesson lesson = lessons.get(position);
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.sign_item, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            if (null != lesson)
            {
                holder.num.setText(lesson.getNum() + "");
                // substring(5) drops the leading "yyyy-", so a yyyy-MM-dd date shows as MM-dd,
                // followed by the period start time.
                holder.date.setText(lesson.getDate().substring(5) + " " + periodStaMap.get(lesson.getStaNum()));
                // The formatted string is yyyy-MM-dd HH:mm; substring(10) keeps the space at index
                // 10 plus HH:mm.
                String signDate = simpleDateFormat.format(new Date(lesson.getSignTime()));
                // A sign time of 0 means none was recorded, so only the sign type is shown.
                if (lesson.getSignTime() > 0)
                {
                    holder.time.setText(lesson.getSignType() + " " + signDate.substring(10));
                } else
                {
                    holder.time.setText(lesson.getSignType());
                }
            }
            return convertView;
        }

        /**
         * Holds one row's text views, which the ViewHolder injector fills when it is constructed.
         */
        class ViewHolder
        {
            @InjectView(R.id.num)
            TextView num;
            @InjectView(R.id.date)
            TextView date;
            @InjectView(R.id.time)
            TextView time;

            ViewHolder(View view)
            {
                ButterKnife.inject(this, view);
            }
        }
    }
}
