/*
 * Shows the students of the current course or lesson and, for sign-in lessons, lets the teacher
 * change their sign-in state. onCreate reads the state and type extras once and picks one of two
 * lists: a flat ListView fed by StudentListAdapter, or an ExpandableListView fed by
 * StudentListAdapter2, whose three groups sort students by sign type. Every load goes over HTTP
 * through MyHttpUtils. The callbacks only post messages, and MyHandler parses the JSON, refills
 * the shared list in place and notifies the adapter. Setting a state goes through showDialog and
 * setLessonSignin, and each success reloads the lesson list the same way.
 */
package cn.cyronex.iatt.education;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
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
import cn.cyronex.iatt.education.bean.SignStuItem;
import cn.cyronex.iatt.education.bean.Student;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.MyHttpUtils;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course.current or Lesson.current must be set before this screen starts, since onCreate and the
 * loaders read them without a check.
 */
public class StudentListActivity extends AppCompatActivity {

    private IatApplication iApp;
    /**
     * The sign-state dialog is kept so that showDialog can see one is still up and a successful
     * set can dismiss it.
     */
    private Dialog mCurrDialog;
    /**
     * Created in onCreate on the main thread, so every message is handled there, where views may
     * be touched.
     */
    private Handler handler;

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.student_list)
    ListView studentList;
    @InjectView(R.id.student_list2)
    ExpandableListView studentList2;
    @InjectView(R.id.subject_name)
    TextView subjectName;
    @InjectView(R.id.duoxuan)
    TextView multiSelectButton;
    @InjectView(R.id.refresh)
    ImageView refreshButton;
    @InjectView(R.id.stu_bar)
    ProgressBar progressBar;
    @InjectView(R.id.set_signin)
    TextView setSigninButton;
    /**
     * "course" selects course mode; any other value, null included, is treated as a lesson. It is
     * read once in onCreate and never changes afterwards.
     */
    private String state;
    /**
     * "qiandao" switches to the grouped sign-in list. In the flat lesson list, "defen" decides
     * which cell stays visible in each row.
     */
    private String type;
    /**
     * Backs StudentListAdapter and exists only when type is not "qiandao". The same instance is
     * cleared and refilled on each load, so the adapter always sees the current contents.
     */
    private List<Student> students;
    /**
     * Holds three groups at indexes 0, 1 and 2, with types 1, 2 and 3, and exists only in
     * "qiandao" mode. MyHandler and the button handlers all rely on this fixed order.
     */
    private List<SignStuItem> signStuItems;
    private StudentListAdapter adapter;
    private StudentListAdapter2 adapter2;
    /**
     * True while multi-select is on. In that mode a tap on a row toggles its checkbox instead of
     * opening the sign-state dialog.
     */
    private boolean canSelect;

    /**
     * Turns network results into list updates. The codes are: 10 for course list JSON, 20 for
     * lesson list JSON, 30 for a successful set, -10 for a failed or unreadable load and -30 for a
     * failed set. Any other code is shown as a network error.
     */
    private class MyHandler extends Handler {
        private WeakReference<StudentListActivity> activityWeakReference;

        public MyHandler(StudentListActivity act) {
            activityWeakReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without touching
            // any view.
            if (activityWeakReference.get() == null)
                return;
            StudentListActivity activity = activityWeakReference.get();
            switch (msg.what) {
                case 10:
                    try {
                        // Clears the list before parsing, so a reload replaces the old rows
                        // instead of appending to them.
                        if (students != null) {
                            students.clear();
                        }
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // A missing or empty "students" array leaves the list empty, and the
                        // adapter then draws no rows.
                        if (jsonObject.has("students") && jsonObject.optJSONArray("students").length() > 0) {
                            JSONArray array = jsonObject.optJSONArray("students");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                Student student = new Student(object);
                                // Skips an entry equal to one already added, as judged by
                                // Student.equals. The grouped path in case 20 has no such check.
                                if (!students.contains(student))
                                    students.add(student);
                            }
                        }
                        // Hides the spinner that the refresh button showed.
                        progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The list is already cleared: it is redrawn and the failure shown.
                        adapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(-10);
                    }
                    break;
                case 20:
                    try {
                        if (type.equals("qiandao")) {
                            if (signStuItems != null) {
                                // Empties the three groups in place, because adapter2 holds these
                                // same SignStuItem objects.
                                signStuItems.get(0).getStudents().clear();
                                signStuItems.get(1).getStudents().clear();
                                signStuItems.get(2).getStudents().clear();
                                // The reloaded students are all unchecked, so the set button goes.
                                setSigninButton.setVisibility(View.GONE);
                            }
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            if (jsonObject.has("students") && jsonObject.optJSONArray("students").length() > 0) {
                                JSONArray array = jsonObject.optJSONArray("students");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    Student student = new Student(object);
                                    List<Student> list = null;
                                    // Buckets students by their sign-type text. "已签到" or "老师代签" go
                                    // to index 2 (type 3); "迟到", "早退" or "迟到并早退" go to index 1
                                    // (type 2); anything else goes to index 0 (type 1). For
                                    // example, a student with "早退" lands in index 1 and raises
                                    // that header's count by one.
                                    if (student.getSignType().equals("已签到") || student.getSignType().equals("老师代签"))
                                        list = signStuItems.get(2).getStudents();
                                    else if (student.getSignType().equals("迟到") || student.getSignType().equals("早退") || student.getSignType().equals("迟到并早退")) {
                                        list = signStuItems.get(1).getStudents();
                                    }
                                    else
                                        list = signStuItems.get(0).getStudents();
                                    // Each parsed student goes into exactly one group.
                                    list.add(student);
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            adapter2.notifyDataSetChanged();
                        } else {
                            if (students != null) {
                                students.clear();
                            }
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            if (jsonObject.has("students") && jsonObject.optJSONArray("students").length() > 0) {
                                JSONArray array = jsonObject.optJSONArray("students");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    Student student = new Student(object);
                                    if (!students.contains(student))
                                        students.add(student);
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // As for the course list: the cleared list is redrawn and the failure shown.
                        if (adapter2 != null) adapter2.notifyDataSetChanged(); else adapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(-10);
                    }
                    break;
                // Reached after setLessonSignin succeeds. Closes the dialog, then reloads the
                // lesson list, which comes back as message 20 and redraws the groups with the new
                // states.
                case 30:
                    if (mCurrDialog != null) {
                        mCurrDialog.dismiss();
                    }
                    Toast.makeText(StudentListActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    syncLessonStudent();
                    break;
                case -10:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, "学生信息更新失败", Toast.LENGTH_SHORT).show();
                    break;
                // The dialog stays open after a failed set, so another choice can be tried
                // straight away.
                case -30:
                    Toast.makeText(StudentListActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, "网络错误！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Sends one sign-state change for the current lesson. stuID is either one id or the
     * comma-joined list built by the set button, and type is the code of the chosen dialog button.
     * Only the outcome is used: success posts 30 and failure posts -30; the response body is
     * ignored.
     */
    private void setLessonSignin(String stuID, String type) {
        String url = String.format("http://%s/teacher/setSignin?lesson_id=%s&students=%s&type=%s", iApp.getSchoolIp(), Lesson.current.getLessonId(), stuID, type);
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String response) {
                handler.sendEmptyMessage(30);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-30);
            }
        });
    }

    /**
     * Opens a dialog at the bottom of the screen with sign-state choices for stuId. Each choice
     * calls setLessonSignin with its own fixed type code. The dialog closes only on cancel, an
     * outside tap, the back key or a successful set.
     */
    private void showDialog(String stuId) {
        // Returns while a dialog is showing, so repeated taps do not stack dialogs. A dismissed
        // dialog is simply replaced by a new one.
        if (mCurrDialog != null && mCurrDialog.isShowing()) {
            return;
        }
        mCurrDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sign_dialog, null);
        TextView cancel = (TextView) layout.findViewById(R.id.close);
        TextView chidao = (TextView) layout.findViewById(R.id.chidao);
        TextView zaotui = (TextView) layout.findViewById(R.id.zaotui);
        TextView bingjia = (TextView) layout.findViewById(R.id.bingjia);
        TextView shijia = (TextView) layout.findViewById(R.id.shijia);
        TextView weiqian = (TextView) layout.findViewById(R.id.weiqiandao);
        TextView daiqian = (TextView) layout.findViewById(R.id.daiqian);
        TextView chidaozaotui = (TextView) layout.findViewById(R.id.chidaozaotui);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrDialog.dismiss();
            }
        });
        chidao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLessonSignin(stuId, "5");
            }
        });
        zaotui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLessonSignin(stuId, "6");
            }
        });
        bingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLessonSignin(stuId, "4");
            }
        });
        shijia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLessonSignin(stuId, "3");
            }
        });
        weiqian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLessonSignin(stuId, "0");
            }
        });
        daiqian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLessonSignin(stuId, "2");
            }
        });
        chidaozaotui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLessonSignin(stuId, "7");
            }
        });
        mCurrDialog.setContentView(layout);
        mCurrDialog.setCanceledOnTouchOutside(true);
        mCurrDialog.setCancelable(true);// 按返回键隐藏
        Window dialogWindow = mCurrDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The dialog window spans the full screen width.
        DisplayMetrics d = getResources().getDisplayMetrics();
        lp.width = d.widthPixels;
        // measure(0, 0) passes unspecified specs, so the measured height is the layout's natural
        // height and the dialog wraps its content.
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
        mCurrDialog.show();
    }

    /**
     * Groups are the SignStuItem objects and children are their students. The list is shared with
     * the activity, so MyHandler and the edit button change it in place and then only call
     * notifyDataSetChanged.
     */
    public class StudentListAdapter2 extends BaseExpandableListAdapter {
        private List<SignStuItem> signStuItems;
        private Context context;

        public StudentListAdapter2(List<SignStuItem> signStuItems, Context context) {
            this.signStuItems = signStuItems;
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return signStuItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose student list is null counts as having no children.
            return signStuItems.get(groupPosition).getStudents() == null ? 0 : signStuItems.get(groupPosition).getStudents().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return signStuItems.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return signStuItems.get(groupPosition).getStudents() == null ? null : signStuItems.get(groupPosition).getStudents().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are their plain positions.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SignStuItem item = signStuItems.get(groupPosition);
            GViewHolder holder;
            // Inflates a header only once and keeps its holder in the view's tag; recycled headers
            // reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sign_stu_item, null, false);
                holder = new GViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GViewHolder) convertView.getTag();
            }
            // The header label and its colour come from the group's type: 1 is red, 2 is orange
            // and any other value is blue.
            if (item.getType() == 1) {
                holder.type1Text.setTextColor(Color.RED);
                holder.type1Text.setText("未签到");
            } else if (item.getType() == 2) {
                holder.type1Text.setTextColor(Color.parseColor("#FF8208"));
                holder.type1Text.setText("迟到早退");
            } else {
                holder.type1Text.setTextColor(Color.parseColor("#0B44C5"));
                holder.type1Text.setText("已签到");
            }
            // Count with a suffix; for example, 4 students give "4人".
            holder.numText.setText(item.getStudents().size() + "人");
            // The icon is reset from isExpanded each time the header is drawn, so a recycled
            // header never shows a stale arrow.
            if (isExpanded) {
                holder.expandIcon.setImageResource(R.drawable.shouqi);
            } else {
                holder.expandIcon.setImageResource(R.drawable.zhankai);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            /***StudentItem***/
            SViewHolder holder;
            final Student student = signStuItems.get(groupPosition).getStudents().get(childPosition);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.student_item, null, false);
                holder = new SViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SViewHolder) convertView.getTag();
            }
            // Every branch sets the avatar, because a recycled row would otherwise keep the
            // previous student's picture. A null or empty picture id gets the default head.
            if (student != null) {
                if (student.getHeadPicUrl() != null && !TextUtils.isEmpty(student.getHeadPicUrl())) {
                    // Picasso fetches the avatar from the school server by the student's resource
                    // id.
                    String path = String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), student.getHeadPicUrl());
                    Picasso.with(context).load(path).into(holder.headImage);
                } else {
                    holder.headImage.setImageResource(R.drawable.default_head);
                }
            } else {
                holder.headImage.setImageResource(R.drawable.default_head);
            }
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (student != null) {
                        showStudentDialog(student);
                    }
                }
            });

            if (student != null) {
                holder.nameText.setText(student.getTruename());
                holder.idText.setText(student.getStudentId());
                // In this list only the sign type, the time and the checkbox matter; the rate
                // cells are hidden.
                holder.defenText.setVisibility(View.GONE);
                holder.dafuText.setVisibility(View.GONE);
                holder.qiandaoText.setVisibility(View.GONE);
                holder.signinTypeText.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                // The time is shown only for a positive sign time, but its text is still set below
                // in either case.
                if (student.getSignTime() > 0) {
                    holder.signinTimeText.setVisibility(View.VISIBLE);
                } else {
                    holder.signinTimeText.setVisibility(View.GONE);
                }
                // new Date takes milliseconds. The pattern puts the date in the first ten
                // characters, so substring(10) keeps the space and the HH:mm part, for example "
                // 08:05".
                String timestr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(student.getSignTime()));
                holder.signinTimeText.setText(timestr.substring(10));
                holder.signinTypeText.setText(student.getSignType());
                // The checked state is restored from the Student, which holds the truth because
                // row views are recycled across children.
                holder.checkBox.setChecked(student.isCheck());
                if (canSelect) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canSelect) {
                            // Toggles both the box and the model, so the choice survives when the
                            // row is recycled.
                            if (holder.checkBox.isChecked()) {
                                holder.checkBox.setChecked(false);
                                student.setCheck(false);
                            } else {
                                holder.checkBox.setChecked(true);
                                student.setCheck(true);
                            }
                            // Scans every group for any checked student. The break leaves only the
                            // inner loop, which is enough to settle the flag.
                            boolean anyChecked = false;
                            for (int i = 0; i < signStuItems.size(); i++) {
                                List<Student> studentList = signStuItems.get(i).getStudents();
                                for (int j = 0; j < studentList.size(); j++) {
                                    if (studentList.get(j).isCheck()) {
                                        anyChecked = true;
                                        break;
                                    }
                                }
                            }
                            // The set button is shown only while at least one student is checked.
                            if (anyChecked) {
                                setSigninButton.setVisibility(View.VISIBLE);
                            } else {
                                setSigninButton.setVisibility(View.GONE);
                            }
                        } else {
                            // Outside select mode, a tap opens the dialog for this one student.
                            showDialog(student.getId());
                        }
                    }
                });
                holder.defenText.setText((student.getDefen() == null ? "—" : (student.getDefen() + "%")) + "\n得分率");
                holder.dafuText.setText((student.getDafu() == null ? "—" : (student.getDafu() + "%")) + "\n答复率");
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable through the list itself; taps reach the row's own
            // listener set in getChildView.
            return false;
        }

        class GViewHolder {
            @InjectView(R.id.type1)
            TextView type1Text;
            @InjectView(R.id.num)
            TextView numText;
            @InjectView(R.id.type2)
            ImageView expandIcon;

            GViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }

        class SViewHolder {
            @InjectView(R.id.student_headImg)
            CircleImageView headImage;
            @InjectView(R.id.student_name)
            TextView nameText;
            @InjectView(R.id.student_id)
            TextView idText;
            @InjectView(R.id.qiandao)
            TextView qiandaoText;
            @InjectView(R.id.defen)
            TextView defenText;
            @InjectView(R.id.dafu)
            TextView dafuText;
            @InjectView(R.id.signinType)
            TextView signinTypeText;
            @InjectView(R.id.signinTime)
            TextView signinTimeText;
            @InjectView(R.id.signinCb)
            CheckBox checkBox;

            SViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * Shows a details dialog with one student's name, nickname, department and class. The avatar
     * is replaced only when a picture id exists; otherwise the layout's own image stays.
     */
    private void showStudentDialog(Student student) {
        final Dialog dialog = new Dialog(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.member_detailed_dialog, null);
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.det_img);
        TextView name = (TextView) view.findViewById(R.id.det_name);
        TextView nickname = (TextView) view.findViewById(R.id.det_nickname);
        TextView department = (TextView) view.findViewById(R.id.det_department);
        TextView cls = (TextView) view.findViewById(R.id.det_claz);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        if (student.getHeadPicUrl() != null && !TextUtils.isEmpty(student.getHeadPicUrl())) {
            String path = String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), student.getHeadPicUrl());
            Picasso.with(this).load(path).into(circleImageView);
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        name.setText(student.getTruename());
        nickname.setText(student.getNickname());
        department.setText(student.getDepartment());
        cls.setText(student.getClazz());
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Flat list used for courses and for lessons that are not sign-in lessons. state and type
     * never change, so every row takes the same branch, and hidden cells never need to be made
     * visible again.
     */
    public class StudentListAdapter extends BaseAdapter {

        private List<Student> students;
        private Context context;

        public StudentListAdapter(List<Student> students, Context context) {
            this.students = students;
            this.context = context;
        }

        @Override
        public int getCount() {
            return students.size();
        }

        @Override
        public Object getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any exception while binding is printed, and the row is returned as far as it was
            // bound.
            try {
                ViewHolder holder;
                final Student student = students.get(position);
                // A recycled row already carries its holder in the tag.
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.student_item, null, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
                if (student != null) {
                    if (student.getHeadPicUrl() != null && !TextUtils.isEmpty(student.getHeadPicUrl())) {
                        String path = String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), student.getHeadPicUrl());
                        Picasso.with(context).load(path).into(holder.headImage);
                    } else {
                        holder.headImage.setImageResource(R.drawable.default_head);
                    }
                } else {
                    holder.headImage.setImageResource(R.drawable.default_head);
                }
                holder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (student != null) {
                            showStudentDialog(student);
                        }
                    }
                });
                holder.qiandaoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Student.current is set before the next screen starts, so it holds this
                        // row's student when SignListActivity opens. It is set even for a null
                        // student, though only a non-null student starts the screen.
                        Student.current = student;
                        if (student != null) {
                            Intent intent = new Intent(context, SignListActivity.class);
                            startActivity(intent);
                        }
                    }
                });

                if (student != null) {
                    holder.nameText.setText(student.getTruename());
                    holder.idText.setText(student.getStudentId());
                    // Course mode makes the qiandao cell tappable and shows a rate: 90 gives "90%"
                    // above "签到率", and null gives "—".
                    if (state != null && state.equals("course")) {
                        holder.qiandaoText.setBackgroundResource(R.drawable.course_qiandao_selector);
                        holder.qiandaoText.setEnabled(true);
                        holder.qiandaoText.setText((student.getQiandao() == null ? "—" : (student.getQiandao() + "%")) + "\n签到率");
                        holder.signinTypeText.setVisibility(View.GONE);
                        holder.signinTimeText.setVisibility(View.GONE);
                        holder.checkBox.setVisibility(View.GONE);
                    } else {
                        /*** lesson ***/
                        if (type != null && type.equals("defen")) {
                            // With type "defen", only the defen cell stays visible among the data
                            // cells.
                            holder.qiandaoText.setVisibility(View.GONE);
                            holder.dafuText.setVisibility(View.GONE);
                            holder.signinTypeText.setVisibility(View.GONE);
                            holder.signinTimeText.setVisibility(View.GONE);
                            holder.checkBox.setVisibility(View.GONE);
                        } else {
                            // Any other lesson type keeps only the dafu cell visible.
                            holder.qiandaoText.setVisibility(View.GONE);
                            holder.defenText.setVisibility(View.GONE);
                            holder.signinTypeText.setVisibility(View.GONE);
                            holder.signinTimeText.setVisibility(View.GONE);
                            holder.checkBox.setVisibility(View.GONE);
                        }
                        String timestr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(student.getSignTime()));
                        holder.signinTimeText.setText(timestr.substring(10));
                    }
                    // Both rate cells get text whether or not they are visible. A null value shows
                    // "—"; otherwise the value gets a "%", so 85 gives "85%" above the label.
                    holder.defenText.setText((student.getDefen() == null ? "—" : (student.getDefen() + "%")) + "\n得分率");
                    holder.dafuText.setText((student.getDafu() == null ? "—" : (student.getDafu() + "%")) + "\n答复率");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            @InjectView(R.id.student_headImg)
            CircleImageView headImage;
            @InjectView(R.id.student_name)
            TextView nameText;
            @InjectView(R.id.student_id)
            TextView idText;
            @InjectView(R.id.qiandao)
            TextView qiandaoText;
            @InjectView(R.id.defen)
            TextView defenText;
            @InjectView(R.id.dafu)
            TextView dafuText;
            @InjectView(R.id.signinType)
            TextView signinTypeText;
            @InjectView(R.id.signinTime)
            TextView signinTimeText;
            @InjectView(R.id.signinCb)
            CheckBox checkBox;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * Loads the current course's students. The raw response reaches MyHandler as message 10, and a
     * failure as -10.
     */
    private void syncCourseStudent() {
        String url = String.format("http://%s/teacher/getStudent?course_id=%s", iApp.getSchoolIp(), Course.current.getCourseId());
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String response) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = response;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-10);
            }
        });
    }

    /**
     * Loads the current lesson's students as message 20, or -10 on failure. It runs on start, on
     * refresh and after every successful set.
     */
    private void syncLessonStudent() {
        String url = String.format("http://%s/teacher/getLessonStudent?lesson_id=%s", iApp.getSchoolIp(), Lesson.current.getLessonId());
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String response) {
                Message msg = new Message();
                msg.what = 20;
                msg.obj = response;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-10);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before any field below is touched.
        setContentView(R.layout.activity_student_list);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        iApp = (IatApplication) getApplication();
        // The handler is created before the first load, so the callbacks have somewhere to post.
        handler = new MyHandler(this);
        state = getIntent().getStringExtra("state");
        type = getIntent().getStringExtra("type");

        if (state != null && state.equals("course")) {
            subjectName.setText(Course.current.getCourseName());
            refreshButton.setVisibility(View.VISIBLE);
            multiSelectButton.setVisibility(View.GONE);
        } else {
            // lesson
            subjectName.setText(Lesson.current.getDate().substring(5) + " " + DataModule.instance.getPeriodStaMap().get(Integer.valueOf(Lesson.current.getStaNum())));
            // Lesson mode reads type without a null check, so the intent must carry a type extra.
            if (type.equals("qiandao")) {
                // Sign-in lessons get the edit button instead of refresh.
                refreshButton.setVisibility(View.GONE);
                multiSelectButton.setVisibility(View.VISIBLE);
            } else {
                refreshButton.setVisibility(View.VISIBLE);
                multiSelectButton.setVisibility(View.GONE);
            }
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MyHandler hides the spinner again when the result or the failure arrives.
                progressBar.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(StudentListActivity.this, R.anim.refresh);
                refreshButton.startAnimation(animation);
                if (state != null && state.equals("course")) {
                    syncCourseStudent();
                } else {
                    // lesson
                    syncLessonStudent();
                }
            }
        });
        multiSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text acts as the mode flag: "编辑" enters select mode, and any
                // other text leaves it.
                if (multiSelectButton.getText().toString().equals("编辑")) {
                    canSelect = true;
                    multiSelectButton.setText("保存");
                    // 展开所有分组
                    for (int i = 0; i < signStuItems.size(); i++) {
                        studentList2.expandGroup(i);
                    }
                } else {
                    canSelect = false;
                    multiSelectButton.setText("编辑");
                    // Leaving select mode clears every check, so no choice carries over into the
                    // next round.
                    for (int i = 0; i < signStuItems.size(); i++) {
                        List<Student> studentList = signStuItems.get(i).getStudents();
                        for (int j = 0; j < studentList.size(); j++) {
                            studentList.get(j).setCheck(false);
                        }
                    }
                    setSigninButton.setVisibility(View.GONE);
                }
                // Redraws the children so their checkboxes appear or vanish along with canSelect.
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }
        });
        setSigninButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != null && type.equals("qiandao")) {
                    // Collects the checked students' ids into a comma-joined string with a
                    // trailing comma; for example, ids 12 and 15 give "12,15,". The whole string
                    // goes to showDialog.
                    String stuId = "";
                    for (int i = 0; i < signStuItems.size(); i++) {
                        List<Student> studentList = signStuItems.get(i).getStudents();
                        for (int j = 0; j < studentList.size(); j++) {
                            if (studentList.get(j).isCheck()) {
                                stuId += studentList.get(j).getId() + ",";
                            }
                        }
                    }
                    showDialog(stuId);
                }
            }
        });
        // Sign-in mode builds the three groups in the order MyHandler fills them. The first two
        // start expanded and the signed group starts collapsed.
        if (type != null && type.equals("qiandao")) {
            studentList.setVisibility(View.GONE);
            studentList2.setVisibility(View.VISIBLE);
            signStuItems = new ArrayList<>();
            signStuItems.add(new SignStuItem(1, new ArrayList<Student>()));
            signStuItems.add(new SignStuItem(2, new ArrayList<Student>()));
            signStuItems.add(new SignStuItem(3, new ArrayList<Student>()));
            adapter2 = new StudentListAdapter2(signStuItems, this);
            studentList2.setAdapter(adapter2);
            studentList2.expandGroup(0);
            studentList2.expandGroup(1);
        } else {
            studentList.setVisibility(View.VISIBLE);
            studentList2.setVisibility(View.GONE);
            students = new ArrayList<>();
            adapter = new StudentListAdapter(students, this);
            studentList.setAdapter(adapter);
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first load starts only after the adapters exist, because MyHandler notifies them as
        // soon as data arrives.
        if (state != null && state.equals("course")) {
            syncCourseStudent();
        } else {
            syncLessonStudent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that none is handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
