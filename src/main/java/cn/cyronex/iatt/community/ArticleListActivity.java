/*
 * Shows a team's articles, or its questions when the intent's aqtype extra is "quiz", as a paged
 * list fetched from the school server. It offers all, my, favorite and local tabs, a keyword
 * search and a sort popup. Each tab, search or sort change clears the static articles list, sets
 * page to 1 and calls syncArticleList. That call merges the response into the list without
 * duplicates and reports to MyHandler, which hides the progress bar and decides whether the
 * load-more footer stays. The local tab reads the database through Team.current instead of the
 * network. Long-pressing an entry created by the signed-in teacher offers deletion through a
 * separate request.
 */
package cn.cyronex.iatt.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Article;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.utils.MyHttpUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章列表界面
 *
 */
public class ArticleListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These fields are filled by ArticleListActivity$$ViewInjector during ButterKnife.inject in
     * onCreate. They are package-private so that the injector can assign them, and they stay null
     * until that call.
     */
    @InjectView(R.id.img_back)
    ImageView backButton;
    //发布文章
    @InjectView(R.id.add_article)
    ImageView addArticleButton;
    //文章列表
    @InjectView(R.id.article_listview)
    ListView articleListView;
    //进度条
    @InjectView(R.id.article_progressBar)
    ProgressBar articleProgressBar;
    //选择title
    @InjectView(R.id.article_choose_title)
    LinearLayout chooseTitleLayout;
    /**
     * Formats article times as yyyy-MM-dd HH:mm. The adapter cuts fixed substrings out of this
     * text, so changing the pattern changes which part each row shows.
     */
    private SimpleDateFormat ymdhm;
    /**
     * Holds the tab labels of the pinned bar, plus load, the footer's load-more text. load is only
     * assigned late in onCreate, after initView.
     */
    private TextView my, favorite, local, load, all;
    /**
     * Holds the same four tab labels inside the list header. Every tab click recolors both copies
     * so that the two bars always agree.
     */
    private TextView my2, favorite2, local2, all2;
    /**
     * Underlines of the pinned tabs. The selected tab takes the title color and the rest turn
     * white.
     */
    private View myLine, favoriteLine, localLine, allLine;
    /**
     * Underlines of the header tabs, kept in step with the pinned ones.
     */
    private View all2Line, my2Line, favorite2Line, local2Line;
    /**
     * List header, inflated in initView and added to the list in onCreate. While it is on screen,
     * the pinned chooseTitleLayout is hidden.
     */
    private View headView;
    /**
     * Local tab containers of both bars, hidden together when questions are shown.
     */
    private View localLayout, localLayout2;
    private EditText serachEdittext;
    private ImageView serachBtn;
    /**
     * MyHandler instance that receives result codes from the request callbacks: 0 means the list
     * loaded, -1 the list failed, -2 the delete failed and 1 the delete succeeded.
     */
    private Handler handler;
    private IatApplication iApp;
    /**
     * Tab code sent as the own parameter: "1" all, "2" my, "3" favorite. "4" marks the local tab,
     * which is never requested from the server and makes the adapter hide the counters.
     */
    private String type;
    /**
     * 1-based page number. It is reset to 1 on any tab, search or sort change and advanced by the
     * footer.
     */
    private int page;
    /**
     * Keyword sent with each request. It starts empty in onCreate and then mirrors the search
     * field.
     */
    private String search;
    /**
     * Sort popup triggers in both bars. They are disabled on the local tab, and their icon is
     * swapped while the popup is open.
     */
    private ImageView zhankai, zhankai2;
    /**
     * Sort code sent as orderKey, one value from "1" to "5" per popup option. It starts as "1".
     */
    private String order;
    private ArticleListAdapter adapter;
    /**
     * The aqtype extra from the starting intent. The value "quiz" switches requests to QUESTION
     * and hides the local tabs, the abstracts and the zan counters and sort option.
     */
    private String aqType;
    /**
     * Shared list that the adapter reads directly. It is static and public, created in onCreate
     * and set to null in onDestroy, so it is only usable while an instance is alive.
     */
    public static List<Article> articles;
    public static int refresh;//0标识初次,1标识刷新列表重新加载,2标识刷新列表eachItem
    /**
     * Delete confirmation, rebuilt on every qualifying long press.
     */
    private Dialog deleteDialog;

    /**
     * 删除一篇文章
     *
     * @param url
     */
    private void deleteArticle(String url, final Article article) {
        // Sends the prepared articleOpt request. On success it removes the entry from articles by
        // Article's equals and posts 1 so that the handler redraws the list. On failure it posts
        // -2 and leaves the list untouched.
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {

                handler.sendEmptyMessage(-2);
            }

            @Override
            public void onSuccess(String msg) {

                if (articles.contains(article)) {
                    articles.remove(article);
                }
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Wires both tab bars: the header copy comes from article_head and the pinned copy from the
     * activity layout. Every tab container, both zhankai icons and the search button route to
     * onClick. This must run after setContentView and before onCreate adds headView to the list.
     */
    private void initView() {


        // Inflated without a parent because ListView.addHeaderView supplies the layout parameters
        // later.
        headView = LayoutInflater.from(this).inflate(R.layout.article_head, null);
        headView.findViewById(R.id.all2_layout).setOnClickListener(this);
        headView.findViewById(R.id.my2_layout).setOnClickListener(this);
        headView.findViewById(R.id.favorite2_layout).setOnClickListener(this);
        localLayout2 = headView.findViewById(R.id.local2_layout);
        localLayout2.setOnClickListener(this);
        headView.findViewById(R.id.zhankai2).setOnClickListener(this);

        all2Line = headView.findViewById(R.id.all2_line);
        my2Line = headView.findViewById(R.id.my2_line);
        favorite2Line = headView.findViewById(R.id.favorite2_line);
        local2Line = headView.findViewById(R.id.local2_line);

        all2 = (TextView) headView.findViewById(R.id.all2);
        my2 = (TextView) headView.findViewById(R.id.my2);
        favorite2 = (TextView) headView.findViewById(R.id.favorite2);
        local2 = (TextView) headView.findViewById(R.id.local2);
        zhankai2 = (ImageView) headView.findViewById(R.id.zhankai2);


        serachEdittext = (EditText) findViewById(R.id.serach_edittext);
        serachBtn = (ImageView) findViewById(R.id.serach_btn);


        findViewById(R.id.all_layout).setOnClickListener(this);
        findViewById(R.id.my_layout).setOnClickListener(this);
        findViewById(R.id.favorite_layout).setOnClickListener(this);
        localLayout = findViewById(R.id.local_layout);
        localLayout.setOnClickListener(this);
        findViewById(R.id.zhankai).setOnClickListener(this);
        serachBtn.setOnClickListener(this);

        allLine = findViewById(R.id.all_line);
        myLine = findViewById(R.id.my_line);
        favoriteLine = findViewById(R.id.favorite_line);
        localLine = findViewById(R.id.local_line);

        all = (TextView) findViewById(R.id.all);
        my = (TextView) findViewById(R.id.my);
        favorite = (TextView) findViewById(R.id.favorite);
        local = (TextView) findViewById(R.id.local);
        zhankai = (ImageView) findViewById(R.id.zhankai);

        if (aqType != null && aqType.equals("quiz")) {//当显示问答时，隐藏本地

            localLayout.setVisibility(View.GONE);
            localLayout2.setVisibility(View.GONE);
        }
        // Only afterTextChanged acts. Because search always mirrors the field, the search button
        // never needs to read the field itself.
        serachEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                search = serachEdittext.getText().toString();
            }
        });

    }

    /**
     * 同步文章列表
     */
    private void syncArticleList() {
        // Builds the query from the current page, type, search and order fields, so callers set
        // those first; a sort click, for example, sets order and page = 1 before calling. Values
        // are inserted as-is through %s, so an int page of 2 becomes page=2.
        String url = String.format("http://%s/teacher/articleList?teamId=%s&page=%s&type=%s&keyword=%s&own=%s&orderKey=%s",
                iApp.getSchoolIp(),
                Team.current.getTeamId(),
                page,
                (aqType != null && aqType.equals("quiz")) ? "QUESTION" : "ARTICLE",
                search,
                type,
                order
        );

        // The fetch outcome reaches MyHandler as a message: -1 on failure, or 0 with the raw
        // response on success.
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onSuccess(String msg) {

                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // This local page shadows the page field and holds only this response's
                    // entries, so the shared list is only touched inside the runnable below.
                    final List<Article> page = new ArrayList<>();
                    // A missing or empty articles array leaves page empty. The handler still runs
                    // in that case and hides the footer, because fewer than 20 entries came back.
                    if (jsonObject.has("articles") && jsonObject.optJSONArray("articles").length() > 0) {
                        JSONArray artArray = jsonObject.optJSONArray("articles");
                        for (int i = 0; i < artArray.length(); i++) {
                            JSONObject artObject = artArray.optJSONObject(i);
                            // Each entry is tagged with the current team's ID. Labels, when
                            // present, are reduced to their title strings in server order.
                            Article article = new Article(artObject, Team.current.getTeamId());
                            if (artObject.has("labels") && artObject.optJSONArray("labels").length() > 0) {
                                JSONArray labJsonArray = artObject.optJSONArray("labels");
                                List<String> itemLabels = new ArrayList<>();
                                for (int j = 0; j < labJsonArray.length(); j++) {
                                    itemLabels.add(labJsonArray.optJSONObject(j).optString("title"));
                                }
                                article.setLabels(itemLabels);
                            }
                            page.add(article);
                        }
                    }
                    // The adapter's list is changed on the UI thread, and the list told at once: a layout
                    // pass between a change made on this thread and the notify would throw.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Entries already in the list by Article's equals are skipped. A
                            // repeat fetch, such as the refresh in onResume, therefore adds only
                            // new entries.
                            for (Article article : page) {
                                if (!articles.contains(article)) {
                                    articles.add(article);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Resets the unread count of the kind shown (questions or articles) after every
                    // successful fetch, whether or not it returned any.
                    if (aqType != null && aqType.equals("quiz")) Team.current.setQuizCnt(0); else Team.current.setArtCnt(0);
                    // Carries the full response text so that the handler can count this page's
                    // entries.
                    Message mes = new Message();
                    mes.obj = msg;
                    mes.what = 0;
                    handler.sendMessage(mes);

                } catch (Exception ex) {

                    // A parse failure is only logged. No message is sent, so the handler does not
                    // run for this fetch.
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Header and pinned IDs share cases, so each tab behaves the same whichever bar is tapped.
        switch (v.getId()) {
            // All tab: highlights all and all2, greys the other three in each bar, then clears the
            // list and fetches page 1 with type "1". The footer is re-enabled because the local
            // tab disables it.
            case R.id.all_layout:
            case R.id.all2_layout:
                all2.setTextColor(getResources().getColor(R.color.title_back_ground));
                all2Line.setBackgroundColor(getResources().getColor(R.color.title_back_ground));
                my2.setTextColor(getResources().getColor(R.color.dimgrey));
                my2Line.setBackgroundColor(getResources().getColor(R.color.white));
                favorite2.setTextColor(getResources().getColor(R.color.dimgrey));
                favorite2Line.setBackgroundColor(getResources().getColor(R.color.white));
                local2.setTextColor(getResources().getColor(R.color.dimgrey));
                local2Line.setBackgroundColor(getResources().getColor(R.color.white));

                all.setTextColor(getResources().getColor(R.color.title_back_ground));
                allLine.setBackgroundColor(getResources().getColor(R.color.title_back_ground));
                my.setTextColor(getResources().getColor(R.color.dimgrey));
                myLine.setBackgroundColor(getResources().getColor(R.color.white));
                favorite.setTextColor(getResources().getColor(R.color.dimgrey));
                favoriteLine.setBackgroundColor(getResources().getColor(R.color.white));
                local.setTextColor(getResources().getColor(R.color.dimgrey));
                localLine.setBackgroundColor(getResources().getColor(R.color.white));
                zhankai.setEnabled(true);
                zhankai2.setEnabled(true);
                articles.clear();//先清空
                articleProgressBar.setVisibility(View.VISIBLE);
                type = "1";
                page = 1;
                syncArticleList();
                // load is assigned in onCreate after initView, so these clicks rely on onCreate
                // having finished.
                load.setText("点击加载更多");
                load.setEnabled(true);
                break;
            // My tab: the same steps as the all tab, with type "2".
            case R.id.my_layout:
            case R.id.my2_layout:
                my2.setTextColor(getResources().getColor(R.color.title_back_ground));
                my2Line.setBackgroundColor(getResources().getColor(R.color.title_back_ground));
                all2.setTextColor(getResources().getColor(R.color.dimgrey));
                all2Line.setBackgroundColor(getResources().getColor(R.color.white));
                favorite2.setTextColor(getResources().getColor(R.color.dimgrey));
                favorite2Line.setBackgroundColor(getResources().getColor(R.color.white));
                local2.setTextColor(getResources().getColor(R.color.dimgrey));
                local2Line.setBackgroundColor(getResources().getColor(R.color.white));

                my.setTextColor(getResources().getColor(R.color.title_back_ground));
                myLine.setBackgroundColor(getResources().getColor(R.color.title_back_ground));
                all.setTextColor(getResources().getColor(R.color.dimgrey));
                allLine.setBackgroundColor(getResources().getColor(R.color.white));
                favorite.setTextColor(getResources().getColor(R.color.dimgrey));
                favoriteLine.setBackgroundColor(getResources().getColor(R.color.white));
                local.setTextColor(getResources().getColor(R.color.dimgrey));
                localLine.setBackgroundColor(getResources().getColor(R.color.white));
                zhankai.setEnabled(true);
                zhankai2.setEnabled(true);
                articles.clear();//先清空
                articleProgressBar.setVisibility(View.VISIBLE);
                type = "2";
                page = 1;
                syncArticleList();
                load.setText("点击加载更多");
                load.setEnabled(true);
                break;
            // Favorite tab: the same steps as the all tab, with type "3".
            case R.id.favorite_layout:
            case R.id.favorite2_layout:
                favorite2.setTextColor(getResources().getColor(R.color.title_back_ground));
                favorite2Line.setBackgroundColor(getResources().getColor(R.color.title_back_ground));
                all2.setTextColor(getResources().getColor(R.color.dimgrey));
                all2Line.setBackgroundColor(getResources().getColor(R.color.white));
                my2.setTextColor(getResources().getColor(R.color.dimgrey));
                my2Line.setBackgroundColor(getResources().getColor(R.color.white));
                local2.setTextColor(getResources().getColor(R.color.dimgrey));
                local2Line.setBackgroundColor(getResources().getColor(R.color.white));

                favorite.setTextColor(getResources().getColor(R.color.title_back_ground));
                favoriteLine.setBackgroundColor(getResources().getColor(R.color.title_back_ground));
                all.setTextColor(getResources().getColor(R.color.dimgrey));
                allLine.setBackgroundColor(getResources().getColor(R.color.white));
                my.setTextColor(getResources().getColor(R.color.dimgrey));
                myLine.setBackgroundColor(getResources().getColor(R.color.white));
                local.setTextColor(getResources().getColor(R.color.dimgrey));
                localLine.setBackgroundColor(getResources().getColor(R.color.white));
                zhankai.setEnabled(true);
                zhankai2.setEnabled(true);
                articles.clear();//先清空
                articleProgressBar.setVisibility(View.VISIBLE);
                type = "3";
                page = 1;
                syncArticleList();
                load.setText("点击加载更多");
                load.setEnabled(true);
                break;
            // Local tab: fills the list from the database without a request, so the progress bar
            // is not shown. Sorting is disabled, and the footer reads "no more" and ignores taps.
            case R.id.local_layout:
            case R.id.local2_layout:
                local2.setTextColor(getResources().getColor(R.color.title_back_ground));
                local2Line.setBackgroundColor(getResources().getColor(R.color.title_back_ground));
                all2.setTextColor(getResources().getColor(R.color.dimgrey));
                all2Line.setBackgroundColor(getResources().getColor(R.color.white));
                my2.setTextColor(getResources().getColor(R.color.dimgrey));
                my2Line.setBackgroundColor(getResources().getColor(R.color.white));
                favorite2.setTextColor(getResources().getColor(R.color.dimgrey));
                favorite2Line.setBackgroundColor(getResources().getColor(R.color.white));

                local.setTextColor(getResources().getColor(R.color.title_back_ground));
                localLine.setBackgroundColor(getResources().getColor(R.color.title_back_ground));
                all.setTextColor(getResources().getColor(R.color.dimgrey));
                allLine.setBackgroundColor(getResources().getColor(R.color.white));
                my.setTextColor(getResources().getColor(R.color.dimgrey));
                myLine.setBackgroundColor(getResources().getColor(R.color.white));
                favorite.setTextColor(getResources().getColor(R.color.dimgrey));
                favoriteLine.setBackgroundColor(getResources().getColor(R.color.white));
                zhankai.setEnabled(false);
                zhankai2.setEnabled(false);
                articles.clear();
                // Passes null as the keyword here, whereas the search case passes the typed
                // keyword.
                articles.addAll(Team.current.getArticles(iApp.getEachDBManager(), null));
                type = "4";
                adapter.notifyDataSetChanged();
                load.setText("没有更多文章");
                load.setEnabled(false);
                break;
            // A non-empty keyword filters the list and an empty one reloads everything. On the
            // local tab both cases read the database; elsewhere both go to the server from page 1.
            case R.id.serach_btn:
                if (search != null && !TextUtils.isEmpty(search)) {
                    articles.clear();
                    if (type != null && type.equals("4")) {
                        articles.addAll(Team.current.getArticles(iApp.getEachDBManager(), search));
                        adapter.notifyDataSetChanged();
                        // This break leaves the whole switch, which skips the server request
                        // below.
                        break;
                    }
                    articleProgressBar.setVisibility(View.VISIBLE);
                    page = 1;
                    syncArticleList();
                } else {
                    articles.clear();
                    if (type != null && type.equals("4")) {
                        articles.addAll(Team.current.getArticles(iApp.getEachDBManager(), null));
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    articleProgressBar.setVisibility(View.VISIBLE);
                    page = 1;
                    syncArticleList();
                }
                break;
            // Builds a fresh popup on every tap, highlights the current order in red, and gives
            // each option a listener that sets order, clears the list and refetches page 1.
            case R.id.zhankai:
            case R.id.zhankai2:
                zhankai.setImageResource(R.drawable.shouqi);
                zhankai2.setImageResource(R.drawable.shouqi);
                View view = LayoutInflater.from(this).inflate(R.layout.article_choose_del, null, false);
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final TextView zongheOrder = (TextView) view.findViewById(R.id.zonghe_order);
                final TextView timeOrder = (TextView) view.findViewById(R.id.time_order);
                final TextView favoriteOrder = (TextView) view.findViewById(R.id.favorite_order);
                final TextView commentOrder = (TextView) view.findViewById(R.id.comment_order);
                final TextView zanOrder = (TextView) view.findViewById(R.id.zan_order);

                if (aqType != null && aqType.equals("quiz")) {//当是问答是，隐藏点赞选项
                    zanOrder.setVisibility(View.GONE);
                }

                // The final else branch covers "5"; any other value would also highlight the
                // comment option.
                if (order.equals("1")) {
                    zongheOrder.setTextColor(Color.parseColor("#ea1616"));
                    timeOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    favoriteOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    commentOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    zanOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                } else if (order.equals("2")) {
                    timeOrder.setTextColor(Color.parseColor("#ea1616"));
                    zongheOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    favoriteOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    commentOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    zanOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                } else if (order.equals("3")) {
                    zanOrder.setTextColor(Color.parseColor("#ea1616"));
                    timeOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    favoriteOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    commentOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    zongheOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                } else if (order.equals("4")) {
                    favoriteOrder.setTextColor(Color.parseColor("#ea1616"));
                    timeOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    zongheOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    commentOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    zanOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                } else {
                    commentOrder.setTextColor(Color.parseColor("#ea1616"));
                    timeOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    favoriteOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    zongheOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                    zanOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                }

                // Options map to order codes: zongheOrder "1", timeOrder "2", zanOrder "3",
                // favoriteOrder "4", commentOrder "5".
                zongheOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zongheOrder.setTextColor(Color.parseColor("#ea1616"));
                        timeOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        favoriteOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        commentOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        zanOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        articles.clear();
                        articleProgressBar.setVisibility(View.VISIBLE);
                        order = "1";
                        page = 1;
                        syncArticleList();
                        // Dismissing the popup fires the dismiss listener, which undims the window
                        // and restores the icons.
                        popupWindow.dismiss();

                    }
                });

                timeOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeOrder.setTextColor(Color.parseColor("#ea1616"));
                        zongheOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        favoriteOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        commentOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        zanOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        articles.clear();
                        articleProgressBar.setVisibility(View.VISIBLE);
                        order = "2";
                        page = 1;
                        syncArticleList();
                        popupWindow.dismiss();
                    }
                });

                zanOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zanOrder.setTextColor(Color.parseColor("#ea1616"));
                        zongheOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        favoriteOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        commentOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        timeOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        articles.clear();
                        articleProgressBar.setVisibility(View.VISIBLE);
                        order = "3";
                        page = 1;
                        syncArticleList();
                        popupWindow.dismiss();
                    }
                });

                favoriteOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        favoriteOrder.setTextColor(Color.parseColor("#ea1616"));
                        zongheOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        zanOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        commentOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        timeOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        articles.clear();
                        articleProgressBar.setVisibility(View.VISIBLE);
                        order = "4";
                        page = 1;
                        syncArticleList();
                        popupWindow.dismiss();
                    }
                });

                commentOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commentOrder.setTextColor(Color.parseColor("#ea1616"));
                        zongheOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        favoriteOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        zanOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        timeOrder.setTextColor(getResources().getColor(R.color.dimgrey));
                        articles.clear();
                        articleProgressBar.setVisibility(View.VISIBLE);
                        order = "5";
                        page = 1;
                        syncArticleList();
                        popupWindow.dismiss();
                    }
                });

                // Focusable plus outside-touchable lets a tap outside or the back key close the
                // popup, and the dismiss listener runs either way.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(v);
                // Reverses the dimming below: restores alpha 1 and the zhankai icons.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        zhankai.setImageResource(R.drawable.zhankai);
                        zhankai2.setImageResource(R.drawable.zhankai);
                    }
                });
                // Dims the activity to 0.8 alpha while the popup is open.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.8f;
                getWindow().setAttributes(params);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: setContentView comes before inject and initView, articles is created
        // before the adapter, and page, type, search and order are set before the first
        // syncArticleList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplicationContext();
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        aqType = getIntent().getStringExtra("aqtype");
        articles = new ArrayList<>();
        handler = new MyHandler(this);
        page = 1;
        type = "1";
        search = "";
        order = "1";

        initView();
        // Adding is allowed for a team whose term ID is "CLAZZ" or equals the application's
        // current term. Any other term hides the button.
        if (!Team.current.getTermId().equals("CLAZZ") && !Team.current.getTermId().equals(iApp.getCurrTermId())) {
            addArticleButton.setVisibility(View.GONE);//在历史学期时，此按钮不可用
        } else {
            addArticleButton.setVisibility(View.VISIBLE);
        }
        // The adapter holds the same list object as the static articles, so every change to
        // articles shows after notifyDataSetChanged.
        adapter = new ArticleListAdapter(articles, this);
        articleListView.setAdapter(adapter);
        // First fetch of page 1. The progress bar shown next is hidden again by the handler.
        syncArticleList();
        articleProgressBar.setVisibility(View.VISIBLE);
        // With a header and a footer added, getItemAtPosition returns null for those two
        // positions, and the null check skips them.
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                refresh = 2;//点击跳转时，刷新该模块
                // Article.current hands the chosen entry to ArticleActivity, together with the tab
                // and aqtype extras.
                Article.current = (Article) parent.getItemAtPosition(position);
                if (Article.current != null) {
                    Intent itemIntent = new Intent(ArticleListActivity.this, ArticleActivity.class);
                    itemIntent.putExtra("type", type);
                    itemIntent.putExtra("aqtype", aqType);
                    startActivity(itemIntent);
                }
            }
        });
        // Only the creator, whose creator ID equals the last teacher ID, gets the delete dialog.
        // Returning true in every case consumes the press, so no item click follows.
        articleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Article article = (Article) parent.getItemAtPosition(position);
                if (article == null || !article.getCreaterId().equals(iApp.getLastTeaId())) {
                    return true;
                }
                // base_dialog is reused: ziliao becomes the cancel button, close becomes the
                // confirm button, and two other text views hold the title and the warning.
                deleteDialog = new Dialog(ArticleListActivity.this, R.style.Dialog_FS);
                View dview = LayoutInflater.from(ArticleListActivity.this).inflate(R.layout.base_dialog, null);
                TextView cancelButton = (TextView) dview.findViewById(R.id.ziliao);
                TextView subName = (TextView) dview.findViewById(R.id.sub_name);
                TextView classroom = (TextView) dview.findViewById(R.id.class_room);
                TextView teaName = (TextView) dview.findViewById(R.id.tea_name);
                TextView confirmButton = (TextView) dview.findViewById(R.id.close);
                subName.setText("删除文章");
                classroom.setText("确定删除该文章?删除后不可找回,请谨慎操作！");
                teaName.setVisibility(View.GONE);
                cancelButton.setText("取消");
                confirmButton.setText("确定");
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        deleteDialog.dismiss();
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is requested as an articleOpt call with optType forbid for this
                        // article's ID.
                        String url = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s",
                                iApp.getSchoolIp(),
                                article.getArticleId(),
                                "forbid"
                        );
                        deleteArticle(url, article);
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setContentView(dview);
                deleteDialog.setCanceledOnTouchOutside(true);
                deleteDialog.show();
                return true;
            }
        });
        // Footer load-more control. Each tap advances page by one and fetches that page, appending
        // it to the current list.
        View foot = LayoutInflater.from(this).inflate(R.layout.question_foot, null);
        load = (TextView) foot.findViewById(R.id.question_loading_tv);
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load.setText("加载中...");
                // For example, after the first load page is 1, so a tap requests page 2.
                page = page + 1;
                syncArticleList();
            }
        });
        articleListView.addFooterView(foot);
        articleListView.addHeaderView(headView);
        // Shows the pinned tab bar once the header at position 0 has scrolled off, meaning the
        // first visible index is 1 or more. It hides the bar while the header is on screen.
        articleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem >= 1) {

                    chooseTitleLayout.setVisibility(View.VISIBLE);
                } else {
                    chooseTitleLayout.setVisibility(View.GONE);
                }

            }
        });


        //空布局的显示
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        // The empty view is added to the list's parent so that it can take the list's place.
        // ListView shows it whenever the adapter holds no articles.
        ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.img);
        emptyImg.setBackgroundResource(R.drawable.empty_article);
        ((ViewGroup) articleListView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        articleListView.setEmptyView(emptyView);
    }

    @Override
    protected void onDestroy() {
        // Clears the static list, resets refresh and Team.current, and removes pending handler
        // messages so that no queued result is handled after destruction.
        super.onDestroy();
        if (articles != null) {
            articles.clear();
            articles = null;
        }
        refresh = 0;
        Team.current = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        // The list is redrawn on every return. A refresh value of 1 also refetches the current
        // page, and the merge skips duplicates.
        super.onResume();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        if (refresh == 1) {
            syncArticleList();
        }
    }


    /**
     * Adapter over the shared list. It reads the activity's aqType, type and ymdhm, so it belongs
     * inside this activity.
     */
    public class ArticleListAdapter extends BaseAdapter {
        private List<Article> articles;
        private Context context;
        private Calendar currDate;

        public ArticleListAdapter(List<Article> list, Context context) {

            this.articles = list;
            this.context = context;
            // currDate is fixed when the adapter is built, so "today" in getView means the day
            // this screen was created.
            currDate = Calendar.getInstance();
            currDate.setTime(Calendar.getInstance().getTime());
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {

            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Article article = articles.get(position);
            ViewHolder viewHolder = null;
            // Rows reuse convertView and keep their child views in a ViewHolder tag, so
            // findViewById only runs for newly inflated rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.article_item, null, false);
                viewHolder.creatorNameView = (TextView) convertView.findViewById(R.id.creater_name);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.article_title_tv);
                viewHolder.abstractView = (TextView) convertView.findViewById(R.id.article_abstract);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.article_time_tv);
                viewHolder.favoriteView = (TextView) convertView.findViewById(R.id.article_favorite);
                viewHolder.commentView = (TextView) convertView.findViewById(R.id.article_comment);
                viewHolder.fabulousView = (TextView) convertView.findViewById(R.id.article_fabulou);
                viewHolder.fabulousIconView = (ImageView) convertView.findViewById(R.id.article_fabulou_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (article != null) {

                viewHolder.creatorNameView.setText("作者:" + article.getCreaterNickname());//作者
                viewHolder.titleView.setText(article.getTitle());
                if (ArticleListActivity.this.aqType != null && ArticleListActivity.this.aqType.equals("quiz")) {
                    viewHolder.abstractView.setVisibility(View.GONE);
                } else {
                    viewHolder.abstractView.setText("摘要:" + article.getArticleAbstract());
                }

                // The shown time depends on currDate. The same day gives HH:mm through
                // substring(11), any other day in the same year gives MM-dd through substring(5,
                // 10), and other years give yyyy-MM-dd through substring(0, 10).
                Calendar date = Calendar.getInstance();
                date.setTime(new Date(article.getTime()));
                if (currDate.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
                    if (currDate.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
                        if (currDate.get(Calendar.DATE) == date.get(Calendar.DATE)) {
                            viewHolder.timeView.setText(ymdhm.format(new Date(article.getTime())).substring(11));
                        } else {
                            viewHolder.timeView.setText(ymdhm.format(new Date(article.getTime())).substring(5, 10));
                        }
                    } else {
                        viewHolder.timeView.setText(ymdhm.format(new Date(article.getTime())).substring(5, 10));
                    }
                } else {
                    viewHolder.timeView.setText(ymdhm.format(new Date(article.getTime())).substring(0, 10));
                }

                if (type.equals("4")) {//当选择本地时，隐藏相关赞、评论等内容

                    viewHolder.favoriteView.setVisibility(View.GONE);
                    viewHolder.commentView.setVisibility(View.GONE);
                    viewHolder.fabulousView.setVisibility(View.GONE);

                } else {
                    if (aqType != null && aqType.equals("quiz")) {//在问答时隐藏赞
                        viewHolder.fabulousView.setVisibility(View.GONE);
                        viewHolder.fabulousIconView.setVisibility(View.GONE);
                    } else {
                        viewHolder.fabulousView.setVisibility(View.VISIBLE);
                        viewHolder.fabulousIconView.setVisibility(View.VISIBLE);
                    }
                    // Counters are made visible again here because recycled rows may come from the
                    // local tab, where they were hidden.
                    viewHolder.favoriteView.setVisibility(View.VISIBLE);
                    viewHolder.commentView.setVisibility(View.VISIBLE);
                    viewHolder.favoriteView.setText(article.getFavoriteNum() + "");
                    viewHolder.commentView.setText(article.getCommentNum() + "");
                    viewHolder.fabulousView.setText(article.getFabulouNum() + "");
                }


            }

            return convertView;
        }

        /**
         * Cached child views of one row, stored as that row's tag.
         */
        private class ViewHolder {
            TextView creatorNameView;
            TextView titleView;
            TextView abstractView;
            TextView timeView;
            TextView favoriteView;
            TextView commentView;
            TextView fabulousView;//点赞
            ImageView fabulousIconView;
        }

    }

    /**
     * Created in onCreate, so it runs on the main thread. It ignores messages once the activity
     * has been collected, because it holds the activity only weakly.
     */
    private class MyHandler extends Handler {
        private WeakReference<ArticleListActivity> activityWeakReference;

        public MyHandler(ArticleListActivity activity) {

            activityWeakReference = new WeakReference<ArticleListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            ArticleListActivity container = activityWeakReference.get();
            if (container != null) {
                switch (msg.what) {

                    // On success it redraws the list and keeps the footer only when this response
                    // held 20 or more entries. For example, 20 entries leave the footer visible,
                    // while 7 or none hide it.
                    case 0:
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            adapter.notifyDataSetChanged();
                            if (jsonObject.optJSONArray("articles") == null || jsonObject.optJSONArray("articles").length() < 20) {
                                load.setVisibility(View.GONE);
                            } else {
                                load.setVisibility(View.VISIBLE);
                                load.setText("点击加载更多");
                            }
                            articleProgressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // After a failed load it hides the progress bar and resets the footer text so
                    // that the footer can be tapped again.
                    case -1:
                        Toast.makeText(ArticleListActivity.this, "文章列表加载失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        articleProgressBar.setVisibility(View.GONE);
                        load.setText("点击加载更多");
                        break;

                    case -2:
                        Toast.makeText(ArticleListActivity.this, "删除文章失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                    // The entry was already removed in deleteArticle, so only a redraw is needed
                    // here.
                    case 1:
                        Toast.makeText(ArticleListActivity.this, "文章删除成功！", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @OnClick({R.id.img_back, R.id.add_article})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.add_article:
                Intent editIntent = new Intent(ArticleListActivity.this, QuizArtEditActivity.class);
                editIntent.putExtra("state", (aqType != null && aqType.equals("quiz")) ? "quiz" : "art");
                startActivity(editIntent);
                break;
        }
    }
}
