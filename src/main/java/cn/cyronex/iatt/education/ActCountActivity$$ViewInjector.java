/*
 * Binds ActCountActivity's eight view fields to views looked up by resource id in source, and
 * reset sets the same eight fields back to null. Each lookup goes through findRequiredView with a
 * description of the field, for use when the id cannot be found. inject must run after the
 * activity's layout is set, which ActCountActivity does right after setContentView.
 */
package cn.cyronex.iatt.education;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

/**
 * Finders for android components.
 */
public class ActCountActivity$$ViewInjector {

  /**
   * Looks up the activity's views by resource id.
   */
  public static void inject(ButterKnife.Finder finder, final ActCountActivity target, Object source) {
    // Every lookup is required, so the layout must contain all eight ids. The casts assume each id
    // is bound to a view of the matching type.
    target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.dataText = (TextView) finder.findRequiredView(source,
        R.id.data_text, "field 'dataText'");
    target.actDataIv = (ImageView) finder.findRequiredView(source, R.id.act_data_iv, "field 'actDataIv'");
    // The description string names 'mBarChart' while the field is barChart. Only the message text
    // differs; the view is still stored in barChart.
    target.barChart = (BarChart) finder.findRequiredView(source,
            R.id.barchart, "field 'mBarChart'");
    target.dataZhankai = (ImageView) finder.findRequiredView(source, R.id.data_zhankai, "field 'dataZhankai'");
    target.dataLayout = (LinearLayout) finder.findRequiredView(source, R.id.data_layout, "field 'dataLayout'");
    target.pieChart = (PieChart) finder.findRequiredView(source,R.id.piechart, "field 'piechart'");
  }

  /**
   * Clears exactly the fields that inject assigned, so the charts and views are no longer
   * referenced from the target.
   */
  public static void reset(ActCountActivity target) {
      target.imgBack = null;
      target.title = null;
      target.dataText = null;
      target.actDataIv = null;
      target.barChart = null;
      target.dataZhankai = null;
      target.dataLayout = null;
      target.pieChart = null;
  }

}
