/*
 * Holds third-party login values set by callers and turns some of them into the data JSON that
 * LoginUtils.buildSnsLoginRequest signs. Only open_source, open_key, either code or access_token,
 * and the ts passed in are written. account, password, openId, sessionKey and snsType are kept
 * here but not serialized.
 */
package com.yy.android.independentlogin.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据第三方授权参数生成Json串<br>
 */
public final class LoginRequestParams
{

    // 账号类型
    private int openSource;

    /**
     * 账号
     */
    public String account;

    /**
     * 三方密码
     */
    public String password;

    // 授权码
    private String code;

    // 三方uid
    private String openId;

    private String openKey;

    private String accessToken;

    private String sessionKey;

    // 第三方类型
    private int snsType;

    public final void setSnsType(int snsType)
    {
        this.snsType = snsType;
    }

    public final String getSessionKey()
    {
        return sessionKey;
    }

    public final void setSessionKey(String sessionKey)
    {
        this.sessionKey = sessionKey;
    }

    public final void setOpenSource(int openSource)
    {
        this.openSource = openSource;
    }

    public final int getOpenSource()
    {
        return openSource;
    }

    public final void setOpenKey(String openKey)
    {
        this.openKey = openKey;
    }

    public final String getOpenKey()
    {
        return openKey;
    }

    public final void setCode(String code)
    {
        this.code = code;
    }

    public final String getOpenId()
    {
        // Returns "" rather than null, so callers can test or hash the id without a null check.
        return TextUtils.isEmpty(openId) ? "" : openId;
    }

    public final void setOpenId(String openId)
    {
        this.openId = openId;
    }

    /**
     * 通过上面的值，生成请求的json数据
     */
    public final String buildParamsJson(String ts)
    {
        // Null values are written as "", so every key except the code/token pair is always
        // present. A JSONException returns whatever keys were added before it.
        JSONObject json = new JSONObject();
        try
        {

            // open_source is sent as a string, e.g. 2 becomes "2".
            json.put("open_source", String.valueOf(openSource));

            if (openKey != null)
            {
                json.put("open_key", openKey);
            }
            else
            {
                json.put("open_key", "");
            }

            // A non-empty code wins and access_token is then left out. For example, code "abc"
            // gives code:"abc" with no access_token, while an empty code with a null token gives
            // access_token:"".
            if (!TextUtils.isEmpty(code))
            {
                json.put("code", code);
            }
            else
            {
                if (accessToken != null)
                    json.put("access_token", accessToken);
                else
                    json.put("access_token", "");
            }
            // 客户端时间,已经过des加密
            if (ts != null)
            {
                json.put("ts", ts);
            }
            else
            {
                json.put("ts", "");
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json.toString();
    }

    public final void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }
}
