/*
 * Maps x-axis positions to text labels by list index.
 */
package cn.cyronex.iatt.education.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * X 轴文字: 第 i 根柱子(x = i)显示 labels 的第 i 项, 其余位置不显示。
 */
public class StringAxisValueFormatter implements IAxisValueFormatter {
    private List<String> labels;

    public StringAxisValueFormatter(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        // Only exact whole positions inside the list get text. 2.0 gives labels[2]. 2.4 rounds to
        // 2 but differs from it, so it gives "". -1 and labels.size() give "" as well.
        if (index < 0 || index >= labels.size() || index != value) {
            return "";
        }
        return labels.get(index);
    }
}
