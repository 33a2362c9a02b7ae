/*
 * Binds the views of one course list row to the fields of the list's ViewHolder in PastFragment,
 * and unbinds them. ButterKnife.inject, called from the ViewHolder constructor, reaches inject
 * with a Finder and the inflated row as the source. Each field is looked up by its R.id and cast
 * to the field's declared type. reset is the reverse step and sets the same fields to null. The
 * ids and types here must match the ViewHolder's @InjectView annotations.
 */
package cn.cyronex.iatt.education;

import butterknife.ButterKnife;

public class PastFragment$PastListAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the quoted field when the id is not found in
   * source, so a row layout missing any of these ids fails here instead of leaving a null field. A
   * view of another class under the same id raises ClassCastException at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.PastFragment.PastListAdapter.ViewHolder target, Object source) {
    target.courseIcon = (de.hdodenhof.circleimageview.CircleImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.course_icon, "field 'courseIcon'");
    target.courseName = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.course_name, "field 'courseName'");
    target.defen = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.defen, "field 'defen'");
    target.hudong = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.hudong, "field 'hudong'");
    target.qiandao = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.qiandao, "field 'qiandao'");
    target.dahu = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.dahu, "field 'dahu'");
    target.sNum = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.s_num, "field 'sNum'");
    target.sClossroom = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.s_clossroom, "field 'sClossroom'");
    target.sTime = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.s_time, "field 'sTime'");
    // lessonMsg and lessonMsg2 hold the block for the last ended lesson, and noLessonLayout1 is
    // the placeholder shown in its place. getView switches them as a group.
    target.lessonMsg = (android.widget.LinearLayout) finder.findRequiredView(source, cn.cyronex.iatt.R.id.lesson_msg, "field 'lessonMsg'");
    target.sKq = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.s_kq, "field 'sKq'");
    target.sKz = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.s_kz, "field 'sKz'");
    target.sKh = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.s_kh, "field 'sKh'");
    target.sPy = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.s_py, "field 'sPy'");
    target.sPynum = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.s_pynum, "field 'sPynum'");
    target.lessonMsg2 = (android.widget.LinearLayout) finder.findRequiredView(source, cn.cyronex.iatt.R.id.lesson_msg2, "field 'lessonMsg2'");
    target.noLessonLayout1 = (android.widget.LinearLayout) finder.findRequiredView(source, cn.cyronex.iatt.R.id.no_lesson_layout1, "field 'noLessonLayout1'");
    target.xNum = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.x_num, "field 'xNum'");
    target.xClassroom = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.x_classroom, "field 'xClassroom'");
    target.xTime = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.x_time, "field 'xTime'");
    // lessonMsg3, lessonMsg4 and noLessonLayout2 are the matching group for the next lesson.
    target.lessonMsg3 = (android.widget.LinearLayout) finder.findRequiredView(source, cn.cyronex.iatt.R.id.lesson_msg3, "field 'lessonMsg3'");
    target.xKq = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.x_kq, "field 'xKq'");
    target.xKz = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.x_kz, "field 'xKz'");
    target.xKh = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.x_kh, "field 'xKh'");
    target.xPy = (android.widget.TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.x_py, "field 'xPy'");
    target.lessonMsg4 = (android.widget.LinearLayout) finder.findRequiredView(source, cn.cyronex.iatt.R.id.lesson_msg4, "field 'lessonMsg4'");
    target.noLessonLayout2 = (android.widget.LinearLayout) finder.findRequiredView(source, cn.cyronex.iatt.R.id.no_lesson_layout2, "field 'noLessonLayout2'");
  }

  /**
   * Clears every view reference, so the holder no longer keeps the row's views reachable. Any
   * field added to inject needs a matching line here.
   */
  public static void reset(cn.cyronex.iatt.education.PastFragment.PastListAdapter.ViewHolder target) {
    target.courseIcon = null;
    target.courseName = null;
    target.defen = null;
    target.hudong = null;
    target.qiandao = null;
    target.dahu = null;
    target.sNum = null;
    target.sClossroom = null;
    target.sTime = null;
    target.lessonMsg = null;
    target.sKq = null;
    target.sKz = null;
    target.sKh = null;
    target.sPy = null;
    target.sPynum = null;
    target.lessonMsg2 = null;
    target.noLessonLayout1 = null;
    target.xNum = null;
    target.xClassroom = null;
    target.xTime = null;
    target.lessonMsg3 = null;
    target.xKq = null;
    target.xKz = null;
    target.xKh = null;
    target.xPy = null;
    target.lessonMsg4 = null;
    target.noLessonLayout2 = null;
  }
}
