/*
 * Stand-in for WheelView (com.wx.wheelview, not served on Maven Central): a short scrolling list
 * of rows; the tapped row (or the one given to setSelection) becomes the current position and is
 * drawn highlighted, which is how the app's term choosers read the user's choice.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {
    public static final int ROW_HEIGHT_DP = 40;
    private static final int VISIBLE_ROWS = 5;

    public enum Skin {Common, Holo, None}

    private ArrayWheelAdapter<T> wheelAdapter;
    private int currentPosition;
    private Skin skin = Skin.None;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        adapter.setWheelView(this);
        setAdapter(adapter);
    }

    public void setWheelData(List<T> data) {
        currentPosition = 0;
        wheelAdapter.setData(data);
    }

    /**
     * Makes the row at position current and scrolls it to the middle of the wheel.
     */
    @Override
    public void setSelection(int position) {
        choose(position);
        super.setSelection(Math.max(0, position - VISIBLE_ROWS / 2));
    }

    private void choose(int position) {
        if (wheelAdapter == null || position < 0 || position >= wheelAdapter.getCount())
            return;
        currentPosition = position;
        wheelAdapter.notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public Skin getSkin() {
        return skin;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        if (wheelAdapter != null)
            wheelAdapter.notifyDataSetChanged();
    }

    // At most five rows tall; the others scroll.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = (int) (VISIBLE_ROWS * ROW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
