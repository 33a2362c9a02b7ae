/*
 * Shows a teacher the activities of the current lesson, keeps them in step with the school server
 * and opens each row in a matching screen. onCreate picks the mode and calls syncAct. Its success
 * message (10) rebuilds the list and starts syncActInfo, whose success sets statsSynced and sends
 * 20 to rebuild with rates. Tab, filter and sync changes install a new ContentListAdapter, which
 * draws each Content in one of three row layouts and can release it through releaseAct. The screen
 * reads and writes the shared Course.current, Lesson.current and Content.current, so the first two
 * must be set before it starts.
 */
package cn.cyronex.iatt.education;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Act;
import cn.cyronex.iatt.education.bean.Content;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.ImageViewActivity;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a lesson's contents. The "state" extra picks the mode. "lesson" shows three tabs (index 0
 * before, 1 current, 2 after). "act" shows the children of Content.current. Any other value shows
 * the marking list, which is filled once both sync requests finish or one fails.
 */
@SuppressLint("NewApi")
public class ActListActivity extends AppCompatActivity implements View.OnClickListener {
    @InjectView(R.id.img_back) ImageView imgBack;
    @InjectView(R.id.subject_name) TextView subjectName;
    @InjectView(R.id.act_list) ListView lessonActList;
    /**
     * layouts, tabs and lines belong to the tab bar inside the scrolling list header, and the
     * arrays ending in 2 belong to the pinned copy in the activity layout. All six are
     * index-aligned (0 before, 1 current, 2 after), and onClick relies on that to restyle both
     * copies together.
     */
    private LinearLayout[] layouts;
    private LinearLayout[] layouts2;
    private TextView[] tabs;
    private TextView[] tabs2;
    private View[] lines;
    private View[] lines2;
    /**
     * Replaced, not refilled, whenever the shown list changes; onResume and message 30 only redraw
     * it.
     */
    private ContentListAdapter adapter;
    /**
     * The "state" extra; null is treated like any other non-matching value, i.e. marking mode.
     */
    private String state;
    private IatApplication iApp;
    private View headerView;
    @InjectView(R.id.lesson_header) LinearLayout lessonHeader;
    @InjectView(R.id.all_mark) ImageView allMark;
    /**
     * Receives the sync and release result codes; see MyHandler.
     */
    private Handler handler;
    private String lessonPath;
    public static String src;
    /**
     * Becomes true only after syncActInfo parses its response. Each adapter copies the value at
     * construction, so a new adapter must be built before rates replace "—".
     */
    private boolean statsSynced;
    /**
     * Read from the "isSy" extra and used only for the adapter built in act state, which starts no
     * sync of its own.
     */
    private boolean parentStatsSynced;
    /**
     * The list chosen in lesson state: 1 before, 2 current, 3 after (the tabs), 4 the "mark" filter.
     * Messages 10 and 20 rebuild this list.
     */
    private int listType = 2;
    /**
     * The paper whose questions "act" state lists, kept from Content.current at start; null in the
     * other states. Content.current changes when a row opens another screen.
     */
    private Content paper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_list_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        // Directory of the lesson's downloaded files, used again for row and click paths. Building
        // it dereferences Course.current and Lesson.current.
        lessonPath = iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Lesson.current.getLessonId();
        Utils.makeDir(lessonPath);
        // Created before any request starts, because the request callbacks report back through it.
        handler = new MyHandler(this);

        // The mode string chooses the title here and the list setup below.
        state = getIntent().getStringExtra("state");
        parentStatsSynced = getIntent().getBooleanExtra("isSy", false);
        imgBack.setOnClickListener(this);
        allMark.setOnClickListener(this);

        if (state != null && state.equals("lesson")) {
            subjectName.setText(Course.current.getCourseName());
        } else if (state != null && state.equals("act")) {
            subjectName.setText("试卷");
        } else {
            subjectName.setText("批阅");
        }

