/*
 * Stand-in: the self-update server that com.yy.update queries (http://updateplf.example/check4update), with the update
 * config XML and the apk download it points to. It is given one release, a version string and an apk file, and answers
 * from them: a query whose source version is older than the release gets the release (JSON naming the config path and
 * this host as the only cdn), otherwise 204; the config gives the version, the apk URL and the apk's MD5; the apk is
 * served whole or, for a "Range: bytes=N-" request, from byte N on (206).
 */
package com.yy.stubserver;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public final class UpdateService implements ReplacementServer.Handler {

    /** The update host the update SDK names. */
    public static final String HOST = "updateplf.example";

    private final String version;
    private final File apk;

    public UpdateService(String version, File apk) {
        this.version = version;
        this.apk = apk;
    }

    /** Registers this service on the server for the update host. */
    public UpdateService registerOn(ReplacementServer server) {
        server.register(HOST, "/", this);
        return this;
    }

    @Override
    public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
        if (request.path.equals("/check4update")) {
            return query(request.query);
        }
        if (request.path.startsWith("/config/")) {
            return config(request.path);
        }
        if (request.path.equals(apkPath())) {
            return apk(request.header("Range"));
        }
        return null;
    }

    private ReplacementServer.Response query(Map<String, String> q) throws IOException {
        String pid = q.get("pid");
        String sv = q.get("sv");
        if (isEmpty(pid) || isEmpty(sv) || isEmpty(q.get("t")) || isEmpty(q.get("n"))) {
            return ReplacementServer.Response.text(400, "text/plain", "pid, sv, t and n are required");
        }
        if (compareVersions(version, sv) <= 0) {
            return new ReplacementServer.Response(204, null, new byte[0]);
        }
        String apkUrl = URLEncoder.encode("http://" + HOST + apkPath(), "UTF-8");
        String json = "{\"description\":{\"link\":\"" + apkUrl + "\",\"note\":\"" + apkUrl + "\"},"
                + "\"r\":\"1\",\"updateInfo\":\"/config/" + URLEncoder.encode(pid, "UTF-8") + "/" + version + ".xml\","
                + "\"cdnl\":\"" + HOST + "\"}";
        return ReplacementServer.Response.json(json);
    }

    private ReplacementServer.Response config(String path) throws IOException {
        if (!path.endsWith("/" + version + ".xml")) {
            return ReplacementServer.Response.text(404, "text/plain", "no such release");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root version=\"" + version + "\">"
                + "<apk url=\"http://" + HOST + apkPath() + "\" hash=\"{md5}" + md5(apk) + "\"/></root>";
        return ReplacementServer.Response.text(200, "text/xml; charset=utf-8", xml);
    }

    private ReplacementServer.Response apk(String range) throws IOException {
        long length = apk.length();
        long from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Long.parseLong(range.substring("bytes=".length(), range.length() - 1).trim());
        }
        if (from >= length && from > 0) {
            ReplacementServer.Response r = new ReplacementServer.Response(416, "text/plain", new byte[0]);
            r.headers.put("Content-Range", "bytes */" + length);
            return r;
        }
        byte[] body = new byte[(int) (length - from)];
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            file.seek(from);
            file.readFully(body);
        }
        ReplacementServer.Response r = new ReplacementServer.Response(from > 0 ? 206 : 200,
                "application/vnd.android.package-archive", body);
        if (from > 0) {
            r.headers.put("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        return r;
    }

    private String apkPath() {
        return "/apk/" + version + "/" + apk.getName();
    }

    /** Compares dotted numeric versions ("1.10.0" > "1.9.2"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder sb = new StringBuilder();
            for (byte d : digest) {
                sb.append(String.format("%02x", d));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
