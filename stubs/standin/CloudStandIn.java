// A plain stand-in for the app's cloud service, used by tests and the start example: an HTTP
// server on 127.0.0.1 that takes the app's JSON posts, keeps accounts, lamps, timers, shares and
// pending pushes in memory and computes every reply from them. Verification codes
// are "sent" by printing them; pushes are kept per user for whoever plays Firebase to take.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudStandIn {

    // Return codes: 0 success, anything else a failure (the app only tells 0 from the rest).
    static final int OK = 0, BAD_REQUEST = 1, BAD_TOKEN = 2, NOT_FOUND = 3, EXISTS = 4,
            WRONG_CODE = 5, NOT_ALLOWED = 6;

    // Regions: region_id, national, code.
    static final Object[][] REGIONS = {
            {1, "Korea", "82"},
            {2, "United States", "1"},
            {3, "Japan", "81"},
            {4, "United Kingdom", "44"},
    };

    // Scenes: name, warmwhite, coolwhite.
    static final Object[][] SCENES = {
            {"sleeping", 20, 0},
            {"reading", 40, 100},
            {"healing", 70, 30},
            {"notice", 100, 100},
    };

    static final String NEWEST_FW = "1.1.0";
    static final int START_WHITE = 50;

    static class Account {
        int id;
        String user;
        int regionId;
        String password;
        String nick;
        String token;
    }

    static class Lamp {
        int id;
        int ownerId;
        String serial;
        String fw;
        String nick;
        boolean on;
        boolean online = true;
        String scene = "";
        int warm = START_WHITE;
        int cool = START_WHITE;
    }

    static class Share {
        int id;
        int deviceId;
        int recvId;
        boolean disabled;
    }

    static class Timer {
        int id;
        int deviceId;
        String hhmm;
        String weekly;
        String onoff;
        int disable;
    }

    private final int requestedPort;
    private HttpServer server;
    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Lamp> lamps = new LinkedHashMap<>();
    private final Map<Integer, Share> shares = new LinkedHashMap<>();
    private final Map<Integer, Timer> timers = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();            // user -> unused code
    private final Map<String, String> sentCodes = new HashMap<>();        // user -> last code sent
    private final Map<String, Integer> pendingRegion = new HashMap<>();   // user -> region (lognew)
    private final Map<Integer, List<String>> pushes = new HashMap<>();    // user id -> texts
    private int nextAccountId = 1, nextLampId = 1, nextShareId = 1, nextTimerId = 1;

    public CloudStandIn(int port) {
        this.requestedPort = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The last verification code sent to that user string, or null. */
    public synchronized String lastCode(String user) {
        return sentCodes.get(user);
    }

    /** The pushes waiting for that user (texts under data key "default"), removed from the store. */
    public synchronized List<String> takePushes(int userId) {
        List<String> list = pushes.remove(userId);
        return list == null ? new ArrayList<>() : list;
    }

    /** Takes a lamp off the network or brings it back, telling its users with an online push. */
    public synchronized void setOnline(int deviceId, boolean online) throws Exception {
        Lamp l = lamps.get(deviceId);
        l.online = online;
        pushToUsers(l, onlineMsg(l));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            reply = handle(new JSONObject(body.toString("UTF-8"))).toString();
        } catch (Exception e) {
            reply = "{\"return\":" + BAD_REQUEST + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized JSONObject handle(JSONObject req) throws Exception {
        String api = req.optString("api");
        switch (api) {
            case "logregion": return logRegion();
            case "lognew": return logNew(req);
            case "logpass": return logPass(req);
            case "logconf": return logConf(req);
            case "login": return login(req);
        }
        Account me = accounts.get(req.optInt("id", -1));
        if (me == null || me.token == null || !me.token.equals(req.optString("token", null))) {
            return fail(BAD_TOKEN);
        }
        switch (api) {
            case "prostate": return ok().put("userfull", userfull(me)).put("user_nick", me.nick)
                    .put("national", region(me.regionId) == null ? "" : region(me.regionId)[1]);
            case "pronick":
                me.nick = req.optString("user_nick");
                return ok().put("user_nick", me.nick);
            case "propass":
                sendCode(me.user);
                return ok();
            case "proconf": return proConf(me, req);
            case "prologout":
                me.token = null;
                return ok();
            case "addlamp": return addLamp(me, req);
            case "conlist": return conList(me);
            case "condetail": return conDetail(me, req);
            case "conoff": return conOff(me, req);
            case "conwhite": return conWhite(me, req);
            case "conscene": return conScene(me, req);
            case "condevice": return conDevice(me, req);
            case "addnick": return addNick(me, req);
            case "condevdel": return conDevDel(me, req);
            case "conupgrade": return conUpgrade(me, req);
            case "timelist": return timeList(me);
            case "timeupd": return timeUpd(me, req);
            case "shardev": return sharDev(me);
            case "sharins": return sharIns(me, req);
            case "sharlist": return sharList(me, req);
            case "shardel": return sharDel(me, req);
            case "shardis": return sharDis(me, req);
            default: return fail(BAD_REQUEST);
        }
    }

    // ---- accounts ----

    private JSONObject logRegion() throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] r : REGIONS) {
            list.put(new JSONObject().put("region_id", r[0]).put("national", r[1]).put("code", r[2]));
        }
        return ok().put("regions", list);
    }

    private JSONObject logNew(JSONObject req) throws Exception {
        String user = req.optString("user");
        if (user.isEmpty() || region(req.optInt("region_id", -1)) == null) return fail(BAD_REQUEST);
        if (findUser(user) != null) return fail(EXISTS);
        pendingRegion.put(user, req.optInt("region_id"));
        sendCode(user);
        return ok();
    }

    private JSONObject logPass(JSONObject req) throws Exception {
        String user = req.optString("user");
        if (findUser(user) == null) return fail(NOT_FOUND);
        sendCode(user);
        return ok();
    }

    private JSONObject logConf(JSONObject req) throws Exception {
        String user = req.optString("user");
        String password = req.optString("password");
        if (password.isEmpty()) return fail(BAD_REQUEST);
        if (!takeCode(user, req.optString("verify_code"))) return fail(WRONG_CODE);
        Account a = findUser(user);
        if (a == null) {
            a = new Account();
            a.id = nextAccountId++;
            a.user = user;
            Integer region = pendingRegion.remove(user);
            a.regionId = region != null ? region : req.optInt("region_id", -1);
            a.nick = user;
            accounts.put(a.id, a);
        }
        a.password = password;
        a.token = newToken();
        return ok().put("id", a.id).put("token", a.token).put("user_nick", a.nick);
    }

    private JSONObject login(JSONObject req) throws Exception {
        Account a = findUser(req.optString("user"));
        if (a == null) return fail(NOT_FOUND);
        if (!a.password.equals(req.optString("password"))) return fail(WRONG_CODE);
        a.token = newToken();
        return ok().put("id", a.id).put("token", a.token).put("user_nick", a.nick);
    }

    private JSONObject proConf(Account me, JSONObject req) throws Exception {
        String password = req.optString("password");
        if (password.isEmpty()) return fail(BAD_REQUEST);
        if (!takeCode(me.user, req.optString("verify_code"))) return fail(WRONG_CODE);
        me.password = password;
        me.token = newToken();
        return ok().put("id", me.id).put("token", me.token);
    }

    // ---- lamps ----

    private JSONObject addLamp(Account me, JSONObject req) throws Exception {
        String serial = req.optString("serial_no");
        String fw = req.optString("fw_version");
        if (serial.isEmpty() || fw.isEmpty()) return fail(BAD_REQUEST);
        for (Lamp l : lamps.values()) {
            if (l.serial.equals(serial)) return fail(EXISTS);
        }
        Lamp l = new Lamp();
        l.id = nextLampId++;
        l.ownerId = me.id;
        l.serial = serial;
        l.fw = fw;
        l.nick = "Lamp " + l.id;
        lamps.put(l.id, l);
        push(me.id, onlineMsg(l));
        return ok().put("device_id", l.id).put("device_nick", l.nick);
    }

    private JSONObject conList(Account me) throws Exception {
        JSONArray list = new JSONArray();
        for (Lamp l : lamps.values()) {
            if (!canUse(me, l)) continue;
            list.put(new JSONObject().put("device_id", l.id).put("owner_id", l.ownerId)
                    .put("device_nick", l.nick).put("userfull", userfull(accounts.get(l.ownerId)))
                    .put("onoff", onOff(l.on)).put("online", onOff(l.online))
                    .put("upgrade_version", NEWEST_FW));
        }
        return ok().put("devices", list);
    }

    private JSONObject conDetail(Account me, JSONObject req) throws Exception {
        Lamp l = lampFor(me, req);
        if (l == null) return fail(NOT_FOUND);
        return ok().put("device_id", l.id).put("device_nick", l.nick).put("onoff", onOff(l.on))
                .put("scene", l.scene).put("warmwhite", l.warm).put("coolwhite", l.cool)
                .put("online", onOff(l.online));
    }

    private JSONObject conOff(Account me, JSONObject req) throws Exception {
        Lamp l = lampFor(me, req);
        if (l == null) return fail(NOT_FOUND);
        String onoff = req.optString("onoff");
        if (!onoff.equals("on") && !onoff.equals("off")) return fail(BAD_REQUEST);
        l.on = onoff.equals("on");
        pushState("conoff", l);
        return ok().put("onoff", onOff(l.on)).put("online", onOff(l.online));
    }

    private JSONObject conWhite(Account me, JSONObject req) throws Exception {
        Lamp l = lampFor(me, req);
        if (l == null) return fail(NOT_FOUND);
        if (!req.has("warmwhite") && !req.has("coolwhite")) return fail(BAD_REQUEST);
        if (req.has("warmwhite")) l.warm = level(req.getInt("warmwhite"));
        if (req.has("coolwhite")) l.cool = level(req.getInt("coolwhite"));
        l.scene = "";
        pushState("conwhite", l);
        return whites(l);
    }

    private JSONObject conScene(Account me, JSONObject req) throws Exception {
        Lamp l = lampFor(me, req);
        if (l == null) return fail(NOT_FOUND);
        String scene = req.optString("scene");
        if (!scene.isEmpty()) {
            Object[] s = scene(scene);
            if (s == null) return fail(BAD_REQUEST);
            l.warm = (Integer) s[1];
            l.cool = (Integer) s[2];
        }
        l.scene = scene;
        pushState("conscene", l);
        return whites(l);
    }

    private JSONObject conDevice(Account me, JSONObject req) throws Exception {
        Lamp l = lampFor(me, req);
        if (l == null) return fail(NOT_FOUND);
        return ok().put("owner_id", l.ownerId).put("device_nick", l.nick)
                .put("userfull", userfull(accounts.get(l.ownerId))).put("serial_no", l.serial)
                .put("fw_version", l.fw).put("online", onOff(l.online))
                .put("upgrade_version", NEWEST_FW);
    }

    private JSONObject addNick(Account me, JSONObject req) throws Exception {
        Lamp l = lamps.get(req.optInt("device_id", -1));
        if (l == null) return fail(NOT_FOUND);
        if (l.ownerId != me.id) return fail(NOT_ALLOWED);
        l.nick = req.optString("device_nick");
        return ok().put("device_nick", l.nick);
    }

    private JSONObject conDevDel(Account me, JSONObject req) throws Exception {
        Lamp l = lamps.get(req.optInt("device_id", -1));
        if (l == null) return fail(NOT_FOUND);
        JSONObject msg = new JSONObject().put("api", "condevdel").put("device_id", l.id);
        if (l.ownerId == me.id) {
            // Owner: the lamp goes with its shares and timers; everyone who had it is told.
            push(me.id, msg);
            for (Share s : new ArrayList<>(shares.values())) {
                if (s.deviceId == l.id) {
                    shares.remove(s.id);
                    push(s.recvId, msg);
                }
            }
            timers.values().removeIf(t -> t.deviceId == l.id);
            lamps.remove(l.id);
            return ok();
        }
        Share s = shareOf(l.id, me.id);
        if (s == null) return fail(NOT_ALLOWED);
        // Recipient: only their own share goes, and only their phone is told.
        shares.remove(s.id);
        push(me.id, msg);
        return ok();
    }

    private JSONObject conUpgrade(Account me, JSONObject req) throws Exception {
        Lamp l = lamps.get(req.optInt("device_id", -1));
        if (l == null) return fail(NOT_FOUND);
        if (l.ownerId != me.id) return fail(NOT_ALLOWED);
        if (!l.online) return fail(NOT_ALLOWED);
        l.fw = NEWEST_FW;
        pushToUsers(l, new JSONObject().put("api", "upgrade").put("device_id", l.id)
                .put("fw_version", l.fw));
        return ok();
    }

    // ---- timers ----

    private JSONObject timeList(Account me) throws Exception {
        JSONArray list = new JSONArray();
        for (Timer t : timers.values()) {
            Lamp l = lamps.get(t.deviceId);
            if (l == null || !canUse(me, l)) continue;
            list.put(new JSONObject().put("timer_id", t.id).put("device_id", t.deviceId)
                    .put("device_nick", l.nick).put("hhmm", t.hhmm).put("weekly", t.weekly)
                    .put("onoff", t.onoff).put("disable", t.disable));
        }
        return ok().put("timers", list);
    }

    private JSONObject timeUpd(Account me, JSONObject req) throws Exception {
        Lamp l = lampFor(me, req);
        if (l == null) return fail(NOT_FOUND);
        int timerId = req.optInt("timer_id", 0);
        Timer t;
        if (timerId == 0) {
            t = new Timer();
            t.id = nextTimerId++;
            timers.put(t.id, t);
        } else {
            t = timers.get(timerId);
            if (t == null) return fail(NOT_FOUND);
            Lamp old = lamps.get(t.deviceId);
            if (old != null && !canUse(me, old)) return fail(NOT_ALLOWED);
        }
        t.deviceId = l.id;
        t.hhmm = req.optString("hhmm");
        t.weekly = req.optString("weekly");
        t.onoff = req.optString("onoff");
        t.disable = req.optInt("disable", 0);
        pushToUsers(l, new JSONObject().put("api", "timeupd").put("device_id", l.id)
                .put("weekly", t.weekly));
        return ok().put("timer_id", t.id);
    }

    // ---- sharing ----

    private JSONObject sharDev(Account me) throws Exception {
        JSONArray list = new JSONArray();
        for (Lamp l : lamps.values()) {
            if (l.ownerId != me.id) continue;
            list.put(new JSONObject().put("device_id", l.id).put("device_nick", l.nick)
                    .put("userfull", userfull(me)));
        }
        return ok().put("devices", list);
    }

    private JSONObject sharIns(Account me, JSONObject req) throws Exception {
        Lamp l = lamps.get(req.optInt("device_id", -1));
        if (l == null || l.ownerId != me.id) {
            return fail(NOT_ALLOWED).put("comment", "Only the lamp's owner can share it.");
        }
        Account recv = findUser(req.optString("user_recv"));
        if (recv == null) {
            return fail(NOT_FOUND).put("comment", "No account with that ID.");
        }
        if (recv.id == me.id) {
            return fail(BAD_REQUEST).put("comment", "You cannot share a lamp with yourself.");
        }
        if (shareOf(l.id, recv.id) != null) {
            return fail(EXISTS).put("comment", "This lamp is already shared with that account.");
        }
        Share s = new Share();
        s.id = nextShareId++;
        s.deviceId = l.id;
        s.recvId = recv.id;
        shares.put(s.id, s);
        push(recv.id, new JSONObject().put("api", "sharins").put("device_id", l.id));
        return ok().put("device_id", l.id);
    }

    private JSONObject sharList(Account me, JSONObject req) throws Exception {
        String sharing = req.optString("sharing");
        if (!sharing.equals("sent") && !sharing.equals("recv")) return fail(BAD_REQUEST);
        JSONArray list = new JSONArray();
        for (Share s : shares.values()) {
            Lamp l = lamps.get(s.deviceId);
            Account other;
            if (sharing.equals("sent") && l.ownerId == me.id) {
                other = accounts.get(s.recvId);
            } else if (sharing.equals("recv") && s.recvId == me.id) {
                other = accounts.get(l.ownerId);
            } else {
                continue;
            }
            list.put(new JSONObject().put("share_id", s.id).put("device_id", l.id)
                    .put("device_nick", l.nick).put("userfull", userfull(other))
                    .put("user_nick", other.nick).put("disable", s.disabled ? "1" : "0"));
        }
        return ok().put("shares", list);
    }

    private JSONObject sharDel(Account me, JSONObject req) throws Exception {
        Share s = shares.get(req.optInt("share_id", -1));
        if (s == null || s.deviceId != req.optInt("device_id", -1)) return fail(NOT_FOUND);
        if (lamps.get(s.deviceId).ownerId != me.id && s.recvId != me.id) return fail(NOT_ALLOWED);
        shares.remove(s.id);
        return ok().put("share_id", s.id);
    }

    private JSONObject sharDis(Account me, JSONObject req) throws Exception {
        Share s = shares.get(req.optInt("share_id", -1));
        if (s == null || s.deviceId != req.optInt("device_id", -1)) return fail(NOT_FOUND);
        if (lamps.get(s.deviceId).ownerId != me.id) return fail(NOT_ALLOWED);
        String disable = req.optString("disable");
        if (!disable.equals("0") && !disable.equals("1")) return fail(BAD_REQUEST);
        s.disabled = disable.equals("1");
        push(s.recvId, new JSONObject().put("api", "shardis").put("device_id", s.deviceId));
        return ok().put("share_id", s.id);
    }

    // ---- helpers ----

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("return", OK);
    }

    private static JSONObject fail(int code) throws Exception {
        return new JSONObject().put("return", code);
    }

    private static String onOff(boolean b) {
        return b ? "on" : "off";
    }

    private static int level(int v) {
        return Math.max(0, Math.min(100, v));
    }

    private static Object[] region(int id) {
        for (Object[] r : REGIONS) {
            if ((Integer) r[0] == id) return r;
        }
        return null;
    }

    private static Object[] scene(String name) {
        for (Object[] s : SCENES) {
            if (s[0].equals(name)) return s;
        }
        return null;
    }

    /** The email as given, or "<region code>-<user>" for a phone number. */
    private static String userfull(Account a) {
        Object[] r = region(a.regionId);
        return a.user.contains("@") || r == null ? a.user : r[2] + "-" + a.user;
    }

    private Account findUser(String user) {
        for (Account a : accounts.values()) {
            if (a.user.equals(user)) return a;
        }
        return null;
    }

    private Share shareOf(int deviceId, int recvId) {
        for (Share s : shares.values()) {
            if (s.deviceId == deviceId && s.recvId == recvId) return s;
        }
        return null;
    }

    /** The owner, or a user with an enabled share. */
    private boolean canUse(Account me, Lamp l) {
        if (l.ownerId == me.id) return true;
        Share s = shareOf(l.id, me.id);
        return s != null && !s.disabled;
    }

    /** The request's lamp when the caller may use it, else null. */
    private Lamp lampFor(Account me, JSONObject req) {
        Lamp l = lamps.get(req.optInt("device_id", -1));
        return l != null && canUse(me, l) ? l : null;
    }

    private JSONObject whites(Lamp l) throws Exception {
        return ok().put("scene", l.scene).put("warmwhite", l.warm).put("coolwhite", l.cool)
                .put("online", onOff(l.online));
    }

    private JSONObject onlineMsg(Lamp l) throws Exception {
        return new JSONObject().put("api", "online").put("device_id", l.id)
                .put("serial_no", l.serial).put("online", onOff(l.online));
    }

    private void pushState(String api, Lamp l) throws Exception {
        pushToUsers(l, new JSONObject().put("api", api).put("device_id", l.id)
                .put("onoff", onOff(l.on)).put("scene", l.scene).put("warmwhite", l.warm)
                .put("coolwhite", l.cool).put("online", onOff(l.online)));
    }

    /** To the owner and every user with an enabled share of the lamp. */
    private void pushToUsers(Lamp l, JSONObject msg) {
        push(l.ownerId, msg);
        for (Share s : shares.values()) {
            if (s.deviceId == l.id && !s.disabled) push(s.recvId, msg);
        }
    }

    private void push(int userId, JSONObject msg) {
        pushes.computeIfAbsent(userId, k -> new ArrayList<>()).add(msg.toString());
    }

    private void sendCode(String user) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(user, code);
        sentCodes.put(user, code);
        System.out.println("CloudStandIn: verification code for " + user + ": " + code);
    }

    private boolean takeCode(String user, String code) {
        if (code.isEmpty() || !code.equals(codes.get(user))) return false;
        codes.remove(user);
        return true;
    }

    private String newToken() {
        return UUID.randomUUID().toString();
    }
}
