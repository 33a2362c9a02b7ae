/*
 * Binds a ViewHolder1 row holder to the views of its inflated row and unbinds it again. inject
 * finds each id through the finder and casts it to the field's type. redPoint1 needs no cast
 * because it is kept as a plain View. A missing id makes findRequiredView fail with that field's
 * description.
 */
package cn.cyronex.iatt.education;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class ActListActivity$ContentListAdapter$ViewHolder1$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.ActListActivity.ContentListAdapter.ViewHolder1 target, Object source) {
        target.numTitle1 = (TextView) finder.findRequiredView(source, R.id.numTitle1, "field 'numTitle1'");
        target.replyRate1 = (TextView) finder.findRequiredView(source, R.id.replyRate1, "field 'replyRate1'");
        target.scoreRate1 = (TextView) finder.findRequiredView(source, R.id.scoreRate1, "field 'scoreRate1'");
        target.redPoint1 = finder.findRequiredView(source, R.id.redPoint1, "field 'redPoint1'");
        target.dataType1 = (TextView) finder.findRequiredView(source, R.id.dataType1, "field 'dataType1'");
        target.dataimg1 = (ImageView) finder.findRequiredView(source, R.id.dataimg1, "field 'dataimg1'");
    }

    /**
     * Nulls every field that inject set, in the same order.
     */
    public static void reset(cn.cyronex.iatt.education.ActListActivity.ContentListAdapter.ViewHolder1 target) {
        target.numTitle1 = null;
        target.replyRate1 = null;
        target.scoreRate1 = null;
        target.redPoint1 = null;
        target.dataType1 = null;
        target.dataimg1 = null;
    }
}
