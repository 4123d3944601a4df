/*
 * Maps endpoint names to handlers that read and change the shared in-memory State, and returns
 * JSON or throws Fail with an HTTP-style status and message. The call method, the web-page builder
 * and the once-a-second lottery clock all lock on that State, so handlers, pages and draws never
 * interleave, and each request first sets the base address that relative links are resolved
 * against. Most handlers begin by resolving the caller from its access_token and, where needed,
 * the merchant from wid. Side effects such as friend requests, payments and draw results go to
 * users as Xmpp notices.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.Server.Ctx;
import stub.Server.Fail;
import stub.State.*;

/** The endpoints the app calls by name, each computed from the in-memory state. */
class Api {

    interface Handler {
        JSONObject handle(Ctx c) throws Exception;
    }

    private final State s;
    private final Xmpp xmpp;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Random random = new Random();
    private String base = "http://127.0.0.1/";

    Api(State s, Xmpp xmpp) {
        this.s = s;
        this.xmpp = xmpp;
        // account
        handlers.put("user_getCode", this::getCode);
        handlers.put("user_regVerify", c -> { checkCode("1", c.p("account"), c.p("verify_code"), false); return new JSONObject(); });
        handlers.put("user_reg", this::register);
        handlers.put("user_login", this::login);
        handlers.put("user_forgetPassword", this::forgetPassword);
        handlers.put("user_getInfoByPhone", c -> {
            User u = s.byPhone(c.p("phone"));
            if (u == null) throw new Fail(404, "该手机号未注册");
            return userJson(u, null, null);
        });
        handlers.put("user_allXiuShang", this::allMerchants);
        handlers.put("user_getXiuShang", c -> list(me(c).wids.stream().map(w -> merchantJson(s.merchants.get(w), me(c))).toArray()));
        handlers.put("user_setXiuShang", this::setMerchant);
        handlers.put("user_mine", this::mine);
        handlers.put("user_update", this::update);
        handlers.put("user_pushToken", c -> { User u = me(c); u.pushType = c.p("type"); u.pushToken = c.p("token"); return new JSONObject(); });
        handlers.put("user_feedback", c -> {
            if (c.p("content").isEmpty()) throw new Fail(400, "请输入反馈内容");
            s.feedback.add(new String[]{me(c).id, c.p("content"), String.valueOf(State.now())});
            System.out.println("FEEDBACK from " + me(c).id + ": " + c.p("content"));
            return new JSONObject();
        });
        handlers.put("user_checkUpdate", this::checkUpdate);
        handlers.put("app_release", this::release);
        handlers.put("user_redpaper", this::redPaper);
        handlers.put("user_getRedPacket", this::getRedPacket);
        handlers.put("user_bill", this::bills);
        // friends
        handlers.put("user_search", this::search);
        handlers.put("user_addFriend", this::addFriend);
        handlers.put("user_passFriend", this::passFriend);
        handlers.put("user_friend", c -> { User me = me(c); return list(me.friends.stream().map(id -> userJson(s.users.get(id), null, me)).toArray()); });
        handlers.put("user_delFriend", c -> {
            User me = me(c), o = user(c.p("user_id"));
            if (!me.friends.remove(o.id)) throw new Fail(400, "对方不是你的好友");
            o.friends.remove(me.id);
            return new JSONObject();
        });
        handlers.put("user_delFriendNotice", c -> {
            if (c.p("user_id").isEmpty()) me(c).requests.clear();
            else me(c).requests.remove(c.p("user_id"));
            return new JSONObject();
        });
        handlers.put("user_inform", c -> { // type 1: a user, 3: a friend-circle share; causes 1 to 4
            User me = me(c);
            String type = c.p("type"), id = c.p("inform_id"), cause = c.p("cause");
            if (!"1".equals(type) && !"3".equals(type) || !cause.matches("[1-4]")) throw new Fail(400, "举报参数错误");
            if ("1".equals(type) ? !s.users.containsKey(id) : !s.shares.containsKey(id)) throw new Fail(404, "举报对象不存在");
            s.reports.add(new String[]{me.id, type, id, cause});
            return new JSONObject();
        });
        handlers.put("user_blackList", c -> { User me = me(c); return list(me.blacklist.stream().map(id -> userJson(s.users.get(id), null, me)).toArray()); });
        handlers.put("user_delBlack", c -> {
            if (!me(c).blacklist.remove(c.p("user_id"))) throw new Fail(400, "该用户不在黑名单中");
            return new JSONObject();
        });
        // merchant group chat
        handlers.put("chat_msgList", this::msgList);
        handlers.put("chat_sendMsg", this::sendMsg);
        handlers.put("chat_memberList", c -> { Merchant m = member(c); return list(members(m).stream().map(u -> userJson(u, m, me(c))).toArray()); });
        handlers.put("chat_managerList", c -> { Merchant m = member(c); return list(m.admins.stream().map(id -> userJson(s.users.get(id), m, me(c))).toArray()); });
        handlers.put("chat_blackList", c -> { Merchant m = member(c); return list(m.banned.stream().map(id -> userJson(s.users.get(id), m, me(c))).toArray()); });
        handlers.put("chat_addManager", c -> manage(c, true, true));
        handlers.put("chat_delManager", c -> manage(c, true, false));
        handlers.put("chat_addBlack", c -> manage(c, false, true));
        handlers.put("chat_delBlack", c -> manage(c, false, false));
        handlers.put("chat_getSet", c -> { Merchant m = member(c); return new JSONObject().put("is_allowed", m.allowed).put("totaluser", String.valueOf(members(m).size())); });
        handlers.put("chat_set", c -> {
            Merchant m = member(c);
            if (role(m, me(c)) == 0) throw new Fail(403, "只有群主和管理员可以设置");
            m.allowed = "0".equals(c.p("is_allowed")) ? 0 : 1;
            return new JSONObject().put("is_allowed", m.allowed);
        });
        // lottery
        handlers.put("lottery_home", this::lotteryHome);
        handlers.put("lottery_getCode", this::lotteryGetCode);
        handlers.put("lottery_getLuckyNum", this::luckyNum);
        handlers.put("lottery_prizeDetail", c -> {
            Lottery l = lottery(c);
            JSONArray a = new JSONArray();
            for (Prize p : l.prizes) a.put(prizeJson(l, p));
            return new JSONObject().put("prizes", a);
        });
        handlers.put("lottery_goodsList", c -> list(merchant(c).goods.stream().map(g -> new JSONObject().put("id", g[0]).put("name", g[1])
                .put("price", g[2]).put("pic", url(g[3])).put("url", url("web/goods?id=" + g[0]))).toArray()));
        handlers.put("lottery_getVideoList", c -> list(s.videos.stream().map(v -> new JSONObject().put("title", v[0]).put("lecturer", v[1])
                .put("date", v[2]).put("pic", url(v[3])).put("url", url(v[4]))).toArray()));
        handlers.put("lottery_ad", c -> list(merchant(c).ads.stream().map(a -> new JSONObject().put("id", a[0]).put("name", a[1])
                .put("pic", url(a[2])).put("type", a[3]).put("data_id", a[4]).put("link", url("web/ad?id=" + a[0]))).toArray()));
        handlers.put("lottery_marquee", this::marquee);
        // pay and merchant center
        handlers.put("pay_qrcode", c -> {
            User u = me(c);
            if (u.orderCode == null || !"false".equals(c.p("is_refresh"))) u.orderCode = String.format("%06d%012d", Long.parseLong(u.id) % 1000000, Math.abs(random.nextLong()) % 1000000000000L);
            return new JSONObject().put("order_code", u.orderCode).put("coupon_url", url("web/coupon"));
        });
        handlers.put("pos_pay", this::posPay);
        handlers.put("test_newLottery", this::newRound);
        handlers.put("pay_orderQuery", this::orderQuery);
        handlers.put("center_index", this::centerIndex);
        handlers.put("center_recommend", c -> { Merchant m = merchant(c); return new JSONObject().put("img", new JSONArray().put(url(m.logo)).put(url(m.ads.get(0)[2])))
                .put("share_url", url("web/join?wid=" + m.wid + "&ref=" + me(c).id)).put("share_img", url(m.logo)).put("share_txt", "Join " + m.name); });
        handlers.put("center_join", c -> { Merchant m = merchant(c); return new JSONObject().put("img", new JSONArray().put(url(m.logo))).put("join_url", url("web/join?wid=" + m.wid)); });
        // friend circle
        handlers.put("friend_circle", this::circle);
        handlers.put("friend_home", this::homepage);
        handlers.put("friend_detail", c -> {
            Share sh = s.shares.get(c.p("share_id"));
            if (sh == null) return new JSONObject().put("is_delete", true);
            if (!visible(sh, me(c))) throw new Fail(403, "无权查看");
            return shareJson(sh, me(c)).put("is_delete", false);
        });
        handlers.put("friend_addShare", this::addShare);
        handlers.put("friend_doLike", this::like);
        handlers.put("friend_commentShare", this::comment);
        handlers.put("friend_delComment", this::delComment);
        handlers.put("friend_reward", this::reward);
        handlers.put("friend_delShare", c -> {
            Share sh = share(c);
            if (!sh.userId.equals(me(c).id)) throw new Fail(403, "只能删除自己的动态");
            s.shares.remove(sh.id);
            return new JSONObject();
        });
        handlers.put("friend_msgList", c -> {
            User me = me(c);
            me.fcSeen = State.now();
            List<FcMsg> l = new ArrayList<>(me.fcMsgs);
            Collections.reverse(l);
            return list(l.stream().map(m -> {
                User from = s.users.get(m.userId);
                Share sh = s.shares.get(m.shareId);
                return new JSONObject().put("id", m.id).put("user_id", m.userId).put("name", from.name).put("type", m.type).put("info", m.info)
                        .put("time", m.time).put("share_id", m.shareId).put("share_pic", sh == null || sh.pics.isEmpty() ? "" : sh.pics.get(0)[1])
                        .put("content", sh == null ? "" : sh.content);
            }).toArray());
        });
        handlers.put("friend_msgDel", c -> {
            User me = me(c);
            String id = c.p("share_notice_id");
            if (id.isEmpty()) me.fcMsgs.clear();
            else if (!me.fcMsgs.removeIf(m -> m.id.equals(id))) throw new Fail(404, "消息不存在");
            return new JSONObject();
        });
    }

