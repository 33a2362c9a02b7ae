package org.feezu.liuli.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for TimeSelector (org.feezu.liuli.timeselector, not served on Maven Central), written
 * from the app's calls: a dialog with a date and a time picker, starting at the earliest allowed
 * time; "确定" hands the chosen time to the ResultHandler as "yyyy-MM-dd HH:mm" (the form the
 * caller parses back), kept inside [startDate, endDate]; "取消" closes it.
 */
public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final long start;
    private final long end;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.start = parse(startDate, System.currentTimeMillis());
        this.end = parse(endDate, Long.MAX_VALUE);
    }

    private static long parse(String s, long fallback) {
        try {
            return new SimpleDateFormat(FORMAT).parse(s).getTime();
        } catch (ParseException | NullPointerException e) {
            return fallback;
        }
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        datePicker.setMinDate(start - 60000);
        if (end >= start) {
            datePicker.setMaxDate(end);
        }
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        // the pickers scroll, so that 取消 / 确定 stay on a phone's screen below them
        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(pickers);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        Button ok = new Button(context);
        ok.setText("确定");
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                chosen.clear();
                chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute());
                long time = Math.max(chosen.getTimeInMillis(), start);
                if (end >= start) {
                    time = Math.min(time, end);
                }
                dialog.dismiss();
                handler.handle(new SimpleDateFormat(FORMAT).format(new Date(time)));
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }
}
