/*
 * Shows one interactive content item, taken from the static Content.current, together with the
 * students who have answered it. onCreate sets a title from the content type and score and shows
 * either the content's text or an image from the lesson directory given as the "path" extra,
 * downloading the image when it is missing. It then calls syncAnswers, whose result reaches
 * MyHandler as message 10 with the answered list, or -10 on failure. MyHandler fills the answers
 * list and the list view, and the statistics button hands path and that list to ActCountActivity.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Answer;
import cn.cyronex.iatt.education.bean.Content;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 互动内容界面：显示Content.current的内容（文字，或课时目录path下的图片）和学生的答复，统计进入ActCountActivity
 */
public class ActActivity extends AppCompatActivity {
    private IatApplication iApp;
    private Handler handler;
    private String lessonPath;
    private Content content;
    // 已答复的学生（answerCnt > 0），也交给统计界面
    private ArrayList<Answer> answers;
    private TextView answeredText;
    private ListView answerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        handler = new MyHandler(this);
        answers = new ArrayList<>();
        // Only the reference read here is used afterwards, so a later change to Content.current
        // does not change what this screen shows.
        content = Content.current;
        // The lesson directory is joined with the data file name below and forwarded to the
        // statistics screen.
        lessonPath = getIntent().getStringExtra("path");
        answeredText = (TextView) findViewById(R.id.act_answered);
        answerList = (ListView) findViewById(R.id.act_answer_list);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        // With type "2" and score 0 the title is "【问卷调查】"; with allowMult "1" and score 5 it is
        // "【多选题】  (5分)"; type "3" with score 0 gets no score part.
        if (content.getType().equals("2")) {
            title.setText(content.getScore() == 0 ? "【问卷调查】" : (content.getAllowMult().equals("1") ? "【多选题】  (" : "【单选题】  (") + content.getScore() + "分)");
        } else if (content.getType().equals("3")) {
            title.setText("【主观题】" + (content.getScore() > 0 ? "  (" + content.getScore() + "分)" : ""));
        } else {
            title.setText("【资料】");
        }
        // 数据类型"1"是文字，其他是课时目录下的文件，本地没有时按文件名第一个点之前的id下载
        if (content.getData().getType().equals("1")) {
            TextView dataText = (TextView) findViewById(R.id.act_data_txt);
            dataText.setVisibility(View.VISIBLE);
            dataText.setText(content.getData().getData());
        } else {
            final ImageView dataImg = (ImageView) findViewById(R.id.act_data_img);
            dataImg.setVisibility(View.VISIBLE);
            final File file = new File(lessonPath + "/" + content.getData().getData());
            if (file.exists()) {
                Utils.setImgHight(dataImg, iApp, file.getAbsolutePath());
                Picasso.with(this).load(file).into(dataImg);
            } else {
                // For a data name such as "abc.jpg" the id passed to downFile is "abc"; the split
                // is on a literal dot, so a name with no dot is sent whole.
                MyHttpUtils.getInstance().downFile(content.getData().getData().split("\\.")[0], file, iApp, new MyHttpUtils.OnListener() {
                    @Override
                    public void onSuccess(String s) {
                        // The view is updated through runOnUiThread, so the image is set on the UI
                        // thread whichever thread delivers the download result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.setImgHight(dataImg, iApp, file.getAbsolutePath());
                                Picasso.with(ActActivity.this).load(file).into(dataImg);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        }
        findViewById(R.id.act_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 统计界面读Content.current，它可能已被别的界面换掉，这里先放回本界面的内容
                Content.current = content;
                Intent intent = new Intent(ActActivity.this, ActCountActivity.class);
                intent.putExtra("path", lessonPath);
                Bundle bundle = new Bundle();
                // An ArrayList is Serializable and can go into the bundle; the list holds whatever
                // has been synced so far and is empty if the request hasn't returned yet.
                bundle.putSerializable("answers", answers);
                intent.putExtra("answer", bundle);
                startActivity(intent);
            }
        });
        // Called last, after answeredText and answerList are bound, because MyHandler writes to
        // both when the result arrives.
        syncAnswers();
    }

    /**
     * 同步该内容的学生答复
     */
    private void syncAnswers() {
        // The school server comes from iApp.getSchoolIp(), and the content is identified by its
        // activity id and content id.
        String url = String.format("http://%s/teacher/getPaperAnswer?act_id=%s&content_id=%s", iApp.getSchoolIp(), content.getActId(), content.getContentId());
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A missing "answers" array gives an empty list rather than an error; from
                    // entries with answerCnt 0, 2 and 1, only the last two are kept.
                    JSONArray array = new JSONObject(result).optJSONArray("answers");
                    List<Answer> list = new ArrayList<>();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        if (array.optJSONObject(i).optInt("answerCnt") > 0) {
                            list.add(new Answer(array.optJSONObject(i)));
                        }
                    }
                    // The list goes to the handler instead of into answers directly, so the shared
                    // field is only changed in handleMessage; on a JSONException nothing is sent
                    // and no toast appears.
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = list;
                    handler.sendMessage(msg);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages keeps a late result from reaching this finished activity's
        // views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 一行一个已答复的学生：头像、姓名、提交时间、答复内容和得分
     */
    public class AnswerListAdapter extends BaseAdapter {
        private Context ctx;
        private List<Answer> answers;
        /**
         * Formats creation times held as epoch milliseconds; a time of 0 or less is shown as an
         * empty string.
         */
        private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        public AnswerListAdapter(Context ctx, List<Answer> answers) {
            this.ctx = ctx;
            this.answers = answers;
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as it is, and every field below is set again so no data is
            // left over from an earlier row.
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.answer_item, null, false);
            }
            Answer answer = answers.get(i);
            ((TextView) view.findViewById(R.id.answer_name)).setText(answer.getTruename());
            ((TextView) view.findViewById(R.id.answer_time)).setText(answer.getCreatTime() > 0 ? sf.format(new Date(answer.getCreatTime())) : "");
            // The red point is always hidden on this screen.
            view.findViewById(R.id.redPoint).setVisibility(View.GONE);
            // 选择题的答复是选项标记串，显示成字母；图片答复只标出是图片
            String data = content.getType().equals("2") ? answer.getCorrectAbc().trim() : answer.getType().equals("2") ? "[图片]" : answer.getData();
            ((TextView) view.findViewById(R.id.answer_data)).setText(data);
            ((TextView) view.findViewById(R.id.answer_score)).setText("得分:" + answer.getGotScore());
            // A head picture id is loaded from the school server's image endpoint; when the id is
            // empty, default_head is shown.
            CircleImageView headImg = (CircleImageView) view.findViewById(R.id.answer_headImg);
            if (!TextUtils.isEmpty(answer.getHeadPicUrl())) {
                Picasso.with(ctx).load(String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), answer.getHeadPicUrl())).into(headImg);
            } else {
                Picasso.with(ctx).load(R.drawable.default_head).into(headImg);
            }
            return view;
        }
    }

    /**
     * 10：答复列表已取到；-10：同步失败
     */
    private class MyHandler extends Handler {
        /**
         * handleMessage returns at once when this reference no longer yields the activity.
         */
        private WeakReference<ActActivity> activityWeakReference;

        public MyHandler(ActActivity activity) {
            activityWeakReference = new WeakReference<ActActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityWeakReference.get() == null) {
                return;
            }
            if (msg.what == 10) {
                // The same answers object is cleared and refilled, and a new adapter is set on
                // each result, so the count and the rows always match.
                answers.clear();
                answers.addAll((List<Answer>) msg.obj);
                answeredText.setText("已答复:" + answers.size() + "人");
                answerList.setAdapter(new AnswerListAdapter(ActActivity.this, answers));
            } else if (msg.what == -10) {
                Toast.makeText(ActActivity.this, "学生答复信息更新失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
