/*
 * Binds and clears the five view fields of QuizArtEditActivity. inject looks up each id through
 * the finder in source and casts the result to the field's declared widget type; reset sets the
 * same five fields back to null.
 */
package cn.cyronex.iatt.community;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class QuizArtEditActivity$$ViewInjector {
  /**
   * Every id must exist in the layout. A missing one throws with the quoted name.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.QuizArtEditActivity target, Object source) {
    // source is the object the finder searches. A view whose type differs from the field's type
    // fails at the cast.
    target.imgBack = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.img_back, "field 'imgBack'");
    target.titleTxt = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.title_txt, "field 'titleTxt'");
    target.addArticleButton = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.add_article, "field 'addArticle'");
    target.titleEdit = (EditText) finder.findRequiredView(source, cn.cyronex.iatt.R.id.title, "field 'title'");
    target.dataEdit = (EditText) finder.findRequiredView(source, cn.cyronex.iatt.R.id.data, "field 'data'");
  }

  /**
   * Clears the view references after unbinding.
   */
  public static void reset(cn.cyronex.iatt.community.QuizArtEditActivity target) {
    target.imgBack = null;
    target.titleTxt = null;
    target.addArticleButton = null;
    target.titleEdit = null;
    target.dataEdit = null;
  }
}
