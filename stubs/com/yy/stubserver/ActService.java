/*
 * Stand-in: the event server the app asks for its menu banners (BannerActModel: http://activity.example/zx/banner?channel=
 * ..&appId=..&sign=..&data={"zxsn","channel"}) and for the lottery event's state and icon (LotteryActModel:
 * http://activity.service.example/zx/gate?channel=..). What it serves is what it is given, as the event operators would
 * set it: the reply's data object per channel (setBanners / setLottery, or the files act/banner.json, act/lottery.json,
 * act/banner-<channel>.json, act/lottery-<channel>.json under its data folder). Banner queries must carry the appId and a
 * sign that is the MD5 of their zxsn and the salt; a channel with nothing given gets an empty banner list or a closed act.
 * It also runs the New-Year planting event (NewYearActManager: /zx/newyear/info, heartbeat, upload with data={"uid",
 * "guid","seconds"}): each user (by uid, or guid when uid is 0) gets an ambassador number when first seen, a heartbeat
 * marks them as planting now for two minutes, an upload adds their finished seconds to the event's total; every answer
 * gives {"code":1,"ambassadorNum","onlineNum","totalMinutes"}. The pictures the event data names under /img/ on
 * either host (banner images, the lottery icon) are the files under act/img/ in its data folder.
 */
package com.yy.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public final class ActService implements ReplacementServer.Handler {

    public static final String BANNER_HOST = "activity.example";
    public static final String LOTTERY_HOST = "activity.service.example";

    private final ObjectMapper mapper = new ObjectMapper();
    private final File dataDir;
    private final String appId;
    private final String salt;
    private final Map<String, JsonNode> banners = new HashMap<>();
    private final Map<String, JsonNode> lotteries = new HashMap<>();
    /** New-Year event: user key -> ambassador number, last heartbeat, seconds planted. */
    private final Map<String, Integer> ambassadors = new HashMap<>();
    private final Map<String, Long> heartbeats = new HashMap<>();
    private long totalSeconds;

    /** The app's placeholder appId and sign salt, data files from stubs/data. */
    public ActService() {
        this(new File("stubs/data"), "YOUR_APP_ID", "YOUR_SIGN_SALT");
    }

    public ActService(File dataDir, String appId, String salt) {
        this.dataDir = dataDir;
        this.appId = appId;
        this.salt = salt;
    }

    public ActService registerOn(ReplacementServer server) {
        server.register(BANNER_HOST, "/zx/banner", this);
        server.register(LOTTERY_HOST, "/zx/gate", this);
        server.register(LOTTERY_HOST, "/zx/newyear/", this);
        server.register(BANNER_HOST, "/img/", ReplacementServer.files(new File(dataDir, "act")));
        server.register(LOTTERY_HOST, "/img/", ReplacementServer.files(new File(dataDir, "act")));
        return this;
    }

    /** The banner data ({"banner":[{id,image,title,url}]}) for a channel, or for all channels with channel null. */
    public synchronized void setBanners(String channel, String dataJson) throws IOException {
        banners.put(String.valueOf(channel), mapper.readTree(dataJson));
    }

    /** The lottery act data ({title,icon,url,open}) for a channel, or for all channels with channel null. */
    public synchronized void setLottery(String channel, String dataJson) throws IOException {
        lotteries.put(String.valueOf(channel), mapper.readTree(dataJson));
    }

    @Override
    public synchronized ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
        String channel = request.query.get("channel");
        ObjectNode data;
        if (request.path.equals("/zx/banner")) {
            JsonNode in = request.query.get("data") == null ? mapper.createObjectNode()
                    : mapper.readTree(request.query.get("data"));
            if (!appId.equals(request.query.get("appId"))
                    || !md5(in.path("zxsn").asText() + salt).equalsIgnoreCase(String.valueOf(request.query.get("sign")))) {
                data = mapper.createObjectNode().put("code", 0).put("message", "bad appId or sign");
            } else {
                data = given(banners, "banner", channel);
                if (!data.has("banner")) {
                    data.putArray("banner");
                }
                data.put("code", 1);
            }
        } else if (request.path.equals("/zx/gate")) {
            data = given(lotteries, "lottery", channel);
            if (!data.has("open")) {
                data.put("open", false);
            }
            data.put("code", 1);
        } else if (request.path.startsWith("/zx/newyear/")) {
            data = newYear(request.path.substring("/zx/newyear/".length()), request.query.get("data"));
            if (data == null) {
                return null;
            }
        } else {
            return null;
        }
        ObjectNode result = mapper.createObjectNode();
        result.set("data", data);
        return ReplacementServer.Response.json(mapper.writeValueAsString(result));
    }

    private ObjectNode newYear(String method, String raw) throws IOException {
        JsonNode in = raw == null || raw.isEmpty() ? mapper.createObjectNode() : mapper.readTree(raw);
        long uid = in.path("uid").asLong();
        String user = uid != 0 ? "uid:" + uid : "guid:" + in.path("guid").asText("");
        long now = System.currentTimeMillis();
        switch (method) {
            case "info":
                break;
            case "heartbeat":
                heartbeats.put(user, now);
                break;
            case "upload": {
                long seconds = in.path("seconds").asLong(-1);
                if (seconds < 0) {
                    return mapper.createObjectNode().put("code", 0).put("message", "seconds is required");
                }
                totalSeconds += seconds;
                heartbeats.remove(user);
                break;
            }
            default:
                return null;
        }
        if (!"info".equals(method) && !ambassadors.containsKey(user)) {
            ambassadors.put(user, ambassadors.size() + 1);
        }
        int online = 0;
        for (long t : heartbeats.values()) {
            if (now - t < 2 * 60 * 1000) {
                online++;
            }
        }
        ObjectNode out = mapper.createObjectNode();
        out.put("code", 1);
        out.put("ambassadorNum", ambassadors.getOrDefault(user, 0));
        out.put("onlineNum", online);
        out.put("totalMinutes", totalSeconds / 60);
        return out;
    }

    /** What was given for the channel, else for all channels, else the data files; a copy. */
    private ObjectNode given(Map<String, JsonNode> set, String name, String channel) throws IOException {
        JsonNode node = set.get(String.valueOf(channel));
        if (node == null) {
            node = set.get("null");
        }
        if (node == null) {
            File file = new File(dataDir, "act/" + name + "-" + channel + ".json");
            if (!file.isFile()) {
                file = new File(dataDir, "act/" + name + ".json");
            }
            if (file.isFile()) {
                node = mapper.readTree(Files.readAllBytes(file.toPath()));
            }
        }
        return node instanceof ObjectNode ? ((ObjectNode) node).deepCopy() : mapper.createObjectNode();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte d : digest) {
            sb.append(String.format("%02x", d));
        }
        return sb.toString();
    }
}
