/*
 * Binds the six views of one answer_item row into an AnswerListAdapter.ViewHolder by id. reset
 * nulls them again.
 */
package cn.cyronex.iatt.education;

import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TestActivity$AnswerListAdapter$ViewHolder$$ViewInjector {
  /**
   * source is the row view passed to ButterKnife.inject(this, view) in the ViewHolder constructor.
   */
  public static void inject(ButterKnife.Finder finder, final TestActivity.AnswerListAdapter.ViewHolder target, Object source) {
    target.answerHeadImg = (CircleImageView) finder.findRequiredView(source, R.id.answer_headImg, "field 'answerHeadImg'");
    target.answerName = (TextView) finder.findRequiredView(source, R.id.answer_name, "field 'answerName'");
    target.answerTime = (TextView) finder.findRequiredView(source, R.id.answer_time, "field 'answerTime'");
    // redPoint is stored as a plain View, so the layout may use any view type at this id.
    target.redPoint = finder.findRequiredView(source, R.id.redPoint, "field 'redPoint'");
    target.answerData = (TextView) finder.findRequiredView(source, R.id.answer_data, "field 'answerData'");
    target.answerScore = (TextView) finder.findRequiredView(source, R.id.answer_score, "field 'answerScore'");
  }

  public static void reset(TestActivity.AnswerListAdapter.ViewHolder target) {
    target.answerHeadImg = null;
    target.answerName = null;
    target.answerTime = null;
    target.redPoint = null;
    target.answerData = null;
    target.answerScore = null;
  }
}
