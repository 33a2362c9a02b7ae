/*
 * Wires FileReadActivity's views to its fields. inject looks up each required view in source and
 * stores it in the matching target field. For the six tappable views it also installs a listener
 * that forwards every click to target.onViewClicked. reset clears the same eight fields. inject
 * must run after the layout is set, because the lookups search the inflated view hierarchy.
 */
package cn.cyronex.iatt.education;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

// Generated code from Butter Knife. Do not modify!
public class FileReadActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FileReadActivity target, Object source) {
    View view;
    // The description string names the field and method, and ButterKnife puts it in the error it
    // raises when no view with this ID exists. A missing ID therefore fails here rather than later
    // as a null field.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // Every listener calls the same onViewClicked, which tells the source apart by view.getId().
    // Adding a clickable view means adding a case there too.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.look, "field 'look' and method 'onViewClicked'");
    target.look = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.answered, "field 'answered' and method 'onViewClicked'");
    target.answered = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.answered_img, "field 'answeredImg' and method 'onViewClicked'");
    target.answeredImg = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.noanswer, "field 'noanswer' and method 'onViewClicked'");
    target.noAnswer = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.noanswer_img, "field 'noanswerImg' and method 'onViewClicked'");
    target.noAnswerImg = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    // remind and the list are only stored here. remind gets its click listener in onCreate, and
    // the list is filled through setAdapter.
    view = finder.findRequiredView(source, R.id.remind, "field 'remind'");
    target.remind = (TextView) view;
    view = finder.findRequiredView(source, R.id.student_answer_list, "field 'studentAnswerList'");
    target.studentAnswerList = (ListView) view;
  }

  /**
   * Nulls the eight fields that inject set, so the activity stops referencing its views. Listeners
   * already on the views are not removed here.
   */
  public static void reset(FileReadActivity target) {
    target.imgBack = null;
    target.look = null;
    target.answered = null;
    target.answeredImg = null;
    target.noAnswer = null;
    target.noAnswerImg = null;
    target.remind = null;
    target.studentAnswerList = null;
  }
}
