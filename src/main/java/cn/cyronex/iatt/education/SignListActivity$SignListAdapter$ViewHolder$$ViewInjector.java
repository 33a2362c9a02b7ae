/*
 * Binds a sign-list row's three text views to a SignListAdapter.ViewHolder, and reset clears them.
 * The ViewHolder constructor calls inject with the row view it was given.
 */
package cn.cyronex.iatt.education;

import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class SignListActivity$SignListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.SignListActivity.SignListAdapter.ViewHolder target, Object source) {
    target.num = (TextView) finder.findRequiredView(source, R.id.num, "field 'num'");
    target.date = (TextView) finder.findRequiredView(source, R.id.date, "field 'date'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
  }

  public static void reset(cn.cyronex.iatt.education.SignListActivity.SignListAdapter.ViewHolder target) {
    target.num = null;
    target.date = null;
    target.time = null;
  }
}
