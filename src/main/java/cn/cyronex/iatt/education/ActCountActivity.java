/*
 * Shows class statistics for the item in Content.current: its material as text or as an image file
 * under the intent's lesson path, a bar chart that depends on the item type, and a pie chart of
 * the score rate. For type "2" the bar chart counts how many answers picked each option, and for
 * type "3" no bar chart is shown. For type "4", onCreate calls getPaperStudent, whose HTTP
 * callback fills paperAnswers and sends message 10, so that MyHandler sorts the scores into five
 * ranges. Both bar paths go through setBarChart, which configures the chart and then passes the
 * counts to setBarChartData. initPie runs for every type and feeds a two-slice map to setPieChart.
 */
package cn.cyronex.iatt.education;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Answer;
import cn.cyronex.iatt.education.bean.Content;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.utils.MPChartMarkerView;
import cn.cyronex.iatt.education.utils.MyValueFormatter;
import cn.cyronex.iatt.education.utils.StringAxisValueFormatter;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.ImageViewActivity;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActCountActivity extends AppCompatActivity {

    /**
     * These fields are filled by ActCountActivity$$ViewInjector when onCreate calls
     * ButterKnife.inject. They are null before that call.
     */
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.data_zhankai)
    ImageView dataZhankai;
    @InjectView(R.id.data_text)
    TextView dataText;
    @InjectView(R.id.act_data_iv)
    ImageView actDataIv;
    @InjectView(R.id.data_layout)
    LinearLayout dataLayout;
    @InjectView(R.id.barchart)
    BarChart barChart;
    @InjectView(R.id.piechart)
    PieChart pieChart;
    /**
     * Set only when the item type is not "4". The type "2" branch of onCreate reads each Answer's
     * data string as per-option flags.
     */
    private List<Answer> answers;
    /**
     * Taken from the "path" intent extra and used as the folder for an image-type material file.
     * It stays null for type "4".
     */
    private String lessonPath;
    public static final int[] PIE_COLORS = new int[]{
            Color.rgb(181, 194, 202), Color.rgb(108, 176, 223)
    };
    private IatApplication iApp;
    /**
     * Created empty in onCreate before any fetch, so MyHandler's loop never sees null. It is
     * appended to only by getPaperStudent's success callback.
     */
    private List<Answer> paperAnswers;
    /**
     * Holds a MyHandler. onDestroy removes its pending messages.
     */
    private Handler handler;

    /**
     * Message 10 means the paper answers are in paperAnswers and the score chart can be drawn. Any
     * other what shows the network-error toast.
     */
    private class MyHandler extends Handler {
        //持有弱引用HandlerActivity,GC回收时会被回收掉.
        private WeakReference<ActCountActivity> mActivty;

        public MyHandler(ActCountActivity activty) {
            mActivty = new WeakReference<>(activty);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is null once it has been garbage-collected. In that case the message is
            // dropped without drawing or toasting.
            ActCountActivity activity = mActivty.get();

            if (activity != null) {
                switch (msg.what) {
                    case 10:
                        // The five labels line up by index with the five counters added to values
                        // below. countA is the lowest range and countF the highest.
                        List<String> labels = new ArrayList<>();
                        labels.add("0-59");
                        labels.add("60-69");
                        labels.add("70-79");
                        labels.add("80-89");
                        labels.add("90-100");
                        float countF = 0;
                        Answer ans;
                        float countD = 0;
                        float countC = 0;
                        float countB = 0;
                        float countA = 0;
                        // Each answer lands in exactly one range. For example, a gotScore of 75
                        // fails the < 60 and < 70 tests, passes < 80, and is counted in countC,
                        // which is the "70-79" bar.
                        for (int n = 0; n < paperAnswers.size(); n++) {
                            ans = paperAnswers.get(n);
                            if (ans.getGotScore() < 60) {
                                countA++;
                            } else if (ans.getGotScore() < 70) {
                                countB++;
                            } else if (ans.getGotScore() < 80) {
                                countC++;
                            } else if (ans.getGotScore() < 90) {
                                countD++;
                            } else countF++;
                        }

                        List<Float> values = new ArrayList<>();
                        values.add(countA);
                        values.add(countB);
                        values.add(countC);
                        values.add(countD);
                        values.add(countF);
                        // An empty paperAnswers, from a failed parse or no students, still draws
                        // five bars of zero.
                        setBarChart(barChart, labels, values, "得分率统计", 12f, Color.rgb(108, 176, 223));
                        break;
                    default:
                        Toast.makeText(ActCountActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_act_count);
        // Injection has to follow setContentView so that the ids resolve against the inflated
        // layout.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        handler = new MyHandler(this);
        // Non-paper items require the intent to carry an "answer" bundle holding the "answers"
        // list. For type "4" neither extra is read.
        if (!Content.current.getType().equals("4")) {
            lessonPath = getIntent().getStringExtra("path");
            Bundle bundle = getIntent().getBundleExtra("answer");
            answers = (List<Answer>) bundle.getSerializable("answers");
        }
        paperAnswers = new ArrayList<>();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles data_layout between VISIBLE and GONE, and swaps the icon so it always matches
        // the current state.
        dataZhankai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataLayout.getVisibility() == View.VISIBLE) {
                    dataZhankai.setImageResource(R.drawable.zhankai);
                    dataLayout.setVisibility(View.GONE);
                } else {
                    dataZhankai.setImageResource(R.drawable.shouqi);
                    dataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Papers hide the toggle, so data_layout cannot be opened for them.
        if (Content.current.getType().equals("4")) {
            dataZhankai.setVisibility(View.GONE);
        } else {
            dataZhankai.setVisibility(View.VISIBLE);
        }

        // A data type of "1" means getData() is text to show. Any other value is treated as a file
        // name under lessonPath.
        if (Content.current.getData().getType().equals("1")) {
            dataText.setVisibility(View.VISIBLE);
            dataText.setText(Content.current.getData().getData());
        } else {
            actDataIv.setVisibility(View.VISIBLE);
            final String path = lessonPath + "/" + Content.current.getData().getData();
            File f = new File(path);
            // If the file is missing, actDataIv is still made visible but gets no image and no
            // click handler.
            if (f.exists()) {
                // The view height is set by Utils.setImgHight before Picasso loads the file into
                // it.
                Utils.setImgHight(actDataIv, iApp, path);
                Picasso.with(this).load(f).into(actDataIv);
                actDataIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the image opens ImageViewActivity, passing the same full path
                        // under the "file" extra.
                        Intent intent = new Intent(ActCountActivity.this, ImageViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("file", path);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }

        if (Content.current.getType().equals("2")) {
            barChart.setVisibility(View.VISIBLE);
            // A score of 0 marks the item as a survey and gives the 【问卷调查】 title. Otherwise
            // getAllowMult "1" selects the multiple-choice title and any other value the
            // single-choice title, each followed by the score.
            if (Content.current.getScore() == 0)
                title.setText("【问卷调查】");
            else
                title.setText((Content.current.getAllowMult().equals("1") ? "【多选题】  (" : "【单选题】  (") + Content.current.getScore() + "分)");
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < Content.current.getOptionNum(); i++) {
                // One label per option. Indexes from 5 upward all get "F", so an optionNum of 4
                // gives A, B, C, D.
                labels.add(i == 0 ? "A" : i == 1 ? "B" : i == 2 ? "C" : i == 3 ? "D" : i == 4 ? "E" : "F");
            }

            Answer ans;
            float countF = 0;
            float countE = 0;
            float countD = 0;
            float countC = 0;
            float countB = 0;
            float countA = 0;
            // Each answer's data string must have at least six characters, because positions 0 to
            // 5 are read whatever the option count. A '1' at position k counts option k. For
            // example, "101000" adds one to countA and one to countC, so multiple-choice answers
            // can raise several counters.
            for (int n = 0; n < answers.size(); n++) {
                ans = answers.get(n);
                if (ans.getData().charAt(0) == '1') {
                    countA++;
                }
                if (ans.getData().charAt(1) == '1') {
                    countB++;
                }
                if (ans.getData().charAt(2) == '1') {
                    countC++;
                }
                if (ans.getData().charAt(3) == '1') {
                    countD++;
                }
                if (ans.getData().charAt(4) == '1') {
                    countE++;
                }
                if (ans.getData().charAt(5) == '1') {
                    countF++;
                }
            }

            List<Float> values = new ArrayList<>();
            // Only the first getOptionNum counters are charted, in label order. Index 5 and above
            // map to countF.
            for (int i = 0; i < Content.current.getOptionNum(); i++) {
                values.add(i == 0 ? countA : i == 1 ? countB : i == 2 ? countC : i == 3 ? countD : i == 4 ? countE : countF);
            }

            setBarChart(barChart, labels, values, "选项统计", 12f, Color.rgb(108, 176, 223));
        } else if (Content.current.getType().equals("3")) {
            // Subjective items show no bar chart. The score suffix is added only when the score is
            // above 0.
            title.setText("【主观题】" + (Content.current.getScore() > 0 ? "  (" + Content.current.getScore() + "分)" : ""));
            barChart.setVisibility(View.GONE);
        } else if (Content.current.getType().equals("4")) {
            // The paper's title score is the sum of its child contents' scores, read through the
            // app's DB manager.
            List<Content> contents = Content.current.getContents(iApp.getEachDBManager());

            int totalScore = 0;
            for (int i = 0; i < contents.size(); i++) {
                totalScore += contents.get(i).getScore();
            }
            title.setText("【试卷】" + (totalScore > 0 ? "  (" + totalScore + "分)" : ""));
            barChart.setVisibility(View.VISIBLE);
            // The bar chart stays empty until the fetch finishes and MyHandler receives message
            // 10.
            getPaperStudent();
        }
        // The pie does not depend on the network. It is drawn for every type from local values.
        initPie();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any message 10 or -1 still queued, so nothing is drawn or toasted after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void getPaperStudent() {
        // Builds the stats request from the school IP, the current lesson's course id and the
        // content's act id. The values are inserted without URL encoding.
        String cmd = String.format("http://%s/teacher/statPaperStudent?course_id=%s&act_id=%s", iApp.getSchoolIp(), Lesson.current.getCourseId(), Content.current.getActId());
        MyHttpUtils.getInstance().get(cmd, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    // A missing or empty "students" array leaves paperAnswers empty.
                    if (jo.has("students")) {
                        if (jo.optJSONArray("students").length() > 0) {
                            JSONArray jsonArray = jo.optJSONArray("students");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                Answer answer = new Answer(object);
                                paperAnswers.add(answer);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Message 10 is sent even when parsing threw, so the chart is drawn from whatever
                // answers were added before the exception.
                handler.sendEmptyMessage(10);
            }

            @Override
            public void onFailed() {
                // -1 falls into MyHandler's default branch, which shows the network-error toast.
                handler.sendEmptyMessage(-1);
            }

        });

    }

    private void initPie() {
        Map<String, Float> pieValues = new LinkedHashMap<>();
        // Types "2" and "3" take the rate from the content itself. Every other type reads the
        // "gotRate" intent extra, which defaults to 0.
        int gotRate = 0;
        if (Content.current.getType().equals("2") || Content.current.getType().equals("3")) {
            gotRate = Content.current.getScoreRate();
            pieValues.put("已得分", (float) Content.current.getScoreRate());
        } else {
            gotRate = getIntent().getIntExtra("gotRate", 0);
            pieValues.put("已得分", (float) getIntent().getIntExtra("gotRate", 0));
        }
        // The two slices sum to 100: a gotRate of 85 gives 85 for 已得分 and 15 for 未得分.
        pieValues.put("未得分", (float) (100 - gotRate));
        setPieChart(pieChart, pieValues, "得分率", true);
    }

    private void setBarChartData(BarChart mChart, List<Float> values, String title, Integer color) {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // The x value is the list position, so bar i sits at x = i and picks up labels.get(i) from
        // the formatter set in setBarChart.
        for (int i = 0, l = values.size(); i < l; i++) {
            yVals1.add(new BarEntry(i, values.get(i)));
        }

        // When the chart already has a data set, only its values are replaced. The title and color
        // from the first call are kept.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            BarDataSet set1;

            set1 = new BarDataSet(yVals1, title);
            // A null color falls back to the R.color.bar resource.
            set1.setColor(color == null ? ContextCompat.getColor(mChart.getContext(), R.color.bar) : color);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setBarWidth(0.9f);
            data.setValueFormatter(new MyValueFormatter());

            mChart.setData(data);
        }
    }

    /**
     * Called from onCreate for type "2" and from MyHandler for type "4". Labels and values must
     * have the same length and order.
     */
    public void setBarChart(BarChart mChart, List<String> labels, List<Float> values, String title, float fontSize, Integer color) {

        mChart.getDescription().setEnabled(false);
        mChart.setPinchZoom(true);

        MPChartMarkerView mv = new MPChartMarkerView(mChart.getContext(), R.layout.custom_marker_view);

        mChart.setMarker(mv);

        StringAxisValueFormatter formatter = new StringAxisValueFormatter(labels);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setTextSize(fontSize);
        // Asking for one axis label per bar, together with granularity 1, keeps each category name
        // under its own bar.
        xAxis.setLabelCount(labels.size());

        YAxis leftAxis = mChart.getAxisLeft();

        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // The y axis starts at 0, so empty categories show as zero-height bars.
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = mChart.getLegend();
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);

        //将shape改为square，然后去掉形状的宽高
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(0);
        l.setTextSize(16f);

        // Data is set after the axes and legend are configured, and before the offsets and
        // animation are applied.
        setBarChartData(mChart, values, title, color);

        mChart.setExtraBottomOffset(10f);
        mChart.setExtraTopOffset(30f);
        mChart.setFitBars(true);

        // Animation lengths are in milliseconds: 1500 along x and 2500 along y.
        mChart.animateXY(1500, 2500);
    }

    /**
     * Static, so it can be used for any PieChart. The map's iteration order decides the slice
     * order and the colors.
     */
    public static void setPieChart(PieChart mChart, Map<String, Float> pieValues, String centerText, boolean showLegend) {

        // Slices are shown as a percentage of the total. Because initPie's two values sum to 100,
        // the shown numbers equal the raw ones.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(10, 10, 10, 10);
        mChart.setCenterText(centerText);
        mChart.setCenterTextSize(14);
        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(150);

        Legend legend = mChart.getLegend();

        if (showLegend) {
            legend.setEnabled(true);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setDrawInside(false);
            legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        } else legend.setEnabled(false);

        setPieChartData(mChart, pieValues);

        mChart.animateX(1500, Easing.EasingOption.EaseInOutQuad);
    }

    private static void setPieChartData(PieChart pieChart, Map<String, Float> pieValues) {

        ArrayList<PieEntry> entries = new ArrayList<>();

        // PIE_COLORS are applied in entry order: the caller's map keeps its insertion order, so
        // "已得分" takes the first color and "未得分" the second.
        for (Map.Entry<String, Float> entry : pieValues.entrySet()) {
            entries.add(new PieEntry(Float.valueOf(entry.getValue().toString()), entry.getKey().toString()));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        dataSet.setColors(PIE_COLORS);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.3f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setValueLineColor(Color.BLUE);
        // Values are drawn outside the slices, joined to them by the value lines configured above.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.DKGRAY);

        pieChart.setData(data);

        // Clears any selection left over from earlier data before the redraw.
        pieChart.highlightValues(null);

        pieChart.invalidate();
    }

}
