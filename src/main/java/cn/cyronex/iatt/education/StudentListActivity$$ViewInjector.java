/*
 * Binds the view fields of StudentListActivity to views in its layout by id, and unbinds them.
 * inject must run before any of these fields is read, and reset undoes it.
 */
package cn.cyronex.iatt.education;

import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class StudentListActivity$$ViewInjector {
  /**
   * Finds each required view in source through finder, casts it to the field's type and stores it
   * in target. If an id is missing, findRequiredView fails with an error that names the field
   * using the quoted text. If the widget class is wrong, the cast throws.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.StudentListActivity target, Object source) {
    target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.studentList = (ListView) finder.findRequiredView(source, R.id.student_list, "field 'studentList'");
    target.studentList2 = (ExpandableListView) finder.findRequiredView(source, R.id.student_list2, "field 'studentList2'");
    target.subjectName = (TextView) finder.findRequiredView(source, R.id.subject_name, "field 'subjectName'");
    target.multiSelectButton = (TextView) finder.findRequiredView(source, R.id.duoxuan, "field 'duoxuan'");
    target.refreshButton = (ImageView) finder.findRequiredView(source, R.id.refresh, "field 'refresh'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.stu_bar, "field 'stuBar'");
    target.setSigninButton = (TextView) finder.findRequiredView(source, R.id.set_signin, "field 'setSign'");
  }

  /**
   * Drops every bound view reference, so after this call each of these fields reads null until
   * inject runs again.
   */
  public static void reset(cn.cyronex.iatt.education.StudentListActivity target) {
    target.imgBack = null;
    target.studentList = null;
    target.studentList2 = null;
    target.subjectName = null;
    target.multiSelectButton = null;
    target.refreshButton = null;
    target.progressBar = null;
    target.setSigninButton = null;
  }
}
