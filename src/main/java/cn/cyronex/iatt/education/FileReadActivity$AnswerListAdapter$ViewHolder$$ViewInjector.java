/*
 * Binds the six child views of one answer_item row into a
 * FileReadActivity.AnswerListAdapter.ViewHolder. The holder's constructor calls inject with the
 * freshly inflated row as source, and reset nulls the same fields. No listeners are set, so a row
 * reacts to no taps through this binding.
 */
package cn.cyronex.iatt.education;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

import de.hdodenhof.circleimageview.CircleImageView;

// Generated code from Butter Knife. Do not modify!
public class FileReadActivity$AnswerListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FileReadActivity.AnswerListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.answer_headImg, "field 'answerHeadImg'");
    target.answerHeadImg = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.answer_name, "field 'answerName'");
    target.answerName = (TextView) view;
    view = finder.findRequiredView(source, R.id.answer_time, "field 'answerTime'");
    target.answerTime = (TextView) view;
    // redPoint is stored without a cast, matching the plain View type of its field, since only its
    // visibility is changed.
    view = finder.findRequiredView(source, R.id.redPoint, "field 'redPoint'");
    target.redPoint = view;
    view = finder.findRequiredView(source, R.id.answer_data, "field 'answerData'");
    target.answerData = (TextView) view;
    view = finder.findRequiredView(source, R.id.answer_score, "field 'answerScore'");
    target.answerScore = (TextView) view;
  }

  /**
   * Clears the six fields set by inject, which are the holder's only references to the row's
   * views.
   */
  public static void reset(FileReadActivity.AnswerListAdapter.ViewHolder target) {
    target.answerHeadImg = null;
    target.answerName = null;
    target.answerTime = null;
    target.redPoint = null;
    target.answerData = null;
    target.answerScore = null;
  }
}
