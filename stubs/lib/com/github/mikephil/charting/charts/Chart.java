/*
 * Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls; the
 * charts keep the data they are given and draw it plainly on a Canvas.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Base of the charts: holds the data, description, legend, marker, extra offsets and the
 * selected value. Animations are not played: the chart shows its final state at once.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    protected IMarker marker;
    protected Highlight highlight;
    protected float extraLeft, extraTop, extraRight, extraBottom;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        highlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    /** Call after the data was changed in place. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setExtraTopOffset(float offset) {
        extraTop = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    /** Selects the first given value, or clears the selection for null or an empty array. */
    public void highlightValues(Highlight[] highs) {
        highlight = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    public void animateX(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (mData == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float top = dp(extraTop) + (legend.isEnabled() ? drawLegend(canvas) : 0);
        drawChart(canvas, dp(extraLeft), top, getWidth() - dp(extraRight), getHeight() - dp(extraBottom));
        if (description.isEnabled() && description.getText() != null && description.getText().length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - dp(4), getHeight() - dp(4), paint);
        }
    }

    /** Draws the data set names centred in a row at the top and returns the height used. */
    private float drawLegend(Canvas canvas) {
        float textSize = dp(legend.getTextSize());
        float form = dp(legend.getFormSize());
        float gap = dp(6);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float width = 0;
        int count = 0;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            String label = ((IDataSet<?>) mData.getDataSetByIndex(i)).getLabel();
            if (label != null && label.length() > 0) {
                width += (form > 0 ? form + gap : 0) + paint.measureText(label) + gap;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        float x = (getWidth() - width) / 2f;
        float baseline = dp(4) + textSize;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<?> set = (IDataSet<?>) mData.getDataSetByIndex(i);
            String label = set.getLabel();
            if (label == null || label.length() == 0) {
                continue;
            }
            if (form > 0) {
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, baseline - form, x + form, baseline, paint);
                x += form + gap;
            }
            paint.setColor(Color.BLACK);
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + gap;
        }
        return baseline + dp(6);
    }

    /** Draws the data inside the given area. */
    protected abstract void drawChart(Canvas canvas, float left, float top, float right, float bottom);
}
