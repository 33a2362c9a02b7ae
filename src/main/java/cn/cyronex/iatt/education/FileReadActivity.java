/*
 * Shows a teacher which students have viewed the document in Content.current and lets them remind
 * the rest. onCreate binds the views, creates the lists and handler, then starts syncActReaded.
 * That call splits the HTTP result by subTime into answers and noAnswers and reports code 10 or
 * -10 to MyHandler, which updates the counters and the list on the main thread. The viewed and
 * not-viewed buttons put a fresh AnswerListAdapter over one of the two lists. The remind button
 * calls remindStudents, which reports 30 or -30.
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

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Answer;
import cn.cyronex.iatt.education.bean.Content;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.utils.MyHttpUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileReadActivity extends AppCompatActivity {


    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.look)
    TextView look;
    @InjectView(R.id.answered)
    TextView answered;
    @InjectView(R.id.answered_img)
    ImageView answeredImg;
    @InjectView(R.id.noanswer)
    TextView noAnswer;
    @InjectView(R.id.noanswer_img)
    ImageView noAnswerImg;
    @InjectView(R.id.remind)
    TextView remind;

    /**
     * Supplies the school server address for every URL, and the database manager used to look up
     * the activity type.
     */
    private IatApplication iApp;
    private Handler handler;

    /**
     * Holds students whose subTime is positive, while noAnswers holds the rest. Both lists are
     * created once in onCreate, then cleared and refilled in place on each sync rather than
     * replaced.
     */
    private List<Answer> answers;
    private List<Answer> noAnswers;
    /**
     * Replaced with a new adapter, never updated, whenever the shown list changes.
     */
    private AnswerListAdapter adapter;

    @InjectView(R.id.student_answer_list)
    ListView studentAnswerList;

    /**
     * 同步文稿阅读学生
     */
    private void syncActReaded() {
        // Content.current is read without a null check, so it must be set before this screen
        // starts.
        String url = String.format("http://%s/teacher/getBrowsing?act_id=%s&content_id=%s"
                , iApp.getSchoolIp(), Content.current.getActId(), Content.current.getContentId());
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-10);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    // Cleared before parsing so a repeated sync does not list students twice.
                    answers.clear();
                    noAnswers.clear();
                    JSONObject object = new JSONObject(content);
                    // If students is absent or empty, both lists stay empty and code 10 still
                    // posts, showing 0 for each count.
                    if (object.has("students") && object.optJSONArray("students").length() > 0) {
                        JSONArray array = object.optJSONArray("students");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject student = array.optJSONObject(i);
                            Answer answer = new Answer(student);
                            // optLong reads a missing subTime as 0, so that student counts as not
                            // viewed. For example, subTime values 0, absent and 1500 give one
                            // viewed student and two not viewed.
                            if (student.optLong("subTime") > 0) {
                                answers.add(answer);
                            } else {
                                noAnswers.add(answer);
                            }
                        }
                    }
                    // Posted even when no students arrived, so the counters still refresh. On a
                    // JSONException only the stack trace is printed and no message is sent.
                    handler.sendEmptyMessage(10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles result codes on the thread that created it, which is the main thread because it is
     * built in onCreate, so all view updates happen there. The weak reference lets handleMessage
     * skip work once the activity has been collected.
     */
    private class MyHandler extends Handler {
        private WeakReference<FileReadActivity> activityWeakReference;

        public MyHandler(FileReadActivity activity) {
            activityWeakReference = new WeakReference<FileReadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FileReadActivity activity = activityWeakReference.get();
            if (null != activity) {
                // Codes: 10 and -10 come from syncActReaded, 30 and -30 from remindStudents.
                switch (msg.what) {
                    case 10:   //获取已读学生信息成功
                        answered.setText("已查看:" + answers.size() + "人");
                        noAnswer.setText("未查看:" + noAnswers.size() + "人");
                        // After each successful sync this builds a new adapter over answers, so
                        // the viewed list is what gets shown.
                        adapter = new AnswerListAdapter(FileReadActivity.this, answers);
                        studentAnswerList.setAdapter(adapter);
                        break;
                    case -10:    //获取已读学生信息失败
                        Toast.makeText(FileReadActivity.this, "学生查看信息更新失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 30:
                        Toast.makeText(FileReadActivity.this, "提醒成功", Toast.LENGTH_SHORT).show();
                        break;
                    case -30:
                        Toast.makeText(FileReadActivity.this, "提醒学生失败", Toast.LENGTH_SHORT).show();
                        break;
                    // Any other code gets a generic network-error toast.
                    default:
                        Toast.makeText(FileReadActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_read);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Binding must follow setContentView, because the injector searches the inflated layout.
        // remind and the list are null until this runs.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();

        // The lists and handler must exist before syncActReaded, whose callbacks clear the lists
        // and post to the handler.
        answers = new ArrayList<>();
        noAnswers = new ArrayList<>();
        handler = new MyHandler(this);
        syncActReaded();
        // remind is not in the @OnClick set, so its listener is installed here.
        remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noAnswers stays empty until the first sync succeeds, so a click before then
                // shows the all-viewed toast instead of sending a reminder.
                if (noAnswers.size() > 0) {
                    remindStudents();
                } else {
                    Toast.makeText(FileReadActivity.this, "所有学生都已查看", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 提醒学生查看文稿
     */
    private void remindStudents() {
        // act_type comes from the activity that Lesson.current finds by Content.current's act id,
        // so both must be set.
        String url = String.format("http://%s/teacher/remind?act_id=%s&content_id=%s&course_id=%s&lesson_id=%s&act_type=%s"
                , iApp.getSchoolIp(), Content.current.getActId(), Content.current.getContentId(), Lesson.current.getCourseId(),
                Lesson.current.getLessonId(), Lesson.current.getAct(iApp.getEachDBManager(),Content.current.getActId()).getActType());
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-30);
            }

            @Override
            public void onSuccess(String content) {
                // Any response body counts as success, because content is not inspected.
                handler.sendEmptyMessage(30);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Content.current is kept when the screen is only recreated (a configuration change),
        // since the new onCreate reads it.
        if (isFinishing()) {
            Content.current = null;
        }
        // Drops every pending message so handleMessage does not touch views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles the six views bound in the injector. The text and image of each tab share a case, so
     * either one switches the list.
     */
    @OnClick({R.id.img_back, R.id.look, R.id.answered, R.id.answered_img, R.id.noanswer, R.id.noanswer_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.look:
                Intent intent = new Intent(this, ReaderActivity.class);
                startActivity(intent);
                break;
            case R.id.answered:
            case R.id.answered_img:
                // Highlights the chosen tab's image and resets the other one before swapping the
                // adapter.
                answeredImg.setImageResource(R.drawable.btn_blue);
                noAnswerImg.setImageResource(R.drawable.btn_normal);
                adapter = new AnswerListAdapter(this, answers);
                studentAnswerList.setAdapter(adapter);
                break;
            case R.id.noanswer:
            case R.id.noanswer_img:
                answeredImg.setImageResource(R.drawable.btn_normal);
                noAnswerImg.setImageResource(R.drawable.btn_red);
                adapter = new AnswerListAdapter(this, noAnswers);
                studentAnswerList.setAdapter(adapter);
                break;
        }
    }

    /**
     * Shows one row per Answer. It keeps the list object it is given rather than a copy, so its
     * rows come from answers or noAnswers directly.
     */
    public class AnswerListAdapter extends BaseAdapter {

        private Context context;
        private List<Answer> answers;

        public AnswerListAdapter(Context context, List<Answer> answers) {
            this.context = context;
            this.answers = answers;
        }

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Answer answer = answers.get(position);
            ViewHolder viewHolder = null;
            // Rows are reused. A new row is inflated only when no recycled view comes in, and its
            // ViewHolder is stored as the tag so later reuses skip the view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.answer_item, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.answerName.setText(answer != null ? answer.getTruename() : "");
            RequestCreator requestCreator = null;
            // A non-empty head picture id is fetched from the school server's image endpoint;
            // otherwise the default head drawable is loaded. Either way a recycled row does not
            // keep the previous student's picture.
            if (answer != null && answer.getHeadPicUrl() != null &&
                    !TextUtils.isEmpty(answer.getHeadPicUrl())) {
                String imgUrl = String.format("http://%s/control/control/img?dataResourceId=%s",
                        iApp.getSchoolIp(), answer.getHeadPicUrl());
                requestCreator = Picasso.with(context).load(imgUrl);
            } else {
                requestCreator = Picasso.with(context).load(R.drawable.default_head);
            }
            requestCreator.into(viewHolder.answerHeadImg);
            // For every non-null answer the time, score, data and red dot are hidden. For a null
            // answer they keep whatever state the layout or the recycled row had.
            if (answer != null) {
                viewHolder.answerData.setVisibility(View.GONE);
                viewHolder.redPoint.setVisibility(View.GONE);
                viewHolder.answerTime.setVisibility(View.GONE);
                viewHolder.answerScore.setVisibility(View.GONE);
            }
            return convertView;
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
             * Runs once per inflated row, filling the fields through the holder's injector.
             */
            ViewHolder(View convertView) {
                ButterKnife.inject(this, convertView);
            }
        }
    }
}
