package stub.classroom;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the program on the classroom PC (a plain stand-in, not the real program).
 * <p>
 * It speaks the socket.io 0.9 wire protocol that AndroidAsync's SocketIOClient expects, on one port:
 * handshake {@code POST /socket.io/1/} answered "sid:60:60:websocket", then the websocket
 * {@code /socket.io/1/websocket/<sid>} ("1::" once the phone has sent its first heartbeat, events
 * "5:<n>+::{name,args}", acks "6:::<n>+[{..}]", pushes "5:::{"name":"T_PUSH_STAT","args":[state]}"). It checks
 * T_LOGIN against the teachers of the school stand-in's seed data (stubs/data/school/main.json), keeps the PC's
 * window state (Win, Ppt, Group, Mode, the acts of window 8, ...), answers each command with its ack, pushes the
 * new state after each command, and serves {@code GET /tmp} (a picture of what is highlighted). Nothing is shown
 * on any screen and no RTSP stream is pulled; a cast only sets "Projection".
 */
public class ClassroomServer extends NanoWSD {

    private final List<PcSocket> sockets = new ArrayList<>();
    /** global keys of the state (Win, Ppt, Airplay, Rtsp, Group, Second, Num, Page, Projection, ...) */
    private final JSONObject pc = new JSONObject();
    /** keys of each window (Mode, State, View, ...), merged into the state while that window is shown */
    private final Map<String, JSONObject> wins = new HashMap<>();
    /** open windows, last one shown; closing a window shows the one below */
    private final List<String> stack = new ArrayList<>();
    private final JSONArray acts = new JSONArray();
    private final List<JSONObject> students = new ArrayList<>();
    private final List<JSONObject> picked = new ArrayList<>();
    private final Random random = new Random();
    private String teacherId;
    private final List<String> trace = new ArrayList<>();
    private int actNo;

