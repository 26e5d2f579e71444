/*
 * Every request goes through handle, which strips the leading slash from the path and looks the
 * rest up in the route table that routes() builds once. A route's Params are filled from the query
 * string and then from the body, so a body value replaces a query value of the same name. A
 * missing integer parameter without a default fails with 400. A reply is sent as JSON, and a
 * String reply is sent as it is. A StubState.Fail keeps its own status and code, and any other
 * runtime error becomes a 400. Unrouted paths fall through, in order, to uploaded images or the
 * placeholder PNG, the sensitive-word file, the update package, a small HTML page for any other
 * GET, and a JSON 404 otherwise. The package is built once as a zip and served whole, or from a
 * "bytes=N-" Range offset with status 206. Later calls to start() only set the system property
 * again and return the same URL.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement for the app's HTTP API server (which cannot be had), run in-process on 127.0.0.1 on a
 * free port: it answers every endpoint HttpManager and DataManager call (paths of HttpUrlDefine),
 * the update config with the APK and sensitive-word file it serves itself, and the images its
 * replies name. Replies are computed by StubState from its in-memory state, seeded from
 * stubs/resources/stubserver/seed.json. start() also starts the IM service (ImService) and points
 * the app at the server through the system property "yese.server" that HttpUrlDefine reads.
 */
public class StubServer {

    public static final String SERVER_PROPERTY = "yese.server";

    private static String sBase;
    private static StubState sState;

    private final StubState mState;
    private final Map<String, Function<Params, Object>> mApi = new HashMap<>();
    private final byte[] mPlaceholder;
    private byte[] mApk;

    /** Request parameters: the query string, the form body and the parts of a multipart body. */
    static class Params {
        final Map<String, String> values = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String s(String key) {
            String value = values.get(key);
            return value == null ? "" : value;
        }

