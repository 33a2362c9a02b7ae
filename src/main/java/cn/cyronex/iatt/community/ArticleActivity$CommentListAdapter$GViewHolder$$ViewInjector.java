package cn.cyronex.iatt.community;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ArticleActivity$CommentListAdapter$GViewHolder$$ViewInjector {
  /**
   * Binds one group row. The ids time, content, ding, cai, top and low are also looked up by
   * SViewHolder, so both row layouts must define them.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.ArticleActivity.CommentListAdapter.GViewHolder target, Object source) {
    target.numNickname = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.num_nickname, "field 'numNickname'");
    target.timeText = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.time, "field 'time'");
    target.content = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.content, "field 'content'");
    target.moreText = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.more, "field 'more'");
    target.dingImg = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.ding, "field 'ding'");
    target.caiImg = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.cai, "field 'cai'");
    // It looks up del_accept but reports 'del' if the id is missing.
    target.delAcceptImg = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.del_accept, "field 'del'");
    target.topText = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.top, "field 'top'");
    target.lowText = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.low, "field 'low'");
    target.acceptText = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.caina, "field 'caina'");
  }

  /**
   * Clears the row's references so the holder keeps no views.
   */
  public static void reset(cn.cyronex.iatt.community.ArticleActivity.CommentListAdapter.GViewHolder target) {
    target.numNickname = null;
    target.timeText = null;
    target.content = null;
    target.moreText = null;
    target.dingImg = null;
    target.caiImg = null;
    target.delAcceptImg = null;
    target.topText = null;
    target.lowText = null;
    target.acceptText = null;
  }
}
