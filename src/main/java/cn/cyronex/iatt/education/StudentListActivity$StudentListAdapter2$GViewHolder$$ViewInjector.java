/*
 * Binds the three views of a group header in StudentListAdapter2: the label, the count and the
 * expand icon found under R.id.type2.
 */
package cn.cyronex.iatt.education;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class StudentListActivity$StudentListAdapter2$GViewHolder$$ViewInjector {
  /**
   * Each required view is found in the header row and cast to its field type.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.StudentListActivity.StudentListAdapter2.GViewHolder target, Object source) {
    target.type1Text = (TextView) finder.findRequiredView(source, R.id.type1, "field 'type1'");
    target.numText = (TextView) finder.findRequiredView(source, R.id.num, "field 'num'");
    target.expandIcon = (ImageView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
  }

  /**
   * Clears the three header references.
   */
  public static void reset(cn.cyronex.iatt.education.StudentListActivity.StudentListAdapter2.GViewHolder target) {
    target.type1Text = null;
    target.numText = null;
    target.expandIcon = null;
  }
}