        // Inflated without a parent. In lesson state it becomes a list header that scrolls away,
        // while lessonHeader is the pinned copy of the same tabs.
        headerView = LayoutInflater.from(this).inflate(R.layout.act_header, null);
        // An exception anywhere in this block is printed, and onCreate still goes on to set the
        // item click listener.
        try {
            tabs = new TextView[]{
                    (TextView) headerView.findViewById(R.id.before),
                    (TextView) headerView.findViewById(R.id.curr),
                    (TextView) headerView.findViewById(R.id.after)
            };
            tabs2 = new TextView[]{(TextView) findViewById(R.id.before2), (TextView) findViewById(R.id.curr2), (TextView) findViewById(R.id.after2)};
            lines = new View[]{headerView.findViewById(R.id.before_line), headerView.findViewById(R.id.curr_line), headerView.findViewById(R.id.after_line)};
            lines2 = new View[]{findViewById(R.id.before2_line), findViewById(R.id.curr2_line), findViewById(R.id.after2_line)};
            layouts2 = new LinearLayout[]{(LinearLayout) findViewById(R.id.bef_relayout2), (LinearLayout) findViewById(R.id.cur_relayout2), (LinearLayout) findViewById(R.id.aft_relayout2)};
            layouts = new LinearLayout[]{
                    (LinearLayout) headerView.findViewById(R.id.bef_relayout),
                    (LinearLayout) headerView.findViewById(R.id.cur_relayout),
                    (LinearLayout) headerView.findViewById(R.id.aft_relayout)
            };
            // Both copies of each tab share this activity as listener; onClick tells them apart by
            // identity.
            for(int i = 0; i < layouts.length; i++) {
                layouts[i].setOnClickListener(this);
                layouts2[i].setOnClickListener(this);
            }
            if (state != null && state.equals("lesson")) {
                allMark.setVisibility(View.VISIBLE);
                // With null data and isSelectable false, the header row is not clickable and
                // yields null from getItemAtPosition.
                lessonActList.addHeaderView(headerView, null, false);
                lessonActList.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem >= 0) {
                            lessonHeader.setVisibility(View.VISIBLE);
                        } else {
                            lessonHeader.setVisibility(View.GONE);
                        }
                    }
                });
                // Starts on the current tab (list type 2) with statsSynced still false, so rates
                // read "—" until message 20 rebuilds the list.
                adapter = new ContentListAdapter(this, Lesson.current.getCContents(iApp.getEachDBManager()), 2, statsSynced);
                lessonActList.setAdapter(adapter);
                // Begins the chain syncAct, message 10, syncActInfo, message 20.
                syncAct();
            } else if (state != null && state.equals("act")) {
                allMark.setVisibility(View.GONE);
                paper = Content.current;
                // Rows are the paper's children. List type 4 makes getView number them by
                // position, or label them all from the paper's unreleased state.
                adapter = new ContentListAdapter(this, Content.current.getContents(iApp.getEachDBManager()), 4, parentStatsSynced);
                lessonActList.setAdapter(adapter);
            } else {
                allMark.setVisibility(View.GONE);
                // No adapter is set yet. The list stays empty until message 20 (or -10) installs
                // the marking contents.
                syncAct();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One handler serves all modes. It routes a row by its file extension first, then by
        // content type and act type.
        lessonActList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the checks below, so it stays set to the clicked row even when no
                // screen opens.
                Content.current = (Content)(((ListView) parent).getItemAtPosition(position));
                // The header row gives null here and is ignored.
                if (Content.current != null) {
                    String name = Content.current.getData().getData();
                    Intent intent = null;
                    // Only these exact endings take this branch, so ".xlsx" and names ending in
                    // "pptx" fall to the next test. For example "plan.docx" ends with ".docx" and
                    // lands here.
                    if (name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".xls") || name.endsWith(".ppt") || name.endsWith(".pdf")) {
                        // The file must already be downloaded into the lesson directory, which
                        // getView starts for document rows. If it is not there, a toast is shown
                        // and nothing opens.
                        if (!new File(iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Lesson.current.getLessonId() + "/" + name).exists()) {
                            Toast.makeText(ActListActivity.this, "资料未下载，请检查网络连接！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Act type "2" opens ReaderActivity; any other act type opens
                        // FileReadActivity.
                        if(Lesson.current.getAct(iApp.getEachDBManager(), Content.current.getActId()).getActType().equals("2") ){
                            intent = new Intent(ActListActivity.this, ReaderActivity.class);
                        }else {
                            intent = new Intent(ActListActivity.this, FileReadActivity.class);
                        }
                    } else if (name.endsWith(".xlsx")||name.endsWith("pptx")) {
                        // FileDisplayActivity.show is given the full path and opens the file
                        // itself, so this branch returns without startActivity.
                        FileDisplayActivity.show(ActListActivity.this, iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Lesson.current.getLessonId() + "/" + name);
                        return;
                    } else {
                        // 试卷、试题
                        if (Content.current.getType().equals("4")) {
                            // For a paper whose act type is "2", this screen is reopened in "act"
                            // state. statsSynced is passed on so the child rows show rates only once
                            // lesson stats are synced.
                            if (Lesson.current.getAct(iApp.getEachDBManager(), Content.current.getActId()).getActType().equals("2")) {
                                intent = new Intent(ActListActivity.this, ActListActivity.class);
                                intent.putExtra("state", "act");
                                intent.putExtra("isSy", statsSynced);
                            } else {
                                intent = new Intent(ActListActivity.this, TestActivity.class);
                            }
                        } else if (Content.current.getType().equals("1")
                                && (Content.current.getData().getData().endsWith(".jpg") || Content.current.getData().getData().endsWith(".jpeg") || Content.current.getData().getData().endsWith(".png"))
                                && Content.current.getData().getType().equals("2")) {
                            if(Lesson.current.getAct(iApp.getEachDBManager(), Content.current.getActId()).getActType().equals("2")) {
                                intent = new Intent(ActListActivity.this, ImageViewActivity.class);
                                Bundle b = new Bundle();
                                // The full file path goes under the "file" key.
                                b.putString("file", lessonPath + "/" + Content.current.getData().getData());
                                intent.putExtras(b);
                            }else{
                                intent = new Intent(ActListActivity.this, ActActivity.class);
                                intent.putExtra("path", iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Lesson.current.getLessonId());
                            }
                        } else {
                            // Every remaining content type opens ActActivity with the lesson
                            // directory as "path".
                            intent = new Intent(ActListActivity.this, ActActivity.class);
                            intent.putExtra("path", iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Lesson.current.getLessonId());
                        }
                    }
                    // Every branch that reaches this line has set intent.
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches a missing document into file; url is the name before the first dot, as getView
     * passes it. Both callbacks are empty, so nothing is redrawn, and the click handler simply
     * finds the file once it exists.
     */
    private void downFile(File file, String url) {
        MyHttpUtils.getInstance().downFile(url, file, iApp, new MyHttpUtils.OnListener() {

            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Picasso must be called on the main thread, so the loaded file is applied through
     * runOnUiThread. img is whatever view was passed at request time; the file is applied only if
     * img still shows it (getView tags img with its row's file), as a recycled view may not.
     */
    private void downImg(final ImageView img, final File file, String url) {
        MyHttpUtils.getInstance().downFile(url, file, iApp, new MyHttpUtils.OnListener() {

            @Override
            public void onSuccess(String s) {
                ActListActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!file.equals(img.getTag())) {
                            return;
                        }
                        Utils.setImgHight(img, iApp, file.getAbsolutePath());
                        Picasso.with(ActListActivity.this).load(file).into(img);
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Asks the server to release the act behind content. On success the returned "seq" is written
     * to the stored Act and to this same Content object, so the row can show its number without
     * reloading; message 30 does the redraw. optInt gives 0 when "seq" is missing. A JSON error is
     * only printed and sends nothing.
     */
    private void releaseAct(final Content content) {
        String url = String.format("http://%s/teacher/release?act_id=%s", iApp.getSchoolIp(), content.getActId());
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Lesson.current.getAct(iApp.getEachDBManager(), content.getActId()).setSeqNum(json.optInt("seq"),
                            iApp.getEachDBManager());
                    content.setSeqNum(json.optInt("seq"));
                    handler.sendEmptyMessage(30);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                // A failed request shows a toast through message -30, and the row keeps its
                // release button.
                handler.sendEmptyMessage(-30);
            }
        });
    }

    /**
     * Fetches the acts changed since the lesson's last sync time. An act the lesson already
     * contains, by Act's own equality, is updated from its JSON, and any other is added. A JSON
     * error sends no message, so stats are never requested and rates stay "—".
     */
    private void syncAct() {
        String url = String.format("http://%s/teacher/syncAct?lesson_id=%s&last_sync_time=%s",
                iApp.getSchoolIp(), Lesson.current.getLessonId(), Lesson.current.getLastSyncTime());
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing or empty "acts" array skips the loop but still stores the new sync
                    // time.
                    if (json.has("acts") && json.optJSONArray("acts").length() > 0) {
                        JSONArray actsArray = json.optJSONArray("acts");
                        for (int i = 0; i < actsArray.length(); i++) {
                            JSONObject actJson = actsArray.optJSONObject(i);
                            Act act = new Act(actJson, Lesson.current.getLessonId());
                            if (Lesson.current.getActs(iApp.getEachDBManager()).contains(act)) {
                                Lesson.current.getAct(iApp.getEachDBManager(), act.getActId()).updateCenterAct(
                                        actJson, iApp.getEachDBManager());
                            } else {
                                Lesson.current.addAct(act, iApp.getEachDBManager(), actJson);
                            }
                        }
                    }
                    // optLong gives 0 when "last_sync_time" is missing.
                    Lesson.current.setLastSyncTime(iApp.getEachDBManager(), json.optLong("last_sync_time"));
                    handler.sendEmptyMessage(10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-10);
            }
        });
    }

    /**
     * Fetches per-content statistics for the lesson. Each entry names an actId and a contentId.
     * The stats go to the act's own content when the ids match, and otherwise to the child content
     * with that id. Entries whose actId is not in the lesson are skipped.
     */
    private void syncActInfo() {
        String url = String.format("http://%s/teacher/statAct?lesson_id=%s", iApp.getSchoolIp(),
                Lesson.current.getLessonId());
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("acts") && json.optJSONArray("acts").length() > 0) {
                        JSONArray actArray = json.optJSONArray("acts");
                        for (int i = 0; i < actArray.length(); i++) {
                            JSONObject actJson = actArray.optJSONObject(i);
                            Act act = Lesson.current.getAct(iApp.getEachDBManager(), actJson.optString("actId"));
                            if (act != null) {
                                if (act.getContent().getContentId().equals(actJson.optString("contentId"))) {
                                    act.getContent().setMarkCnt(actJson.optInt("markCnt"));
                                    // Fractions become whole percents by truncation, but anything
                                    // strictly between 0 and 1 percent shows as 1, so a small
                                    // nonzero rate never reads 0. For example 0.004 gives 0.4 and
                                    // then 1, while 0.456 gives 45.6 and then 45. A missing key
                                    // gives NaN from optDouble, which fails the range test and
                                    // casts to 0.
                                    double replyp = actJson.optDouble("answerRate") * 100;
                                    act.getContent().setReplyRate((replyp > 0 && replyp < 1) ? 1 : (int)replyp);
                                    double scorep = actJson.optDouble("scoreRate") * 100;
                                    act.getContent().setScoreRate((scorep > 0 && scorep < 1) ? 1 : (int)scorep);
                                } else {
                                    // When the ids do not match the act itself, its child contents
                                    // are searched, e.g. the questions of a paper. A null list
                                    // skips the search.
                                    List<Content> contents = act.getContent().getContents(iApp.getEachDBManager());
                                    for(int j = 0; contents != null && j <contents.size(); j++){
                                        if (contents.get(j).getContentId().equals(actJson.optString("contentId"))) {
                                            contents.get(j).setMarkCnt(actJson.optInt("markCnt"));
                                            // Same percent rule as for the act's own content
                                            // above.
                                            double ap = actJson.optDouble("answerRate") * 100;
                                            contents.get(j).setReplyRate((ap > 0 && ap < 1) ? 1 : (int)ap);
                                            double sp = actJson.optDouble("scoreRate") * 100;
                                            contents.get(j).setScoreRate((sp > 0 && sp < 1) ? 1 : (int)sp);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Set before message 20 so the adapter built there shows rates.
                    statsSynced = true;
                    handler.sendEmptyMessage(20);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                // Failure uses the same code as syncAct's failure and is handled the same way.
                handler.sendEmptyMessage(-10);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.bef_relayout2:
            case R.id.cur_relayout2:
            case R.id.aft_relayout2:
            case R.id.bef_relayout:
            case R.id.cur_relayout:
            case R.id.aft_relayout:
                // Restyles all three tabs in both copies. The tapped index gets blue text and a
                // blue underline, the others grey text and a white underline, so the pinned and
                // scrolling bars always match.
                for(int i = 0; i < layouts.length; i++) {
                    boolean selected = layouts[i] == v || layouts2[i] == v;
                    tabs[i].setTextColor(Color.parseColor(selected ? "#4782e0" : "#626262"));
                    lines[i].setBackgroundColor(selected ? Color.parseColor("#4782e0") : Color.WHITE);
                    tabs2[i].setTextColor(Color.parseColor(selected ? "#4782e0" : "#626262"));
                    lines2[i].setBackgroundColor(selected ? Color.parseColor("#4782e0") : Color.WHITE);
                }
                // Maps the tapped index to listType 1 to 3 and its list, then installs a new
                // adapter carrying the current statsSynced.
                for(int i = 0; i < layouts.length; i++) {
                    if(layouts[i] == v || layouts2[i] == v) {
                        listType = i + 1;
                        if(i == 0) {
                            adapter = new ContentListAdapter(this, Lesson.current.getBContents(iApp.getEachDBManager()), 1, statsSynced);
                        } else if(i == 1) {
                            adapter = new ContentListAdapter(this, Lesson.current.getCContents(iApp.getEachDBManager()), 2, statsSynced);
                        } else if(i == 2) {
                            adapter = new ContentListAdapter(this, Lesson.current.getAContents(iApp.getEachDBManager()), 3, statsSynced);
                        } else {
                            break;
                        }
                        lessonActList.setAdapter(adapter);
                        break;
                    }
                }
                break;
            case R.id.all_mark:
                // Opens a popup filter menu. The arrow icon switches while the menu is open, and
                // the dismiss listener switches it back.
                allMark.setImageResource(R.drawable.act_shouqi);
                final View popupView = LayoutInflater.from(this).inflate(R.layout.act_choose_del, null, false);
                final PopupWindow popup = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                TextView all = (TextView) popupView.findViewById(R.id.all);
                TextView mark = (TextView) popupView.findViewById(R.id.mark);
                TextView beike = (TextView) popupView.findViewById(R.id.beike);

                all.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Undoes the negative top padding set by the mark filter and restores the
                        // scroll listener that shows the pinned tabs.
                        headerView.setPadding(0, 0, 0, 0);
                        lessonActList.setOnScrollListener(new AbsListView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                if (firstVisibleItem >= 0) {
                                    lessonHeader.setVisibility(View.VISIBLE);
                                } else {
                                    lessonHeader.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Back to the current list. Later sync messages rebuild whichever list
                        // listType names.
                        listType = 2;
                        adapter = new ContentListAdapter(ActListActivity.this, Lesson.current.getCContents(iApp.getEachDBManager()), 2, statsSynced);
                        lessonActList.setAdapter(adapter);
                        popup.dismiss();
                    }
                });

                mark.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Hides both tab bars: the pinned one is set to gone, and the list header
                        // is shifted up by its own measured height. The replacement scroll
                        // listener keeps the pinned bar hidden while scrolling.
                        lessonHeader.setVisibility(View.GONE);
                        headerView.setPadding(0, -headerView.getHeight(), 0, 0);
                        lessonActList.setOnScrollListener(new AbsListView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                lessonHeader.setVisibility(View.GONE);
                            }
                        });
                        // listType 4 makes later sync messages rebuild the mark list instead of a
                        // tab.
                        listType = 4;
                        adapter = new ContentListAdapter(ActListActivity.this, Lesson.current.getMarkContents(iApp.getEachDBManager()), 4, statsSynced);
                        lessonActList.setAdapter(adapter);
                        popup.dismiss();
                    }
                });

                beike.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        startActivity(new Intent(ActListActivity.this, CreateActActivity.class));
                        popup.dismiss();
                    }
                });

                // Focusable and outside-touchable, so a tap outside closes the popup and fires the
                // dismiss listener.
                popup.setFocusable(true);
                popup.setOutsideTouchable(true);
                popup.showAsDropDown(v);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Restores full window alpha and the arrow icon when the popup closes,
                        // whichever choice closed it.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        allMark.setImageResource(R.drawable.act_zhankai);
                    }
                });
                // Fades the screen to 0.8 alpha while the popup is open.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.8f;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when leaving a paper's contents, not when the screen is recreated (its new
        // onCreate reads the paper from Content.current again).
        if ("act".equals(state) && isFinishing()) {
            if (Content.current != null) {
                Content.current = null;
            }
        }
        // Drops pending sync and release messages, so no list is rebuilt for a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows on return, so Content values changed while another screen was open show. In
        // marking mode adapter is null until message 20 or -10.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 课时状态下当前选中的列表的内容
     */
    private List<Content> getListContents() {
        // 1 maps to before, 3 to after and 4 to the mark list; 2 and any other value give the
        // current list.
        return listType == 1 ? Lesson.current.getBContents(iApp.getEachDBManager()) : listType == 3 ? Lesson.current.getAContents(iApp.getEachDBManager())
                : listType == 4 ? Lesson.current.getMarkContents(iApp.getEachDBManager()) : Lesson.current.getCContents(iApp.getEachDBManager());
    }

    /**
     * Draws a fixed list of Content rows. With type 2, rows are numbered by each content's
     * sequence number; other types number by position, except under an unreleased paper. isSync
     * decides whether rate texts show numbers or "—". contents must not be null, since getCount
     * reads its size.
     */
    public class ContentListAdapter extends BaseAdapter {
        private Activity context;
        private List<Content> contents;
        private int type;
        /**
         * View-type ids must lie from 0 to getViewTypeCount() - 1, because ListView uses them to
         * choose which recycled views to hand back.
         */
        private static final int TYPE1 = 0;
        private static final int TYPE2 = 1;
        private static final int TYPE3 = 2;
        private boolean isSync;

        public ContentListAdapter(Activity context, List<Content> contents, int type, boolean isSync) {
            this.context = context;
            this.contents = contents;
            this.type = type;
            this.isSync = isSync;
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts, matching TYPE1 to TYPE3. A recycled convertView always comes from the
            // same type, so its tag holds the right holder.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in this order. Text content (data type "1", non-blank data, not a paper)
            // uses TYPE3, an image name with data type "2" uses TYPE2, and papers and everything
            // else use TYPE1. For example a paper (type "4") is always TYPE1, and a question with
            // data type "2" and "q1.png" is TYPE2.
            int viewType = 0;
            Content ref = contents.get(position);
            if (ref.getData().getType().equals("1") && ref.getData().getData() != null && !TextUtils.isEmpty(ref.getData().getData().trim()) && !ref.getType().equals("4")) {
                viewType = TYPE3;
            } else if ((ref.getData().getData().endsWith(".jpg") || ref.getData().getData().endsWith(".jpeg") || ref.getData().getData().endsWith(".png"))
                    && ref.getData().getType().equals("2") && !ref.getType().equals("4")) {
                viewType = TYPE2;
            } else {
                viewType = TYPE1;
            }
            return viewType;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // num is the row label and also drives the controls below. "未发布" shows a "发布" button
            // that calls releaseAct, "未下发" hides the rates, and a number shows them.
            String num = "";
            final Content content = contents.get(position);
            // Current tab: sequence -1 gives "未下发" and -2 gives "未发布". Anything else shows the
            // number itself, e.g. 3 gives "3".
            if (type == 2) {
                if (content.getSeqNum() != -1) {
                    if (content.getSeqNum() == -2) {
                        // 未发布
                        num = "未发布";
                    } else {
                        num = content.getSeqNum() + "";
                    }
                } else {
                    // 未下发
                    num = "未下发";
                }
            } else if(paper != null && paper.getType().equals("4") && paper.getSeqNum() < 0) {
                // 试卷中的题目沿用试卷的发布状态
                content.setSeqNum(paper.getSeqNum());
                // Only -1 gives "未下发"; any other negative value gives "未发布".
                if(paper.getSeqNum() == -1) {
                    num = "未下发";
                } else {
                    num = "未发布";
                }
            } else {
                // Elsewhere rows count from 1 by position, so position 0 shows "1", unless the
                // content itself has sequence -2.
                if (content.getSeqNum() != -2) {
                    num = (position + 1) + "";
                } else {
                    num = "未发布";
                }
            }
            ViewHolder1 h1 = null;
            ViewHolder2 h2 = null;
            ViewHolder3 h3 = null;
            int viewType = getItemViewType(position);
            // A fresh row inflates the layout for its type and keeps its holder in the tag. A
            // recycled row reuses that holder.
            if (convertView == null) {
                switch (viewType) {
                    case TYPE1:
                        convertView = LayoutInflater.from(context).inflate(R.layout.act_item1, null, false);
                        h1 = new ViewHolder1(convertView);
                        convertView.setTag(h1);
                        break;

                    case TYPE2:
                        convertView = LayoutInflater.from(context).inflate(R.layout.act_item2, null, false);
                        h2 = new ViewHolder2(convertView);
                        convertView.setTag(h2);
                        break;

                    case TYPE3:
                        convertView = LayoutInflater.from(context).inflate(R.layout.act_item3, null, false);
                        h3 = new ViewHolder3(convertView);
                        convertView.setTag(h3);
                        break;

                    default:
                        break;
                }
            } else {
                switch (viewType) {
                    case TYPE1:
                        h1 = (ViewHolder1) convertView.getTag();
                        break;
                    case TYPE2:
                        h2 = (ViewHolder2) convertView.getTag();
                        break;
                    case TYPE3:
                        h3 = (ViewHolder3) convertView.getTag();
                        break;
                    default:
                        break;
                }
            }
            // The status dot defaults to white and turns red when marks are pending (markCnt above
            // 0).
            int res = R.drawable.white_point_shape;
            switch (viewType) {
                case TYPE1:
                    // Paper row. The children's scores are summed for the title, and their reply
                    // and score rates are averaged with integer division. For example child score
                    // rates 50, 45 and 0 give 95 / 3 = 31. An empty paper gives 0 instead of
                    // dividing by zero, and any child with pending marks turns the dot red.
                    if (content != null && content.getType().equals("4")){
                        h1.replyRate1.setVisibility((num.equals("未发布")||num.equals("未下发")) ? View.GONE : View.VISIBLE);
                        List<Content> contents = content.getContents(iApp.getEachDBManager());
                        int totalScore=0;
                        for(int i=0;i<contents.size();i++){
                            totalScore += contents.get(i).getScore();
                        }
                        h1.numTitle1.setText(num + ". 【试卷】" + " (共" + totalScore + "分)");
                        List<Content> contents2 = content.getContents(iApp.getEachDBManager());
                        int sumReplyRate = 0;
                        int sumScoreRate = 0;
                        int sumMarkCnt = 0;
                        for(int i=0;i<contents2.size();i++){
                            sumReplyRate += contents2.get(i).getReplyRate();
                            sumScoreRate += contents2.get(i).getScoreRate();
                            sumMarkCnt += contents2.get(i).getMarkCnt();
                        }
                        int replyRate = contents2.size() == 0 ? 0 : sumReplyRate/contents2.size();
                        final int scoreRate = contents2.size() == 0 ? 0 : sumScoreRate/contents2.size();
                        h1.replyRate1.setText("回复率:" + (isSync ? replyRate + "%" : "—"));
                        if (num.equals("未发布")) {
                            h1.scoreRate1.setVisibility(View.VISIBLE);
                            h1.scoreRate1.setText("发布");
                            h1.scoreRate1.setEnabled(true);
                            // Listeners are set again on every bind because row views are recycled
                            // between contents.
                            h1.scoreRate1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    releaseAct(content);
                                }
                            });
                        } else if (num.equals("未下发")) {
                            h1.scoreRate1.setVisibility(View.GONE);
                        } else {
                            h1.scoreRate1.setVisibility(View.VISIBLE);
                            h1.scoreRate1.setEnabled(true);
                            h1.scoreRate1.setText("得分率:" + (isSync ? scoreRate + "%" : "—"));
                            // Tapping the score rate sets Content.current to this paper and opens
                            // ActCountActivity with the averaged score rate in "gotRate".
                            h1.scoreRate1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Content.current = content;
                                    Intent intent = new Intent(context, ActCountActivity.class);
                                    intent.putExtra("gotRate", scoreRate);
                                    startActivity(intent);
                                }
                            });
                        }

                        h1.redPoint1.setVisibility(View.VISIBLE);
                        res = sumMarkCnt > 0 ? R.drawable.red_point_shape : res;
                        h1.redPoint1.setBackgroundResource(res);
                        h1.dataimg1.setImageResource(R.drawable.exam_icon);
                        h1.dataType1.setText("共" + content.getContents(iApp.getEachDBManager()).size() + "题");
                    } else if (content != null && content.getType().equals("1")) {
                        h1.replyRate1.setVisibility(View.GONE);
                        h1.redPoint1.setVisibility(View.GONE);
                        // A document not yet in the lesson directory is downloaded now, named by
                        // the part before the first dot, e.g. "plan.docx" gives "plan".
                        File file = new File(lessonPath + "/" + content.getData().getData());
                        if (!file.exists()) {
                            downFile(file, content.getData().getData().split("\\.")[0]);
                        }
                        h1.numTitle1.setText(num + ". 【下发资料】");
                        // Icon and label follow the extension, including the x forms that the
                        // click handler routes elsewhere.
                        if (content.getData().getData().endsWith(".doc") || content.getData().getData().endsWith(".docx")) {
                            h1.dataimg1.setImageResource(R.drawable.word_icon);
                            h1.dataType1.setText("word文档");
                        } else if (content.getData().getData().endsWith(".xls") || content.getData().getData().endsWith(".xlsx")) {
                            h1.dataimg1.setImageResource(R.drawable.excel_icon);
                            h1.dataType1.setText("excel文档");
                        } else if (content.getData().getData().endsWith(".ppt") || content.getData().getData().endsWith(".pptx")) {
                            h1.dataimg1.setImageResource(R.drawable.ppt_icon);
                            h1.dataType1.setText("ppt文档");
                        } else if (content.getData().getData().endsWith(".pdf")) {
                            h1.dataimg1.setImageResource(R.drawable.pdf_icon);
                            h1.dataType1.setText("pdf文档");
                        }

                        if (num.equals("未发布")) {
                            h1.scoreRate1.setVisibility(View.VISIBLE);
                            h1.scoreRate1.setText("发布");
                            h1.scoreRate1.setEnabled(true);
                            h1.scoreRate1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    releaseAct(content);
                                }
                            });
                        } else {
                            h1.scoreRate1.setEnabled(false);
                            h1.scoreRate1.setVisibility(View.GONE);
                        }
                    }
                    break;

                case TYPE2:
                    // Content type "1" is material. It shows no dot and no reply rate, only the
                    // release button while unreleased.
                    if (content != null && content.getType().equals("1")) {
                        h2.numTitle2.setText(num + ". 【下发资料】");
                        h2.redPoint2.setVisibility(View.GONE);
                        h2.replyRate2.setVisibility(View.GONE);
                        if (num.equals("未发布")) {
                            h2.scoreRate2.setVisibility(View.VISIBLE);
                            h2.scoreRate2.setText("发布");
                            h2.scoreRate2.setEnabled(true);
                            h2.scoreRate2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    releaseAct(content);
                                }
                            });
                        } else {
                            h2.scoreRate2.setEnabled(false);
                            h2.scoreRate2.setVisibility(View.GONE);
                        }
                    } else if (content != null && content.getType().equals("2")) {
                        // Choice question. A nonzero score marks it as graded, and "1" from
                        // getAllowMult means multiple choice. A zero score is shown as a survey
                        // with no dot and no rates.
                        if (content.getScore() != 0) {
                            if (content.getAllowMult().equals("1")) {
                                h2.numTitle2.setText(num + ". 【多选题】  (" + content.getScore() + "分)");
                            } else {
                                h2.numTitle2.setText(num + ". 【单选题】  (" + content.getScore() + "分)");
                            }
                            h2.redPoint2.setVisibility(View.VISIBLE);
                            res = content.getMarkCnt() > 0 ? R.drawable.red_point_shape : res;
                            h2.redPoint2.setBackgroundResource(res);
                            h2.replyRate2.setVisibility((num.equals("未发布") || num.equals("未下发")) ? View.GONE : View.VISIBLE);
                            if (num.equals("未下发")) {
                                h2.scoreRate2.setVisibility(View.GONE);
                            } else if(num.equals("未发布")) {
                                h2.scoreRate2.setVisibility(View.VISIBLE);
                                h2.scoreRate2.setText("发布");
                                h2.scoreRate2.setEnabled(true);
                                h2.scoreRate2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        releaseAct(content);
                                    }
                                });
                            } else {
                                h2.scoreRate2.setVisibility(View.VISIBLE);
                                h2.scoreRate2.setEnabled(false);
                                // A released graded row shows its score rate as disabled plain
                                // text, so tapping does nothing.
                                h2.scoreRate2.setText("得分率:" + (isSync ? content.getScoreRate() + "%" : "—"));
                            }
                        } else {
                            h2.numTitle2.setText(num + ". 【问卷调查】");
                            h2.replyRate2.setVisibility(View.GONE);
                            h2.redPoint2.setVisibility(View.GONE);
                            if (num.equals("未发布")) {
                                h2.scoreRate2.setVisibility(View.VISIBLE);
                                h2.scoreRate2.setText("发布");
                                h2.scoreRate2.setEnabled(true);
                                h2.scoreRate2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        releaseAct(content);
                                    }
                                });
                            } else {
                                h2.scoreRate2.setEnabled(false);
                                h2.scoreRate2.setVisibility(View.GONE);
                            }
                        }
                    } else if (content != null && content.getType().equals("3")) {
                        // Subjective question. The score is appended only when positive, and a
                        // zero score hides the dot and rates as for a survey.
                        h2.numTitle2.setText(num + ". 【主观题】" + (content.getScore() > 0 ? "  (" + content.getScore() + "分)" : ""));
                        if (content.getScore() != 0) {
                            h2.redPoint2.setVisibility(View.VISIBLE);
                            res = content.getMarkCnt() > 0 ? R.drawable.red_point_shape : res;
                            h2.redPoint2.setBackgroundResource(res);
                            h2.replyRate2.setVisibility((num.equals("未发布") || num.equals("未下发")) ? View.GONE : View.VISIBLE);
                            if (num.equals("未下发")) {
                                h2.scoreRate2.setVisibility(View.GONE);
                            } else if(num.equals("未发布")) {
                                h2.scoreRate2.setVisibility(View.VISIBLE);
                                h2.scoreRate2.setText("发布");
                                h2.scoreRate2.setEnabled(true);
                                h2.scoreRate2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        releaseAct(content);
                                    }
                                });
                            } else {
                                h2.scoreRate2.setVisibility(View.VISIBLE);
                                h2.scoreRate2.setEnabled(false);
                                h2.scoreRate2.setText("得分率:" + (isSync ? content.getScoreRate() + "%" : "—"));
                            }
                        } else {
                            h2.redPoint2.setVisibility(View.GONE);
                            h2.replyRate2.setVisibility(View.GONE);
                            if (num.equals("未发布")) {
                                h2.scoreRate2.setVisibility(View.VISIBLE);
                                h2.scoreRate2.setText("发布");
                                h2.scoreRate2.setEnabled(true);
                                h2.scoreRate2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        releaseAct(content);
                                    }
                                });
                            } else {
                                h2.scoreRate2.setEnabled(false);
                                h2.scoreRate2.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Every TYPE2 row shows its image. A placeholder is set first, then the tag
                    // records which file this view should show, so downImg can skip a view since
                    // recycled for another row. An existing file loads at once; a missing one is
                    // downloaded first.
                    File file2 = new File(lessonPath + "/" + content.getData().getData());
                    h2.contentImg2.setImageResource(R.drawable.pic_loading);
                    h2.contentImg2.setTag(file2);
                    if (file2.exists()) {
                        Utils.setImgHight(h2.contentImg2, iApp, file2.getAbsolutePath());
                        Picasso.with(context).load(file2).into(h2.contentImg2);
                    } else {
                        downImg(h2.contentImg2, file2, content.getData().getData().split("\\.")[0]);
                    }
                    // Set for every TYPE2 row; the branches above decide whether it is visible.
                    h2.replyRate2.setText("回复率:" + (isSync ? content.getReplyRate() + "%" : "—"));
                    break;

                case TYPE3:
                    // TYPE3 rows follow the TYPE2 rules for each content type, with the text data
                    // in place of an image.
                    if (content != null && content.getType().equals("1")) {
                        h3.replyRate3.setVisibility(View.GONE);
                        h3.redPoint3.setVisibility(View.GONE);
                        h3.numTitle3.setText(num + ". 【下发资料】");
                        if (num.equals("未发布")) {
                            h3.scoreRate3.setVisibility(View.VISIBLE);
                            h3.scoreRate3.setText("发布");
                            h3.scoreRate3.setEnabled(true);
                            h3.scoreRate3.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    releaseAct(content);
                                }
                            });
                        } else {
                            h3.scoreRate3.setEnabled(false);
                            h3.scoreRate3.setVisibility(View.GONE);
                        }
                    } else if (content != null && content.getType().equals("2")) {
                        if (content.getScore() != 0) {
                            if (content.getAllowMult().equals("1")) {
                                h3.numTitle3.setText(num + ". 【多选题】  (" + content.getScore() + "分)");
                            } else {
                                h3.numTitle3.setText(num + ". 【单选题】  (" + content.getScore() + "分)");
                            }
                            h3.redPoint3.setVisibility(View.VISIBLE);
                            res = content.getMarkCnt() > 0 ? R.drawable.red_point_shape : res;
                            h3.redPoint3.setBackgroundResource(res);
                            h3.replyRate3.setVisibility((num.equals("未发布") || num.equals("未下发")) ? View.GONE : View.VISIBLE);
                            if (num.equals("未下发")) {
                                h3.scoreRate3.setVisibility(View.GONE);
                            } else if(num.equals("未发布")) {
                                h3.scoreRate3.setVisibility(View.VISIBLE);
                                h3.scoreRate3.setText("发布");
                                h3.scoreRate3.setEnabled(true);
                                h3.scoreRate3.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        releaseAct(content);
                                    }
                                });
                            } else {
                                h3.scoreRate3.setVisibility(View.VISIBLE);
                                h3.scoreRate3.setEnabled(false);
                                h3.scoreRate3.setText("得分率:" + (isSync ? content.getScoreRate() + "%" : "—"));
                            }
                        } else {
                            h3.numTitle3.setText(num + ". 【问卷调查】");
                            h3.replyRate3.setVisibility(View.GONE);
                            h3.redPoint3.setVisibility(View.GONE);
                            if (num.equals("未发布")) {
                                h3.scoreRate3.setVisibility(View.VISIBLE);
                                h3.scoreRate3.setText("发布");
                                h3.scoreRate3.setEnabled(true);
                                h3.scoreRate3.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        releaseAct(content);
                                    }
                                });
                            } else {
                                h3.scoreRate3.setEnabled(false);
                                h3.scoreRate3.setVisibility(View.GONE);
                            }
                        }
                    } else if (content != null && content.getType().equals("3")) {
                        h3.numTitle3.setText(num + ". 【主观题】" + (content.getScore() > 0 ? "  (" + content.getScore() + "分)" : ""));
                        if (content.getScore() != 0) {
                            h3.redPoint3.setVisibility(View.VISIBLE);
                            res = content.getMarkCnt() > 0 ? R.drawable.red_point_shape : res;
                            h3.redPoint3.setBackgroundResource(res);
                            h3.replyRate3.setVisibility((num.equals("未发布") || num.equals("未下发")) ? View.GONE : View.VISIBLE);
                            if (num.equals("未下发")) {
                                h3.scoreRate3.setVisibility(View.GONE);
                            } else if(num.equals("未发布")) {
                                h3.scoreRate3.setVisibility(View.VISIBLE);
                                h3.scoreRate3.setText("发布");
                                h3.scoreRate3.setEnabled(true);
                                h3.scoreRate3.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        releaseAct(content);
                                    }
                                });
                            } else {
                                h3.scoreRate3.setVisibility(View.VISIBLE);
                                h3.scoreRate3.setEnabled(false);
                                h3.scoreRate3.setText("得分率:" + (isSync ? content.getScoreRate() + "%" : "—"));
                            }
                        } else {
                            h3.redPoint3.setVisibility(View.GONE);
                            h3.replyRate3.setVisibility(View.GONE);
                            if (num.equals("未发布")) {
                                h3.scoreRate3.setVisibility(View.VISIBLE);
                                h3.scoreRate3.setText("发布");
                                h3.scoreRate3.setEnabled(true);
                                h3.scoreRate3.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        releaseAct(content);
                                    }
                                });
                            } else {
                                h3.scoreRate3.setEnabled(false);
                                h3.scoreRate3.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The text data itself is shown under the title when it is non-empty.
                    if (content != null && content.getData().getData().length() > 0) {
                        h3.str3.setText(content.getData().getData());
                    }
                    // A null content shows 0% here.
                    h3.replyRate3.setText("回复率:" + (isSync ? (content != null ? content.getReplyRate() : 0) + "%" : "—"));
                    break;

                default:
                    break;
            }
            return convertView;
        }

        /**
         * Holders look up each row layout's views once per inflated row. ButterKnife.inject fills
         * the annotated fields from the row view and fails if an id is missing.
         */
        class ViewHolder1 {
            @InjectView(R.id.numTitle1) TextView numTitle1;
            @InjectView(R.id.replyRate1) TextView replyRate1;
            @InjectView(R.id.scoreRate1) TextView scoreRate1;
            @InjectView(R.id.redPoint1) View redPoint1;
            @InjectView(R.id.dataType1) TextView dataType1;
            @InjectView(R.id.dataimg1) ImageView dataimg1;

            ViewHolder1(View view) {
                ButterKnife.inject(this, view);
            }
        }

        /**
         * Holder for act_item2 rows, which carry an image.
         */
        class ViewHolder2 {
            @InjectView(R.id.numTitle2) TextView numTitle2;
            @InjectView(R.id.replyRate2) TextView replyRate2;
            @InjectView(R.id.scoreRate2) TextView scoreRate2;
            @InjectView(R.id.redPoint2) View redPoint2;
            @InjectView(R.id.contentImg2) ImageView contentImg2;

            ViewHolder2(View view) {
                ButterKnife.inject(this, view);
            }
        }

        /**
         * Holder for act_item3 rows, which carry text data.
         */
        class ViewHolder3 {
            @InjectView(R.id.numTitle3) TextView numTitle3;
            @InjectView(R.id.replyRate3) TextView replyRate3;
            @InjectView(R.id.scoreRate3) TextView scoreRate3;
            @InjectView(R.id.redPoint3) View redPoint3;
            @InjectView(R.id.str3) TextView str3;

            ViewHolder3(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    //定义Handler对象,handleMessage根据不同的信息刷新列表
    private class MyHandler extends Handler{
        //定义弱引用实例
        private WeakReference<ActListActivity> activityWeakReference;
        public MyHandler(ActListActivity activity){
            //建立Handler与Activity之间的弱引用
            activityWeakReference=new WeakReference<ActListActivity>(activity);
        }
        /**
         * Codes: 10 act sync done, 20 stats done, 30 release done, -10 a sync request failed, -30
         * release failed.
         */
        @Override
        public void handleMessage(Message msg) {
            //判断弱引用为空或Activity已经被回收
            ActListActivity activity = activityWeakReference.get();
            if(activity==null)
                return;//弱引用若被回收,停止执行下面的操作
            //否则执行下面的操作
            switch (msg.what){
                case 10:
                    //互动同步完成
                    if ("lesson".equals(state)) {
                        // Rebuilds the list the user is viewing so newly synced acts show;
                        // statsSynced is still false here, so rates read "—".
                        adapter = new ContentListAdapter(ActListActivity.this, getListContents(), listType, statsSynced);
                        lessonActList.setAdapter(adapter);
                    }
                    // Stats are requested only after the act sync, so acts that sync just added
                    // can be matched; stats for unknown acts are skipped.
                    syncActInfo();
                    break;

                case 20:
                    //获取批阅互动信息
                    if ("lesson".equals(state)) {
                        adapter = new ContentListAdapter(ActListActivity.this, getListContents(), listType, statsSynced);
                    } else {
                        // Marking mode installs its first adapter here.
                        adapter = new ContentListAdapter(ActListActivity.this, Lesson.current.getMarkContents(iApp.getEachDBManager()), 4, statsSynced);
                    }
                    lessonActList.setAdapter(adapter);
                    break;

                case 30:
                    if (adapter != null) {
                        // Redraw only: releaseAct already set the new sequence number on the row's
                        // Content.
                        adapter.notifyDataSetChanged();
                    }
                    break;

                // Sync failures leave the list as it is, with rates still showing "—". Marking mode,
                // which has no list yet, shows the marks known locally.
                case -10:
                    if (!"lesson".equals(state)) {
                        adapter = new ContentListAdapter(ActListActivity.this, Lesson.current.getMarkContents(iApp.getEachDBManager()), 4, statsSynced);
                        lessonActList.setAdapter(adapter);
                    }
                    break;

                case -30:
                    Toast.makeText(ActListActivity.this, "互动发布失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }
}
