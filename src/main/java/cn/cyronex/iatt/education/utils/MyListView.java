/*
 * ListView that measures itself tall enough for all of its rows, for use inside a scrolling
 * parent.
 */
package cn.cyronex.iatt.education.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的列表: 按全部行的高度测量, 自身不滚动。
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度给到最大, 让所有行都显示出来
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift keeps the size within the bits MeasureSpec leaves free of the mode. With
        // AT_MOST, ListView adds up every row's height up to that bound.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
