/*
 * Marker popped up over a tapped chart entry, showing its y value as a head count.
 */
package cn.cyronex.iatt.education.utils;

import android.content.Context;
import android.widget.TextView;

import cn.cyronex.iatt.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 点中柱子时弹出的提示, 显示该柱的人数。
 */
public class MPChartMarkerView extends MarkerView {
    private TextView tvContent;

    public MPChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout passed in must contain marker_content, or tvContent is null.
        tvContent = (TextView) findViewById(R.id.marker_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The y value is cut to an int, so 12.0 shows as 12人; super runs after setText so the
        // marker is measured with the new text.
        tvContent.setText((int) e.getY() + "人");
        super.refreshContent(e, highlight);
    }
}
