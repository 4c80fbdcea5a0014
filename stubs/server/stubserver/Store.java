package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's whole state, in memory: users, tokens, SMS codes, friends and their
 * requests, groups with members, footprints and messages, wallets, orders, withdrawals and
 * reports. Callers hold {@code synchronized (store)} while they read or change it.
 */
final class Store {
    static final long ACCESS_TTL_MS = 2 * 60 * 60 * 1000L;
    static final long REFRESH_TTL_MS = 30L * 24 * 60 * 60 * 1000L;
    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final long REQUEST_TTL_MS = 72 * 60 * 60 * 1000L;
    /** Metres within which adding a friend is free. */
    static final double FREE_DISTANCE = 50;

    static final int FOLLOW = 1, JOIN = 2, FOLLOW_CANCEL = 100, LEFT = 101;
    static final int REQ_OUTDATE = 0, REQ_WAITING = 1, REQ_REFUSED = 2, REQ_RECEIVED = 3;
    static final int GTYPE_VIRTUAL = 1, GTYPE_PRIVATE = 2;
    static final int PAY_WAITING = 0, PAY_SUCCESS = 1, PAY_FAIL = 2;

    static final class User {
        String uid, ucode, tel, areaCode = "86", pwd;
        int msex;
        String nickname = "", avatar = "", birthday = "", job = "", about = "";
        int discoverMe = 1, friendMe = 100;
        Double lat, lon;
        int wallet;
        String aliUid, aliUsername, aliAvatar, apTime;
        String pushToken = "", brand = "", deviceInfo = "";
        long createdAt, updatedAt;
        boolean removed;
    }

    static final class Token {
        String access, refresh, uid;
        long expiresAt, refreshExpiresAt;
        boolean revoked;
    }

    static final class SmsCode {
        String tel, code;
        int ctype;
        long time;
    }

    static final class Member {
        String uid;
        int status, messageSet = 1;
        long topTime, createdTime;
        /** Time of the newest message this member has been sent, by push or sync. */
        long synced;
    }

    static final class Message {
        String id, uid, gid, nickname, avatar, content;
        int ctype;
        long createdTime;
    }

    static final class Group {
        String gid, gname, avatar = "", linkGname, linkId, uid, info = "", dtype = "";
        int gtype, alevel;
        long createdTime, lastMsgTime;
        final Map<String, Member> members = new LinkedHashMap<>();
        /** Visitors: uid to the time of their latest visit. */
        final Map<String, Long> pugs = new HashMap<>();
        final List<Message> messages = new ArrayList<>();
    }

    static final class FriendReq {
        String id, cuid, puid, mtype = "", mfrom = "", cc = "", flowId;
        int status = REQ_WAITING, amount;
        long createdTime;
        boolean seen;
    }

    static final class Order {
        String outTradeNo, uid, mixdata;
        int productId, payType, money, useWallet, moneyUseWallet, status = PAY_WAITING;
        long createdTime;
    }

    static final class CashRec {
        String id, uid, otherUid, msg;
        long time;
        int ftype, ftarget, amount;
    }

    static final class Withdrawal {
        String id, uid, aliUid;
        int amount, status;
        long time;
    }

    static final class Report {
        String uid, themeId, reason;
        int rtype, reportType;
        long time;
    }

    static final class Oss {
        String accessKey, secret, token, uid;
        long expiresAtSec;
    }

    static final class StoredObject {
        byte[] data;
        String contentType, etag;
        long time;
    }

    final SecureRandom random = new SecureRandom();
    private long lastTime;
    private int uidSeq = 10000, gidSeq = 20000, msgSeq, reqSeq, recSeq, orderSeq;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    final Map<String, SmsCode> sms = new HashMap<>();
    /** Codes handed back in a reply rather than texted (registration's set-password code). */
    final Map<String, SmsCode> grants = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Map<String, Long>> friends = new HashMap<>();
    final Map<String, String> privateGroups = new HashMap<>();
    final List<FriendReq> requests = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<CashRec> records = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    /** Users whose numbers matched one in each user's phone book (user/contact/find). */
    final Map<String, java.util.Set<String>> phoneMatches = new HashMap<>();
    final Map<String, String[]> shareCodes = new HashMap<>();
    final Map<String, Oss> ossKeys = new HashMap<>();
    final Map<String, StoredObject> objects = new HashMap<>();

