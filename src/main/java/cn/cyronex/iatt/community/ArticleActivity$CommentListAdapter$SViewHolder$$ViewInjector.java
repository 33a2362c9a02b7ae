/*
 * Binds the views of one reply row to the fields of the SViewHolder, and clears them again. It has
 * the same lookup-and-cast steps as the top-level row binder, with eight fields and no 'more' or
 * accept views.
 */
package cn.cyronex.iatt.community;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ArticleActivity$CommentListAdapter$SViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.ArticleActivity.CommentListAdapter.SViewHolder target, Object source) {
    target.nickname = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.nickname, "field 'nickname'");
    target.time = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.time, "field 'time'");
    target.content = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.content, "field 'content'");
    target.ding = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.ding, "field 'ding'");
    target.cai = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.cai, "field 'cai'");
    // The field is delete but the error label reads 'del', and the id is R.id.delete.
    target.delete = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.delete, "field 'del'");
    target.top = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.top, "field 'top'");
    target.low = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.low, "field 'low'");
  }

  /**
   * Nulls the same eight fields that inject set.
   */
  public static void reset(cn.cyronex.iatt.community.ArticleActivity.CommentListAdapter.SViewHolder target) {
    target.nickname = null;
    target.time = null;
    target.content = null;
    target.ding = null;
    target.cai = null;
    target.delete = null;
    target.top = null;
    target.low = null;
  }
}
