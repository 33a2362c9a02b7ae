/*
 * Binds QuoteActivity's back image and team list fields to the views with matching ids in source.
 * inject needs both views to exist. reset nulls the same two fields so the activity no longer
 * holds those views.
 */
package cn.cyronex.iatt.community;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class QuoteActivity$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.QuoteActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
        target.imgBack = (ImageView) view;
        view = finder.findRequiredView(source, R.id.team_list, "field 'teamList'");
        target.teamList = (ListView) view;
    }

    public static void reset(cn.cyronex.iatt.community.QuoteActivity target) {
        target.imgBack = null;
        target.teamList = null;
    }
}
