/*
 * Formats bar values as whole numbers by truncating, so 7.9 shows as "7".
 */
package cn.cyronex.iatt.education.utils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * 柱状图上的数值: 人数, 不带小数。
 */
public class MyValueFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        return (int) value + "";
    }
}
