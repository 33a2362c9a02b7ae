/*
 * Binds the tool screen's views by resource id into fields of a ToolActivity and clears them
 * again. inject must run after the layout is set, and reset leaves the fields null until the next
 * inject.
 */
package cn.cyronex.iatt.present;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class ToolActivity$$ViewInjector {
  /**
   * Each lookup fails with the quoted description when the id is absent from source, and a cast
   * fails if the view has another type. Nothing here attaches listeners, so any click handling
   * lives in the activity.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.present.ToolActivity target, Object source) {
    target.xiafaBtn = (LinearLayout) finder.findRequiredView(source, R.id.xiafa, "field 'xiafa'");
    target.backBtn = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.tiaorenBtn = (LinearLayout) finder.findRequiredView(source, R.id.tiaoren, "field 'tiaoren'");
    target.tiwenBtn = (LinearLayout) finder.findRequiredView(source, R.id.tiwen, "field 'tiwen'");
    target.dafenBtn = (LinearLayout) finder.findRequiredView(source, R.id.dafen, "field 'dafen'");
    target.toupingBtn = (LinearLayout) finder.findRequiredView(source, R.id.touping, "field 'touping'");
    target.wangpanBtn = (LinearLayout) finder.findRequiredView(source, R.id.wangpan, "field 'wangpan'");
    target.xiakeBtn = (LinearLayout) finder.findRequiredView(source, R.id.xiake, "field 'xiake'");
    target.shangfanyeBtn = (LinearLayout) finder.findRequiredView(source, R.id.shangfanye, "field 'shangfanye'");
    target.xiafanyeBtn = (LinearLayout) finder.findRequiredView(source, R.id.xiafanye, "field 'xiafanye'");
    target.toupingText = (TextView) finder.findRequiredView(source, R.id.touping_txt, "field 'toupingTxt'");
    // toupingRed keeps the plain View type, so any widget with this id is accepted.
    target.toupingRed = finder.findRequiredView(source, R.id.touping_red, "field 'toupingRed'");
  }

  public static void reset(cn.cyronex.iatt.present.ToolActivity target) {
    target.xiafaBtn = null;
    target.backBtn = null;
    target.tiaorenBtn = null;
    target.tiwenBtn = null;
    target.dafenBtn = null;
    target.toupingBtn = null;
    target.wangpanBtn = null;
    target.xiakeBtn = null;
    target.shangfanyeBtn = null;
    target.xiafanyeBtn = null;
    target.toupingText = null;
    target.toupingRed = null;
  }
}
