/*
 * Binds the article screen's views to fields of ArticleActivity, and unbinds them again. inject
 * looks up each view by resource id inside source through the ButterKnife Finder, casts it to the
 * field's type and assigns it. reset sets the same fields back to null. The two methods have to
 * stay in step: a field added to inject needs a matching null assignment in reset, or it keeps
 * holding its view.
 */
package cn.cyronex.iatt.community;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.community.view.MyExpandableListView;
import cn.cyronex.iatt.community.view.MyWebView;

public class ArticleActivity$$ViewInjector {
  /**
   * findRequiredView throws when source holds no view with the given id, so every view listed here
   * must be in the layout. The quoted label only goes into the error message and need not match
   * the field, as with 'time' for timeText.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.ArticleActivity target, Object source) {
    target.imgBack = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.img_back, "field 'imgBack'");
    target.quote = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.quote, "field 'quote'");
    target.articleTitle = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.article_title, "field 'articleTitle'");
    target.createrNickname = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.creater_nickname, "field 'createrNickname'");
    // The lookup is limited to source, so this id can be reused in the comment row layouts without
    // a clash.
    target.timeText = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.time, "field 'time'");
    target.articleAbstract = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.article_abstract1, "field 'articleAbstract'");
    // The cast needs the view with this id to be a MyWebView, or a subclass of it, or inject fails
    // with a ClassCastException.
    target.articleWebView = (MyWebView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.article_wv, "field 'articleWv'");
    target.favoriteNum = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.favorite_num, "field 'favoriteNum'");
    target.commentListTitle = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.comment_list, "field 'commentList'");
    target.commentButton = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.comment, "field 'comment'");
    target.commentListView = (MyExpandableListView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.comment_listview, "field 'commentListview'");
    target.labelsText = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.labels, "field 'labels'");
    target.fabulouNum = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.fabulou_num, "field 'fabulouNum'");
    // No cast is made here, so the two divider fields take any View type.
    target.lineTop = finder.findRequiredView(source, cn.cyronex.iatt.R.id.linet, "field 'linet'");
    target.lineBottom = finder.findRequiredView(source, cn.cyronex.iatt.R.id.lineb, "field 'lineb'");
    target.favoriteImg = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.favorite_img, "field 'favoriteImg'");
    target.fabulouImg = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.fabulou_img, "field 'fabulouImg'");
    target.titleTxt = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.title_txt, "field 'titleTxt'");
  }

  /**
   * Clears every field set by inject, so the activity no longer refers to its views after it is
   * unbound.
   */
  public static void reset(cn.cyronex.iatt.community.ArticleActivity target) {
    target.imgBack = null;
    target.quote = null;
    target.articleTitle = null;
    target.createrNickname = null;
    target.timeText = null;
    target.articleAbstract = null;
    target.articleWebView = null;
    target.favoriteNum = null;
    target.commentListTitle = null;
    target.commentButton = null;
    target.commentListView = null;
    target.labelsText = null;
    target.fabulouNum = null;
    target.lineTop = null;
    target.lineBottom = null;
    target.favoriteImg = null;
    target.fabulouImg = null;
    target.titleTxt = null;
  }
}
