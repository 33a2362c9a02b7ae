/*
 * Shows a paper, taken from Content.current when the screen opens, as a list of question rows.
 * Unless the paper's sequence number is -1 or -2, it also fetches which students have and have not
 * handed the paper in. Tapping a row points Content.current at that question and opens
 * ActActivity; onRestart puts the paper back, so later reads of Content.current see the paper
 * again. Network results reach the views only through MyHandler as message codes: 10/-10 for the
 * answer sync and 20/-20 for reminders. The answers and noAnswers lists are shared by the sync
 * callback, the remind button and every AnswerListAdapter built here.
 */
package cn.cyronex.iatt.education;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Answer;
import cn.cyronex.iatt.education.bean.Content;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.utils.MyListView;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷界面
 */
public class TestActivity extends AppCompatActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.data_zhankai)
    ImageView dataZhankai;
    @InjectView(R.id.data_layout)
    LinearLayout dataLayout;
    @InjectView(R.id.answered)
    TextView answered;
    @InjectView(R.id.answered_img)
    ImageView answeredImg;
    @InjectView(R.id.noanswer)
    TextView noanswer;
    @InjectView(R.id.noanswer_img)
    ImageView noanswerImg;
    @InjectView(R.id.gotScore)
    TextView gotScore;
    @InjectView(R.id.remind)
    TextView remind;
    @InjectView(R.id.student_answer_list)
    MyListView studentAnswerList;
    @InjectView(R.id.answer_layout)
    LinearLayout answerLayout;
    /**
     * Supplies the school IP, the user data path and the database manager, and is passed to every
     * HTTP call.
     */
    private IatApplication iApp;
    /**
     * Network callbacks only post codes to this handler; the handler alone changes views for them,
     * and onDestroy drops what is still queued.
     */
    private Handler handler;
    /**
     * Students whose answerCnt was above zero in the last sync. The list is cleared and refilled
     * in place on each sync, so adapters holding it see the new data.
     */
    private List<Answer> answers;
    /**
     * Students whose answerCnt was zero or missing in the last sync. The remind button checks this
     * list.
     */
    private List<Answer> noAnswers;
    /**
     * userDataPath/courseId/lessonId. Question images are looked for here and downloaded into it.
     */
    private String lessonPath;
    /**
     * Replaced by a new instance on each tab switch and on each successful sync.
     */
    private AnswerListAdapter adapter;
    // 本界面的试卷；点开题目时Content.current换成了题目，返回时放回
    private Content paper;

    /**
     * Downloads the document docId into file. On success it sizes img and loads that same file
     * into it on the UI thread. On failure nothing happens, so the loading placeholder set by the
     * caller stays.
     */
    private void downImg(final ImageView img, final File file, String docId) {
        MyHttpUtils.getInstance().downFile(docId, file, iApp, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess(String path) {
                // runOnUiThread keeps the view work on the main thread, whichever thread delivers
                // the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setImgHight(img, iApp, file.getAbsolutePath());
                        Picasso.with(TestActivity.this).load(file).into(img);
                    }
                });
            }
        });
    }

    /**
     * 提醒学生作答
     */
    private void remindStudents() {
        // Every query value comes from the static current course, lesson and content, so
        // Content.current must be the paper at this point; onRestart restores it after a question
        // screen. The act type is looked up through the lesson's act for that act id.
        final String url = String.format("http://%s/teacher/remind?act_id=%s&content_id=%s&course_id=%s&lesson_id=%s&act_type=%s", iApp.getSchoolIp(), Content.current.getActId(), Content.current.getContentId(), Course.current.getCourseId(), Lesson.current.getLessonId(), Lesson.current.getAct(iApp.getEachDBManager(), Content.current.getActId()).getActType());
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String body) {
                // Both outcomes only post a code; MyHandler shows the matching toast.
                handler.sendEmptyMessage(20);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-20);
            }
        });
    }

    /**
     * 同步获取该按件的答卷接口
     */
    private void syncActAnswers() {
        // Fetches who has and has not handed in this paper.
        final String url = String.format("http://%s/teacher/getPaperAnswer?act_id=%s&content_id=%s", iApp.getSchoolIp(), Content.current.getActId(), Content.current.getContentId());
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    // Both lists are cleared before parsing, so a repeated sync replaces the lists
                    // rather than appending to them.
                    answers.clear();
                    noAnswers.clear();
                    JSONObject object = new JSONObject(body);
                    // A missing or empty "answers" array leaves both lists empty but still sends
                    // code 10, so the counts show 0.
                    if (object.has("answers") && object.optJSONArray("answers").length() > 0) {
                        JSONArray array = object.optJSONArray("answers");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject student = array.optJSONObject(i);
                            Answer answer = new Answer(student);
                            // optInt gives 0 for a missing key. For example, answerCnt 2 puts the
                            // student in answers, while 0 or no key puts them in noAnswers.
                            if (student.optInt("answerCnt") > 0) {
                                answers.add(answer);
                            } else {
                                noAnswers.add(answer);
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.obj = body;
                    msg.what = 10;
                    handler.sendMessage(msg);

                } catch (JSONException e) {
                    // A parse error is only printed and no message is sent. The lists keep what
                    // was parsed so far and the on-screen counts stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                // Failure posts -10, which shows a toast and leaves the lists and counts
                // untouched.
                handler.sendEmptyMessage(-10);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must follow setContentView so the ids resolve; every @InjectView field is null before
        // this call.
        ButterKnife.inject(this);
        getSupportActionBar().hide();

        iApp = (IatApplication) getApplication();
        // The paper is captured before any row click replaces Content.current; onRestart restores
        // from this copy.
        paper = Content.current;
        answers = new ArrayList<>();
        noAnswers = new ArrayList<>();
        // The handler must exist before syncActAnswers below can post to it.
        handler = new MyHandler(this);

        lessonPath = iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Lesson.current.getLessonId();

        // The title total is the sum of question scores. For example, scores 5, 10 and 5 make the
        // title show 20.
        List<Content> contents = Content.current.getContents(iApp.getEachDBManager());
        int totalScore = 0;
        for (int i = 0; i < contents.size(); i++) {
            Content content = contents.get(i);
            totalScore += content.getScore();
        }
        title.setText("【试卷】" + " (共" + totalScore + "分)");
        // The question rows start hidden; the data_zhankai click toggles them.
        dataLayout.setVisibility(View.GONE);
        for (int i = 0; i < contents.size(); i++) {
            final Content content = contents.get(i);
            // The image row is used only when the data ends in .jpg, .jpeg or .png, the data type
            // is "2" and the content type is not "4". For example, "q1.png" with data type "2"
            // gets an image row. endsWith is case sensitive, so "q1.PNG" gets a text row.
            if ((content.getData().getData().endsWith(".jpg") || content.getData().getData().endsWith(".jpeg") || content.getData().getData().endsWith(".png"))
                    && content.getData().getType().equals("2") && !content.getType().equals("4")) {
                View view = LayoutInflater.from(this).inflate(R.layout.act_item2, null, false);
                TextView numTitle = (TextView) view.findViewById(R.id.numTitle2);
                TextView replyRate = (TextView) view.findViewById(R.id.replyRate2);
                TextView scoreRate = (TextView) view.findViewById(R.id.scoreRate2);
                ImageView contentImg = (ImageView) view.findViewById(R.id.contentImg2);
                View redPoint = view.findViewById(R.id.redPoint2);
                // Only types "2" and "3" set the title and rates; any other type keeps what the
                // layout shows.
                if (content != null && content.getType().equals("2")) {//客观题
                    if (content.getScore() != 0) {
                        // i + 1 is added as ints before the string join, so i = 0 gives "1. ...",
                        // not "01. ...". allowMult "1" picks the multiple-choice label.
                        numTitle.setText(content.getAllowMult().equals("1") ? i + 1 + ". 【多选题】  (" + content.getScore() + "分)" : i + 1 + ". 【单选题】  (" + content.getScore() + "分)");
                        // The red dot appears when markCnt is above zero; otherwise the white dot
                        // is used.
                        redPoint.setBackgroundResource(content.getMarkCnt() > 0 ? R.drawable.red_point_shape : R.drawable.white_point_shape);
                        // A paper with sequence number -2 hides the reply and score rates on every
                        // row.
                        replyRate.setVisibility(Content.current.getSeqNum() == -2 ? View.GONE : View.VISIBLE);
                        scoreRate.setVisibility(Content.current.getSeqNum() == -2 ? View.GONE : View.VISIBLE);
                    } else {
                        // A zero-score objective item gets a label without a score and hides the
                        // dot and both rates.
                        numTitle.setText(i + 1 + ". 【问卷调查】");
                        redPoint.setVisibility(View.GONE);
                        replyRate.setVisibility(View.GONE);
                        scoreRate.setVisibility(View.GONE);
                    }
                } else if (content != null && content.getType().equals("3")) {//主观题
                    // A positive score appends "(n分)"; a score of 0 or less leaves the title
                    // without it.
                    numTitle.setText(i + 1 + ". 【主观题】" + (content.getScore() > 0 ? "  (" + content.getScore() + "分)" : ""));
                    if (content.getScore() != 0) {
                        redPoint.setBackgroundResource(content.getMarkCnt() > 0 ? R.drawable.red_point_shape : R.drawable.white_point_shape);
                        replyRate.setVisibility(Content.current.getSeqNum() == -2 ? View.GONE : View.VISIBLE);
                        scoreRate.setVisibility(Content.current.getSeqNum() == -2 ? View.GONE : View.VISIBLE);
                    } else {
                        redPoint.setVisibility(View.GONE);
                        replyRate.setVisibility(View.GONE);
                        scoreRate.setVisibility(View.GONE);
                    }
                }
                // The file name is the data string itself, kept under lessonPath.
                File file = new File(lessonPath + "/" + content.getData().getData());
                // The placeholder shows until the local file or the download finishes loading.
                contentImg.setImageResource(R.drawable.pic_loading);
                if (file.exists()) {
                    Utils.setImgHight(contentImg, iApp, file.getAbsolutePath());
                    Picasso.with(this).load(file).into(contentImg);
                } else {
                    // The document id is the text before the first dot. For example, "q1.png"
                    // gives "q1" and "a.b.png" gives "a".
                    downImg(contentImg, file, content.getData().getData().split("\\.")[0]);
                }
                // The rate text is set even when the row hid it above.
                replyRate.setText("回复率:" + content.getReplyRate() + "%");
                scoreRate.setText("得分率:" + content.getScoreRate() + "%");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Content.current must be the question before ActActivity starts.
                        // onRestart switches it back to the paper when this screen returns.
                        Content.current = content;
                        Intent intent = new Intent(TestActivity.this, ActActivity.class);
                        // This path is the same value as lessonPath.
                        intent.putExtra("path", iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Lesson.current.getLessonId());
                        startActivity(intent);
                    }
                });
                dataLayout.addView(view);
            } else {
                // The text row repeats the image row's title, dot and rate rules with the
                // act_item3 ids.
                View view = LayoutInflater.from(this).inflate(R.layout.act_item3, null, false);
                TextView numTitle = (TextView) view.findViewById(R.id.numTitle3);
                TextView replyRate = (TextView) view.findViewById(R.id.replyRate3);
                TextView scoreRate = (TextView) view.findViewById(R.id.scoreRate3);
                TextView contentText = (TextView) view.findViewById(R.id.str3);
                View redPoint = view.findViewById(R.id.redPoint3);
                if (content != null && content.getType().equals("2")) {//客观题
                    if (content.getScore() != 0) {
                        numTitle.setText(content.getAllowMult().equals("1") ? i + 1 + ". 【多选题】  (" + content.getScore() + "分)" : i + 1 + ". 【单选题】  (" + content.getScore() + "分)");
                        redPoint.setBackgroundResource(content.getMarkCnt() > 0 ? R.drawable.red_point_shape : R.drawable.white_point_shape);
                        replyRate.setVisibility(Content.current.getSeqNum() == -2 ? View.GONE : View.VISIBLE);
                        scoreRate.setVisibility(Content.current.getSeqNum() == -2 ? View.GONE : View.VISIBLE);
                    } else {
                        numTitle.setText(i + 1 + ". 【问卷调查】");
                        redPoint.setVisibility(View.GONE);
                        replyRate.setVisibility(View.GONE);
                        scoreRate.setVisibility(View.GONE);
                    }
                } else if (content != null && content.getType().equals("3")) {//主观题
                    numTitle.setText(i + 1 + ". 【主观题】" + (content.getScore() > 0 ? "  (" + content.getScore() + "分)" : ""));
                    if (content.getScore() != 0) {
                        redPoint.setBackgroundResource(content.getMarkCnt() > 0 ? R.drawable.red_point_shape : R.drawable.white_point_shape);
                        replyRate.setVisibility(Content.current.getSeqNum() == -2 ? View.GONE : View.VISIBLE);
                        scoreRate.setVisibility(Content.current.getSeqNum() == -2 ? View.GONE : View.VISIBLE);
                    } else {
                        redPoint.setVisibility(View.GONE);
                        replyRate.setVisibility(View.GONE);
                        scoreRate.setVisibility(View.GONE);
                    }
                }
                if (content != null) {
                    // Empty data leaves the layout's default text in place.
                    if (content.getData().getData().length() > 0) {
                        contentText.setText(content.getData().getData());
                    }
                }
                replyRate.setText("回复率:" + content.getReplyRate() + "%");
                scoreRate.setText("得分率:" + content.getScoreRate() + "%");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Content.current = content;
                        Intent intent = new Intent(TestActivity.this, ActActivity.class);
                        intent.putExtra("path", iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Lesson.current.getLessonId());
                        startActivity(intent);
                    }
                });
                dataLayout.addView(view);
            }
            // Dividers go only between rows. For example, three questions get two dividers, after
            // rows 1 and 2.
            if (i != contents.size() - 1) {
                View lineView = LayoutInflater.from(this).inflate(R.layout.act_line, null, false);
                dataLayout.addView(lineView);
            }
        }
        // For sequence numbers -1 and -2 the student section is hidden and no sync is made.
        if (Content.current.getSeqNum() == -1 || Content.current.getSeqNum() == -2) {
            answerLayout.setVisibility(View.GONE);
        } else {
            answerLayout.setVisibility(View.VISIBLE);
            syncActAnswers();
        }

        remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noAnswers stays empty until a sync result fills it, so before then the tap only
                // shows the toast.
                if (noAnswers.size() <= 0) {
                    Toast.makeText(TestActivity.this, "所有学生都已提交", Toast.LENGTH_SHORT).show();
                } else {
                    remindStudents();
                }
            }
        });
        gotScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contents are reread from Content.current at click time, which relies on
                // onRestart having restored the paper.
                List<Content> contents = Content.current.getContents(iApp.getEachDBManager());
                int totalScore = 0;
                for (int i = 0; i < contents.size(); i++) {
                    Content content = contents.get(i);
                    totalScore += content.getScoreRate();
                }
                // The mean uses integer division. For example, rates 80, 75 and 60 give 215 / 3 =
                // 71, and a paper with no questions gives 0.
                int rate = contents.size() > 0 ? totalScore / contents.size() : 0;
                Intent intent = new Intent(TestActivity.this, ActCountActivity.class);
                intent.putExtra("gotRate", rate);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Undoes the row click's change to Content.current, so the gotScore click, the remind URL
        // and the handler read the paper again.
        Content.current = paper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared Content.current, unless the screen is only recreated (a configuration
        // change) and its new onCreate reads the paper again. Dropping pending messages stops any
        // network result from updating this screen after it is destroyed.
        if (isFinishing()) {
            Content.current = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.img_back, R.id.answered_img, R.id.answered, R.id.noanswer, R.id.noanswer_img, R.id.data_zhankai})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.answered_img:
            case R.id.answered:
                answeredImg.setImageResource(R.drawable.btn_blue);
                noanswerImg.setImageResource(R.drawable.btn_normal);
                adapter = new AnswerListAdapter(this, answers, 1);
                studentAnswerList.setAdapter(adapter);
                break;
            case R.id.noanswer:
            case R.id.noanswer_img:
                answeredImg.setImageResource(R.drawable.btn_normal);
                noanswerImg.setImageResource(R.drawable.btn_red);
                adapter = new AnswerListAdapter(this, noAnswers, 0);
                studentAnswerList.setAdapter(adapter);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.data_zhankai:
                // The icon follows the new state: zhankai when hidden, shouqi when shown.
                if (dataLayout.getVisibility() == View.VISIBLE) {
                    dataZhankai.setImageResource(R.drawable.zhankai);
                    dataLayout.setVisibility(View.GONE);
                } else {
                    dataZhankai.setImageResource(R.drawable.shouqi);
                    dataLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Shows one answer_item row per Answer in the given list. The list reference is kept as is, so
     * later in-place changes by a sync show up once the list view redraws.
     */
    public class AnswerListAdapter extends BaseAdapter {
        private Context ctx;
        private List<Answer> answers;
        private int tag;

        public AnswerListAdapter(Context ctx, List<Answer> answers, int tag) {
            this.ctx = ctx;
            this.answers = answers;
            this.tag = tag;
        }

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int i) {
            return answers.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Answer answer = answers.get(i);
            ViewHolder viewholder = null;
            // A new row is inflated only when no recycled view is passed in; a recycled row reuses
            // the ViewHolder stored in its tag.
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.answer_item, null, false);
                viewholder = new ViewHolder(view);
                view.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) view.getTag();
            }
            viewholder.answerName.setText(answer != null ? answer.getTruename() : "");
            RequestCreator requestCreator;
            // A non-empty headPicUrl is used as the dataResourceId on the school server; null or
            // empty falls back to the default head drawable.
            if (answer != null && (answer.getHeadPicUrl() != null && !TextUtils.isEmpty(answer.getHeadPicUrl()))) {
                String imgurl = String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), answer.getHeadPicUrl());
                requestCreator = Picasso.with(ctx).load(imgurl);
            } else {
                requestCreator = Picasso.with(ctx).load(R.drawable.default_head);
            }

            requestCreator.into(viewholder.answerHeadImg);
            // Tag 1 shows the student's score; any other tag hides that view on recycled rows too.
            if (tag == 1) {
                viewholder.answerScore.setVisibility(View.VISIBLE);
                viewholder.answerScore.setText("得分:" + answer.getGotScore());
            } else {
                viewholder.answerScore.setVisibility(View.GONE);
            }
            // The dot and the time are hidden on every row.
            viewholder.redPoint.setVisibility(View.GONE);
            viewholder.answerTime.setVisibility(View.GONE);
            return view;
        }

        class ViewHolder {
            @InjectView(R.id.answer_headImg)
            CircleImageView answerHeadImg;
            @InjectView(R.id.answer_name)
            TextView answerName;
            @InjectView(R.id.answer_time)
            TextView answerTime;
            @InjectView(R.id.redPoint)
            View redPoint;
            @InjectView(R.id.answer_data)
            TextView answerData;
            @InjectView(R.id.answer_score)
            TextView answerScore;

            /**
             * Binds the holder's fields from this row view, using the injector for this class.
             */
            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    private class MyHandler extends Handler {
        /**
         * The weak reference lets a destroyed activity be collected; a message that arrives after
         * that is ignored.
         */
        private WeakReference<TestActivity> activityWeakReference;

        public MyHandler(TestActivity testActivity) {
            activityWeakReference = new WeakReference<TestActivity>(testActivity);
        }

        /**
         * The handler is built in onCreate with the no-argument Handler constructor, so it runs on
         * the main thread's Looper and may touch views.
         */
        @Override
        public void handleMessage(Message msg) {
            TestActivity testActivity = activityWeakReference.get();
            if (testActivity != null) {
                switch (msg.what) {
                    case 10:
                        // Code 10 arrives after a parsed sync. It sets both counts, shows gotScore
                        // with the mean rate and points the list back at the answered students.
                        answered.setText("已提交:" + answers.size() + "人");
                        noanswer.setText("未提交:" + noAnswers.size() + "人");
                        gotScore.setVisibility(View.VISIBLE);
                        List<Content> contents = Content.current.getContents(iApp.getEachDBManager());
                        int totalScore = 0;
                        for (int i = 0; i < contents.size(); i++) {
                            Content content = contents.get(i);
                            totalScore += content.getScoreRate();
                        }
                        // Same mean as in the gotScore click: integer division over the question
                        // count, 0 for a paper without questions.
                        int rate = contents.size() > 0 ? totalScore / contents.size() : 0;
                        gotScore.setText("得分率:" + rate + "%");
                        adapter = new AnswerListAdapter(TestActivity.this, answers, 1);
                        studentAnswerList.setAdapter(adapter);
                        break;
                    case -10:
                        Toast.makeText(TestActivity.this, "学生提交信息更新失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 20:
                        Toast.makeText(TestActivity.this, "提醒成功", Toast.LENGTH_SHORT).show();
                        break;
                    case -20:
                        Toast.makeText(TestActivity.this, "提醒学生失败", Toast.LENGTH_SHORT).show();
                        break;
                    // Any other code shows the generic network error toast.
                    default:
                        Toast.makeText(TestActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
