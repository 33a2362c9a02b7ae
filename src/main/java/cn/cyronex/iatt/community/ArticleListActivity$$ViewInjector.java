/*
 * Binds the five view fields of an ArticleListActivity to views looked up by ID in source, and
 * makes a click on the back view or the add-article view call target.onViewClicked. reset undoes
 * the field binding. ButterKnife.inject is the caller that supplies the finder and source.
 */
package cn.cyronex.iatt.community;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class ArticleListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ArticleListActivity target, Object source) {
        View view;
        // findRequiredView fails when the ID is missing, and the quoted text names the field and
        // method so that the failure can be reported. Both clickable views share one listener
        // target, and onViewClicked tells them apart by ID.
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.backButton = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                });
        view = finder.findRequiredView(source, R.id.add_article, "field 'addArticle' and method 'onViewClicked'");
        target.addArticleButton = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                });
        view = finder.findRequiredView(source, R.id.article_listview, "field 'articleListview'");
        target.articleListView = (ListView) view;
        view = finder.findRequiredView(source, R.id.article_progressBar, "field 'articleProgressBar'");
        target.articleProgressBar = (ProgressBar) view;
        view = finder.findRequiredView(source, R.id.article_choose_title, "field 'articleChooseTitle'");
        target.chooseTitleLayout = (LinearLayout) view;
    }

    /**
     * Nulls each field that inject assigned. The click listeners stay on the views themselves.
     */
    public static void reset(ArticleListActivity target) {
        target.backButton = null;
        target.addArticleButton = null;
        target.articleListView = null;
        target.articleProgressBar = null;
        target.chooseTitleLayout = null;
    }
}
