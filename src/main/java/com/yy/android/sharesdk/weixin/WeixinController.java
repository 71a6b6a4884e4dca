/*
 * Drives Weixin login, profile lookup, logout and sharing on top of AbsSdkController, using the
 * wxApi handle that setData creates. authorize and the share methods send a request to the Weixin
 * app and keep the caller's listener in authCallback or shareCallback. The result arrives later
 * through handleIntent and handleResponse, which report to those listeners. After a successful
 * authorization, handleResponse chains two HTTP calls, code to token and then a refresh, and
 * stores the parsed result in tokenInfo and the TokenManager. Call setData first, because
 * checkAvailable rejects an empty appKey and the send paths use wxApi.
 */
package com.yy.android.sharesdk.weixin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.yy.android.sharesdk.AbsSdkController;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenManager;
import com.yy.android.sharesdk.http.HttpCallback;
import com.yy.android.sharesdk.http.HttpTaskQueue;
import com.yy.android.sharesdk.http.StringHttpTask;
import com.yy.android.sharesdk.log.SdkLog;
import com.yy.android.sharesdk.a.Credentials;
import com.yy.android.sharesdk.a.ShareInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeixinController extends AbsSdkController {
    /**
     * 微信api
     */
    private com.tencent.mm.sdk.g.a_2 wxApi;

    /**
     * Holds the listener of the most recent share call. handleResponse reports every non-auth
     * response to it, so a later share replaces the earlier listener.
     */
    private AuthListener shareCallback;
    /**
     * Set by authorize and used by handleResponse and its HTTP callbacks for every authorization
     * outcome. A later authorize replaces it.
     */
    AuthListener authCallback;
    /**
     * Loaded in setData and updated by saveAuthToken. Each parse in handleResponse replaces it and
     * leaves null on a failed parse. getUserInfo reads its access token and open id.
     */
    WeixinAuthInfo tokenInfo;

    /**
     * 待分享缓存信息
     */
    private Map<String, ShareInfo> pendingShares = new HashMap<String, ShareInfo>();

    /*************************************** 授权模块 **************************************/

    // 获取access_token的接口
    private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /**
     * Filled with the URL-encoded app key and the refresh token from the first token reply. The
     * refreshed token is the one that gets reported and saved.
     */
    String refreshTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s";

    /**
     * Filled with the access token and then the open id. No URL encoding is applied, unlike the
     * token URLs.
     */
    private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";

    /**
     * The 5 is the same SDK id that setData uses to load the stored token.
     */
    public WeixinController(TokenManager model) {
        super(model, 5);
    }

    @Override
    public final void setData(String appKey, String appSecret, String redirectUrl, Credentials credentials) {
        super.setData(appKey, appSecret, redirectUrl, credentials);
        // wxApi is created only when an app key is set and the Weixin SDK class can be loaded.
        // Otherwise it stays null.
        if (checkAvailable(null)) {
            wxApi = com.tencent.mm.sdk.g.d.a(model.getContext(), getAppKey());
        }

        if (null != model) {
            // Restores the token saved under this controller's id, so getUserInfo can work without
            // a fresh authorization.
            tokenInfo = (WeixinAuthInfo) model.obtainToken(5);
        }
    }

    @Override
    public final void authorize(Activity activity, AuthListener listener) {
        // checkAvailable has already reported any failure to the listener, so nothing more is done
        // on failure.
        if (checkAvailable(listener)) {
            authCallback = listener;
            boolean isReg = false;
            if (null != wxApi) {
                int checkWeixin = checkWeixinAvailable();
                // Any value other than -1 is a failure code from checkWeixinAvailable and goes
                // straight to the listener.
                if (checkWeixin != -1) {
                    if (listener != null) {
                        listener.onFail(checkWeixin);
                    }
                    return;
                }
                isReg = wxApi.registerApp(getAppKey());
            }
            if (isReg) {
                SdkLog.info("WeXinSdkController", "  isReg = %s ", isReg);
            }

            // 发送授权
            com.tencent.mm.sdk.modelmsg.c.a_2 req = new com.tencent.mm.sdk.modelmsg.c.a_2();
            // When credentials exist, their open id and access token are copied into the request
            // before it is sent.
            if (getCredentials() != null) {
                req.c = getCredentials().getOpenId();
                req.d = getCredentials().getAccessToken();
            }
            wxApi.sendReq(req);
        }
    }

    @Override
    public final void getUserInfo(Activity activity, final AuthListener listener) {

        String token = null;
        String openId = null;
        if (tokenInfo != null) {
            token = tokenInfo.getAccessToken();
            openId = tokenInfo.getOpenId();
        }
        // The access token and the open id must both be non-empty. Otherwise the listener gets
        // code 2.
        if ((TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) && listener != null) {
            listener.onFail(2);
            return;
        }

        // https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
        String infoUrl = String.format(userInfoUrl, token, openId);
        // The request runs on HttpTaskQueue and the listener is called from its callback. A null
        // result, a reply that is not JSON, or a transport error all give code 16.
        StringHttpTask stringHttpTask = new StringHttpTask(infoUrl, "POST", 4,
                new HttpCallback() {

                    @Override
                    public void onResult(Object result) {
                        if (null == result) {
                            if (null != listener) {
                                listener.onFail(16);
                            }
                            return;
                        }
                        String res = result.toString();
                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            // optString and optInt return empty strings and 0 for missing fields.
                            // A reply that lacks them still produces a UserInfo, with blank
                            // values.
                            String openid = jsonObj.optString("openid");
                            String nickname = jsonObj.optString("nickname");
                            int sex = jsonObj.optInt("sex");
                            String headImgUrl = jsonObj.optString("headimgurl");
                            String unionId = jsonObj.optString("unionid");
                            UserInfo userInfo = new UserInfo();
                            userInfo.gender = sex;
                            userInfo.openId = openid;
                            userInfo.nickname = nickname;
                            userInfo.headImageUrl = headImgUrl;
                            userInfo.unionId = unionId;
                            if (listener != null) {
                                // The profile is passed as the second argument, and the first and
                                // third arguments are null.
                                listener.onCompleteSuc(null, userInfo, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != listener) {
                                listener.onFail(16);
                            }
                        }
                    }

                    @Override
                    public void onError(Object errorMessage) {
                        if (null != listener) {
                            listener.onFail(16);
                        }
                    }
                });
        HttpTaskQueue.getInstance().enqueue(stringHttpTask);
    }

    @Override
    public final void logout(AuthListener listener) {
        // Code 22 is reported only when wxApi was never created. Otherwise the app is unregistered
        // and success is reported.
        if (checkAvailable(listener)) {
            boolean res = false;
            if (wxApi != null) {
                wxApi.unregisterApp();
                res = true;
                if (listener != null) {
                    listener.onCompleteSuc(null, null, null);
                }
            }
            if (!res && listener != null) {
                listener.onFail(22);
            }
        }
    }

    @Override
    public final void share(Activity activity, ShareInfo shareInfo, AuthListener listener) {
        if (!checkAvailable(listener)) {
            return;
        }

        boolean sent = false;
        if (null != wxApi) {
            int checkWeixin = checkWeixinAvailable();
            // A missing or too-old Weixin app reports its code to the listener. The check is
            // skipped when wxApi is null.
            if (checkWeixin != -1 && listener != null) {
                listener.onFail(checkWeixin);
                return;
            }
        }
        // Only the last share's listener is kept, and handleResponse reports to it.
        shareCallback = listener;
        String url = shareInfo.url;
        // shareKind picks the payload. 0 is text, 1 is a local image file at url, 2 is an image at
        // a network url, and 3 is a webpage at targetUrl. Any other value leaves sent false.
        switch (shareInfo.shareKind) {
            case 0: {
                // 文字类型 直接分享文字
                SdkLog.info("WeXinSdkController", "-- WX share text--");
                int displayMode = shareInfo.displayMode;
                String content = shareInfo.getDescription();
                WXTextObject textObj = new WXTextObject();
                textObj.text = content;

                // 用WXTextObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = content;

                // 构造一个Req
                com.tencent.mm.sdk.modelmsg.d.a_2 req = new com.tencent.mm.sdk.modelmsg.d.a_2();
                // The share id goes into the request. On a successful send it also becomes the key
                // of pendingShares.
                req.a = shareInfo.getShareId();
                req.c = msg; // 为text
                // Any nonzero displayMode becomes 1 and zero stays 0. The other share paths use
                // the same mapping.
                req.d = displayMode != 0 ? 1 : 0;

                // 调用api接口发送数据到微信
                sent = wxApi.sendReq(req);
                // Only a send that sendReq accepts is remembered. A rejected send falls through to
                // onFail(10) below.
                if (sent) {
                    pendingShares.put(shareInfo.getShareId(), shareInfo);
                }
            }
                break;
            case 1: {
                // 分享本地的图片
                SdkLog.info("WeXinSdkController", "-- WX  share local --");
                int displayMode = shareInfo.displayMode;
                String content = shareInfo.getDescription();
                // 资源路径
                String filePath = url;

                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(filePath);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.description = content;

                final int THUMB_SIZE = 150;
                final int MAX_THUMBNAIL_LENGTH = 32768;

                Bitmap bmp = BitmapFactory.decodeFile(filePath);
                if (bmp == null) {
                    // A file that cannot be decoded breaks out with sent still false, so the
                    // caller gets code 10.
                    break;
                }
                // The thumbnail is always 150x150, whatever the source's aspect ratio. The source
                // is recycled once it has been scaled.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

                // 释放旧地址空间
                bmp.recycle();
                // Passing false keeps thumbBmp alive, because the oversize branch may still need
                // to rescale it.
                msg.thumbData = BitmapUtil.compressBitmap(thumbBmp, false, shareInfo.compressFormat);
                // 缩略图的限制,不能超过32kb
                if (msg.thumbData.length > MAX_THUMBNAIL_LENGTH) {
                    // Both sides are divided by the square root of the size ratio, so the pixel
                    // count, and roughly the encoded size, shrinks by that ratio. For example,
                    // 65536 bytes gives scale 2 and a square root of about 1.414. Then 149/1.414
                    // is about 105.4 and scaleWidth is about 0.70, giving a bitmap near 105x105
                    // with about half the pixels.
                    double scale = msg.thumbData.length / (double) MAX_THUMBNAIL_LENGTH;

                    double widthDouble = (thumbBmp.getWidth() - 1) / Math.sqrt(scale);
                    double hightDouble = (thumbBmp.getHeight() - 1) / Math.sqrt(scale);
                    float width = thumbBmp.getWidth();
                    float height = thumbBmp.getHeight();

                    float scaleWidth = ((float) widthDouble) / width;
                    float scaleHeight = ((float) hightDouble) / height;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);

                    // The matrix is applied to the whole thumbnail, and compressBitmap then
                    // recycles the resized copy.
                    Bitmap resizeBmp = Bitmap.createBitmap(thumbBmp, 0, 0, (int) width, (int) height, matrix, true);
                    // 释放Bmp
                    msg.thumbData = BitmapUtil.compressBitmap(resizeBmp, true, shareInfo.compressFormat);

                } else {
                    // thumbBmp is recycled here because compressBitmap was told not to recycle it.
                    thumbBmp.recycle();
                }

                msg.title = shareInfo.shareTitle;

                com.tencent.mm.sdk.modelmsg.d.a_2 req = new com.tencent.mm.sdk.modelmsg.d.a_2();
                req.a = shareInfo.getShareId();
                req.c = msg;
                req.d = displayMode != 0 ? 1 : 0;

                // 调用api接口发送数据到微信
                sent = wxApi.sendReq(req);
                if (sent) {
                    pendingShares.put(shareInfo.getShareId(), shareInfo);
                }
            }

                break;
            case 2: {
                SdkLog.info("WeXinSdkController", "-- WX share net url --");
                // shareImageUrl downloads the image on the calling thread before it sends
                // anything.
                sent = shareImageUrl(shareInfo);
            }
                break;
            case 3: {
                sent = shareWebpage(shareInfo);
            }
                break;

            default:
                break;
        }
        // Code 10 covers every unsent case: an unknown shareKind, an unreadable local file, or a
        // send that sendReq rejected.
        if (!sent && listener != null) {// 避免不支持
            listener.onFail(10);
        }
    }

    /**
     * 自定义接口 用于从IWXAPIEventHandler得到的intent里面取出回调信息
     */
    public final void handleIntent(Intent intent, com.tencent.mm.sdk.g.b eventHandler) {
        // When checkAvailable fails, the intent is ignored, and nothing is reported because no
        // listener is passed.
        if (checkAvailable(null)) {
            wxApi.handleIntent(intent, eventHandler);
        }
    }

    /**
     * Splits responses into authorization results, which go to authCallback, and share results,
     * which go to shareCallback. A null response is ignored.
     */
    public final void handleResponse(com.tencent.mm.sdk.d.b baseResp) {
        if (null == baseResp) {
            return;
        }
        // Authorization responses return at the end of this block, so they never reach the share
        // switch below.
        if (baseResp instanceof com.tencent.mm.sdk.modelmsg.c.b) {
            // 授权结果
            if (baseResp.a == 0) {
                com.tencent.mm.sdk.modelmsg.c.b authResp = (com.tencent.mm.sdk.modelmsg.c.b) baseResp;
                SdkLog.error(" content = %s,state = %s , url = %s ", baseResp.toString(),
                        authResp.f, authResp.g);

                String url;
                try {
                    // The app key, secret and code are URL-encoded before they are formatted into
                    // accessTokenUrl. An encoding failure reports code 30 and leaves url null.
                    String urlAppId = URLEncoder.encode(getAppKey(), "UTF-8");
                    String urlSecret = URLEncoder.encode(getAppSecret(), "UTF-8");
                    String urlCode = URLEncoder.encode(authResp.e, "UTF-8");
                    url = String.format(accessTokenUrl, urlAppId, urlSecret, urlCode);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    if (null != authCallback) {
                        authCallback.onFail(30);
                    }
                    url = null;
                }

                // When the listener only wants the code, the code is handed back in a
                // WeixinAuthInfo and no token request is made.
                if (null != authCallback && authCallback.isGetCode()) {
                    WeixinAuthInfo info = new WeixinAuthInfo();
                    info.setCode(authResp.e);
                    authCallback.onCompleteSuc(info, null, null);
                    return;
                }
                // Two requests run in sequence. This one exchanges the code for a token, and its
                // success handler queues the refresh request, whose result becomes the final
                // tokenInfo.
                StringHttpTask stringHttpTask = new StringHttpTask(url, "GET", 4,
                        new HttpCallback() {

                            @Override
                            public void onResult(Object object) {
                                // tokenInfo is overwritten even when parsing fails, so a failed
                                // exchange also clears the token loaded in setData.
                                tokenInfo = parseTokenInfo(object);
                                if (null == tokenInfo) {
                                    if (authCallback != null) {
                                        authCallback.onFail(30);
                                    }
                                    return;
                                }

                                if (null != tokenInfo) {
                                    String refreshUrl = "";
                                    try {
                                        refreshUrl = String.format(refreshTokenUrl,
                                                URLEncoder.encode(getAppKey(), "UTF-8"),
                                                URLEncoder.encode(tokenInfo.getRefreshToken(), "UTF-8"));
                                    } catch (UnsupportedEncodingException e1) {
                                        e1.printStackTrace();
                                    }

                                    StringHttpTask stringHttpTask = new StringHttpTask(refreshUrl, "GET",
                                            4, new HttpCallback() {

                                                @Override
                                                public void onResult(Object result) {
                                                    tokenInfo = parseTokenInfo(result);
                                                    SdkLog.info("hailong", " refresh Suc ");

                                                    if (null == tokenInfo) {
                                                        if (authCallback != null) {
                                                            authCallback.onFail(30);
                                                        }
                                                        return;
                                                    }

                                                    // Success is reported first, and then the token is
                                                    // saved to the model under this controller's SDK id.
                                                    if (authCallback != null) {
                                                        authCallback.onCompleteSuc(tokenInfo, null, null);
                                                    }
                    
                                                    if (model != null) {
                                                        model.saveToken(tokenInfo, getSdkId());
                                                    }
                                                }

                                                @Override
                                                public void onError(Object errorMessage) {
                                                    if (authCallback != null) {
                                                        authCallback.onFail(30);
                                                    }
                                                }
                                            });
                                    HttpTaskQueue.getInstance().enqueue(stringHttpTask);
                                }
                            }

                            @Override
                            public void onError(Object errorMessage) {
                                if (authCallback != null) {
                                    authCallback.onFail(30);
                                }
                            }
                        });
                HttpTaskQueue.getInstance().enqueue(stringHttpTask);

            } else if (baseResp.a == -4) {
                // 授权失败，分享与其无关。
                if (authCallback != null) {
                    // A value of -4 gives code 31 and -2 gives code 32. Any other nonzero value in
                    // an authorization response reports nothing.
                    authCallback.onFail(31);
                }
            } else if (baseResp.a == -2) {
                // 授权失败，分享与其无关。
                if (authCallback != null) {
                    authCallback.onFail(32);
                }
            }
            return;
        }
        // For share responses, 0 reports success with the shared description, -2 reports code 25
        // and -4 reports code 23. Other values are ignored.
        switch (baseResp.a) {
            case 0:
                String transaction = baseResp.c;
                // A null transaction, or one not found in pendingShares, leaves content as an
                // empty string.
                ShareInfo shareInfo = transaction == null ? null : pendingShares.get(transaction);
                String content = "";
                if (null != shareInfo) {
                    content = shareInfo.getDescription();
                    SdkLog.info(" content = %s ", content);
                }
                // 分享成功
                if (null != shareCallback) {
                    shareCallback.onCompleteSuc(null,null,content);
                }
                break;
            case -2:
                // 分享失败
                SdkLog.info("WeXinSdkController", " share fail ");

                if (null != shareCallback) {
                    shareCallback.onFail(25);
                }
                break;
            case -4:
                // 此错误码表示用户拒绝
                SdkLog.info("WeXinSdkController", " AUTH_DENIED ");

                if (null != shareCallback) {
                    shareCallback.onFail(23);
                }

                break;
            default:
                // 分享与其无关
                break;
        }
    }

    /**
     * 解析tokenInfo
     * 
     * @param result
     *            解析的对象
     * @return 解析得到的token信息, 失败时为null
     */
    private static WeixinAuthInfo parseTokenInfo(Object result) {
        // The reply is split on commas and colons instead of going through a JSON parser. Its
        // first five fields must therefore come in the expected order, with no comma or colon
        // inside a value.
        WeixinAuthInfo tokenInfo = null;
        if (null == result) {
            return tokenInfo;
        }

        String resObj = result.toString();
        // Any reply that contains errcode, in any letter case, counts as an error. The text after
        // the first colon of each of the first two fields is logged, and null is returned.
        if (resObj.toLowerCase().contains("errcode")) {
            String[] array = resObj.split(",");
            if (array.length >= 2) {
                String[] code_array = array[0].split(":");
                String errcode = code_array[1];
                String[] msg_array = array[1].split(":");
                String errmsg = msg_array.length > 1 ? msg_array[1] : array[1];
                Log.e("hailong", "errcode =" + errcode + " // errmsg = " + errmsg);
            }

            return null;
        } else {
            String[] array = resObj.split(",");
            // A reply with fewer than five comma-separated parts leaves tokenInfo null.
            if (array.length >= 5) {
                Map<String, String> map = new HashMap<String, String>();
                // "access_token"
                // "expires_in"
                // "refresh_token"
                // "openid"
                // "scope"
                String[] accessToken_string = array[0].split(":");
                String[] expire_string = array[1].split(":");
                String[] refresh_token_string = array[2].split(":");
                String[] open_id_string = array[3].split(":");
                String[] scope_string = array[4].split(":");

                String accessTokenValue = accessToken_string[1];
                String expireValue = expire_string[1];
                String refreshTokenValue = refresh_token_string[1];
                String openIdValue = open_id_string[1];
                String scopeValue = scope_string[1];

                String accessTokenKey = accessToken_string[0];
                String expireKey = expire_string[0];
                String refreshTokenKey = refresh_token_string[0];
                String OpenIdKey = open_id_string[0];
                String scopeKey = scope_string[0];

                // Quotes are stripped but braces are not, which is why keys are matched with
                // contains instead of equals. For example, {"access_token":"T" splits into
                // {"access_token" and "T", which gives the key {access_token and the value T.
                map.put(accessTokenKey.replaceAll("\"", ""), accessTokenValue.replaceAll("\"", ""));
                map.put(expireKey.replaceAll("\"", ""), expireValue.replaceAll("\"", ""));
                map.put(refreshTokenKey.replaceAll("\"", ""), refreshTokenValue.replaceAll("\"", ""));
                map.put(OpenIdKey.replaceAll("\"", ""), openIdValue.replaceAll("\"", ""));
                map.put(scopeKey.replaceAll("\"", ""), scopeValue.replaceAll("\"", ""));
                tokenInfo = new WeixinAuthInfo();

                Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                // 遍历键值对对象的集合，得到每一个键值对对象
                while (it.hasNext()) {
                    Map.Entry<String, String> me = it.next();
                    String key = me.getKey();
                    String value = me.getValue();
                    // Neither of the keys refresh_token and access_token contains the other, so
                    // each field reaches its own setter. A key that matches none of them is
                    // skipped.
                    if (key.contains("access_token")) {
                        tokenInfo.setAccessToken(value);
                    } else if (key.contains("expires_in")) {
                        tokenInfo.setExpiresIn(value);
                    } else if (key.contains("refresh_token")) {
                        tokenInfo.setRefreshToken(value);
                    } else if (key.contains("openid")) {
                        tokenInfo.setOpenId(value);
                    } else if (key.contains("scope")) {
                        tokenInfo.setScope(value);
                    }
                }
            }
        }
        return tokenInfo;
    }

    /**
     * 检查微信是否支持
     * 
     * @return 微信是否支持
     */
    private int checkWeixinAvailable() {
        // Returns 12 when Weixin is not installed, 13 when its supported API is below the fixed
        // threshold, and -1 when it can be used.
        if (!wxApi.isWXAppInstalled()) {
            return 12;
        } else if (wxApi.getWXAppSupportAPI() < 0x21020001) {
            return 13;
        }
        return -1;
    }

    /**
     * Sends a webpage card for targetUrl with a 150x150 thumbnail. The thumbnail comes from a
     * local file at url, a download of url, or shareInfo.thumbnail when url is empty. A card with
     * no thumbnail is still sent.
     */
    private boolean shareWebpage(ShareInfo shareInfo) {
        int displayMode = shareInfo.displayMode;
        final int THUMB_SIZE = 150;

        String content = shareInfo.getDescription();
        WXWebpageObject webPage = new WXWebpageObject();
        // 必须为网址
        webPage.webpageUrl = shareInfo.targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareInfo.shareTitle;
        msg.description = content;

        boolean res = false;

        // 背景是本地路径
        if (isLocalFile(shareInfo.url)) {
            // A file that cannot be decoded sends the card without thumbData.
            Bitmap bmp = BitmapFactory.decodeFile(shareInfo.url);
            if (bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

                // 释放旧地址空间
                bmp.recycle();
                msg.thumbData = BitmapUtil.compressBitmap(thumbBmp, true, shareInfo.compressFormat);
            }

            // 构造一个Req
            com.tencent.mm.sdk.modelmsg.d.a_2 req = new com.tencent.mm.sdk.modelmsg.d.a_2();
            req.a = shareInfo.getShareId();
            req.c = msg; // 为更新图片

            req.d = displayMode != 0 ? 1 : 0;

            // 调用api接口发送数据到微信
            res = wxApi.sendReq(req);
            if (res) {

                pendingShares.put(shareInfo.getShareId(), shareInfo);
            }

        } else {
            // 检测背景是否为网络资源
            Bitmap bmp = null;
            // With no url, the thumbnail field of shareInfo is scaled to 150x150 and used instead.
            if (TextUtils.isEmpty(shareInfo.url)) {
                if (shareInfo.thumbnail != null) {
                    bmp = Bitmap.createScaledBitmap(shareInfo.thumbnail, THUMB_SIZE, THUMB_SIZE, true);
                }
            } else {

                InputStream is;
                try {
                    is = new URL(shareInfo.url).openStream();
                    bmp = BitmapFactory.decodeStream(is);
                    is.close();
                    if (bmp != null) {
                        bmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bmp != null) {
                msg.thumbData = BitmapUtil.compressBitmap(bmp, true, shareInfo.compressFormat);

            }

            msg.title = shareInfo.shareTitle;

            // 图片为网络的
            com.tencent.mm.sdk.modelmsg.d.a_2 req = new com.tencent.mm.sdk.modelmsg.d.a_2();
            req.a = shareInfo.getShareId();
            req.c = msg; // 为更新图片

            req.d = displayMode != 0 ? 1 : 0;

            // 调用api接口发送数据到微信
            res = wxApi.sendReq(req);
            if (res) {
                pendingShares.put(shareInfo.getShareId(), shareInfo);
            }

        }
        return res;
    }

    /**
     * 分享网络图片
     * 
     * @param shareInfo
     *            分享信息
     * @return 是否发送成功
     */
    private boolean shareImageUrl(ShareInfo shareInfo) {
        // Weixin receives the image address in imgObj, and this method downloads the same address
        // only to build a 150x150 thumbnail. A failed download sends without thumbData.
        int displayMode = shareInfo.displayMode;
        final int THUMB_SIZE = 150;
        String content = shareInfo.getDescription();
        String imagePath = shareInfo.url;

        WXImageObject imgObj = new WXImageObject();
        imgObj.imageUrl = imagePath;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description = content;

        // 检测背景是否为网络资源
        Bitmap bmp = null;
        InputStream is;
        try {

            is = new URL(imagePath).openStream();
            Bitmap srcBmp = BitmapFactory.decodeStream(is);
            is.close();
            if (srcBmp != null) {
                bmp = Bitmap.createScaledBitmap(srcBmp, THUMB_SIZE, THUMB_SIZE, true);

                // 释放旧地址空间
                srcBmp.recycle();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bmp != null) {
            msg.thumbData = BitmapUtil.compressBitmap(bmp, true, shareInfo.compressFormat);
        }

        msg.title = shareInfo.shareTitle;

        // 图片为网络的
        com.tencent.mm.sdk.modelmsg.d.a_2 req = new com.tencent.mm.sdk.modelmsg.d.a_2();
        req.a = shareInfo.getShareId();
        req.c = msg;// 为更新图片
        // This is the same displayMode mapping as the other paths, written the other way round.
        req.d = displayMode == 0 ? 0 : 1;

        // 调用api接口发送数据到微信
        boolean res = wxApi.sendReq(req);
        if (res) {
            pendingShares.put(shareInfo.getShareId(), shareInfo);
        }

        return res;
    }

    /**
     * 检测微信sdk是否存在
     * 
     * @return
     */
    private static boolean isWxSdkExist() {
        boolean isExist = false;
        try {
            // Class.forName either returns the class or throws, so isExist depends only on whether
            // the class loads.
            Object classObject = Class.forName("com.tencent.mm.sdk.g.a");
            isExist = classObject != null;
        } catch (ClassNotFoundException e) {
            isExist = false;
        }
        SdkLog.info("WeXinSdkController", " isExist = %s", isExist);
        return isExist;
    }

    private boolean checkAvailable(AuthListener listener) {
        boolean result = false;
        // Reports code 28 for an empty appKey and code 26 when the Weixin SDK class cannot be
        // loaded. Pass a null listener for a silent check.
        if (TextUtils.isEmpty(appKey)) {
            if (null != listener) {
                listener.onFail(28);
            }
        } else if (!isWxSdkExist()) {
            if (null != listener) {
                listener.onFail(26);
            }
        } else {
            result = true;
        }
        return result;
    }



    public final void saveAuthToken(String token, String uid) {
        // Creates tokenInfo only when it is absent, so the other fields of an existing token are
        // kept. The result is then saved under this SDK id.
        if (tokenInfo == null) {
            tokenInfo = new WeixinAuthInfo();
        }
        tokenInfo.setAccessToken(token);
        tokenInfo.setOpenId(uid);
        if (model != null) {
            model.saveToken(tokenInfo, getSdkId());
        }
    }

}
