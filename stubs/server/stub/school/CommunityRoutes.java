/*
 * Stand-in for the school server (stubs/server): the endpoints of the Group tab (teams and members, team chat,
 * notices, articles, questions and their comments) and the chat websocket at /comm/<authCode>.
 * Tables (seeded from stubs/data/school/community.json):
 *   team        {teamId, name, headUrl, termId}                  termId "CLAZZ" for a class team
 *   teamMember  {teamId, teacherNo, statusId, department, clazz}  name, nickname, head from the teacher table
 *   chat        {id, toType, toId, type, data, creatorNo, articleId, createTime, state, fileId}
 *   article     {articleId, teamId, type, title, articleAbstract, data, txt, createrId, createTime, state, labels,
 *                pId, elite}   type ARTICLE | QUESTION | NOTICE | COMMENT (a comment or reply, pId its parent);
 *                state NORMAL | CLOSED (an answered question) | FORBID (deleted). An article's or question's
 *                data is the id of its HTML body (a store file); a notice's or comment's data is its text.
 *   articleOpt  {articleId, teacherNo, optType}                  favorite | praise | criticize, per teacher
 * Each saved chat message is pushed to every connected member of its team, the sender included; a recall pushes
 * code "002". The socket answers the app's heartbeat "1" and pings the app every 2 s, because the server's
 * socket read timeout would otherwise close an idle socket.
 */
package stub.school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoWSD.WebSocket;
import fi.iki.elonen.NanoWSD.WebSocketFrame;

public class CommunityRoutes {
    static final long RECALL_LIMIT = 2 * 60 * 1000;
    static final int PAGE = 20;
    static final int CHAT_PAGE = 100;

    private final SchoolServer server;
    private final Map<String, String> authCodes = new HashMap<>();
    private final List<ChatSocket> sockets = new ArrayList<>();

    private CommunityRoutes(SchoolServer server) {
        this.server = server;
    }

    public static void register(SchoolServer s) {
        final CommunityRoutes r = new CommunityRoutes(s);
        s.route("/teacher/syncTeam", r::syncTeam);
        s.route("/teacher/authCode", r::authCode);
        s.socket("/comm/", r::openSocket);
        s.route("/teacher/chatSave", r::chatSave);
        s.route("/teacher/chatGet", r::chatGet);
        s.route("/teacher/chatQuash", r::chatQuash);
        s.openRoute("/control/control/chatFile", r::chatFile);
        s.route("/teacher/articleList", r::articleList);
        s.route("/teacher/articleDetail", r::articleDetail);
        s.route("/teacher/articleSave", r::articleSave);
        s.route("/teacher/articleOpt", r::articleOpt);
        s.route("/teacher/articleComment", r::articleComment);
        Thread pinger = new Thread(r::pingLoop, "community-ping");
        pinger.setDaemon(true);
        pinger.start();
    }

    /* ------------------------------ teams ------------------------------ */

    static JSONObject out(JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject(row.toString());
        copy.remove("_time");
        return copy;
    }

    JSONObject membership(Call call, String teamId) {
        for (JSONObject m : call.store.findAll("teamMember", "teamId", teamId)) {
            if (m.optString("teacherNo").equals(call.teacherId) && m.optString("statusId").equals("NORMAL")) {
                return m;
            }
        }
        return null;
    }

    Object syncTeam(Call call) throws JSONException {
        long cursor = call.longParam("last_sync_time");
        JSONArray teams = new JSONArray();
        JSONArray members = new JSONArray();
        for (JSONObject mine : call.store.findAll("teamMember", "teacherNo", call.teacherId)) {
            JSONObject team = call.store.find("team", "teamId", mine.optString("teamId"));
            if (team == null) {
                continue;
            }
            // a team joined since the cursor comes with all its members
            boolean joined = mine.optLong("_time") > cursor;
            if (joined || team.optLong("_time") > cursor) {
                teams.put(out(team)
                        .put("artCnt", unread(call, team, "ARTICLE", cursor))
                        .put("quizCnt", unread(call, team, "QUESTION", cursor))
                        .put("notCnt", unread(call, team, "NOTICE", cursor)));
            }
            for (JSONObject m : call.store.findAll("teamMember", "teamId", team.optString("teamId"))) {
                if (joined || m.optLong("_time") > cursor) {
                    members.put(memberOut(call, m));
                }
            }
        }
        return new JSONObject().put("teams", teams).put("members", members).put("last_sync_time", call.store.clock());
    }

