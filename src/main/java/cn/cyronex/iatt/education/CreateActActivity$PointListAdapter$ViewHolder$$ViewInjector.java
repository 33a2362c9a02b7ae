/*
 * Fills the two view fields of a point list row holder from a row view and clears them again, in
 * the same shape ButterKnife's generated injectors use.
 */
package cn.cyronex.iatt.education;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

/**
 * 按ButterKnife 5生成的格式手写：绑定point_item一行的勾选图标和知识点名称。
 */
public class CreateActActivity$PointListAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, so a row layout lacking point_img or point_tv fails
   * here instead of leaving a null field.
   */
  public static void inject(ButterKnife.Finder finder, final CreateActActivity.PointListAdapter.ViewHolder target, Object source) {
    target.pointCheckImg = (ImageView) finder.findRequiredView(source, R.id.point_img, "field 'pointCheckImg'");
    target.pointNameText = (TextView) finder.findRequiredView(source, R.id.point_tv, "field 'pointNameText'");
  }

  public static void reset(CreateActActivity.PointListAdapter.ViewHolder target) {
    target.pointCheckImg = null;
    target.pointNameText = null;
  }
}
