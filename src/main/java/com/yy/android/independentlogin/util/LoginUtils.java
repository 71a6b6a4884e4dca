/*
 * Builds the request strings for registration, password authentication, ticket grant, password
 * change and third-party login, plus hashing, encoding and URL helpers. The last four builders
 * share one pattern. They encrypt a client timestamp with DesCipher under a request-specific key
 * and place it in a JSON data string. They sign it as the SHA-256 of "data=<json>&key=<app
 * secret>", URL-encode the app id, signature and data, and fill them in that order into a URL
 * format from LoginConfig. Registration instead returns a plain JSON body with device ids and the
 * profile.
 */
package com.yy.android.independentlogin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yy.android.independentlogin.LoginConfig;
import com.yy.android.independentlogin.LoginInfo;
import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.model.LoginRequestParams;
import com.yy.android.independentlogin.model.UserAvatarProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class LoginUtils
{
    /**
     * 生成注册的请求对象
     *
     * @param userAccount    账户
     * @param accountType    账号类型
     * @param password       密码
     * @param countryCode    电话号码的国家码
     * @param authCode       验证码
     * @param avatarProfiles 头像，昵称等
     * @return 请求对象
     */
    public static String buildLoginRequest(String userAccount, int accountType, String password, String countryCode, String authCode,
                                           UserAvatarProfile avatarProfiles)
    {

        // An empty result means the account or password was missing.
        if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(password))
        {
            return "";
        }

        // get imsi
        String imsi = ((TelephonyManager) LoginConfig.INSTANCE.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        // A null or empty IMSI is sent as "" so the format below never prints "null".
        if (TextUtils.isEmpty(imsi))
        {
            imsi = "";
        }

        Context context = LoginConfig.INSTANCE.getContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // imei无效时使用本地保存的随机UUID
        if (TextUtils.isEmpty(imei) || imei.matches("0+") || imei.equals("004999010640000"))
        {
            // When the device id is empty, all zeros, or equal to the one fixed id tested above, a
            // random UUID is created once and reused. It is stored under RANDOM_UUID with a
            // synchronous commit, so later calls on the same install send the same id.
            SharedPreferences prf_uuid;
            prf_uuid = context.getSharedPreferences("login_commom_ref", Context.MODE_PRIVATE);
            imei = prf_uuid.getString("RANDOM_UUID", "");
            if (TextUtils.isEmpty(imei))
            {
                imei = UUID.randomUUID().toString();
                SharedPreferences.Editor edit = prf_uuid.edit();
                edit.putString("RANDOM_UUID", imei);
                edit.commit();
            }
        }
        String devType = "0";
        String devId = imei;

        // get userinfo json string
        String userInfoJson = "";
        // Without a profile an empty one is serialized, giving user_info {}.
        if (avatarProfiles == null)
        {
            avatarProfiles = new UserAvatarProfile();
            userInfoJson = avatarProfiles.toJson();
        }
        else
        {
            String avatarBitmapBase64Format = "";
            // A missing bitmap yields an empty array rather than null, so encoding still runs. Any
            // exception during compression or encoding leaves the portrait as "".
            try
            {
                // 将头像图片进行压缩
                byte[] photoByte = compressBitmap(avatarProfiles.getAvatar());
                if (photoByte != null)
                {
                    avatarBitmapBase64Format = new String(ByteCodec.encode(photoByte));
                }
            }
            catch (Exception e)
            {
                // 图片会变成""
                e.printStackTrace();
            }

            avatarProfiles.setPortrait(avatarBitmapBase64Format);
            userInfoJson = avatarProfiles.toJson();
        }

        // 对密码进行双重加密
        String newPass = sha256Hex(password);
        // The second round hashes the 64-character hex of the first and gives another 64 lowercase
        // hex characters. buildAuthRequest's isHexString check treats such a value as already
        // hashed.
        newPass = sha256Hex(newPass);
        // Values are placed into the JSON text as they are. user_info is inserted without quotes
        // because userInfoJson is already a JSON object.
        String loginJson = String
                .format("{\"account\":\"%s\",\"account_type\":\"%s\",\"password\":\"%s\",\"country_code\":\"%s\",\"authcode\":\"%s\",\"imsi\":\"%s\",\"imei\":\"%s\",\"dev_type\":\"%s\",\"dev_id\":\"%s\",\"user_info\":%s}",
                        userAccount, accountType, newPass, countryCode, authCode, imsi, imei, devType, devId, userInfoJson);
        return loginJson;
    }

    /**
     * 根据app_id, 生成授权地址
     *
     * @param userAccount 用户的账号
     * @param password  原始的密码，可能是加密后的也可能是为加密的
     */
    public static String buildAuthRequest(String userAccount, String password, boolean forceDefaultHost)
    {
        if (TextUtils.isEmpty(userAccount))
        {
            return "";
        }

        // 判断是否需要进行加密
        if (!isHexString(password))
        {
            // A value of more than 25 hex characters, such as the 64-character double hash, is
            // used as it is. Anything else is hashed twice here, e.g. "abc123", which is hex but
            // only 6 long.
            password = sha256Hex(password);
            password = sha256Hex(password);
        }
        // 生成随机数字串， 采用的时间
        String timeStamp = String.valueOf(getCurrentTimeMillis());
        // Logger.error also appends to the log file, so the timestamp, date and data string below
        // end up there as well.
        Logger.error("LoginUtils", " timeStamp = %s", timeStamp);

        // 采用当前的时间生成
        String curDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                .format(new Date(getCurrentTimeMillis()));
        // curDate is used only in this log line. It reads the clock a second time, so it may
        // differ by a few milliseconds from timeStamp.
        Logger.error("LoginUtils", " curDate = %s", curDate);

        // 采用客户端的时间戳进行请求处理
        String ts = "";
        try
        {
            // The hashed password is the 3DES key, so only its first 24 characters matter. On
            // failure ts stays "" and the request is still built.
            ts = DesCipher.encrypt(timeStamp, password);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String dataContent = String.format("{\"account\":\"%s\",\"ts\":\"%s\"}", userAccount, ts);
        Logger.error("LoginUtils", " auth , dataContent = %s ", dataContent);

        // 签名
        String sign = String.format("data=%s&key=%s", dataContent, LoginConfig.INSTANCE.getAppSecret());
        // The signature covers the unencoded JSON. URL-encoding the hex digest changes nothing,
        // because hex digits need no escaping.
        sign = sha256Hex(sign);
        sign = urlEncode(sign);

        // 对参数进行urlEncode
        String appId = urlEncode(LoginConfig.INSTANCE.getAppId());
        String dataEncode = urlEncode(dataContent);

        // forceDefaultHost is passed through to choose the URL format, which is filled with app
        // id, signature and data in that order.
        String strFormat = LoginConfig.INSTANCE.getLoginAuthUrl(forceDefaultHost);
        // 组合整个网络请求
        String strRequest =
                String.format(strFormat, appId, sign,
                        dataEncode);
        return strRequest;
    }

    /**
     * 根据app_id, 生成票据请求地址
     *
     * @param userAccount 用户的账号
     * @param sessionKey   用于加密as_auth的密钥
     * @param asTgt       票据
     */
    public static String buildTicketRequest(String userAccount, String sessionKey, String asTgt, boolean forceDefaultHost)
    {
        // All three inputs are required. The session key also serves as the 3DES key, so with
        // fewer than 24 UTF-8 bytes encryption fails and as_auth is sent empty.
        if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(asTgt))
            return "";

        // 生成随机数字串， 采用的时间
        String tempStr = String.valueOf(getCurrentTimeMillis());

        // 采用客户端的时间戳进行请求处理
        String asAuth = "";
        try
        {
            // The plain text is "<account>,<millis>", e.g. account u1 gives "u1,<millis>" before
            // encryption.
            asAuth = DesCipher.encrypt(userAccount + "," + tempStr, sessionKey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String dataContent = String.format("{\"as_auth\":\"%s\",\"as_tgt\":\"%s\"}", asAuth, asTgt);

        // 签名
        String sign = String.format("data=%s&key=%s", dataContent, LoginConfig.INSTANCE.getAppSecret());
        sign = sha256Hex(sign);
        sign = urlEncode(sign);


        String appId = urlEncode(LoginConfig.INSTANCE.getAppId());
        String dataEncode = urlEncode(dataContent);

        String strFormat = LoginConfig.INSTANCE.getLoginGrantUrl(forceDefaultHost);
        // 组合整个网络请求
        String strRequest = String.format(strFormat, appId, sign,
                dataEncode);
        return strRequest;
    }

    /**
     * 修改密码的请求,返回地址
     */
    public static String buildChangePasswordRequest(String acount, String authcode, String oldPassword, String newPassword,
                                                    int nModType)
    {

        // Empty inputs become "" so String.format never prints "null". An empty password is still
        // double-hashed, producing the hash of the empty string.
        if (TextUtils.isEmpty(acount))
        {
            acount = "";
        }

        if (TextUtils.isEmpty(authcode))
        {
            authcode = "";
        }

        if (TextUtils.isEmpty(oldPassword))
        {
            oldPassword = "";
        }
        if (TextUtils.isEmpty(newPassword))
        {
            newPassword = "";
        }

        // 对密码进行双重加密
        String oldPass = sha256Hex(oldPassword);
        oldPass = sha256Hex(oldPass);
        String newPass = sha256Hex(newPassword);
        newPass = sha256Hex(newPass);

        // 远程的授权码
        String sessionKey = LoginInfo.getInstance().getSessionKey();

        // 生成随机数字串， 采用的时间
        String timeStamp = String.valueOf(getCurrentTimeMillis());

        // Unlike the ticket request, as_auth here is built from the numeric uid rather than the
        // account, and keyed with LoginInfo's session key. Any encryption failure, such as a null
        // or short key, leaves as_auth empty.
        long uid = LoginInfo.getInstance().getUid();

        // 采用客户端的时间戳进行请求处理
        String asAuth = "";
        try
        {
            asAuth = DesCipher.encrypt(uid + "," + timeStamp, sessionKey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String dataContent = String
                .format("{\"account\":\"%s\",\"authcode\":\"%s\",\"oldpass\":\"%s\",\"as_auth\":\"%s\",\"as_tgt\":\"%s\",\"newpass\":\"%s\",\"mod_type\":\"%s\"}",
                        acount, authcode, oldPass, asAuth, LoginInfo.getInstance().getTicket(), newPass, nModType);

        // 签名
        String sign = String.format("data=%s&key=%s", dataContent, LoginConfig.INSTANCE.getAppSecret());
        sign = sha256Hex(sign);
        sign = urlEncode(sign);
        // 对参数进行urlEncode
        String appId = urlEncode(LoginConfig.INSTANCE.getAppId());
        String dataEncode = urlEncode(dataContent);
        // 组合整个网络请求
        String strFormat = LoginConfig.INSTANCE.getSecUpdateUrl();
        // This URL format takes no forceDefaultHost flag, unlike the auth and ticket requests.
        String strRequest = String.format(strFormat, appId, sign, dataEncode);
        return strRequest;
    }

    /**
     * 生成第三方授权的请求地址
     */
    public static String buildSnsLoginRequest(LoginRequestParams loginRequestParams)
    {
        // Both the open key and the open id must be non-empty, otherwise "" is returned.
        if (TextUtils.isEmpty(loginRequestParams.getOpenKey()) || TextUtils.isEmpty(loginRequestParams.getOpenId()))
        {
            return "";
        }

        // 采用当前时间， 作为客户端的验证时间戳
        String ts = "";
        try
        {
            // The key is the SHA-256 hex of the open id, which at 64 characters meets the 24-byte
            // key minimum.
            String tempTs = String.valueOf(getCurrentTimeMillis());
            ts = DesCipher.encrypt(tempTs, sha256Hex(loginRequestParams.getOpenId()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String dataContent = loginRequestParams.buildParamsJson(ts);

        // 签名
        String sign = String.format("data=%s&key=%s", dataContent, LoginConfig.INSTANCE.getAppSecret());
        sign = sha256Hex(sign);
        sign = urlEncode(sign);

        // 对参数进行urlEncode
        String appId = urlEncode(LoginConfig.INSTANCE.getAppId());
        String dataEncode = urlEncode(dataContent);

        String strFormat = LoginConfig.INSTANCE.getThirdPartyAuthUrl();
        // 组合整个网络请求
        String strRequest =
                String.format(strFormat, appId, sign,
                        dataEncode);

        return strRequest;
    }

    /**
     * 采用SHA256进行摘要, 返回16进制字符串
     */
    public static String sha256Hex(String str)
    {
        // getBytes() uses the default charset, which is UTF-8 on Android. A null str throws
        // NullPointerException before the try.
        MessageDigest md = null;
        byte[] data = str.getBytes();
        String result = null;
        try
        {
            md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            byte[] datas = md.digest();
            StringBuffer hex = new StringBuffer("");

            for (int temp = 0; temp < datas.length; ++temp)
            {
                // Masking with 0xFF maps a negative byte to 0–255 so toHexString gives at most two
                // digits. For example, -1 becomes "ff" and 10 becomes "a", padded to "0a", giving
                // 64 lowercase characters in all.
                String t = Integer.toHexString(datas[temp] & 0xFF);
                if (t.length() == 1)
                {
                    hex.append("0");
                }
                hex.append(t);
            }
            result = hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        // The exception is swallowed, so the result is null if SHA-256 is unavailable.
        return result;
    }

    /**
     * 对文本进行URLEncode
     */
    public static String urlEncode(String text)
    {
        String result = "";
        // Null or empty text gives "" and an info log. If UTF-8 were unsupported, the text would
        // be returned unencoded.
        if (TextUtils.isEmpty(text))
        {
            Logger.info("LoginUtils", "Pay PayUtils encode text is null");
        }
        else
        {
            try
            {
                result = URLEncoder.encode(text, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.error("LoginUtils", "Pay PayUtils encode exception: %s", e);
                result = text;
            }
        }
        return result;
    }

    /**
     * 获取当前的时间值
     */
    public static long getCurrentTimeMillis()
    {
        // Every call is logged at error level and so is also appended to LogFileWriter's file.
        long cur = System.currentTimeMillis();
        Logger.error("LoginUtils", "new time ,  curTime = %s", cur);
        return cur;
    }

    public static final boolean isHexString(String secSession)
    {
        // Input is rejected when null, empty, or 25 characters or shorter, before the pattern is
        // tried. A 64-character SHA-256 hex string passes, while a 20-character hex string does
        // not.
        if (TextUtils.isEmpty(secSession))
        {
            return false;
        }

        // 理论上来说， 16进制的字符串长度为64
        if (secSession.length() <= 25)
            return false;

        boolean isMatch = secSession.matches("[0-9a-fA-F]+");
        return isMatch;
    }

    // 压缩bitmap的大小
    private static byte[] compressBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return new byte[0];
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality starts at 100 and drops by 10 per pass, so there are at most ten recompressions.
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，把压缩后的数据存放到baos中

        // Integer division makes the loop run while the JPEG is at least 301 KB, i.e. 308224
        // bytes. At quality 0 the loop stops even if the output is still larger.
        while (baos.toByteArray().length / 1024 > 300 && options > 0)
        {// 循环判断如果压缩后图片是否大于300kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }

        byte[] arrays = baos.toByteArray();

        // 关闭
        try
        {
            baos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return arrays;
    }

    /**
     * Parse a URL query and fragment parameters into a key-value bundle.
     *
     * @param url the URL to parse
     * @return a dictionary bundle of keys and values
     */
    public static Bundle parseUrl(String url)
    {
        try
        {
            // Query parameters are read first and fragment parameters are added after them, so a
            // key present in both keeps the fragment's value. A malformed URL returns an empty
            // Bundle.
            URL u = new URL(url);
            Bundle b = parseQuery(u.getQuery());
            b.putAll(parseQuery(u.getRef()));
            return b;
        }
        catch (MalformedURLException e)
        {
            return new Bundle();
        }
    }

    /**
     * Parse a URL query string into a key-value bundle.
     *
     * @param query the query string to parse
     * @return a dictionary bundle of keys and values
     */
    private static Bundle parseQuery(String query)
    {
        Bundle params = new Bundle();
        if (query != null)
        {
            // Each pair splits only at its first "=", so values may contain "=". For example,
            // "a=1&b=x=y&c" gives a="1", b="x=y" and c="". A repeated key keeps its last value.
            String array[] = query.split("&");
            for (String parameter : array)
            {
                String v[] = parameter.split("=", 2);
                params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
            }
        }
        return params;
    }
}
