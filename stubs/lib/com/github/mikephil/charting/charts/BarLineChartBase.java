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

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/** A chart on x/y axes: draws the left axis labels, grid lines and x labels, then the data. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean pinchZoom;
    /** The data area and the value ranges of the last drawing, for mapping values to pixels. */
    protected float contentLeft, contentTop, contentRight, contentBottom;
    protected float xMin, xMax, yMin, yMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    protected float pixelX(float x) {
        return contentLeft + (xMax == xMin ? 0.5f : (x - xMin) / (xMax - xMin)) * (contentRight - contentLeft);
    }

    protected float pixelY(float y) {
        return contentBottom - (yMax == yMin ? 0 : (y - yMin) / (yMax - yMin)) * (contentBottom - contentTop);
    }

    /** The x range to show; bars widen it by half a bar on each side. */
    protected abstract float[] xRange();

    @Override
    protected void drawChart(Canvas canvas, float left, float top, float right, float bottom) {
        float[] range = xRange();
        xMin = range[0];
        xMax = range[1];
        float dataMax = mData.getYMax() > 0 ? mData.getYMax() * 1.1f : 1f;
        yMin = axisLeft.getAxisMinimum(Math.min(0, mData.getYMin()));
        yMax = axisLeft.getAxisMaximum(dataMax);
        paint.setTextSize(dp(axisLeft.getTextSize()));
        contentLeft = left + (axisLeft.isEnabled() ? paint.measureText(axisLeft.getFormattedLabel(yMax)) + dp(10) : dp(8));
        contentRight = right - dp(12);
        contentTop = top + dp(8);
        contentBottom = bottom - dp(xAxis.getTextSize()) - dp(10);

        // 左轴: 刻度文字和横向网格线
        int count = Math.max(2, axisLeft.getLabelCount());
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setStrokeWidth(1);
        for (int i = 0; i < count; i++) {
            float value = yMin + (yMax - yMin) * i / (count - 1);
            float y = pixelY(value);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(contentLeft, y, contentRight, y, paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(axisLeft.getFormattedLabel(value), contentLeft - dp(4), y + dp(4), paint);
            }
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(contentLeft, contentBottom, contentRight, contentBottom, paint);

        // X 轴文字: granularity 的整数倍, 最多 labelCount 个
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        float from = (float) Math.ceil(xMin), to = (float) Math.floor(xMax);
        float step = Math.max(xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1,
                (float) Math.ceil((to - from) / Math.max(1, xAxis.getLabelCount() - 1)));
        for (float x = from; x <= to; x += step) {
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(pixelX(x), contentTop, pixelX(x), contentBottom, paint);
                paint.setColor(Color.DKGRAY);
            }
            canvas.drawText(xAxis.getFormattedLabel(x), pixelX(x), bottom - dp(4), paint);
        }
        drawData(canvas);
    }

    protected abstract void drawData(Canvas canvas);
}
