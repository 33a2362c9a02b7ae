/*
 * Binds and unbinds the nine row views held by StudentListAdapter.ViewHolder. The holder is built
 * over a student_item row in StudentListAdapter.getView.
 */
package cn.cyronex.iatt.education;

import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class StudentListActivity$StudentListAdapter$ViewHolder$$ViewInjector {
  /**
   * Each findRequiredView call finds one id in the row passed as source and casts it to the
   * holder's field type. The row layout must have every id, with a matching widget class, or
   * binding fails before the row can be drawn.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.StudentListActivity.StudentListAdapter.ViewHolder target, Object source) {
    target.headImage = (CircleImageView) finder.findRequiredView(source, R.id.student_headImg, "field 'studentHeadImg'");
    target.nameText = (TextView) finder.findRequiredView(source, R.id.student_name, "field 'studentName'");
    target.idText = (TextView) finder.findRequiredView(source, R.id.student_id, "field 'studentId'");
    target.qiandaoText = (TextView) finder.findRequiredView(source, R.id.qiandao, "field 'qiandao'");
    target.defenText = (TextView) finder.findRequiredView(source, R.id.defen, "field 'defen'");
    target.dafuText = (TextView) finder.findRequiredView(source, R.id.dafu, "field 'dafu'");
    target.signinTypeText = (TextView) finder.findRequiredView(source, R.id.signinType, "field 'type'");
    target.signinTimeText = (TextView) finder.findRequiredView(source, R.id.signinTime, "field 'time'");
    target.checkBox = (CheckBox) finder.findRequiredView(source, R.id.signinCb, "field 'cb'");
  }

  /**
   * Nulls the nine holder fields. The holder cannot draw a row again until inject runs on it once
   * more.
   */
  public static void reset(cn.cyronex.iatt.education.StudentListActivity.StudentListAdapter.ViewHolder target) {
    target.headImage = null;
    target.nameText = null;
    target.idText = null;
    target.qiandaoText = null;
    target.defenText = null;
    target.dafuText = null;
    target.signinTypeText = null;
    target.signinTimeText = null;
    target.checkBox = null;
  }
}
