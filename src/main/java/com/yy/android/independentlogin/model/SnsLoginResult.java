/*
 * Carries the session data returned after a successful third-party login and converts it to and
 * from JSON. uid, timestamp, lifeCycle, session, token and sessionKey are inherited from
 * GrantResult and used here directly. The access token, refresh token, open id and sns type are
 * declared in this class. toJson and fromJson use the same ten keys, so a string written by one
 * can be read back by the other.
 */
package com.yy.android.independentlogin.model;

import android.text.TextUtils;

import com.yy.android.independentlogin.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登陆成功时返回的数据
 */
public class SnsLoginResult extends GrantResult
{
    private String accessToken;
    /**
     * -1 marks the type as unset. fromJson stores 0, not -1, when sns_type is absent.
     */
    private int snsType = -1;

    private String refreshToken;

    private String openId;

    @Override
    public final String getUid()
    {
        return uid;
    }

    @Override
    public final void setUid(String uid)
    {
        this.uid = uid;
    }

    @Override
    public final String getTimestamp()
    {
        return timestamp;
    }

    @Override
    public final void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    @Override
    public final String getLifeCycle()
    {
        return lifeCycle;
    }

    @Override
    public final void setLifeCycle(String lifeCycle)
    {
        this.lifeCycle = lifeCycle;
    }

    public final String getAccessToken()
    {
        return accessToken;
    }

    public final void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public final void setSnsType(int snsType)
    {
        this.snsType = snsType;
    }

    @Override
    public final String getSession()
    {
        return session;
    }

    @Override
    public final void setSession(String session)
    {
        this.session = session;
    }

    @Override
    public final void setToken(String token)
    {
        this.token = token;
    }

    @Override
    public final void setSessionKey(String sessionKey)
    {
        this.sessionKey = sessionKey;
    }

    @Override
    public final String toJson()
    {
        // Each string field except uid is written as "" when null, so those keys are always
        // present in the output. A JSONException returns the keys added before it, after an error
        // log.
        JSONObject json = new JSONObject();
        try
        {
            if (session != null)
            {
                json.put("s_Session", session);
            }
            else
            {
                json.put("s_Session", "");
            }
            if (token != null)
            {
                json.put("s_t", token);
            }
            else
            {
                json.put("s_t", "");
            }

            // 三方登陆的类型
            json.put("sns_type", snsType);

            // uid is the one value put without a null check. org.json removes the key when the
            // value is null, so a null uid leaves no uid key at all rather than "".
            json.put("uid", uid);

            if (accessToken != null)
                json.put("access_token", accessToken);
            else
                json.put("access_token", "");

            if (timestamp != null)
                json.put("timestamp", timestamp);
            else
                json.put("timestamp", "");

            if (lifeCycle != null)
                json.put("life_cycle", lifeCycle);
            else
                json.put("life_cycle", "");

            if (sessionKey != null)
                json.put("s_SessionKey", sessionKey);
            else
                json.put("s_SessionKey", "");

            if (openId != null)
                json.put("open_id", openId);
            else
                json.put("open_id", "");

            if (refreshToken != null)
                json.put("refresh_token", refreshToken);
            else
                json.put("refresh_token", "");

        }
        catch (JSONException e)
        {
            Logger.error("SnsLoginResult", "  jsonException ");
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public final void fromJson(String json)
    {
        // Null or empty input leaves every field unchanged. Malformed JSON throws in the
        // constructor before any field is assigned, so a parse failure also leaves the object as
        // it was.
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                JSONObject jsonObj = new JSONObject(json);
                // optString gives "" for a missing key, so a round trip turns every null string
                // field into "". For example, a null refreshToken is read back as "".
                session = jsonObj.optString("s_Session");
                token = jsonObj.optString("s_t");
                // optInt yields 0 when sns_type is absent or not numeric, which replaces the -1
                // default.
                snsType = jsonObj.optInt("sns_type");
                uid = jsonObj.optString("uid");
                accessToken = jsonObj.optString("access_token");
                timestamp = jsonObj.optString("timestamp");
                lifeCycle = jsonObj.optString("life_cycle");
                sessionKey = jsonObj.optString("s_SessionKey");

                openId = jsonObj.optString("open_id");

                refreshToken = jsonObj.optString("refresh_token");

            }
            catch (JSONException e)
            {
                Logger.error("SnsLoginResult", "  jsonException ");
                e.printStackTrace();
            }
        }

    }

    public final String getOpenId()
    {
        return openId;
    }

    public final void setOpenId(String openId)
    {
        this.openId = openId;
    }

    public final void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }
}
