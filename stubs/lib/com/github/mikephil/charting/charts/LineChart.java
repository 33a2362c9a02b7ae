/*
 * Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls; the
 * charts keep the data they are given and draw it plainly on a Canvas.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Each data set as a line through its points, in the set's colour. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float[] xRange() {
        return new float[]{getXAxis().getAxisMinimum(mData.getXMin()), getXAxis().getAxisMaximum(mData.getXMax())};
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStrokeWidth(dp(2));
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            List<Entry> values = set.getValues();
            paint.setColor(set.getColor(0));
            for (int i = 0; i < values.size(); i++) {
                float x = pixelX(values.get(i).getX());
                float y = pixelY(values.get(i).getY());
                if (i > 0) {
                    canvas.drawLine(pixelX(values.get(i - 1).getX()), pixelY(values.get(i - 1).getY()), x, y, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, dp(3), paint);
            }
        }
        paint.setStrokeWidth(1);
    }
}