    /** articles of a kind others posted to the team since the cursor */
    static int unread(Call call, JSONObject team, String type, long cursor) {
        int n = 0;
        for (JSONObject a : call.store.findAll("article", "teamId", team.optString("teamId"))) {
            if (a.optString("type").equals(type) && a.optLong("createTime") > cursor
                    && !a.optString("state").equals("FORBID") && !a.optString("createrId").equals(call.teacherId)) {
                n++;
            }
        }
        return n;
    }

    static JSONObject memberOut(Call call, JSONObject m) throws JSONException {
        JSONObject t = call.store.find("teacher", "teacherNo", m.optString("teacherNo"));
        JSONObject o = out(m);
        if (t != null) {
            o.put("lastName", t.optString("lastName")).put("firstName", t.optString("firstName"))
                    .put("nickname", t.optString("nickname")).put("headImg", t.optString("headImg"));
            if (!o.has("department")) {
                o.put("department", t.optString("groupName"));
            }
        }
        return o;
    }

    /* ------------------------------ chat ------------------------------ */

    Object authCode(Call call) throws JSONException {
        String code = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            authCodes.put(code, call.teacherId);
        }
        return new JSONObject().put("authCode", code).put("chatSvr", call.server.getAddress());
    }

    WebSocket openSocket(IHTTPSession session) {
        String code = session.getUri().substring("/comm/".length());
        synchronized (this) {
            return new ChatSocket(session, authCodes.get(code));
        }
    }

    Object chatSave(Call call) throws Exception {
        String teamId = call.param("toId");
        String type = call.param("type");
        if (membership(call, teamId) == null) {
            return call.fail(1, "不是该小组成员");
        }
        File file = call.files.get("file");
        if (type == null || type.isEmpty() || ((type.equals("2") || type.equals("3")) && file == null)) {
            return call.fail(2, "消息不完整");
        }
        JSONObject row = new JSONObject().put("id", call.store.newId("chat"))
                .put("toType", call.param("toType") == null ? "TEAM" : call.param("toType"))
                .put("toId", teamId).put("type", type)
                .put("data", call.param("data") == null ? "" : call.param("data"))
                .put("creatorNo", call.teacherId)
                .put("articleId", call.param("articleId") == null ? "" : call.param("articleId"))
                .put("state", "NORMAL");
        if (file != null) {
            // the app keeps a chat file under its data name, so the name is made unique ("tmp1.jpg" every time)
            row.put("fileId", call.store.saveFile(file)).put("data", row.getString("id") + "-" + row.getString("data"));
        }
        saveChat(call, row);
        return new JSONObject().put("chatId", row.getString("id"));
    }

    /** stores a message (its stamp is its createTime, so times never repeat) and pushes it to the team */
    void saveChat(Call call, JSONObject row) throws JSONException {
        call.store.insert("chat", row);
        row.put("createTime", row.getLong("_time"));
        push(call, row.getString("toId"), chatOut(row).put("code", "001"));
    }

    static JSONObject chatOut(JSONObject row) throws JSONException {
        JSONObject o = out(row);
        o.remove("fileId");
        return o;
    }

    Object chatGet(Call call) throws JSONException {
        long cursor = call.longParam("last_sync_time");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : call.store.table("chat")) {
            if (c.optLong("createTime") > cursor && membership(call, c.optString("toId")) != null) {
                rows.add(c);
            }
        }
        Collections.sort(rows, Comparator.comparingLong(c -> c.optLong("createTime")));
        JSONArray chats = new JSONArray();
        for (int i = 0; i < rows.size() && i < CHAT_PAGE; i++) {
            chats.put(chatOut(rows.get(i)));
        }
        return new JSONObject().put("chats", chats);
    }

    Object chatQuash(Call call) throws JSONException {
        JSONObject row = call.store.find("chat", "id", call.param("chatId"));
        if (row == null || !row.optString("creatorNo").equals(call.teacherId)) {
            return call.fail(1, "不能撤回该消息");
        }
        if (call.now() - row.optLong("createTime") > RECALL_LIMIT) {
            return call.fail(2, "消息超时");
        }
        row.put("state", "CHEXIAO");
        call.store.touch(row);
        push(call, row.optString("toId"), new JSONObject().put("id", row.getString("id"))
                .put("code", "002").put("toId", row.optString("toId")));
        return new JSONObject();
    }

    Object chatFile(Call call) {
        JSONObject row = call.store.find("chat", "id", call.param("chatId"));
        return row == null ? null : call.store.file(row.optString("fileId", null));
    }

    /** sends a frame to every open socket of a teacher who is a member of the team */
    void push(Call call, String teamId, JSONObject frame) {
        List<ChatSocket> targets = new ArrayList<>();
        synchronized (this) {
            for (ChatSocket socket : sockets) {
                for (JSONObject m : call.store.findAll("teamMember", "teamId", teamId)) {
                    if (m.optString("teacherNo").equals(socket.teacherNo) && m.optString("statusId").equals("NORMAL")) {
                        targets.add(socket);
                    }
                }
            }
        }
        for (ChatSocket socket : targets) {
            socket.sendText(frame.toString());
        }
    }

    void pingLoop() {
        while (true) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
            if (!server.isAlive()) {
                return;
            }
            List<ChatSocket> open;
            synchronized (this) {
                open = new ArrayList<>(sockets);
            }
            for (ChatSocket socket : open) {
                try {
                    socket.ping(new byte[]{1});
                } catch (IOException e) {
                    socket.forget();
                }
            }
        }
    }

    class ChatSocket extends WebSocket {
        final String teacherNo;

        ChatSocket(IHTTPSession session, String teacherNo) {
            super(session);
            this.teacherNo = teacherNo;
        }

        @Override
        protected void onOpen() {
            if (teacherNo == null) {
                try {
                    close(WebSocketFrame.CloseCode.PolicyViolation, "unknown authCode", false);
                } catch (IOException e) {
                    // the socket is gone already
                }
                return;
            }
            synchronized (CommunityRoutes.this) {
                sockets.add(this);
            }
        }

        void forget() {
            synchronized (CommunityRoutes.this) {
                sockets.remove(this);
            }
        }

        void sendText(String text) {
            try {
                send(text);
            } catch (IOException e) {
                forget();
            }
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            forget();
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            // the app's heartbeat
            if ("1".equals(frame.getTextPayload())) {
                sendText("{\"code\":\"000\",\"result\":\"0\"}");
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            forget();
        }
    }

    /* ------------------------------ articles ------------------------------ */

    static boolean alive(JSONObject a) {
        return a != null && !a.optString("state").equals("FORBID");
    }

    static int opts(Call call, String articleId, String optType, String teacherNo) {
        int n = 0;
        for (JSONObject o : call.store.findAll("articleOpt", "articleId", articleId)) {
            if (o.optString("optType").equals(optType) && (teacherNo == null || o.optString("teacherNo").equals(teacherNo))) {
                n++;
            }
        }
        return n;
    }

    static List<JSONObject> children(Call call, String articleId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : call.store.findAll("article", "pId", articleId)) {
            if (alive(c)) {
                out.add(c);
            }
        }
        return out;
    }

    /** an article, question, notice or comment as the app reads it, with counts and the teacher's own marks */
    static JSONObject articleOut(Call call, JSONObject a) throws JSONException {
        JSONObject o = out(a);
        o.remove("txt");
        String id = a.optString("articleId");
        JSONObject t = call.store.find("teacher", "teacherNo", a.optString("createrId"));
        if (t != null) {
            o.put("createrNickname", t.optString("nickname"))
                    .put("createrName", t.optString("lastName") + t.optString("firstName"))
                    .put("headUrl", t.optString("headImg"));
        }
        o.put("favoriteNum", opts(call, id, "favorite", null))
                .put("isfavorite", opts(call, id, "favorite", call.teacherId) > 0 ? 1 : 0)
                .put("fabulouNum", opts(call, id, "praise", null))
                .put("isfabulou", opts(call, id, "praise", call.teacherId) > 0 ? 1 : 0)
                .put("commentNum", children(call, id).size());
        if (a.optString("type").equals("COMMENT")) {
            o.put("topNum", opts(call, id, "praise", null)).put("lowNum", opts(call, id, "criticize", null))
                    .put("topState", opts(call, id, "praise", call.teacherId) > 0 ? 1
                            : opts(call, id, "criticize", call.teacherId) > 0 ? 2 : 0);
        }
        return o;
    }

    static int score(Call call, JSONObject a, String orderKey) {
        String id = a.optString("articleId");
        switch (orderKey) {
            case "3":
                return opts(call, id, "praise", null);
            case "4":
                return opts(call, id, "favorite", null);
            case "5":
                return children(call, id).size();
            case "2":
                return 0;
            default: // 综合
                return opts(call, id, "praise", null) + opts(call, id, "favorite", null) + children(call, id).size();
        }
    }

    Object articleList(Call call) throws JSONException {
        String teamId = call.param("teamId");
        String type = call.param("type");
        if (membership(call, teamId) == null) {
            return call.fail(1, "不是该小组成员");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : call.store.findAll("article", "teamId", teamId)) {
            if (alive(a) && a.optString("type").equals(type)) {
                rows.add(a);
            }
        }
        JSONArray list = new JSONArray();
        if ("NOTICE".equals(type)) {
            // notices newer than the team's cursor, oldest first, 20 at a time
            long cursor = call.longParam("last_sync_time");
            rows.removeIf(a -> a.optLong("createTime") <= cursor);
            rows.sort(Comparator.comparingLong(a -> a.optLong("createTime")));
            for (int i = 0; i < rows.size() && i < PAGE; i++) {
                list.put(articleOut(call, rows.get(i)));
            }
            return new JSONObject().put("articles", list);
        }
        final String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim();
        if (!keyword.isEmpty()) {
            rows.removeIf(a -> !a.optString("title").contains(keyword) && !a.optString("txt").contains(keyword));
        }
        if ("2".equals(call.param("own"))) {
            rows.removeIf(a -> !a.optString("createrId").equals(call.teacherId));
        } else if ("3".equals(call.param("own"))) {
            rows.removeIf(a -> opts(call, a.optString("articleId"), "favorite", call.teacherId) == 0);
        }
        final String orderKey = call.param("orderKey") == null ? "1" : call.param("orderKey");
        rows.sort(Comparator.comparingInt((JSONObject a) -> -score(call, a, orderKey))
                .thenComparingLong(a -> -a.optLong("createTime")));
        int page = Math.max(1, (int) call.longParam("page"));
        for (int i = (page - 1) * PAGE; i < rows.size() && i < page * PAGE; i++) {
            list.put(articleOut(call, rows.get(i)));
        }
        return new JSONObject().put("articles", list);
    }

    Object articleDetail(Call call) throws JSONException {
        JSONObject a = call.store.find("article", "articleId", call.param("articleId"));
        if (!alive(a) || membership(call, a.optString("teamId")) == null) {
            return call.fail(1, "文章不存在");
        }
        return new JSONObject().put("article", articleOut(call, a));
    }

    /** the article, question or notice a comment or reply belongs to */
    static JSONObject root(Call call, JSONObject a) {
        while (a != null && a.optString("type").equals("COMMENT")) {
            a = call.store.find("article", "articleId", a.optString("pId"));
        }
        return a;
    }

    Object articleSave(Call call) throws Exception {
        String txt = call.param("txt") == null ? "" : call.param("txt");
        String pId = call.param("pId");
        JSONObject row = new JSONObject().put("articleId", call.store.newId("art")).put("createrId", call.teacherId)
                .put("state", "NORMAL");
        if (pId != null && !pId.isEmpty()) {
            JSONObject parent = call.store.find("article", "articleId", pId);
            JSONObject root = root(call, parent);
            if (!alive(parent) || !alive(root) || membership(call, root.optString("teamId")) == null) {
                return call.fail(1, "文章不存在");
            }
            if (root.optString("state").equals("CLOSED")) {
                return call.fail(3, "提问已关闭");
            }
            row.put("type", "COMMENT").put("pId", pId).put("data", txt);
        } else {
            String type = call.param("type");
            String teamId = call.param("teamId");
            JSONObject team = call.store.find("team", "teamId", teamId);
            if (team == null || membership(call, teamId) == null) {
                return call.fail(1, "不是该小组成员");
            }
            if (txt.trim().isEmpty() || !("ARTICLE".equals(type) || "QUESTION".equals(type) || "NOTICE".equals(type))) {
                return call.fail(2, "内容不能为空");
            }
            String title = call.param("title") == null ? "" : call.param("title");
            row.put("type", type).put("teamId", teamId).put("title", title).put("labels", new JSONArray());
            if (type.equals("NOTICE")) {
                row.put("data", txt);
            } else {
                row.put("txt", txt).put("articleAbstract", txt.length() > 60 ? txt.substring(0, 60) : txt)
                        .put("data", call.store.saveFile(html(title, txt).getBytes(StandardCharsets.UTF_8)));
            }
            // the team comes back in the next syncTeam, with its unread counts
            call.store.touch(team);
        }
        call.store.insert("article", row);
        row.put("createTime", row.getLong("_time"));
        if ("NOTICE".equals(row.optString("type"))) {
            // a new notice is announced in the team's chat as a notice link
            saveChat(call, new JSONObject().put("id", call.store.newId("chat")).put("toType", "TEAM")
                    .put("toId", row.getString("teamId")).put("type", "6")
                    .put("data", row.optString("title").isEmpty() ? "通知" : row.optString("title"))
                    .put("creatorNo", call.teacherId).put("articleId", row.getString("articleId")).put("state", "NORMAL"));
        }
        return new JSONObject().put("articleId", row.getString("articleId"));
    }

    static String html(String title, String txt) {
        StringBuilder body = new StringBuilder();
        for (String line : txt.split("\n")) {
            body.append("<p>").append(escape(line)).append("</p>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    Object articleOpt(Call call) throws JSONException {
        String id = call.param("articleId");
        String optType = call.param("optType") == null ? "" : call.param("optType");
        JSONObject a = call.store.find("article", "articleId", id);
        JSONObject root = root(call, a);
        if (!alive(a) || !alive(root) || membership(call, root.optString("teamId")) == null) {
            return call.fail(1, "文章不存在");
        }
        switch (optType) {
            case "forbid":
                if (!a.optString("createrId").equals(call.teacherId)) {
                    return call.fail(2, "只能删除自己的内容");
                }
                a.put("state", "FORBID");
                call.store.touch(a);
                break;
            case "favorite":
                if (opts(call, id, "favorite", call.teacherId) == 0) {
                    call.store.insert("articleOpt", opt(id, call.teacherId, "favorite"));
                }
                break;
            case "unfavorite":
                for (Iterator<JSONObject> it = call.store.table("articleOpt").iterator(); it.hasNext(); ) {
                    JSONObject o = it.next();
                    if (o.optString("articleId").equals(id) && o.optString("teacherNo").equals(call.teacherId)
                            && o.optString("optType").equals("favorite")) {
                        it.remove();
                    }
                }
                break;
            case "praise":
            case "criticize":
                if (opts(call, id, "praise", call.teacherId) + opts(call, id, "criticize", call.teacherId) > 0) {
                    return call.fail(3, "已经评价过");
                }
                call.store.insert("articleOpt", opt(id, call.teacherId, optType));
                break;
            case "elite":
                // the asker accepts an answer of an open question; the question is then closed
                if (!a.optString("type").equals("COMMENT") || !root.optString("type").equals("QUESTION")
                        || !root.optString("createrId").equals(call.teacherId) || root.optString("state").equals("CLOSED")) {
                    return call.fail(4, "不能采纳");
                }
                a.put("elite", true);
                root.put("state", "CLOSED");
                call.store.touch(a);
                call.store.touch(root);
                break;
            default:
                return call.fail(5, "未知操作");
        }
        return new JSONObject();
    }

    static JSONObject opt(String articleId, String teacherNo, String optType) throws JSONException {
        return new JSONObject().put("articleId", articleId).put("teacherNo", teacherNo).put("optType", optType);
    }

    /** the comments of an article (or the replies of a comment), an accepted answer first, then oldest first */
    Object articleComment(Call call) throws JSONException {
        String id = call.param("articleId");
        JSONObject root = root(call, call.store.find("article", "articleId", id));
        if (!alive(root) || membership(call, root.optString("teamId")) == null) {
            return call.fail(1, "文章不存在");
        }
        List<JSONObject> rows = children(call, id);
        rows.sort(Comparator.comparingInt((JSONObject c) -> c.optBoolean("elite") ? 0 : 1)
                .thenComparingLong(c -> c.optLong("createTime")));
        int page = Math.max(1, (int) call.longParam("page"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < rows.size() && i < page * PAGE; i++) {
            list.put(articleOut(call, rows.get(i)));
        }
        return new JSONObject().put("comments", list);
    }
}
