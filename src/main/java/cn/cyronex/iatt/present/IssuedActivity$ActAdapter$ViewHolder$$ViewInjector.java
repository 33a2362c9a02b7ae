/*
 * Binds the four views of one list row, found under source, into a row holder, and clears them
 * again in reset. Lookups are relative to source, so the type_layout id here finds the row's own
 * view, not the activity's view with the same id.
 */
package cn.cyronex.iatt.present;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class IssuedActivity$ActAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.present.IssuedActivity.ActAdapter.ViewHolder target, Object source) {
    target.noXiafaIcon = (ImageView) finder.findRequiredView(source, R.id.no_xiafa, "field 'noXiafa'");
    target.actTypeText = (TextView) finder.findRequiredView(source, R.id.act_type, "field 'actType'");
    target.tempView = finder.findRequiredView(source, R.id.temp_view, "field 'tempView'");
    target.typeLayout = (LinearLayout) finder.findRequiredView(source, R.id.type_layout, "field 'typeLayout'");
  }

  public static void reset(cn.cyronex.iatt.present.IssuedActivity.ActAdapter.ViewHolder target) {
    target.noXiafaIcon = null;
    target.actTypeText = null;
    target.tempView = null;
    target.typeLayout = null;
  }
}