    JSONObject call(String name, Ctx c) throws Exception {
        Handler h = handlers.get(name);
        if (h == null) throw new Fail(404, "unknown endpoint " + name);
        synchronized (s) {
            base = c.base;
            return h.handle(c);
        }
    }

    // ---------------------------------------------------------------- helpers

    private String url(String rel) {
        return rel == null || rel.isEmpty() || rel.startsWith("http") ? (rel == null ? "" : rel) : base + rel;
    }

    private static JSONObject list(Object[] items) {
        return new JSONObject().put("list", new JSONArray(items));
    }

    private User me(Ctx c) {
        User u = s.byToken(c.p("access_token"));
        if (u == null) throw new Fail(401, "请先登录");
        return u;
    }

    private User user(String id) {
        User u = s.users.get(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    /** The merchant the request names (the interceptor's wid), else the user's current one. */
    private Merchant merchant(Ctx c) {
        String wid = c.p("wid");
        if (wid.isEmpty() || "null".equals(wid)) wid = me(c).wid;
        Merchant m = s.merchants.get(wid);
        if (m == null) throw new Fail(404, "商家不存在");
        return m;
    }

    private Merchant member(Ctx c) {
        Merchant m = merchant(c);
        if (!me(c).wids.contains(m.wid)) throw new Fail(403, "你不是该商家的会员");
        return m;
    }

    private List<User> members(Merchant m) {
        List<User> l = new ArrayList<>();
        for (User u : s.users.values()) if (u.wids.contains(m.wid)) l.add(u);
        return l;
    }

    private static int role(Merchant m, User u) {
        return m == null ? 0 : u.id.equals(m.owner) ? 1 : m.admins.contains(u.id) ? 2 : 0;
    }

    private void join(User u, Merchant m) {
        u.wids.add(m.wid);
        if (m.owner == null) m.owner = u.id; // the first member keeps the group
    }

    private JSONObject userJson(User u, Merchant m, User viewer) {
        Merchant cur = s.merchants.get(u.wid);
        return new JSONObject().put("user_id", u.id).put("name", u.name).put("note_name", "").put("thumb_pic", url(u.thumbPic)).put("pic", url(u.pic))
                .put("phone", u.phone).put("sex", u.sex).put("province", u.province).put("city", u.city).put("cover", url(u.cover)).put("sign", u.sign)
                .put("wid", u.wid == null ? "" : u.wid).put("merchant_name", cur == null ? "" : cur.name).put("lev", cur == null ? "" : cur.lev)
                .put("role", role(m != null ? m : cur, u)).put("black", viewer != null && viewer.blacklist.contains(u.id));
    }

    /** Draws earned by paying since the last login go once into the card bag notice (card_type 1). */
    private JSONObject loginJson(User u) {
        Merchant m = s.merchants.get(u.wid);
        int earned = u.cardTimes;
        u.cardTimes = 0;
        return userJson(u, m, null).put("access_token", u.token).put("pass", u.pass).put("shopUrl", url("web/shop?wid=" + u.wid))
                .put("card_url", url("web/card")).put("card_times", earned).put("card_type", 1).put("go_card_bag", earned > 0);
    }

    private JSONObject merchantJson(Merchant m, User u) {
        return new JSONObject().put("wid", m.wid).put("name", m.name).put("logo", url(m.logo)).put("lev", m.lev).put("lot_id", m.lotId)
                .put("url", url("web/shop?wid=" + m.wid)).put("role", u == null ? 0 : role(m, u));
    }

    private static Map<String, String> attrs(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("kind", "notice");
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String time(long sec, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(sec * 1000));
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    private Bill bill(User u, String title, double amount, int type, boolean yb, String shname) {
        Bill b = new Bill();
        b.title = title; b.amount = amount; b.real = amount; b.type = type; b.yb = yb; b.time = State.now(); b.shname = shname;
        u.bills.add(b);
        if (yb) u.yb += type == 1 ? amount : -amount;
        return b;
    }

    // ---------------------------------------------------------------- account

    private JSONObject getCode(Ctx c) {
        String phone = c.p("phone"), type = c.p("type");
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        boolean known = s.byPhone(phone) != null;
        if ("1".equals(type) && known) throw new Fail(409, "该手机号已注册");
        if (!"1".equals(type) && !known) throw new Fail(404, "该手机号未注册");
        String[] old = s.smsCodes.get(type + ":" + phone);
        if (old != null && Long.parseLong(old[1]) - 540 > State.now()) throw new Fail(429, "验证码已发送，请稍后再试");
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(type + ":" + phone, new String[]{code, String.valueOf(State.now() + 600)});
        String sms = "SMS to " + phone + ": verification code " + code + " (type " + type + ", valid 10 minutes)";
        System.out.println(sms);
        try { // the phones' inbox, which tests read
            java.nio.file.Files.writeString(java.nio.file.Path.of(System.getProperty("sms.log", "target/sms.log")), sms + "\n",
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (java.io.IOException e) {
            System.out.println("sms.log: " + e);
        }
        return new JSONObject();
    }

    private void checkCode(String type, String phone, String code, boolean consume) {
        String[] sent = s.smsCodes.get(type + ":" + phone);
        if (sent == null || Long.parseLong(sent[1]) < State.now()) throw new Fail(410, "验证码已过期，请重新获取");
        if (!sent[0].equals(code)) throw new Fail(400, "验证码错误");
        if (consume) s.smsCodes.remove(type + ":" + phone);
    }

    private JSONObject register(Ctx c) {
        String phone = c.p("account");
        if (s.byPhone(phone) != null) throw new Fail(409, "该手机号已注册");
        checkCode("1", phone, c.p("verify_code"), false);
        if (c.p("pass").isEmpty()) throw new Fail(400, "请设置密码");
        if (c.p("name").isEmpty()) throw new Fail(400, "请输入昵称");
        Merchant m = s.merchants.get(c.p("wid"));
        if (m == null) throw new Fail(400, "请选择商家");
        String ref = c.p("recommend_phone");
        if (!ref.isEmpty() && !"null".equals(ref) && s.byPhone(ref) == null) throw new Fail(404, "邀请人不存在");
        checkCode("1", phone, c.p("verify_code"), true);
        User u = new User();
        u.id = s.newId(); u.phone = phone; u.pass = c.p("pass"); u.name = c.p("name");
        u.sex = parseInt(c.p("sex")); u.pic = c.p("pic"); u.thumbPic = c.p("thumb_pic");
        u.province = c.p("province"); u.city = c.p("city");
        u.referrer = ref.isEmpty() || "null".equals(ref) ? null : s.byPhone(ref).id;
        u.wid = m.wid;
        join(u, m);
        u.token = UUID.randomUUID().toString();
        s.users.put(u.id, u);
        bill(u, "新用户注册奖励", 10, 1, true, m.name);
        xmpp.register(u.id, u.pass);
        return loginJson(u);
    }

    private JSONObject login(Ctx c) {
        User u = s.byPhone(c.p("account"));
        if (u == null) throw new Fail(404, "该手机号未注册");
        if ("1".equals(c.p("type"))) checkCode("4", u.phone, c.p("verify_code"), true);
        else if (!u.pass.equals(c.p("pass"))) throw new Fail(403, "密码错误");
        u.token = UUID.randomUUID().toString();
        u.appVersion = parseInt(c.p("var"));
        String wid = c.p("wid");
        if (s.merchants.containsKey(wid) && u.wids.contains(wid)) u.wid = wid;
        return loginJson(u);
    }

    private JSONObject forgetPassword(Ctx c) {
        User u = s.byPhone(c.p("phone"));
        if (u == null) throw new Fail(404, "该手机号未注册");
        if (c.p("pass").isEmpty()) throw new Fail(400, "请设置密码");
        checkCode("2", u.phone, c.p("verify_code"), true);
        xmpp.changePassword(u.id, u.pass, c.p("pass"));
        u.pass = c.p("pass");
        u.token = null;
        return new JSONObject();
    }

    private JSONObject allMerchants(Ctx c) {
        User ref = s.byPhone(c.p("phone"));
        String kw = c.p("keyword").toLowerCase();
        List<Object> l = new ArrayList<>();
        for (Merchant m : s.merchants.values()) {
            if (ref != null && !ref.wids.contains(m.wid)) continue;
            if (!kw.isEmpty() && !m.name.toLowerCase().contains(kw)) continue;
            l.add(merchantJson(m, null));
        }
        return list(l.toArray());
    }

    private JSONObject setMerchant(Ctx c) {
        User u = me(c);
        Merchant m = s.merchants.get(c.p("select_wid"));
        if (m == null) throw new Fail(404, "商家不存在");
        join(u, m);
        u.wid = m.wid;
        return merchantJson(m, u);
    }

    private JSONObject update(Ctx c) {
        User u = me(c);
        for (String k : c.params.keySet()) {
            String v = c.p(k);
            switch (k) {
                case "name": if (v.isEmpty()) throw new Fail(400, "昵称不能为空"); u.name = v; break;
                case "sex": u.sex = parseInt(v); break;
                case "pic": u.pic = v; break;
                case "thumb_pic": u.thumbPic = v; break;
                case "province": u.province = v; break;
                case "city": u.city = v; break;
                case "cover": u.cover = v; break;
                case "sign": u.sign = v; break;
                default:
            }
        }
        return userJson(u, null, null);
    }

    private JSONObject mine(Ctx c) {
        User u = me(c);
        int team = 0, teamOrders = 0;
        for (User o : s.users.values()) if (u.id.equals(o.referrer)) { team++; teamOrders += o.deals.size(); }
        double spent = 0;
        for (Deal d : u.deals) spent += d.price;
        return new JSONObject().put("balance", money(u.money)).put("couponNum", String.valueOf(redPackets(u))).put("total_yb", money(u.yb))
                .put("total_amount", money(spent)).put("teamNum", String.valueOf(team)).put("teamOrder", String.valueOf(teamOrders)).put("fdNum", u.friends.size())
                .put("iscfo", role(s.merchants.get(u.wid), u) != 0).put("is_yg", 0).put("agentNum", 0).put("teacherNum", 0)
                .put("txUrl", url("web/bills")).put("shareUrl", url("web/join?wid=" + u.wid + "&ref=" + u.id)).put("addressUrl", url("web/address"))
                .put("adUrl", url("web/ads?wid=" + u.wid)).put("orderUrl", url("web/orders")).put("orderUrl1", url("web/orders?s=1")).put("orderUrl2", url("web/orders?s=2"))
                .put("orderUrl3", url("web/orders?s=3")).put("orderUrl4", url("web/orders?s=4")).put("teamUrl", url("web/team")).put("teamOrderUrl", url("web/team"))
                .put("fdUrl", url("web/team")).put("joinUrl", url("web/join?wid=" + u.wid)).put("shopUrl", url("web/shop?wid=" + u.wid)).put("card_url", url("web/card"));
    }

    private int redPackets(User u) {
        int n = 0;
        for (Merchant m : s.merchants.values()) for (Set<String> t : m.redTaken.values()) if (t.contains(u.id)) n++;
        return n;
    }

    /** The newest release: version code, then version name, title, content, apk url, mandatory ("1"), time. */
    private String[] release = {"1", "1.0", "", "", "", "0", String.valueOf(State.now())};

    /**
     * The user's app (its version code as sent at login; one that sent none is taken as the first release, 1) is offered
     * the newest release only when that was published with its apk.
     */
    private JSONObject checkUpdate(Ctx c) {
        int have = parseInt(c.params.getOrDefault("var", String.valueOf(me(c).appVersion)));
        String[] r = release;
        return new JSONObject().put("is_update", !r[4].isEmpty() && Math.max(have, 1) < parseInt(r[0])).put("is_important", "1".equals(r[5])).put("version", r[1])
                .put("title", r[2]).put("content", r[3]).put("url", r[4]).put("time", time(Long.parseLong(r[6]), "yyyy-MM-dd"));
    }

    /** The publisher's desk: the release apps compare with (code, name, the apk's uploaded url, title, content, must); an older code rolls back. */
    private JSONObject release(Ctx c) {
        int code = parseInt(c.p("code"));
        if (code <= 0) throw new Fail(400, "版本号错误");
        if (c.p("version").isEmpty() || c.p("url").isEmpty()) throw new Fail(400, "缺少版本名或安装包");
        release = new String[]{String.valueOf(code), c.p("version"), c.p("title"), c.p("content"), c.p("url"), c.p("must"), String.valueOf(State.now())};
        return new JSONObject().put("code", code);
    }

    private JSONObject redPaper(Ctx c) {
        User u = me(c);
        Merchant m = merchant(c);
        boolean left = m.redPackets.entrySet().stream()
                .anyMatch(e -> e.getValue()[1] > 0 && !m.redTaken.getOrDefault(e.getKey(), Set.of()).contains(u.id));
        List<String> l = left ? Arrays.asList(m.redTimes) : List.of(); // the merchant's five red-packet times, while it has packets the user can take
        JSONObject gift = new JSONObject().put("flag", !u.giftShown).put("total", 1).put("url", url("web/coupon"));
        u.giftShown = true;
        return new JSONObject().put("list", new JSONArray(l)).put("url", url("web/shop?wid=" + m.wid)).put("gift", gift);
    }

    private JSONObject getRedPacket(Ctx c) {
        User u = me(c);
        Merchant m = s.merchants.get(c.p("xid"));
        double[] p = m == null ? null : m.redPackets.get(c.p("pid"));
        if (p == null) throw new Fail(404, "红包不存在");
        Set<String> taken = m.redTaken.computeIfAbsent(c.p("pid"), k -> new HashSet<>());
        if (taken.contains(u.id)) return new JSONObject().put("has_get", true).put("yb", money(p[0]));
        if (p[1] <= 0) throw new Fail(410, "红包已领完");
        p[1]--;
        taken.add(u.id);
        bill(u, m.name + " 红包", p[0], 1, true, m.name);
        return new JSONObject().put("has_get", false).put("yb", money(p[0]));
    }

    private JSONObject bills(Ctx c) {
        User u = me(c);
        String month = c.p("date"), type = c.p("type");
        double[] tot = new double[4];
        List<Bill> l = new ArrayList<>();
        for (Bill b : u.bills) {
            if (!month.isEmpty() && !time(b.time, "yyyy-MM").equals(month)) continue;
            tot[(b.type == 1 ? 0 : 2) + (b.yb ? 0 : 1)] += b.amount;
            if (type.isEmpty() || "0".equals(type) || type.equals(String.valueOf(b.type))) l.add(b);
        }
        Collections.reverse(l);
        return page(c, l.stream().map(b -> new JSONObject().put("title", b.title).put("time", time(b.time, "yyyy-MM-dd HH:mm")).put("amount", money(b.amount))
                        .put("type", b.type).put("sk_type", b.skType).put("pay_type", b.payType).put("shname", b.shname).put("userdjq", "")
                        .put("real_amount", money(b.real)).put("is_yb", b.yb)).toArray())
                .put("totalSrYb", money(tot[0])).put("totalSrMoney", money(tot[1])).put("totalZcYb", money(tot[2])).put("totalZcMoney", money(tot[3]));
    }

    /** A page of 20 from "offset", with "hasmore" and the next "offset". */
    private static JSONObject page(Ctx c, Object[] all) {
        int from = Math.min(parseInt(c.p("offset")), all.length), size = c.p("size").isEmpty() ? 20 : Math.max(1, parseInt(c.p("size")));
        int to = Math.min(all.length, from + size);
        return new JSONObject().put("list", new JSONArray(Arrays.copyOfRange(all, from, to))).put("hasmore", to < all.length).put("offset", String.valueOf(to));
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- friends

    private JSONObject search(Ctx c) {
        User me = me(c);
        String kw = c.p("keywords");
        if (kw.isEmpty()) throw new Fail(400, "请输入手机号或昵称");
        List<Object> l = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u != me && (u.phone.equals(kw) || u.name.toLowerCase().contains(kw.toLowerCase()))) l.add(userJson(u, null, me));
        }
        return list(l.toArray());
    }

    private JSONObject addFriend(Ctx c) {
        User me = me(c), o = user(c.p("user_id"));
        if (o == me) throw new Fail(400, "不能添加自己为好友");
        if (me.friends.contains(o.id)) throw new Fail(409, "你们已经是好友了");
        if (o.blacklist.contains(me.id)) throw new Fail(403, "对方拒绝了你的好友请求");
        o.requests.put(me.id, me.wid);
        Merchant m = s.merchants.get(me.wid);
        JSONObject p = new JSONObject().put("wid", me.wid).put("bname", m == null ? "" : m.name).put("user_id", me.id).put("name", me.name).put("avatar", url(me.thumbPic));
        xmpp.noticeFrom(me.id, me.pass, o.id, me.name, attrs("type", "80", "params", p.toString()), null);
        return new JSONObject();
    }

    private JSONObject passFriend(Ctx c) {
        User me = me(c), o = user(c.p("user_id"));
        if (me.friends.contains(o.id)) throw new Fail(409, "你们已经是好友了");
        if (!me.requests.containsKey(o.id)) throw new Fail(404, "没有该好友请求");
        me.requests.remove(o.id);
        me.friends.add(o.id);
        o.friends.add(me.id);
        JSONObject p = new JSONObject().put("user_id", me.id).put("name", me.name).put("avatar", url(me.thumbPic));
        xmpp.noticeFrom(me.id, me.pass, o.id, me.name, attrs("type", "81", "params", p.toString()), null);
        return new JSONObject();
    }

    // ---------------------------------------------------------------- group chat

    private JSONObject msgJson(Msg m, Merchant mc) {
        User u = s.users.get(m.userId);
        return new JSONObject().put("msgid", String.valueOf(m.id)).put("user_id", m.userId).put("name", u.name).put("thumb_pic", url(u.thumbPic))
                .put("time", String.valueOf(m.time)).put("role", role(mc, u)).put("msg", new JSONObject(m.body));
    }

    private JSONObject msgList(Ctx c) {
        Merchant m = member(c);
        List<Msg> l = new ArrayList<>();
        long newId = parseInt(c.p("new_id")), oldId = parseInt(c.p("old_id"));
        if ("2".equals(c.p("type"))) {
            for (Msg x : m.msgs) if (x.id < oldId) l.add(x);
            l = l.subList(Math.max(0, l.size() - 20), l.size());
        } else if (newId == 0) {
            l = m.msgs.subList(Math.max(0, m.msgs.size() - 20), m.msgs.size());
        } else {
            for (Msg x : m.msgs) if (x.id > newId) l.add(x);
        }
        return list(l.stream().map(x -> msgJson(x, m)).toArray());
    }

    private JSONObject sendMsg(Ctx c) {
        User u = me(c);
        Merchant m = member(c);
        if (!mayPost(m, u)) throw new Fail(403, m.banned.contains(u.id) ? "你已被禁言" : "当前仅群主和管理员可以发言");
        JSONObject body;
        try {
            body = new JSONObject(c.p("msg"));
        } catch (Exception e) {
            throw new Fail(400, "消息格式错误");
        }
        int type = body.optInt("type");
        body.put("type", type);
        if (type == 1 && body.optString("content").trim().isEmpty() || type == 2 && body.optString("audiourl").isEmpty()
                || type == 3 && body.optString("picurl").isEmpty() || type < 1 || type > 3) throw new Fail(400, "消息内容为空");
        Msg x = new Msg();
        x.id = m.msgs.isEmpty() ? 1 : m.msgs.get(m.msgs.size() - 1).id + 1;
        x.time = State.now(); x.userId = u.id; x.body = body.toString();
        m.msgs.add(x);
        return msgJson(x, m);
    }

    /** A banned member may not post, nor a plain member while only the owner and admins may. */
    private static boolean mayPost(Merchant m, User u) {
        return !m.banned.contains(u.id) && (m.allowed != 0 || role(m, u) != 0);
    }

    private JSONObject manage(Ctx c, boolean admins, boolean add) {
        User me = me(c);
        Merchant m = member(c);
        int myRole = role(m, me);
        if (admins ? myRole != 1 : myRole == 0) throw new Fail(403, admins ? "只有群主可以设置管理员" : "只有群主和管理员可以禁言");
        List<String> ids = new ArrayList<>();
        for (String id : c.p("uids").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        if (ids.isEmpty()) throw new Fail(400, "请选择成员");
        for (String id : ids) {
            User u = user(id);
            if (!u.wids.contains(m.wid)) throw new Fail(400, u.name + " 不是本群成员");
            int r = role(m, u);
            if (add && (u == me || r == 1 || !admins && r == 2)) throw new Fail(403, "不能对 " + u.name + " 执行此操作");
        }
        Set<String> set = admins ? m.admins : m.banned;
        for (String id : ids) {
            if (add) set.add(id);
            else set.remove(id);
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- lottery

    private Lottery lottery(Ctx c) {
        String id = c.p("lot_id");
        Lottery l = s.lotteries.get(id.isEmpty() || id.startsWith("Tag_") ? merchant(c).lotId : id);
        if (l == null) throw new Fail(404, "活动不存在");
        return l;
    }

    private static int state(Lottery l) {
        long t = State.now();
        return t < l.begin ? 0 : t < l.end ? 1 : t < l.open || !l.drawn ? 2 : l.finished ? 4 : 3;
    }

    private static int times(Lottery l, User u) {
        return l.times.getOrDefault(u.id, 1);
    }

    private Prize prizeOf(Lottery l, String code) {
        for (Prize p : l.prizes) if (p.codes.contains(code) && (p.lev != 1 || l.revealed == 4)) return p;
        return null;
    }

    private JSONObject prizeJson(Lottery l, Prize p) {
        boolean open = l.drawn && p.open <= State.now();
        return new JSONObject().put("lev", p.lev).put("name", p.name).put("yb", money(p.yb)).put("num", p.num).put("is_open", open)
                .put("codes", l.drawn ? String.join(",", p.codes) : "").put("open_time", p.open);
    }

    private JSONObject lotJson(Lottery l, User u) {
        long t = State.now();
        JSONObject o = new JSONObject().put("lot_id", l.id).put("state", state(l)).put("get_code_begin", l.begin).put("get_code_end", l.end).put("open_time", l.open);
        JSONArray prizes = new JSONArray(), flags = new JSONArray(), lucky = new JSONArray();
        int cur = l.prizes.get(0).lev, opened = 0, total = 0;
        Set<String> seen = new HashSet<>();
        double pool = 0;
        for (Prize p : l.prizes) {
            prizes.put(prizeJson(l, p));
            total += p.num;
            pool += p.yb * p.num;
            if (l.drawn && p.open <= t && !p.codes.isEmpty()) {
                cur = p.lev;
                if (p.lev != 1 || l.revealed == 4) {
                    for (String code : p.codes) {
                        User w = s.users.get(l.codes.get(code));
                        if (w == null) continue;
                        opened++;
                        if (!seen.add(w.id)) continue;
                        lucky.put(new JSONObject().put("id", w.id).put("name", w.name).put("thumb_pic", url(w.thumbPic)));
                    }
                }
            }
        }
        for (int i = 0; i < 4; i++) flags.put(i < l.revealed ? 1 : 0);
        boolean hasCode = l.codes.containsValue(u.id);
        return o.put("prizes", prizes).put("lucky_open", flags).put("luck_user", lucky).put("cur_prize_lev", cur).put("luck_info_num", total)
                .put("luck_info_opened", opened).put("luck_open_done", l.revealed == 4).put("join_num", new HashSet<>(l.codes.values()).size())
                .put("times", times(l, u)).put("is_try", !l.tried.contains(u.id)).put("has_get_code", hasCode).put("is_lucky", u.id.equals(l.lucky))
                .put("open_yb", money(pool)).put("order_min_yb", money(l.orderMinYb)).put("detail", url("web/lottery?lot_id=" + l.id))
                .put("rule_url", url("web/rule?lot_id=" + l.id)).put("records", url("web/lottery?lot_id=" + l.id)).put("shop_url", url("web/shop?wid=" + l.wid))
                .put("card_url", url("web/card")).put("share_img", url("img/" + l.id)).put("share_txt", l.title).put("share_url", url("web/lottery?lot_id=" + l.id));
    }

    private JSONObject lotteryHome(Ctx c) {
        User u = me(c);
        Lottery l = lottery(c);
        Merchant m = s.merchants.get(l.wid);
        return new JSONObject().put("lot", lotJson(l, u)).put("role", role(m, u)).put("lev", m.lev).put("is_allowed", mayPost(m, u) ? 1 : 0)
                .put("redPaperUrl", url("web/shop?wid=" + m.wid)).put("shopUrl", url("web/shop?wid=" + m.wid)).put("tkShopUrl", url("web/shop"));
    }

    private JSONObject lotteryGetCode(Ctx c) {
        User u = me(c);
        Lottery l = lottery(c);
        Merchant m = s.merchants.get(l.wid);
        if (!u.wids.contains(l.wid)) throw new Fail(403, "你不是该商家的会员");
        if (state(l) == 1 && times(l, u) > 0 && l.codes.size() < 10000) {
            String code;
            do code = String.format("%04d", random.nextInt(10000)); while (l.codes.containsKey(code));
            l.codes.put(code, u.id);
            l.times.put(u.id, times(l, u) - 1);
            l.tried.add(u.id);
            if (l.lucky == null) {
                l.lucky = u.id;
                xmpp.notice(u.id, "抽奖通知", attrs("type", "40", "subtype", "3", "params", lotParams(l, m).toString()), null);
            }
        }
        JSONArray codes = new JSONArray();
        for (Map.Entry<String, String> e : l.codes.entrySet()) {
            if (!e.getValue().equals(u.id)) continue;
            Prize p = prizeOf(l, e.getKey());
            codes.put(new JSONObject().put("code", e.getKey()).put("win", p != null).put("name", p == null ? "" : p.name).put("yb", p == null ? "" : money(p.yb)));
        }
        return new JSONObject().put("codes", codes).put("times", times(l, u)).put("is_lucky", u.id.equals(l.lucky)).put("is_try", !l.tried.contains(u.id))
                .put("order_min_yb", money(l.orderMinYb)).put("share_img", url("img/" + l.id)).put("share_txt", l.title).put("share_url", url("web/lottery?lot_id=" + l.id));
    }

    /** The lucky ambassador stops the first-prize machine: the next digit is revealed at once. */
    private JSONObject luckyNum(Ctx c) {
        User u = me(c);
        Lottery l = lottery(c);
        if (!u.id.equals(l.lucky)) throw new Fail(403, "只有幸运大使可以开奖");
        Prize first = l.prizes.get(l.prizes.size() - 1);
        if (state(l) != 3 || first.open > State.now() || l.revealed >= 4) throw new Fail(400, "现在不能开奖");
        String digit = reveal(l);
        return new JSONObject().put("num", Integer.parseInt(digit)).put("seq", l.revealed - 1);
    }

    private JSONObject lotParams(Lottery l, Merchant m) {
        return new JSONObject().put("lot_id", l.id).put("wid", m.wid).put("bname", m.name).put("time", String.valueOf(State.now()))
                .put("get_time", time(l.begin, "HH:mm") + "-" + time(l.end, "HH:mm")).put("open_time", time(l.open, "MM-dd HH:mm"));
    }

    private void lotteryNotice(Collection<User> to, Lottery l, String subtype, JSONObject params) {
        for (User u : to) xmpp.notice(u.id, "抽奖通知", attrs("type", "40", "subtype", subtype, "params", params.toString()), null);
    }

    private String reveal(Lottery l) {
        Prize first = l.prizes.get(l.prizes.size() - 1);
        Merchant m = s.merchants.get(l.wid);
        String code = first.codes.get(0);
        String digit = code.substring(l.revealed, l.revealed + 1);
        l.revealed++;
        boolean done = l.revealed == 4;
        lotteryNotice(members(m), l, "8", lotParams(l, m).put("num", digit).put("seq", l.revealed - 1).put("has_done", done));
        if (done) award(l, first, "7");
        return digit;
    }

    /** Credits a prize's winners and tells every participant whether they won. */
    private void award(Lottery l, Prize p, String winSubtype) {
        Merchant m = s.merchants.get(l.wid);
        Set<String> winners = new HashSet<>();
        for (String code : p.codes) {
            User w = s.users.get(l.codes.get(code));
            if (w == null) continue;
            winners.add(w.id);
            bill(w, l.title + " " + p.name, p.yb, 1, true, m.name);
            lotteryNotice(List.of(w), l, winSubtype, lotParams(l, m).put("name", p.name).put("yb", money(p.yb)).put("code", code));
        }
        for (String id : new HashSet<>(l.codes.values())) {
            JSONObject r = lotParams(l, m).put("is_winner", winners.contains(id)).put("name", p.name).put("yb", money(p.yb));
            lotteryNotice(List.of(s.users.get(id)), l, "9", r);
        }
    }

    /** Runs each lottery through its schedule: numbers, draw, prize by prize, first prize digit by digit. */
    void startClock() {
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            try {
                synchronized (s) {
                    for (Lottery l : s.lotteries.values()) if (l.id.equals(s.merchants.get(l.wid).lotId)) tick(l); // a replaced round stops
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void tick(Lottery l) {
        long t = State.now();
        Merchant m = s.merchants.get(l.wid);
        if (t >= l.begin && l.announced.add(-1)) lotteryNotice(members(m), l, "1", lotParams(l, m));
        if (t >= l.end && l.announced.add(-2)) lotteryNotice(members(m), l, "6", lotParams(l, m));
        if (t >= l.open && !l.drawn) {
            List<String> pool = new ArrayList<>(l.codes.keySet());
            Collections.shuffle(pool, random);
            List<Prize> order = new ArrayList<>(l.prizes);
            Collections.reverse(order); // the first prize draws first
            for (Prize p : order) {
                if (p.lev == 1) {
                    p.codes.add(pool.isEmpty() ? String.format("%04d", random.nextInt(10000)) : pool.remove(0));
                } else {
                    while (p.codes.size() < p.num && !pool.isEmpty()) p.codes.add(pool.remove(0));
                }
            }
            long at = l.open; // prizes without winners are passed over in the opening schedule
            for (Prize p : l.prizes) {
                p.open = at;
                if (!p.codes.isEmpty()) at += 60;
            }
            l.drawn = true;
            System.out.println("LOTTERY " + l.id + " drawn: " + l.prizes.stream().map(p -> p.name + "=" + p.codes).toList());
            lotteryNotice(members(m), l, "2", lotParams(l, m));
        }
        if (!l.drawn) return;
        for (Prize p : l.prizes) {
            if (p.lev != 1 && p.open <= t && !p.codes.isEmpty() && l.announced.add(p.lev)) {
                award(l, p, "5");
                lotteryNotice(members(m), l, "10", lotParams(l, m));
            }
        }
        Prize first = l.prizes.get(l.prizes.size() - 1);
        if (first.open <= t && l.announced.add(1)) lotteryNotice(members(m), l, "10", lotParams(l, m));
        if (first.open <= t && l.revealed < 4 && t >= first.open + 10L * (l.revealed + 1)) reveal(l);
        if (l.revealed == 4 && !l.finished && t >= first.open + 70) {
            l.finished = true;
            lotteryNotice(members(m), l, "10", lotParams(l, m));
        }
    }

    /** Test-only (not called by the app): the merchant starts a new round whose numbers can be got for "get" seconds. */
    private JSONObject newRound(Ctx c) {
        Merchant m = s.merchants.get(c.p("wid"));
        if (m == null) throw new Fail(404, "商家不存在");
        Lottery l = s.newLottery(m, State.now(), Math.max(1, parseInt(c.p("get"))), 2);
        lotteryNotice(members(m), l, "12", lotParams(l, m));
        return new JSONObject().put("lot_id", l.id);
    }

    private JSONObject marquee(Ctx c) {
        Lottery l = lottery(c);
        List<Object> l2 = new ArrayList<>();
        for (Prize p : l.prizes) {
            if (!l.drawn || p.open > State.now() || p.lev == 1 && l.revealed < 4) continue;
            for (String code : p.codes) {
                User w = s.users.get(l.codes.get(code));
                if (w != null) l2.add(new JSONObject().put("content", w.name + " won " + p.name + " with " + code));
            }
        }
        List<String> codes = new ArrayList<>(l.codes.keySet());
        for (int i = codes.size() - 1; i >= 0 && i >= codes.size() - 10; i--) {
            l2.add(new JSONObject().put("content", s.users.get(l.codes.get(codes.get(i))).name + " got lucky number " + codes.get(i)));
        }
        return list(l2.toArray());
    }

    // ---------------------------------------------------------------- pay and center

    /** The merchant's till scanning a user's pay code (not called by the app). */
    private JSONObject posPay(Ctx c) {
        User u = null;
        for (User x : s.users.values()) if (c.p("order_code").equals(x.orderCode)) u = x;
        if (u == null) throw new Fail(404, "付款码无效");
        double price;
        try {
            price = Double.parseDouble(c.p("price"));
        } catch (Exception e) {
            throw new Fail(400, "金额错误");
        }
        if (price <= 0) throw new Fail(400, "金额错误");
        Merchant m = s.merchants.get(c.p("wid").isEmpty() ? u.wid : c.p("wid"));
        if (m == null) throw new Fail(404, "商家不存在");
        Deal d = new Deal();
        d.name = m.name; d.code = u.orderCode; d.sname = c.p("sname").isEmpty() ? "Goods" : c.p("sname"); d.wid = m.wid; d.time = State.now(); d.price = price;
        u.deals.add(d);
        u.orderCode = null;
        Bill paid = bill(u, m.name + " " + d.sname, price, 2, false, m.name);
        paid.skType = "扫码收款";
        paid.payType = "付款码";
        bill(u, m.name + " 消费返积分", Math.floor(price), 1, true, m.name);
        Lottery l = s.lotteries.get(m.lotId);
        String youhui = "无";
        if (l != null && price >= l.orderMinYb && state(l) <= 1) {
            l.times.put(u.id, times(l, u) + 1);
            u.cardTimes++;
            youhui = "抽奖次数 +1";
        }
        JSONObject detail = new JSONObject().put("bname", m.name).put("price", money(price)).put("time", String.valueOf(d.time))
                .put("order_code", d.code).put("sname", d.sname).put("youhui", youhui);
        xmpp.notice(u.id, m.name, attrs("type", "31", "subtype", "1"), detail.toString());
        return detail;
    }

    private JSONObject orderQuery(Ctx c) {
        User u = me(c);
        long[] spans = {0, 3, 7, 30, 90};
        int i = parseInt(c.p("s_time"));
        long since = i > 0 && i < spans.length ? State.now() - spans[i] * 86400 : 0;
        List<Deal> l = new ArrayList<>();
        for (Deal d : u.deals) if (d.time >= since) l.add(d);
        Collections.reverse(l);
        return page(c, l.stream().map(d -> new JSONObject().put("name", d.name + " " + d.sname).put("time", String.valueOf(d.time)).put("price", money(d.price))).toArray());
    }

    private JSONObject centerIndex(Ctx c) {
        Merchant m = member(c);
        if (role(m, me(c)) == 0) throw new Fail(403, "只有群主和管理员可以查看商家中心");
        String today = time(State.now(), "yyyy-MM-dd");
        int cnt = 0, add = 0;
        double amount = 0;
        for (User u : s.users.values()) {
            for (Deal d : u.deals) if (d.wid.equals(m.wid) && time(d.time, "yyyy-MM-dd").equals(today)) { cnt++; amount += d.price; }
        }
        List<User> mem = members(m);
        for (User u : mem) if (!u.bills.isEmpty() && time(u.bills.get(0).time, "yyyy-MM-dd").equals(today)) add++;
        JSONObject daily = new JSONObject().put("pos_cnt", cnt).put("amount", money(amount)).put("pos_amount", money(amount)).put("online_amount", money(0))
                .put("detail_url", url("web/deals?wid=" + m.wid));
        JSONObject member = new JSONObject().put("total", mem.size()).put("add", add).put("union_income", money(0)).put("union_income_today", money(0))
                .put("detail_url", url("web/members?wid=" + m.wid));
        return new JSONObject().put("daily", daily).put("member", member).put("flow_url", url("web/deals?wid=" + m.wid));
    }

    // ---------------------------------------------------------------- friend circle

    private Share share(Ctx c) {
        Share sh = s.shares.get(c.p("share_id"));
        if (sh == null) throw new Fail(404, "动态已删除");
        if (!visible(sh, me(c))) throw new Fail(403, "无权查看");
        return sh;
    }

    private static boolean visible(Share sh, User u) {
        return sh.userId.equals(u.id) || sh.isPublic && u.friends.contains(sh.userId);
    }

    private JSONObject shareJson(Share sh, User viewer) {
        User a = s.users.get(sh.userId);
        JSONArray pics = new JSONArray(), praises = new JSONArray(), rewards = new JSONArray(), comments = new JSONArray();
        for (String[] p : sh.pics) pics.put(new JSONObject().put("pic", p[0]).put("thumb_pic", p[1]));
        for (String id : sh.praises) praises.put(new JSONObject().put("user_id", id).put("name", s.users.get(id).name));
        for (String id : sh.rewards) rewards.put(new JSONObject().put("user_id", id).put("name", s.users.get(id).name));
        for (String[] cm : sh.comments) {
            User r = cm[4] == null ? null : s.users.get(cm[4]);
            comments.put(new JSONObject().put("comm_id", cm[0]).put("user_id", cm[1]).put("name", s.users.get(cm[1]).name).put("content", cm[2])
                    .put("time", Long.parseLong(cm[3])).put("reply_user_id", r == null ? "" : r.id).put("reply_user_name", r == null ? "" : r.name));
        }
        List<String> remind = new ArrayList<>();
        for (String id : sh.remind.split(",")) if (s.users.containsKey(id)) remind.add(s.users.get(id).name);
        return new JSONObject().put("share_id", sh.id).put("user_id", a.id).put("name", a.name).put("pic", url(a.thumbPic)).put("content", sh.content)
                .put("time", sh.time).put("is_public", sh.isPublic).put("is_praise", sh.praises.contains(viewer.id)).put("praise_num", sh.praises.size())
                .put("comm_num", sh.comments.size()).put("reward_num", sh.rewards.size()).put("pic_list", pics).put("praise_list", praises)
                .put("reward_list", rewards).put("comm_list", comments).put("remind", String.join(",", remind)).put("city", sh.city).put("type", sh.type)
                .put("data", sh.data == null ? "" : new JSONObject(sh.data));
    }

    private JSONObject circle(Ctx c) {
        User me = me(c);
        List<Share> l = new ArrayList<>();
        for (Share sh : s.shares.values()) if (visible(sh, me)) l.add(sh);
        Collections.reverse(l);
        int unread = 0;
        String upic = "";
        for (FcMsg m : me.fcMsgs) if (m.time > me.fcSeen) { unread++; upic = url(s.users.get(m.userId).thumbPic); }
        return page(c, l.stream().map(sh -> shareJson(sh, me)).toArray()).put("user_id", me.id).put("name", me.name).put("pic", url(me.thumbPic))
                .put("cover", url(me.cover)).put("sign", me.sign).put("newmsg", unread).put("upic", upic);
    }

    private JSONObject homepage(Ctx c) {
        User me = me(c), u = user(c.p("user_id"));
        List<Share> l = new ArrayList<>();
        for (Share sh : s.shares.values()) if (sh.userId.equals(u.id) && visible(sh, me)) l.add(sh);
        Collections.reverse(l);
        return page(c, l.stream().map(sh -> shareJson(sh, me)).toArray()).put("user_id", u.id).put("name", u.name).put("pic", url(u.thumbPic)).put("thumb_pic", url(u.thumbPic))
                .put("cover", url(u.cover)).put("sign", u.sign).put("is_friend", me.friends.contains(u.id));
    }

    private void fcNotice(User to, User from, String type, String msgType, Share sh, String info) {
        if (to == from) return;
        FcMsg m = new FcMsg();
        m.id = s.newId(); m.userId = from.id; m.type = msgType; m.info = info; m.shareId = sh.id; m.time = State.now();
        if (msgType != null) to.fcMsgs.add(m);
        JSONObject p = new JSONObject().put("avatar", url(from.thumbPic)).put("share_id", sh.id).put("user_id", from.id).put("name", from.name);
        xmpp.notice(to.id, from.name, attrs("type", type, "params", p.toString()), p.toString());
    }

    private JSONObject addShare(Ctx c) {
        User me = me(c);
        Share sh = new Share();
        sh.id = s.newId(); sh.userId = me.id; sh.content = c.p("content"); sh.city = c.p("city"); sh.time = State.now();
        sh.isPublic = !"0".equals(c.p("is_public"));
        sh.type = c.p("type").isEmpty() ? "0" : c.p("type");
        if (!c.p("data").isEmpty()) sh.data = new JSONObject(c.p("data")).toString();
        if (!c.p("pic").isEmpty()) {
            JSONArray a = new JSONArray(c.p("pic"));
            for (int i = 0; i < a.length(); i++) sh.pics.add(new String[]{a.getJSONObject(i).optString("pic"), a.getJSONObject(i).optString("thumb_pic")});
        }
        if (sh.content.isEmpty() && sh.pics.isEmpty() && sh.data == null) throw new Fail(400, "内容不能为空");
        List<String> remind = new ArrayList<>();
        for (String id : c.p("remind").split(",")) if (me.friends.contains(id.trim())) remind.add(id.trim());
        sh.remind = String.join(",", remind);
        s.shares.put(sh.id, sh);
        if (sh.isPublic) for (String f : me.friends) fcNotice(s.users.get(f), me, "17", null, sh, null);
        for (String id : remind) fcNotice(s.users.get(id), me, "20", "3", sh, sh.content);
        return new JSONObject().put("share_id", sh.id);
    }

    private JSONObject like(Ctx c) {
        User me = me(c);
        Share sh = share(c);
        boolean add = !sh.praises.remove(me.id);
        if (add) {
            sh.praises.add(0, me.id);
            fcNotice(s.users.get(sh.userId), me, "19", "2", sh, "");
        }
        return new JSONObject().put("status", add ? "1" : "2").put("praise_num", String.valueOf(sh.praises.size()));
    }

    private JSONObject comment(Ctx c) {
        User me = me(c);
        Share sh = share(c);
        if (c.p("content").isEmpty()) throw new Fail(400, "评论内容不能为空");
        String reply = null;
        if (!c.p("comm_id").isEmpty()) {
            for (String[] cm : sh.comments) if (cm[0].equals(c.p("comm_id"))) reply = cm[1];
            if (reply == null) throw new Fail(404, "评论已删除");
        }
        String id = s.newId();
        sh.comments.add(new String[]{id, me.id, c.p("content"), String.valueOf(State.now()), reply});
        fcNotice(s.users.get(sh.userId), me, "18", "1", sh, c.p("content"));
        if (reply != null && !reply.equals(sh.userId)) fcNotice(s.users.get(reply), me, "18", "1", sh, c.p("content"));
        return new JSONObject().put("comm_id", id);
    }

    private JSONObject delComment(Ctx c) {
        User me = me(c);
        for (Share sh : s.shares.values()) {
            for (String[] cm : sh.comments) {
                if (!cm[0].equals(c.p("comm_id"))) continue;
                if (!cm[1].equals(me.id) && !sh.userId.equals(me.id)) throw new Fail(403, "只能删除自己的评论");
                sh.comments.remove(cm);
                return new JSONObject();
            }
        }
        throw new Fail(404, "评论不存在");
    }

    private JSONObject reward(Ctx c) {
        User me = me(c);
        Share sh = share(c);
        User owner = s.users.get(sh.userId);
        if (owner == me) throw new Fail(400, "不能打赏自己");
        double yb;
        try {
            yb = Double.parseDouble(c.p("yun_num"));
        } catch (Exception e) {
            throw new Fail(400, "请输入打赏数量");
        }
        if (yb <= 0) throw new Fail(400, "请输入打赏数量");
        if (yb > me.yb) throw new Fail(402, "积分不足");
        bill(me, "打赏 " + owner.name, yb, 2, true, "");
        bill(owner, me.name + " 的打赏", yb, 1, true, "");
        if (!sh.rewards.contains(me.id)) sh.rewards.add(0, me.id);
        fcNotice(owner, me, "28", "4", sh, money(yb));
        return new JSONObject().put("yb", money(me.yb));
    }

    // ---------------------------------------------------------------- web pages

    /** Plain pages for the web addresses the replies carry, built from the state. */
    String page(String path, Ctx c) {
        synchronized (s) {
            base = c.base;
            StringBuilder b = new StringBuilder("<html><head><meta charset='utf-8'><title>").append(path).append("</title></head><body>");
            Merchant m = s.merchants.get(c.p("wid"));
            Lottery l = s.lotteries.get(c.p("lot_id"));
            if (path.startsWith("shop")) {
                Merchant first = m == null ? s.merchants.values().iterator().next() : m;
                // the bridge's page side: answers the app's getshareinfo and shows the app's answers
                b.append("<script>window.bridge={handle:function(n){return n=='getshareinfo'?'")
                        .append(new JSONObject().put("url", url("web/shop?wid=" + first.wid)).put("title", first.name).put("desc", "Goods of " + first.name)
                                .put("pic", url(first.logo)).toString().replace("\\", "\\\\").replace("'", "\\'"))
                        .append("':null},answer:function(id,d){document.getElementById('answer').textContent=d}};</script>")
                        .append(bridgeLink("getuser", "1", "", "My account")).append("<p id='answer'></p>");
                for (Merchant x : m == null ? s.merchants.values() : List.of(m)) {
                    b.append("<h2>").append(esc(x.name)).append("</h2><ul>");
                    for (String[] g : x.goods) b.append("<li>").append(esc(g[1])).append(" - ").append(g[2]).append("</li>");
                    b.append("</ul>");
                    for (Map.Entry<String, double[]> e : x.redPackets.entrySet()) // claimed through the page's "redpacket" bridge handler
                        b.append(bridgeLink("redpacket", "2", new JSONObject().put("xid", x.wid).put("pid", e.getKey()).toString(),
                                "Red packet " + money(e.getValue()[0]) + " yb (" + (int) e.getValue()[1] + " left)"));
                    Lottery xl = s.lotteries.get(x.lotId);
                    if (xl != null) b.append(shareDrawLink(xl, "Share the draw: " + esc(xl.title)));
                }
            } else if ((path.startsWith("lottery") || path.startsWith("rule")) && l != null) {
                b.append("<h2>").append(esc(l.title)).append("</h2><p>Numbers from ").append(time(l.begin, "HH:mm")).append(" to ")
                        .append(time(l.end, "HH:mm")).append(", draw at ").append(time(l.open, "HH:mm")).append("; ").append(l.codes.size()).append(" numbers issued.</p><ul>");
                for (Prize p : l.prizes) b.append("<li>").append(esc(p.name)).append(" x").append(p.num).append(": ").append(money(p.yb)).append(" yb")
                        .append(l.drawn && p.open <= State.now() && (p.lev != 1 || l.revealed == 4) ? " - " + p.codes : "").append("</li>");
                b.append("</ul>").append(shareDrawLink(l, "Share the draw"));
            } else if (path.startsWith("goods")) {
                for (Merchant x : s.merchants.values()) for (String[] g : x.goods) if (g[0].equals(c.p("id")))
                    b.append("<h2>").append(esc(g[1])).append("</h2><p>").append(g[2]).append(" at ").append(esc(x.name)).append("</p>");
            } else if (path.startsWith("video")) {
                String[] v = s.videos.get(Math.min(parseInt(c.p("i")), s.videos.size() - 1));
                b.append("<h2>").append(esc(v[0])).append("</h2><p>").append(esc(v[1])).append(", ").append(v[2]).append("</p>");
            } else {
                b.append("<h2>").append(esc(path)).append("</h2>");
            }
            return b.append("</body></html>").toString();
        }
    }

    /** A link that hands the lottery's page to the app's "sharePage" bridge handler. */
    private String shareDrawLink(Lottery l, String text) {
        return bridgeLink("sharePage", "3", new JSONObject().put("title", l.title).put("url", url("web/lottery?lot_id=" + l.id))
                .put("icon", url("img/" + l.id)).toString(), text);
    }

    /** A link that calls the app's bridge handler with data, as the bridge web view reads it: yy://HANDLER/CALLBACK_ID?DATA. */
    private static String bridgeLink(String handler, String callbackId, String data, String text) {
        return "<p><a href=\"yy://" + handler + "/" + callbackId + "?" + java.net.URLEncoder.encode(data, java.nio.charset.StandardCharsets.UTF_8)
                .replace("+", "%20") + "\">" + text + "</a></p>";
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;");
    }
}
