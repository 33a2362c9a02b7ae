/*
 * Binds a ViewHolder3 row holder's five fields, four TextViews and the plain View redPoint3, to
 * the views of its inflated row. reset sets them back to null. findRequiredView fails naming the
 * field when an id is absent from the row.
 */
package cn.cyronex.iatt.education;

import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class ActListActivity$ContentListAdapter$ViewHolder3$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.ActListActivity.ContentListAdapter.ViewHolder3 target, Object source) {
        target.numTitle3 = (TextView) finder.findRequiredView(source, R.id.numTitle3, "field 'numTitle3'");
        target.replyRate3 = (TextView) finder.findRequiredView(source, R.id.replyRate3, "field 'replyRate3'");
        target.scoreRate3 = (TextView) finder.findRequiredView(source, R.id.scoreRate3, "field 'scoreRate3'");
        target.redPoint3 = finder.findRequiredView(source, R.id.redPoint3, "field 'redPoint3'");
        target.str3 = (TextView) finder.findRequiredView(source, R.id.str3, "field 'str3'");
    }

    public static void reset(cn.cyronex.iatt.education.ActListActivity.ContentListAdapter.ViewHolder3 target) {
        target.numTitle3 = null;
        target.replyRate3 = null;
        target.scoreRate3 = null;
        target.redPoint3 = null;
        target.str3 = null;
    }
}
