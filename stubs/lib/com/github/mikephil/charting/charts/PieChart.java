/*
 * Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls; the
 * charts keep the data they are given and draw it plainly on a Canvas.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Slices in the order of the entries, clockwise from the rotation angle, each in its colour, with
 * its value (or its share in percent) led out beside it, and the centre text in the middle.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private String centerText = "";
    private float centerTextSize = 12f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    @Override
    protected void drawChart(Canvas canvas, float left, float top, float right, float bottom) {
        PieDataSet set = mData.getDataSetByIndex(0);
        float total = 0;
        for (PieEntry e : set.getValues()) {
            total += e.getValue();
        }
        float textSize = dp(mData.getValueTextSize());
        // 外面留出引线和文字的位置
        float radius = Math.max(0, Math.min(right - left, bottom - top) / 2f
                - textSize * 2 - dp(12) * (set.getValueLinePart1Length() + set.getValueLinePart2Length()));
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        paint.setTextSize(textSize);
        for (int i = 0; i < set.getValues().size(); i++) {
            PieEntry e = set.getValues().get(i);
            float sweep = total == 0 ? 0 : e.getValue() / total * 360f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            // 扇区之间的空隙
            if (set.getSliceSpace() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(set.getSliceSpace()));
                paint.setColor(Color.WHITE);
                canvas.drawArc(oval, angle, sweep, true, paint);
            }
            // Each slice with a share has its value and label written outside on a two-part line.
            // MPAndroidChart draws such lines only when the value position is set outside the
            // slice, and by default writes values inside the slices.
            if (sweep > 0) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
                float r1 = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float r2 = radius + radius * set.getValueLinePart1Length();
                float x2 = cx + cos * r2, y2 = cy + sin * r2;
                float x3 = x2 + (cos >= 0 ? 1 : -1) * radius * set.getValueLinePart2Length();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1));
                paint.setColor(set.getValueLineColor());
                canvas.drawLine(cx + cos * r1, cy + sin * r1, x2, y2, paint);
                canvas.drawLine(x2, y2, x3, y2, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mData.getValueTextColor());
                paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float value = usePercentValues && total != 0 ? e.getValue() / total * 100f : e.getValue();
                float dx = (cos >= 0 ? 1 : -1) * dp(2);
                canvas.drawText(mData.formatValue(value, e, 0), x3 + dx, y2 - dp(2), paint);
                canvas.drawText(e.getLabel(), x3 + dx, y2 + textSize, paint);
            }
            angle += sweep;
        }
        // 中间留白, 放中心文字
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius / 2f, paint);
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(centerTextSize));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText, cx, cy + dp(centerTextSize) / 3f, paint);
        }
    }
}
