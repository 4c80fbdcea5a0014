package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * The WebSocket side: takes the client's ping, login, say and enle frames, acks each say with its
 * msg_id, relays say_push to the other members online, sends message_sync of what a user missed
 * at login, and the system_push, notice_push and friend_notice frames the HTTP calls cause.
 */
final class Hub {
    private final Store store;
    private final Api api;
    private final Map<WebSocket, String> sockets = new LinkedHashMap<>();
    private final Map<String, Set<String>> viewing = new HashMap<>();

    Hub(Store store, Api api) {
        this.store = store;
        this.api = api;
    }

    MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                synchronized (store) { sockets.put(ws, null); }
            }

            @Override public void onMessage(WebSocket ws, String text) {
                synchronized (store) {
                    try {
                        frame(ws, JsonParser.parseString(text).getAsJsonObject());
                    } catch (RuntimeException e) {
                        StubServer.log("bad frame " + text + ": " + e);
                    }
                }
            }

            @Override public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                gone(ws);
            }

            @Override public void onClosed(WebSocket ws, int code, String reason) { gone(ws); }

            @Override public void onFailure(WebSocket ws, Throwable t, Response response) { gone(ws); }
        });
    }

    private void gone(WebSocket ws) {
        synchronized (store) {
            String uid = sockets.remove(ws);
            if (uid != null && !isOnline(uid)) viewing.remove(uid);
        }
    }

    private void frame(WebSocket ws, JsonObject f) {
        String type = str(f, "type");
        switch (type) {
            case "ping" -> ws.send(obj("type", "ping").toString());
            case "login" -> {
                Store.User u = store.userByUcode(str(f, "ucode"));
                if (u == null) {
                    ws.send(obj("type", "login", "code", 11, "message", "登录已失效，请重新登录").toString());
                    return;
                }
                sockets.put(ws, u.uid);
                ws.send(obj("type", "login", "code", 0).toString());
                sync(u.uid);
            }
            case "say" -> say(ws, f);
            case "enle" -> view(sockets.get(ws), str(f, "gid"), false);
            default -> StubServer.log("ignored frame type " + type);
        }
    }

    private void say(WebSocket ws, JsonObject f) {
        String fakeId = str(f, "fake_id");
        Store.User u = store.live(sockets.get(ws));
        Store.Group g = store.groups.get(str(f, "gid"));
        int ctype = f.has("ctype") ? f.get("ctype").getAsInt() : 0;
        String text = str(f, "content"), attach = str(f, "attach_name");
        String error = null;
        if (u == null) error = "请先登录";
        else if (g == null) error = "会话不存在";
        else if ((g.gtype == Store.GTYPE_PRIVATE || g.alevel == 1) && Store.status(g, u.uid) != Store.JOIN)
            error = "你不在该会话中";
        else if (ctype == 10000 && text.isEmpty()) error = "消息不能为空";
        else if ((ctype == 10001 || ctype == 10002) && !store.objects.containsKey(attach)) error = "附件不存在";
        else if (ctype < 10000 || ctype > 10002) error = "不支持的消息类型";
        if (error != null) {
            ws.send(obj("type", "say", "code", 1, "message", error,
                    "data", obj("fake_id", fakeId, "msg_id", "")).toString());
            return;
        }
        Store.Message m = post(g, u, ctype, ctype == 10000 ? text : null, ctype == 10000 ? null : attach);
        ws.send(obj("type", "say", "code", 0,
                "data", obj("fake_id", fakeId, "msg_id", m.id, "created_time", m.createdTime)).toString());
    }

    /** Stores a chat message from u and pushes it to the other members and viewers online. */
    Store.Message post(Store.Group g, Store.User u, int ctype, String text, String attach) {
        Store.Message m = store.addMessage(g, u, ctype,
                Store.content("c", text, "attach_name", attach, "op_uname", u.nickname, "job", u.job));
        Store.Member self = g.members.get(u.uid);
        if (self != null) self.synced = m.createdTime;
        Set<String> to = new HashSet<>();
        for (Store.Member mb : g.members.values()) if (Store.isMember(g, mb.uid)) to.add(mb.uid);
        for (Map.Entry<String, Set<String>> e : viewing.entrySet()) if (e.getValue().contains(g.gid)) to.add(e.getKey());
        to.remove(u.uid);
        for (String uid : to) {
            if (!isOnline(uid)) continue;
            Store.Member mb = g.members.get(uid);
            JsonObject extra = obj("msg_id", m.id, "ctype", m.ctype, "content", m.content,
                    "member_info", obj("uid", u.uid, "avatar", u.avatar, "nickname", u.nickname),
                    "group_info", api.groupJson(g, uid));
            boolean sent = send(uid, obj("type", "say_push", "time", m.createdTime, "rstatus", Store.status(g, uid),
                    "is_dnd", mb != null && mb.messageSet == 0 ? 1 : 0, "extra", extra));
            if (sent && mb != null && Store.isMember(g, uid)) mb.synced = m.createdTime;
        }
        return m;
    }

    /** message_sync: every message the user's groups got since they were last sent one. */
    void sync(String uid) {
        JsonArray extra = new JsonArray();
        for (Store.Group g : store.groups.values()) {
            Store.Member mb = g.members.get(uid);
            if (mb == null || !Store.isMember(g, uid)) continue;
            List<Store.Message> missed = new ArrayList<>();
            for (Store.Message m : g.messages) if (m.createdTime > mb.synced && !m.uid.equals(uid)) missed.add(m);
            if (missed.isEmpty()) continue;
            JsonObject entry = api.groupJson(g, uid);
            JsonArray comment = new JsonArray();
            for (Store.Message m : missed) comment.add(api.messageJson(m));
            entry.add("comment", comment);
            extra.add(entry);
            mb.synced = missed.get(missed.size() - 1).createdTime;
        }
        if (extra.size() > 0) send(uid, obj("type", "message_sync", "extra", extra));
    }

    void view(String uid, String gid, boolean on) {
        if (uid == null) return;
        if (on) viewing.computeIfAbsent(uid, k -> new HashSet<>()).add(gid);
        else viewing.getOrDefault(uid, new HashSet<>()).remove(gid);
    }

    /** system_push ctype 201: the client syncs its friends. */
    void friendsChanged(String uid) {
        send(uid, obj("type", "system_push", "ctype", 201, "time", store.now()));
    }

    /** system_push ctype 10000: a group the user was put in, with the message that says so. */
    void groupPush(String uid, Store.Group g, Store.Message m, Store.User op) {
        JsonObject info = api.groupJson(g, uid);
        if (!info.has("link_id")) info.addProperty("link_id", "");
        if (!info.has("link_gname")) info.addProperty("link_gname", "");
        String c = JsonParser.parseString(m.content).getAsJsonObject().has("c")
                ? JsonParser.parseString(m.content).getAsJsonObject().get("c").getAsString() : "";
        send(uid, obj("type", "system_push", "ctype", 10000, "time", m.createdTime, "group_info", info,
                "extra", obj("msg_id", m.id, "op_uid", op.uid, "ctype", m.ctype, "op_uname", op.nickname, "c", c)));
    }

    void notice(String uid, int ctype, Store.User op, String c) {
        send(uid, obj("type", "notice_push", "time", store.now(),
                "extra", obj("ctype", ctype, "op_uid", Long.parseLong(op.uid), "op_uname", op.nickname, "c", c)));
    }

    void friendNotice(String uid, Store.User op, Store.FriendReq r, String gid) {
        JsonObject contact = obj("cuid", r.cuid, "puid", r.puid, "cc", r.cc, "status", r.status, "mfrom", r.mfrom);
        if (gid != null) contact.addProperty("gid", gid);
        if (r.mtype.matches("-?\\d+")) contact.addProperty("mtype", Integer.parseInt(r.mtype));
        send(uid, obj("type", "friend_notice", "time", store.now(), "extra", obj("op_uname", op.nickname, "contact", contact)));
    }

    boolean isOnline(String uid) {
        return sockets.containsValue(uid);
    }

    boolean send(String uid, JsonObject frame) {
        boolean sent = false;
        for (Map.Entry<WebSocket, String> e : sockets.entrySet()) {
            if (uid.equals(e.getValue())) sent |= e.getKey().send(frame.toString());
        }
        return sent;
    }

    void drop(String uid) {
        for (Map.Entry<WebSocket, String> e : new ArrayList<>(sockets.entrySet())) {
            if (uid.equals(e.getValue())) e.getKey().close(1000, "account removed");
        }
    }

    void closeAll() {
        synchronized (store) {
            for (WebSocket ws : sockets.keySet()) ws.close(1001, "server shutting down");
            sockets.clear();
        }
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) continue;
            if (v instanceof com.google.gson.JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
}
