/*
 * Shows one article or question with its web-rendered body, label and time lines, favourite and
 * like counters, and a two-level comment list. In onCreate the screen either uses the
 * Article.current the caller already set and fills itself through initView, or, when an art_id
 * extra is given, fetches the article in syncArticle and fills itself in initData once MyHandler
 * receives message 1. Network calls go through request or submitComment, whose callbacks post a
 * Message with a numeric code to MyHandler: positive codes apply the result to Article.current,
 * the shared comments list and the views, and negative codes show a failure toast.
 * CommentListAdapter renders top-level comments as groups and their replies as children, and
 * reports taps back through CommentResult, whose handlers build the server operation URLs. Local
 * articles (type "4") are read from the database and a cached html file, and can only be deleted.
 */
package cn.cyronex.iatt.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Article;
import cn.cyronex.iatt.community.bean.Comment;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.community.view.MyExpandableListView;
import cn.cyronex.iatt.community.view.MyWebView;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情页面
 */
public class ArticleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tapping it finishes the activity; see the img_back case in onClick.
     */
    @InjectView(R.id.img_back)//返回键
    ImageView imgBack;
    /**
     * initView gives it the delete icon when type is "4" and the quote icon otherwise, and onClick
     * branches on the same type check to either delete the local copy or open QuoteActivity.
     */
    @InjectView(R.id.quote)//引用图片(本地文章换成删除按钮)
    ImageView quote;

    /**
     * Both divider lines are hidden for local articles, together with the whole comment section.
     */
    @InjectView(R.id.linet)//文章分割线
    View lineTop;
    @InjectView(R.id.lineb)//评论分割线
    View lineBottom;

    /**
     * Only the onCreate path sets this heading text; initData leaves whatever the layout provides.
     */
    @InjectView(R.id.title_txt)//标题
    TextView titleTxt;
    @InjectView(R.id.article_title)//文章标题
    TextView articleTitle;

    /**
     * The prefix is 作者 only when aqType is exactly "art"; any other value, including a missing
     * aqType, shows 提问者.
     */
    @InjectView(R.id.creater_nickname)//作者/提问者呢称
    TextView createrNickname;
    /**
     * Shows a relative form of the article time: hour and minute for today, month-day plus time
     * for this year, full date for other years.
     */
    @InjectView(R.id.time)//时间
    TextView timeText;
    @InjectView(R.id.article_abstract1)//文章摘要
    TextView articleAbstract;
    /**
     * Filled either from a cached html string or from the img endpoint by data resource id, and
     * torn down in onDestroy.
     */
    @InjectView(R.id.article_wv)//文章内容
    MyWebView articleWebView;

    /**
     * Server articles show bracketed label titles; local articles show the stored label text from
     * the database as is.
     */
    @InjectView(R.id.labels)//标签
    TextView labelsText;

    /**
     * A grey count with the _p icon means the article is already favourited; a blue count with the
     * _n icon means it is not. Message 30 flips both together.
     */
    @InjectView(R.id.favorite_img)//收藏图片
    ImageView favoriteImg;
    @InjectView(R.id.favorite_num)//收藏数字
    TextView favoriteNum;
    /**
     * Hidden for questions. After a successful like (message 100) both like views are disabled so
     * they cannot send again from this screen.
     */
    @InjectView(R.id.fabulou_img)//点赞图片
    ImageView fabulouImg;
    @InjectView(R.id.fabulou_num)//点赞数字
    TextView fabulouNum;

    /**
     * Its title shows Article.current's comment count, which MyHandler raises on a new comment and
     * lowers on a deleted top-level one.
     */
    @InjectView(R.id.comment_list)//评论列表
    TextView commentListTitle;

    /**
     * Hidden for local articles, and for questions the current user asked or that are already
     * CLOSED.
     */
    @InjectView(R.id.comment)//评论按钮
    TextView commentButton;

    /**
     * Groups are top-level comments and children are their replies; group clicks are consumed so
     * only the adapter's more button expands a group.
     */
    @InjectView(R.id.comment_listview)//评论列表
    MyExpandableListView commentListView;

    /**
     * The same list instance is handed to CommentListAdapter, so MyHandler edits it in place and
     * then calls notifyDataSetChanged. It holds only top-level comments; replies hang off each
     * Comment's own getComments list.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    /**
     * Created in initView for non-local articles or in initData after a fetch; it stays null for
     * local articles, whose comment section is hidden.
     */
    private CommentListAdapter adapter;
    private IatApplication iApp;
    /**
     * dialog is reused by both the delete-comment and accept-answer prompts; its button listeners
     * dismiss whatever dialog the field holds when clicked, which is the one most recently shown.
     */
    private Dialog dialog, deleteDialog; //删除评论/采纳回复的dialog,删除本地文章的dialog

    /**
     * Inflated on the first comment or reply and reused afterwards, so the same EditText and send
     * button serve every later popup.
     */
    private View commentView = null;//回复的转场View
    private PopupWindow commentPopup = null;//回复的转场PopuoWindow
    private EditText comment_edit;//回复内容的输入框
    private TextView comment_send;//回复的发送按钮

    /**
     * Every network callback reports back through this handler, so it must exist before the first
     * request is sent.
     */
    private Handler handler;
    /**
     * Produces 16-character strings; the relative time display cuts them with fixed substring
     * offsets.
     */
    private SimpleDateFormat ymdhm;//日期时间格式化器
    /**
     * Captured once in onCreate, so the day used for the relative time display does not move while
     * the screen stays open.
     */
    private Calendar currDate;//当前日期
    /**
     * One folder per team under the user data path; saveArticle caches html here and local
     * articles are read back from here.
     */
    private File htmlFile;//本地html文件夹
    private String type, aqType, artId;//type为4表示本地文章,aqType表示art文章，quiz问答,artId文章ID
    /**
     * Rebuilt whenever page changes, since the page number is part of the query.
     */
    private String commentUri;//评论列表的地址
    /**
     * Starts at 1 and rises by one on each load-more tap; it is never reset while the screen
     * lives.
     */
    private int page = 1;//评论列表的页数[1,2,..]

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁定竖屏
        // Must follow setContentView so the @InjectView fields can be found in the inflated
        // layout.
        ButterKnife.inject(this);
        getSupportActionBar().hide();//隐藏顶部标题
        iApp = (IatApplication) getApplication();
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        type = getIntent().getStringExtra("type");
        aqType = getIntent().getStringExtra("aqtype");
        artId = getIntent().getStringExtra("art_id");
        // Created before any request is made so that network callbacks always have a handler to
        // post to.
        handler = new MyHandler(ArticleActivity.this);
        //本地文章/问答的html文件夹
        htmlFile = new File(iApp.getUserDataPath() + "/" + Team.current.getTeamId() + "/articleHtml");
        if (!htmlFile.exists()) {
            // Creates missing parent folders too, so the first visit for a team can write its
            // cache.
            htmlFile.mkdirs();
        }
        currDate = Calendar.getInstance();
        // Sets the calendar to the current moment; together with the line above this fixes today's
        // year, month and day for all time labels.
        currDate.setTime(Calendar.getInstance().getTime());

        // Without an art_id extra the caller has already put the article in Article.current, so
        // the screen is filled at once; with one, the article is fetched first and initData runs
        // when message 1 arrives.
        if (artId == null) {//未传入文章ID,直接显示当前文章
            // Built before initView because initView sends the first comment request with it, here
            // always for page 1.
            commentUri = String.format("http://%s/teacher/articleComment?articleId=%s&page=%s", iApp.getSchoolIp(), Article.current.getArticleId(), page);
            initView();//初始化界面
            articleTitle.setText("标题: " + Article.current.getTitle());
            // Questions have no abstract, so the abstract view is removed from layout and the
            // heading reads as a question.
            if (aqType != null && aqType.equals("quiz")) {
                articleAbstract.setVisibility(View.GONE);
                titleTxt.setText("问题详情");
            } else {
                articleAbstract.setText("摘要:" + Article.current.getArticleAbstract());
                titleTxt.setText("文章详情");
            }

            createrNickname.setText((aqType != null && aqType.equals("art")) ? "作者:" + Article.current.getCreaterNickname() : "提问者:" + Article.current.getCreaterNickname());
            //标签显示
            if (type != null && type.equals("4")) {
                // Reads the 'label' table row whose id equals the article id and shows its 'data'
                // column as stored, without the 标签 prefix; if no row matches, the view keeps its
                // layout text.
                Cursor cursor = iApp.getEachDBManager().rawQuery("label", new String[]{"data"}, "id = ?", new String[]{Article.current.getArticleId()}, null, null);
                if (cursor.moveToNext()) {
                    labelsText.setText(cursor.getString(0));
                }
                cursor.close();
            } else {
                // Each label is wrapped in brackets with a trailing space, so labels A and B give
                // "标签:[A] [B] "; a null list hides the view, while an empty list shows just the
                // prefix.
                if (Article.current.getLabels() != null) {
                    String str = "";
                    for (int i = 0; i < Article.current.getLabels().size(); i++) {
                        str += "[" + Article.current.getLabels().get(i) + "] ";
                    }
                    labelsText.setText("标签:" + str);
                } else {
                    labelsText.setVisibility(View.GONE);
                }
            }
            //时间显示
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(Article.current.getTime()));
            if (currDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                if (currDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                    if (currDate.get(Calendar.DATE) == cal.get(Calendar.DATE)) {
                        timeText.setText(ymdhm.format(new Date(Article.current.getTime())).substring(11));
                    } else {
                        timeText.setText(ymdhm.format(new Date(Article.current.getTime())).substring(5));
                    }
                } else {
                    timeText.setText(ymdhm.format(new Date(Article.current.getTime())).substring(5));
                }
            } else {
                timeText.setText(ymdhm.format(new Date(Article.current.getTime())).substring(0, 10));
            }

            // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
            WebSettings webSettings = articleWebView.getSettings();
            webSettings.setBuiltInZoomControls(true); // 显示放大缩小 controler
            webSettings.setSupportZoom(true); // 可以缩放
            webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
            // Lets local html without its own charset declaration decode as UTF-8.
            webSettings.setDefaultTextEncodingName("UTF-8");
            if (type != null && type.equals("4")) {
                // Local copies are named after the data value plus ".html". If the file is gone,
                // the page is loaded from the img endpoint, as for server articles.
                File file = new File(htmlFile, Article.current.getData() + ".html");
                if (file.exists()) {
                    // A null base URL means the cached html is rendered without a page origin for
                    // relative links.
                    articleWebView.loadDataWithBaseURL(
                            null, Utils.readFile(file.getAbsolutePath()), "text/html", "UTF-8", null);
                } else {
                    articleWebView.loadUrl(String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), Article.current.getData()));
                }
            } else {
                // Server articles and questions always render from the img endpoint by their data
                // resource id.
                articleWebView.loadUrl(String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), Article.current.getData()));
            }
            // A plain WebViewClient makes links open inside this WebView instead of handing them
            // to a browser app.
            articleWebView.setWebViewClient(new WebViewClient());
            articleWebView.setWebChromeClient(new WebChromeClient());
        } else {
            // The views stay unfilled until syncArticle's callback posts message 1 or -1.
            syncArticle();//同步文章
        }
    }

    //同步文章详情后初始化界面
    private void initData() {
        // Built from the freshly fetched article id, since Article.current was replaced in
        // syncArticle.
        commentUri = String.format("http://%s/teacher/articleComment?articleId=%s&page=%s", iApp.getSchoolIp(), Article.current.getArticleId(), page);
        // initData always treats the article as a server article: the quote icon and the favourite
        // and like listeners are set unconditionally.
        imgBack.setOnClickListener(this);
        quote.setOnClickListener(this);
        quote.setImageResource(R.drawable.yinyong);
        favoriteNum.setOnClickListener(this);//收藏/取消收藏
        favoriteImg.setOnClickListener(this);
        fabulouNum.setOnClickListener(this);//点赞
        fabulouImg.setOnClickListener(this);

        // Colours and icons follow the same convention as initView: flag 1 gives grey text and the
        // _p icon.
        if (Article.current.getIsfavorite() == 1) {
            favoriteNum.setTextColor(Color.parseColor("#707070"));
            favoriteImg.setImageResource(R.drawable.shoucang_p);
        } else {
            favoriteNum.setTextColor(Color.parseColor("#1296db"));
            favoriteImg.setImageResource(R.drawable.shoucang_n);
        }
        favoriteNum.setText(Article.current.getFavoriteNum() + "");
        if (Article.current.getIsfabulou() == 1) {
            fabulouNum.setTextColor(Color.parseColor("#707070"));
            fabulouImg.setImageResource(R.drawable.ding_p);
        } else {
            fabulouNum.setTextColor(Color.parseColor("#1296db"));
            fabulouImg.setImageResource(R.drawable.ding_n);
        }
        fabulouNum.setText(Article.current.getFabulouNum() + "");

        // Questions have no like counter, and the asker or anyone viewing a closed question cannot
        // add replies.
        if (aqType != null && aqType.equals("quiz")) {
            fabulouImg.setVisibility(View.GONE);
            fabulouNum.setVisibility(View.GONE);
            if (Article.current.getCreaterId().equals(iApp.getLastTeaId()) || Article.current.getState().equals("CLOSED")) {//自己的提问或已关闭的提问 隐藏回复按钮
                commentButton.setVisibility(View.GONE);
            }
        }

        // The wording switches between replies for questions and comments for articles, with the
        // count from Article.current.
        if (aqType != null && aqType.equals("quiz")) {
            commentListTitle.setText("回复列表(" + Article.current.getCommentNum() + ")");
            commentButton.setText("添加回复");
        } else {
            commentListTitle.setText("评论列表(" + Article.current.getCommentNum() + ")");
            commentButton.setText("添加评论");
        }
        commentButton.setOnClickListener(this);
        // These handlers match the ones built in initView; each turns an adapter tap into an
        // articleOpt request keyed by the comment's own id.
        adapter = new CommentListAdapter(comments, ArticleActivity.this, new CommentResult() {
            @Override
            public void onReply(Comment comment) {//回复
                if (comment != null) {
                    liveCommentEdit(ArticleActivity.this, commentButton, 2, comment);
                }
            }

            @Override
            public void onDel(final Comment comment, final int which) {//删除
                dialog = new Dialog(ArticleActivity.this, R.style.Dialog_FS);
                View view = LayoutInflater.from(ArticleActivity.this).inflate(R.layout.base_dialog, null);
                TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
                TextView sub_name = (TextView) view.findViewById(R.id.sub_name);
                TextView class_room = (TextView) view.findViewById(R.id.class_room);
                TextView tea_name = (TextView) view.findViewById(R.id.tea_name);
                TextView close = (TextView) view.findViewById(R.id.close);//确认删除
                sub_name.setText("删除评论");
                class_room.setText("确定删除该评论？");
                tea_name.setVisibility(View.GONE);
                ziliao.setText("取消");
                close.setText("确定");

                ziliao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (comment != null) {
                            // Deleting is the 'forbid' operation, with the comment's own id sent
                            // in the articleId parameter.
                            String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "forbid");
                            ArticleActivity.this.request(commentUri, 50, comment, which);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            @Override
            public void onAccept(final Comment comment) {//采纳
                dialog = new Dialog(ArticleActivity.this, R.style.Dialog_FS);
                View view = LayoutInflater.from(ArticleActivity.this).inflate(R.layout.base_dialog, null);
                TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
                TextView sub_name = (TextView) view.findViewById(R.id.sub_name);
                TextView class_room = (TextView) view.findViewById(R.id.class_room);
                TextView tea_name = (TextView) view.findViewById(R.id.tea_name);
                TextView close = (TextView) view.findViewById(R.id.close);//确认
                sub_name.setText("采纳答案");
                class_room.setText("确定设置该回复为最佳答案？");
                tea_name.setVisibility(View.GONE);
                ziliao.setText("取消");
                close.setText("确定");

                ziliao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (comment != null) {
                            String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "elite");//解析评论/回复的精品操作
                            ArticleActivity.this.request(commentUri, 60, comment, 0);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            @Override
            public void onTop(Comment comment) {//顶
                if (comment != null) {
                    if (comment.getTopState() == 1) {
                        Toast.makeText(ArticleActivity.this, "你已经顶过", Toast.LENGTH_SHORT).show();
                    } else if (comment.getTopState() == 2) {
                        Toast.makeText(ArticleActivity.this, "你已经踩过", Toast.LENGTH_SHORT).show();
                    } else {
                        if (aqType != null && aqType.equals("quiz")) {
                            if (Article.current.getState().equals("CLOSED")) {
                                Toast.makeText(ArticleActivity.this, "提问已关闭,不可操作", Toast.LENGTH_SHORT).show();
                            } else {
                                String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "praise");//解析评论/回复的顶操作
                                request(commentUri, 70, comment, 0);
                            }
                        } else {
                            String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "praise");//解析评论/回复的顶操作
                            request(commentUri, 70, comment, 0);
                        }
                    }
                }
            }

            @Override
            public void onLow(Comment comment) {//踩
                if (comment != null) {
                    if (comment.getTopState() == 1) {
                        Toast.makeText(ArticleActivity.this, "你已经顶过", Toast.LENGTH_SHORT).show();
                    } else if (comment.getTopState() == 2) {
                        Toast.makeText(ArticleActivity.this, "你已经踩过", Toast.LENGTH_SHORT).show();
                    } else {
                        if (aqType != null && aqType.equals("quiz")) {
                            if (Article.current.getState().equals("CLOSED")) {
                                Toast.makeText(ArticleActivity.this, "提问已关闭,不可操作", Toast.LENGTH_SHORT).show();
                            } else {
                                String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "criticize");//解析评论/回复的踩操作
                                request(commentUri, 80, comment, 0);
                            }
                        } else {
                            String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "criticize");//解析评论/回复的踩操作
                            request(commentUri, 80, comment, 0);
                        }
                    }
                }
            }
        });
        // Returning true consumes the group click, so tapping a row never toggles expansion; only
        // the more button in getGroupView does.
        commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        // The footer holds the load-more text; MyHandler shows or hides it after each page
        // depending on how many comments came back.
        View v = LayoutInflater.from(ArticleActivity.this).inflate(R.layout.question_foot, null);
        load = (TextView) v.findViewById(R.id.question_loading_tv);
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load.setText("加载中...");
                // Moves to the next page and rebuilds commentUri before requesting it; results are
                // appended to the existing list by message 10.
                page = page + 1;
                commentUri = String.format("http://%s/teacher/articleComment?articleId=%s&page=%s", iApp.getSchoolIp(), Article.current.getArticleId(), page);
                ArticleActivity.this.request(commentUri, 10, null, 0);
            }
        });
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        commentListView.addFooterView(v);
        commentListView.setAdapter(adapter);

        // Repeats the header setup from onCreate for the fetched article, minus the heading text
        // and local label lookup.
        articleTitle.setText("标题: " + Article.current.getTitle());
        if (aqType != null && aqType.equals("quiz")) {
            articleAbstract.setVisibility(View.GONE);
        } else {
            articleAbstract.setText("摘要:" + Article.current.getArticleAbstract());
        }
        createrNickname.setText((aqType != null && aqType.equals("art")) ? "作者:" + Article.current.getCreaterNickname() : "提问者:" + Article.current.getCreaterNickname());
        //标签显示
        if (Article.current.getLabels() != null) {
            String str = "";
            for (int i = 0; i < Article.current.getLabels().size(); i++) {
                str += "[" + Article.current.getLabels().get(i) + "] ";
            }
            labelsText.setText("标签:" + str);
        } else {
            labelsText.setVisibility(View.GONE);
        }
        //时间显示
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(Article.current.getTime()));
        if (currDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            if (currDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                if (currDate.get(Calendar.DATE) == cal.get(Calendar.DATE)) {
                    timeText.setText(ymdhm.format(new Date(Article.current.getTime())).substring(11));
                } else {
                    timeText.setText(ymdhm.format(new Date(Article.current.getTime())).substring(5));
                }
            } else {
                timeText.setText(ymdhm.format(new Date(Article.current.getTime())).substring(5));
            }
        } else {
            timeText.setText(ymdhm.format(new Date(Article.current.getTime())).substring(0, 10));
        }

        WebSettings webSettings = articleWebView.getSettings();
        webSettings.setBuiltInZoomControls(true); // 显示放大缩小 controler
        webSettings.setSupportZoom(true); // 可以缩放
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        // This path always loads from the img endpoint; no cached html lookup is made.
        articleWebView.loadUrl(String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), Article.current.getData()));
        articleWebView.setWebViewClient(new WebViewClient());
        articleWebView.setWebChromeClient(new WebChromeClient());

        // Requests the first comment page; its result arrives as message 10.
        request(commentUri, 10, null, 0);
    }

    //init view
    private void initView() {
        imgBack.setOnClickListener(this);
        quote.setOnClickListener(this);//引用或删除本地文章
        // Local articles get no counters, comments or divider lines, and the quote button turns
        // into a delete button.
        if (type != null && type.equals("4")) {
            favoriteNum.setVisibility(View.GONE);
            favoriteImg.setVisibility(View.GONE);
            fabulouNum.setVisibility(View.GONE);
            fabulouImg.setVisibility(View.GONE);

            commentListTitle.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            commentListView.setVisibility(View.GONE);
            lineTop.setVisibility(View.GONE);
            lineBottom.setVisibility(View.GONE);

            quote.setImageResource(R.drawable.aq_shanchu);
        } else {
            // Server articles and questions get the quote icon and live favourite and like
            // buttons.
            quote.setImageResource(R.drawable.yinyong);
            favoriteNum.setOnClickListener(this);//收藏/取消收藏
            favoriteImg.setOnClickListener(this);
            fabulouNum.setOnClickListener(this);//点赞
            fabulouImg.setOnClickListener(this);

            // Initial state comes from the flags on Article.current; later changes are applied by
            // messages 30 and 100.
            if (Article.current.getIsfavorite() == 1) {
                favoriteNum.setTextColor(Color.parseColor("#707070"));
                favoriteImg.setImageResource(R.drawable.shoucang_p);
            } else {
                favoriteNum.setTextColor(Color.parseColor("#1296db"));
                favoriteImg.setImageResource(R.drawable.shoucang_n);
            }
            favoriteNum.setText(Article.current.getFavoriteNum() + "");
            if (Article.current.getIsfabulou() == 1) {
                fabulouNum.setTextColor(Color.parseColor("#707070"));
                fabulouImg.setImageResource(R.drawable.ding_p);
            } else {
                fabulouNum.setTextColor(Color.parseColor("#1296db"));
                fabulouImg.setImageResource(R.drawable.ding_n);
            }
            fabulouNum.setText(Article.current.getFabulouNum() + "");

            // A missing aqType is shown as an article here.
            if (aqType != null && aqType.equals("quiz")) {
                fabulouImg.setVisibility(View.GONE);
                fabulouNum.setVisibility(View.GONE);
            }

            // The list heading and button wording depend on whether this is a question or an
            // article.
            if (aqType != null && aqType.equals("quiz")) {
                commentButton.setText("添加回复");
                commentListTitle.setText("回复列表(" + Article.current.getCommentNum() + ")");
            } else {
                commentButton.setText("添加评论");
                commentListTitle.setText("评论列表(" + Article.current.getCommentNum() + ")");
            }
            commentButton.setOnClickListener(this);
            // Same callback set as initData: reply opens the popup, delete and accept confirm in a
            // dialog first, and the vote handlers check topState and the question state before
            // sending.
            adapter = new CommentListAdapter(comments, ArticleActivity.this, new CommentResult() {
                @Override
                public void onReply(Comment comment) {//回复
                    if (comment != null) {
                        liveCommentEdit(ArticleActivity.this, commentButton, 2, comment);
                    }
                }

                @Override
                public void onDel(final Comment comment, final int which) {//删除
                    dialog = new Dialog(ArticleActivity.this, R.style.Dialog_FS);
                    View view = LayoutInflater.from(ArticleActivity.this).inflate(R.layout.base_dialog, null);
                    TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
                    TextView sub_name = (TextView) view.findViewById(R.id.sub_name);
                    TextView class_room = (TextView) view.findViewById(R.id.class_room);
                    TextView tea_name = (TextView) view.findViewById(R.id.tea_name);
                    TextView close = (TextView) view.findViewById(R.id.close);//确认删除
                    sub_name.setText("删除评论");
                    class_room.setText("确定删除该评论？");
                    tea_name.setVisibility(View.GONE);
                    ziliao.setText("取消");
                    close.setText("确定");

                    ziliao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (comment != null) {
                                String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "forbid");
                                // Carries which (1 group, 2 child) into message 50's arg1 so the
                                // handler removes from the right level.
                                ArticleActivity.this.request(commentUri, 50, comment, which);
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.setContentView(view);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }

                @Override
                public void onAccept(final Comment comment) {//采纳
                    dialog = new Dialog(ArticleActivity.this, R.style.Dialog_FS);
                    View view = LayoutInflater.from(ArticleActivity.this).inflate(R.layout.base_dialog, null);
                    TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
                    TextView sub_name = (TextView) view.findViewById(R.id.sub_name);
                    TextView class_room = (TextView) view.findViewById(R.id.class_room);
                    TextView tea_name = (TextView) view.findViewById(R.id.tea_name);
                    TextView close = (TextView) view.findViewById(R.id.close);//确认
                    sub_name.setText("采纳答案");
                    class_room.setText("确定设置该回复为最佳答案？");
                    tea_name.setVisibility(View.GONE);
                    ziliao.setText("取消");
                    close.setText("确定");

                    ziliao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (comment != null) {
                                // After success MyHandler moves this comment to the top of the
                                // list and marks the question CLOSED.
                                String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "elite");//解析评论/回复的精品操作
                                ArticleActivity.this.request(commentUri, 60, comment, 0);
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.setContentView(view);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }

                @Override
                public void onTop(Comment comment) {//顶
                    if (comment != null) {
                        if (comment.getTopState() == 1) {
                            Toast.makeText(ArticleActivity.this, "你已经顶过", Toast.LENGTH_SHORT).show();
                        } else if (comment.getTopState() == 2) {
                            Toast.makeText(ArticleActivity.this, "你已经踩过", Toast.LENGTH_SHORT).show();
                        } else {
                            if (aqType != null && aqType.equals("quiz")) {
                                if (Article.current.getState().equals("CLOSED")) {
                                    Toast.makeText(ArticleActivity.this, "提问已关闭,不可操作", Toast.LENGTH_SHORT).show();
                                } else {
                                    String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "praise");//解析评论/回复的顶操作
                                    // Voting up is the 'praise' operation on the comment's id;
                                    // success arrives as message 70.
                                    request(commentUri, 70, comment, 0);
                                }
                            } else {
                                String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "praise");//解析评论/回复的顶操作
                                request(commentUri, 70, comment, 0);
                            }
                        }
                    }
                }

                @Override
                public void onLow(Comment comment) {//踩
                    if (comment != null) {
                        if (comment.getTopState() == 1) {
                            Toast.makeText(ArticleActivity.this, "你已经顶过", Toast.LENGTH_SHORT).show();
                        } else if (comment.getTopState() == 2) {
                            Toast.makeText(ArticleActivity.this, "你已经踩过", Toast.LENGTH_SHORT).show();
                        } else {
                            if (aqType != null && aqType.equals("quiz")) {
                                if (Article.current.getState().equals("CLOSED")) {
                                    Toast.makeText(ArticleActivity.this, "提问已关闭,不可操作", Toast.LENGTH_SHORT).show();
                                } else {
                                    String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "criticize");//解析评论/回复的踩操作
                                    // Voting down is the 'criticize' operation; success arrives as
                                    // message 80.
                                    request(commentUri, 80, comment, 0);
                                }
                            } else {
                                String commentUri = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), comment.getCommentId(), "criticize");//解析评论/回复的踩操作
                                request(commentUri, 80, comment, 0);
                            }
                        }
                    }
                }
            });
            // Consumes group clicks so expansion is driven only by the more button.
            commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    return true;
                }
            });
            View v = LayoutInflater.from(ArticleActivity.this).inflate(R.layout.question_foot, null);
            load = (TextView) v.findViewById(R.id.question_loading_tv);
            load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load.setText("加载中...");
                    page = page + 1;
                    commentUri = String.format("http://%s/teacher/articleComment?articleId=%s&page=%s", iApp.getSchoolIp(), Article.current.getArticleId(), page);
                    ArticleActivity.this.request(commentUri, 10, null, 0);
                }
            });
            commentListView.addFooterView(v);
            commentListView.setAdapter(adapter);

            // Uses the commentUri built in onCreate just before initView ran, i.e. page 1.
            request(commentUri, 10, null, 0);

            // Only articles are cached locally: the database rows and labels, the html file named
            // after the data value, and the team's article list. For questions the reply button is
            // hidden instead when the user is the asker or the question is closed.
            if (aqType != null && aqType.equals("art")) {
                saveArticle(new File(htmlFile, Article.current.getData() + ".html"));//缓存文章内容
                Team.current.addArticle(iApp.getEachDBManager(), Article.current);//缓存文章
            } else {
                if (Article.current.getCreaterId().equals(iApp.getLastTeaId()) || Article.current.getState().equals("CLOSED")) {//自己的提问或已关闭的提问 隐藏回复按钮
                    commentButton.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Set when the comment list footer is inflated in initView or initData; MyHandler toggles its
     * visibility after each page.
     */
    private TextView load;//加载更多按钮

    //事件监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Closing the screen runs onDestroy, which also clears Article.current.
                finish();
                break;
            case R.id.quote://本地文章为删除，否则为引用
                // Local articles can only be deleted here; the delete needs no network call.
                if (type != null && type.equals("4")) {
                    deleteDialog = new Dialog(ArticleActivity.this, R.style.Dialog_FS);
                    View view = LayoutInflater.from(ArticleActivity.this).inflate(R.layout.base_dialog, null);
                    TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
                    TextView sub_name = (TextView) view.findViewById(R.id.sub_name);
                    TextView class_room = (TextView) view.findViewById(R.id.class_room);
                    TextView tea_name = (TextView) view.findViewById(R.id.tea_name);
                    TextView close = (TextView) view.findViewById(R.id.close);//确认删除
                    sub_name.setText("删除本地文章");
                    class_room.setText("确定删除该本地文章?删除后可在全部文章中查看并缓存！");
                    tea_name.setVisibility(View.GONE);
                    ziliao.setText("取消");
                    close.setText("确定");

                    ziliao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the database record, the cached html file (named by the data
                            // value plus ".html", as saved) and the entry in
                            // ArticleListActivity.articles, so the list screen no longer shows the
                            // article.
                            Article.current.deleteArticle(iApp.getEachDBManager());
                            File file = new File(htmlFile, Article.current.getData() + ".html");
                            if (file.exists()) file.delete();
                            ArticleListActivity.articles.remove(Article.current);
                            // The dialog is dismissed before finish so it does not outlive the
                            // activity.
                            deleteDialog.dismiss();
                            ArticleActivity.this.finish();
                        }
                    });
                    deleteDialog.setContentView(view);
                    deleteDialog.setCanceledOnTouchOutside(true);
                    deleteDialog.show();
                } else {
                    // Server articles and questions open QuoteActivity with the id and title
                    // instead.
                    Intent intent = new Intent(ArticleActivity.this, QuoteActivity.class);
                    // The extra key is quiz_id for questions and art_id otherwise, so a missing
                    // aqType is sent as an article.
                    intent.putExtra((aqType != null && aqType.equals("quiz") ? "quiz_id" : "art_id"), Article.current.getArticleId());
                    intent.putExtra("title", Article.current.getTitle());
                    startActivity(intent);
                }
                break;
            case R.id.comment://添加评论
                // Opens the input popup in mode 1, a new top-level comment on the article.
                if (commentButton != null) {
                    liveCommentEdit(ArticleActivity.this, commentButton, 1, null);
                }
                break;
            case R.id.favorite_num:
            case R.id.favorite_img:
                String favoriteUrl;
                // The operation is chosen from the current flag; the flag and the count change
                // only when message 30 confirms success.
                if (Article.current.getIsfavorite() == 1) {
                    favoriteUrl = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), Article.current.getArticleId(), "unfavorite");
                } else {
                    favoriteUrl = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), Article.current.getArticleId(), "favorite");
                }
                ArticleActivity.this.request(favoriteUrl, 30, null, 0);
                break;
            case R.id.fabulou_num:
            case R.id.fabulou_img:
                // A like cannot be undone from this screen, so an already-liked article only gets
                // a toast.
                if (Article.current.getIsfabulou() == 1) {
                    Toast.makeText(ArticleActivity.this, "你已经赞过", Toast.LENGTH_SHORT).show();
                } else {
                    String praiseUrl = String.format("http://%s/teacher/articleOpt?articleId=%s&optType=%s", iApp.getSchoolIp(), Article.current.getArticleId(), "praise");
                    ArticleActivity.this.request(praiseUrl, 100, null, 0);
                }
                break;
        }
    }

    //文章详情
    private void syncArticle() {
        // Fetches one article by the art_id extra; the result replaces Article.current and
        // triggers initData through message 1.
        String uri = String.format("http://%s/teacher/articleDetail?articleId=%s", iApp.getSchoolIp(), artId);
        MyHttpUtils.getInstance().get(uri, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject obj = jsonObject.optJSONObject("article");
                    // Replaces the shared Article.current with the fetched article for the current
                    // team.
                    Article.current = new Article(obj, Team.current.getTeamId());
                    // Labels arrive as an array of objects and only each 'title' is kept; with no
                    // array or an empty one the labels stay as the Article constructor left them.
                    if (obj.has("labels") && obj.optJSONArray("labels").length() > 0) {
                        List<String> labels = new ArrayList<>();
                        JSONArray array = obj.optJSONArray("labels");
                        for (int i = 0; i < array.length(); i++) {
                            labels.add(array.optJSONObject(i).optString("title"));
                        }
                        Article.current.setLabels(labels);
                    }
                    // initData touches views, so it is reached through the handler rather than
                    // from this callback.
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    // On a JSON error nothing is posted, so neither initData nor the failure toast
                    // runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                // Network failure becomes message -1, which only shows a toast; the screen stays
                // unfilled.
                handler.sendEmptyMessage(-1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared Article.current, so code reading it after this screen closes finds
        // null.
        Article.current = null;
        if (articleWebView != null) {
            // The page is blanked and its history cleared before the view is detached and
            // destroyed.
            articleWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            articleWebView.clearHistory();
            ((ViewGroup) articleWebView.getParent()).removeView(articleWebView);
            articleWebView.destroy();
            articleWebView = null;
        }
        // Drops any messages still queued, so results that were already posted do not update a
        // closed screen.
        handler.removeCallbacksAndMessages(null);
    }

    //回复框
    @SuppressLint("WrongConstant")
    private void liveCommentEdit(final Activity activity, View view, final int mode, Comment comment) {
        // The view and popup are built once and reused, so repeated taps reuse the same EditText
        // and send button.
        if (commentView == null) {
            commentView = activity.getLayoutInflater().inflate(R.layout.reply, null);//引入回复布局
        }
        if (commentPopup == null) {
            // Full-width popup whose height follows the reply layout.
            commentPopup = new PopupWindow(commentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Focusable lets the EditText take keyboard input inside the popup; a background drawable
        // lets outside touches dismiss it on older platform versions.
        commentPopup.setFocusable(true);//能否获得焦点
        commentPopup.setOutsideTouchable(true);//点击外部取消窗口
        commentPopup.setBackgroundDrawable(new BitmapDrawable());
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the bottom of the window that holds view, above the soft keyboard once it
        // resizes the layout.
        commentPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        comment_edit = (EditText) commentView.findViewById(R.id.comment_edit);//输入框
        comment_send = (TextView) commentView.findViewById(R.id.comment_send);//发布
        if (comment != null) {
            // A reply shows the target's nickname as hint; a top-level comment sets no hint here.
            comment_edit.setHint("回复" + comment.getCreaterNickname() + ":");
        }
        comment_edit.addTextChangedListener(new TextWatcher() {
            String inputStr;//输入后的文本
            String endStr;//最后截取文本
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remembers the latest full text so afterTextChanged can measure it.
                inputStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText inside afterTextChanged runs this watcher again, but the trimmed
                // text is already within the limit, so the second pass changes nothing and the
                // loop ends.
                if (!TextUtils.isEmpty(inputStr)) {
                    endStr = getLimitSubstring(inputStr);//字符裁剪
                    if (!TextUtils.isEmpty(endStr) && !endStr.equals(inputStr)) {
                        Toast.makeText(ArticleActivity.this, "单条评论不能超过200字", Toast.LENGTH_SHORT).show();
                        comment_edit.setText(endStr);
                        // Puts the cursor at the end of the trimmed text instead of at position 0.
                        comment_edit.setSelection(endStr.length());
                    }
                }
            }
        });
        // setOnClickListener replaces the listener from any earlier call, so the send button
        // always uses this call's mode and comment.
        comment_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = comment_edit.getText().toString();
                if (content == null || TextUtils.isEmpty(content)) {
                    Toast.makeText(ArticleActivity.this, "回复内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled to block double sends; MyHandler re-enables it on message 40 or
                    // -40.
                    comment_send.setEnabled(false);
                    submitComment(mode, comment);//提交/发表评论
                }
            }
        });
        // Dismissal hides the keyboard and clears the text, so the next popup starts empty.
        commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //夺取焦点后PopupWindow消失后恢复之前状态
                hideSoftInput(activity, comment_edit.getWindowToken());
                comment_edit.setText("");//清空回复输入框的数据
            }
        });

        // The keyboard is requested 200 ms after the popup is shown, from a Timer thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(comment_edit);
            }
        }, 200);
    }

    /**
     * Trims s to a weighted limit of 400: each char whose UTF-8 form is 3 bytes (most CJK text)
     * counts 2, every other char counts 1, and the string is cut just before the char that pushes
     * the total past 400. E.g. 201 CJK chars reach 402 at index 200, giving the first 200; 400
     * ASCII chars total exactly 400 and are returned whole. Returns s itself when within the
     * limit, which afterTextChanged detects with equals.
     */
    private String getLimitSubstring(String s) {
        int count = 0; // 初始化一个计数器 初始化截取到的s的完整长度为0
        int index; // 定义遍历string时的初始值
        for (int i = 0, len = s.length(); i < len; i++) {
            index = i + 1; // 实时更新index的值
            String sub = s.substring(i, index); // 截取一个字符
            try {
                // Each char is encoded on its own; a 3-byte UTF-8 result is weighted as 2.
                if (sub.getBytes("utf-8").length == 3) { // 如果是中文
                    count = count + 2; // 长度+2
                } else { // 如果是英文
                    count = count + 1; // 长度+1
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The check comes after adding the current char, so index i is the first char left
            // out.
            if (count > 400) { // 如果长度大于输入的约束长度
                return s.substring(0, i); // 返回截取结果
            }
        }
        return s; // 返回截取结果
    }

    /**
     * Asks the input method to show the keyboard for the given field with no flags; a null field
     * is ignored.
     */
    private void showKeyboard(EditText editTextInput) {//显示键盘
        if (editTextInput != null) {
            InputMethodManager inputManager = (InputMethodManager) editTextInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editTextInput, 0);
        }
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly; a null token means
     * the field is not attached, so nothing is done.
     */
    private void hideSoftInput(Context context, IBinder token) {//隐藏键盘
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //发评论
    private void submitComment(final int mode, final Comment comment) {//评论type=1,回复type=2;
        // Posts a new comment or reply to articleSave; mode 1 is a top-level comment and mode 2 a
        // reply to comment.
        String submitComUri = String.format("http://%s/teacher/articleSave", iApp.getSchoolIp());
        HashMap<String, Object> strMapParam = new HashMap<>();
        // A comment's parent is the article id and a reply's parent is the comment id; in mode 1
        // comment may be null because it is never read.
        strMapParam.put("pId", (mode == 1) ? Article.current.getArticleId() : comment.getCommentId());//评论是articleId，回复是commentId
        // The text is read from the shared input field at send time.
        strMapParam.put("txt", comment_edit.getText().toString());
        MyHttpUtils.getInstance().post(submitComUri, iApp, ArticleActivity.this, strMapParam, new MyHttpUtils.OnListener() {
            public void onFailed() {
                // Failure re-enables the send button and shows a toast through case -40.
                handler.sendEmptyMessage(-40);//评论失败,请检查网络链接
            }

            public void onSuccess(String result) {
                // arg1 carries the mode so MyHandler knows whether to add a top-level comment or a
                // reply, and for replies the parent travels in the bundle under "com".
                Message msg = new Message();
                msg.obj = result;
                msg.arg1 = mode;
                if (mode == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com", comment);
                    msg.setData(bundle);
                }
                // Posted directly as 40, so the handler's case 40 always means a posted comment;
                // the reply-list load that request also labels 40 is handled in doComments and
                // never reaches the handler.
                msg.what = 40;
                handler.sendMessage(msg);
            }
        });
    }

    //GET请求，结果通过handler分发
    private void request(final String url, final int what, final Comment comment, final int arg) {
        // Sends a GET and reports the raw body to MyHandler under code what, with arg copied into
        // arg1.
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    // A reply-list load for an expanded comment is parsed right here instead of
                    // going through a message.
                    if (comment != null && what == 40) {
                        JSONObject jsonObject = new JSONObject(s);
                        doComments(comment, jsonObject);
                    } else {
                        Message msg = new Message();
                        msg.obj = s;
                        msg.what = what;
                        msg.arg1 = arg;
                        // Only the per-comment operations (delete, accept, vote up, vote down)
                        // need the target comment in the handler, so only they get the bundle.
                        if (what == 50 || what == 60 || what == 70 || what == 80) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("com", comment);
                            msg.setData(bundle);
                        }
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                // Failures are sent as the negated code, so each success case N in MyHandler has a
                // matching -N error case. A failed reply-list load (40 with a comment) is reported as
                // a list failure, since -40 is the failure of posting a comment.
                handler.sendEmptyMessage(comment != null && what == 40 ? -10 : what * -1);
            }
        });
    }

    //缓存文章
    private void saveArticle(final File file) {
        // Stores the article row and its labels before downloading the html body into file.
        Article.current.saveArticle(iApp.getEachDBManager());
        Article.current.saveLabel(iApp.getEachDBManager());
        // Downloads the body by its data resource id into the file that onCreate later reads for
        // type "4".
        MyHttpUtils.getInstance().downFile(Article.current.getData(), file, iApp, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailed() {
                // A failed download deletes the file, so a later local view falls back to the img
                // endpoint instead of reading partial html.
                file.delete();
            }
        });
    }

    //获取评论列表内容
    private void doComments(Comment parentComment, JSONObject jsonObject) {
        // Parses a reply page into Comment objects whose parent id is the expanded comment's id.
        List<Comment> comments = new ArrayList<Comment>();
        // Only a non-empty array attaches the list and notifies; an empty or missing one leaves
        // the parent's list null, so the next expand asks the server again.
        if (jsonObject.has("comments") && jsonObject.optJSONArray("comments").length() > 0) {
            JSONArray jsonArray = jsonObject.optJSONArray("comments");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.optJSONObject(i);
                comments.add(new Comment(jObj, parentComment.getCommentId()));
            }
            parentComment.setComments(comments);
            // The adapter refresh is done by message 12 in MyHandler.
            handler.sendEmptyMessage(12);
        }
    }

    //CommentListAdapter
    public class CommentListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private List<Comment> comments;
        private CommentResult commentResult;

        /**
         * comments is the activity's shared list, so changes made by MyHandler show after
         * notifyDataSetChanged.
         */
        public CommentListAdapter(List<Comment> comments, Context context, CommentResult commentResult) {
            this.comments = comments;
            this.context = context;
            this.commentResult = commentResult;
        }

        @Override
        public int getGroupCount() {
            return comments.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A comment whose replies were never loaded reports zero children, so expanding it
            // shows nothing until doComments fills the list.
            return comments.get(groupPosition).getComments() != null ? comments.get(groupPosition).getComments().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return comments.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null for a group without a loaded reply list.
            return comments.get(groupPosition).getComments() != null ? comments.get(groupPosition).getComments().get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, so they shift when comments are removed or moved to the top.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            final Comment comment = comments.get(groupPosition);
            GViewHolder holder;
            // Row views are recycled: a new one is inflated only when no convertView is offered,
            // and its holder rides on the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.reply_parent_item, null, false);
                holder = new GViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GViewHolder) convertView.getTag();
            }
            // Groups are numbered from 1, e.g. the third group shows "3. " before the nickname.
            holder.numNickname.setText(comment != null ? (groupPosition + 1) + ". " + comment.getCreaterNickname() : "");
            //时间显示
            Calendar cal = Calendar.getInstance();
            if (comment != null) {
                cal.setTime(new Date(comment.getTime()));
            }
            // Same relative time rule as the header, except another year shows the full yyyy-MM-dd
            // HH:mm string.
            if (comment != null && currDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                if (currDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                    if (currDate.get(Calendar.DATE) == cal.get(Calendar.DATE)) {
                        holder.time.setText(ymdhm.format(new Date(comment.getTime())).substring(11));
                    } else {
                        holder.time.setText(ymdhm.format(new Date(comment.getTime())).substring(5));
                    }
                } else {
                    holder.time.setText(ymdhm.format(new Date(comment.getTime())).substring(5));
                }
            } else {
                holder.time.setText(ymdhm.format(new Date(comment.getTime())));
            }
            holder.content.setText(comment != null ? comment.getData() : "");

            holder.top.setText(comment != null ? "(" + comment.getTopNum() + ")" : "");
            holder.low.setText(comment != null ? "(" + comment.getLowNum() + ")" : "");
            //删除图标
            if (comment != null && comment.getCreaterId().equals(iApp.getLastTeaId())) {
                holder.delAccept.setVisibility(View.VISIBLE);
            } else {
                holder.delAccept.setVisibility(View.GONE);
            }
            holder.delAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 1 so message 50 removes the comment from the top-level list.
                    ArticleActivity.CommentListAdapter.this.commentResult.onDel(comment, 1);
                }
            });
            //判断是否是quiz
            if (aqType != null && aqType.equals("quiz")) {
                // On a closed question group 0 is labelled as the accepted answer; message 60 puts
                // the accepted reply at index 0 before closing.
                if (Article.current.getState().equals("CLOSED")) {//提问已关闭
                    if (groupPosition == 0) {
                        holder.caina.setVisibility(View.VISIBLE);
                        holder.caina.setText("已采纳");
                        holder.caina.setTextColor(Color.parseColor("#707070"));
                        holder.caina.setEnabled(false);
                    } else {
                        holder.caina.setVisibility(View.GONE);
                    }
                } else {
                    // On an open question only its asker sees the accept button.
                    if (Article.current.getCreaterId().equals(iApp.getLastTeaId())) {//提问为自己的且没关闭 最佳采纳可见
                        holder.caina.setVisibility(View.VISIBLE);
                        holder.caina.setText("采纳");
                    } else {
                        holder.caina.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.caina.setVisibility(View.GONE);
            }
            //顶踩
            if (comment != null && comment.getTopState() == 0) {
                holder.ding.setImageResource(R.drawable.ding_n);
                holder.cai.setImageResource(R.drawable.cai_n);
                holder.top.setTextColor(Color.parseColor("#1296db"));
                holder.low.setTextColor(Color.parseColor("#1296db"));
            } else if (comment != null && comment.getTopState() == 1) {
                holder.ding.setImageResource(R.drawable.ding_p);
                holder.cai.setImageResource(R.drawable.cai_n);
                holder.top.setTextColor(Color.parseColor("#707070"));
                holder.low.setTextColor(Color.parseColor("#1296db"));
            } else if (comment != null && comment.getTopState() == 2) {
                holder.ding.setImageResource(R.drawable.ding_n);
                holder.cai.setImageResource(R.drawable.cai_p);
                holder.low.setTextColor(Color.parseColor("#707070"));
                holder.top.setTextColor(Color.parseColor("#1296db"));
            }
            //回复
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aqType != null && aqType.equals("quiz")) {
                        if (Article.current.getState().equals("CLOSED")) {//提问已关闭 不可回复
                            Toast.makeText(context, "提问已关闭,不可回复", Toast.LENGTH_SHORT).show();
                        } else {
                            if (comment != null) {
                                commentResult.onReply(comment);
                            }
                        }
                    } else {
                        if (comment != null) {
                            commentResult.onReply(comment);
                        }
                    }
                }
            });

            // The count text and the icon both route to the same vote handler, so either can be
            // tapped.
            holder.top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment != null) {
                        commentResult.onTop(comment);
                    }
                }
            });
            holder.ding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment != null) {
                        commentResult.onTop(comment);
                    }
                }
            });
            holder.low.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment != null) {
                        commentResult.onLow(comment);
                    }
                }
            });
            holder.cai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment != null) {
                        commentResult.onLow(comment);
                    }
                }
            });
            holder.caina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment != null) {
                        commentResult.onAccept(comment);
                    }
                }
            });

            // The label follows the isExpanded flag this row was bound with; expanding or
            // collapsing rebinds the row.
            holder.more.setText(isExpanded ? "收起" : "展开");
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExpanded) {
                        commentListView.collapseGroup(groupPosition);
                    } else {
                        commentListView.expandGroup(groupPosition);
                        // Replies are fetched only the first time, when the comment has no list
                        // yet.
                        if (comment != null && comment.getComments() == null) {
                            // Uses the articleComment endpoint with the parent comment's id as
                            // articleId; only page 1 of replies is loaded.
                            String uri = String.format("http://%s/teacher/articleComment?articleId=%s&page=%s", iApp.getSchoolIp(), comment.getCommentId(), 1);
                            ArticleActivity.this.request(uri, 40, comment, 0);
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the views of one top-level comment row, bound once by ButterKnife when the row is
         * inflated.
         */
        class GViewHolder {
            @InjectView(R.id.num_nickname)//编号和昵称
            TextView numNickname;
            @InjectView(R.id.time)//回复时间
            TextView time;
            @InjectView(R.id.content)//评论内容
            TextView content;
            @InjectView(R.id.more)//展开/收起按钮
            TextView more;
            @InjectView(R.id.ding)//点赞图片
            ImageView ding;
            @InjectView(R.id.cai)//差评图片
            ImageView cai;
            @InjectView(R.id.del_accept)//删除图标
            ImageView delAccept;
            @InjectView(R.id.top)//点赞数字
            TextView top;
            @InjectView(R.id.low)//差评数字
            TextView low;
            @InjectView(R.id.caina)//采纳按钮
            TextView caina;

            GViewHolder(View v) {
                ButterKnife.inject(GViewHolder.this, v);
            }
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Called only for groups whose reply list exists, since getChildrenCount reports zero
            // otherwise.
            final Comment comment = comments.get(groupPosition).getComments().get(childPosition);
            SViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.reply_son_item, null, false);
                holder = new SViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SViewHolder) convertView.getTag();
            }
            // Replies are numbered from 1 within their group.
            holder.nickname.setText(comment != null ? (childPosition + 1) + ". " + comment.getCreaterNickname() : "");
            //时间显示
            Calendar cal = Calendar.getInstance();
            if (comment != null) {
                cal.setTime(new Date(comment.getTime()));
            }
            // Same relative time rule as the group rows, with the full string for other years.
            if (currDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                if (currDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                    if (currDate.get(Calendar.DATE) == cal.get(Calendar.DATE)) {
                        holder.time.setText(ymdhm.format(new Date(comment.getTime())).substring(11));
                    } else {
                        holder.time.setText(ymdhm.format(new Date(comment.getTime())).substring(5));
                    }
                } else {
                    holder.time.setText(ymdhm.format(new Date(comment.getTime())).substring(5));
                }
            } else {
                holder.time.setText(ymdhm.format(new Date(comment.getTime())));
            }
            holder.content.setText(comment != null ? comment.getData() : "");

            holder.top.setText(comment != null ? "(" + comment.getTopNum() + ")" : "");
            holder.low.setText(comment != null ? "(" + comment.getLowNum() + ")" : "");
            //顶踩
            if (comment != null && comment.getTopState() == 0) {
                holder.ding.setImageResource(R.drawable.ding_n);
                holder.cai.setImageResource(R.drawable.cai_n);
                holder.top.setTextColor(Color.parseColor("#1296db"));
                holder.low.setTextColor(Color.parseColor("#1296db"));
            } else if (comment != null && comment.getTopState() == 1) {
                holder.ding.setImageResource(R.drawable.ding_p);
                holder.cai.setImageResource(R.drawable.cai_n);
                holder.top.setTextColor(Color.parseColor("#707070"));
                holder.low.setTextColor(Color.parseColor("#1296db"));
            } else if (comment != null && comment.getTopState() == 2) {
                holder.ding.setImageResource(R.drawable.ding_n);
                holder.cai.setImageResource(R.drawable.cai_p);
                holder.low.setTextColor(Color.parseColor("#707070"));
                holder.top.setTextColor(Color.parseColor("#1296db"));
            }

            // Only the current teacher's own replies show the delete icon.
            holder.delete.setVisibility(comment != null && comment.getCreaterId().equals(iApp.getLastTeaId()) ? View.VISIBLE : View.GONE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 2 so message 50 searches every group's reply list for the comment.
                    ArticleActivity.CommentListAdapter.this.commentResult.onDel(comment, 2);
                }
            });
            holder.top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment != null) {
                        commentResult.onTop(comment);
                    }
                }
            });
            holder.low.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment != null) {
                        commentResult.onLow(comment);
                    }
                }
            });
            holder.ding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment != null) {
                        commentResult.onTop(comment);
                    }
                }
            });
            holder.cai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment != null) {
                        commentResult.onLow(comment);
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Reply rows are not selectable; their taps go only to the vote and delete views.
            return false;
        }

        /**
         * Holds the views of one reply row; replies have no more or accept buttons.
         */
        class SViewHolder {
            @InjectView(R.id.nickname)//评论人
            TextView nickname;
            @InjectView(R.id.time)//回复时间
            TextView time;
            @InjectView(R.id.content)//评论内容
            TextView content;
            @InjectView(R.id.ding)//点赞图片
            ImageView ding;
            @InjectView(R.id.cai)//差评图片
            ImageView cai;
            @InjectView(R.id.delete)//删除图标
            ImageView delete;
            @InjectView(R.id.top)//点赞数字
            TextView top;
            @InjectView(R.id.low)//差评数字
            TextView low;

            SViewHolder(View v) {
                ButterKnife.inject(SViewHolder.this, v);
            }
        }
    }

    /**
     * Lets the adapter hand row taps back to the activity, which owns the network calls and
     * dialogs.
     */
    private interface CommentResult {
        void onReply(Comment comment);//对楼主回复

        void onDel(Comment comment, int which);//删除

        void onAccept(Comment comment);//采纳

        void onTop(Comment comment);//顶

        void onLow(Comment comment);//踩
    }

    /**
     * Runs every network result on the thread of the looper it was created on, the main thread
     * when made in onCreate, where views may be changed.
     */
    private class MyHandler extends Handler {
        private WeakReference<ArticleActivity> activityWeakReference;

        public MyHandler(ArticleActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the screen was closed (back pressed) is ignored.
            final ArticleActivity activity = activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                // Positive codes apply a success and negative codes report the matching failure;
                // most cases change Article.current or the comments list and then refresh views.
                switch (msg.what) {
                    case 1://文章详情同步成功
                        // Article.current was set by syncArticle just before message 1 was posted.
                        initData();
                        break;
                    case -1://文章详情同步失败
                        Toast.makeText(ArticleActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        break;
                    case 10://评论列表json
                        try {
                            // Appends one page of top-level comments; "-1" as parent id marks them
                            // as top-level, the same value used for new comments in case 40.
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            if (jsonObject.has("comments") && jsonObject.optJSONArray("comments").length() > 0) {
                                JSONArray array = jsonObject.optJSONArray("comments");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    Comment comment = new Comment(obj, "-1");
                                    // contains is checked first so a comment equal to one already
                                    // listed is not added again.
                                    if (!comments.contains(comment)) {
                                        comments.add(comment);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // A page is taken as full at 20 comments: 20 keeps the load-more text
                            // visible, while 7 or none hides it.
                            if (jsonObject.optJSONArray("comments") == null || jsonObject.optJSONArray("comments").length() < 20) {//不足一页时隐藏加载更多
                                load.setVisibility(View.GONE);
                            } else {
                                load.setVisibility(View.VISIBLE);
                                load.setText("点击加载更多");
                            }
                        } catch (JSONException e) {
                            if (iApp.isApkInDebug()) System.out.println("***Article评论列表json问题");
                        }
                        break;
                    case -10://评论列表加载失败，请检查网络连接！
                        Toast.makeText(ArticleActivity.this, "列表加载失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                    case 12://加载评论的回复
                        // Refreshes the list after doComments attached a reply list to its parent.
                        adapter.notifyDataSetChanged();
                        break;
                    case 30://收藏添加/取消
                        // Applies the toggle the server confirmed: a favourited article loses one
                        // count and turns blue, otherwise it gains one and turns grey.
                        if (Article.current.getIsfavorite() == 1) {
                            Article.current.setIsfavorite(0);
                            favoriteNum.setTextColor(Color.parseColor("#1296db"));
                            Article.current.setFavoriteNum(Article.current.getFavoriteNum() - 1);
                            favoriteImg.setImageResource(R.drawable.shoucang_n);
                        } else {
                            favoriteNum.setTextColor(Color.parseColor("#707070"));
                            Article.current.setFavoriteNum(Article.current.getFavoriteNum() + 1);
                            Article.current.setIsfavorite(1);
                            favoriteImg.setImageResource(R.drawable.shoucang_p);
                        }
                        favoriteNum.setText(Article.current.getFavoriteNum() + "");
                        break;
                    case -30://收藏/取消收藏失败！请检查网络连接！
                        // The flag has not changed yet, so it still tells which operation failed.
                        Toast.makeText(ArticleActivity.this, Article.current.getIsfavorite() == 1 ? "取消收藏失败，请检查网络连接！" : "收藏失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                    case 40://发表评论json
                        // Hides the keyboard but leaves the popup open.
                        hideSoftInput(ArticleActivity.this, comment_edit.getWindowToken());
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            if (msg.arg1 == 1) {//评论
                                // The new comment is built locally from the response's articleId
                                // value, the current teacher's id, name and picture, the text
                                // still in comment_edit, the current time and zero counters.
                                Comment comment = new Comment(jsonObject.optString("articleId"), iApp.getLastTeaId(), iApp.getTeacher().getTruename(), iApp.getTeacher().getHeadPicUrl(), comment_edit.getText().toString(), System.currentTimeMillis(), 0, 0, 0, 0, "-1");
                                comments.add(comment);//评论列表只有一级结构
                                Article.current.setCommentNum(Article.current.getCommentNum() + 1);
                                if (aqType != null && aqType.equals("quiz")) {
                                    commentListTitle.setText("回复列表(" + Article.current.getCommentNum() + ")");
                                } else {
                                    commentListTitle.setText("评论列表(" + Article.current.getCommentNum() + ")");
                                }

                            } else {//回复
                                // The parent comment arrives in the bundle under "com".
                                Comment parentComment = (Comment) msg.getData().getSerializable("com");
                                Comment comment = new Comment(jsonObject.optString("articleId"), iApp.getLastTeaId(), iApp.getTeacher().getTruename(), iApp.getTeacher().getHeadPicUrl(), comment_edit.getText().toString(), System.currentTimeMillis(), 0, 0, 0, 0, parentComment.getCommentId());
                                // The reply is added only if the parent's replies were already
                                // loaded; otherwise it shows up when the list is fetched on
                                // expand.
                                if (parentComment.getComments() != null) {
                                    parentComment.getComments().add(comment);
                                }
                            }
                            // Cleared only after the constructors above read the text.
                            comment_edit.setText("");
                            // Re-enables sending, which was blocked when the send button was
                            // tapped.
                            comment_send.setEnabled(true);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            if (iApp.isApkInDebug()) System.out.println("***Article评论json问题");
                        }
                        break;
                    case -40://评论失败,请检查网络链接！
                        // Re-enables sending so the user can retry.
                        comment_send.setEnabled(true);
                        Toast.makeText(ArticleActivity.this, "评论失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                    case 50://删除评论/回复
                        Comment deleted = (Comment) msg.getData().getSerializable("com");
                        // arg1 1 means a top-level comment, whose removal also lowers the count in
                        // the list heading.
                        if (msg.arg1 == 1) {//楼主
                            if (comments.contains(deleted)) {
                                comments.remove(deleted);//只可能删除楼主，所以移除楼主
                                Article.current.setCommentNum(Article.current.getCommentNum() - 1);
                                if (aqType != null && aqType.equals("quiz")) {
                                    commentListTitle.setText("回复列表(" + Article.current.getCommentNum() + ")");
                                } else {
                                    commentListTitle.setText("评论列表(" + Article.current.getCommentNum() + ")");
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {//楼中楼
                            // A reply is searched for in every loaded reply list and removed where
                            // found; the heading count is left unchanged.
                            for (int i = 0; i < comments.size(); i++) {
                                if (comments.get(i).getComments() != null) {
                                    if (comments.get(i).getComments().contains(deleted)) {
                                        comments.get(i).getComments().remove(deleted);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case -50://删除评论失败,请检查网络连接！
                        Toast.makeText(ArticleActivity.this, "评论删除失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                    case 60://采纳
                        // The accepted comment is taken out of the list by id and reinserted at
                        // index 0.
                        Comment accepted = (Comment) msg.getData().getSerializable("com");
                        for (int i = 0; i < comments.size(); i++) {
                            if (comments.get(i).getCommentId().equals(accepted.getCommentId())) {
                                comments.remove(i);
                                break;
                            }
                        }
                        comments.add(0, accepted);
                        // Marking the question CLOSED makes the adapter show 已采纳 on group 0 and
                        // blocks further votes and replies.
                        Article.current.setState("CLOSED");
                        adapter.notifyDataSetChanged();
                        break;
                    case -60://采纳回复失败，请检查网络连接！
                        Toast.makeText(ArticleActivity.this, "采纳回复失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                    case 70://点赞评论/回复
                        Comment topped = (Comment) msg.getData().getSerializable("com");
                        // Records an up vote, so onTop and onLow refuse further votes on this
                        // comment.
                        topped.setTopState(1);
                        topped.setTopNum(topped.getTopNum() + 1);
                        adapter.notifyDataSetChanged();
                        break;
                    case -70://顶失败，请检查网络连接！
                        Toast.makeText(ArticleActivity.this, "顶失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                    case 80://差评评论/回复
                        // Records a down vote and raises the down count by one.
                        Comment lowered = (Comment) msg.getData().getSerializable("com");
                        lowered.setTopState(2);
                        lowered.setLowNum(lowered.getLowNum() + 1);
                        adapter.notifyDataSetChanged();
                        break;
                    case -80://踩失败，请检查网络连接！
                        Toast.makeText(ArticleActivity.this, "踩失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                    case 100://点赞
                        // Disables both like views instead of changing the like flag, so a second
                        // like cannot be sent from this screen.
                        fabulouNum.setEnabled(false);
                        fabulouImg.setEnabled(false);
                        Article.current.setFabulouNum(Article.current.getFabulouNum() + 1);
                        fabulouImg.setImageResource(R.drawable.ding_p);
                        fabulouNum.setText(Article.current.getFabulouNum() + "");
                        fabulouNum.setTextColor(Color.parseColor("#707070"));
                        break;
                    case -100://点赞失败，请检查网络连接！
                        Toast.makeText(ArticleActivity.this, "点赞失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                    case 20://删除文章成功
                        Toast.makeText(ArticleActivity.this, "文章删除成功！", Toast.LENGTH_SHORT).show();
                        // Removes the article from the list screen's shared list before closing,
                        // so that list no longer shows it.
                        if (ArticleListActivity.articles.contains(Article.current)) {
                            ArticleListActivity.articles.remove(Article.current);
                        }
                        ArticleActivity.this.finish();
                        break;
                    case -20://删除文章失败，请检查网络连接！
                        Toast.makeText(ArticleActivity.this, "删除文章失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
