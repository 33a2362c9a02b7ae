/*
 * Binds TestActivity's twelve view fields to their layout views by id and sends clicks on six of
 * them (the back image, the data_zhankai image and the answered/noanswer texts and images) to
 * TestActivity.onViewClicked. inject fills the fields and reset sets them all back to null.
 */
package cn.cyronex.iatt.education;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.utils.MyListView;

public class TestActivity$$ViewInjector {
  /**
   * The finder decides how views are looked up from source. TestActivity calls
   * ButterKnife.inject(this), so source is the activity itself.
   */
  public static void inject(ButterKnife.Finder finder, final TestActivity target, Object source) {
    // One local is reused for each view that also gets a listener, so the listener goes on the
    // same object that was just stored in the field.
    View view;
    // findRequiredView fails with this description in its message if the id is not in the inflated
    // layout, so every id listed here must exist in activity_test.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          // The clicked view is forwarded as is, because onViewClicked picks its branch from
          // view.getId().
          target.onViewClicked(p0);
        }
      });
    // This view is only stored; its clicks are not routed here.
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.data_zhankai, "field 'dataZhankai' and method 'onViewClicked'");
    target.dataZhankai = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.dataLayout = (LinearLayout) finder.findRequiredView(source, R.id.data_layout, "field 'dataLayout'");
    view = finder.findRequiredView(source, R.id.answered, "field 'answered' and method 'onViewClicked'");
    target.answered = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.answered_img, "field 'answeredImg' and method 'onViewClicked'");
    target.answeredImg = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.noanswer, "field 'noanswer' and method 'onViewClicked'");
    target.noanswer = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.noanswer_img, "field 'noanswerImg' and method 'onViewClicked'");
    target.noanswerImg = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.gotScore = (TextView) finder.findRequiredView(source, R.id.gotScore, "field 'gotScore'");
    target.remind = (TextView) finder.findRequiredView(source, R.id.remind, "field 'remind'");
    // The layout must hold a MyListView at this id, or the cast throws ClassCastException.
    target.studentAnswerList = (MyListView) finder.findRequiredView(source, R.id.student_answer_list, "field 'studentAnswerList'");
    target.answerLayout = (LinearLayout) finder.findRequiredView(source, R.id.answer_layout, "field 'answerLayout'");
  }

  /**
   * This clears every field set by inject. The click listeners stay attached to the views
   * themselves.
   */
  public static void reset(TestActivity target) {
    target.imgBack = null;
    target.title = null;
    target.dataZhankai = null;
    target.dataLayout = null;
    target.answered = null;
    target.answeredImg = null;
    target.noanswer = null;
    target.noanswerImg = null;
    target.gotScore = null;
    target.remind = null;
    target.studentAnswerList = null;
    target.answerLayout = null;
  }
}
