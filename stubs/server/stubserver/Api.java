/*
 * Answers the stub server's API paths from the shared Store. route() matches a path, and a handler
 * reads its parameters through Call, reads and changes Store's users, tokens, groups, friend
 * requests and money records, and returns the reply's data as JSON built with Hub.obj. Any refusal
 * is a thrown Fail with an error code and message, so a handler stops at its first failed check,
 * and changes made before that check stay. Handlers that affect other users then pass their uids
 * to hub (friendsChanged, groupPush, notice and the like). List endpoints page by PAGE with a
 * cursor parameter such as next, last_time, created_time or id.
 */
package stubserver;

import static stubserver.Hub.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The HTTP endpoints of constant/UrlConst and http/api: parameters come from the query string as
 * NetClient sends them (POST too), the user from the dialog-access-token header, and each answer
 * is the data part of the {code, msg, data} envelope, shaped as the beans in bean/ read it.
 */
final class Api {
    /**
     * Page size shared by the list endpoints: a cursor-paged list answers at most 20 items, so 45
     * matches come back as 20, 20 and 5 over three calls.
     */
    static final int PAGE = 20;

    /**
     * Unchecked, so a handler can throw it from any depth. code is the reply's error code and the
     * message is its text: 9 for a guest where an account is needed, 10 for an expired access
     * token, 11 for an unusable one, 8 for a failed refresh, 100 for an unknown user and 1 for
     * most other refusals.
     */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters (query string, plus a form body if any) and headers. */
    final class Call {
        final RecordedRequest req;
        /**
         * Filled once by the constructor. Values are kept untrimmed, and p() trims them on each
         * read.
         */
        final Map<String, String> params = new HashMap<>();

        Call(RecordedRequest req) {
            this.req = req;
            HttpUrl url = req.getRequestUrl();
            String type = req.getHeader("Content-Type");
            // Only a urlencoded form body is read. A JSON or multipart body adds nothing, so those
            // parameters must come in the query string.
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                // Reading a clone leaves the recorded body unread for whoever reads it next.
                // Putting a dummy URL in front lets HttpUrl decode the form fields with its
                // query-string rules.
                HttpUrl form = HttpUrl.get("http://x/?" + req.getBody().clone().readUtf8());
                for (String n : form.queryParameterNames()) params.put(n, form.queryParameter(n));
            }
            // Query values are put in last, so they overwrite form values of the same name. For a
            // name repeated within one source, queryParameter keeps the first value.
            for (String n : url.queryParameterNames()) params.put(n, url.queryParameter(n));
        }

        /**
         * An absent key reads as the empty string, so handlers test isEmpty() rather than null.
         * Use has() where an absent key must differ from an empty one, as profile() does so that
         * fields can be cleared.
         */
        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        /**
         * Parses the text as a double and truncates it, so "3.9" gives 3 and "1e2" gives 100.
         * Empty or non-numeric text gives def, while "NaN" gives 0 and huge values clamp to the
         * int range through the cast.
         */
        int i(String k, int def) {
            try { return p(k).isEmpty() ? def : (int) Double.parseDouble(p(k)); } catch (NumberFormatException e) { return def; }
        }

        /**
         * Parses as i() does, clamped to the long range. Used for millisecond cursors and
         * timestamps.
         */
        long l(String k, long def) {
            try { return p(k).isEmpty() ? def : (long) Double.parseDouble(p(k)); } catch (NumberFormatException e) { return def; }
        }

        /**
         * Gives null, never a default, for empty or non-numeric text, so locate() can tell that a
         * coordinate is missing. "NaN" passes through as NaN.
         */
        Double d(String k) {
            try { return p(k).isEmpty() ? null : Double.valueOf(p(k)); } catch (NumberFormatException e) { return null; }
        }

        /** The signed-in user, or null for a guest; a stale token is refused. */
        Store.User optUser() {
            // A missing or blank header means a guest, so only a non-blank token can make this
            // throw.
            String token = req.getHeader("dialog-access-token");
            if (token == null || token.isBlank()) return null;
            Store.Token t = store.byAccess.get(token);
            Store.User u = t == null ? null : store.live(t.uid);
            // An unknown or revoked token, or one whose user store.live no longer returns, fails
            // with 11 before expiry is checked. So a revoked token that has also expired still
            // answers 11.
            if (t == null || t.revoked || u == null) throw new Fail(11, "登录已失效，请重新登录");
            // expiresAt is compared with wall-clock milliseconds. refresh() zeroes it on the old
            // token, so calls still using that token fail here with code 10.
            if (System.currentTimeMillis() > t.expiresAt) throw new Fail(10, "登录已过期");
            return u;
        }

        /**
         * Turns the guest case into code 9. Token failures from optUser keep their own codes, 10
         * and 11.
         */
        Store.User user() {
            Store.User u = optUser();
            if (u == null) throw new Fail(9, "请先登录");
            return u;
        }

