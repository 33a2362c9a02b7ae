/*
 * Binds the six view fields of SignListActivity to the views found under their ids in source, and
 * clears them again. inject must run after the activity's layout is set, because every lookup is
 * required; reset nulls the same six fields.
 */
package cn.cyronex.iatt.education;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class SignListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.SignListActivity target, Object source) {
    // Each lookup passes a field description, so ButterKnife can name the field when the id has no
    // view in source.
    target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.signList = (ListView) finder.findRequiredView(source, R.id.sign_list, "field 'signList'");
    target.subjectName = (TextView) finder.findRequiredView(source, R.id.subject_name, "field 'subjectName'");
    target.headView = (LinearLayout) finder.findRequiredView(source, R.id.head_view, "field 'headView'");
    target.refresh = (ImageView) finder.findRequiredView(source, R.id.refresh, "field 'refresh'");
    target.stuBar = (ProgressBar) finder.findRequiredView(source, R.id.stu_bar, "field 'stuBar'");
  }

  public static void reset(cn.cyronex.iatt.education.SignListActivity target) {
    target.imgBack = null;
    target.signList = null;
    target.subjectName = null;
    target.headView = null;
    target.refresh = null;
    target.stuBar = null;
  }
}
