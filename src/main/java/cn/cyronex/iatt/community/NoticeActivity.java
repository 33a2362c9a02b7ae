/*
 * Shows one notice read from the shared static Notice.current. It shows the title, or a fixed
 * default when the title is empty, along with the creator name, the body and the posting time.
 * Notice.current has to be set before this screen starts, or onCreate fails on a null dereference.
 * The screen clears it again in onDestroy when it finishes for good.
 */
package cn.cyronex.iatt.community;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Notice;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeActivity extends AppCompatActivity {
    @InjectView(R.id.notice_title)
    TextView noticeTitle;
    @InjectView(R.id.creater_name)
    TextView createrName;
    @InjectView(R.id.notice_time)
    TextView noticeTime;

    @InjectView(R.id.notice_data)
    TextView noticeData;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    private SimpleDateFormat ymdhm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // Must run after setContentView, because the lookups search the layout that has just been
        // inflated.
        ButterKnife.inject(this);
        //不随系统设置改变布局
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        // Times are printed as year-month-day hour:minute in the device's default time zone.
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An empty title falls through to the fixed default, and TextUtils.isEmpty would also
        // catch null by itself.
        if (Notice.current.getTitle() != null && !TextUtils.isEmpty(Notice.current.getTitle())) {
            noticeTitle.setText(Notice.current.getTitle());
        } else {
            noticeTitle.setText("通知");
        }
        createrName.setText(Notice.current.getCreaterName());
        noticeData.setText(Notice.current.getData());
        // The stored time is read as milliseconds since the epoch, so 0 is shown as 1970-01-01
        // 00:00 when the zone is UTC.
        noticeTime.setText(ymdhm.format(new Date(Notice.current.getTime())));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared notice when the screen closes, so it has to be set again before the
        // next launch. A screen that is only recreated (a configuration change) still reads it.
        if (isFinishing())
            Notice.current = null;
    }
}
