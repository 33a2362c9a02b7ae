/*
 * Wraps one MPAndroidChart LineChart. showLineChart turns a list of x values and a list of y
 * series into one coloured data set per series. The axis and description setters configure the
 * same chart. Every method ends with invalidate, so each change redraws on its own.
 */
package cn.cyronex.iatt.education.utils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图的设置: 多条线的数据、坐标轴范围和描述。
 */
public class LineChartManager {
    private LineChart lineChart;

    public LineChartManager(LineChart lineChart) {
        this.lineChart = lineChart;
    }

    /**
     * 显示多条折线。yAxisValues 的每一项是一条线, 与 xAxisValues 一一对应; names 为空时线没有名字。
     */
    public void showLineChart(List<Integer> xAxisValues, List<List<Integer>> yAxisValues, List<String> names, List<Integer> colors) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // One data set per series. colors must have at least as many entries as yAxisValues, and
        // names too when it is not null.
        for (int i = 0; i < yAxisValues.size(); i++) {
            ArrayList<Entry> entries = new ArrayList<>();
            // Points stop at the shorter of the series and the x list: with 5 x values and a
            // 3-value series, 3 entries are made.
            for (int j = 0; j < yAxisValues.get(i).size() && j < xAxisValues.size(); j++) {
                entries.add(new Entry(xAxisValues.get(j), yAxisValues.get(i).get(j)));
            }
            // A null names list gives every line an empty label.
            LineDataSet lineDataSet = new LineDataSet(entries, names == null ? "" : names.get(i));
            lineDataSet.setColor(colors.get(i));
            dataSets.add(lineDataSet);
        }
        lineChart.setData(new LineData(dataSets));
        lineChart.invalidate();
    }

    /**
     * 设置Y轴的范围和刻度数, 右边的Y轴不显示
     */
    public void setYAxis(float max, float min, int labelCount) {
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        leftAxis.setLabelCount(labelCount);
        // The right axis is only switched off here, so it stays visible unless setYAxis is called.
        lineChart.getAxisRight().setEnabled(false);
        lineChart.invalidate();
    }

    /**
     * 设置X轴的范围和刻度数, 刻度为整数
     */
    public void setXAxis(float max, float min, int labelCount) {
        XAxis xAxis = lineChart.getXAxis();
        // Labels sit below the plot area.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps label spacing at whole steps, so zooming does not produce fractional
        // x labels such as 0.5.
        xAxis.setGranularity(1f);
        xAxis.setAxisMaximum(max);
        xAxis.setAxisMinimum(min);
        xAxis.setLabelCount(labelCount);
        lineChart.invalidate();
    }

    public void setDescription(String str) {
        lineChart.getDescription().setText(str);
        lineChart.invalidate();
    }
}
