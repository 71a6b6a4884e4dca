/*
 * Stand-in: the app's own backend (ApiRequester's http://<host>/<method>?appId=..&sign=..&data=<json>, hosts
 * pd.service.example and ipd.service.example and their fixed IPs), which can't be had here. It checks the appId and
 * the sign (MD5 of the request's zxsn and the salt) and answers each method with the Result JSON ({"data":{code,...}})
 * the app parses, computed from what the app has sent it: plant records and success counts per user, nicknames and
 * user info, push tokens, habits with their check-ins and shares, punch-card templates with their punch records and
 * shares, the check-in ranking and the week's plant ranking of all users, multiplayer rooms
 * and their players, calendar items. What it must be given lives in data files under its data folder (stubs/data):
 * habit templates (templates/<lang>.json), the censor word list (censor_words.txt) and calendar data
 * (calendar/<method>-<value>.json or calendar/<method>.json, the reply's data object). Kept in memory for the run.
 */
package com.yy.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ApiService implements ReplacementServer.Handler {

    /** The hosts and IPs ApiRequester names. */
    public static final String[] HOSTS = {"pd.service.example", "ipd.service.example", "203.0.113.1", "203.0.113.2",
            "203.0.113.3", "203.0.113.4", "203.0.113.5", "203.0.113.6", "203.0.113.7"};
    /** The methods it answers; each is registered as its own path so other services on the same IPs keep theirs. */
    public static final String[] METHODS = {"isOldUser", "getUserNickV2", "registUserNick", "reportUserNickV2",
            "reportNewKey", "getUserInfo", "reportPlantRecordV3", "getRecordsV2", "getRecordsByOffsetV2",
            "getSuccessCountV2", "bindPushToken", "unbindPushToken", "createRoom", "enterRoom", "leaveRoom",
            "endMultiPlant", "getRoomMessage", "getRoomSnapshot", "getSysTemplateV2", "getHabit", "reportHabit",
            "reportHabitCheckin", "shareHabit", "getShareHabit", "joinShareHabit", "getShareHabitUser",
            "getHabitCheckinRank", "getPlantRank", "isCensor", "changeTemplate2Habit", "getHuangli", "getHoliday", "getWeather",
            "getNews", "getCons", "getCalItem", "reportCalItem", "getCalAd", "reportUserTemplate", "getUserTemplate",
            "reportPersistRecord", "getPersistRecord", "shareTemplate", "getShareTemplate", "joinShareTemplate",
            "getShareTemplateUser"};

    private static final int MAX_ENTRIES = 3;

    private final ObjectMapper mapper = new ObjectMapper();
    private final File dataDir;
    private final String appId;
    private final String salt;

    /** uid -> (record time -> record) */
    private final Map<Long, TreeMap<Long, ObjectNode>> records = new HashMap<>();
    private final Map<Long, String> nicks = new HashMap<>();
    private final Map<String, String> phoneKeys = new HashMap<>();
    private final Map<Long, String> pushTokens = new HashMap<>();
    /** uid -> (habit milli -> habit) */
    private final Map<Long, LinkedHashMap<Long, ObjectNode>> habits = new HashMap<>();
    /** uid -> (check-in lastUpdate -> check-in) */
    private final Map<Long, TreeMap<Long, ObjectNode>> checkIns = new HashMap<>();
    private final Map<Integer, ObjectNode> sharedHabits = new LinkedHashMap<>();
    /** sid -> uids that share in it (the sharer first) */
    private final Map<Integer, List<Long>> shareMembers = new HashMap<>();
    /** uid -> (tid -> punch-card template) */
    private final Map<Long, LinkedHashMap<Integer, ObjectNode>> templates = new HashMap<>();
    /** uid -> ("tid:time" -> punch record) */
    private final Map<Long, TreeMap<String, ObjectNode>> punchRecords = new HashMap<>();
    private final Map<Integer, ObjectNode> sharedTemplates = new LinkedHashMap<>();
    /** template sid -> uids that share in it (the sharer first) */
    private final Map<Integer, List<Long>> templateMembers = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<Long, ArrayNode> calItems = new HashMap<>();
    private int nextSid = 1;
    /** Template share ids have six digits, as the app's join screen takes them. */
    private int nextTemplateSid = 100000;
    private int nextRoom = 100001;
    private List<String> censorWords;

    private static final class Room {
        final String id;
        final long owner;
        final long createTime = System.currentTimeMillis();
        int status; // 0 valid, 1 dismissed
        final Map<Long, ObjectNode> players = new LinkedHashMap<>();
        final Map<Long, String> devices = new HashMap<>();
        final Map<Long, Integer> entries = new HashMap<>();

        Room(String id, long owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    /** The app's placeholder appId and sign salt, data files from stubs/data. */
    public ApiService() {
        this(new File("stubs/data"), "1002", "YOUR_SIGN_SALT");
    }

    public ApiService(File dataDir, String appId, String salt) {
        this.dataDir = dataDir;
        this.appId = appId;
        this.salt = salt;
    }

    public ApiService registerOn(ReplacementServer server) {
        for (String host : HOSTS) {
            for (String method : METHODS) {
                server.register(host, "/" + method, this);
            }
        }
        return this;
    }

    /** The success count per plant type the server holds for a user (for tests and the start command). */
    public synchronized Map<Integer, Integer> successCounts(long uid) {
        Map<Integer, Integer> counts = new TreeMap<>();
        for (ObjectNode r : userRecords(uid).values()) {
            counts.merge(r.path("plantType").asInt(), r.path("success").asInt(), Integer::sum);
        }
        return counts;
    }

    /** The plant records the server holds for a user, oldest first (for tests and the start command). */
    public synchronized List<ObjectNode> records(long uid) {
        return new ArrayList<>(userRecords(uid).values());
    }

    @Override
    public synchronized ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
        String method = request.path.substring(1);
        int slash = method.indexOf('/');
        if (slash >= 0) {
            method = method.substring(0, slash);
        }
        String data = request.query.get("data");
        JsonNode in = data == null || data.isEmpty() ? mapper.createObjectNode() : mapper.readTree(data);
        ObjectNode out;
        if (!appId.equals(request.query.get("appId"))) {
            out = fail(0, "unknown appId");
        } else if (!md5(in.path("zxsn").asText() + salt).equalsIgnoreCase(String.valueOf(request.query.get("sign")))) {
            out = fail(0, "bad sign");
        } else {
            out = call(method, in);
            if (out == null) {
                return null;
            }
        }
        ObjectNode result = mapper.createObjectNode();
        result.set("data", out);
        return ReplacementServer.Response.json(mapper.writeValueAsString(result));
    }

    private ObjectNode call(String method, JsonNode in) throws Exception {
        long uid = in.path("uid").asLong();
        switch (method) {
            case "isOldUser": {
                String phone = in.path("phone").asText();
                return ok().put("old", phoneKeys.containsKey(phone));
            }
            case "reportNewKey":
                phoneKeys.put(in.path("phone").asText(), in.path("key").asText());
                return ok();
            case "getUserNickV2": {
                String nick = nicks.get(uid);
                return ok().put("nick", nick == null ? "" : nick);
            }
            case "registUserNick":
            case "reportUserNickV2": {
                String nick = in.path("nick").asText().trim();
                if (nick.isEmpty()) {
                    return fail(-1, "empty nick");
                }
                if (isCensored(nick)) {
                    return fail(-2, "sensitive nick");
                }
                nicks.put(uid, nick);
                return ok();
            }
            case "getUserInfo":
                return userInfo(uid);
            case "reportPlantRecordV3": {
                TreeMap<Long, ObjectNode> mine = userRecords(uid);
                for (JsonNode r : in.path("record")) {
                    mine.put(r.path("time").asLong(), record(r));
                }
                return successCountData(uid);
            }
            case "getSuccessCountV2":
                return successCountData(uid);
            case "getRecordsV2": {
                ArrayNode list = mapper.createArrayNode();
                long start = in.path("startTime").asLong();
                long end = in.path("endTime").asLong();
                for (ObjectNode r : userRecords(uid).subMap(start, true, end, true).values()) {
                    list.add(r);
                }
                return (ObjectNode) ok().set("records", list);
            }
            case "getRecordsByOffsetV2": {
                ArrayNode list = mapper.createArrayNode();
                int start = in.path("start").asInt();
                int count = in.path("count").asInt();
                int i = 0;
                for (ObjectNode r : userRecords(uid).values()) {
                    if (i >= start && list.size() < count) {
                        list.add(r);
                    }
                    i++;
                }
                return (ObjectNode) ok().set("records", list);
            }
            case "bindPushToken":
                pushTokens.put(uid, in.path("pushToken").asText());
                return ok();
            case "unbindPushToken":
                if (in.path("pushToken").asText().equals(pushTokens.get(uid))) {
                    pushTokens.remove(uid);
                }
                return ok();
            case "createRoom":
                return createRoom(uid, in);
            case "enterRoom":
                return enterRoom(uid, in);
            case "leaveRoom":
                return leaveRoom(uid, in.path("roomId").asText());
            case "endMultiPlant": {
                Room room = rooms.get(in.path("roomId").asText());
                if (room == null || !room.players.containsKey(uid)) {
                    return fail(-1, "not in room");
                }
                room.players.get(uid).put("status", 1);
                return ok();
            }
            case "getRoomMessage": {
                Room room = rooms.get(in.path("roomId").asText());
                if (room == null) {
                    return fail(-1, "no room");
                }
                return (ObjectNode) ok().set("room", players(room));
            }
            case "getRoomSnapshot": {
                Room room = rooms.get(in.path("roomId").asText());
                if (room == null) {
                    return fail(-1, "no room");
                }
                ObjectNode r = mapper.createObjectNode();
                r.put("first", room.players.size() <= 1);
                r.put("roomId", room.id);
                r.put("ownerId", room.owner);
                r.put("createTime", room.createTime);
                r.put("status", room.status);
                return (ObjectNode) ok().set("room", r);
            }
            case "getSysTemplateV2":
                return sysTemplates(in.path("lang").asText());
            case "getHabit": {
                ArrayNode list = mapper.createArrayNode();
                for (ObjectNode h : userHabits(uid).values()) {
                    list.add(h);
                }
                ObjectNode out = ok().put("uid", uid);
                out.set("habit", list);
                return out;
            }
            case "reportHabit": {
                LinkedHashMap<Long, ObjectNode> mine = userHabits(uid);
                for (JsonNode h : in.path("habit")) {
                    long milli = h.path("milli").asLong();
                    if (h.path("del").asBoolean()) {
                        mine.remove(milli);
                        continue;
                    }
                    ObjectNode habit = mine.get(milli);
                    if (habit == null) {
                        habit = mapper.createObjectNode();
                        habit.put("uid", uid).put("milli", milli).put("conti", 0).put("total", 0).put("score", 0);
                        mine.put(milli, habit);
                    }
                    for (String f : new String[] {"tid", "name", "alias", "time", "week", "rid", "color", "remind",
                            "vibrate", "sid"}) {
                        if (h.has(f)) {
                            habit.set(f, h.get(f));
                        }
                    }
                    habit.put("del", false);
                }
                return ok();
            }
            case "reportHabitCheckin": {
                TreeMap<Long, ObjectNode> mine = userCheckIns(uid);
                for (JsonNode c : in.path("checkin")) {
                    ObjectNode checkIn = (ObjectNode) c.deepCopy();
                    mine.put(c.path("lastUpdate").asLong(), checkIn);
                    ObjectNode habit = userHabits(uid).get(c.path("milli").asLong());
                    if (habit != null) {
                        habit.put("conti", c.path("conti").asLong());
                        habit.put("total", c.path("total").asInt());
                        habit.put("score", c.path("score").asInt());
                        habit.put("lastUpdate", c.path("lastUpdate").asLong());
                    }
                }
                return ok();
            }
            case "shareHabit": {
                int sid = nextSid++;
                share(in, new String[] {"milli", "name", "alias", "tid", "time", "week", "rid", "color", "remind",
                        "vibrate"}, sid, uid, sharedHabits, shareMembers).put("uid", uid);
                ObjectNode mine = userHabits(uid).get(in.path("milli").asLong());
                if (mine != null) {
                    mine.put("sid", sid);
                }
                return ok().put("sid", sid);
            }
            case "getShareHabit":
            case "joinShareHabit": {
                int sid = in.path("sid").asInt();
                ObjectNode shared = sharedHabits.get(sid);
                if (shared == null) {
                    // -2: no such habit (or no longer shared)
                    return fail(-2, "no such shared habit");
                }
                boolean member = shareMembers.get(sid).contains(uid);
                if (method.equals("joinShareHabit") && !member) {
                    shareMembers.get(sid).add(uid);
                    // the joiner's own copy of the habit, tied to the share by its sid
                    ObjectNode copy = shared.deepCopy();
                    copy.put("uid", uid).put("conti", 0).put("total", 0).put("score", 0).put("del", false);
                    userHabits(uid).putIfAbsent(copy.path("milli").asLong(), copy);
                }
                ObjectNode habit = shared.deepCopy();
                habit.put("uid", uid);
                // -3: asking for a habit the user already shares in; the reply still carries it (as
                // an existing habit, create false); otherwise the app creates the joined habit
                boolean joined = method.equals("getShareHabit") && member;
                if (joined) {
                    habit.put("create", false);
                }
                ObjectNode out = (joined ? fail(-3, "already joined") : ok()).put("uid", shared.path("uid").asLong());
                out.set("habit", habit);
                return out;
            }
            case "getShareHabitUser": {
                int sid = in.path("sid").asInt();
                List<Long> members = shareMembers.get(sid);
                if (members == null) {
                    return fail(-1, "no such shared habit");
                }
                ArrayNode users = mapper.createArrayNode();
                int score = 0;
                for (long member : members) {
                    ObjectNode h = habitWithSid(member, sid);
                    ObjectNode u = users.addObject();
                    u.put("uid", member).put("nick", nicks.get(member));
                    u.put("conti", h == null ? 0 : h.path("conti").asInt());
                    u.put("total", h == null ? 0 : h.path("total").asInt());
                    if (member == uid && h != null) {
                        score = h.path("score").asInt();
                    }
                }
                ObjectNode out = ok().put("score", score);
                out.set("user", users);
                return out;
            }
            case "reportUserTemplate": {
                for (JsonNode t : in.path("template")) {
                    int tid = t.path("tid").asInt();
                    if (t.path("state").asInt() == -1) {
                        userTemplates(uid).remove(tid);
                        userPunchRecords(uid).values().removeIf(r -> r.path("tid").asInt() == tid);
                    } else {
                        userTemplates(uid).put(tid, (ObjectNode) t.deepCopy());
                    }
                }
                return ok();
            }
            case "getUserTemplate": {
                ArrayNode list = mapper.createArrayNode();
                list.addAll(userTemplates(uid).values());
                return (ObjectNode) ok().set("template", list);
            }
            case "reportPersistRecord": {
                for (JsonNode r : in.path("record")) {
                    ObjectNode record = mapper.createObjectNode();
                    record.put("uid", uid).put("tid", r.path("tid").asInt()).put("time", r.path("time").asLong())
                            .put("status", r.path("status").asInt());
                    userPunchRecords(uid).put(record.path("tid").asInt() + ":" + record.path("time").asLong(), record);
                }
                return ok();
            }
            case "getPersistRecord": {
                ArrayNode list = mapper.createArrayNode();
                list.addAll(userPunchRecords(uid).values());
                return (ObjectNode) ok().set("record", list);
            }
            case "shareTemplate": {
                int sid = nextTemplateSid++;
                share(in, new String[] {"tid", "name", "time", "week", "color", "image", "des", "rid"}, sid, uid,
                        sharedTemplates, templateMembers).put("multi", true);
                ObjectNode mine = userTemplates(uid).get(in.path("tid").asInt());
                if (mine != null) {
                    mine.put("sid", sid).put("multi", true);
                }
                return ok().put("sid", sid);
            }
            case "getShareTemplate":
            case "joinShareTemplate": {
                int sid = in.path("sid").asInt();
                ObjectNode shared = sharedTemplates.get(sid);
                if (shared == null) {
                    // -2: no such shared template
                    return fail(-2, "no such shared template");
                }
                if (method.equals("getShareTemplate")) {
                    return (ObjectNode) ok().set("template", shared.deepCopy());
                }
                if (!templateMembers.get(sid).contains(uid)) {
                    templateMembers.get(sid).add(uid);
                }
                return ok();
            }
            case "getShareTemplateUser": {
                int sid = in.path("sid").asInt();
                List<Long> members = templateMembers.get(sid);
                if (members == null) {
                    return fail(-1, "no such shared template");
                }
                int tid = sharedTemplates.get(sid).path("tid").asInt();
                ArrayNode users = mapper.createArrayNode();
                double score = 0;
                for (long member : members) {
                    // the member's punched slots of the card, all told and in a row back from the latest
                    int total = 0;
                    int conti = 0;
                    for (ObjectNode r : userPunchRecords(member).values()) {
                        if (r.path("tid").asInt() == tid) {
                            boolean punched = r.path("status").asInt() == 1;
                            total += punched ? 1 : 0;
                            conti = punched ? conti + 1 : 0;
                        }
                    }
                    users.addObject().put("uid", member).put("nick", nicks.get(member)).put("conti", conti)
                            .put("total", total);
                    // the share's score: what all its members' check-ins of it earned
                    for (ObjectNode c : userCheckIns(member).values()) {
                        if (c.path("sid").asInt() == sid) {
                            score += c.path("score").asDouble();
                        }
                    }
                }
                ObjectNode out = ok().put("score", (int) score);
                out.set("user", users);
                return out;
            }
            case "getHabitCheckinRank":
                return rank(uid);
            case "getPlantRank":
                return plantRank(uid, in.path("startTime").asLong(), in.path("endTime").asLong());
            case "isCensor":
                return ok().put("censor", isCensored(in.path("word").asText()));
            case "changeTemplate2Habit": {
                // each punch-card template the user keeps becomes a habit at its first time, unless one of that
                // template is there already
                LinkedHashMap<Long, ObjectNode> mine = userHabits(uid);
                long milli = System.currentTimeMillis();
                for (ObjectNode t : userTemplates(uid).values()) {
                    int tid = t.path("tid").asInt();
                    if (mine.values().stream().noneMatch(h -> h.path("tid").asInt() == tid)) {
                        while (mine.containsKey(milli)) {
                            milli++;
                        }
                        ObjectNode habit = mapper.createObjectNode();
                        mine.put(milli, habit);
                        habit.put("uid", uid).put("milli", milli).put("tid", tid).put("name", t.path("name").asText())
                                .put("time", t.path("time").path(0).asText()).put("color", t.path("color").asText())
                                .put("rid", t.path("rid").asInt()).put("remind", t.path("remind").asBoolean() ? 1 : 0)
                                .put("vibrate", 1).put("conti", t.path("conti").asInt())
                                .put("total", t.path("total").asInt()).put("score", t.path("score").asInt())
                                .put("del", false);
                        habit.set("week", t.path("week").deepCopy());
                    }
                }
                return ok();
            }
            case "getCalItem": {
                ArrayNode items = calItems.get(uid);
                return (ObjectNode) ok().set("item", items == null ? mapper.createArrayNode() : items);
            }
            case "reportCalItem": {
                ArrayNode items = calItems.computeIfAbsent(uid, k -> mapper.createArrayNode());
                for (JsonNode item : in.path("item")) {
                    long milli = item.path("milli").asLong();
                    for (Iterator<JsonNode> it = items.iterator(); it.hasNext(); ) {
                        if (it.next().path("milli").asLong() == milli) {
                            it.remove();
                        }
                    }
                    if (!item.path("del").asBoolean()) {
                        items.add(item);
                    }
                }
                return ok();
            }
            case "getHuangli":
                return huangli(in.path("date").asText());
            case "getHoliday":
                return calendarData(method, in.path("year").asText());
            case "getWeather":
                return weather(in.path("city").asText());
            case "getCons":
                return calendarData(method, in.path("cons").asText());
            case "getNews":
            case "getCalAd":
                return calendarData(method, null);
            default:
                return null;
        }
    }

    private ObjectNode ok() {
        return mapper.createObjectNode().put("code", 1).put("message", "");
    }

    private ObjectNode fail(int code, String message) {
        return mapper.createObjectNode().put("code", code).put("message", message);
    }

    private TreeMap<Long, ObjectNode> userRecords(long uid) {
        return records.computeIfAbsent(uid, k -> new TreeMap<>());
    }

    private LinkedHashMap<Long, ObjectNode> userHabits(long uid) {
        return habits.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    /** Keeps the request's given fields as a share under sid, with the sharer as its first member. */
    private ObjectNode share(JsonNode in, String[] fields, int sid, long uid, Map<Integer, ObjectNode> shares,
            Map<Integer, List<Long>> members) {
        ObjectNode shared = mapper.createObjectNode();
        for (String f : fields) {
            if (in.has(f)) {
                shared.set(f, in.get(f));
            }
        }
        shared.put("sid", sid);
        shares.put(sid, shared);
        members.put(sid, new ArrayList<>(List.of(uid)));
        return shared;
    }

    private LinkedHashMap<Integer, ObjectNode> userTemplates(long uid) {
        return templates.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    /** The user's punch records, in time order within each card. */
    private TreeMap<String, ObjectNode> userPunchRecords(long uid) {
        return punchRecords.computeIfAbsent(uid, k -> new TreeMap<>());
    }

    private TreeMap<Long, ObjectNode> userCheckIns(long uid) {
        return checkIns.computeIfAbsent(uid, k -> new TreeMap<>());
    }

    private ObjectNode record(JsonNode r) {
        ObjectNode copy = mapper.createObjectNode();
        copy.put("time", r.path("time").asLong());
        copy.put("actionName", r.path("actionName").asText());
        copy.put("plantType", r.path("plantType").asInt());
        copy.put("success", r.path("success").asInt());
        copy.put("fail", r.path("fail").asInt());
        copy.put("minute", r.path("minute").asInt());
        return copy;
    }

    private ObjectNode successCountData(long uid) {
        ArrayNode list = mapper.createArrayNode();
        for (Map.Entry<Integer, Integer> e : successCounts(uid).entrySet()) {
            list.addObject().put("plantType", e.getKey()).put("successCount", e.getValue());
        }
        return (ObjectNode) ok().set("count", list);
    }

    /** The user's plants (highest type first) and score: ten points a grown plant, plus the check-in scores. */
    private ObjectNode userInfo(long uid) {
        Map<Integer, Integer> counts = successCounts(uid);
        ArrayNode plants = mapper.createArrayNode();
        int grown = 0;
        List<Integer> types = new ArrayList<>(counts.keySet());
        Collections.reverse(types);
        for (int type : types) {
            plants.addObject().put("plantType", type).put("successCount", counts.get(type));
            grown += counts.get(type);
        }
        ObjectNode user = mapper.createObjectNode();
        user.put("uid", uid);
        user.put("nick", nicks.get(uid));
        user.set("plant", plants);
        user.put("score", grown * 10 + checkInScore(uid));
        return (ObjectNode) ok().set("user", user);
    }

    private int checkInScore(long uid) {
        int score = 0;
        for (ObjectNode h : userHabits(uid).values()) {
            score += h.path("score").asInt();
        }
        return score;
    }

    private ObjectNode habitWithSid(long uid, int sid) {
        for (ObjectNode h : userHabits(uid).values()) {
            if (h.path("sid").asInt() == sid) {
                return h;
            }
        }
        return null;
    }

    /** All users with habits, by check-in score, best first; the top ten and the asking user's place. */
    private ObjectNode rank(long uid) {
        List<Long> users = new ArrayList<>(habits.keySet());
        users.removeIf(u -> habits.get(u).isEmpty());
        users.sort((a, b) -> Integer.compare(checkInScore(b), checkInScore(a)));
        ArrayNode top = mapper.createArrayNode();
        for (int i = 0; i < users.size() && i < 10; i++) {
            long u = users.get(i);
            top.addObject().put("uid", u).put("score", checkInScore(u)).put("nick", nicks.get(u));
        }
        ObjectNode out = ok().put("score", checkInScore(uid)).put("userRank", users.indexOf(uid) + 1);
        out.set("rank", top);
        return out;
    }

    /**
     * All users with plants grown in [start, end], by those plants (ten points, in tenths, a plant), best first; the
     * top ten with their level and highest plant, and the asking user's week score and place (0: not ranked).
     */
    private ObjectNode plantRank(long uid, long start, long end) {
        Map<Long, Integer> scores = new HashMap<>();
        for (Map.Entry<Long, TreeMap<Long, ObjectNode>> e : records.entrySet()) {
            int grown = 0;
            for (ObjectNode r : e.getValue().subMap(start, true, end, true).values()) {
                grown += r.path("success").asInt();
            }
            if (grown > 0) {
                scores.put(e.getKey(), grown * 10);
            }
        }
        List<Long> users = new ArrayList<>(scores.keySet());
        users.sort((a, b) -> Integer.compare(scores.get(b), scores.get(a)));
        ArrayNode top = mapper.createArrayNode();
        for (int i = 0; i < users.size() && i < 10; i++) {
            long u = users.get(i);
            ObjectNode entry = top.addObject().put("uid", u).put("score", scores.get(u)).put("nick", nicks.get(u));
            ObjectNode icon = entry.putObject("icon");
            Map<Integer, Integer> counts = successCounts(u);
            int grown = 0;
            for (int c : counts.values()) {
                grown += c;
            }
            icon.put("level", level(grown * 10 + (habits.containsKey(u) ? checkInScore(u) : 0)));
            icon.put("fruit", counts.isEmpty() ? 1 : (int) Collections.max(counts.keySet()));
            icon.put("family", 0);
        }
        ObjectNode out = ok().put("score", scores.getOrDefault(uid, 0)).put("userRank", users.indexOf(uid) + 1);
        out.set("rank", top);
        return out;
    }

    /** The level of a score, as the app counts it: the first level i with 20 * i * (i + 4) above the score. */
    private static int level(int score) {
        int i = 0;
        while (20 * i * (i + 4) <= score) {
            i++;
        }
        return i;
    }

    private ObjectNode createRoom(long uid, JsonNode in) {
        String devId = in.path("devId").asText();
        Room current = roomOf(uid);
        if (current != null && !devId.equals(current.devices.get(uid))) {
            return ok().put("status", 7).put("roomId", current.id);
        }
        int status = 0;
        if (current != null) {
            if (current.owner == uid) {
                return ok().put("status", 1).put("roomId", current.id);
            }
            leaveRoom(uid, current.id);
            status = 5;
        }
        Room room = new Room(String.valueOf(nextRoom++), uid);
        rooms.put(room.id, room);
        addPlayer(room, uid, devId, in.path("plantType").asInt());
        return ok().put("status", status).put("roomId", room.id);
    }

    private ObjectNode enterRoom(long uid, JsonNode in) {
        String roomId = in.path("roomId").asText();
        String devId = in.path("devId").asText();
        Room room = rooms.get(roomId);
        if (room == null || room.status != 0) {
            return ok().put("status", -1).put("roomId", roomId);
        }
        Room current = roomOf(uid);
        if (current != null && !devId.equals(current.devices.get(uid))) {
            return ok().put("status", current == room ? 3 : 7).put("roomId", current.id);
        }
        if (current != null && current != room) {
            if (in.path("force").asInt() == 0) {
                return ok().put("status", 5).put("roomId", current.id);
            }
            leaveRoom(uid, current.id);
        }
        int entries = room.entries.getOrDefault(uid, 0);
        boolean inRoom = current == room;
        if (!inRoom && entries >= MAX_ENTRIES) {
            return ok().put("status", -2).put("roomId", roomId);
        }
        if (!inRoom) {
            addPlayer(room, uid, devId, in.path("plantType").asInt());
        }
        ObjectNode out = ok().put("status", inRoom ? 1 : 0).put("roomId", roomId);
        out.put("enterCount", room.entries.get(uid));
        out.put("owner", room.owner == uid);
        return out;
    }

    private ObjectNode leaveRoom(long uid, String roomId) {
        Room room = rooms.get(roomId);
        if (room == null || !room.players.containsKey(uid)) {
            return ok().put("status", -1).put("roomId", roomId);
        }
        room.players.remove(uid);
        room.devices.remove(uid);
        if (room.owner == uid || room.players.isEmpty()) {
            room.status = 1;
        }
        ObjectNode out = ok().put("status", room.status).put("roomId", roomId);
        out.set("room", players(room));
        return out;
    }

    private void addPlayer(Room room, long uid, String devId, int plantType) {
        ObjectNode p = mapper.createObjectNode();
        int entries = room.entries.getOrDefault(uid, 0) + 1;
        room.entries.put(uid, entries);
        p.put("uid", uid).put("nick", nicks.get(uid)).put("plantType", plantType).put("status", 0)
                .put("enterCount", entries);
        room.players.put(uid, p);
        room.devices.put(uid, devId);
    }

    private Room roomOf(long uid) {
        for (Room room : rooms.values()) {
            if (room.status == 0 && room.players.containsKey(uid)) {
                return room;
            }
        }
        return null;
    }

    private ArrayNode players(Room room) {
        ArrayNode list = mapper.createArrayNode();
        for (ObjectNode p : room.players.values()) {
            list.add(p);
        }
        return list;
    }

    /** The given templates for the language (en_US when none are given for it), with the habit counts. */
    private ObjectNode sysTemplates(String lang) throws Exception {
        File file = new File(dataDir, "templates/" + lang + ".json");
        if (!file.isFile()) {
            file = new File(dataDir, "templates/en_US.json");
        }
        JsonNode templates = file.isFile() ? mapper.readTree(file) : mapper.createArrayNode();
        // each template's "times": the users who have added it, as a habit or as a punch card
        for (JsonNode t : templates) {
            int id = t.path("id").asInt();
            Set<Long> users = new HashSet<>();
            for (Map.Entry<Long, LinkedHashMap<Long, ObjectNode>> mine : habits.entrySet()) {
                for (ObjectNode h : mine.getValue().values()) {
                    if (h.path("tid").asInt() == id) {
                        users.add(mine.getKey());
                    }
                }
            }
            for (Map.Entry<Long, LinkedHashMap<Integer, ObjectNode>> mine : this.templates.entrySet()) {
                if (mine.getValue().containsKey(id)) {
                    users.add(mine.getKey());
                }
            }
            ((ObjectNode) t).put("times", users.size());
        }
        long created = 0;
        for (Map<Long, ObjectNode> mine : habits.values()) {
            created += mine.size();
        }
        long joined = 0;
        for (List<Long> members : shareMembers.values()) {
            joined += members.size() - 1;
        }
        ObjectNode out = ok().put("createCount", created).put("joinCount", joined);
        out.set("template", templates);
        return out;
    }

    private boolean isCensored(String word) throws Exception {
        if (censorWords == null) {
            censorWords = new ArrayList<>();
            File file = new File(dataDir, "censor_words.txt");
            if (file.isFile()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        censorWords.add(line.trim().toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        String text = word.toLowerCase(Locale.ROOT);
        for (String w : censorWords) {
            if (text.contains(w)) {
                return true;
            }
        }
        return false;
    }

    /** A city's given weather; its forecast days are dated from today on (noon, local time), one a day. */
    private ObjectNode weather(String city) throws Exception {
        ObjectNode out = calendarData("getWeather", city);
        if (out.has("forecast")) {
            ObjectNode forecast = (ObjectNode) mapper.readTree(out.path("forecast").asText());
            java.util.Calendar noon = java.util.Calendar.getInstance();
            noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
            noon.set(java.util.Calendar.MINUTE, 0);
            noon.set(java.util.Calendar.SECOND, 0);
            for (JsonNode day : forecast.path("list")) {
                ((ObjectNode) day).put("dt", noon.getTimeInMillis() / 1000);
                noon.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            out.put("forecast", mapper.writeValueAsString(forecast));
        }
        return out;
    }

    /**
     * A year (yyyy) answers that year's almanac list, an empty list where none is given; a day (yyyyMMdd) answers its
     * entry, taken from its year's list.
     */
    private ObjectNode huangli(String date) throws Exception {
        if (date.length() != 8) {
            ObjectNode year = calendarData("getHuangli", date);
            return year.has("hl") ? year : (ObjectNode) ok().set("hl", mapper.createArrayNode());
        }
        ObjectNode year = calendarData("getHuangli", date.substring(0, 4));
        for (JsonNode day : year.path("hl")) {
            if (date.equals(day.path("date").asText())) {
                return (ObjectNode) ok().set("hl", day);
            }
        }
        return fail(0, "no almanac for " + date);
    }

    /** The given calendar data for the method and key; none given is a failed reply. */
    private ObjectNode calendarData(String method, String key) throws Exception {
        File file = key == null ? null : new File(dataDir, "calendar/" + method + "-" + key + ".json");
        if (file == null || !file.isFile()) {
            file = new File(dataDir, "calendar/" + method + ".json");
        }
        if (!file.isFile()) {
            return fail(0, "no data for " + method);
        }
        ObjectNode out = ok();
        out.setAll((ObjectNode) mapper.readTree(file));
        return out;
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