    /** Server time in ms, strictly increasing so that times also serve as page keys. */
    long now() {
        long t = System.currentTimeMillis();
        if (t <= lastTime) t = lastTime + 1;
        return lastTime = t;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- users, tokens, codes ----

    User userByTel(String tel) {
        for (User u : users.values()) if (!u.removed && u.tel.equals(tel)) return u;
        return null;
    }

    User userByUcode(String ucode) {
        for (User u : users.values()) if (!u.removed && u.ucode.equals(ucode)) return u;
        return null;
    }

    User live(String uid) {
        User u = uid == null ? null : users.get(uid);
        return u == null || u.removed ? null : u;
    }

    User register(String tel, String areaCode) {
        User u = new User();
        u.uid = String.valueOf(++uidSeq);
        u.ucode = hex(12);
        u.tel = tel;
        if (areaCode != null && !areaCode.isEmpty()) u.areaCode = areaCode;
        u.nickname = "用户" + tel.substring(Math.max(0, tel.length() - 4));
        u.createdAt = u.updatedAt = now();
        users.put(u.uid, u);
        shareCodes.put(hex(6), new String[]{"user", u.uid});
        return u;
    }

    Token issueToken(User u) {
        Token t = new Token();
        t.uid = u.uid;
        t.access = hex(16);
        t.refresh = hex(16);
        long now = now();
        t.expiresAt = now + ACCESS_TTL_MS;
        t.refreshExpiresAt = now + REFRESH_TTL_MS;
        byAccess.put(t.access, t);
        byRefresh.put(t.refresh, t);
        return t;
    }

    void revokeTokens(String uid) {
        for (Token t : byAccess.values()) if (t.uid.equals(uid)) t.revoked = true;
    }

    /** A code that is texted (here: logged); {@code grant} instead keeps it apart for a reply. */
    String newCode(String tel, int ctype, boolean grant) {
        SmsCode c = new SmsCode();
        c.tel = tel;
        c.ctype = ctype;
        c.code = String.format("%04d", random.nextInt(10000));
        c.time = now();
        (grant ? grants : sms).put(tel, c);
        return c.code;
    }

    boolean codeValid(String tel, String code) {
        for (SmsCode c : new SmsCode[]{sms.get(tel), grants.get(tel)})
            if (c != null && code != null && c.code.equals(code) && now() - c.time < CODE_TTL_MS) return true;
        return false;
    }

    String shareCode(String type, String id) {
        for (Map.Entry<String, String[]> e : shareCodes.entrySet())
            if (e.getValue()[0].equals(type) && e.getValue()[1].equals(id)) return e.getKey();
        String code = hex(6);
        shareCodes.put(code, new String[]{type, id});
        return code;
    }

    // ---- friends ----

    boolean areFriends(String a, String b) {
        return friends.getOrDefault(a, Map.of()).containsKey(b);
    }

    static String pairKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** Makes a and b friends and returns their private chat, created or reopened. */
    Group makeFriends(User a, User b) {
        long now = now();
        friends.computeIfAbsent(a.uid, k -> new HashMap<>()).put(b.uid, now);
        friends.computeIfAbsent(b.uid, k -> new HashMap<>()).put(a.uid, now);
        Group g = groups.get(privateGroups.getOrDefault(pairKey(a.uid, b.uid), ""));
        if (g == null) {
            g = newGroup(a, GTYPE_PRIVATE, b.nickname, b.avatar);
            g.linkId = b.uid;
            g.linkGname = a.nickname;
            privateGroups.put(pairKey(a.uid, b.uid), g.gid);
        }
        join(g, a.uid, JOIN);
        join(g, b.uid, JOIN);
        addMessage(g, null, 9, content("c", "你们已经是好友了，开始聊天吧", "op_uname", a.nickname));
        return g;
    }

    void unfriend(String a, String b) {
        friends.getOrDefault(a, new HashMap<>()).remove(b);
        friends.getOrDefault(b, new HashMap<>()).remove(a);
        Group g = groups.get(privateGroups.getOrDefault(pairKey(a, b), ""));
        if (g != null) for (Member m : g.members.values()) m.status = LEFT;
    }

    Group privateGroup(String a, String b) {
        return areFriends(a, b) ? groups.get(privateGroups.getOrDefault(pairKey(a, b), "")) : null;
    }

    /** Great-circle distance in metres; users without a known location count as far away. */
    static double distance(User a, User b) {
        if (a.lat == null || a.lon == null || b.lat == null || b.lon == null) return 20_000_000;
        double r = 6371000, p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    FriendReq addRequest(User from, User to, String mtype, String mfrom, String cc, int amount, String flowId) {
        FriendReq r = new FriendReq();
        r.id = String.valueOf(++reqSeq);
        r.cuid = from.uid;
        r.puid = to.uid;
        r.mtype = mtype == null ? "" : mtype;
        r.mfrom = mfrom == null ? "" : mfrom;
        r.cc = cc == null ? "" : cc;
        r.amount = amount;
        r.flowId = flowId;
        r.createdTime = now();
        requests.add(r);
        return r;
    }

    /** Waiting requests older than 72 hours go out of date and their payment goes back. */
    void expireRequests() {
        long now = System.currentTimeMillis();
        for (FriendReq r : requests) {
            if (r.status == REQ_WAITING && now - r.createdTime > REQUEST_TTL_MS) {
                r.status = REQ_OUTDATE;
                refund(r, "向%s的好友申请已过期，退回");
            }
        }
    }

    void refund(FriendReq r, String msg) {
        User from = live(r.cuid);
        if (r.amount > 0 && from != null) credit(from, r.amount, r.puid, msg, 0);
    }

    // ---- wallet ----

    CashRec credit(User u, int amount, String otherUid, String msg, int ftarget) {
        u.wallet += amount;
        return record(u, 0, amount, otherUid, msg, ftarget);
    }

    CashRec debit(User u, int amount, String otherUid, String msg, int ftarget) {
        u.wallet -= amount;
        return record(u, 1, amount, otherUid, msg, ftarget);
    }

    private CashRec record(User u, int ftype, int amount, String otherUid, String msg, int ftarget) {
        CashRec c = new CashRec();
        c.id = String.valueOf(++recSeq);
        c.uid = u.uid;
        c.otherUid = otherUid;
        c.msg = msg;
        c.ftype = ftype;
        c.ftarget = ftarget;
        c.amount = amount;
        c.time = now();
        records.add(c);
        return c;
    }

    Order newOrder(User u) {
        Order o = new Order();
        o.outTradeNo = "T" + System.currentTimeMillis() + String.format("%04d", ++orderSeq);
        o.uid = u.uid;
        o.createdTime = now();
        orders.put(o.outTradeNo, o);
        return o;
    }

    // ---- groups and messages ----

    Group newGroup(User owner, int gtype, String gname, String avatar) {
        Group g = new Group();
        g.gid = String.valueOf(++gidSeq);
        g.gtype = gtype;
        g.gname = gname;
        g.avatar = avatar == null ? "" : avatar;
        g.uid = owner.uid;
        g.createdTime = g.lastMsgTime = now();
        groups.put(g.gid, g);
        shareCode("group", g.gid);
        return g;
    }

    Member join(Group g, String uid, int status) {
        Member m = g.members.get(uid);
        if (m == null) {
            m = new Member();
            m.uid = uid;
            g.members.put(uid, m);
        }
        if (m.status != status) {
            m.status = status;
            m.createdTime = now();
            if (m.synced < m.createdTime) m.synced = m.createdTime;
        }
        return m;
    }

    static int status(Group g, String uid) {
        Member m = uid == null ? null : g.members.get(uid);
        return m == null ? 0 : m.status;
    }

    static boolean isMember(Group g, String uid) {
        int s = status(g, uid);
        return s == FOLLOW || s == JOIN;
    }

    Message addMessage(Group g, User from, int ctype, String content) {
        Message m = new Message();
        m.id = String.valueOf(++msgSeq);
        m.gid = g.gid;
        m.uid = from == null ? "sys" : from.uid;
        m.nickname = from == null ? "" : from.nickname;
        m.avatar = from == null ? "" : from.avatar;
        m.ctype = ctype;
        m.content = content;
        m.createdTime = now();
        g.messages.add(m);
        g.lastMsgTime = m.createdTime;
        return m;
    }

    /** A message's content: a JSON object of the given key/value pairs (values may be lists). */
    static String content(Object... kv) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof List) o.add((String) kv[i], new com.google.gson.Gson().toJsonTree(v));
            else if (v != null) o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o.toString();
    }
}
