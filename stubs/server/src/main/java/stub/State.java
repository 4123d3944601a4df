package stub;

import java.util.*;

/** In-memory state of the back-end stand-in, seeded with merchants, a lottery, goods, videos, ads and red packets. */
class State {

    static long now() { return System.currentTimeMillis() / 1000; }

    static class User {
        String id, phone, pass, name = "", pic = "", thumbPic = "", province = "", city = "", cover = "", sign = "";
        String token, wid, referrer, pushType, pushToken;
        int sex, cardTimes, appVersion;
        boolean giftShown;
        long fcSeen;
        double yb = 0, money = 0;
        final Set<String> wids = new LinkedHashSet<>(), friends = new LinkedHashSet<>(), blacklist = new LinkedHashSet<>();
        final Map<String, String> requests = new LinkedHashMap<>(); // requester id -> requester's merchant
        final List<Bill> bills = new ArrayList<>();
        final List<Deal> deals = new ArrayList<>();
        final List<FcMsg> fcMsgs = new ArrayList<>();
        String orderCode;
    }

    static class Merchant {
        String wid, name, logo, lev;
        String owner;
        int allowed = 1;
        final Set<String> admins = new LinkedHashSet<>(), banned = new LinkedHashSet<>();
        final List<Msg> msgs = new ArrayList<>();
        final List<String[]> goods = new ArrayList<>(); // id, name, price, pic
        final List<String[]> ads = new ArrayList<>();   // id, name, pic, type, data_id
        final Map<String, double[]> redPackets = new LinkedHashMap<>(); // pid -> {yb, left}
        final Map<String, Set<String>> redTaken = new HashMap<>();
        final String[] redTimes = {"09:00", "11:30", "14:00", "17:30", "20:00"};
        String lotId;
    }

    static class Msg { long id, time; String userId; int role; String body; }

    static class Bill { String title, shname = "", payType = "", skType = ""; long time; double amount, real; int type; boolean yb; }

    static class Deal { String name, code, sname, wid; long time; double price; }

    static class Prize { int lev, num; String name; double yb; final List<String> codes = new ArrayList<>(); long open; }

    static class Lottery {
        String id, wid, title;
        long begin, end, open;
        double orderMinYb = 100;
        final List<Prize> prizes = new ArrayList<>(); // highest level first, level 1 last
        final Map<String, String> codes = new LinkedHashMap<>(); // code -> user id
        final Map<String, Integer> times = new HashMap<>();      // user id -> draws left
        final Set<String> tried = new HashSet<>();
        String lucky;            // the lucky ambassador: the first user who got a number
        int revealed;            // digits of the level 1 code revealed so far
        boolean drawn, finished;
        final Set<Integer> announced = new HashSet<>();
    }

    static class Share {
        String id, userId, content, remind = "", city = "", type = "0", data;
        boolean isPublic;
        long time;
        final List<String[]> pics = new ArrayList<>(); // pic, thumb_pic
        final List<String> praises = new ArrayList<>(), rewards = new ArrayList<>();
        final List<String[]> comments = new ArrayList<>(); // comm_id, user_id, content, time, reply_user_id
    }

    static class FcMsg { String id, userId, type, info, shareId; long time; }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Merchant> merchants = new LinkedHashMap<>();
    final Map<String, Lottery> lotteries = new LinkedHashMap<>();
    final Map<String, Share> shares = new LinkedHashMap<>();
    final List<String[]> reports = new ArrayList<>(); // reporter id, type, inform_id, cause
    final Map<String, String[]> smsCodes = new HashMap<>(); // type:phone -> code, expiry
    final List<String[]> videos = new ArrayList<>(); // title, lecturer, date, pic, url
    final List<String[]> feedback = new ArrayList<>();
    long nextId = 10000;

    synchronized String newId() { return String.valueOf(++nextId); }

    User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** Seeds two merchants with a group chat each, a lottery with goods, videos and ads; no users. */
    void seed(int getMinutes) {
        addMerchant("M1001", "Sunrise Bakery", "Gold", new String[][]{{"G1", "Whole wheat loaf", "12.50"}, {"G2", "Cream cake", "88.00"}, {"G3", "Croissant box", "35.00"}});
        addMerchant("M1002", "Green Leaf Grocery", "Silver", new String[][]{{"G4", "Fruit basket", "66.00"}, {"G5", "Olive oil 1L", "59.90"}});
        videos.add(new String[]{"Getting your lucky number", "Ms. Lin", "2026-12-01", "img/video1", "web/video?i=0"});
        videos.add(new String[]{"How the draw works", "Mr. Zhao", "2026-12-08", "img/video2", "web/video?i=1"});
        for (Merchant m : merchants.values()) newLottery(m, now() + 30, getMinutes * 60, 60);
    }

    /** A merchant's new lottery: numbers from begin for getSeconds, the draw openDelay seconds later. */
    Lottery newLottery(Merchant m, long begin, int getSeconds, int openDelay) {
        Lottery l = new Lottery();
        l.id = "L" + m.wid.substring(1) + (m.lotId == null ? "" : "-" + newId());
        l.wid = m.wid;
        l.title = m.name + " lucky draw";
        l.begin = begin;
        l.end = l.begin + getSeconds;
        l.open = l.end + openDelay;
        Object[][] ps = {{3, "Third prize", 20.0, 3}, {2, "Second prize", 50.0, 2}, {1, "First prize", 200.0, 1}};
        int i = 0;
        for (Object[] p : ps) {
            Prize z = new Prize();
            z.lev = (Integer) p[0]; z.name = (String) p[1]; z.yb = (Double) p[2]; z.num = (Integer) p[3];
            z.open = l.open + 60L * i++;
            l.prizes.add(z);
        }
        lotteries.put(l.id, l);
        m.lotId = l.id;
        return l;
    }

    private void addMerchant(String wid, String name, String lev, String[][] goods) {
        Merchant m = new Merchant();
        m.wid = wid; m.name = name; m.lev = lev; m.logo = "img/" + wid;
        for (String[] g : goods) m.goods.add(new String[]{g[0], g[1], g[2], "img/" + g[0]});
        m.ads.add(new String[]{"A" + wid + "1", name + " weekly offer", "img/ad" + wid + "1", "1", m.goods.get(0)[0]});
        m.ads.add(new String[]{"A" + wid + "2", name + " lucky draw", "img/ad" + wid + "2", "2", "L" + wid.substring(1)});
        m.redPackets.put("P" + wid + "1", new double[]{5, 20});
        m.redPackets.put("P" + wid + "2", new double[]{8.8, 10});
        merchants.put(wid, m);
    }
}
