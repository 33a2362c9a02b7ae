/*
 * Binds the views of one top-level comment row to the fields of the GViewHolder, and clears them
 * again. inject looks up each id inside source and casts the view to the field's type. reset nulls
 * the same ten fields, so both lists have to change together.
 */
package cn.cyronex.iatt.community;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ArticleActivity$CommentListAdapter$GViewHolder$$ViewInjector {
  /**
   * A missing id makes findRequiredView throw, so the row layout must have all ten views.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.ArticleActivity.CommentListAdapter.GViewHolder target, Object source) {
    target.numNickname = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.num_nickname, "field 'numNickname'");
    target.time = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.time, "field 'time'");
    target.content = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.content, "field 'content'");
    target.more = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.more, "field 'more'");
    target.ding = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.ding, "field 'ding'");
    target.cai = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.cai, "field 'cai'");
    // The error label reads 'del' while the field is delAccept, so a failure here names 'del'.
    target.delAccept = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.del_accept, "field 'del'");
    target.top = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.top, "field 'top'");
    target.low = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.low, "field 'low'");
    target.caina = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.caina, "field 'caina'");
  }

  /**
   * Mirrors inject field for field, so a holder can drop its views once it is unbound.
   */
  public static void reset(cn.cyronex.iatt.community.ArticleActivity.CommentListAdapter.GViewHolder target) {
    target.numNickname = null;
    target.time = null;
    target.content = null;
    target.more = null;
    target.ding = null;
    target.cai = null;
    target.delAccept = null;
    target.top = null;
    target.low = null;
    target.caina = null;
  }
}
