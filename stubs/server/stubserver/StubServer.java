package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A stand-in for the conversation app's server, for tests and local runs: not the real service,
 * but a small replacement that keeps everything in memory and listens on this machine's loopback
 * only. It does the work from what the app sends: users who register by phone and sign in with a
 * password or an SMS code (the code is written to this log instead of being texted, and
 * {@link #lastSmsCode} hands it to tests), tokens and their refresh, profiles and social settings,
 * friends and friend requests (free within 50 m or to a number matched in the phone book, else
 * paid), groups (private chats and open conversations) with members, followers, footprints and messages, reports, wallets, withdrawals,
 * Alipay binding and orders. Payment goes through nobody: an Alipay order stays unpaid until a
 * test calls {@link #markOrderPaid}; a wallet payment is this server's own bookkeeping and is
 * refused when the balance is short.
 * <ul>
 * <li>HTTP API ({@link Api}) at {@link #baseUrl()}, the {code, msg, data} envelope with a Date header;</li>
 * <li>WebSocket ({@link Hub}) at {@link #socketUrl()}, handed out as socket_url by base/soft/config;</li>
 * <li>object storage ({@link Storage}) over HTTPS at {@link #ossEndpoint()}, handed out by
 * base/upload/oss_token; objects are served back at {@link #mediaDomain()} (the vdomain) plus their key.</li>
 * </ul>
 * Starting it makes this JVM trust its certificate (a trust store file set as javax.net.ssl.trustStore)
 * and check host names as Android does; {@link #useForApp()} sets the app.base_url property that
 * points the app at it.
 * <p>
 * Alone: {@code mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubserver.StubServer [-Dstub.port=PORT]} (not -Dexec.args, which the build's
 * own exec step would take).
 */
public final class StubServer implements Closeable {
    static final String BUCKET = "conversation";

    private final MockWebServer http = new MockWebServer(), https = new MockWebServer();
    private final Store store = new Store();
    private final Api api;
    private final Hub hub;
    private final Storage storage;
    private final java.util.Map<String, Integer> handled = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> failing = new java.util.HashMap<>();

    private StubServer() throws Exception {
        api = new Api(this, store);
        hub = new Hub(store, api);
        api.hub = hub;
        storage = new Storage();
    }

    /** Starts on a free port. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    /** Starts the API and WebSocket on the given port (0: any free one), storage on a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s;
        try {
            s = new StubServer();
        } catch (Exception e) {
            throw new IOException("cannot make the TLS certificate", e);
        }
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        s.storage.trustInThisJvm();
        initJdkTls(s.storage.sslSocketFactory());
        Dispatcher d = new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        };
        s.http.setDispatcher(d);
        s.https.setDispatcher(d);
        s.https.useHttps(s.storage.sslSocketFactory(), false);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        s.http.start(loopback, port);
        s.https.start(loopback, 0);
        log("API " + s.baseUrl() + "  WebSocket " + s.socketUrl() + "  storage https://" + s.ossEndpoint() + "/");
        return s;
    }

    /**
     * Sets up the JDK's TLS classes (once per JVM) with the JDK's own security providers first.
     * Under Robolectric, Conscrypt is put first and can't describe some curves the JDK lists, so
     * the storage server's first handshake would fail in a class initialiser for the rest of the run.
     */
    private static synchronized void initJdkTls(javax.net.ssl.SSLSocketFactory factory) throws IOException {
        List<java.security.Provider> ahead = new ArrayList<>();
        for (java.security.Provider p : java.security.Security.getProviders()) {
            if (p.getName().equals("SUN")) break;
            ahead.add(p);
        }
        ahead.forEach(p -> java.security.Security.removeProvider(p.getName()));
        try {
            factory.createSocket().close();
        } finally {
            for (int i = ahead.size() - 1; i >= 0; i--) java.security.Security.insertProviderAt(ahead.get(i), 1);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getPort() + "/";
    }

    /** The same API over HTTPS, for a client that must not use cleartext. */
    public String httpsBaseUrl() {
        return "https://localhost:" + https.getPort() + "/";
    }

    public String socketUrl() {
        return "ws://127.0.0.1:" + http.getPort() + "/ws";
    }

    /** The soft config's vdomain: an uploaded object shows at this plus its key. */
    public String mediaDomain() {
        return baseUrl();
    }

    /** The OSS endpoint handed out with each storage token (the SDK adds https://). */
    public String ossEndpoint() {
        return "localhost:" + https.getPort();
    }

    public String trustStorePath() {
        return storage.trustStore().getAbsolutePath();
    }

    /** Points the app at this server: sets the system property app.base_url. */
    public StubServer useForApp() {
        System.setProperty("app.base_url", baseUrl());
        return this;
    }

    @Override public void close() {
        hub.closeAll();
        try {
            http.shutdown();
            https.shutdown();
        } catch (IOException e) {
            log("shutdown: " + e);
        }
    }

    // ---- for tests ----

    /** The last SMS code this server would have texted to the number, or null. */
    public String lastSmsCode(String tel) {
        synchronized (store) {
            Store.SmsCode c = store.sms.get(tel);
            return c == null ? null : c.code;
        }
    }

    /** Registers a user directly (no location until {@link #setLocation}); returns the uid. */
    public String createUser(String tel, String password, String nickname) {
        synchronized (store) {
            if (store.userByTel(tel) != null) throw new IllegalArgumentException("already registered: " + tel);
            Store.User u = store.register(tel, "86");
            u.pwd = password;
            if (nickname != null) u.nickname = nickname;
            return u.uid;
        }
    }

    public String userIdByTel(String tel) {
        synchronized (store) {
            Store.User u = store.userByTel(tel);
            return u == null ? null : u.uid;
        }
    }

    /** The user's profile as "nickname msex birthday job about avatar" (avatar: the storage key). */
    public String profile(String uid) {
        synchronized (store) {
            Store.User u = user(uid);
            return u.nickname + " " + u.msex + " " + u.birthday + " " + u.job + " " + u.about + " " + u.avatar;
        }
    }

    /** Signs the user in and returns a fresh access token (for dialog-access-token). */
    public String issueToken(String uid) {
        synchronized (store) {
            return store.issueToken(user(uid)).access;
        }
    }

    public void setLocation(String uid, double lat, double lon) {
        synchronized (store) {
            Store.User u = user(uid);
            u.lat = lat;
            u.lon = lon;
        }
    }

    /** The user's last known location as {lat, lon}, or null while the server knows none. */
    public double[] location(String uid) {
        synchronized (store) {
            Store.User u = user(uid);
            return u.lat == null || u.lon == null ? null : new double[]{u.lat, u.lon};
        }
    }

    /** Sets the wallet balance in fen. */
    public void setWalletBalance(String uid, int fen) {
        synchronized (store) {
            user(uid).wallet = fen;
        }
    }

    public int walletBalance(String uid) {
        synchronized (store) {
            return user(uid).wallet;
        }
    }

    /** Sets what adding this user costs from afar, in fen. */
    public void setFriendPrice(String uid, int fen) {
        synchronized (store) {
            user(uid).friendMe = fen;
        }
    }

    /** What adding this user costs from afar, in fen, as last set. */
    public int friendPrice(String uid) {
        synchronized (store) {
            return user(uid).friendMe;
        }
    }

    /** Whether others may find the user by phone number (the discoverable switch). */
    public boolean discoverable(String uid) {
        synchronized (store) {
            return user(uid).discoverMe == 1;
        }
    }

    /** Records a visit of the user to the group now, as the chat screen's footprint report does. */
    public void visit(String uid, String gid) {
        synchronized (store) {
            group(gid).pugs.put(user(uid).uid, store.now());
        }
    }

    /** Sends a friend request as one user to another, as the free add does; returns its id. */
    public String sendFriendRequest(String fromUid, String toUid, String message) {
        synchronized (store) {
            Store.FriendReq r = store.addRequest(user(fromUid), api.addable(user(fromUid), toUid), "2", "", message, 0, null);
            api.requested(r);
            return r.id;
        }
    }

    /** Makes two users friends, as an accepted request does; returns their private chat's gid. */
    public String makeFriends(String uid1, String uid2) {
        synchronized (store) {
            Store.User a = user(uid1), b = user(uid2);
            Store.Group g = store.makeFriends(a, b);
            Store.Message m = g.messages.get(g.messages.size() - 1);
            for (Store.User u : List.of(a, b)) {
                hub.friendsChanged(u.uid);
                hub.groupPush(u.uid, g, m, a);
            }
            return g.gid;
        }
    }

    public boolean areFriends(String uid1, String uid2) {
        synchronized (store) {
            return store.areFriends(uid1, uid2);
        }
    }

    /** Friend requests sent to the user, oldest first, as "fromUid status amount" (status 1 waiting). */
    public List<String> requestsTo(String uid) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.FriendReq r : store.requests) if (r.puid.equals(uid)) out.add(r.cuid + " " + r.status + " " + r.amount);
            return out;
        }
    }

    /** Creates an open conversation owned by ownerUid with the others joined; returns its gid. */
    public String createGroup(String ownerUid, String gname, int alevel, String... memberUids) {
        synchronized (store) {
            Store.User owner = user(ownerUid);
            Store.Group g = store.newGroup(owner, Store.GTYPE_VIRTUAL, gname, "");
            g.alevel = alevel;
            g.dtype = "1";
            store.join(g, owner.uid, Store.JOIN);
            List<String> names = new ArrayList<>();
            for (String uid : memberUids) {
                store.join(g, user(uid).uid, Store.JOIN);
                names.add(user(uid).nickname);
            }
            Store.Message m = store.addMessage(g, null, 1, Store.content("c", owner.nickname + "创建了会话",
                    "op_uname", owner.nickname, "target_unames", names));
            for (String uid : memberUids) hub.groupPush(uid, g, m, owner);
            return g.gid;
        }
    }

    /** Puts a user into a group as a follower (status 1) or member (status 2). */
    public void setMembership(String gid, String uid, int status) {
        synchronized (store) {
            store.join(group(gid), user(uid).uid, status);
        }
    }

    /** Says a text in a group as the given user, as the WebSocket say does; returns the msg id. */
    public String say(String uid, String gid, String text) {
        return sayMedia(uid, gid, 10000, text);
    }

    /** Sends ctype 10000 (text), 10001 (image key) or 10002 (video key) as the user; returns the msg id. */
    public String sayMedia(String uid, String gid, int ctype, String textOrKey) {
        synchronized (store) {
            Store.User u = user(uid);
            Store.Group g = group(gid);
            if ((g.gtype == Store.GTYPE_PRIVATE || g.alevel == 1) && Store.status(g, uid) != Store.JOIN)
                throw new IllegalArgumentException(uid + " is not in " + gid);
            return hub.post(g, u, ctype, ctype == 10000 ? textOrKey : null, ctype == 10000 ? null : textOrKey).id;
        }
    }

    /** The content JSON of each message in a group, oldest first. */
    public List<String> messageContents(String gid) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Message m : group(gid).messages) out.add(m.content);
            return out;
        }
    }

    /** Group ids of the conversations the user has joined. */
    public List<String> groupsOf(String uid) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Group g : store.groups.values()) if (Store.status(g, uid) == Store.JOIN) out.add(g.gid);
            return out;
        }
    }

    /** The user's orders, oldest first. */
    public List<String> orders(String uid) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Order o : store.orders.values()) if (o.uid.equals(uid)) out.add(o.outTradeNo);
            return out;
        }
    }

    /** 0 waiting, 1 paid, 2 failed. */
    public int orderStatus(String outTradeNo) {
        synchronized (store) {
            return order(outTradeNo).status;
        }
    }

    /** The test's own say-so that an order was paid; the server then does what it bought. */
    public boolean markOrderPaid(String outTradeNo) {
        synchronized (store) {
            Store.Order o = order(outTradeNo);
            if (o.status != Store.PAY_WAITING) return false;
            o.status = Store.PAY_SUCCESS;
            api.fulfil(o);
            return true;
        }
    }

    public boolean markOrderFailed(String outTradeNo) {
        synchronized (store) {
            Store.Order o = order(outTradeNo);
            if (o.status != Store.PAY_WAITING) return false;
            o.status = Store.PAY_FAIL;
            return true;
        }
    }

    /** Makes the user's access tokens expired, so the next call answers code 10. */
    public void expireAccessTokens(String uid) {
        synchronized (store) {
            for (Store.Token t : store.byAccess.values()) if (t.uid.equals(uid)) t.expiresAt = 0;
        }
    }

    /** Revokes the user's access tokens, so the next call answers code 11. */
    public void revokeTokens(String uid) {
        synchronized (store) {
            store.revokeTokens(uid);
        }
    }

    public boolean isOnline(String uid) {
        synchronized (store) {
            return hub.isOnline(uid);
        }
    }

    /** Closes the user's WebSockets with a close frame, as the server does when it ends a session. */
    public void closeSockets(String uid) {
        synchronized (store) {
            hub.drop(uid);
        }
    }

    /** Sets the user's avatar (a storage key). */
    public void setAvatar(String uid, String avatar) {
        synchronized (store) {
            user(uid).avatar = avatar;
        }
    }

    /** Sends a raw frame to the user's open WebSockets; false if none is open. */
    public boolean sendFrame(String uid, String json) {
        synchronized (store) {
            return hub.send(uid, com.google.gson.JsonParser.parseString(json).getAsJsonObject());
        }
    }

    public byte[] object(String key) {
        synchronized (store) {
            Store.StoredObject o = store.objects.get(key);
            return o == null ? null : o.data.clone();
        }
    }

    public Set<String> objectKeys() {
        synchronized (store) {
            return new TreeSet<>(store.objects.keySet());
        }
    }

    /** Stores an object as an upload would, e.g. for a message sent with {@link #sayMedia}. */
    public void putObject(String key, byte[] data, String contentType) {
        synchronized (store) {
            Store.StoredObject o = new Store.StoredObject();
            o.data = data.clone();
            o.contentType = contentType;
            o.etag = Integer.toHexString(java.util.Arrays.hashCode(data));
            o.time = store.now();
            store.objects.put(key, o);
        }
    }

    /** Revokes the storage keys handed out so far: uploads signed with them are refused. */
    public void revokeStorageKeys() {
        synchronized (store) {
            store.ossKeys.clear();
        }
    }

    /** Reports made, as "reporterUid rtype themeId reportType reason". */
    public List<String> reports() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Report r : store.reports)
                out.add(r.uid + " " + r.rtype + " " + r.themeId + " " + r.reportType + " " + r.reason);
            return out;
        }
    }

    /** How many API requests to the path (such as "user/profile/social") have been answered. */
    public int handled(String path) {
        synchronized (store) {
            return handled.getOrDefault(path, 0);
        }
    }

    /** Answers the next API request to the path with this HTTP status and an error (code 1), leaving the data as it was. */
    public void failNext(String path, int httpStatus) {
        synchronized (store) {
            failing.put(path, httpStatus);
        }
    }

    /** Sum of the user's withdrawals, in fen. */
    public int withdrawn(String uid) {
        synchronized (store) {
            int sum = 0;
            for (Store.Withdrawal w : store.withdrawals) if (w.uid.equals(uid)) sum += w.amount;
            return sum;
        }
    }

    private Store.User user(String uid) {
        Store.User u = store.live(uid);
        if (u == null) throw new IllegalArgumentException("no such user: " + uid);
        return u;
    }

    private Store.Group group(String gid) {
        Store.Group g = store.groups.get(gid);
        if (g == null) throw new IllegalArgumentException("no such group: " + gid);
        return g;
    }

    private Store.Order order(String no) {
        Store.Order o = store.orders.get(no);
        if (o == null) throw new IllegalArgumentException("no such order: " + no);
        return o;
    }

    // ---- requests ----

    private MockResponse dispatch(RecordedRequest req) {
        HttpUrl url = req.getRequestUrl();
        String path = String.join("/", url.pathSegments()), method = req.getMethod();
        forget();
        if (path.equals("ws")) return hub.upgrade();
        // A path beginning with the bucket name loses it, so a PUT, GET or DELETE at
        // /conversation/key and at /key reach the same object; with a CNAME endpoint OSS keeps
        // that prefix as part of the key.
        String key = path.startsWith(BUCKET + "/") ? path.substring(BUCKET.length() + 1) : path;
        try {
            synchronized (store) {
                if (method.equals("PUT")) return dated(storage.put(store, req, key));
                if (method.equals("DELETE")) return dated(storage.delete(store, req, key));
                Store.StoredObject o = store.objects.get(key);
                // A GET or HEAD for a key with no object falls through to the page and API routing
                // below, unlike OSS, which answers 404 with a NoSuchKey error.
                if (o != null && (method.equals("GET") || method.equals("HEAD"))) return dated(Storage.get(o, method.equals("HEAD")));
                if (path.startsWith("page/") || path.equals("share")) return dated(page(path, url));
                store.expireRequests();
                Integer failed = failing.remove(path);
                int code = 0;
                String msg = "ok";
                JsonElement data;
                try {
                    if (failed != null) throw new Api.Fail(1, "服务器繁忙，请稍后再试");
                    data = api.route(path, api.new Call(req));
                    if (data == null) {
                        log(method + " /" + path + ": no such endpoint");
                        return dated(new MockResponse().setResponseCode(404).setBody(envelope(404, "not found", JsonNull.INSTANCE)));
                    }
                } catch (Api.Fail f) {
                    code = f.code;
                    msg = f.getMessage();
                    data = JsonNull.INSTANCE;
                }
                handled.merge(path, 1, Integer::sum);
                log(method + " /" + path + " -> " + (failed == null ? "" : "HTTP " + failed + ", failed as asked: ") + code + (code == 0 ? "" : " " + msg));
                return dated(new MockResponse().setResponseCode(failed == null ? 200 : failed).setHeader("Content-Type", "application/json; charset=utf-8")
                        .setBody(envelope(code, msg, data)));
            }
        } catch (RuntimeException e) {
            log(method + " /" + path + " failed: " + e);
            e.printStackTrace();
            return dated(new MockResponse().setResponseCode(500).setBody(envelope(500, String.valueOf(e), JsonNull.INSTANCE)));
        }
    }

    /** MockWebServer keeps every request for takeRequest(); nothing here reads them, so let them go. */
    private void forget() {
        try {
            while (http.takeRequest(0, TimeUnit.MILLISECONDS) != null) ;
            while (https.takeRequest(0, TimeUnit.MILLISECONDS) != null) ;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o.toString();
    }

    private MockResponse page(String path, HttpUrl url) {
        String title = switch (path) {
            case "page/protocol" -> "用户协议";
            case "page/privacy" -> "隐私政策";
            case "share" -> "会话";
            default -> null;
        };
        if (title == null) return new MockResponse().setResponseCode(404);
        String body = path.equals("share")
                ? "<p>用会话扫描二维码打开：" + url.queryParameter("share") + "</p>"
                : "<p>这是本地替代服务器提供的" + title + "页面，仅用于测试。</p>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(new Buffer().writeUtf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>"));
    }

    /** The Date header, in the form BaseInterceptor parses. */
    private static MockResponse dated(MockResponse r) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return r.setHeader("Date", f.format(new Date()));
    }

    static void log(String msg) {
        System.out.println("[stub-server] " + msg);
    }

    /** Runs the server alone until killed; the API and WebSocket port is the argument or -Dstub.port. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "0")));
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("Conversation stub server (in memory, loopback only)");
        System.out.println("  app.base_url  " + s.baseUrl());
        System.out.println("  socket_url    " + s.socketUrl());
        System.out.println("  vdomain       " + s.mediaDomain());
        System.out.println("  OSS endpoint  https://" + s.ossEndpoint() + "  bucket " + BUCKET);
        System.out.println("  trust store   " + s.trustStorePath() + " (PKCS12, password changeit)");
        System.out.println("SMS codes are printed here as [stub-server] SMS lines.");
        Thread.currentThread().join();
    }
}
