/*
 * Shows a teacher's courses for the chosen term as a pull-to-refresh list, with a week-by-week
 * timetable pager as a second view. refresh builds the list from DataModule's courses, starts a
 * network sync of course statistics, and sets up the term chooser and the timetable. The course
 * sync sends one lesson-statistics request per matched course. Both write rates into the Course
 * and Lesson objects and report through MyHandler, which redraws the list and ends the refresh.
 * The static Course.current and Lesson.current carry the tapped item to the activities a row
 * opens.
 */
package cn.cyronex.iatt.education;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.ClassRoom;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.Period;
import cn.cyronex.iatt.education.bean.Term;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import com.haibuzou.library.PullToRefreshBase;
import com.haibuzou.library.PullToRefreshListView;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyHandler is a non-static inner class, so it reads the fragment's fields such as pastListView,
 * adapter and iApp directly. Its weak reference serves only as a liveness check.
 */
@SuppressLint("HandlerLeak")
public class PastFragment extends Fragment {
    private PastListAdapter adapter;
    private PullToRefreshListView pastListView; // 教师课程列表
    private IatApplication iApp;
    private TextView termText;//学期
    private ImageView imgBack; //返回
    private ImageView courseT; // 课程表
    private ViewPager courseTVP;
    private CourseTableVPAdapter courseTableAdapter;
    /**
     * Number of timetable pages for the current term, computed by init. A partial first week
     * counts as week 1.
     */
    private int weekNum; // 总周数
    /**
     * 1-based week that contains now. setAdapter turns it into the zero-based pager index.
     */
    private int currWeekNum; // 当前周数
    private Date termStartDate;
    private Date termEndDate;
    private Handler handler;
    private SimpleDateFormat ymdhm, ymd;
    private int screenWidth;
    /**
     * Read when onCreateView builds MyHandler, and set to null in onDestroy.
     */
    public static PastFragment current;
    /**
     * Becomes true after a lesson sync reports success with message 20. Until then, tapping any of
     * the four rate labels in a row only shows a toast.
     */
    private boolean isEnd;
    /**
     * Pixel height of the timetable grid, shared by every period row and every day column. Set by
     * init.
     */
    private int scheduleContentH;


    /**
     * 判断是否有虚拟按钮
     */
    private boolean checkDeviceHasNavigationBar() {
        // Starts from the framework flag config_showNavigationBar when that resource exists. An id
        // of 0 means it is absent, and the default false stands.
        boolean hasNavigationBar = false;
        Resources rs = getContext().getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // The property qemu.hw.mainkeys overrides the resource: "1" means no bar and "0" forces a
        // bar. Any other value, or a reflection failure caught below, keeps the resource result.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;

    }

    /**
     * 根据dp转px
     */
    private int dp2px(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
        // example, 170 dp at density 2.75 is 467.5, which gives 468 px.
        int px = (int) (dp * metrics.density + 0.5f);
        return px;
    }


    /**
     * 获取屏幕的真实高度
     */
    private int getRealScreenHeight() {
        // Returns the full display height in pixels from getRealMetrics, including system bars.
        // It returns 0 if the reflective call fails.
        int height = 0;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            height = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }

    /**
     * 获取虚拟按键栏高度
     */
    private int getNavigationBarHeight() {
        int vh = 0;
        Resources res = getResources();
        // The framework dimen navigation_bar_height is read even when no bar is shown. init
        // subtracts it only when checkDeviceHasNavigationBar returns true.
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        vh = res.getDimensionPixelSize(resourceId);
        return vh;
    }

    private void init() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        boolean hasNavigationBar = checkDeviceHasNavigationBar();
        int navigationBarHeight = getNavigationBarHeight();
        int screenHeight = getRealScreenHeight();
        // Grid height is the full display minus a fixed 170 dp, minus the bar height only when a
        // bar is shown. For example, a 1920 px display at density 3 with a 144 px bar gives 1920 -
        // 510 - 144 = 1266.
        scheduleContentH = screenHeight - dp2px(170) - (hasNavigationBar ? navigationBarHeight : 0);

