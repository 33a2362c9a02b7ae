/*
 * Stand-in for WheelView's ArrayWheelAdapter (com.wx.wheelview, not served on Maven Central):
 * shows each item of the wheel's data as one text row, the current row highlighted.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses a TextView row or builds one that is WheelView.ROW_HEIGHT_DP tall. The row at the wheel's
 * current position is black and bold, with a light blue background only under the Holo skin.
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> data = new ArrayList<>();
    private WheelView<T> wheelView;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public void setWheelView(WheelView<T> wheelView) {
        this.wheelView = wheelView;
    }

    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
            float density = context.getResources().getDisplayMetrics().density;
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (WheelView.ROW_HEIGHT_DP * density)));
        }
        row.setText(String.valueOf(data.get(position)));
        boolean current = wheelView != null && wheelView.getCurrentPosition() == position;
        row.setTextColor(current ? Color.BLACK : Color.GRAY);
        row.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        row.setBackgroundColor(current && wheelView.getSkin() == WheelView.Skin.Holo
                ? Color.rgb(0xE3, 0xF2, 0xFD) : Color.TRANSPARENT);
        return row;
    }
}
