/*
 * Binds and unbinds the nine views of one child row in StudentListAdapter2. These are the same
 * student_item ids that the flat list's holder uses.
 */
package cn.cyronex.iatt.education;

import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class StudentListActivity$StudentListAdapter2$SViewHolder$$ViewInjector {
  /**
   * Finds each id in the child row passed as source and casts it to the field's type. A missing id
   * or a different widget class stops the binding with an error that names the quoted field.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.StudentListActivity.StudentListAdapter2.SViewHolder target, Object source) {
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
   * Nulls every SViewHolder field, so the holder needs inject again before any row is drawn with
   * it.
   */
  public static void reset(cn.cyronex.iatt.education.StudentListActivity.StudentListAdapter2.SViewHolder target) {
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
