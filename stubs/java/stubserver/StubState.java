/*
 * Loads a JSON seed resource into in-memory maps of users, rooms, gifts and products, then answers
 * each request from that state as Gson-ready maps with errorCode and errorMessage, or refuses it
 * by throwing Fail. Follows, gift sends, rose pickups, roles, mutes, room opening and closing,
 * charges and purchases change this shared state under the instance lock, and push command notices
 * into ImService chat rooms when an ImService exists. Call setBase before building replies: url()
 * prefixes relative paths with the base, and stream URLs take its host. Ranks are summed from the
 * send list on each request. It also answers ImService's blocking, muting, room-existence and
 * membership-change rules.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import io.rong.message.CommandNotificationMessage;

/**
 * State of the replacement HTTP server (StubServer): users, rooms, follows, gifts sent, roses,
 * badges, roles, system messages, products and charges, seeded from stubs/resources/stubserver/
 * seed.json and changed by the requests. Every reply is computed here from that state; notices go
 * into the chat rooms of the in-process IM service (ImService), whose rules it also answers.
 */
public class StubState implements ImService.Rules {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final long DAY = 24L * 3600 * 1000;

    /** A refused request: HTTP status and the errorCode/errorMessage body. */
    static class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static class Badge {
        int id;
        String code;
        int type;
        int inUse;
        int isSet;
        String name;
        String remark;
        String createTime;
        String validTime;
    }

    static class User {
        int vsId;
        String nickName;
        String picSrc;
        int sex;
        String birthday;
        String province;
        String city;
        int exp;
        int charm;
        int balance;
        int userType;
        int auth;
        String qqOpenId;
        String wxUnionId;
        int roses;
        int nickEdits;
        boolean gagGM;
        List<Badge> badges = new ArrayList<>();
        Map<Integer, Integer> owned = new HashMap<>();
        Map<String, Long> products = new LinkedHashMap<>();
        String carInUse;
        Set<Integer> follows = new HashSet<>();
    }

    static class Room {
        int roomId;
        int vsId;
        String roomName;
        String notes;
        String img;
        int status;
        int videoType;
        int robot;
        List<String> labels = new ArrayList<>();
        String pushMsg;
        String url;
        String urlIn;
        String liveCode;
        long liveStart;
        long lastTimes;
        int lastNumber;
        int peak;
        Map<Integer, Integer> roles = new HashMap<>();
        Set<Integer> gags = new HashSet<>();
    }

    static class Gift {
        int giftId;
        String giftName;
        String pic;
        int showPrice;
        int type;
        String kind;
        int start;
        String brief;
        boolean star;
        int showType;
        int isAllRoom;
    }

    static class Product {
        String code;
        String name;
        int price;
        int days;
    }

    static class Send {
        int from;
        int to;
        int roomId;
        int giftId;
        int num;
        int daysAgo;
        long time;
    }

    static class Banner {
        String image;
        String title;
        String toUrl;
        int type;
    }

    static class SysMsg {
        long id;
        int vsId;
        String title;
        String notes;
        long time;
        boolean deleted;
    }

    static class Charge {
        String orderNo;
        int vsId;
        int amount;
        String channel;
        String productId;
        boolean paid;
    }

    static class Step {
        int wait;
        int num;
    }

    static class Watch {
        int level;
        long nextAt;
    }

    static class Update {
        int verCode;
        String verName;
        String pname;
        String title;
        String description;
        Map<String, Map<String, String>> channels;
        int sensitiveVersion;
    }

    static class Activity {
        String onOff;
        String toaddress;
        List<String> showpic;
        int time;
    }

    /** The seed file's shape. */
    static class Seed {
        int coinsPerYuan;
        int newUserBalance;
        int nickEditCost;
        int needAuth;
        String shareTitle;
        String shareContent;
        Update update;
        List<String> sensitiveWords;
        List<Activity> activities;
        List<Step> roseSteps;
        List<User> users;
        List<Room> rooms;
        List<int[]> follows;
        List<int[]> roles;
        List<Gift> gifts;
        List<Product> products;
        List<Banner> banners;
        SysMsg welcome;
        List<Send> sends;
    }

    private final Seed mSeed;
    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    private final Map<Integer, Room> mRooms = new LinkedHashMap<>();
    private final Map<Integer, Gift> mGifts = new LinkedHashMap<>();
    private final Map<String, Product> mProducts = new LinkedHashMap<>();
    private final List<Send> mSends = new ArrayList<>();
    private final List<SysMsg> mSysMsgs = new ArrayList<>();
    private final Map<String, Charge> mCharges = new HashMap<>();
    private final Map<String, Watch> mWatches = new HashMap<>();
    private final Set<String> mGuests = new HashSet<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private String mBase = "";
    private int mNextUser = 1;
    private int mNextRoom = 1;
    private int mNextId = 1;

