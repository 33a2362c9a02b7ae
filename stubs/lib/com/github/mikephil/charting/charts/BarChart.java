/*
 * Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls; the
 * charts keep the data they are given and draw it plainly on a Canvas.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Bars from x = first to last entry, each with its value on top; a tap selects a bar. */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean fitBars;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Widens the x range by half a bar on each side so the outer bars are not cut. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    @Override
    protected float[] xRange() {
        float half = fitBars ? mData.getBarWidth() / 2f : 0.5f;
        return new float[]{mData.getXMin() - half, mData.getXMax() + half};
    }

    @Override
    protected void drawData(Canvas canvas) {
        float unit = xMax == xMin ? 0 : (contentRight - contentLeft) / (xMax - xMin);
        float half = mData.getBarWidth() * unit / 2f;
        paint.setTextSize(dp(mData.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getValues().size(); i++) {
                BarEntry e = set.getValues().get(i);
                float x = pixelX(e.getX());
                float y = pixelY(e.getY());
                paint.setColor(set.getColor(i));
                canvas.drawRect(x - half, Math.min(y, pixelY(0)), x + half, Math.max(y, pixelY(0)), paint);
                paint.setColor(mData.getValueTextColor());
                canvas.drawText(mData.formatValue(e.getY(), e, s), x, y - dp(3), paint);
                if (marker != null && highlight != null && highlight.getDataSetIndex() == s && highlight.getX() == e.getX()) {
                    marker.refreshContent(e, highlight);
                    marker.draw(canvas, x, y);
                }
            }
        }
    }

    /** A tap on a bar selects it (the marker shows over it); a tap elsewhere clears the selection. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || event.getAction() != MotionEvent.ACTION_UP) {
            return mData != null;
        }
        Highlight selected = null;
        float unit = xMax == xMin ? 0 : (contentRight - contentLeft) / (xMax - xMin);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            for (BarEntry e : mData.getDataSetByIndex(s).getValues()) {
                if (Math.abs(event.getX() - pixelX(e.getX())) <= mData.getBarWidth() * unit / 2f) {
                    selected = new Highlight(e.getX(), s);
                }
            }
        }
        highlightValues(selected == null ? null : new Highlight[]{selected});
        return true;
    }
}
