/*
 * Binds the back button, notice list and add button views into a NoticeListActivity and clears
 * them again. inject must run before the activity uses those fields; the back button's clicks are
 * forwarded to onViewClicked.
 */
package cn.cyronex.iatt.community;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class NoticeListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.NoticeListActivity target, Object source) {
        View view;
        // A view that is not found makes findRequiredView fail, and the quoted text names the
        // field and method in that error.
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.noticeListview = (ListView) finder.findRequiredView(source, R.id.notice_listview, "field 'noticeListview'");
        target.addNotice = (ImageView) finder.findRequiredView(source, R.id.add_notice, "field 'addNotice'");
    }

    /**
     * Only the three fields are nulled; the click listener set on the back button view is left in
     * place.
     */
    public static void reset(cn.cyronex.iatt.community.NoticeListActivity target) {
        target.imgBack = null;
        target.noticeListview = null;
        target.addNotice = null;
    }
}