    StubState(String seedResource) {
        try (Reader reader = new InputStreamReader(StubState.class.getResourceAsStream(seedResource),
                StandardCharsets.UTF_8)) {
            mSeed = GSON.fromJson(reader, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("seed " + seedResource, e);
        }
        long now = System.currentTimeMillis();
        for (User u : mSeed.users) {
            mUsers.put(u.vsId, u);
            mNextUser = Math.max(mNextUser, u.vsId + 1);
            for (Badge b : u.badges) {
                b.createTime = time(now - 30 * DAY);
            }
        }
        for (Room r : mSeed.rooms) {
            mRooms.put(r.roomId, r);
            r.liveCode = "room" + r.roomId;
            r.liveStart = now - 3600 * 1000L;
            mNextRoom = Math.max(mNextRoom, r.roomId + 1);
        }
        for (Gift g : mSeed.gifts) {
            mGifts.put(g.giftId, g);
        }
        for (Product p : mSeed.products) {
            mProducts.put(p.code, p);
        }
        for (User u : mSeed.users) {
            giveStartGifts(u);
            addSysMsg(u.vsId, mSeed.welcome.title, mSeed.welcome.notes);
        }
        for (int[] f : mSeed.follows) {
            mUsers.get(f[0]).follows.add(f[1]);
        }
        for (int[] r : mSeed.roles) {
            mRooms.get(r[0]).roles.put(r[1], r[2]);
        }
        for (Send s : mSeed.sends) {
            s.time = now - s.daysAgo * DAY;
            mSends.add(s);
        }
    }

    void setBase(String base) {
        mBase = base;
        String host = base.substring(base.indexOf("://") + 3).split(":")[0];
        for (Room r : mRooms.values()) {
            r.url = "rtmp://" + host + ":1935/live/";
            r.urlIn = r.url;
        }
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = m("errorCode", 200, "errorMessage", "成功");
        map.putAll(m(kv));
        return map;
    }

    static Map<String, Object> err(int code, String message) {
        return m("errorCode", code, "errorMessage", message);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    String url(String path) {
        return path == null || !path.startsWith("/") ? path : mBase + path;
    }

    private User user(int vsId) {
        User u = mUsers.get(vsId);
        if (u == null) {
            throw new Fail(404, 404, "用户不存在");
        }
        return u;
    }

    private Room room(int roomId) {
        Room r = mRooms.get(roomId);
        if (r == null) {
            throw new Fail(404, 404, "房间不存在");
        }
        return r;
    }

    private Room roomOf(int vsId) {
        for (Room r : mRooms.values()) {
            if (r.vsId == vsId) {
                return r;
            }
        }
        return null;
    }

    private User userByIm(String imId) {
        for (User u : mUsers.values()) {
            if (imId(u).equals(imId)) {
                return u;
            }
        }
        return null;
    }

    static String imId(User u) {
        return String.format("vs%010x", u.vsId);
    }

    static int level(int exp) {
        return Math.min(24, (int) Math.sqrt(exp / 100.0));
    }

    static int showerLevel(int charm) {
        return Math.min(33, (int) Math.sqrt(charm / 200.0));
    }

    private int viewers(Room r) {
        ImService im = ImService.get();
        return im == null ? 0 : im.members(Integer.toString(r.roomId)).size();
    }

    private void push(int roomId, String senderId, String name, Object data) {
        ImService im = ImService.get();
        if (im != null) {
            im.push(Integer.toString(roomId), senderId, CommandNotificationMessage.obtain(name, GSON.toJson(data)));
        }
    }

    private void giveStartGifts(User u) {
        for (Gift g : mGifts.values()) {
            if (g.start > 0) {
                u.owned.put(g.giftId, g.start);
            }
        }
    }

    private void addSysMsg(int vsId, String title, String notes) {
        SysMsg msg = new SysMsg();
        msg.id = mNextId++;
        msg.vsId = vsId;
        msg.title = title;
        msg.notes = notes;
        msg.time = System.currentTimeMillis();
        mSysMsgs.add(msg);
    }

    // ------------------------------------------------------------------ JSON shapes

    private Map<String, Object> badge(Badge b) {
        return m("id", b.id, "code", b.code, "type", b.type, "inUse", b.inUse, "isSet", b.isSet, "name", b.name,
                "pic_src", url("/img/badge-" + b.code + ".png"), "remark", b.remark, "createTime", b.createTime,
                "validTime", b.validTime == null ? "null" : b.validTime);
    }

    private Map<String, Object> levelBadge(String code, String name) {
        return m("id", 0, "code", code, "type", 1, "inUse", 1, "isSet", 0, "name", name,
                "pic_src", url("/img/badge-" + code + ".png"), "pic_src_x3", url("/img/badge-" + code + "-x3.png"),
                "remark", "", "createTime", null, "validTime", "null");
    }

    private Map<String, Object> userLevelBadge(User u) {
        return levelBadge(Integer.toString(200 + level(u.exp)), "LV" + level(u.exp));
    }

    private Map<String, Object> titleBadge(User u) {
        return levelBadge(u.userType == 11 ? "702" : Integer.toString(800 + Math.min(3, level(u.exp) / 6)), "称号");
    }

    private Map<String, Object> showerLevelBadge(User u) {
        return levelBadge(Integer.toString(300 + showerLevel(u.charm)), "主播LV" + showerLevel(u.charm));
    }

    private List<Object> badges(User u) {
        List<Object> list = new ArrayList<>();
        for (Badge b : u.badges) {
            list.add(badge(b));
        }
        return list;
    }

    private Map<String, Object> roomJson(Room r) {
        User s = user(r.vsId);
        return m("birthday", s.birthday, "country", "中国", "imgMax", url(r.img) + "?size=max",
                "imgMid", url(r.img) + "?size=mid", "imgMin", url(r.img) + "?size=min", "liveTime", time(r.liveStart),
                "popNumber", viewers(r) + r.robot, "roomId", r.roomId, "roomName", r.roomName,
                "showerLevel", showerLevel(s.charm), "showerPic", url(s.picSrc), "showerName", s.nickName,
                "status", r.status, "virtualPopNumber", r.robot, "vsId", s.vsId, "videoType", r.videoType,
                "liveUrl", r.urlIn, "liveCode", r.liveCode);
    }

    private Map<String, Object> subRoom(Room r) {
        User s = user(r.vsId);
        List<Object> labels = new ArrayList<>();
        for (String label : r.labels) {
            labels.add(m("name", label, "type", 2));
        }
        return m("userInfo", m("liveTime", time(r.liveStart), "nickName", s.nickName, "notes", r.notes,
                "picSrc", url(s.picSrc), "picSrcRoom", url(r.img) + "?size=min", "picSrcRoomMax", url(r.img) + "?size=max",
                "picSrcRoomMid", url(r.img) + "?size=mid", "popNumber", viewers(r) + r.robot, "pushMsg", r.pushMsg,
                "roomId", r.roomId, "roomName", r.roomName, "showerLevel", showerLevel(s.charm), "status", r.status,
                "vsId", s.vsId, "videoType", r.videoType, "liveUrl", r.urlIn, "liveCode", r.liveCode),
                "lblList", labels, "ubList", badges(s));
    }

    private Map<String, Object> viewer(Room r, User u) {
        Integer role = r.roles.get(u.vsId);
        return m("userInfo", m("isShower", r.vsId == u.vsId ? 1 : 0, "nickName", u.nickName, "picSrc", url(u.picSrc),
                "type", role == null ? 3 : role, "vsId", u.vsId, "userType", u.userType),
                "ubList", badges(u), "ubUserLevel", userLevelBadge(u), "ubUserTitle", titleBadge(u));
    }

    private Map<String, Object> profile(User u) {
        Room own = roomOf(u.vsId);
        int level = level(u.exp);
        Map<String, Object> info = m("vsId", u.vsId, "nickName", u.nickName, "picSrc", url(u.picSrc),
                "sex", u.sex, "isGirl", u.sex == 2 ? 1 : 0, "birthday", u.birthday, "provinceName", u.province,
                "cityName", u.city, "userType", u.userType, "imId", imId(u), "level", level, "exp", u.exp,
                "nextExp", 100 * (level + 1) * (level + 1), "balance", u.balance, "roses", u.roses,
                "code", 200 + level, "showerLevel", showerLevel(u.charm), "charm", u.charm,
                "roomId", own == null ? 0 : own.roomId, "auth", u.auth);
        return ok("userInfo", info, "ubUserLevel", userLevelBadge(u), "ubUserTitle", titleBadge(u),
                "ubShowerLevel", showerLevelBadge(u), "ubList", badges(u),
                "roomUserVs", m("userInfo", m("nickName", u.nickName, "userType", u.userType, "vsId", u.vsId),
                        "ubGroupIcon", null, "ubUserLevel", userLevelBadge(u), "ubShowerLevel", showerLevelBadge(u),
                        "ubUserTitle", titleBadge(u), "ubList", badges(u)));
    }

    // ------------------------------------------------------------------ lists and search

    synchronized List<Object> liveRooms(int start, int count, boolean newest) {
        List<Room> live = new ArrayList<>();
        for (Room r : mRooms.values()) {
            if (r.status == 2) {
                live.add(r);
            }
        }
        live.sort(newest ? Comparator.comparingLong((Room r) -> -r.liveStart)
                : Comparator.comparingInt((Room r) -> -(viewers(r) + r.robot)));
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(0, start); i < live.size() && list.size() < count; i++) {
            list.add(roomJson(live.get(i)));
        }
        return list;
    }

    synchronized List<Object> banners() {
        List<Object> list = new ArrayList<>();
        for (Banner b : mSeed.banners) {
            list.add(m("imageUrl", url(b.image), "title", b.title, "toUrl", url(b.toUrl), "type", b.type));
        }
        return list;
    }

    synchronized List<Object> followedRooms(int vsId) {
        List<Object> list = new ArrayList<>();
        User u = mUsers.get(vsId);
        if (u != null) {
            for (Room r : mRooms.values()) {
                if (u.follows.contains(r.roomId)) {
                    list.add(subRoom(r));
                }
            }
        }
        return list;
    }

    synchronized List<Object> recommendRooms(int vsId, int num) {
        User u = mUsers.get(vsId);
        List<Object> list = new ArrayList<>();
        for (Room r : mRooms.values()) {
            if (r.status == 2 && r.vsId != vsId && (u == null || !u.follows.contains(r.roomId)) && list.size() < num) {
                list.add(subRoom(r));
            }
        }
        return list;
    }

    synchronized List<Object> search(String key, int start, int count) {
        String k = key.trim().toLowerCase();
        List<Object> list = new ArrayList<>();
        int index = 0;
        for (Room r : mRooms.values()) {
            User s = user(r.vsId);
            boolean hit = !k.isEmpty() && (r.roomName.toLowerCase().contains(k) || s.nickName.toLowerCase().contains(k)
                    || Integer.toString(r.roomId).equals(k));
            if (hit && index++ >= start && list.size() < count) {
                list.add(m("roomId", r.roomId, "roomName", r.roomName, "imgMin", url(s.picSrc),
                        "badgeImage", url("/img/badge-" + (300 + showerLevel(s.charm)) + ".png"), "showerName", s.nickName,
                        "imgMax", url(r.img) + "?size=max", "status", r.status, "showerLevel", showerLevel(s.charm),
                        "videoType", r.videoType, "liveUrl", r.urlIn, "liveCode", r.liveCode));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ follows

    synchronized Object follow(int vsId, int roomId, boolean add) {
        User u = user(vsId);
        room(roomId);
        if (add) {
            u.follows.add(roomId);
        } else {
            u.follows.remove(roomId);
        }
        return ok();
    }

    synchronized Object checkFollow(int vsId, int roomId) {
        User u = mUsers.get(vsId);
        return m("ret", u != null && u.follows.contains(roomId) ? 1 : 0);
    }

    synchronized Object followerCount(int roomId) {
        room(roomId);
        int count = 0;
        for (User u : mUsers.values()) {
            count += u.follows.contains(roomId) ? 1 : 0;
        }
        return m("collectionNum", count);
    }

    synchronized Object fans(int roomId, int mine, int start, int count) {
        room(roomId);
        User me = mUsers.get(mine);
        List<Object> list = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (u.follows.contains(roomId) && list.size() < count) {
                Room own = roomOf(u.vsId);
                list.add(m("avatar", url(u.picSrc), "code", Integer.toString(200 + level(u.exp)), "nickName", u.nickName,
                        "roomName", own == null ? "" : own.roomName,
                        "hasFocus", own != null && me != null && me.follows.contains(own.roomId) ? 1 : 0,
                        "roomStatus", own == null ? 0 : own.status, "roomId", own == null ? 0 : own.roomId));
            }
        }
        return ok("list", list.subList(Math.min(start, list.size()), list.size()));
    }

    synchronized Object focus(int vsId, int start, int count) {
        User u = user(vsId);
        List<Object> list = new ArrayList<>();
        for (Room r : mRooms.values()) {
            if (u.follows.contains(r.roomId) && list.size() < start + count) {
                User s = user(r.vsId);
                list.add(m("avatar", url(s.picSrc), "code", Integer.toString(300 + showerLevel(s.charm)),
                        "nickName", s.nickName, "roomName", r.roomName, "hasFocus", 1, "roomStatus", r.status,
                        "roomId", r.roomId));
            }
        }
        return ok("list", list.subList(Math.min(start, list.size()), list.size()));
    }

    synchronized Object followIds(int vsId) {
        return ok("list", new ArrayList<>(user(vsId).follows));
    }

    // ------------------------------------------------------------------ users and login

    synchronized Object login(String kind, String id, String nickName, String headImg, String sex, String province,
                              String city) {
        if (id.isEmpty()) {
            return err(500, "登录失败");
        }
        User found = null;
        for (User u : mUsers.values()) {
            if (id.equals("qq".equals(kind) ? u.qqOpenId : u.wxUnionId)) {
                found = u;
            }
        }
        if (found == null) {
            found = new User();
            found.vsId = mNextUser++;
            found.nickName = nickName.isEmpty() ? "用户" + found.vsId : nickName;
            found.picSrc = headImg.startsWith(mBase + "/") ? headImg.substring(mBase.length())
                    : "/img/user-" + found.vsId + ".png";
            found.sex = "女".equals(sex) || "2".equals(sex) ? 2 : 1;
            found.birthday = "";
            found.province = province;
            found.city = city;
            found.balance = mSeed.newUserBalance;
            if ("qq".equals(kind)) {
                found.qqOpenId = id;
            } else {
                found.wxUnionId = id;
            }
            giveStartGifts(found);
            mUsers.put(found.vsId, found);
            addSysMsg(found.vsId, mSeed.welcome.title, mSeed.welcome.notes);
        }
        return profile(found);
    }

    synchronized Object userInfo(int vsId) {
        return profile(user(vsId));
    }

    synchronized Object imToken(String userId) {
        ImService im = ImService.get();
        if (userId.isEmpty()) {
            userId = String.format("gu%010x", mNextId++);
            mGuests.add(userId);
        } else if (userByIm(userId) == null && !mGuests.contains(userId)) {
            return err(500, "用户不存在");
        }
        return m("userId", userId, "token", im.issueToken(userId));
    }

    synchronized Object balance(int vsId) {
        User u = user(vsId);
        return ok("vsId", u.vsId, "balance", u.balance, "roses", u.roses);
    }

    synchronized Object allBadges(int vsId) {
        return ok("list", badges(user(vsId)));
    }

    synchronized Object userBadges(int vsId) {
        User u = user(vsId);
        List<Object> list = badges(u);
        list.add(0, userLevelBadge(u));
        if (roomOf(vsId) != null) {
            Map<String, Object> shower = showerLevelBadge(u);
            shower.put("type", 2);
            list.add(1, shower);
        }
        return ok("list", list);
    }

    synchronized Object setBadge(int vsId, int id, int status) {
        for (Badge b : user(vsId).badges) {
            if (b.id == id) {
                if (b.isSet != 1) {
                    throw new Fail(403, 403, "该勋章不可设置");
                }
                b.inUse = status == 1 ? 1 : 0;
                return ok();
            }
        }
        throw new Fail(404, 404, "勋章不存在");
    }

    synchronized Object auth(int vsId) {
        return ok("status", user(vsId).auth);
    }

    synchronized Object editNick(int vsId, String nickName, boolean confirmed) {
        User u = user(vsId);
        String name = nickName.trim();
        if (name.isEmpty() || name.length() > 16) {
            return err(-1010, "昵称长度不符合要求");
        }
        for (String word : mSeed.sensitiveWords) {
            if (name.contains(word)) {
                return err(-1010, "昵称包含敏感词");
            }
        }
        if (name.equals(u.nickName)) {
            return err(-1002, "昵称没有改变");
        }
        for (User other : mUsers.values()) {
            if (other != u && name.equals(other.nickName)) {
                return err(-1004, "昵称已被注册");
            }
        }
        int cost = u.nickEdits == 0 ? 0 : mSeed.nickEditCost;
        if (!confirmed && cost > 0) {
            return err(201, "再次修改昵称需要花费" + cost + "金币，是否继续？");
        }
        if (u.balance < cost) {
            return err(-1009, "金币不足");
        }
        u.balance -= cost;
        u.nickEdits++;
        u.nickName = name;
        return ok("nickName", name, "balance", u.balance);
    }

    synchronized Object editAvatar(int vsId, byte[] image) {
        User u = mUsers.get(vsId);
        if (u == null || image == null || image.length == 0) {
            return err(-1001, "修改失败");
        }
        String path = "/img/avatar-" + vsId + "-" + (mNextId++) + ".png";
        mUploads.put(path, image);
        u.picSrc = path;
        return ok("picSrc", url(path));
    }

    synchronized Object sysMsgs(int vsId, int num) {
        List<Object> list = new ArrayList<>();
        for (int i = mSysMsgs.size() - 1; i >= 0 && list.size() < num; i--) {
            SysMsg s = mSysMsgs.get(i);
            if (s.vsId == vsId && !s.deleted) {
                list.add(m("id", s.id, "title", s.title, "notes", s.notes, "isRead", 0, "isDelete", 0,
                        "createTime", time(s.time)));
            }
        }
        return ok("list", list);
    }

    synchronized Object deleteSysMsg(int vsId, long id) {
        for (SysMsg s : mSysMsgs) {
            if (s.id == id && s.vsId == vsId && !s.deleted) {
                s.deleted = true;
                return ok();
            }
        }
        throw new Fail(404, 404, "消息不存在");
    }

    // ------------------------------------------------------------------ ranks

    private long since(String period) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        switch (period) {
            case "day":
                return c.getTimeInMillis();
            case "week":
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                return c.getTimeInMillis() > System.currentTimeMillis() ? c.getTimeInMillis() - 7 * DAY : c.getTimeInMillis();
            case "lastWeek":
                return since("week") - 7 * DAY;
            case "month":
                c.set(Calendar.DAY_OF_MONTH, 1);
                return c.getTimeInMillis();
            default:
                return 0;
        }
    }

    private int value(Send s) {
        Gift g = mGifts.get(s.giftId);
        return "rose".equals(g.kind) ? s.num : g.showPrice * s.num;
    }

    /** Sums per user (sender or receiver) of the sends that match, largest first. */
    private List<Object> rank(Predicate<Send> filter, boolean bySender, String field, int num) {
        Map<Integer, Integer> sums = new LinkedHashMap<>();
        for (Send s : mSends) {
            if (filter.test(s)) {
                sums.merge(bySender ? s.from : s.to, field.equals("giftNum") ? s.num : value(s), Integer::sum);
            }
        }
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(sums.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : entries) {
            User u = mUsers.get(e.getKey());
            if (list.size() < num && e.getValue() > 0) {
                Room own = roomOf(u.vsId);
                list.add(m("nickName", u.nickName, "picSrc", url(u.picSrc), field, e.getValue(), "vsId", u.vsId,
                        "roomId", own == null ? 0 : own.roomId,
                        "code", Integer.toString(bySender ? 200 + level(u.exp) : 300 + showerLevel(u.charm))));
            }
        }
        return list;
    }

    private Predicate<Send> in(String period, boolean roses) {
        long from = since(period);
        long to = "lastWeek".equals(period) ? since("week") : Long.MAX_VALUE;
        return s -> s.time >= from && s.time < to && "rose".equals(mGifts.get(s.giftId).kind) == roses;
    }

    synchronized Object rankMenu(int num) {
        return m("userRankList", rank(in("week", false), true, "userPay", num),
                "showerRankList", rank(in("week", false), false, "userPay", num),
                "roseRankList", rank(in("week", true), false, "userPay", num));
    }

    synchronized Object rankBoard(boolean bySender, boolean roses) {
        Map<String, Object> board = new LinkedHashMap<>();
        for (String period : new String[]{"day", "week", "month", "total"}) {
            board.put(period + "List", rank(in(period, roses), bySender, "userPay", 50));
        }
        return board;
    }

    synchronized Object giftStars() {
        List<Object> weeks = new ArrayList<>();
        for (String period : new String[]{"week", "lastWeek"}) {
            List<Object> stars = new ArrayList<>();
            for (Gift g : mGifts.values()) {
                if (g.star) {
                    Predicate<Send> of = in(period, false).and(s -> s.giftId == g.giftId);
                    stars.add(m("brief", g.giftName + "周星", "giftId", g.giftId, "giftName", g.giftName,
                            "picUrl", url(g.pic), "list", m("showerGiftList", rank(of, false, "giftNum", 10),
                                    "userGiftList", rank(of, true, "giftNum", 10))));
                }
            }
            weeks.add(stars);
        }
        return weeks;
    }

    synchronized Object roomRank(int roomId, int num) {
        room(roomId);
        Map<String, Object> board = new LinkedHashMap<>();
        String[][] keys = {{"todayList2", "day"}, {"todayList", "week"}, {"totalList", "total"}};
        for (String[] key : keys) {
            board.put(key[0], rank(in(key[1], false).and(s -> s.roomId == roomId), true, "userPay", num));
        }
        return board;
    }

    // ------------------------------------------------------------------ player room and gifts

    synchronized Object roomInfo(int roomId) {
        Room r = room(roomId);
        User s = user(r.vsId);
        int lv = showerLevel(s.charm);
        int level = level(s.exp);
        return m("roomInfo", m("notes", r.notes, "name", r.roomName, "imgMax", url(r.img) + "?size=max"),
                "roomOnlineInfo", m("urlIn", r.urlIn, "liveCode", r.liveCode, "popNumber", viewers(r),
                        "robotNumber", r.robot, "roomId", r.roomId, "status", r.status, "videoType", r.videoType),
                "userInfo", m("birthday", s.birthday, "cityName", s.city, "hp", s.charm, "hpEnd", 200 * (lv + 1) * (lv + 1),
                        "hpStart", 200 * lv * lv, "luckNumber", s.vsId, "mp", s.exp, "mpEnd", 100 * (level + 1) * (level + 1),
                        "mpStart", 100 * level * level, "nickName", s.nickName, "picSrc", url(s.picSrc),
                        "provinceName", s.province, "showerLevel", lv, "vsId", s.vsId, "type", s.userType),
                "ubShowerLevel", showerLevelBadge(s), "ubList", badges(s));
    }

    private Map<String, Object> giftJson(Gift g, User u) {
        Map<String, Object> json = m("giftId", g.giftId, "giftName", g.giftName, "picUrl", url(g.pic),
                "showPrice", g.showPrice, "type", g.type, "brief", g.brief == null ? "" : g.brief);
        int owned = owned(u, g);
        json.put("canCount", "coin".equals(g.kind) || ("horn".equals(g.kind) && g.start == 0) || owned > 0 ? 1 : 0);
        json.put("num", owned);
        return json;
    }

    private int owned(User u, Gift g) {
        if (u == null) {
            return 0;
        }
        return "rose".equals(g.kind) ? u.roses : u.owned.getOrDefault(g.giftId, 0);
    }

    synchronized Object giftList(int vsId, boolean full) {
        User u = mUsers.get(vsId);
        List<Object> gifts = new ArrayList<>();
        List<Object> horns = new ArrayList<>();
        List<Object> pk = new ArrayList<>();
        for (Gift g : mGifts.values()) {
            if ("coin".equals(g.kind)) {
                gifts.add(giftJson(g, u));
            } else if ("horn".equals(g.kind)) {
                horns.add(giftJson(g, u));
            }
            if ("pk".equals(g.kind) || "rose".equals(g.kind) || g.start > 0) {
                pk.add(giftJson(g, u));
            }
        }
        return full ? m("giftList", gifts, "hornList", horns, "pkGiftList", pk) : m("pkGiftList", pk);
    }

    synchronized Object sendGift(int roomId, int vsId, int showerId, int giftId, int num, String msg) {
        User u = mUsers.get(vsId);
        Room r = mRooms.get(roomId);
        Gift g = mGifts.get(giftId);
        if (u == null || r == null || g == null || num <= 0 || r.vsId != showerId) {
            return err(500, "参数错误");
        }
        int cost = 0;
        if ("rose".equals(g.kind)) {
            if (u.roses < num) {
                return err(5002, "玫瑰不足");
            }
            u.roses -= num;
        } else if (g.start > 0 || "pk".equals(g.kind)) {
            if (owned(u, g) < num) {
                return err(5002, "礼物数量不足");
            }
            u.owned.put(giftId, owned(u, g) - num);
        } else {
            cost = g.showPrice * num;
            if (u.balance < cost) {
                return err(5001, "余额不足");
            }
            u.balance -= cost;
        }
        Send s = new Send();
        s.from = vsId;
        s.to = showerId;
        s.roomId = roomId;
        s.giftId = giftId;
        s.num = num;
        s.time = System.currentTimeMillis();
        mSends.add(s);
        u.exp += "rose".equals(g.kind) ? 0 : value(s);
        user(showerId).charm += value(s);
        Map<String, Object> notice = m("giftId", giftId, "giftNum", num, "sendUserId", Integer.toString(vsId),
                "sendUserName", u.nickName, "userIcon", url(u.picSrc), "giftName", g.giftName, "msgContext", msg,
                "giftUrl", url(g.pic), "showerRoomId", Integer.toString(roomId), "showerName", user(showerId).nickName,
                "showType", g.showType, "isAllRoom", g.isAllRoom, "userType", u.userType);
        for (Room to : mRooms.values()) {
            if (to == r || (g.isAllRoom != 0 && to.status == 2)) {
                push(to.roomId, imId(u), "gift", new Object[]{notice});
            }
        }
        return ok("balance", u.balance, "giftLeft", owned(u, g));
    }

    private Watch watch(int vsId, int roomId) {
        return mWatches.computeIfAbsent(vsId + ":" + roomId, k -> {
            Watch w = new Watch();
            w.nextAt = System.currentTimeMillis() + mSeed.roseSteps.get(0).wait * 1000L;
            return w;
        });
    }

    private Map<String, Object> watchJson(Watch w, Map<String, Object> json) {
        List<Step> steps = mSeed.roseSteps;
        if (w.level < steps.size()) {
            json.put("countdown", (int) Math.max(0, (w.nextAt - System.currentTimeMillis() + 999) / 1000));
        }
        json.put("reciveCount", w.level);
        json.put("reciveNum", w.level < steps.size() ? steps.get(w.level).num : 0);
        return json;
    }

    synchronized Object roseStatus(int vsId, int roomId) {
        user(vsId);
        room(roomId);
        return watchJson(watch(vsId, roomId), ok());
    }

    synchronized Object receiveRose(int vsId, int roomId) {
        User u = user(vsId);
        room(roomId);
        Watch w = watch(vsId, roomId);
        List<Step> steps = mSeed.roseSteps;
        if (w.level >= steps.size()) {
            return err(5004, "今天的玫瑰已经领完了");
        }
        if (System.currentTimeMillis() < w.nextAt) {
            return err(5003, "观看时间未到");
        }
        int num = steps.get(w.level).num;
        u.roses += num;
        w.level++;
        if (w.level < steps.size()) {
            w.nextAt = System.currentTimeMillis() + steps.get(w.level).wait * 1000L;
        }
        push(roomId, imId(u), "receiveGift", new Object[]{m("userName", u.nickName, "reciveLevel", w.level,
                "giftNum", num, "userId", Integer.toString(vsId), "userType", u.userType)});
        return watchJson(w, m("num", num));
    }

    // ------------------------------------------------------------------ roles and mutes

    private boolean canManage(Room r, User op) {
        Integer role = r.roles.get(op.vsId);
        return op.vsId == r.vsId || op.userType == 11 || (role != null && role == 2);
    }

    synchronized Object gag(int roomId, int targetId, int opId, boolean on) {
        Room r = room(roomId);
        User target = user(targetId);
        User op = user(opId);
        if (!canManage(r, op) || targetId == r.vsId) {
            return err(500, "没有权限");
        }
        if (on) {
            r.gags.add(targetId);
        } else {
            r.gags.remove(targetId);
        }
        push(roomId, imId(op), on ? "gagNtf" : "gagRollback",
                new Object[]{m("vsName", target.nickName, "opVsName", op.nickName)});
        return ok();
    }

    synchronized Object gagGM(int opId, int targetId, boolean on) {
        User op = user(opId);
        User target = user(targetId);
        if (op.userType != 11) {
            return err(500, "没有权限");
        }
        target.gagGM = on;
        return ok();
    }

    synchronized Object role(int streamerOrOp, String target, int roomId, int type, boolean add) {
        Room r = room(roomId);
        User op = user(streamerOrOp);
        User t = user(Integer.parseInt(target));
        if (op.vsId != r.vsId && op.userType != 11) {
            return err(500, "没有权限");
        }
        if (add) {
            r.roles.put(t.vsId, type);
        } else if (r.roles.getOrDefault(t.vsId, 3) == type) {
            r.roles.remove(t.vsId);
        }
        push(roomId, imId(op), "shower_msg", new Object[]{m("nickName", t.nickName,
                "vsUserId", Integer.toString(t.vsId), "op", add ? 1 : 2, "type", type)});
        return ok();
    }

    synchronized Object userRole(int showerId, int userId) {
        Room r = roomOf(showerId);
        User u = mUsers.get(userId);
        Integer role = r == null ? null : r.roles.get(userId);
        return m("type", Integer.toString(role == null ? 3 : role),
                "gag", r != null && r.gags.contains(userId) ? "1" : "0",
                "gagGM", u != null && u.gagGM ? "1" : "0");
    }

    // ------------------------------------------------------------------ broadcasting

    synchronized Object openRoom(int vsId) {
        User u = user(vsId);
        Room r = roomOf(vsId);
        if (r == null) {
            r = new Room();
            r.roomId = mNextRoom++;
            r.vsId = vsId;
            r.roomName = u.nickName + "的直播间";
            r.notes = "";
            r.img = u.picSrc;
            r.status = 1;
            r.pushMsg = u.nickName + "开播啦";
            mRooms.put(r.roomId, r);
        } else if (r.status == 2) {
            return m("code", -1014, "msg", "直播已经开始");
        }
        String host = mBase.substring(mBase.indexOf("://") + 3).split(":")[0];
        r.url = "rtmp://" + host + ":1935/live/";
        r.urlIn = r.url;
        r.liveCode = "vs" + vsId + "-" + (mNextId++);
        return m("code", 1, "playInfo", m("roomId", r.roomId, "url", r.url, "urlIn", r.urlIn, "liveCode", r.liveCode));
    }

    synchronized Object startRoom(int roomId, String liveCode, String roomName) {
        Room r = mRooms.get(roomId);
        if (r == null || !liveCode.equals(r.liveCode)) {
            return m("code", -1, "msg", "房间不存在");
        }
        if (!roomName.isEmpty()) {
            r.roomName = roomName;
        }
        if (r.status != 2) {
            r.status = 2;
            r.liveStart = System.currentTimeMillis();
            r.peak = viewers(r);
        }
        return m("code", 1);
    }

    synchronized Object closeRoom(int roomId) {
        Room r = room(roomId);
        if (r.status == 2) {
            r.status = 1;
            r.lastTimes = (System.currentTimeMillis() - r.liveStart) / 60000;
            r.lastNumber = r.peak + r.robot;
            push(roomId, imId(user(r.vsId)), "close_room", m("roomId", roomId));
        }
        return ok();
    }

    synchronized Object closedRoomInfo(int roomId) {
        Room r = room(roomId);
        long times = r.status == 2 ? (System.currentTimeMillis() - r.liveStart) / 60000 : r.lastTimes;
        return m("code", 200, "playInfo", m("roomId", roomId, "times", times, "number", r.lastNumber));
    }

    /** The client names the room by its streamer's vsId (LiveFragment passes the shower's id). */
    synchronized Object roomViewers(int roomId, int start, int count) {
        Room r = roomOf(roomId) != null ? roomOf(roomId) : room(roomId);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> v : viewerList(r)) {
            if (start-- <= 0 && list.size() < count) {
                list.add(v);
            }
        }
        return ok("list", list);
    }

    private List<Map<String, Object>> viewerList(Room r) {
        List<Map<String, Object>> list = new ArrayList<>();
        ImService im = ImService.get();
        for (String member : im == null ? new ArrayList<String>() : im.members(Integer.toString(r.roomId))) {
            User u = userByIm(member);
            if (u != null) {
                list.add(viewer(r, u));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ payment and shop

    private String charge(int vsId, String chargeRq, String productId) {
        JsonObject rq = JsonParser.parseString(chargeRq).getAsJsonObject();
        Charge c = new Charge();
        c.orderNo = String.format("%d%06d", System.currentTimeMillis(), mNextId++);
        c.vsId = vsId;
        c.amount = Integer.parseInt(rq.get("amount").getAsString());
        c.channel = rq.get("channel").getAsString();
        c.productId = productId;
        if (c.amount <= 0) {
            throw new Fail(400, 400, "金额不正确");
        }
        mCharges.put(c.orderNo, c);
        return GSON.toJson(m("id", "ch_" + c.orderNo, "object", "charge", "created", System.currentTimeMillis() / 1000,
                "livemode", false, "paid", false, "app", "app_stub", "channel", c.channel, "order_no", c.orderNo,
                "client_ip", "127.0.0.1", "amount", c.amount * 100, "currency", "cny",
                "subject", productId == null ? "金币充值" : "座驾购买", "body", c.amount * mSeed.coinsPerYuan + "金币",
                "credential", m("object", "credential", c.channel, m("orderInfo", c.orderNo))));
    }

    synchronized String rechargeCharge(String chargeRq) {
        JsonObject rq = JsonParser.parseString(chargeRq).getAsJsonObject();
        return charge(user(Integer.parseInt(rq.get("vsId").getAsString())).vsId, chargeRq, null);
    }

    synchronized Object mallCharge(int vsId, String productId, String chargeRq) {
        user(vsId);
        if (!mProducts.containsKey(productId)) {
            return err(404, "商品不存在");
        }
        return ok("errorMessage", charge(vsId, chargeRq, productId));
    }

    synchronized Object payStatus(String orderNo, boolean product) {
        Charge c = mCharges.get(orderNo);
        if (c == null || (c.productId != null) != product) {
            return err(404, "订单不存在");
        }
        return c.paid ? ok("errorMessage", product ? "购买成功" : "充值成功") : err(201, "订单未支付");
    }

    /**
     * The payment service's notice that a charge was paid: credits the coins (and buys the product
     * of a shop charge). Only a test's own call pays; the billing stand-in answers unpaid.
     */
    public synchronized boolean pay(String orderNo) {
        Charge c = mCharges.get(orderNo);
        if (c == null || c.paid) {
            return false;
        }
        c.paid = true;
        User u = user(c.vsId);
        u.balance += c.amount * mSeed.coinsPerYuan;
        addSysMsg(u.vsId, "充值成功", "你已成功充值" + c.amount * mSeed.coinsPerYuan + "金币");
        if (c.productId != null) {
            buy(u.vsId, c.productId);
        }
        return true;
    }

    synchronized Object buy(int vsId, String productId) {
        User u = user(vsId);
        Product p = mProducts.get(productId);
        if (p == null) {
            return err(404, "商品不存在");
        }
        if (u.balance < p.price) {
            return err(5001, "余额不足");
        }
        u.balance -= p.price;
        long from = Math.max(System.currentTimeMillis(), u.products.getOrDefault(productId, 0L));
        u.products.put(productId, from + p.days * DAY);
        u.carInUse = productId;
        ImService im = ImService.get();
        for (String roomId : im == null ? new ArrayList<String>() : im.roomsOf(imId(u))) {
            push(Integer.parseInt(roomId), imId(u), "buy_car", new Object[]{m("nickName", u.nickName,
                    "levelCode", Integer.toString(200 + level(u.exp)), "productName", p.name)});
        }
        return ok("errorMessage", "购买成功", "balance", u.balance);
    }

    synchronized Object userProducts(int vsId) {
        User u = user(vsId);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : u.products.entrySet()) {
            list.add(m("code", e.getKey(), "productName", mProducts.get(e.getKey()).name,
                    "inUse", e.getKey().equals(u.carInUse) ? 1 : 0, "affectTime", time(e.getValue())));
        }
        return ok("list", list);
    }

    // ------------------------------------------------------------------ update config

    synchronized Object updateConfig() {
        Update up = mSeed.update;
        Map<String, Object> self = m("description", up.description, "pname", up.pname, "title", up.title,
                "verCode", up.verCode, "verName", up.verName);
        for (Map.Entry<String, Map<String, String>> ch : up.channels.entrySet()) {
            self.put(ch.getKey(), m("downloadUrl", mBase + apkPath(), "forced", ch.getValue().get("forced"),
                    "normal", ch.getValue().get("normal")));
        }
        List<Object> activities = new ArrayList<>();
        for (Activity a : mSeed.activities) {
            List<String> pics = new ArrayList<>();
            for (String pic : a.showpic) {
                pics.add(url(pic));
            }
            activities.add(m("onOff", a.onOff, "toaddress", url(a.toaddress), "showpic", pics, "time", a.time));
        }
        return m("selfupdate", self, "sensitive", m("version", up.sensitiveVersion,
                "fileUrl", mBase + "/config/sensitive-word.properties"), "needAuth", mSeed.needAuth,
                "shareTitle", mSeed.shareTitle, "shareContent", mSeed.shareContent, "activities", activities);
    }

    synchronized byte[] upload(String path) {
        return mUploads.get(path);
    }

    synchronized String apkPath() {
        return "/download/VShowLive" + mSeed.update.verName + ".apk";
    }

    synchronized String sensitiveWords() {
        return "comment-sensitive-word=" + String.join(",", mSeed.sensitiveWords) + "\n";
    }

    synchronized String apkNote() {
        return mSeed.update.pname + " " + mSeed.update.verName + " (" + mSeed.update.verCode + "): "
                + mSeed.update.description;
    }

    // ------------------------------------------------------------------ IM rules

    @Override
    public synchronized boolean isBlocked(String userId) {
        User u = userByIm(userId);
        return u != null && u.gagGM;
    }

    @Override
    public synchronized boolean isMuted(String roomId, String userId) {
        User u = userByIm(userId);
        Room r = roomById(roomId);
        return u != null && (u.gagGM || (r != null && r.gags.contains(u.vsId)));
    }

    @Override
    public synchronized boolean roomExists(String roomId) {
        return roomById(roomId) != null;
    }

    private Room roomById(String roomId) {
        try {
            return mRooms.get(Integer.parseInt(roomId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public synchronized void membersChanged(String roomId) {
        Room r = roomById(roomId);
        if (r == null) {
            return;
        }
        r.peak = Math.max(r.peak, viewers(r));
        String sender = imId(user(r.vsId));
        push(r.roomId, sender, "online", m("num", viewers(r) + r.robot));
        push(r.roomId, sender, "rtr_room", m("userListAllJson", m("list", viewerList(r))));
    }
}