        Store.Group group() {
            // A missing gid reads as the empty string and is refused with code 1, like any unknown
            // one.
            Store.Group g = store.groups.get(p("gid"));
            if (g == null) throw new Fail(1, "会话不存在");
            return g;
        }
    }

    private final StubServer server;
    private final Store store;
    /**
     * Not set by the constructor. It must be assigned before route() serves any path that
     * notifies, or those calls end in a NullPointerException.
     */
    Hub hub;

    Api(StubServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** The data of a successful reply; throws Fail for an error reply, or returns null for no such path. */
    JsonElement route(String path, Call c) {
        // Paths are matched exactly as the case strings spell them. Each case either yields the
        // data or throws Fail, and the default case yields null for an unknown path.
        return switch (path) {
            // Reads no parameters and no token, so a guest can call it. The socket, media and page
            // addresses all come from server.
            case "base/soft/config" -> obj("timestamp", store.now(), "vdomain", server.mediaDomain(),
                    "socket_url", server.socketUrl(), "protocol", server.baseUrl() + "page/protocol",
                    "privacy", server.baseUrl() + "page/privacy");
            case "base/verify/code" -> sendCode(c);
            case "base/verify/check" -> {
                // The code is checked together with the given tel, so a code sent to another
                // number fails.
                if (!store.codeValid(c.p("tel"), c.p("code"))) throw new Fail(1, "验证码错误或已过期");
                yield ok();
            }
            // A guest gets one too: registration uploads the avatar before the account exists.
            case "base/upload/oss_token" -> ossToken(c.optUser());
            case "base/code/decode" -> decode(c.p("code"));
            case "user/register/check" -> {
                Store.User u = store.userByTel(c.p("tel"));
                // inited_pwd is 1 only for an existing account that has a password. An unknown
                // number gives 0 and 0; an account without a password gives 1 and 0.
                yield obj("is_exists", u == null ? 0 : 1, "inited_pwd", u != null && u.pwd != null ? 1 : 0);
            }
            case "user/register/done" -> register(c);
            case "user/login/pwd" -> {
                Store.User u = store.userByTel(c.p("tel"));
                // The checks run in this order, so an unknown number shows as code 100 before any
                // password test. p() trims, so spaces around the typed password are ignored.
                if (u == null) throw new Fail(100, "用户不存在");
                if (u.pwd == null) throw new Fail(1, "尚未设置密码，请用验证码登录");
                if (!u.pwd.equals(c.p("pwd"))) throw new Fail(1, "密码错误");
                yield login(u, c);
            }
            case "user/login/sms" -> {
                Store.User u = store.userByTel(c.p("tel"));
                if (u == null) throw new Fail(100, "用户不存在");
                // An unknown number fails with 100 before the code is checked, so even a valid
                // code for a number without an account gives 100.
                if (!store.codeValid(c.p("tel"), c.p("code"))) throw new Fail(1, "验证码错误或已过期");
                yield login(u, c);
            }
            case "user/login/auto" -> refresh(c);
            case "user/profile/pwd" -> setPassword(c);
            case "user/profile/detail" -> {
                Store.User u = c.user();
                // A position that was never reported is sent as 0 and 0, not left out.
                yield obj("profile", userInfo(u, true), "social", obj("discover_me", u.discoverMe,
                        "lat", u.lat == null ? 0 : u.lat, "lon", u.lon == null ? 0 : u.lon));
            }
            case "user/profile/home" -> home(c);
            case "user/profile/update" -> updateProfile(c);
            case "user/profile/social" -> {
                Store.User u = c.user();
                // Only the settings present in the call change. Any discover_me other than 0
                // becomes 1, so both 5 and non-numeric text give 1.
                if (c.has("discover_me")) u.discoverMe = c.i("discover_me", 1) == 0 ? 0 : 1;
                if (c.has("friend_me")) u.friendMe = price(c);
                yield ok();
            }
            case "user/profile/friend_me" -> {
                // price() refuses a missing, non-numeric or negative value with code 1. A price of
                // 0 is accepted.
                c.user().friendMe = price(c);
                yield ok();
            }
            case "user/profile/latlon" -> {
                Store.User u = c.user();
                // A missing or out-of-range position is ignored, and the call still answers ok.
                locate(u, c);
                yield ok();
            }
            case "user/profile/logout" -> {
                // user() has already found this header's token live and unexpired, so the lookup
                // below always finds it. Only this session's token is revoked; the user's other
                // tokens are not touched.
                c.user();
                store.byAccess.get(c.req.getHeader("dialog-access-token")).revoked = true;
                yield ok();
            }
            case "user/profile/remove" -> removeAccount(c);
            case "user/profile/report" -> {
                Store.Report r = new Store.Report();
                r.uid = c.user().uid;
                r.themeId = c.p("theme_id");
                r.rtype = c.i("rtype", 0);
                r.reportType = c.i("report_type", 0);
                r.reason = c.p("reason");
                r.time = store.now();
                // rtype 0 reports a user, whose uid must be one store.live returns. Any other
                // rtype reports a conversation, which only has to exist in groups.
                if (r.rtype == 0 ? store.live(r.themeId) == null : !store.groups.containsKey(r.themeId))
                    throw new Fail(1, "举报对象不存在");
                store.reports.add(r);
                yield ok();
            }
            case "user/profile/tel" -> changeTel(c);
            case "user/profile/capital" -> wallet(c.user());
            case "user/profile/ali_auth" -> {
                Store.User u = c.user();
                yield obj("authinfo", "apiname=com.alipay.account.auth&app_id=stub&method=alipay.open.auth.sdk.code.get"
                        + "&product_id=APP_FAST_LOGIN&scope=kuaijie&auth_type=AUTHACCOUNT&target_id=" + u.uid + "-" + store.hex(4));
            }
            case "user/profile/ali" -> {
                Store.User u = c.user();
                String code = c.p("auth_code");
                if (code.isEmpty()) throw new Fail(1, "授权失败");
                // Casting to long before Math.abs keeps Integer.MIN_VALUE positive. An int hash is
                // always below 10^12, so the modulo never cuts it, and %012d pads it to 12 digits.
                // The same auth code therefore always gives the same id: "a" hashes to 97, which
                // gives 2088000000000097 and the name suffix 0097.
                u.aliUid = "2088" + String.format("%012d", Math.abs((long) code.hashCode()) % 1_000_000_000_000L);
                u.aliUsername = "支付宝用户" + u.aliUid.substring(u.aliUid.length() - 4);
                u.aliAvatar = "";
                u.apTime = String.valueOf(store.now());
                yield ok();
            }
            case "user/profile/withdrawals" -> withdraw(c);
            case "user/capital/record" -> records(c);
            case "user/profile/pugs" -> myFootprints(c);
            case "user/contact/friend" -> friendList(c);
            case "user/contact/find" -> findContacts(c);
            case "user/contact/new" -> newFriends(c);
            case "user/contact/count" -> {
                Store.User me = c.user();
                int count = 0;
                String avatar = "";
                for (Store.FriendReq r : store.requests) {
                    // Counts waiting requests to me that user/contact/new has not yet marked seen.
                    // avatar ends as the sender's avatar of the last such request in list order,
                    // or empty if that sender is gone.
                    if (r.puid.equals(me.uid) && r.status == Store.REQ_WAITING && !r.seen) {
                        count++;
                        Store.User from = store.live(r.cuid);
                        avatar = from == null ? "" : from.avatar;
                    }
                }
                yield obj("count", count, "avatar", avatar);
            }
            case "user/contact/detail" -> {
                Store.User me = c.user();
                Store.FriendReq found = null;
                // The last request matching both uids wins, and only its requester or receiver can
                // find it. Anyone else gets the same code 1 as for a missing request.
                for (Store.FriendReq r : store.requests)
                    if (r.cuid.equals(c.p("cuid")) && r.puid.equals(c.p("puid"))
                            && (me.uid.equals(r.cuid) || me.uid.equals(r.puid))) found = r;
                if (found == null) throw new Fail(1, "没有这条好友申请");
                yield requestJson(found);
            }
            case "user/friend/distance" -> {
                Store.User me = c.user(), to = target(me, c.p("puid"));
                // need_pay is 1 beyond Store.FREE_DISTANCE. pay is the target's price and wallet
                // is the caller's balance, both in hundredths, as buy() shows them.
                double d = Store.distance(me, to);
                yield obj("distance", (float) d, "need_pay", d > Store.FREE_DISTANCE ? 1 : 0, "pay", to.friendMe, "wallet", me.wallet);
            }
            case "user/friend/apply" -> {
                Store.User me = c.user(), to = addable(me, c.p("puid"));
                // Free within 50 m, or when the user's number matched one in the requester's phone book.
                boolean phoneBook = c.p("mtype").equals("2") && store.phoneMatches.getOrDefault(me.uid, Set.of()).contains(to.uid);
                if (Store.distance(me, to) > Store.FREE_DISTANCE && !phoneBook) throw new Fail(1, "距离超过50米，需要付费添加");
                // A free request, with amount 0 and no trade number, unlike one filed through
                // fulfil() after buy().
                Store.FriendReq r = store.addRequest(me, to, c.p("mtype"), c.p("mfrom"), c.p("cc"), 0, null);
                requested(r);
                yield obj("id", r.id);
            }
            case "user/friend/verify" -> verify(c);
            case "user/friend/del" -> {
                Store.User me = c.user();
                // Only the other user's uid goes to hub.friendsChanged.
                if (!store.areFriends(me.uid, c.p("puid"))) throw new Fail(1, "对方不是你的好友");
                store.unfriend(me.uid, c.p("puid"));
                hub.friendsChanged(c.p("puid"));
                yield ok();
            }
            case "im/groups/create" -> createGroup(c);
            case "im/groups/update" -> updateGroup(c);
            case "im/groups/view" -> {
                Store.Group g = c.group();
                Store.User u = c.optUser();
                if (u != null) {
                    // A guest's view changes nothing. atype 1 also stamps the viewer's footprint
                    // with now, replacing any earlier time.
                    if (c.i("atype", 0) == 1) g.pugs.put(u.uid, store.now());
                    hub.view(u.uid, g.gid, c.i("atype", 0) == 1);
                }
                yield ok();
            }
            case "im/groups/detail" -> groupDetail(c);
            case "im/groups/simple" -> {
                Store.User u = c.optUser();
                JsonArray list = new JsonArray();
                // gid may list several ids, each trimmed. Unknown ids are skipped, and only an
                // all-unknown list fails, so "g1,nope" answers one entry. A guest or non-member
                // gets status 0, message_set 1 and top_time 0.
                for (String gid : c.p("gid").split(",")) {
                    Store.Group g = store.groups.get(gid.trim());
                    if (g == null) continue;
                    Store.Member m = u == null ? null : g.members.get(u.uid);
                    list.add(obj("group_info", groupJson(g, u == null ? null : u.uid), "member_info",
                            obj("status", m == null ? 0 : m.status, "message_set", m == null ? 1 : m.messageSet,
                                    "top_time", m == null ? 0 : m.topTime)));
                }
                if (list.isEmpty()) throw new Fail(1, "会话不存在");
                yield list;
            }
            case "im/groups/join" -> joinGroup(c);
            case "im/groups/leave" -> leaveGroup(c);
            case "im/groups/top_mset" -> {
                Store.User u = c.user();
                Store.Group g = c.group();
                // m is read before the membership check but used only after that check passes.
                Store.Member m = g.members.get(u.uid);
                if (!Store.isMember(g, u.uid)) throw new Fail(1, "你没有关注或加入该会话");
                // Types 1 and 3 mute and unmute through message_set; 2 pins with the current time
                // and 4 unpins. A missing or other type fails.
                switch (c.i("type", 0)) {
                    case 1 -> m.messageSet = 0;
                    case 3 -> m.messageSet = 1;
                    case 2 -> m.topTime = store.now();
                    case 4 -> m.topTime = 0;
                    default -> throw new Fail(1, "未知设置");
                }
                yield ok();
            }
            case "im/groups/members" -> {
                Store.Group g = c.group();
                // type 0 lists followers; any other or missing value lists joined members.
                int status = c.i("type", 1) == 0 ? Store.FOLLOW : Store.JOIN;
                long next = c.l("next", 0);
                List<Store.Member> ms = new ArrayList<>();
                // next is an exclusive created_time cursor in ascending order: pass the last
                // entry's created_time to get the next page. Members whose user store.live no
                // longer returns are left out.
                for (Store.Member m : g.members.values())
                    if (m.status == status && m.createdTime > next && store.live(m.uid) != null) ms.add(m);
                ms.sort(Comparator.comparingLong(m -> m.createdTime));
                JsonArray list = new JsonArray();
                for (Store.Member m : ms.subList(0, Math.min(PAGE, ms.size())))
                    list.add(memberJson(m.uid, m.status, m.createdTime));
                yield list;
            }
            case "im/groups/pugs" -> {
                Store.Group g = c.group();
                long next = c.l("next", 0);
                JsonArray list = new JsonArray();
                // sortedPugs gives newest first, so next is an exclusive upper bound on the
                // footprint time, and 0 starts at the newest.
                for (Map.Entry<String, Long> e : sortedPugs(g))
                    if ((next == 0 || e.getValue() < next) && list.size() < PAGE)
                        list.add(memberJson(e.getKey(), Store.status(g, e.getKey()), e.getValue()));
                yield list;
            }
            case "im/groups/msg" -> {
                Store.Group g = c.group();
                long last = c.l("last_time", 0);
                JsonArray list = new JsonArray();
                // Walks the list from its end, which is newest first when messages are appended in
                // time order. last_time is an exclusive upper bound, and 0 means the latest page.
                for (int i = g.messages.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                    Store.Message m = g.messages.get(i);
                    if (last == 0 || m.createdTime < last) list.add(messageJson(m));
                }
                yield obj("comments", list);
            }
            case "im/groups/footprint" -> {
                Store.User u = c.user();
                // is_delete defaults to 1. Any other value answers ok without touching footprints,
                // and short-circuiting skips c.group(), so even an unknown gid succeeds. Deleting
                // a footprint that isn't there fails with 1.
                if (c.i("is_delete", 1) == 1 && c.group().pugs.remove(u.uid) == null) throw new Fail(1, "没有这条足迹");
                yield ok();
            }
            case "im/groups/hot" -> hot(c);
            case "im/groups/lists" -> lists(c);
            case "order/product/buy" -> buy(c);
            case "order/product/check" -> {
                Store.User u = c.user();
                Store.Order o = store.orders.get(c.p("out_trade_no"));
                // Another user's order gets the same answer as a missing one.
                if (o == null || !o.uid.equals(u.uid)) throw new Fail(1, "订单不存在");
                yield obj("pay_status", o.status, "out_trade_no", o.outTradeNo);
            }
            // Null lets the caller tell an unknown path from a success with empty data, which is
            // what ok() gives.
            default -> null;
        };
    }

    static JsonObject ok() {
        return new JsonObject();
    }

    // ---- sign-up, sign-in, tokens ----

    private JsonElement sendCode(Call c) {
        String tel = c.p("tel");
        int ctype = c.i("ctype", 0);
        // After trimming, the number must be 5 to 15 digits and nothing else, so "+86..." or a
        // number with spaces fails.
        if (!tel.matches("\\d{5,15}")) throw new Fail(1, "手机号格式不正确");
        boolean exists = store.userByTel(tel) != null;
        // ctype 1 and 4 are for numbers without an account. Every other ctype needs an existing
        // account and fails with 100 otherwise.
        if ((ctype == 1 || ctype == 4) && exists) throw new Fail(1, "该手机号已注册");
        if (ctype != 1 && ctype != 4 && !exists) throw new Fail(100, "用户不存在");
        String code = store.newCode(tel, ctype, false);
        // No message is sent: the code only goes to StubServer.log, with area code 86 when none
        // was given.
        StubServer.log("SMS to +" + (c.p("area_code").isEmpty() ? "86" : c.p("area_code")) + " " + tel
                + ": your code is " + code + " (ctype " + ctype + ")");
        return ok();
    }

    private JsonElement register(Call c) {
        String tel = c.p("tel");
        // The taken-number check comes before the code check, so a registered number is refused
        // even with a wrong code.
        if (store.userByTel(tel) != null) throw new Fail(1, "该手机号已注册");
        if (!store.codeValid(tel, c.p("code"))) throw new Fail(1, "验证码错误或已过期");
        Store.User u = store.register(tel, c.p("area_code"));
        // profile() fills the sign-up fields. issueToken and loginInfo then sign the new account
        // in at once.
        profile(u, c);
        Store.Token t = store.issueToken(u);
        loginInfo(u, c);
        // The code that the next step (setting the password) proves itself with.
        return tokenJson(u, t, store.newCode(tel, 1, true));
    }

    private JsonElement login(Store.User u, Call c) {
        // Only register() hands out a follow-up code; a plain login sends an empty one.
        loginInfo(u, c);
        return tokenJson(u, store.issueToken(u), "");
    }

    private void loginInfo(Store.User u, Call c) {
        // Only the fields sent are overwritten, so a present but empty push_token clears the
        // stored one.
        if (c.has("push_token")) u.pushToken = c.p("push_token");
        if (c.has("brand")) u.brand = c.p("brand");
        if (c.has("device_info")) u.deviceInfo = c.p("device_info");
        locate(u, c);
    }

    private static void locate(Store.User u, Call c) {
        // Both lat and lon must parse, or the location_lat/location_lon pair is tried instead. If
        // one value of a pair is missing, the other is discarded.
        Double lat = c.d("lat"), lon = c.d("lon");
        if (lat == null || lon == null) {
            lat = c.d("location_lat");
            lon = c.d("location_lon");
        }
        // The position is stored only if both values are present and in range. lat 91 or lon -181
        // leaves the old position, and NaN fails both comparisons.
        if (lat != null && lon != null && Math.abs(lat) <= 90 && Math.abs(lon) <= 180) {
            u.lat = lat;
            u.lon = lon;
        }
    }

    private JsonElement refresh(Call c) {
        // String.valueOf turns a missing header into the text "null", which no token has. The
        // lookup then just misses instead of passing null to the map.
        Store.Token old = store.byRefresh.get(String.valueOf(c.req.getHeader("dialog-refresh-token")));
        Store.User u = old == null ? null : store.live(old.uid);
        // An unknown refresh token, a user store.live no longer returns, and an expired refresh
        // all give 8, and the old token is left as it was.
        if (u == null || System.currentTimeMillis() > old.refreshExpiresAt) throw new Fail(8, "登录已失效，请重新登录");
        // The old access token now answers 10 rather than 11, so a call still in flight with it
        // leads to another refresh instead of signing the user out.
        old.expiresAt = 0;
        // A refresh token works once: a second refresh with it misses and gets 8.
        store.byRefresh.remove(old.refresh);
        loginInfo(u, c);
        return tokenJson(u, store.issueToken(u), "");
    }

    static JsonObject tokenJson(Store.User u, Store.Token t, String code) {
        // expires_at is in the same epoch milliseconds that optUser compares against.
        return obj("code", code, "user", obj("ucode", u.ucode, "uid", u.uid),
                "token", obj("access_token", t.access, "expires_at", t.expiresAt, "refresh_token", t.refresh));
    }

    private JsonElement setPassword(Call c) {
        // Works signed in or as a guest. A guest names the account by ucode, as register()
        // returned it.
        Store.User u = c.optUser();
        if (u == null) u = store.userByUcode(c.p("ucode"));
        if (u == null) throw new Fail(100, "用户不存在");
        // tel must be the account's own, and the code must be valid for it, such as register()'s
        // follow-up code. The checks run in this order.
        if (!u.tel.equals(c.p("tel"))) throw new Fail(1, "手机号不匹配");
        if (!store.codeValid(u.tel, c.p("code"))) throw new Fail(1, "验证码错误或已过期");
        // Length is measured after trimming, so " 12345 " counts as 5 and fails.
        if (c.p("pwd").length() < 6) throw new Fail(1, "密码至少6位");
        u.pwd = c.p("pwd");
        return ok();
    }

    private JsonElement changeTel(Call c) {
        Store.User u = c.user();
        String tel = c.p("tel");
        Store.User other = store.userByTel(tel);
        // Submitting one's current number again is allowed, since other is then the caller.
        if (other != null && other != u) throw new Fail(1, "该手机号已被使用");
        if (u.pwd != null && !u.pwd.equals(c.p("pwd"))) throw new Fail(1, "密码错误");
        // The code must be valid for the new number. sendCode issues one for a number without an
        // account only under ctype 1 or 4.
        if (!store.codeValid(tel, c.p("code"))) throw new Fail(1, "验证码错误或已过期");
        u.tel = tel;
        // An empty area_code keeps the old one. updatedAt moves, so friendList sends the new
        // number to friends.
        if (!c.p("area_code").isEmpty()) u.areaCode = c.p("area_code");
        u.updatedAt = store.now();
        return ok();
    }

    private JsonElement removeAccount(Call c) {
        Store.User u = c.user();
        // Needs the account's own tel and then a valid code for it, checked in that order.
        if (!u.tel.equals(c.p("tel"))) throw new Fail(1, "手机号不匹配");
        if (!store.codeValid(u.tel, c.p("code"))) throw new Fail(1, "验证码错误或已过期");
        u.removed = true;
        store.revokeTokens(u.uid);
        // The friend uids are copied first because unfriend changes the map being iterated. Each
        // former friend's uid then goes to hub.friendsChanged.
        for (String f : new ArrayList<>(store.friends.getOrDefault(u.uid, Map.of()).keySet())) {
            store.unfriend(u.uid, f);
            hub.friendsChanged(f);
        }
        // Memberships are set to LEFT, not deleted. Messages, requests and footprints are kept.
        for (Store.Group g : store.groups.values()) {
            Store.Member m = g.members.get(u.uid);
            if (m != null) m.status = Store.LEFT;
        }
        hub.drop(u.uid);
        return ok();
    }

    // ---- profile ----

    private void profile(Store.User u, Call c) {
        // nickname only takes a non-empty value, while job, about, avatar and birthday can be
        // cleared by sending them empty. msex only needs to be present; non-numeric text is read
        // as 0.
        if (c.has("msex")) u.msex = c.i("msex", 0);
        if (!c.p("nickname").isEmpty()) u.nickname = c.p("nickname");
        if (c.has("job")) u.job = c.p("job");
        if (c.has("about")) u.about = c.p("about");
        if (c.has("avatar")) u.avatar = c.p("avatar");
        if (c.has("birthday")) u.birthday = c.p("birthday");
        // updatedAt moves even when nothing changed, and friendList then sends this user to every
        // friend again.
        u.updatedAt = store.now();
    }

    private JsonElement updateProfile(Call c) {
        Store.User u = c.user();
        profile(u, c);
        // Private chats copy profile data. In a chat linked to this user, gname and avatar follow
        // the new profile; in one this user created, link_gname does. groupJson relies on both to
        // show each side the other's name.
        for (Store.Group g : store.groups.values()) {
            if (g.gtype != Store.GTYPE_PRIVATE) continue;
            if (u.uid.equals(g.linkId)) {
                g.gname = u.nickname;
                g.avatar = u.avatar;
            }
            if (u.uid.equals(g.uid)) g.linkGname = u.nickname;
        }
        return ok();
    }

    private static int price(Call c) {
        // A missing or non-numeric value reads as -1 and fails. The value is in hundredths, so 150
        // is shown by buy() as 1.50.
        int fen = c.i("friend_me", -1);
        if (fen < 0) throw new Fail(1, "金额不正确");
        return fen;
    }

    private JsonElement home(Call c) {
        Store.User me = c.optUser();
        String uid = c.p("scan_uid");
        // An empty scan_uid means the caller's own page when signed in.
        Store.User u = uid.isEmpty() && me != null ? me : store.live(uid);
        if (u == null) throw new Fail(100, "用户不存在");
        Store.Group g = me == null ? null : store.privateGroup(me.uid, u.uid);
        // Contact details are included only for oneself. group_info is the private chat between
        // the caller and this user, and is null for a guest.
        return obj("member", userInfo(u, u == me), "qr", userQr(u),
                "group_info", g == null ? null : groupJson(g, me.uid));
    }

    JsonObject userInfo(Store.User u, boolean self) {
        // tel and area_code are left null unless self is true.
        return obj("uid", u.uid, "tel", self ? u.tel : null, "area_code", self ? u.areaCode : null,
                "msex", u.msex, "avatar", u.avatar, "birthday", u.birthday, "job", u.job,
                "nickname", u.nickname, "about", u.about, "friend_me", u.friendMe, "qr", userQr(u));
    }

    private String userQr(Store.User u) {
        // decode() later looks this share code up in store.shareCodes as a {type, id} pair.
        return server.baseUrl() + "share?share=" + store.shareCode("user", u.uid);
    }

    private JsonElement decode(String code) {
        String[] s = store.shareCodes.get(code);
        if (s == null) throw new Fail(1, "无效的二维码");
        String sim;
        // Any type other than "user" is treated as a group id. sim is the target's current name,
        // and a target that is gone fails.
        if (s[0].equals("user")) {
            Store.User u = store.live(s[1]);
            if (u == null) throw new Fail(100, "用户不存在");
            sim = u.nickname;
        } else {
            Store.Group g = store.groups.get(s[1]);
            if (g == null) throw new Fail(1, "会话不存在");
            sim = g.gname;
        }
        return obj("decode", obj("type", s[0], "id", s[1], "sim", sim), "goto", server.baseUrl() + "share?share=" + code);
    }

    // ---- friends ----

    private Store.User target(Store.User me, String uid) {
        Store.User to = store.live(uid);
        // Fails with 100 for a uid store.live doesn't return, and with 1 when the target is the
        // caller.
        if (to == null) throw new Fail(100, "用户不存在");
        if (to == me) throw new Fail(1, "不能添加自己为好友");
        return to;
    }

    Store.User addable(Store.User me, String uid) {
        // Used by apply and buy, so an existing friendship is refused before any money moves.
        Store.User to = target(me, uid);
        if (store.areFriends(me.uid, to.uid)) throw new Fail(1, "你们已经是好友了");
        return to;
    }

    /** Tells the receiver of a new request about it. */
    void requested(Store.FriendReq r) {
        Store.User from = store.live(r.cuid);
        // The receiver gets a notice with no gid, then a friend-list change.
        hub.friendNotice(r.puid, from, r, null);
        hub.friendsChanged(r.puid);
    }

    private JsonElement verify(Call c) {
        Store.User me = c.user();
        Store.FriendReq r = null;
        // With duplicate ids the last one wins. Only its receiver may answer it, and only while it
        // is still waiting.
        for (Store.FriendReq x : store.requests) if (x.id.equals(c.p("id"))) r = x;
        if (r == null || !r.puid.equals(me.uid)) throw new Fail(1, "好友申请不存在");
        if (r.status != Store.REQ_WAITING) throw new Fail(1, r.status == Store.REQ_OUTDATE ? "好友申请已过期" : "好友申请已处理");
        Store.User from = store.live(r.cuid);
        if (from == null) throw new Fail(100, "用户不存在");
        // vtype 3 accepts and 2 refuses. Any other value fails after the checks above and changes
        // nothing.
        switch (c.i("vtype", 0)) {
            case 3 -> {
                r.status = Store.REQ_RECEIVED;
                Store.Group g = store.makeFriends(from, me);
                // A paid request's amount is credited to the accepter, not back to the payer.
                if (r.amount > 0) store.credit(me, r.amount, from.uid, "%s添加你为好友", 0);
                hub.friendNotice(from.uid, me, r, g.gid);
                // The chat's newest message is pushed to both users, so the group makeFriends
                // returns must hold at least one message.
                Store.Message m = g.messages.get(g.messages.size() - 1);
                for (Store.User u : List.of(from, me)) {
                    hub.friendsChanged(u.uid);
                    hub.groupPush(u.uid, g, m, me);
                }
            }
            case 2 -> {
                r.status = Store.REQ_REFUSED;
                // Refusing leaves the two users unconnected. The requester is refunded through
                // store.refund and then gets a notice.
                store.refund(r, "%s拒绝了你的好友申请，退回");
                hub.friendNotice(from.uid, me, r, null);
            }
            default -> throw new Fail(1, "未知操作");
        }
        return ok();
    }

    private JsonElement friendList(Call c) {
        Store.User me = c.user();
        // updated_at is an exclusive lower bound on the later of the friendship time and the
        // friend's profile updatedAt. With since 100, a friendship at 90 and a profile edit at
        // 120, the friend is sent with 120.
        long since = c.l("updated_at", 0);
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : store.friends.getOrDefault(me.uid, Map.of()).entrySet()) {
            Store.User f = store.live(e.getKey());
            long updated = f == null ? 0 : Math.max(e.getValue(), f.updatedAt);
            if (f == null || updated <= since) continue;
            list.add(obj("uid", f.uid, "nickname", f.nickname, "avatar", f.avatar, "tel", f.tel, "type", 3,
                    "friend", 1, "status", 1, "registered", 1, "updated_at", updated));
        }
        // Sorted ascending, so the client can send the last updated_at back as its next since.
        // Friends that store.live no longer returns are never listed.
        list.sort(Comparator.comparingLong(o -> o.get("updated_at").getAsLong()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private JsonElement findContacts(Call c) {
        Store.User me = c.user();
        JsonArray out = new JsonArray();
        // One entry per non-empty number, in input order. A number with no account comes back with
        // registered 0.
        for (String tel : c.p("phone").split(",")) {
            tel = tel.trim();
            if (tel.isEmpty()) continue;
            Store.User u = store.userByTel(tel);
            // An account is revealed only if it is discoverable or already a friend; otherwise it
            // looks like an unknown number.
            boolean shown = u != null && (u.discoverMe == 1 || store.areFriends(me.uid, u.uid));
            // Remembers revealed matches other than oneself, which makes a later apply with mtype
            // 2 to them free.
            if (shown && u != me) store.phoneMatches.computeIfAbsent(me.uid, k -> new HashSet<>()).add(u.uid);
            out.add(obj("tel", tel, "type", 2, "registered", shown ? 1 : 0,
                    "friend", shown && store.areFriends(me.uid, u.uid) ? 1 : 0,
                    "uid", shown ? u.uid : "", "nickname", shown ? u.nickname : "", "avatar", shown ? u.avatar : ""));
        }
        return out;
    }

    private JsonElement newFriends(Call c) {
        Store.User me = c.user();
        long before = c.l("created_time", 0);
        JsonArray out = new JsonArray();
        // Lists requests in both directions, newest first by list position. created_time is an
        // exclusive upper bound, and 0 gives the newest page.
        for (int i = store.requests.size() - 1; i >= 0 && out.size() < PAGE; i--) {
            Store.FriendReq r = store.requests.get(i);
            if (!r.cuid.equals(me.uid) && !r.puid.equals(me.uid)) continue;
            if (before > 0 && r.createdTime >= before) continue;
            // Listing marks requests to me as seen, which takes them out of user/contact/count.
            if (r.puid.equals(me.uid)) r.seen = true;
            out.add(requestJson(r));
        }
        return out;
    }

    private JsonObject requestJson(Store.FriendReq r) {
        // Reads users directly, so requests involving accounts store.live no longer returns still
        // show their names.
        Store.User from = store.users.get(r.cuid), to = store.users.get(r.puid);
        // The app shows mtype and mfrom as words ("来自会话\"name\""): the way the request came,
        // and the conversation's name for one sent from a conversation.
        String mtype = switch (r.mtype) {
            case "0" -> "会话";
            case "1" -> "名片";
            case "2" -> "通讯录";
            default -> r.mtype;
        };
        Store.Group conv = r.mtype.equals("0") ? store.groups.get(r.mfrom) : null;
        // For a conversation request this is the group's current name, or empty if the group is
        // gone. mtype 1 and 2 give empty, and any other mtype keeps the stored mfrom.
        String mfrom = conv != null ? conv.gname : r.mtype.matches("[012]") ? "" : r.mfrom;
        return obj("id", r.id, "cuid", r.cuid, "puid", r.puid, "cstatus", r.status, "mfrom", mfrom,
                "mtype", mtype, "cc", r.cc, "flow_id", r.flowId, "created_time", r.createdTime,
                "nickname", to.nickname, "avatar", to.avatar, "amount", r.amount,
                "cnikename", from.nickname, "cavatar", from.avatar);
    }

    // ---- wallet, orders ----

    private JsonElement wallet(Store.User u) {
        // amount is the wallet balance in hundredths. The ali fields stay null until
        // user/profile/ali binds an account.
        return obj("uid", u.uid, "openid", "", "amount", u.wallet, "ap_time", u.apTime,
                "ali_uid", u.aliUid, "ali_username", u.aliUsername, "ali_avatar", u.aliAvatar);
    }

    private JsonElement withdraw(Call c) {
        Store.User u = c.user();
        int amount = c.i("amount", 0);
        // Checks run in this order: an Alipay binding, a positive amount, then enough balance.
        if (u.aliUid == null) throw new Fail(1, "请先绑定支付宝");
        if (amount <= 0) throw new Fail(1, "提现金额不正确");
        if (amount > u.wallet) throw new Fail(1, "余额不足");
        // The balance is debited at once and a Withdrawal is filed; nothing else pays out here.
        store.debit(u, amount, u.uid, "提现到支付宝账户 %s", 100);
        Store.Withdrawal w = new Store.Withdrawal();
        w.id = store.hex(6);
        w.uid = u.uid;
        w.aliUid = u.aliUid;
        w.amount = amount;
        w.time = store.now();
        store.withdrawals.add(w);
        return obj("id", w.id);
    }

    private JsonElement records(Call c) {
        Store.User u = c.user();
        String after = c.p("id");
        // id is a cursor: this user's entries are skipped up to and including the one with that
        // id. With this user's ids newest to oldest r5, r4, r3 and id=r4, the answer starts at r3.
        // An id not among this user's records gives an empty list.
        boolean take = after.isEmpty();
        JsonArray list = new JsonArray();
        for (int i = store.records.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            Store.CashRec r = store.records.get(i);
            if (!r.uid.equals(u.uid)) continue;
            if (take) {
                Store.User other = store.users.get(r.otherUid);
                // An own-uid entry with ftarget 100, such as externalPayment's record for a target
                // that is gone, shows the bound Alipay name. Other entries show the other user's
                // current nickname.
                String name = r.ftarget == 100 && r.otherUid.equals(u.uid) && u.aliUsername != null
                        ? u.aliUsername : other == null ? "" : other.nickname;
                list.add(obj("id", r.id, "avatar", other == null ? "" : other.avatar, "uid", r.otherUid,
                        "nickname", name, "msg", r.msg, "time", r.time, "ftype", r.ftype, "ftarget", r.ftarget, "amount", r.amount));
            }
            if (r.id.equals(after)) take = true;
        }
        return obj("record", list);
    }

    private JsonElement buy(Call c) {
        Store.User me = c.user();
        // Only product 1, paying to send a friend request, exists.
        if (c.i("product_id", 0) != 1) throw new Fail(1, "商品不存在");
        JsonObject mix;
        try {
            mix = JsonParser.parseString(c.p("mixdata")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(1, "参数错误");
        }
        // mixdata names the target as mixid, plus the request's mtype, mfrom and cc. fulfil()
        // reads them again from the stored copy.
        Store.User to = addable(me, Hub.str(mix, "mixid"));
        // money defaults to the target's price and may exceed it. pay_type defaults to 100.
        int money = c.i("money", to.friendMe), payType = c.i("pay_type", 100);
        // Locale.US keeps a dot as the decimal mark, so a price of 150 reads as 1.50 in the
        // message.
        if (money < to.friendMe) throw new Fail(1, String.format(Locale.US, "金额不能低于%.2f元", to.friendMe / 100.0));
        // A short wallet is refused before any order exists.
        if (payType == 0 && me.wallet < money) throw new Fail(1, "钱包余额不足");
        Store.Order o = store.newOrder(me);
        o.productId = 1;
        o.payType = payType;
        o.money = money;
        o.useWallet = c.i("use_wallet", 0);
        o.mixdata = mix.toString();
        JsonObject ali = null;
        // pay_type 0 pays from the wallet and fulfils at once. pay_type 100 answers an
        // Alipay-style request and leaves the order's status as newOrder set it. Any other type
        // makes an order with no payment data.
        if (payType == 0) {
            store.debit(me, money, to.uid, "添加%s为好友", 0);
            o.moneyUseWallet = money;
            o.status = Store.PAY_SUCCESS;
            fulfil(o);
        } else if (payType == 100) {
            // total_amount has two decimals: money 150 gives 1.50.
            ali = obj("request", "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + obj("out_trade_no", o.outTradeNo, "total_amount", String.format(Locale.US, "%.2f", money / 100.0),
                    "subject", "添加好友", "product_code", "QUICK_MSECURITY_PAY"));
        }
        return obj("pay_type", payType, "pay_status", o.status, "out_trade_no", o.outTradeNo,
                "money", money, "money_use_wallet", o.moneyUseWallet, "ali", ali);
    }

    /** What a paid order buys: the friend request it carries. */
    void fulfil(Store.Order o) {
        JsonObject mix = JsonParser.parseString(o.mixdata).getAsJsonObject();
        Store.User me = store.live(o.uid), to = store.live(Hub.str(mix, "mixid"));
        // A buyer that store.live no longer returns gets nothing, not even the payment record.
        if (me == null) return;
        // A payment from outside the wallet first gets a record of that payment.
        if (o.payType != 0) store.records.add(externalPayment(me, o, to));
        // If the target is gone or already a friend, the money goes to the buyer's wallet, even
        // for an outside payment. A wallet payment is thus debited and then credited back.
        if (to == null || store.areFriends(me.uid, to.uid)) {
            store.credit(me, o.money, to == null ? me.uid : to.uid, "添加%s为好友未完成，退回", 0);
            return;
        }
        // Otherwise a paid request carrying the amount and trade number is filed and sent.
        // Accepting it then credits the receiver, and refusing it refunds the buyer.
        requested(store.addRequest(me, to, Hub.str(mix, "mtype"), Hub.str(mix, "mfrom"), Hub.str(mix, "cc"), o.money, o.outTradeNo));
    }

    private Store.CashRec externalPayment(Store.User me, Store.Order o, Store.User to) {
        Store.CashRec r = new Store.CashRec();
        r.id = store.hex(4);
        r.uid = me.uid;
        // The other side is the buyer when the target is gone; records() then shows this entry
        // under the Alipay name.
        r.otherUid = to == null ? me.uid : to.uid;
        r.msg = "支付宝支付：添加%s为好友";
        r.ftype = 1;
        r.ftarget = o.payType;
        r.amount = o.money;
        r.time = store.now();
        return r;
    }

    private JsonElement ossToken(Store.User u) {
        Store.Oss o = new Store.Oss();
        o.uid = u == null ? null : u.uid;
        o.accessKey = "STS." + store.hex(8);
        o.secret = store.hex(16);
        o.token = store.hex(24);
        // Valid for one hour, in epoch seconds: at 5_000_000 ms this gives 5_000 + 3_600 = 8_600.
        o.expiresAtSec = System.currentTimeMillis() / 1000 + 3600;
        // Kept under its access key; uid stays null for a guest's upload.
        store.ossKeys.put(o.accessKey, o);
        return obj("token", o.token, "access_key", o.accessKey, "access_secret", o.secret,
                "expiration", o.expiresAtSec, "endpoint", server.ossEndpoint(), "bucket", StubServer.BUCKET);
    }

    // ---- groups ----

    private List<Store.User> users(String csv, Store.User except) {
        List<Store.User> out = new ArrayList<>();
        for (String uid : csv.split(",")) {
            Store.User u = store.live(uid.trim());
            // Drops unknown uids, duplicates and except, and keeps the first-seen order.
            if (u != null && u != except && !out.contains(u)) out.add(u);
        }
        return out;
    }

    private JsonElement createGroup(Call c) {
        Store.User me = c.user();
        if (c.p("gname").isEmpty()) throw new Fail(1, "请填写会话名称");
        // gtype defaults to GTYPE_VIRTUAL; private chats only come from friendships.
        int gtype = c.i("gtype", Store.GTYPE_VIRTUAL);
        if (gtype == Store.GTYPE_PRIVATE) throw new Fail(1, "私聊会话由好友关系产生");
        Store.Group g = store.newGroup(me, gtype, c.p("gname"), c.p("avatar"));
        g.dtype = c.p("dtype");
        g.alevel = c.i("alevel", 0) == 1 ? 1 : 0;
        g.info = c.p("info");
        // The creator joins first, then each invitee. The single creation message is pushed to
        // invitees only, since the creator gets the group in this reply.
        store.join(g, me.uid, Store.JOIN);
        List<Store.User> invited = users(c.p("join_uids"), me);
        List<String> names = new ArrayList<>();
        for (Store.User u : invited) {
            store.join(g, u.uid, Store.JOIN);
            names.add(u.nickname);
        }
        Store.Message m = store.addMessage(g, null, 1, Store.content("c", me.nickname + "创建了会话",
                "op_uname", me.nickname, "target_unames", names));
        for (Store.User u : invited) hub.groupPush(u.uid, g, m, me);
        return groupJson(g, me.uid);
    }

    private JsonElement updateGroup(Call c) {
        Store.User me = c.user();
        Store.Group g = c.group();
        // Only the creator may edit a group, and never a private chat.
        if (!me.uid.equals(g.uid) || g.gtype == Store.GTYPE_PRIVATE) throw new Fail(1, "只有创建者可以修改会话");
        // gname and avatar ignore empty values, while dtype and info can be cleared. alevel
        // becomes 1 only for exactly 1.
        if (!c.p("gname").isEmpty()) g.gname = c.p("gname");
        if (!c.p("avatar").isEmpty()) g.avatar = c.p("avatar");
        if (c.has("dtype")) g.dtype = c.p("dtype");
        if (c.has("alevel")) g.alevel = c.i("alevel", 0) == 1 ? 1 : 0;
        if (c.has("info")) g.info = c.p("info");
        return groupJson(g, me.uid);
    }

    private JsonElement groupDetail(Call c) {
        Store.Group g = c.group();
        Store.User u = c.optUser();
        JsonObject user = null;
        // A signed-in viewer also gets their own info, with status 0 and message_set 1 when not a
        // member.
        if (u != null) {
            Store.Member m = g.members.get(u.uid);
            user = userInfo(u, false);
            user.addProperty("status", m == null ? 0 : m.status);
            user.addProperty("message_set", m == null ? 1 : m.messageSet);
        }
        // Previews hold at most 10 each, while the counts cover everyone: followers and members
        // oldest first, footprints newest first.
        JsonArray follow = people(g, Store.FOLLOW), join = people(g, Store.JOIN), pug = new JsonArray();
        List<Map.Entry<String, Long>> pugs = sortedPugs(g);
        // sortedPugs keeps only users store.live returns, so this lookup finds each of them.
        for (Map.Entry<String, Long> e : pugs.subList(0, Math.min(10, pugs.size()))) pug.add(userInfo(store.users.get(e.getKey()), false));
        return obj("group_info", groupJson(g, u == null ? null : u.uid), "user", user,
                "follow", first(follow, 10), "follow_count", follow.size(), "pug", pug, "pug_count", pugs.size(),
                "join", first(join, 10), "join_count", join.size(),
                "qr", server.baseUrl() + "share?share=" + store.shareCode("group", g.gid));
    }

    private JsonArray people(Store.Group g, int status) {
        List<Store.Member> ms = new ArrayList<>();
        // Keeps only members with this status whose user store.live still returns, oldest
        // membership first.
        for (Store.Member m : g.members.values()) if (m.status == status && store.live(m.uid) != null) ms.add(m);
        ms.sort(Comparator.comparingLong(m -> m.createdTime));
        JsonArray out = new JsonArray();
        for (Store.Member m : ms) {
            JsonObject o = userInfo(store.users.get(m.uid), false);
            o.addProperty("status", m.status);
            out.add(o);
        }
        return out;
    }

    private static JsonArray first(JsonArray a, int n) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(n, a.size()); i++) out.add(a.get(i));
        return out;
    }

    private List<Map.Entry<String, Long>> sortedPugs(Store.Group g) {
        List<Map.Entry<String, Long>> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : g.pugs.entrySet()) if (store.live(e.getKey()) != null) list.add(e);
        // Newest footprint first. Users store.live no longer returns are left out, which also
        // lowers pug_count.
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    private JsonElement joinGroup(Call c) {
        Store.User me = c.user();
        Store.Group g = c.group();
        if (g.gtype == Store.GTYPE_PRIVATE) throw new Fail(1, "私聊会话不能加入");
        // jtype 0 follows. A joined member is refused, and anyone else is set to follow through
        // store.join.
        if (c.i("jtype", 0) == 0) {
            if (Store.status(g, me.uid) == Store.JOIN) throw new Fail(1, "你已加入该会话");
            store.join(g, me.uid, Store.FOLLOW);
            return ok();
        }
        List<Store.User> who = users(c.p("join_uids"), null);
        // A join_uids that is empty, names only unknown uids, or names only the caller means the
        // caller is joining.
        boolean self = who.isEmpty() || who.size() == 1 && who.get(0) == me;
        if (self) {
            // alevel 1 refuses self-joins.
            if (g.alevel == 1) throw new Fail(1, "该会话需要邀请才能加入");
            store.join(g, me.uid, Store.JOIN);
            return ok();
        }
        // Inviting needs a joined inviter, and for alevel 1 the creator. The caller is dropped
        // from the list before the rest join.
        if (Store.status(g, me.uid) != Store.JOIN) throw new Fail(1, "只有会话成员可以邀请");
        if (g.alevel == 1 && !me.uid.equals(g.uid)) throw new Fail(1, "只有创建者可以邀请");
        who.remove(me);
        List<String> names = new ArrayList<>();
        for (Store.User u : who) {
            store.join(g, u.uid, Store.JOIN);
            names.add(u.nickname);
        }
        // One system message lists all invitees. Each invitee gets it pushed, plus a notice of
        // type 2.
        Store.Message m = store.addMessage(g, null, 3, Store.content("c", me.nickname + "邀请" + String.join("、", names) + "加入了会话",
                "op_uname", me.nickname, "target_unames", names));
        for (Store.User u : who) {
            hub.groupPush(u.uid, g, m, me);
            hub.notice(u.uid, 2, me, me.nickname + "邀请你加入了会话「" + g.gname + "」");
        }
        return ok();
    }

    private JsonElement leaveGroup(Call c) {
        Store.User me = c.user();
        Store.Group g = c.group();
        String leaver = c.p("leave_uid");
        // jtype 0 unfollows and needs FOLLOW status. Any other jtype means leaving or removing.
        if (c.i("jtype", 0) == 0) {
            if (Store.status(g, me.uid) != Store.FOLLOW) throw new Fail(1, "你没有关注该会话");
            g.members.get(me.uid).status = Store.FOLLOW_CANCEL;
            return ok();
        }
        // A leave_uid that is empty, 0 or one's own uid means leaving, which adds a system message
        // to the group.
        if (leaver.isEmpty() || leaver.equals("0") || leaver.equals(me.uid)) {
            if (Store.status(g, me.uid) != Store.JOIN) throw new Fail(1, "你不在该会话中");
            g.members.get(me.uid).status = Store.LEFT;
            store.addMessage(g, null, 3, Store.content("c", me.nickname + "退出了会话", "op_uname", me.nickname));
            return ok();
        }
        // Only the creator may remove someone else. The removed user gets a notice of type 3, but
        // the group gets no message.
        if (!me.uid.equals(g.uid)) throw new Fail(1, "只有创建者可以移除成员");
        if (Store.status(g, leaver) != Store.JOIN) throw new Fail(1, "对方不在该会话中");
        g.members.get(leaver).status = Store.LEFT;
        hub.notice(leaver, 3, me, me.nickname + "将你移出了会话「" + g.gname + "」");
        return ok();
    }

    private JsonElement hot(Call c) {
        String kname = c.p("kname").toLowerCase(Locale.ROOT), dtype = c.p("dtype");
        int page = Math.max(1, c.i("page", 1));
        List<Store.Group> list = new ArrayList<>();
        for (Store.Group g : store.groups.values()) {
            // Private chats never appear. kname matches the name plus info, ignoring case, so
            // "chat" finds "Night Chat".
            if (g.gtype == Store.GTYPE_PRIVATE || !kname.isEmpty() && !(g.gname + " " + g.info).toLowerCase(Locale.ROOT).contains(kname)) continue;
            if (!dtype.isEmpty() && !dtype.equals(g.dtype)) continue;
            list.add(g);
        }
        // Latest activity first. page starts at 1, and lower values count as 1.
        list.sort(Comparator.comparingLong((Store.Group g) -> g.lastMsgTime).reversed());
        Store.User u = c.optUser();
        // Both bounds clamp to the list size: page 2 is items 20 to 39, and a page past the end is
        // empty.
        return obj("list", groups(list.subList(Math.min(list.size(), (page - 1) * PAGE), Math.min(list.size(), page * PAGE)), u));
    }

    private JsonElement lists(Call c) {
        Store.User u = c.optUser();
        String mixid = c.p("mixid");
        // Lists the caller's own groups for dialog_home or an empty or 0 mixid, else mixid's
        // groups. A guest asking for its own groups gets an empty list.
        String who = c.p("ltype").equals("dialog_home") || mixid.isEmpty() || mixid.equals("0")
                ? (u == null ? null : u.uid) : mixid;
        long before = c.l("last_time", 0);
        // Joined groups only, created before last_time when that is set, sorted newest created
        // first.
        Predicate<Store.Group> pick = g -> who != null && Store.status(g, who) == Store.JOIN && (before == 0 || g.createdTime < before);
        List<Store.Group> list = new ArrayList<>();
        for (Store.Group g : store.groups.values()) if (pick.test(g)) list.add(g);
        list.sort(Comparator.comparingLong((Store.Group g) -> g.createdTime).reversed());
        return obj("list", groups(list.subList(0, Math.min(PAGE, list.size())), u));
    }

    private JsonArray groups(List<Store.Group> list, Store.User u) {
        JsonArray out = new JsonArray();
        for (Store.Group g : list) out.add(groupJson(g, u == null ? null : u.uid));
        return out;
    }

    private JsonElement myFootprints(Call c) {
        Store.User u = c.user();
        long next = c.l("next", 0);
        List<JsonObject> list = new ArrayList<>();
        for (Store.Group g : store.groups.values()) {
            // The caller's footprint in every group, newest first, with next as an exclusive upper
            // bound.
            Long t = g.pugs.get(u.uid);
            if (t != null && (next == 0 || t < next))
                list.add(obj("uid", u.uid, "gid", g.gid, "gname", g.gname, "gtype", g.gtype, "created_time", t,
                        "avatar", g.avatar, "info", g.info));
        }
        list.sort((a, b) -> Long.compare(b.get("created_time").getAsLong(), a.get("created_time").getAsLong()));
        JsonArray out = new JsonArray();
        list.stream().limit(PAGE).forEach(out::add);
        return out;
    }

    // ---- shapes the beans read ----

    /** bean/GroupBean as the given viewer sees it. */
    JsonObject groupJson(Store.Group g, String viewer) {
        // A guest or a viewer who is not a member has no Member, which leaves dnd at 0.
        Store.Member m = viewer == null ? null : g.members.get(viewer);
        Store.Message last = null;
        // Picks the last message whose ctype is 10000 or more, else the last message. ctypes 1,
        // 10001, 3 give 10001, while 1, 3 give 3.
        for (Store.Message x : g.messages) if (x.ctype >= 10000 || last == null || last.ctype < 10000) last = x;
        // A private chat's gname is the linked user's name and link_gname its creator's. The app
        // stores pushed and synced chats without their uid, and then shows link_gname: so each
        // viewer is sent the other user's name there (the creator gets gname).
        String linkGname = g.gtype == Store.GTYPE_PRIVATE && viewer != null && viewer.equals(g.uid) ? g.gname : g.linkGname;
        // hide is always 0, and dnd is 1 only for a member with message_set 0.
        return obj("gid", g.gid, "gname", g.gname, "gtype", g.gtype, "created_time", g.createdTime,
                "avatar", g.avatar, "last_msg_time", g.lastMsgTime, "link_gname", linkGname, "link_id", g.linkId,
                "alevel", g.alevel, "dnd", m != null && m.messageSet == 0 ? 1 : 0, "hide", 0, "uid", g.uid,
                "info", g.info, "dtype", g.dtype, "last_msg", last == null ? null : messageJson(last));
    }

    /** bean/MessageBean, with the sender's present name and avatar. */
    JsonObject messageJson(Store.Message m) {
        // Uses the sender's current name and avatar when users has the uid, else those stored on
        // the message.
        Store.User u = store.users.get(m.uid);
        return obj("id", m.id, "uid", m.uid, "ctype", m.ctype, "nickname", u == null ? m.nickname : u.nickname,
                "gid", m.gid, "created_time", m.createdTime, "avatar", u == null ? m.avatar : u.avatar,
                "content", m.content, "status", 3, "readStatus", 0);
    }

    /** bean/GroupMemberBean. */
    private JsonObject memberJson(String uid, int status, long time) {
        // users must hold uid; both callers pass only uids that store.live returned.
        Store.User u = store.users.get(uid);
        return obj("uid", uid, "status", status, "nickname", u.nickname, "avatar", u.avatar, "job", u.job, "created_time", time);
    }
}