    public ClassroomServer(int port) {
        super("127.0.0.1", port);
        try {
            pc.put("Win", "0").put("Ppt", 1).put("Page", 1).put("Airplay", 1).put("Rtsp", 0).put("Group", 1)
                    .put("Second", 1).put("GroupMode", 0).put("GroupNum", 0).put("Projection", 0);
            win("2").put("Mode", 0);
            win("5").put("Mode", 1).put("State", 0).put("View", 2);
            win("6").put("Barrage", 0);
            win("7").put("State", 0).put("Mark", 0);
            win("10").put("Mode", 1);
            // the lesson prepared on the PC: one choice question, not issued yet
            acts.put(new JSONObject().put("act_id", "p1").put("seq_num", 0).put("isActive", 0)
                    .put("content_id", "c1").put("content_type", "2").put("content_data_type", "1")
                    .put("content_data", "1+1=?  A.1  B.2  C.3  D.4").put("score", 2).put("allow_mult", "0")
                    .put("option_num", 4).put("corrects", "010000").put("reply_type", "1").put("limit_time", 0)
                    .put("prior_num", 0).put("groupMode", 0).put("answerCnt", 0).put("scoreSum", 0));
            // the students who have joined this lesson on the PC
            for (int i = 1; i <= 12; i++) {
                students.add(new JSONObject().put("id", "S" + (100 + i)).put("truename", "学生" + i));
            }
            pc.put("Num", students.size());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void start() throws IOException {
        // no read timeout: the websocket stays open between heartbeats
        start(0, true);
    }

    @Override
    public void stop() {
        for (PcSocket s : openSockets()) {
            try {
                s.close(WebSocketFrame.CloseCode.GoingAway, "stop", false);
            } catch (IOException ignored) {
            }
        }
        super.stop();
    }

    public int getPort() {
        return getListeningPort();
    }

    /** the whole state as the phone gets it (a copy) */
    public synchronized JSONObject state() {
        return stat();
    }

    /** live global state, for a test to set up a case (e.g. Num 0, Ppt 0) */
    public synchronized JSONObject pc() {
        return pc;
    }

    /** the first things the phone did here, in order, for a test that waits in vain */
    public synchronized String trace() {
        return trace.toString();
    }

    private synchronized void trace(String what) {
        if (trace.size() < 12) {
            trace.add(what);
        }
    }

    public synchronized String getTeacherId() {
        return teacherId;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String uri = session.getUri();
        trace(session.getMethod() + " " + uri);
        if (uri.startsWith("/socket.io/1")) {
            if (session.getMethod() == Method.POST) {
                try {
                    session.parseBody(new HashMap<String, String>());
                } catch (Exception ignored) {
                }
            }
            // sid:heartbeat:close timeout:transports
            String sid = UUID.randomUUID().toString().replace("-", "");
            return newFixedLengthResponse(Response.Status.OK, "text/plain", sid + ":60:60:websocket");
        }
        if (uri.equals("/tmp")) {
            byte[] png = picture();
            return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new PcSocket(handshake);
    }

    /** a plain picture whose colour follows the highlighted act */
    private synchronized byte[] picture() {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3000000 | (win("8").optString("highlight").hashCode() & 0xffffff)));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- socket.io

    private synchronized List<PcSocket> openSockets() {
        return new ArrayList<>(sockets);
    }

    private class PcSocket extends WebSocket {
        PcSocket(IHTTPSession handshake) {
            super(handshake);
        }

        /** the connect packet "1::" has been sent */
        private boolean connected;

        @Override
        protected void onOpen() {
            synchronized (ClassroomServer.this) {
                sockets.add(this);
            }
            trace("open");
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            trace("closed " + code);
            synchronized (ClassroomServer.this) {
                sockets.remove(this);
            }
        }

        @Override
        protected void onMessage(WebSocketFrame message) {
            String[] parts = message.getTextPayload().split(":", 4);
            trace("got " + message.getTextPayload().substring(0, Math.min(20, message.getTextPayload().length())));
            // AndroidAsync's SocketIOClient sends its first heartbeat before it takes packets (an earlier one is
            // dropped), so the connect packet answers the phone's first packet
            if (!connected) {
                connected = true;
                sendText("1::");
            }
            if (parts[0].equals("0")) {
                try {
                    close(WebSocketFrame.CloseCode.NormalClosure, "", true);
                } catch (IOException ignored) {
                }
            } else if (parts[0].equals("5") && parts.length == 4) {
                // heartbeats ("2") and connects ("1") need no answer
                try {
                    JSONObject event = new JSONObject(parts[3]);
                    JSONArray args = event.optJSONArray("args");
                    JSONObject arg = args != null && args.length() > 0 ? args.optJSONObject(0) : null;
                    Reply reply;
                    try {
                        reply = onEvent(event.getString("name"), arg != null ? arg : new JSONObject());
                    } catch (NumberFormatException e) {
                        reply = new Reply(-1); // a value the PC cannot read is refused
                    }
                    String ack = parts[1].replace("+", "");
                    if (!ack.isEmpty()) {
                        sendText("6:::" + ack + "+" + new JSONArray().put(reply.ack));
                    }
                    if (reply.push) {
                        push();
                    }
                    if (reply.end) {
                        endClass();
                    }
                } catch (JSONException e) {
                    sendText("7:::" + e.getMessage());
                }
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
        }

        void sendText(String text) {
            try {
                send(text);
            } catch (IOException ignored) {
            }
        }
    }

    private void push() throws JSONException {
        JSONObject event = new JSONObject().put("name", "T_PUSH_STAT").put("args", new JSONArray().put(state()));
        for (PcSocket s : openSockets()) {
            s.sendText("5:::" + event);
        }
    }

    /** 下课: the PC ends the class and drops the phone */
    private void endClass() {
        for (PcSocket s : openSockets()) {
            s.sendText("0::");
            try {
                s.close(WebSocketFrame.CloseCode.NormalClosure, "over", false);
            } catch (IOException ignored) {
            }
        }
    }

    private static class Reply {
        final JSONObject ack;
        boolean push;
        boolean end;

        Reply(int code) throws JSONException {
            ack = new JSONObject().put("code", code);
        }
    }

    private static Reply ok() throws JSONException {
        Reply r = new Reply(0);
        r.push = true;
        return r;
    }

    // ---------------------------------------------------------------- commands

    private synchronized Reply onEvent(String name, JSONObject a) throws JSONException {
        switch (name) {
            case "T_LOGIN":
                if (!checkTeacher(a.optString("id"), a.optString("password"))) {
                    return new Reply(-2);
                }
                teacherId = a.optString("id");
                return new Reply(0);
            case "T_GET_STAT": {
                Reply r = new Reply(0);
                copy(stat(), r.ack);
                return r;
            }
            case "T_PPT":
                if (pc.optInt("Ppt") == 0) {
                    return new Reply(-1);
                }
                pc.put("Page", Math.max(1, pc.optInt("Page") + ("1".equals(a.optString("upDown")) ? -1 : 1)));
                return new Reply(0);
            case "T_WIN_OPT": {
                String w = a.optString("Win");
                if (a.optString("Opt").equals("Open")) {
                    if (w.equals("7") && pc.optInt("Num") == 0) {
                        return new Reply(-5);
                    }
                    open(w);
                } else {
                    stack.remove(w);
                    pc.put("Win", stack.isEmpty() ? "0" : stack.get(stack.size() - 1));
                }
                return ok();
            }
            case "T_WIN_SWITCH":
                return winSwitch(a.optString("Win"), a.optString("Fun"), a.optString("Opt"), a);
            case "SCREEN_RESOLUTION": {
                Reply r = new Reply(0);
                r.ack.put("W", 1920).put("H", 1080);
                return r;
            }
            case "SCREEN_PROJECTION":
                pc.put("Projection", a.optString("Fun").equals("Start") ? 1 : 0);
                return new Reply(0);
            default:
                return new Reply(-1);
        }
    }

    private Reply winSwitch(String w, String fun, String opt, JSONObject a) throws JSONException {
        int on = opt.equals("Open") ? 1 : 0;
        switch (w + ":" + fun) {
            case "1:Airplay":
            case "1:Rtsp":
                pc.put(fun, on);
                return ok();
            case "1:SecondSignin":
                pc.put("Second", 0);
                open("2");
                return ok();
            case "1:Over": {
                Reply r = new Reply(0);
                r.end = true;
                return r;
            }
            case "2:Mode":
            case "9:Mode":
                win(w).put("Mode", on);
                return ok();
            case "3:1":
            case "3:2":
            case "3:4": {
                // 随机: Opt = groups; 预设: 4 groups; 自选: "groups,per group"
                int groups = fun.equals("2") ? 4 : Integer.parseInt(opt.split(",")[0]);
                if (pc.optInt("Num") < groups) {
                    return new Reply(-4);
                }
                pc.put("Group", 2).put("GroupMode", 1).put("GroupNum", groups);
                stack.remove("3");
                open("4");
                return ok();
            }
            case "5:Run":
                win("5").put("State", 1).put("View", 2).put("MaxScore", Integer.parseInt(opt));
                return ok();
            case "5:View":
                win("5").put("View", Integer.parseInt(opt));
                return ok();
            case "6:Barrage":
                win("6").put("Barrage", on);
                return ok();
            case "6:Clear":
                return ok();
            case "7:Random":
            case "7:Quick": {
                picked.clear();
                List<JSONObject> pool = new ArrayList<>(students);
                for (int i = 0; i < Integer.parseInt(opt) && !pool.isEmpty(); i++) {
                    picked.add(pool.remove(random.nextInt(pool.size())));
                }
                win("7").put("State", fun.equals("Random") ? 1 : 2).put("Mark", 0);
                return ok();
            }
            case "7:Stop":
                win("7").put("State", 0).put("Mark", picked.isEmpty() ? 0 : 1);
                return ok();
            case "7:TeacherMark":
                win("12").put("students", new JSONArray(picked)).put("MaxScore", 10);
                open("12");
                return ok();
            case "7:StudentMark":
            case "9:Mark":
                win("5").put("Mode", 2).put("State", 1).put("View", 0);
                open("5");
                return ok();
            case "9:Chart":
                open("10");
                return ok();
            case "9:TeacherMark":
                win("12").put("students", new JSONArray(students))
                        .put("MaxScore", win("9").optInt("MaxScore"));
                open("12");
                return ok();
            case "9:TeacherMarked":
            case "12:Mark":
                pc.put("Scores", a.optJSONArray("Scores"));
                win("9").put("groups", new JSONArray());
                if (w.equals("12")) {
                    stack.remove("12");
                    pc.put("Win", stack.isEmpty() ? "0" : stack.get(stack.size() - 1));
                }
                return ok();
            case "10:Mode":
                win("10").put("Mode", Integer.parseInt(opt));
                return ok();
            default:
                return w.equals("8") ? acts(fun, a) : new Reply(-1);
        }
    }

    /** window 8: the acts of this lesson */
    private Reply acts(String fun, JSONObject a) throws JSONException {
        JSONObject w8 = win("8");
        JSONObject act = find(a.optString("ActId"));
        switch (fun) {
            case "Checked":
                w8.put("highlight", a.optString("ActId"));
                if (a.optString("ContentId").isEmpty()) {
                    w8.remove("paperContentId");
                } else {
                    w8.put("paperContentId", a.optString("ContentId"));
                }
                return ok();
            case "New":
                w8.put("highlight", "");
                w8.remove("paperContentId");
                return ok();
            case "Push":
                if (a.has("NewMode")) {
                    act = new JSONObject().put("act_id", "a" + (++actNo)).put("content_id", "n" + actNo)
                            .put("content_type", a.optString("NewMode")).put("content_data_type", "1")
                            .put("content_data", "第" + pc.optInt("Page") + "页")
                            .put("score", a.optInt("Score")).put("allow_mult", a.optString("AllowMult"))
                            .put("option_num", a.optInt("OptionNum")).put("reply_type", a.optString("ReplyType"))
                            .put("corrects", a.optString("Correct")).put("answerCnt", 0).put("scoreSum", 0);
                    acts.put(act);
                } else if (act == null) {
                    return new Reply(-1);
                }
                int seq = 0;
                for (int i = 0; i < acts.length(); i++) {
                    seq = Math.max(seq, acts.getJSONObject(i).optInt("seq_num"));
                }
                act.put("seq_num", seq + 1).put("isActive", act.optString("content_type").equals("1") ? 0 : 1)
                        .put("limit_time", a.optLong("LimitTime")).put("prior_num", a.optInt("QuickNum"))
                        .put("groupMode", a.optInt("GroupMode"));
                w8.put("highlight", act.getString("act_id"));
                w8.remove("paperContentId");
                return ok();
            case "Close":
                if (act == null) {
                    return new Reply(-1);
                }
                act.put("isActive", 0);
                if (!a.optString("Correct").isEmpty()) {
                    act.put("corrects", a.optString("Correct"));
                }
                return ok();
            case "Answer":
            case "PaperAnswer": {
                act = find(w8.optString("highlight"));
                if (act == null) {
                    return new Reply(-1);
                }
                JSONArray groups = new JSONArray();
                for (int i = 1; act.optInt("groupMode") == 1 && i <= pc.optInt("GroupNum"); i++) {
                    groups.put(new JSONObject().put("id", "" + i));
                }
                boolean subjective = act.optString("content_type").equals("3");
                win("9").put("Mode", 0).put("MaxScore", act.optInt("score")).put("groups", groups)
                        .put("ChartBtn", act.optString("content_type").equals("2") ? 1 : 0)
                        .put("MarkBtn", subjective ? 1 : 0).put("TeacherMarkBtn", subjective || groups.length() > 0 ? 1 : 0);
                open("9");
                return ok();
            }
            default:
                return new Reply(-1);
        }
    }

    // ---------------------------------------------------------------- state

    private JSONObject win(String w) {
        JSONObject o = wins.get(w);
        if (o == null) {
            o = new JSONObject();
            wins.put(w, o);
        }
        return o;
    }

    private void open(String w) throws JSONException {
        stack.remove(w);
        stack.add(w);
        pc.put("Win", w);
    }

    private JSONObject find(String actId) {
        for (int i = 0; i < acts.length(); i++) {
            if (acts.optJSONObject(i).optString("act_id").equals(actId)) {
                return acts.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject stat() {
        try {
            JSONObject s = new JSONObject(pc.toString());
            String w = pc.optString("Win");
            copy(win(w), s);
            if (w.equals("8")) {
                s.put("highlight", win("8").optString("highlight")).put("acts", acts)
                        .put("StudentNum", pc.optInt("Num")).put("type", "1").put("data", "第" + pc.optInt("Page") + "页");
            }
            return new JSONObject(s.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            to.put(k, from.get(k));
        }
    }

    // ---------------------------------------------------------------- seed data

    /** teachers of the school stand-in's seed data: teacherNo, password */
    private static JSONObject seed() {
        File f = new File(System.getProperty("school.data", "stubs/data/school"), "main.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + f.getAbsolutePath(), e);
        }
    }

    private boolean checkTeacher(String id, String password) {
        JSONArray teachers = seed().optJSONArray("teacher");
        for (int i = 0; teachers != null && i < teachers.length(); i++) {
            JSONObject t = teachers.optJSONObject(i);
            if (t.optString("teacherNo").equals(id)) {
                return t.optString("password").equals(password);
            }
        }
        return false;
    }

}
