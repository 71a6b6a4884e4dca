/*
 * Stand-in: the account server that com.yy.android.independentlogin calls (its IP resolvers 203.0.113.1-4, its own
 * address 203.0.113.5:8088, auth.example and auth-test.example), a sign-in service. It keeps the accounts registered
 * through it (account, type, double-SHA-256 password hash, numeric uid) and logs them in with their password: login/auth
 * checks the client's timestamp, 3DES-encrypted with the password hash, and hands out a ticket and a session key;
 * login/grant checks the authenticator made with that key and hands out the uid and a service session. Every request
 * must be signed as the SDK signs it (sha256 of "data=<json>&key=<app secret>") by an app added with addApp. Answers are
 * {"appId", "sign", "data": {"result_code", "result_desc", ...}}, with the SDK's codes ("20405" wrong password, "20202"
 * no such account, ...). Texts and codes the server would send by SMS or e-mail are kept for a test to read
 * (lastSmsCode, lastEmailCode); third-party sign-ins can't be verified here and are refused.
 */
package com.yy.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class AccountService implements ReplacementServer.Handler {

    /** The hosts independentlogin names: the four IP resolvers, its own address, the production and test hosts. */
    public static final String[] HOSTS = {"203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5",
            "auth.example", "auth-test.example"};
    /** The address the resolvers hand out: the SDK's own server address. */
    public static final String SERVER_ADDRESS = "203.0.113.5:8088";
    /** Ticket life in minutes. */
    public static final int LIFE_CYCLE_MINUTES = 360;

    private static final class Account {
        final String name;
        final int type;
        final long uid;
        String passwordHash;

        Account(String name, int type, long uid, String passwordHash) {
            this.name = name;
            this.type = type;
            this.uid = uid;
            this.passwordHash = passwordHash;
        }
    }

    private static final class Ticket {
        final Account account;
        final String sessionKey;
        final long expiresAt;

        Ticket(Account account, String sessionKey, long expiresAt) {
            this.account = account;
            this.sessionKey = sessionKey;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, String> apps = new HashMap<String, String>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Ticket> tickets = new HashMap<String, Ticket>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> authCodes = new HashMap<String, String>();
    private final Map<String, String> emailCodes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 10000001L;

    /** An app allowed to call: its id and the secret requests are signed with. */
    public synchronized AccountService addApp(String appId, String appSecret) {
        apps.put(appId, appSecret);
        return this;
    }

    /** Registers this service on the server for every host independentlogin names. */
    public AccountService registerOn(ReplacementServer server) {
        for (String host : HOSTS) {
            server.register(host, "/", this);
        }
        return this;
    }

    /** The last code "sent" by SMS to a mobile number, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The last code "sent" by e-mail to an address, or null. */
    public synchronized String lastEmailCode(String email) {
        return emailCodes.get(email);
    }

    /** The uid of a registered account, or 0. */
    public synchronized long uidOf(String account) {
        Account a = accounts.get(account);
        return a == null ? 0 : a.uid;
    }

    @Override
    public synchronized ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
        String path = request.path;
        if (path.endsWith(".resolve.html")) {
            return resolve();
        }
        Map<String, String> params = "POST".equalsIgnoreCase(request.method) ? formFields(request) : request.query;
        String appId = params.get("appId");
        String secret = appId == null ? null : apps.get(appId);
        if (secret == null) {
            return answer(appId, null, result("20003", "unknown appId"));
        }
        String data = params.get("data");
        String sign = params.get("sign");
        if (data == null || sign == null || !sign.equalsIgnoreCase(sha256Hex("data=" + data + "&key=" + secret))) {
            return answer(appId, secret, result("20003", "bad signature"));
        }
        JSONObject in;
        try {
            in = new JSONObject(data);
        } catch (JSONException e) {
            return answer(appId, secret, result("20001", "data is not JSON"));
        }
        JSONObject out;
        if (path.equals("/register/check")) {
            out = registerCheck(in);
        } else if (path.equals("/register")) {
            out = register(in);
        } else if (path.equals("/sms/2/get")) {
            out = smsGet(in);
        } else if (path.equals("/sms/check")) {
            out = smsCheck(in);
        } else if (path.equals("/login/auth")) {
            out = auth(in);
        } else if (path.equals("/login/grant")) {
            out = grant(in);
        } else if (path.equals("/sec/2/update")) {
            out = update(in);
        } else if (path.equals("/sec/email")) {
            out = email(in);
        } else if (path.equals("/login/thirdparty/auth")) {
            out = result("30001", "third-party sign-in can't be verified by this server");
        } else {
            return null;
        }
        return answer(appId, secret, out);
    }

    private ReplacementServer.Response resolve() throws JSONException {
        JSONObject list = new JSONObject();
        list.put("lastUpdateTime", System.currentTimeMillis());
        org.json.JSONArray groups = new org.json.JSONArray();
        for (String type : new String[] {"tel", "uni", "mob", "edu"}) {
            JSONObject group = new JSONObject();
            group.put("type", type);
            group.put("ips", new org.json.JSONArray().put(SERVER_ADDRESS));
            groups.put(group);
        }
        list.put("addresses", groups);
        return ReplacementServer.Response.json(list.toString());
    }

    private JSONObject registerCheck(JSONObject in) throws JSONException {
        String account = in.optString("account");
        if (account.isEmpty()) {
            return result("20002", "account is required");
        }
        return accounts.containsKey(account) ? result("20201", "account exists") : result("00000", "ok");
    }

    private JSONObject register(JSONObject in) throws JSONException {
        String account = in.optString("account");
        String password = in.optString("password");
        int type = in.optInt("account_type", -1);
        if (account.isEmpty() || password.isEmpty()) {
            return result("20002", "account and password are required");
        }
        if (type != 0 && type != 1) {
            return result("20006", "account type must be 0 (phone) or 1 (e-mail)");
        }
        if (type == 1 && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return result("20005", "bad e-mail address");
        }
        if (accounts.containsKey(account)) {
            return result("20201", "account exists");
        }
        if (type == 0) {
            String authCode = authCodes.get(account);
            if (authCode == null || !authCode.equals(in.optString("authcode"))) {
                return result("20102", "the phone number is not verified");
            }
            authCodes.remove(account);
        }
        Account a = new Account(account, type, nextUid++, password);
        accounts.put(account, a);
        return result("00000", "registered");
    }

    private JSONObject smsGet(JSONObject in) throws JSONException {
        String mobile = in.optString("mobile");
        if (!mobile.matches("\\d{5,}")) {
            return result("20004", "bad mobile number");
        }
        smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
        return result("00000", "sent");
    }

    private JSONObject smsCheck(JSONObject in) throws JSONException {
        String mobile = in.optString("mobile");
        String sent = smsCodes.get(mobile);
        if (sent == null) {
            return result("20101", "no code was sent to this number");
        }
        if (!sent.equals(in.optString("sms_code"))) {
            return result("20102", "wrong code");
        }
        smsCodes.remove(mobile);
        String authCode = randomHex(16);
        authCodes.put(mobile, authCode);
        JSONObject out = result("00000", "verified");
        out.put("authcode", authCode);
        return out;
    }

    private JSONObject auth(JSONObject in) throws Exception {
        Account a = accounts.get(in.optString("account"));
        if (a == null) {
            return result("20202", "no such account");
        }
        String ts = decryptOrNull(in.optString("ts"), a.passwordHash);
        if (ts == null || !ts.matches("\\d+")) {
            return result("20405", "wrong password");
        }
        String sessionKey = randomHex(16);
        String tgt = randomHex(16);
        tickets.put(tgt, new Ticket(a, sessionKey, System.currentTimeMillis() + LIFE_CYCLE_MINUTES * 60000L));
        JSONObject out = result("00000", "ok");
        out.put("as_session", encrypt(System.currentTimeMillis() + "," + LIFE_CYCLE_MINUTES + "," + sessionKey,
                a.passwordHash));
        out.put("as_tgt", tgt);
        return out;
    }

    private JSONObject grant(JSONObject in) throws Exception {
        Ticket t = liveTicket(in.optString("as_tgt"));
        if (t == null) {
            return result("20402", "unknown or expired ticket");
        }
        String auth = decryptOrNull(in.optString("as_auth"), t.sessionKey);
        if (auth == null || auth.indexOf(',') < 0) {
            return result("20403", "bad authenticator");
        }
        if (!auth.substring(0, auth.lastIndexOf(',')).equals(t.account.name)) {
            return result("20404", "authenticator and ticket name different accounts");
        }
        JSONObject out = result("00000", "ok");
        out.put("s_session", encrypt(t.account.uid + "," + System.currentTimeMillis() + "," + LIFE_CYCLE_MINUTES + ","
                + randomHex(16), t.sessionKey));
        out.put("s_t", randomHex(16));
        return out;
    }

    private JSONObject update(JSONObject in) throws Exception {
        Account a = accounts.get(in.optString("account"));
        if (a == null) {
            return result("20202", "no such account");
        }
        String newPass = in.optString("newpass");
        if (in.optInt("mod_type", -1) == 0) {
            String authCode = authCodes.get(a.name);
            if (authCode == null || !authCode.equals(in.optString("authcode"))) {
                return result("20102", "the phone number is not verified");
            }
            authCodes.remove(a.name);
            a.passwordHash = newPass;
            return result("00000", "password set");
        }
        if (in.optInt("mod_type", -1) != 1) {
            return result("20008", "mod_type must be 0 or 1");
        }
        Ticket t = liveTicket(in.optString("as_tgt"));
        if (t == null || t.account != a) {
            return result("20402", "unknown or expired ticket");
        }
        String auth = decryptOrNull(in.optString("as_auth"), t.sessionKey);
        if (auth == null || !auth.startsWith(a.uid + ",")) {
            return result("20403", "bad authenticator");
        }
        if (!a.passwordHash.equals(in.optString("oldpass"))) {
            return result("20302", "wrong old password");
        }
        if (a.passwordHash.equals(newPass)) {
            return result("20301", "the new password is the old one");
        }
        a.passwordHash = newPass;
        return result("00000", "password changed");
    }

    private JSONObject email(JSONObject in) throws JSONException {
        String address = in.optString("email");
        if (!accounts.containsKey(address)) {
            return result("20202", "no such account");
        }
        emailCodes.put(address, String.valueOf(100000 + random.nextInt(900000)));
        return result("00000", "sent");
    }

    private Ticket liveTicket(String tgt) {
        Ticket t = tickets.get(tgt);
        if (t != null && t.expiresAt < System.currentTimeMillis()) {
            tickets.remove(tgt);
            return null;
        }
        return t;
    }

    private static JSONObject result(String code, String desc) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("result_code", code);
        data.put("result_desc", desc);
        return data;
    }

    private static ReplacementServer.Response answer(String appId, String secret, JSONObject data)
            throws JSONException {
        JSONObject body = new JSONObject();
        body.put("appId", appId == null ? "" : appId);
        body.put("sign", secret == null ? "" : sha256Hex("data=" + data + "&key=" + secret));
        body.put("data", data);
        return ReplacementServer.Response.json(body.toString());
    }

    /** The fields of a POST body, URL-encoded or multipart. */
    private static Map<String, String> formFields(ReplacementServer.Request request) {
        String type = request.header("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/")) {
            return ReplacementServer.parseQuery(request.bodyText());
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return fields;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(request.body, StandardCharsets.UTF_8);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"")
                    .matcher(part.substring(0, headerEnd));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            fields.put(name.group(1), value);
        }
        return fields;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    static String sha256Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte x : d) {
                hex.append(String.format("%02x", x & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 3DES/CBC/PKCS5 with the SDK's IV; the key is the first 24 bytes of the key text. */
    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(
                new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec("01234567".getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    static String encrypt(String text, String key) throws Exception {
        return Base64.getEncoder().encodeToString(
                cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The plain text, or null when the text was not encrypted with this key. */
    static String decryptOrNull(String text, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
