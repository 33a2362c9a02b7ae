/*
 * Binds the about screen's back image and version text to the activity's fields and sends
 * back-image clicks to its onClick; reset clears both fields again.
 */
package cn.cyronex.iatt.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.own.AboutActivity target, Object source) {
    View view;
    // The description string names the binding in the error raised when no view with this id is
    // found.
    view = finder.findRequiredView(source, R.id.img_back, "field 'backImage' and method 'onClick'");
    target.backImage = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View view) {
          target.onClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.textView2, "field 'versionView'");
    target.versionView = (TextView) view;
  }

  /**
   * Nulls the bound fields so the activity stops referencing its views.
   */
  public static void reset(cn.cyronex.iatt.own.AboutActivity target) {
    target.backImage = null;
    target.versionView = null;
  }
}