        Term term = null;
        // Dates come from the current term id, not the viewed term id, so the week count and
        // today's week always describe the current term.
        if (Utils.isNoEmpty(iApp.getCurrTermId())) {
            term = DataModule.instance.getTerm(iApp.getEachDBManager(), iApp.getCurrTermId());
        }
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        // When no current term is found, weekNum, currWeekNum and both dates keep whatever values
        // they already had.
        if (term != null) {
            termStartDate = new Date(term.getTermStaDate());
            termEndDate = new Date(term.getTermEndDate());
            calendar.setTime(termStartDate);
            calendar2.setTime(termEndDate);

            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 8 minus it lands on
            // the next Sunday. A Wednesday (4) moves 4 days ahead and a Sunday (1) moves 7. Week 1
            // runs from the term start to that Sunday, and the start date's time of day is kept.
            calendar.add(Calendar.DAY_OF_MONTH, 8 - calendar.get(Calendar.DAY_OF_WEEK)); // 移到下一周的第一天（周日）

            long lTerm = calendar2.getTime().getTime() - calendar.getTime().getTime(); // 一学期的时长
            int quotient = (int) (lTerm / 1000 / 60 / 60 / 24 / 7);
            int remainder = (int) (lTerm % (1000 * 60 * 60 * 24 * 7));
            // Counts the whole weeks from that Sunday to the term end, adds week 1, and adds one
            // more for a trailing partial week. For example, an end 10 weeks and 3 days after the
            // Sunday gives quotient 10 with a non-zero remainder, so weekNum is 12. An end exactly
            // 10 weeks after gives 11.
            weekNum = remainder == 0 ? quotient + 1 : quotient + 2;

            // A time before that Sunday is still in the partial week 1. After it, each full week
            // since that Sunday adds one to week 2.
            long lCurrTime = System.currentTimeMillis() - calendar.getTime().getTime(); // 当前时长
            int fullWeeks = (int) (lCurrTime / 1000 / 60 / 60 / 24 / 7);
            // For example, 15 days after that Sunday is 2 full weeks, so currWeekNum is 4.
            // Anything from 0 to 6 days after gives 2.
            currWeekNum = lCurrTime < 0 ? 1 : fullWeeks + 2; // 代表第几周
        }
    }

    private void initTermChooser() {
        // Names are collected in list order, so a wheel index picked in the dialog maps straight
        // back to the same index in terms.
        final List<Term> terms = DataModule.instance.getTerms();
        final List<String> termNames = new ArrayList<>();
        for (int i = 0; i < terms.size(); i++) {
            termNames.add(terms.get(i).getTermName());
        }
        // Shows the name of the viewed term (getTermId), not the current term. If no term matches,
        // the label keeps its previous text.
        for (int i = 0; i < terms.size(); i++) {
            if (iApp.getTermId().equals(terms.get(i).getTermId())) {
                termText.setText(terms.get(i).getTermName());
            }
        }

        if (termNames.size() > 0) {
            termText.setEnabled(true);
            termText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog dialog = new Dialog(getContext(), R.style.Dialog_FS);
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view = inflater.inflate(R.layout.term_choose_layout, null, false);
                    final WheelView wheelView = (WheelView) view.findViewById(R.id.term_view);
                    TextView sure = (TextView) view.findViewById(R.id.term_sure);


                    wheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
                    wheelView.setWheelData(termNames);
                    for (int i = 0; i < termNames.size(); i++) {
                        // Preselects the wheel row whose name equals the viewed term's name. If
                        // two names are equal, the last match wins.
                        Term term = DataModule.instance.getTerm(iApp.getEachDBManager(), iApp.getTermId());
                        if (term.getTermName().equals(termNames.get(i))) {
                            wheelView.setSelection(i);
                        }
                    }
                    wheelView.setSkin(WheelView.Skin.Holo);

                    final Window win = dialog.getWindow();
                    win.setGravity(Gravity.BOTTOM);
                    win.setWindowAnimations(R.style.mystyle);
                    dialog.show();
                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getCurrentPosition can index terms directly because termNames was
                            // built from terms in the same order.
                            termText.setText((terms.get(wheelView.getCurrentPosition())).getTermName());
                            iApp.setTermId(terms.get(wheelView.getCurrentPosition()).getTermId());
                            try {
                                // Reloads DataModule for the chosen term before refresh, so the
                                // rebuilt list and timetable read that term's data. A failed
                                // reload is only logged, and refresh still runs on whatever
                                // DataModule then holds.
                                DataModule.init(Utils.getDataPath(getContext()), iApp, getContext(),0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            refresh();
                            dialog.dismiss();

                        }
                    });
                    dialog.setContentView(view);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        } else {
            termText.setText("当前学期");
            termText.setEnabled(false);
        }
    }

    private void setAdapter() {
        // The timetable needs periods, classrooms, courses and lessons to all be non-empty.
        // Otherwise both header icons are hidden and the pager is left unchanged. Requiring
        // non-empty periods also keeps instantiateItem's division by periods.size() from dividing
        // by zero.
        if (DataModule.instance.getPeriods().size() > 0 && DataModule.instance.getClassRooms().size() > 0 &&
                DataModule.instance.getAllCourses(iApp.getEachDBManager()).size() > 0 &&
                DataModule.instance.getAllLessons(iApp.getEachDBManager()).size() > 0) {
            // Shows the timetable toggle only while the list is on screen. When imgBack is visible
            // the timetable is open, and the header is left as it is.
            if (imgBack.getVisibility() == View.GONE) {
                courseT.setVisibility(View.VISIBLE);
                imgBack.setVisibility(View.GONE);
            }
            // init must run before the adapter is built, because it supplies weekNum,
            // termStartDate, screenWidth and scheduleContentH.
            init();
            courseTableAdapter = new CourseTableVPAdapter(DataModule.instance.getPeriods(), DataModule.instance.getClassRooms(), DataModule.instance.getAllCourses(iApp.getEachDBManager()),
                    DataModule.instance.getAllLessons(iApp.getEachDBManager()), weekNum, getContext(), screenWidth, scheduleContentH, termStartDate);
            courseTVP.setAdapter(courseTableAdapter);
            // Pages are zero-based, so week n is item n - 1. The pager jumps only when the viewed
            // term is the current one, because currWeekNum is computed for the current term.
            if (iApp.getTermId().equals(iApp.getCurrTermId())) {
                courseTVP.setCurrentItem(currWeekNum - 1);
            }
        } else {
            courseT.setVisibility(View.GONE);
            imgBack.setVisibility(View.GONE);
        }
    }

    private void syncStatCourse() {
        // All three stored credentials must be non-empty. Otherwise no request is made, and
        // message -2 ends the pull-to-refresh after one second.
        if (Utils.isNoEmpty(iApp.getLastTeaId()) && Utils.isNoEmpty(iApp.getSchoolIp()) && Utils.isNoEmpty(iApp.getLastTeaPwd())) {
            final String url = String.format("http://%s/teacher/statCourse?term_id=%s", iApp.getSchoolIp(), iApp.getTermId());
            MyHttpUtils.getInstance().get(url, iApp, getActivity(), new MyHttpUtils.OnListener() {
                @Override
                public void onSuccess(String result) {
                    JSONObject resp;
                    try {
                        resp = new JSONObject(result);
                        // Each returned course is matched to a cached Course by courseId. Entries
                        // with no match are skipped.
                        if (resp.has("courses") && resp.optJSONArray("courses").length() > 0) {
                            JSONArray courses = resp.optJSONArray("courses");
                            for (int i = 0; i < courses.length(); i++) {
                                JSONObject jsonObject = courses.optJSONObject(i);
                                List<Course> courseList = DataModule.instance.getCourses();
                                for (int j = 0; j < courseList.size(); j++) {

                                    if (courseList.get(j).getCourseId().equals(jsonObject.optString("courseId"))) {
                                        // Rates arrive as fractions and are shown as whole,
                                        // truncated percents. Anything above 0 and below 1 percent
                                        // shows as 1, so a small non-zero rate never reads as 0.
                                        // For example, 0.004 becomes 0.4 and shows as 1, while
                                        // 0.876 becomes 87.6 and shows as 87. A missing key yields
                                        // NaN, which fails both tests and casts to 0.
                                        double d = jsonObject.optDouble("gotRate") * 100;
                                        courseList.get(j).setDefen(d > 0 && d < 1 ? 1 + "" : (int) d + "");
                                        double d1 = jsonObject.optDouble("signinRate") * 100;
                                        courseList.get(j).setQiandao(d1 > 0 && d1 < 1 ? 1 + "" : (int) d1 + "");
                                        double d2 = jsonObject.optDouble("replyRate") * 100;
                                        courseList.get(j).setDahu(d2 > 0 && d2 < 1 ? 1 + "" : (int) d2 + "");
                                        double d3 = jsonObject.optDouble("actRate") * 100;
                                        courseList.get(j).setHudong(d3 > 0 && d3 < 1 ? 1 + "" : (int) d3 + "");
                                        // Waits 100 ms before each matched course's lesson
                                        // request, so those requests start at least that far
                                        // apart.
                                        Thread.sleep(100);
                                        syncStatLesson(courseList.get(j).getCourseId());
                                    }
                                }
                            }
                        }
                        // Sent whether or not the response contains courses. MyHandler then
                        // redraws the list and ends the pull-to-refresh.
                        handler.sendEmptyMessage(10);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response or an interrupted wait sends -10. That ends the
                        // refresh and shows a toast when credentials exist.
                        handler.sendEmptyMessage(-10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-10);
                    }
                }

                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(-10);
                }
            });
        } else {
            handler.sendEmptyMessageDelayed(-2, 1000);
        }
    }

    /**
     * Fetches per-lesson statistics for one course and writes them into the Lesson objects of the
     * matching Course. syncStatCourse starts it once per matched course, so several replies can
     * arrive, and each successful one sends message 20.
     */
    private void syncStatLesson(String courseId) {
        String url = String.format("http://%s/teacher/statLesson?course_id=%s", iApp.getSchoolIp(), courseId);
        MyHttpUtils.getInstance().get(url, iApp, getActivity(), new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String result) {
                JSONObject resp;
                try {
                    resp = new JSONObject(result);
                    List<Course> courseList = DataModule.instance.getCourses();
                    for (int i = 0; i < courseList.size(); i++) {
                        if (courseList.get(i).getCourseId().equals(resp.optString("courseId"))) {
                            if (resp.has("lessons") && resp.optJSONArray("lessons").length() > 0) {
                                JSONArray jsonArray = resp.optJSONArray("lessons");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject object = jsonArray.optJSONObject(j);
                                    Map<Integer, String> periodStaMap = DataModule.instance.getPeriodStaMap();
                                    // Lessons are fetched with flag 0 for every returned lesson
                                    // entry, then matched by lessonId.
                                    List<Lesson> lessons = courseList.get(i).getLessons(iApp.getEachDBManager(), periodStaMap, 0);
                                    for (int k = 0; k < lessons.size(); k++) {
                                        if (lessons.get(k).getLessonId().equals(object.optString("lessonId"))) {
                                            lessons.get(k).setScores(object.optInt("scores"));
                                            // The four lesson rates use the same rule as the
                                            // course rates: anything between 0 and 1 percent shows
                                            // as 1.
                                            double d = object.optDouble("signinRate") * 100;
                                            lessons.get(k).setQiandao(d > 0 && d < 1 ? 1 + "" : (int) d + "");
                                            double d1 = object.optDouble("gotRate") * 100;
                                            lessons.get(k).setDefen(d1 > 0 && d1 < 1 ? 1 + "" : (int) d1 + "");
                                            double d2 = object.optDouble("replyRate") * 100;
                                            lessons.get(k).setDahu(d2 > 0 && d2 < 1 ? 1 + "" : (int) d2 + "");
                                            double d3 = object.optDouble("actRate") * 100;
                                            lessons.get(k).setHudong(d3 > 0 && d3 < 1 ? 1 + "" : (int) d3 + "");
                                            lessons.get(k).setBefCnt(object.optString("questionCnt1"));
                                            // The before, during and after reply rates are plainly
                                            // truncated, so 0.004 shows as 0 here.
                                            lessons.get(k).setBefPro((int) (object.optDouble("replyRate1") * 100) + "");
                                            lessons.get(k).setCurCnt(object.optString("questionCnt2"));
                                            lessons.get(k).setCurPro((int) (object.optDouble("replyRate2") * 100) + "");
                                            lessons.get(k).setAftCnt(object.optString("questionCnt3"));
                                            lessons.get(k).setAftPro((int) (object.optDouble("replyRate3") * 100) + "");
                                            // The three mark counts are added as ints and stored
                                            // as a string, and a missing key counts as 0.
                                            // getView's sPy handler parses this value back with
                                            // Integer.parseInt.
                                            lessons.get(k).setMarkCnt(object.optInt("markCnt1") + object.optInt("markCnt2") + object.optInt("markCnt3") + "");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Sent even when no course or lesson matched. MyHandler then redraws the list
                    // and sets isEnd.
                    handler.sendEmptyMessage(20);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Failures are reported one second later with -20, which also ends the
                    // pull-to-refresh.
                    handler.sendEmptyMessageDelayed(-20, 1000);
                }
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessageDelayed(-20, 1000);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object holds the credentials, term ids and database manager that every
        // sync and lookup below uses.
        iApp = (IatApplication) getContext().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the status bar translucent for the whole host activity window, not only for this
        // fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 状态栏透明

        View view = inflater.inflate(R.layout.past_fragment, container, false);
        courseT = (ImageView) view.findViewById(R.id.courseTable);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        termText = (TextView) view.findViewById(R.id.contentOr);
        courseTVP = (ViewPager) view.findViewById(R.id.courseTable_vp);
        pastListView = (PullToRefreshListView) view.findViewById(R.id.past_list);
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ymd = new SimpleDateFormat("yyyy-MM-dd");

        // Created here, before onResume calls refresh, because every sync callback posts its
        // result to it.
        handler = new MyHandler(current);

        courseT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to the timetable hides the list and swaps the header icons. termText
                // shows a fixed title until imgBack restores the term name.
                courseTVP.setVisibility(View.VISIBLE);
                pastListView.setVisibility(View.GONE);
                imgBack.setVisibility(View.VISIBLE);
                courseT.setVisibility(View.GONE);
                termText.setText("课程表");
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                courseTVP.setVisibility(View.GONE);
                pastListView.setVisibility(View.VISIBLE);
                courseT.setVisibility(View.VISIBLE);
                imgBack.setVisibility(View.GONE);
                // Restores the term name when leaving the timetable. Falls back to a fixed text
                // when DataModule or the viewed term id is null.
                termText.setText(DataModule.instance == null || iApp.getTermId() == null ? "当前学期" : DataModule.instance.getTerm(iApp.getEachDBManager(), iApp.getTermId()).getTermName());
            }
        });


        pastListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped Course reaches LessonListActivity only through the static
                // Course.current. A null item opens nothing.
                Course.current = (Course) ((ListView) parent).getItemAtPosition(position);

                if (Course.current != null) {
                    Intent intent = new Intent(getContext(), LessonListActivity.class);
                    startActivity(intent);
                }
            }
        });

        pastListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down only fetches statistics again. It does not rebuild the adapter or
                // reload DataModule.
                syncStatCourse(); // 同步本学期总课程统计信息
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // A full-size image is added to the list's parent and set as the empty view, so it takes
        // the list's place when there are no courses.
        ImageView empty = new ImageView(getContext());
        empty.setScaleType(ImageView.ScaleType.CENTER_CROP);
        empty.setImageResource(R.drawable.empty_course);
        ((ViewGroup) pastListView.getParent()).addView(empty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pastListView.setEmptyView(empty);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages, including a delayed -2 or -20, so none are handled after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        current = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the list and starts a new statistics sync.
        refresh();
    }

    public void refresh() {
        try {
            // Each call builds a new adapter from DataModule's courses. MyHandler's
            // notifyDataSetChanged later redraws the rows with the rates the sync stored in those
            // Course objects.
            adapter = new PastListAdapter(DataModule.instance.getCourses(), getContext());
            pastListView.setAdapter(adapter);
            // The sync starts before the term chooser and timetable are set up, and its replies
            // arrive later through MyHandler.
            syncStatCourse();
            initTermChooser();
            // Without a school address the timetable is never built and both header icons stay
            // hidden. Any exception in this sequence is only logged, and the steps after it do not
            // run.
            if (!Utils.isNoEmpty(iApp.getSchoolIp())) {
                courseT.setVisibility(View.GONE);
                imgBack.setVisibility(View.GONE);
            } else {
                setAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches statistics again into the existing adapter's courses without rebuilding the list,
     * the term chooser or the timetable.
     */
    public void statRefresh() {
        syncStatCourse(); // 同步本学期总课程统计信息
    }

    /**
     * Shows one row per Course with four rate labels, the last ended lesson and the next lesson.
     * Taps hand the Course or Lesson to other activities through static fields.
     */
    public class PastListAdapter extends BaseAdapter {
        private Context context;
        private List<Course> courses;
        /**
         * Parses a lesson date plus a period end time to decide which lessons have ended.
         */
        private SimpleDateFormat YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");


        public PastListAdapter(List<Course> courses, Context context) {
            this.courses = courses;
            this.context = context;
        }

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Course course = courses.get(position);
            ViewHolder viewHolder;
            final Lesson nowLesson, nextLesson;
            // Rows are recycled. A new row is inflated, and its ViewHolder stored as the tag, only
            // when convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.course_item, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open(String.format("Subject%d.png", course != null ? course.getIconIdx() : 0));
                viewHolder.courseIcon.setImageBitmap(BitmapFactory.decodeStream(is));
            } catch (Exception e) {

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            viewHolder.courseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Course.current = course;
                    if (course != null) {
                        context.startActivity(new Intent(context, CourseIconActivity.class));
                    }
                }
            });
            if (course != null) {
                viewHolder.courseName.setText(course.getCourseName());
                // A null rate means the sync has not filled it yet, so a dash is shown before the
                // percent sign.
                viewHolder.defen.setText((course.getDefen() == null ? "—" : course.getDefen()) + "%\n得分率");
                viewHolder.hudong.setText((course.getHudong() == null ? "—" : course.getHudong()) + "%\n互动率");
                viewHolder.qiandao.setText((course.getQiandao() == null ? "—" : course.getQiandao()) + "%\n签到率");
                viewHolder.dahu.setText((course.getDahu() == null ? "—" : course.getDahu()) + "%\n答复率");
                viewHolder.defen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each of the four rate labels opens CourseCountActivity only when the
                        // course has a getDefen value and a lesson sync has finished. Otherwise a
                        // toast asks for a pull-down refresh. All four labels test getDefen, not
                        // their own rate.
                        if (course.getDefen() != null && isEnd) {
                            Course.current = course;
                            context.startActivity(new Intent(context, CourseCountActivity.class));
                        } else {
                            Toast.makeText(context, "数据错误，下拉刷新后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                viewHolder.hudong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (course.getDefen() != null && isEnd) {
                            Course.current = course;
                            context.startActivity(new Intent(context, CourseCountActivity.class));
                        } else {
                            Toast.makeText(context, "数据错误，下拉刷新后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                viewHolder.qiandao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (course.getDefen() != null && isEnd) {
                            Course.current = course;
                            context.startActivity(new Intent(context, CourseCountActivity.class));
                        } else {
                            Toast.makeText(context, "数据错误，下拉刷新后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                viewHolder.dahu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (course.getDefen() != null && isEnd) {
                            Course.current = course;
                            context.startActivity(new Intent(context, CourseCountActivity.class));
                        } else {
                            Toast.makeText(context, "数据错误，下拉刷新后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                Map<Integer, String> periodStaMap = DataModule.instance.getPeriodStaMap();
                // Lessons are fetched with flag 1 here, unlike the flag 0 that syncStatLesson
                // uses.
                List<Lesson> lessons = course.getLessons(iApp.getEachDBManager(), periodStaMap, 1);

                long curTime = System.currentTimeMillis();
                int i = 0;
                // 已结束的课时数
                int passed = 0;
                try {
                    // When the loop ends, passed is one more than the index of the last lesson, in
                    // list order, whose end time is before now. For example, five lessons with the
                    // first two ended give passed = 2, so nowLesson is index 1 and nextLesson is
                    // index 2. A parse failure stops the loop and keeps the count reached so far.
                    for (; i < lessons.size(); i++) {
                        Lesson lesson = lessons.get(i);
                        // The end time is the lesson date joined to its last period's end time
                        // from getPeriodEndMap, parsed with YMDHM.
                        long endTime = YMDHM.parse(lesson.getDate() + " " + DataModule.instance.getPeriodEndMap().get(lesson.getEndNum())).getTime();
                        if (curTime > endTime) {
                            passed = i + 1;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // With no ended lesson, nowLesson is null. With every lesson ended, nextLesson is
                // null. Each null shows its placeholder layout instead of the lesson block.
                nowLesson = passed != 0 ? lessons.get(passed - 1) : null;
                nextLesson = lessons.size() > passed ? lessons.get(passed) : null;

                if (nowLesson != null) {
                    viewHolder.lessonMsg.setVisibility(View.VISIBLE);
                    viewHolder.lessonMsg2.setVisibility(View.VISIBLE);
                    viewHolder.noLessonLayout1.setVisibility(View.GONE);
                    // Lesson numbers below 10 get a leading zero, so 7 shows as 07 and 12 shows as
                    // 12.
                    viewHolder.sNum.setText(nowLesson.getNum() < 10 ? "0" + nowLesson.getNum() : nowLesson.getNum() + "");
                    viewHolder.sClossroom.setText(DataModule.instance.getClassRoomMap().get(nowLesson.getClassRoomId()));
                    // substring(5) drops the year and its dash from a yyyy-MM-dd date, leaving the
                    // month and day. The first period's start time follows.
                    viewHolder.sTime.setText(nowLesson.getDate().substring(5) + " " + DataModule.instance.getPeriodStaMap().get(nowLesson.getStaNum()));
                    // A missing question count means no lesson sync data yet, so dashes are shown
                    // for both the count and the rate.
                    viewHolder.sKq.setText(nowLesson.getBefCnt() == null ? "课前:— 答复率(—)" : "课前:" + nowLesson.getBefCnt() + " 答复率(" + nowLesson.getBefPro() + "%)");
                    viewHolder.sKz.setText(nowLesson.getCurCnt() == null ? "课中:— 答复率(—)" : "课中:" + nowLesson.getCurCnt() + " 答复率(" + nowLesson.getCurPro() + "%)");
                    viewHolder.sKh.setText(nowLesson.getAftCnt() == null ? "课后:— 答复率(—)" : "课后:" + nowLesson.getAftCnt() + " 答复率(" + nowLesson.getAftPro() + "%)");
                    viewHolder.sPynum.setText(nowLesson.getMarkCnt() == null ? "0" : nowLesson.getMarkCnt());

                    viewHolder.sPy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the mark list only when the mark count is above 0.
                            if (nowLesson.getMarkCnt() == null || Integer.parseInt(nowLesson.getMarkCnt()) <= 0)
                                return;
                            Course.current = course;
                            Lesson.current = nowLesson;
                            Intent intent = new Intent(context, ActListActivity.class);
                            intent.putExtra("state", "mark");
                            startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.lessonMsg.setVisibility(View.GONE);
                    viewHolder.lessonMsg2.setVisibility(View.GONE);
                    viewHolder.noLessonLayout1.setVisibility(View.VISIBLE);
                }

                if (nextLesson != null) {
                    viewHolder.lessonMsg3.setVisibility(View.VISIBLE);
                    viewHolder.lessonMsg4.setVisibility(View.VISIBLE);
                    viewHolder.noLessonLayout2.setVisibility(View.GONE);
                    viewHolder.xNum.setText(nextLesson.getNum() < 10 ? "0" + nextLesson.getNum() : nextLesson.getNum() + "");
                    viewHolder.xClassroom.setText(DataModule.instance.getClassRoomMap().get(nextLesson.getClassRoomId()));
                    viewHolder.xTime.setText(nextLesson.getDate().substring(5) + " " + DataModule.instance.getPeriodStaMap().get(nextLesson.getStaNum()));
                    viewHolder.xKq.setText(nextLesson.getBefCnt() == null ? "课前:— 答复率(—)" : "课前:" + nextLesson.getBefCnt() + " 答复率(" + nextLesson.getBefPro() + "%)");
                    viewHolder.xKz.setText(nextLesson.getCurCnt() == null ? "课中:— 答复率(—)" : "课中:" + nextLesson.getCurCnt() + " 答复率(" + nextLesson.getCurPro() + "%)");
                    viewHolder.xKh.setText(nextLesson.getAftCnt() == null ? "课后:— 答复率(—)" : "课后:" + nextLesson.getAftCnt() + " 答复率(" + nextLesson.getAftPro() + "%)");
                    // The next lesson's button opens CreateActActivity for that lesson, with no
                    // count check.
                    viewHolder.xPy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Course.current = course;
                            Lesson.current = nextLesson;
                            Intent intent = new Intent(context, CreateActActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.lessonMsg3.setVisibility(View.GONE);
                    viewHolder.lessonMsg4.setVisibility(View.GONE);
                    viewHolder.noLessonLayout2.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            @InjectView(R.id.course_icon)
            CircleImageView courseIcon;
            @InjectView(R.id.course_name)
            TextView courseName;
            @InjectView(R.id.defen)
            TextView defen;
            @InjectView(R.id.hudong)
            TextView hudong;
            @InjectView(R.id.qiandao)
            TextView qiandao;
            @InjectView(R.id.dahu)
            TextView dahu;
            @InjectView(R.id.s_num)
            TextView sNum;
            @InjectView(R.id.s_clossroom)
            TextView sClossroom;
            @InjectView(R.id.s_time)
            TextView sTime;
            @InjectView(R.id.lesson_msg)
            LinearLayout lessonMsg;
            @InjectView(R.id.s_kq)
            TextView sKq;
            @InjectView(R.id.s_kz)
            TextView sKz;
            @InjectView(R.id.s_kh)
            TextView sKh;
            @InjectView(R.id.s_py)
            TextView sPy;
            @InjectView(R.id.s_pynum)
            TextView sPynum;
            @InjectView(R.id.lesson_msg2)
            LinearLayout lessonMsg2;
            @InjectView(R.id.no_lesson_layout1)
            LinearLayout noLessonLayout1;
            @InjectView(R.id.x_num)
            TextView xNum;
            @InjectView(R.id.x_classroom)
            TextView xClassroom;
            @InjectView(R.id.x_time)
            TextView xTime;
            @InjectView(R.id.lesson_msg3)
            LinearLayout lessonMsg3;
            @InjectView(R.id.x_kq)
            TextView xKq;
            @InjectView(R.id.x_kz)
            TextView xKz;
            @InjectView(R.id.x_kh)
            TextView xKh;
            @InjectView(R.id.x_py)
            TextView xPy;
            @InjectView(R.id.lesson_msg4)
            LinearLayout lessonMsg4;
            @InjectView(R.id.no_lesson_layout2)
            LinearLayout noLessonLayout2;


            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * Holds the fragment weakly and ignores messages once it is gone. The codes are: -2 no
     * credentials, -10 course sync failed, 10 course sync done, -20 lesson sync failed, 20 lesson
     * sync done.
     */
    private class MyHandler extends Handler {
        private WeakReference<PastFragment> fragmentWeakReference;

        public MyHandler(PastFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PastFragment fragment = fragmentWeakReference.get();
            if (fragment == null)
                return;
            switch (msg.what) {
                // No credentials: nothing was fetched, the pull-to-refresh just ends.
                case -2:
                    pastListView.onRefreshComplete();
                    break;
                case -10:
                    pastListView.onRefreshComplete();
                    // The failure toast appears only while all three credentials are set.
                    // Otherwise the user only sees the refresh end.
                    if (Utils.isNoEmpty(iApp.getLastTeaId()) &&
                            Utils.isNoEmpty(iApp.getSchoolIp()) &&
                            Utils.isNoEmpty(iApp.getLastTeaPwd())) {
                        Toast.makeText(getContext(), "课程信息更新失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 10:
                    // Course rates are now stored, so the list redraws. This is the message that
                    // ends a pull-down that had credentials.
                    adapter.notifyDataSetChanged();
                    pastListView.onRefreshComplete();
                    break;
                case -20:
                    pastListView.onRefreshComplete();
                    if (Utils.isNoEmpty(iApp.getLastTeaId()) &&
                            Utils.isNoEmpty(iApp.getSchoolIp()) &&
                            Utils.isNoEmpty(iApp.getLastTeaPwd())) {
                        Toast.makeText(getContext(), "课时信息更新失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 20:
                    adapter.notifyDataSetChanged();
                    // A lesson sync has finished, so taps on rate labels now open
                    // CourseCountActivity. This case does not end the pull-to-refresh; message 10
                    // does.
                    isEnd = true;
                    break;
            }
        }
    }

    /**
     * Builds one timetable page per week: a left column of period numbers and start times, a
     * divider, and seven day columns. Each lesson in a day column is a block placed according to
     * its period numbers.
     */
    public class CourseTableVPAdapter extends PagerAdapter {
        private List<Period> periods;
        private List<ClassRoom> classRooms;
        private List<Course> courses;
        private List<Lesson> lessons;
        private int weekNums;
        private Context context;
        private int screenWidth;
        private Date termStartDate;
        private Dialog dialog, detailDialog;
        private int periodHeight;
        private int scheduleContentH;

        public CourseTableVPAdapter(List<Period> periods, List<ClassRoom> classRooms, List<Course> courses, List<Lesson> lessons, int weekNum, Context context, int screenWidth, int scheduleContentH, Date termStartDate) {
            this.periods = periods;
            this.classRooms = classRooms;
            this.courses = courses;
            this.lessons = lessons;
            this.weekNums = weekNum;
            this.context = context;
            this.screenWidth = screenWidth;
            this.scheduleContentH = scheduleContentH;
            this.termStartDate = termStartDate;
        }

        /**
         * Builds a new dialog naming the course, classroom and teacher. A null course or classroom
         * shows an error text that asks for a manual sync.
         */
        private Dialog detailedDialog(Course course, ClassRoom classRoom) {
            detailDialog = new Dialog(context, R.style.Dialog_FS);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.lesson_detail_dialog, null);
            TextView subName = (TextView) view.findViewById(R.id.sub_name);
            TextView cRoom = (TextView) view.findViewById(R.id.class_room);
            TextView tea = (TextView) view.findViewById(R.id.tea_name);
            TextView close = (TextView) view.findViewById(R.id.close);
            subName.setText(course != null ? course.getCourseName() : "错误(请手动同步数据)");
            cRoom.setText(classRoom != null ? "教室: " + classRoom.getClassRoomName() : "错误(请手动同步数据)");
            tea.setText("教师: " + (course != null ? course.getTeacherName() : ""));

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                }
            });
            detailDialog.setContentView(view);
            return detailDialog;
        }

        @Override
        public int getCount() {
            return weekNums;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each period row gets an equal share of the grid height in whole pixels. For example,
            // 1266 px over 12 periods gives 105 px each, leaving 6 px unused at the bottom.
            periodHeight = scheduleContentH / periods.size();
            TextView[] nums = new TextView[7];
            TextView[] weeks = new TextView[7];
            View[] lins = new View[7];

            View view = LayoutInflater.from(context).inflate(R.layout.syllabus_item, container, false);
            TextView month = (TextView) view.findViewById(R.id.mon_num);
            nums[0] = (TextView) view.findViewById(R.id.num1);
            nums[1] = (TextView) view.findViewById(R.id.num2);
            nums[2] = (TextView) view.findViewById(R.id.num3);
            nums[3] = (TextView) view.findViewById(R.id.num4);
            nums[4] = (TextView) view.findViewById(R.id.num5);
            nums[5] = (TextView) view.findViewById(R.id.num6);
            nums[6] = (TextView) view.findViewById(R.id.num7);

            weeks[0] = (TextView) view.findViewById(R.id.week1);
            weeks[1] = (TextView) view.findViewById(R.id.week2);
            weeks[2] = (TextView) view.findViewById(R.id.week3);
            weeks[3] = (TextView) view.findViewById(R.id.week4);
            weeks[4] = (TextView) view.findViewById(R.id.week5);
            weeks[5] = (TextView) view.findViewById(R.id.week6);
            weeks[6] = (TextView) view.findViewById(R.id.week7);

            lins[0] = view.findViewById(R.id.lin1);
            lins[1] = view.findViewById(R.id.lin2);
            lins[2] = view.findViewById(R.id.lin3);
            lins[3] = view.findViewById(R.id.lin4);
            lins[4] = view.findViewById(R.id.lin5);
            lins[5] = view.findViewById(R.id.lin6);
            lins[6] = view.findViewById(R.id.lin7);

            TextView weekNum = (TextView) view.findViewById(R.id.week_num);
            // Pages are zero-based, so position 0 is titled week 1.
            weekNum.setText("第" + (position + 1) + "周");
            Calendar currCld = Calendar.getInstance();
            currCld.setTime(termStartDate);
            // 定位到该周的第一天（周日）
            currCld.add(Calendar.DAY_OF_MONTH, -currCld.get(Calendar.DAY_OF_WEEK) + 1 + position * 7);
            // The header shows the year of that week's Sunday.
            month.setText(currCld.get(Calendar.YEAR) + "年");


            LinearLayout kecchengcontent = (LinearLayout) view.findViewById(R.id.kechengcontent);

            LinearLayout heightLinear = new LinearLayout(context);
            // The period column is one eighth of the screen width minus 4 px, which leaves room
            // for the 4 px divider added after it. Each of the seven day columns takes a full
            // eighth.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 8 - 4, scheduleContentH);
            heightLinear.setOrientation(LinearLayout.VERTICAL);
            heightLinear.setLayoutParams(lp);

            int currnetDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int currnetMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int currnetYear = Calendar.getInstance().get(Calendar.YEAR);
            Date nowTime = Calendar.getInstance().getTime();
            Calendar now = Calendar.getInstance();
            now.setTime(nowTime);
            for (int i = 0; i < periods.size(); i++) {
                TextView periodTv = new TextView(context);
                // 设置当前开始时间,用于和时间段进行比较
                String currentStart = currnetYear + "" + "-" + (currnetMonth >= 10 ? currnetMonth : "0" + currnetMonth) + "-" + (currnetDay >= 10 ? currnetDay : "0" + currnetDay) + " " + periods.get(i).getStartTime();
                // 设置当前的结束时间,用于和时间段进行比较
                String currentEnd = currnetYear + "" + "-" + (currnetMonth >= 10 ? currnetMonth : "0" + currnetMonth) + "-" + (currnetDay >= 10 ? currnetDay : "0" + currnetDay) + " " + periods.get(i).getEndTime();

                // 如果当前时间在时间段内, 设置特殊的颜色
                try {
                    // Joins today's date to the period's start and end times and colors the period
                    // blue when now falls inside it. A time that cannot be parsed leaves the color
                    // unchanged.
                    if (now.getTime().getTime() >= ymdhm.parse(currentStart).getTime() && now.getTime().getTime() <= ymdhm.parse(currentEnd).getTime()) {
                        periodTv.setTextColor(Color.parseColor("#0b44c5"));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                periodTv.setTextSize(12);
                periodTv.setGravity(Gravity.CENTER);

                // Rows 4 and 8 are followed by a 4 px line instead of a 2 px line, so their text
                // is 2 px shorter. Each row plus its line then totals periodHeight, which keeps
                // the column aligned with the day grid.
                if (i == 3 || i == 7) {
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, periodHeight - 4);
                } else {
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, periodHeight - 2);
                }
                periodTv.setLayoutParams(lp);
                SpannableStringBuilder builder = new SpannableStringBuilder((i + 1) + "\n" + periods.get(i).getStartTime());
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(16, true);
                // Sets only the period number to 16 dp: one character for periods up to 9, two
                // from 10. The start time after the newline keeps the 12 sp size.
                builder.setSpan(span, 0, (i + 1) < 10 ? 1 : 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                periodTv.setText(builder);
                heightLinear.addView(periodTv);

                View lin = new View(context);
                if (i == 3 || i == 7) {
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4);
                    lin.setLayoutParams(lp);
                    lin.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    lin.setLayoutParams(lp);
                    lin.setBackgroundColor(Color.parseColor("#eeeeee"));
                }
                heightLinear.addView(lin);
            }

            kecchengcontent.addView(heightLinear);

            // 设置节次栏与课程区的分割线
            View paddView = new View(context);
            LinearLayout.LayoutParams lpadd = new LinearLayout.LayoutParams(4, scheduleContentH);
            paddView.setLayoutParams(lpadd);
            paddView.setBackgroundColor(Color.parseColor("#cccccc"));
            kecchengcontent.addView(paddView);


            Calendar cld = Calendar.getInstance();
            cld.setTime(termStartDate);
            // Moves to the Saturday before the week's Sunday, so the first +1 in the loop lands on
            // Sunday. For example, a term starting on a Wednesday (4) at position 0 goes back 4
            // days to the Saturday, and day 0 is the following Sunday.
            cld.add(Calendar.DAY_OF_MONTH, -cld.get(Calendar.DAY_OF_WEEK) + position * 7);

            for (int i = 0; i < 7; i++) {
                cld.add(Calendar.DAY_OF_MONTH, 1);

                // 判断当前日期是本周的哪一天,设置本天样式
                Date date = Calendar.getInstance().getTime();
                Calendar now2 = Calendar.getInstance();
                now2.setTime(date);
                // Today is recognised by month and day of month. Its date and weekday turn blue
                // and its underline is shown.
                if (now2.get(Calendar.MONTH) == cld.get(Calendar.MONTH) && now2.get(Calendar.DAY_OF_MONTH) == cld.get(Calendar.DAY_OF_MONTH)) {
                    nums[i].setTextColor(Color.parseColor("#0b44c5"));
                    weeks[i].setTextColor(Color.parseColor("#0b44c5"));
                    lins[i].setVisibility(View.VISIBLE);
                } else {
                    lins[i].setVisibility(View.GONE);
                }
                // Month and day are zero-padded to two digits, so the header reads MM-dd.
                String monthStr = cld.get(Calendar.MONTH) + 1 >= 10 ? (cld.get(Calendar.MONTH) + 1) + "" : ("0" + (cld.get(Calendar.MONTH) + 1));
                String str = cld.get(Calendar.DAY_OF_MONTH) >= 10 ? cld.get(Calendar.DAY_OF_MONTH) + "" : ("0" + cld.get(Calendar.DAY_OF_MONTH));
                nums[i].setText(monthStr + "-" + str);

                RelativeLayout yRel = new RelativeLayout(context);
                RelativeLayout.LayoutParams llrelp = new RelativeLayout.LayoutParams(screenWidth / 8, scheduleContentH);
                yRel.setLayoutParams(llrelp);
                RelativeLayout.LayoutParams rlp;
                for (int j = 1; j <= periods.size(); j++) {
                    // Thin 2 px lines mark the bottom of every period except 4 and 8, which get
                    // the thicker 4 px lines drawn below. Those two thick lines are drawn even
                    // when there are fewer than 8 periods.
                    if (j != 4 && j != 8) {
                        View viewLin = new View(context);
                        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
                        rlp.topMargin = periodHeight * j - 2;
                        viewLin.setLayoutParams(rlp);
                        viewLin.setBackgroundColor(Color.parseColor("#eeeeee"));
                        yRel.addView(viewLin);
                    }
                }
                View viewLin1 = new View(context);
                rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 4);
                rlp.topMargin = periodHeight * 4 - 4;
                viewLin1.setLayoutParams(rlp);
                viewLin1.setBackgroundColor(Color.parseColor("#cccccc"));
                yRel.addView(viewLin1);

                View viewLin2 = new View(context);
                rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 4);
                rlp.topMargin = periodHeight * 8 - 4;
                viewLin2.setLayoutParams(rlp);
                viewLin2.setBackgroundColor(Color.parseColor("#cccccc"));
                yRel.addView(viewLin2);

                // Lessons are matched to this day by comparing their date string with the day
                // formatted as yyyy-MM-dd, so lesson dates must use the same format.
                String time = ymd.format(cld.getTime());
                for (int j = 0; j < lessons.size(); j++) {
                    Lesson lesson = lessons.get(j);
                    if (lesson.getDate().equals(time)) {
                        Date sd = null;
                        Date ed = null;
                        try {
                            // Period numbers are 1-based indexes into periods. The block runs from
                            // the start of period getStaNum to the end of period getEndNum.
                            sd = ymdhm.parse(lesson.getDate() + " " + periods.get(lesson.getStaNum() - 1).getStartTime());
                            ed = ymdhm.parse(lesson.getDate() + " " + periods.get(lesson.getEndNum() - 1).getEndTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar sdc = Calendar.getInstance();
                        Calendar edc = Calendar.getInstance();
                        sdc.setTime(sd);
                        edc.setTime(ed);
                        TextView lessonTv = new TextView(context);
                        lessonTv.setAlpha(0.9f);
                        // Compares now with the block's start and end, both ends inclusive. Ended,
                        // in-progress and upcoming lessons each get their own background.
                        if (now2.getTime().getTime() > edc.getTime().getTime()) {
                            // 设置本课已上过的样式
                            lessonTv.setBackgroundResource(R.drawable.tv_before_selector);
                        } else if (now2.getTime().getTime() >= sdc.getTime().getTime() && now2.getTime().getTime() <= edc.getTime().getTime()) {
                            // 设置本课正在上的样式
                            lessonTv.setBackgroundResource(R.drawable.tv_curr_selector);
                        } else {
                            // 设置本课还没有上的样式
                            lessonTv.setBackgroundResource(R.drawable.tv_after_selector);
                        }
                        lessonTv.setGravity(Gravity.CENTER_HORIZONTAL);
                        lessonTv.setTextSize(12);
                        lessonTv.setTextColor(Color.WHITE);
                        lessonTv.setEllipsize(TextUtils.TruncateAt.END);
                        // The block spans its periods minus 8 px and starts 2 px below its first
                        // row. For example, periods 3 to 4 with a periodHeight of 105 give a
                        // height of 202 and a top margin of 212.
                        int l = lesson.getEndNum() - lesson.getStaNum() + 1;
                        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, l * periodHeight - 8);
                        rlp.setMargins(2, (lesson.getStaNum() - 1) * periodHeight + 2, 2, 4);
                        lessonTv.setPadding(5, 5, 5, 5);
                        Course mCourse = null;
                        // Course and classroom are found by id with a linear scan, and the last
                        // match wins. If nothing matches, an error text appears in both the block
                        // and the dialog.
                        for (int k = 0; k < courses.size(); k++) {
                            if (courses.get(k).getCourseId().equals(lesson.getCourseId())) {
                                mCourse = courses.get(k);
                            }
                        }
                        ClassRoom mClassRoom = null;
                        for (int k = 0; k < classRooms.size(); k++) {
                            if (classRooms.get(k).getClassRoomId().equals(lesson.getClassRoomId())) {
                                mClassRoom = classRooms.get(k);
                            }
                        }
                        final Course finalMCourse = mCourse;
                        final ClassRoom finalMClassRoom = mClassRoom;
                        lessonTv.setText((mCourse != null ? mCourse.getCourseName() : "错误数据(请手动同步数据)") + "\n" + (mClassRoom != null ? mClassRoom.getClassRoomName() : "错误数据(请手动同步数据)"));
                        lessonTv.setLayoutParams(rlp);
                        lessonTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog = detailedDialog(finalMCourse, finalMClassRoom);
                                dialog.show();
                            }
                        });
                        yRel.addView(lessonTv);
                    }
                }

                kecchengcontent.addView(yRel);
            }
            // The page view is added here and doubles as the pager key, which is why
            // isViewFromObject compares by identity and destroyItem removes the same view.
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
            // destroys and rebuilds all loaded pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
