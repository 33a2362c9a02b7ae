/*
 * Robolectric tests for a team's article and question lists and the article page, driven as a
 * teacher would: tap the team button, wait for rows, click rows, popups and dialogs. Replies
 * arrive asynchronously, so checks of screen content wait on a condition instead of asserting at
 * once. Tests that change data finish by checking the server's store for the expected record. The
 * helpers here read the list through its adapter: titles rebuilds each row from data, openArticle
 * clicks rows by title, and commentRow rebuilds a comment group view.
 */
package cn.cyronex.iatt.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Article;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends GroupTestSupport {
    /**
     * The list screen under test, set by openList or start and read by the helpers below.
     */
    private ArticleListActivity list;

    private void openList(int button) {
        // Articles and questions come from the same team; button picks which list opens.
        tapTeamButton("高等数学", button);
        list = next(ArticleListActivity.class);
    }

    private ListView listView() {
        return (ListView) list.findViewById(R.id.article_listview);
    }

    /**
     * the titles the list shows, top down; empty while the list and its adapter disagree (a deleted row is taken
     * out on the network thread and the list told afterwards)
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListView lv = listView();
        if (lv.getCount() != lv.getAdapter().getCount()) {
            return titles;
        }
        for (int i = 0; i < lv.getCount(); i++) {
            // Rows that are not Article items, such as any header or footer, are skipped.
            if (lv.getItemAtPosition(i) instanceof Article) {
                // getView with a null convertView inflates a fresh row from the current data,
                // whatever the screen shows.
                titles.add(text(lv.getAdapter().getView(i, null, lv), R.id.article_title_tv));
            }
        }
        return titles;
    }

    private void waitForTitles(String... expected) throws Exception {
        // Needs an exact match in both order and count; with no arguments it waits for an empty
        // list.
        waitFor("titles " + Arrays.toString(expected), () -> titles().equals(Arrays.asList(expected)));
    }

    private ArticleActivity openArticle(String title) {
        ListView lv = listView();
        for (int i = 0; i < lv.getCount(); i++) {
            // Every row whose title matches is clicked, and the method then expects the
            // ArticleActivity that the click started.
            if (lv.getItemAtPosition(i) instanceof Article && text(shownRow(lv, i), R.id.article_title_tv).equals(title)) {
                lv.performItemClick(shownRow(lv, i), i, i);
            }
        }
        return next(ArticleActivity.class);
    }

    private ExpandableListView comments(ArticleActivity article) {
        return (ExpandableListView) article.findViewById(R.id.comment_listview);
    }

    private View commentRow(ArticleActivity article, int group) {
        ExpandableListView lv = comments(article);
        // A new group view from the adapter, so its text follows the data even before the list
        // redraws.
        return lv.getExpandableListAdapter().getGroupView(group, false, null, lv);
    }

    // J12: the team's articles; the "mine" tab, sorting by time and a search
    @Test
    public void articlesOfATeamByTabSortAndSearch() throws Exception {
        openList(R.id.article);
        waitForTitles("函数极限的几种求法", "期中复习资料说明");
        assertEquals("作者:李老师", text(shownRow(listView(), 1), R.id.creater_name));
        // each count's icon sits before its number and is no taller than it
        View row = shownRow(listView(), 1);
        for (int id : new int[]{R.id.article_favorite, R.id.article_fabulou}) {
            TextView count = (TextView) row.findViewById(id);
            ViewGroup line = (ViewGroup) count.getParent();
            // The icon is taken as the view just before the count in the same parent.
            View icon = line.getChildAt(line.indexOfChild(count) - 1);
            // The icon must be a separate ImageView, not a left compound drawable on the count.
            assertTrue(icon instanceof ImageView && count.getCompoundDrawables()[0] == null);
            assertTrue(icon.getHeight() > 0 && icon.getHeight() <= count.getHeight());
        }
        // The mine tab keeps only the teacher's own article, and the all tab brings both back.
        list.findViewById(R.id.my_layout).performClick();
        waitForTitles("期中复习资料说明");
        list.findViewById(R.id.all_layout).performClick();
        waitForTitles("函数极限的几种求法", "期中复习资料说明");
        list.findViewById(R.id.zhankai).performClick();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Sorting by time reverses the default order of the two articles.
        sort.getContentView().findViewById(R.id.time_order).performClick();
        waitForTitles("期中复习资料说明", "函数极限的几种求法");
        ((EditText) list.findViewById(R.id.serach_edittext)).setText("极限");
        // The search keeps only the title that contains 极限.
        list.findViewById(R.id.serach_btn).performClick();
        waitForTitles("函数极限的几种求法");
    }

    // J12: the list opened without saying articles or questions shows the team's articles, and one opens
    @Test
    public void listWithoutItsKindShowsArticles() throws Exception {
        tapTeamButton("高等数学", R.id.article);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Without the aqtype extra the list falls back to articles, as the same two titles show.
        intent.removeExtra("aqtype");
        list = start(ArticleListActivity.class, intent);
        waitForTitles("函数极限的几种求法", "期中复习资料说明");
        ArticleActivity article = openArticle("函数极限的几种求法");
        // The heading counts the one comment the store holds for this article.
        assertEquals("评论列表(1)", text(article.getWindow().getDecorView(), R.id.comment_list));
    }

    // J12: one's own article is deleted after a long press and a confirmation
    @Test
    public void ownArticleIsDeleted() throws Exception {
        openList(R.id.article);
        waitForTitles("函数极限的几种求法", "期中复习资料说明");
        ListView lv = listView();
        // The position comes from the shown row view, so the long press gets the same index a real
        // touch on that row would.
        int pos = lv.getPositionForView(shownRow(lv, 2));
        lv.getOnItemLongClickListener().onItemLongClick(lv, shownRow(lv, pos), pos, pos);
        // R.id.close on the dialog confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        waitForTitles("函数极限的几种求法");
        assertEquals("文章删除成功！", latestToast());
        // The record is kept, with its state set to FORBID.
        assertEquals("FORBID", server.store.find("article", "articleId", "ART2").optString("state"));
    }

    // QuizArtEditActivity: an empty text is refused; a posted question then shows in the team's question list
    @Test
    public void postedQuestionShowsInTheQuestionList() throws Exception {
        openList(R.id.question);
        // The question tab starts with two questions.
        waitFor("questions", () -> titles().size() == 2);
        list.findViewById(R.id.add_article).performClick();
        QuizArtEditActivity edit = next(QuizArtEditActivity.class);
        assertEquals("发布提问", text(edit.getWindow().getDecorView(), R.id.title_txt));
        // Posting with empty fields is refused with a toast, and the editor stays open.
        edit.findViewById(R.id.add_article).performClick();
        assertEquals("内容不能为空！", latestToast());
        ((EditText) edit.findViewById(R.id.title)).setText("如何布置分层作业？");
        ((EditText) edit.findViewById(R.id.data)).setText("想听听大家的做法");
        edit.findViewById(R.id.add_article).performClick();
        // The editor finishes once the server accepts the question.
        waitFor("posted", edit::isFinishing);
        backTo(list);
        waitFor("new question", () -> titles().contains("如何布置分层作业？"));
        // The question is stored as an article record whose type is QUESTION.
        assertEquals("QUESTION", server.store.find("article", "title", "如何布置分层作业？").optString("type"));
    }

    // J13: an article's page, its comments, and a new comment
    @Test
    public void readingAnArticleAndCommenting() throws Exception {
        openList(R.id.article);
        waitFor("articles", () -> titles().size() == 2);
        ArticleActivity article = openArticle("函数极限的几种求法");
        View page = article.getWindow().getDecorView();
        assertEquals("标题: 函数极限的几种求法", text(page, R.id.article_title));
        assertEquals("作者:李老师", text(page, R.id.creater_nickname));
        // Each label is wrapped in brackets and followed by a space.
        assertEquals("标签:[极限] [教学] ", text(page, R.id.labels));
        // The body is loaded from the img endpoint with the article's resource id, the same URL
        // that MyHttpUtils.downFile builds.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.article_wv)).getLastLoadedUrl()
                .endsWith("/control/control/img?dataResourceId=art1_body"));
        waitFor("comments", () -> comments(article).getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("讲得很清楚，约分那一段很实用。", text(commentRow(article, 0), R.id.content));

        article.findViewById(R.id.comment).performClick();
        View reply = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) reply.findViewById(R.id.comment_edit)).setText("例题很典型");
        reply.findViewById(R.id.comment_send).performClick();
        // The new comment is appended as the second group.
        waitFor("new comment", () -> comments(article).getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("例题很典型", text(commentRow(article, 1), R.id.content));
        assertEquals("评论列表(2)", text(page, R.id.comment_list));
        // Comments are stored as article records whose pId is the article id, so the old one and
        // the new one make two.
        assertEquals(2, server.store.findAll("article", "pId", "ART1").size());
    }

    // J13: favorite and like the article, open a comment's replies and vote the comment up
    @Test
    public void favoriteLikeRepliesAndVote() throws Exception {
        openList(R.id.article);
        waitFor("articles", () -> titles().size() == 2);
        ArticleActivity article = openArticle("函数极限的几种求法");
        View page = article.getWindow().getDecorView();
        assertEquals("1", text(page, R.id.favorite_num));
        // The favorite and like counts each rise from 1 to 2 after one tap.
        article.findViewById(R.id.favorite_img).performClick();
        waitFor("favorite", () -> text(page, R.id.favorite_num).equals("2"));
        article.findViewById(R.id.fabulou_img).performClick();
        waitFor("like", () -> text(page, R.id.fabulou_num).equals("2"));
        waitFor("comments", () -> comments(article).getExpandableListAdapter().getGroupCount() == 1);

        // The more button loads the comment's replies as children of group 0.
        commentRow(article, 0).findViewById(R.id.more).performClick();
        waitFor("replies", () -> comments(article).getExpandableListAdapter().getChildrenCount(0) == 1);
        commentRow(article, 0).findViewById(R.id.ding).performClick();
        waitFor("vote", () -> text(commentRow(article, 0), R.id.top).equals("(1)"));
        // The vote is stored as an articleOpt with optType praise and the comment's id C1 as
        // articleId, and exactly one such record is expected.
        assertEquals(1, server.store.findAll("articleOpt", "optType", "praise").stream()
                .filter(o -> o.optString("articleId").equals("C1")).count());
    }

    // J13: the asker accepts an answer; the question is closed and the answer marked
    @Test
    public void askerAcceptsAnAnswer() throws Exception {
        openList(R.id.question);
        waitFor("questions", () -> titles().size() == 2);
        ArticleActivity question = openArticle("小组讨论怎样分组效果更好？");
        waitFor("answers", () -> comments(question).getExpandableListAdapter().getGroupCount() == 1);
        // An answer to one's own question offers 采纳 before it is accepted.
        assertEquals("采纳", text(commentRow(question, 0), R.id.caina));
        commentRow(question, 0).findViewById(R.id.caina).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        waitFor("accepted", () -> text(commentRow(question, 0), R.id.caina).equals("已采纳"));
        // Acceptance closes the question in the store.
        assertEquals("CLOSED", server.store.find("article", "articleId", "Q2").optString("state"));
    }

    // J13: an opened article is kept on the phone, shows under "local", and can be deleted there
    @Test
    public void openedArticleIsKeptLocally() throws Exception {
        openList(R.id.article);
        waitFor("articles", () -> titles().size() == 2);
        ArticleActivity article = openArticle("函数极限的几种求法");
        // The page is cached under the user data path, by team id and resource id.
        File html = new File(iApp.getUserDataPath() + "/TEAM101/articleHtml/art1_body.html");
        waitFor("cached page", html::exists);
        article.finish();
        list.findViewById(R.id.local_layout).performClick();
        waitForTitles("函数极限的几种求法");
        ArticleActivity local = openArticle("函数极限的几种求法");
        // In the local view the quote button deletes the kept copy after confirmation; the page
        // finishes and the html file is removed.
        local.findViewById(R.id.quote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(local.isFinishing());
        assertTrue(!html.exists());
        backTo(list);
        list.findViewById(R.id.local_layout).performClick();
        // With its only article deleted, the local tab lists nothing.
        waitForTitles();
    }

    // J13: an article whose page could not be kept (its download failed) still shows under "local", read from the server
    @Test
    public void localArticleWithoutItsPageIsReadFromTheServer() throws Exception {
        // Image requests now get a null answer, so the page cannot be kept on the phone.
        server.openRoute("/control/control/img", call -> null);
        openList(R.id.article);
        waitFor("articles", () -> titles().size() == 2);
        openArticle("函数极限的几种求法").finish();
        list.findViewById(R.id.local_layout).performClick();
        waitForTitles("函数极限的几种求法");
        ArticleActivity local = openArticle("函数极限的几种求法");
        // Without a cached html file, the page is loaded from the server URL.
        assertTrue(shadowOf((WebView) local.findViewById(R.id.article_wv)).getLastLoadedUrl()
                .endsWith("/control/control/img?dataResourceId=art1_body"));
    }

    // J14: quote an article into a team: the team's chat shows a link that opens the article (also after leaving it once before it arrived)
    @Test
    public void quotedArticleShowsAsALinkInTheChat() throws Exception {
        openList(R.id.article);
        waitFor("articles", () -> titles().size() == 2);
        ArticleActivity article = openArticle("函数极限的几种求法");
        article.findViewById(R.id.quote).performClick();
        QuoteActivity quote = next(QuoteActivity.class);
        ListView teams = (ListView) quote.findViewById(R.id.team_list);
        // The quote screen offers three teams, and 高一(1)班 is picked by its shown name.
        waitFor("teams", () -> teams.getCount() == 3);
        for (int i = 0; i < teams.getCount(); i++) {
            if (text(shownRow(teams, i), R.id.group_name_tv).equals("高一(1)班")) {
                teams.performItemClick(shownRow(teams, i), i, i);
            }
        }
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The confirm dialog shows the team name with its member count.
        assertEquals("高一(1)班 (2人)", text(dialog, R.id.team_name));
        dialog.findViewById(R.id.send).performClick();
        waitFor("quoted", quote::isFinishing);
        assertEquals("引用成功！", latestToast());

        // one's own message from another screen counts as unread too
        waitFor("link in the list", () -> text(teamRow("高一(1)班"), R.id.group_msg_tv)
                .equals("[1条] [文章链接] 函数极限的几种求法"));
        ChatActivity chat = openChat("高一(1)班");
        View row = shownRow(chatList(chat), 0);
        // The chat row shows the quoted article with a [文章] prefix.
        assertEquals("[文章] 函数极限的几种求法", text(row, R.id.aq_title));
        // the teacher goes back before the linked article arrives (the stand-in answers under its store's lock)
        synchronized (server.store) {
            row.findViewById(R.id.art_quiz_layout).performClick();
            next(ArticleActivity.class).onBackPressed();
            // The last controller belongs to the closed article page. Driving it through pause,
            // stop and destroy ends its lifecycle before the reply can arrive.
            ActivityController<?> closed = controllers().remove(controllers().size() - 1);
            closed.pause().stop().destroy();
        }
        // Once the lock is released, the late reply still sets Article.current even though its
        // page is gone.
        waitFor("late answer", () -> Article.current != null);
        row.findViewById(R.id.art_quiz_layout).performClick();
        // Opening the link again must give a working page that shows the article.
        ArticleActivity linked = next(ArticleActivity.class);
        waitFor("linked article", () -> text(linked.getWindow().getDecorView(), R.id.article_title)
                .equals("标题: 函数极限的几种求法"));
        // The chat message sent to CLS1 carries the quoted article's id.
        JSONObject sent = server.store.findAll("chat", "toId", "CLS1").get(0);
        assertEquals("ART1", sent.optString("articleId"));
    }
}
