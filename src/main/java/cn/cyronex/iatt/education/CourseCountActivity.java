/*
 * Shows statistics for the course held in the static Course.current: four pie images for its
 * defen, hudong, qiandao and dahu rates, and a line chart of the same rates for each lesson.
 * onCreate sets the layout, injects the views and then calls initPie, which reads Course.current
 * and writes into those views, so both must be ready first. The per-lesson data comes from
 * Course.current.getLessons, using the application's database manager and the period map from
 * DataModule.instance. onDestroy clears Course.current only when the screen is finishing.
 */
package cn.cyronex.iatt.education;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.utils.LineChartManager;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.bean.DataModule;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 课程统计界面
 */
public class CourseCountActivity extends AppCompatActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.subject_name)
    TextView subjectName;
    @InjectView(R.id.defenimg)
    ImageView defenImage;
    @InjectView(R.id.hudongimg)
    ImageView hudongImage;
    @InjectView(R.id.qiandaoimg)
    ImageView qiandaoImage;
    @InjectView(R.id.dafuimg)
    ImageView dafuImage;
    @InjectView(R.id.defentxt)
    TextView defenText;
    @InjectView(R.id.hudongtxt)
    TextView hudongText;
    @InjectView(R.id.qiandaotxt)
    TextView qiandaoText;
    @InjectView(R.id.dafutxt)
    TextView dafuText;
    private LineChart chart;
    private LineChartManager chartManager;
    /**
     * Lessons of Course.current. Their count sets the number of x values and of points in every
     * chart series.
     */
    private List<Lesson> lessons;
    private IatApplication iApp;

    /**
     * Draws one 300x300 pie bitmap for each rate of Course.current, puts it in its ImageView, and
     * writes the percentage into the matching TextView. Each rate is a numeric string. A null rate
     * gives a full black disc and leaves the text as the layout set it. A non-numeric string makes
     * Integer.parseInt throw NumberFormatException. The four blocks differ only in getter, color
     * and label.
     */
    private void initPie() {
        // 不同分数正方形图片
        Bitmap bmMask = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas cvsMask = new Canvas(bmMask);
        RectF arcRect = new RectF(1, 1, 300, 300);
        Paint pntMask = new Paint();
        pntMask.setAntiAlias(true);
        pntMask.setStyle(Paint.Style.FILL);
        int score;
        float dest;
        if (Course.current.getDefen() == null) {
            pntMask.setColor(ContextCompat.getColor(this, R.color.black));
            cvsMask.drawArc(arcRect, 0, 360, true, pntMask);
        } else {
            score = Integer.parseInt(Course.current.getDefen());
            pntMask.setColor(Color.parseColor("#0B44C5"));
            // dest is the sweep left over for the part not reached. For a score of 75, dest = 25 *
            // 360 / 100 = 90, so the solid arc starts at 0 degrees and sweeps 270. Android
            // measures angles clockwise from three o'clock, so that arc ends at 270, the top of
            // the circle. The second arc then covers 270 to 360 in the same RGB digits with an
            // alpha prefix, which closes the disc.
            dest = (100 - score) * 360.0F / 100.0F;
            cvsMask.drawArc(arcRect, dest - 90, score * 360.0F / 100.0F, true, pntMask);
            if (score >= 0) {
                pntMask.setColor(Color.parseColor("#440B44C5"));
                cvsMask.drawArc(arcRect, 270, dest, true, pntMask);
            }
            // The label uses the same parsed integer as the pie; the \n puts the rate name on a
            // second line, e.g. "75%" above it.
            defenText.setText(score + "%\n得分率");
        }
        defenImage.setImageBitmap(bmMask);

        // 不同活动图片
        Bitmap bmMask1 = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas cvsMask1 = new Canvas(bmMask1);
        RectF arcRect1 = new RectF(1, 1, 300, 300);
        Paint pntMask1 = new Paint();
        pntMask1.setAntiAlias(true);
        pntMask1.setStyle(Paint.Style.FILL);
        if (Course.current.getHudong() == null) {
            pntMask1.setColor(ContextCompat.getColor(this, R.color.black));
            cvsMask1.drawArc(arcRect1, 0, 360, true, pntMask1);
        } else {
            // Same geometry as the defen pie, using the hudong value and its own color.
            score = Integer.parseInt(Course.current.getHudong());
            pntMask1.setColor(Color.parseColor("#FF8208"));
            dest = (100 - score) * 360.0F / 100.0F;
            cvsMask1.drawArc(arcRect1, dest - 90, score * 360.0F / 100.0F, true, pntMask1);
            if (score >= 0) {
                pntMask1.setColor(Color.parseColor("#44FF8208"));
                cvsMask1.drawArc(arcRect1, 270, dest, true, pntMask1);
            }
            hudongText.setText(score + "%\n互动率");
        }
        hudongImage.setImageBitmap(bmMask1);

        // 不同签到图片
        Bitmap bmMask2 = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas cvsMask2 = new Canvas(bmMask2);
        RectF arcRect2 = new RectF(1, 1, 300, 300);
        Paint pntMask2 = new Paint();
        pntMask2.setAntiAlias(true);
        pntMask2.setStyle(Paint.Style.FILL);
        if (Course.current.getQiandao() == null) {
            pntMask2.setColor(ContextCompat.getColor(this, R.color.black));
            cvsMask2.drawArc(arcRect2, 0, 360, true, pntMask2);
        } else {
            score = Integer.parseInt(Course.current.getQiandao());
            pntMask2.setColor(Color.parseColor("#FF4F56"));
            dest = (100 - score) * 360.0F / 100.0F;
            cvsMask2.drawArc(arcRect2, dest - 90, score * 360.0F / 100.0F, true, pntMask2);
            if (score >= 0) {
                pntMask2.setColor(Color.parseColor("#44FF4F56"));
                cvsMask2.drawArc(arcRect2, 270, dest, true, pntMask2);
            }
            qiandaoText.setText(score + "%\n签到率");
        }
        qiandaoImage.setImageBitmap(bmMask2);

        // 不同答复图片
        Bitmap bmMask3 = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas cvsMask3 = new Canvas(bmMask3);
        RectF arcRect3 = new RectF(1, 1, 300, 300);
        Paint pntMask3 = new Paint();
        pntMask3.setAntiAlias(true);
        pntMask3.setStyle(Paint.Style.FILL);
        if (Course.current.getDahu() == null) {
            pntMask3.setColor(ContextCompat.getColor(this, R.color.black));
            cvsMask3.drawArc(arcRect3, 0, 360, true, pntMask3);
        } else {
            score = Integer.parseInt(Course.current.getDahu());
            pntMask3.setColor(Color.parseColor("#01AFEE"));
            dest = (100 - score) * 360.0F / 100.0F;
            cvsMask3.drawArc(arcRect3, dest - 90, score * 360.0F / 100.0F, true, pntMask3);
            if (score >= 0) {
                pntMask3.setColor(Color.parseColor("#4401AFEE"));
                cvsMask3.drawArc(arcRect3, 270, dest, true, pntMask3);
            }
            dafuText.setText(score + "%\n答复率");
        }
        dafuImage.setImageBitmap(bmMask3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_count);
        // Must follow setContentView, because injection looks the views up in the content view.
        // Must come before initPie, which writes into them.
        ButterKnife.inject(this);
        // 将屏幕方向设为纵向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        iApp = (IatApplication) getApplication();

        // 关闭界面
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Course.current must be non-null when onCreate runs. It is read here, in initPie and for
        // the lessons below.
        subjectName.setText(Course.current.getCourseName());

        // 更改折线图表的相关设置
        chart = (LineChart) findViewById(R.id.chart);
        initPie();
        // The manager wraps the chart looked up above, so findViewById has to come first.
        chartManager = new LineChartManager(chart);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        Map<Integer, String> periodMap = DataModule.instance.getPeriodStaMap();
        // With no lessons, every series below holds only its leading 0 and xValue holds just 0.
        lessons = Course.current.getLessons(iApp.getEachDBManager(), periodMap, 0);

        // x轴数据
        ArrayList<Integer> xValue = new ArrayList<>();
        // Uses <= so that x runs from 0 to lessons.size(). Three lessons give x = 0, 1, 2, 3,
        // which is one x value more than there are lessons, to match the leading 0 in each series.
        for (int i = 0; i <= lessons.size(); i++) {
            xValue.add(i);
        }

        // y轴数据
        List<List<Integer>> yValues = new ArrayList<>();
        // 互动率
        List<Integer> yValue = new ArrayList<>();
        // The leading 0 pairs with x = 0, so every series has lessons.size() + 1 points, like
        // xValue. A lesson without statistics (null rate) counts as 0.
        yValue.add(0);
        for (int i = 0; i < lessons.size(); i++) {
            // Lesson i is plotted at x = i + 1.
            int hudong = lessons.get(i).getHudong() == null ? 0 : Integer.parseInt(lessons.get(i).getHudong());
            yValue.add(hudong);
        }
        // yValues is filled in the order hudong, qiandao, defen, dahu, and lineColors below
        // follows that same order.
        yValues.add(yValue);

        // 签到率
        yValue = new ArrayList<>();
        yValue.add(0);
        for (int i = 0; i < lessons.size(); i++) {
            int qiandao = lessons.get(i).getQiandao() == null ? 0 : Integer.parseInt(lessons.get(i).getQiandao());
            yValue.add(qiandao);
        }
        yValues.add(yValue);

        // 得分率
        yValue = new ArrayList<>();
        yValue.add(0);
        for (int i = 0; i < lessons.size(); i++) {
            int defen = lessons.get(i).getDefen() == null ? 0 : Integer.parseInt(lessons.get(i).getDefen());
            yValue.add(defen);
        }
        yValues.add(yValue);

        // 答复率
        yValue = new ArrayList<>();
        yValue.add(0);
        for (int i = 0; i < lessons.size(); i++) {
            int dafu = lessons.get(i).getDahu() == null ? 0 : Integer.parseInt(lessons.get(i).getDahu());
            yValue.add(dafu);
        }
        yValues.add(yValue);

        // 线的颜色
        List<Integer> lineColors = new ArrayList<>();
        // Each line color is the same string used for that rate's pie in initPie, so a line
        // matches its pie.
        lineColors.add(Color.parseColor("#FF8208"));
        lineColors.add(Color.parseColor("#FF4F56"));
        lineColors.add(Color.parseColor("#0B44C5"));
        lineColors.add(Color.parseColor("#01AFEE"));

        // 显示折线图
        chartManager.showLineChart(xValue, yValues, null, lineColors);
        chartManager.setYAxis(100f, 0f, 6);
        chartManager.setDescription("");
        //设置X轴的基准
        chartManager.setXAxis(lessons.size(), 0f, lessons.size() + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Course.current is shared static state. Once it is cleared here, any screen that uses it
        // has to set it again first. It is kept when the screen is only recreated (a configuration
        // change), since the new onCreate reads it.
        if (isFinishing()) {
            Course.current = null;
        }
    }
}
