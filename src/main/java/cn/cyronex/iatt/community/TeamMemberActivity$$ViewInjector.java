/*
 * Binds TeamMemberActivity's back image and member title to the views with matching ids in source,
 * and routes clicks on the back image to target.onViewClicked. reset nulls both fields but leaves
 * the click listener on the view.
 */
package cn.cyronex.iatt.community;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class TeamMemberActivity$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.TeamMemberActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        // The listener captures target, so a click after reset still calls onViewClicked on the
        // same activity.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        target.onViewClicked(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.member_title, "field 'memberTitle'");
        target.memberTitle = (TextView) view;
    }

    public static void reset(cn.cyronex.iatt.community.TeamMemberActivity target) {
        target.imgBack = null;
        target.memberTitle = null;
    }
}
