/*
 * Fills a ViewHolder2 row holder from its row view and empties it again. inject looks up each of
 * the five ids with findRequiredView, which fails naming the field when one is missing. redPoint2
 * stays a plain View, while the others are cast to TextView or ImageView.
 */
package cn.cyronex.iatt.education;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class ActListActivity$ContentListAdapter$ViewHolder2$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.ActListActivity.ContentListAdapter.ViewHolder2 target, Object source) {
        target.numTitle2 = (TextView) finder.findRequiredView(source, R.id.numTitle2, "field 'numTitle2'");
        target.replyRate2 = (TextView) finder.findRequiredView(source, R.id.replyRate2, "field 'replyRate2'");
        target.scoreRate2 = (TextView) finder.findRequiredView(source, R.id.scoreRate2, "field 'scoreRate2'");
        target.redPoint2 = finder.findRequiredView(source, R.id.redPoint2, "field 'redPoint2'");
        target.contentImg2 = (ImageView) finder.findRequiredView(source, R.id.contentImg2, "field 'contentImg2'");
    }

    /**
     * Nulls the five fields set by inject.
     */
    public static void reset(cn.cyronex.iatt.education.ActListActivity.ContentListAdapter.ViewHolder2 target) {
        target.numTitle2 = null;
        target.replyRate2 = null;
        target.scoreRate2 = null;
        target.redPoint2 = null;
        target.contentImg2 = null;
    }
}
