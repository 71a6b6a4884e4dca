/*
 * Stand-in: the feedback server that the app's FeedbackReporter posts to (http://reports.example/userFeedback, a form or
 * multipart post whose "nyy" field holds {"appId","sign","data":{reportType "UFB", productVer, uid, phoneType, osVer,
 * feedback, guid}}, with an optional gzipped log file part) and reads replies from
 * (getUserFeedbackReplies?appId=..&sign=&data={"uid","guid","count"}). It keeps every feedback it is sent, with the log
 * it carried, and answers a submit with 204 as the app expects. Replies are written by the operator (reply()), as a
 * person would answer on the real service; the reply query gives a user's (by uid, or by guid when uid is 0) newest
 * answered feedbacks, at most "count" of them, in the {"data":{"code":"OK","replies":[...]}} form the app parses.
 */
package com.yy.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class FeedbackService implements ReplacementServer.Handler {

    /** The host FeedbackReporter names. */
    public static final String HOST = "reports.example";

    /** One feedback as the server keeps it. */
    public static final class Feedback {
        public final long uid;
        public final String guid;
        public final String text;
        public final String productVer;
        public final long time;
        /** The log the app attached, unpacked; null when none came. */
        public final byte[] log;
        public volatile String reply;

        Feedback(long uid, String guid, String text, String productVer, long time, byte[] log) {
            this.uid = uid;
            this.guid = guid;
            this.text = text;
            this.productVer = productVer;
            this.time = time;
            this.log = log;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final String appId;
    private final List<Feedback> feedbacks = new ArrayList<>();

    public FeedbackService() {
        this("YOUR_APP_ID");
    }

    public FeedbackService(String appId) {
        this.appId = appId;
    }

    public FeedbackService registerOn(ReplacementServer server) {
        server.register(HOST, "/userFeedback", this);
        server.register(HOST, "/getUserFeedbackReplies", this);
        return this;
    }

    /** The feedbacks received so far, oldest first. */
    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The operator answers feedback number index (0 = the first received). */
    public synchronized void reply(int index, String text) {
        feedbacks.get(index).reply = text;
    }

    @Override
    public synchronized ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
        if (request.path.equals("/userFeedback")) {
            return submit(request);
        }
        if (request.path.equals("/getUserFeedbackReplies")) {
            return replies(request.query);
        }
        return null;
    }

    private ReplacementServer.Response submit(ReplacementServer.Request request) throws IOException {
        if (!"POST".equalsIgnoreCase(request.method)) {
            return ReplacementServer.Response.text(405, "text/plain", "POST only");
        }
        Map<String, byte[]> parts = parts(request);
        byte[] nyy = parts.get("nyy");
        if (nyy == null) {
            return ReplacementServer.Response.text(400, "text/plain", "nyy is required");
        }
        JsonNode in = mapper.readTree(new String(nyy, StandardCharsets.UTF_8));
        if (!appId.equals(in.path("appId").asText())) {
            return ReplacementServer.Response.text(403, "text/plain", "unknown appId");
        }
        JsonNode data = in.path("data");
        String text = data.path("feedback").asText("");
        if (!"UFB".equals(data.path("reportType").asText()) || text.trim().isEmpty()) {
            return ReplacementServer.Response.text(400, "text/plain", "reportType UFB and feedback are required");
        }
        byte[] log = parts.get("file");
        if (log != null) {
            log = gunzip(log);
        }
        feedbacks.add(new Feedback(data.path("uid").asLong(), data.path("guid").asText(""), text,
                data.path("productVer").asText(""), System.currentTimeMillis(), log));
        return new ReplacementServer.Response(204, null, new byte[0]);
    }

    private ReplacementServer.Response replies(Map<String, String> query) throws IOException {
        ObjectNode out = mapper.createObjectNode();
        String raw = query.get("data");
        if (!appId.equals(query.get("appId")) || raw == null || raw.isEmpty()) {
            out.put("code", "FAIL");
        } else {
            JsonNode in = mapper.readTree(raw);
            long uid = in.path("uid").asLong();
            String guid = in.path("guid").asText("");
            int count = in.path("count").asInt(3);
            ArrayNode list = mapper.createArrayNode();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (int i = feedbacks.size() - 1; i >= 0 && list.size() < count; i--) {
                Feedback f = feedbacks.get(i);
                boolean mine = uid != 0 ? f.uid == uid : !guid.isEmpty() && guid.equals(f.guid);
                if (mine && f.reply != null) {
                    ObjectNode r = list.addObject();
                    r.put("feedback", f.text);
                    r.put("reply", f.reply);
                    r.put("time", format.format(new Date(f.time)));
                }
            }
            out.put("code", "OK");
            out.set("replies", list);
        }
        ObjectNode result = mapper.createObjectNode();
        result.set("data", out);
        return ReplacementServer.Response.json(mapper.writeValueAsString(result));
    }

    /** The fields of a url-encoded form or a multipart/form-data body, by name. */
    private static Map<String, byte[]> parts(ReplacementServer.Request request) {
        Map<String, byte[]> result = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
            byte[] body = request.body;
            byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int headStart = pos + sep.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = indexOf(body, sep, headStart);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                int nameAt = head.indexOf("name=\"");
                if (nameAt >= 0) {
                    String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
                    int from = headEnd + 4;
                    int to = next - 2; // the CRLF before the boundary
                    byte[] value = new byte[Math.max(0, to - from)];
                    System.arraycopy(body, from, value, 0, value.length);
                    result.put(name, value);
                }
                pos = next;
            }
        } else {
            for (Map.Entry<String, String> e : ReplacementServer.parseQuery(request.bodyText()).entrySet()) {
                result.put(e.getKey(), e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return result;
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

    /** The app gzips the log itself; a part that is not gzip is kept as sent. */
    private static byte[] gunzip(byte[] data) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }
}