        int i(String key) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                throw new StubState.Fail(400, 400, "参数" + key + "不正确");
            }
        }

        int i(String key, int def) {
            return values.containsKey(key) ? i(key) : def;
        }
    }

    /**
     * Starts the server and the IM service (once per class loader), sets the system property
     * "yese.server" to the server's base URL and returns it.
     */
    public static synchronized String start() {
        if (sBase == null) {
            try {
                StubState state = new StubState("/stubserver/seed.json");
                StubServer server = new StubServer(state);
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.createContext("/", server::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                sBase = "http://127.0.0.1:" + http.getAddress().getPort();
                state.setBase(sBase);
                ImService.start(state);
                sState = state;
            } catch (IOException e) {
                throw new IllegalStateException("stub server", e);
            }
        }
        System.setProperty(SERVER_PROPERTY, sBase);
        return sBase;
    }

    /** The running server's state (null before start()). */
    public static StubState state() {
        return sState;
    }

    /** Runs the server and IM service until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(SERVER_PROPERTY + "=" + start());
        Thread.currentThread().join();
    }

    private StubServer(StubState state) throws IOException {
        mState = state;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/placeholder.png")) {
            mPlaceholder = readAll(in);
        }
        routes();
    }

    private void routes() {
        StubState st = mState;
        mApi.put("room!getRoomListForMobile", p -> StubState.m("list", st.liveRooms(p.i("numStart", 0), p.i("numOffset", 30), false)));
        mApi.put("room!getNewRoomList", p -> StubState.m("list", st.liveRooms(p.i("numStart", 0), p.i("numOffset", 100), true)));
        mApi.put("banner!getBanner", p -> st.banners());
        mApi.put("room!getCollectionHomePage", p -> StubState.m("list", st.followedRooms(p.i("vsId"))));
        mApi.put("room!getCollectionRecommendHomePage", p -> st.recommendRooms(p.i("vsId", 0), p.i("num", 1000)));
        mApi.put("rank!getRankMenuForMobi.action", p -> st.rankMenu(p.i("num", 3)));
        mApi.put("rank!userRankList.action", p -> st.rankBoard(true, false));
        mApi.put("rank!showerRankList.action", p -> st.rankBoard(false, false));
        mApi.put("rank!roseRankList.action", p -> st.rankBoard(false, true));
        mApi.put("giftRank!getNewGiftStars.action", p -> st.giftStars());
        mApi.put("room!searchRoomList", p -> StubState.m("list", st.search(p.s("searchKey"), p.i("numStart", 0), p.i("numOffset", 30))));
        mApi.put("room!addCollection", p -> st.follow(p.i("vsId"), p.i("roomId"), true));
        mApi.put("room!cancelCollection", p -> st.follow(p.i("vsId"), p.i("roomId"), false));
        mApi.put("room!checkCollection", p -> st.checkFollow(p.i("vsId"), p.i("roomId")));
        mApi.put("room!getCollectionPushDetail", p -> st.followerCount(p.i("roomId")));
        mApi.put("collection!getFansList", p -> st.fans(p.i("roomId"), p.i("vsId", 0), p.i("numStart", 0), p.i("numOffset", 100)));
        mApi.put("collection!getFocusList", p -> st.focus(p.i("vsId"), p.i("numStart", 0), p.i("numOffset", 100)));
        mApi.put("user_info/collectId_list", p -> st.followIds(p.i("vsId")));
        mApi.put("room!getUserInfoAll", p -> st.userInfo(p.i("vsId")));
        mApi.put("login!getUserInfo.action", p -> st.userInfo(p.i("vsId")));
        mApi.put("weixin!weixinMobileAccess.action", p -> st.login("wx", p.s("imsi"), p.s("nickName"),
                p.s("headimgurl"), p.s("sex"), p.s("province"), p.s("city")));
        mApi.put("qq!qqMobileAccess.action", p -> st.login("qq", p.s("openId"), p.s("nickName"),
                p.s("headimgurl"), p.s("sex"), p.s("province"), p.s("city")));
        mApi.put("im!getImToken.action", p -> st.imToken(p.s("userId")));
        mApi.put("room!getRoomInfo", p -> st.roomInfo(p.i("roomId")));
        mApi.put("rank!getRankForMobi.action", p -> st.roomRank(p.i("roomId"), p.i("num", 10)));
        mApi.put("gift!getGiftInfo", p -> st.giftList(p.i("vsId", 0), p.values.containsKey("giftVersion")));
        mApi.put("gift!sendGift.action", p -> st.sendGift(p.i("roomId"), p.i("vsId"), p.i("showerId"),
                p.i("giftId"), p.i("giftNum"), p.s("msgContext")));
        mApi.put("gift!checkUserViewStatus.action", p -> st.roseStatus(p.i("vsId"), p.i("roomId")));
        mApi.put("gift!receiveGift", p -> st.receiveRose(p.i("vsId"), p.i("roomId")));
        mApi.put("vshow_room/play_room_info", p -> st.closedRoomInfo(p.i("roomId")));
        mApi.put("room!doGag", p -> st.gag(p.i("roomId"), p.i("vsUserId"), p.i("vsIdOp"), true));
        mApi.put("room!cancelGag", p -> st.gag(p.i("roomId"), p.i("vsUserId"), p.i("vsIdOp"), false));
        mApi.put("room!getUserRole", p -> st.userRole(p.i("vsShowerId"), p.i("vsUserId")));
        mApi.put("room!doGagGM", p -> st.gagGM(p.i("vsId"), p.i("vsUserId"), true));
        mApi.put("room!cancelGagGM", p -> st.gagGM(p.i("vsId"), p.i("vsUserId"), false));
        mApi.put("room!addRoomManager", p -> st.role(p.i("vsId"), p.s("vsUserId"), p.i("roomId"), 2, true));
        mApi.put("room!canelRoomManager", p -> st.role(p.i("vsId"), p.s("vsUserId"), p.i("roomId"), 2, false));
        mApi.put("room!addRoomVip", p -> st.role(p.i("vsId"), p.s("vsUserId"), p.i("roomId"), 1, true));
        mApi.put("room!canelRoomVip", p -> st.role(p.i("vsId"), p.s("vsUserId"), p.i("roomId"), 1, false));
        mApi.put("vshow_room/open_room", p -> st.openRoom(p.i("vsId")));
        mApi.put("vshow_room/start_room", p -> st.startRoom(p.i("roomId"), p.s("liveCode"), p.s("roomName")));
        mApi.put("vshow_room/close_room", p -> st.closeRoom(p.i("roomId")));
        mApi.put("room!getRoomUserList2", p -> st.roomViewers(p.i("vsId"), p.i("numStart", 0), p.i("numOffset", 50)));
        mApi.put("pingplus!getPingppCharge.action", p -> st.rechargeCharge(p.s("chargeRq")));
        mApi.put("pingplus!getPayStatus.action", p -> st.payStatus(p.s("orderNo"), false));
        mApi.put("mall!getMallCharge", p -> st.mallCharge(p.i("vsId"), p.s("productId"), p.s("chargeRq")));
        mApi.put("mall!checkPayStatus", p -> st.payStatus(p.s("orderNo"), true));
        mApi.put("mall!buyProduct", p -> st.buy(p.i("vsId"), p.s("productId")));
        mApi.put("mall!getUserProduct", p -> st.userProducts(p.i("vsId")));
        mApi.put("sendMsg!getSystemMsg", p -> st.sysMsgs(p.i("vsId"), p.i("num", 10)));
        mApi.put("room!delSystemMsg", p -> st.deleteSysMsg(p.i("vsId"), p.i("id")));
        mApi.put("login!getUserAccountInfo.action", p -> st.balance(p.i("vsId")));
        mApi.put("room!getAllBadge", p -> st.allBadges(p.i("vsId")));
        mApi.put("room!modifyBadgeStatus", p -> st.setBadge(p.i("vsId"), p.i("id"), p.i("badgeStatus")));
        mApi.put("badge!getUserBadgeList", p -> st.userBadges(p.i("vsId")));
        mApi.put("user!checkAuth", p -> st.auth(p.i("vsId")));
        mApi.put("user_edit/pre_edit_nick", p -> st.editNick(p.i("vsId"), p.s("nickname"), false));
        mApi.put("user_edit/do_edit_nick", p -> st.editNick(p.i("vsId"), p.s("nickname"), true));
        mApi.put("user_edit/edit_avatar", p -> st.editAvatar(p.i("vsId"), p.files.get("avatar")));
        mApi.put("config/android/latest", p -> st.updateConfig());
        SdkService sdk = SdkService.get();
        mApi.put("analytics/collect", p -> sdk.collect(p.s("header"), p.s("body")));
        mApi.put("feedback/send", p -> sdk.sendFeedback(p.s("userId"), p.s("content"), p.s("contact")));
        mApi.put("feedback/replies", p -> sdk.feedbacks(p.s("userId")));
        mApi.put("feedback/reply", p -> sdk.reply(p.i("id"), p.s("reply")));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Function<Params, Object> api = mApi.get(path.substring(1));
            if (api != null) {
                Object reply;
                int status = 200;
                try {
                    reply = api.apply(params(exchange));
                } catch (StubState.Fail fail) {
                    status = fail.status;
                    reply = StubState.err(fail.code, fail.getMessage());
                } catch (RuntimeException e) {
                    status = 400;
                    reply = StubState.err(400, String.valueOf(e));
                }
                String body = reply instanceof String ? (String) reply : StubState.GSON.toJson(reply);
                send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                byte[] upload = mState.upload(path);
                send(exchange, 200, "image/png", upload != null ? upload : mPlaceholder);
            } else if (path.equals("/config/sensitive-word.properties")) {
                send(exchange, 200, "text/plain; charset=utf-8", mState.sensitiveWords().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(mState.apkPath())) {
                sendApk(exchange);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                String page = "<html><head><meta charset=\"utf-8\"></head><body>" + path + "</body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "application/json; charset=utf-8",
                        StubState.GSON.toJson(StubState.err(404, "not found")).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void sendApk(HttpExchange exchange) throws IOException {
        byte[] apk = apk();
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        if (from > 0 && from < apk.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            send(exchange, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, apk.length));
        } else {
            send(exchange, 200, "application/vnd.android.package-archive", apk);
        }
    }

    /** The update's package: an archive naming the version, with the app icon. */
    private synchronized byte[] apk() throws IOException {
        if (mApk == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write(mState.apkNote().getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("res/drawable/icon.png"));
                zip.write(mPlaceholder);
            }
            mApk = bytes.toByteArray();
        }
        return mApk;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Params params(HttpExchange exchange) throws IOException {
        Params params = new Params();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Params params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Params params) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                params.files.put(name, content);
            } else {
                params.values.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
