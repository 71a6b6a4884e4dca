/*
 * Carries the fields of a login grant (authserver ticket, session keys, account, uid, timestamp
 * and lifetime) and converts them to and from one flat JSON object. All values are kept as
 * strings, including uid, timestamp and life_cycle, which LoginInfo parses when asked for the uid
 * or the expiry. toJson and fromJson use the same nine keys, so a saved string can be restored
 * with fromJson. Subclasses can reach the protected fields directly.
 */
package com.yy.android.independentlogin.model;

import android.text.TextUtils;

import com.yy.android.independentlogin.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GrantCallback info
 *
 */
public class GrantResult extends BaseResult {
    private String asTgt;

    private String asSessionKey;

    private String account;

    /**
     * These protected fields are the ones an extending result type can read or fill directly;
     * LoginInfo stores SnsLoginResult in its GrantResult field too.
     */
    protected String uid;
    protected String lifeCycle;
    protected String sessionKey;
    protected String timestamp;


    protected String token;
    protected String session;

    public final String getAsSessionKey() {
        return asSessionKey;
    }

    public final void setAsSessionKey(final String asSessionKey) {
        this.asSessionKey = asSessionKey;
    }

    public final String getAccount() {
        return account;
    }

    public final void setAccount(final String account) {
        this.account = account;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }


    public String getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(final String lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    /**
     * sessionKey and token have setters but no getters in this class, so outside subclasses their
     * values leave the object only through toJson.
     */
    public void setSessionKey(final String sessionKey) {
        this.sessionKey = sessionKey;
    }




    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String loginTime) {
        this.timestamp = loginTime;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }


    public void setToken(String token) {
        this.token = token;
    }


    public final String getAsTgt() {
        return asTgt;
    }

    public final void setAsTgt(final String asTgt) {
        this.asTgt = asTgt;
    }


    /**
     * Writes every field and turns null into an empty string, so the output always has all nine
     * keys and never a JSON null. For example, a result with only uid "42" set serialises uid as
     * "42" and the other eight keys as empty strings.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {



            if (session != null) {
                jsonObject.put("s_Session", session);
            } else {
                jsonObject.put("s_Session", "");
            }

            if (token != null) {
                jsonObject.put("s_t", token);
            } else {
                jsonObject.put("s_t", "");
            }


            if (uid != null) {
                jsonObject.put("uid", uid);
            } else {
                jsonObject.put("uid", "");
            }
            if (timestamp != null) {
                jsonObject.put("timestamp", timestamp);
            } else {
                jsonObject.put("timestamp", "");
            }
            if (lifeCycle != null) {
                jsonObject.put("life_cycle", lifeCycle);
            } else {
                jsonObject.put("life_cycle", "");
            }

            if (sessionKey != null) {
                jsonObject.put("s_SessionKey", sessionKey);
            } else {
                jsonObject.put("s_SessionKey", "");
            }
            if (asTgt != null) {
                jsonObject.put("as_tgt", asTgt);
            } else {
                jsonObject.put("as_tgt", "");
            }
            if (asSessionKey != null) {
                jsonObject.put("as_SessionKey", asSessionKey);
            } else {
                jsonObject.put("as_SessionKey", "");
            }
            if (account != null) {
                jsonObject.put("account", account);
            } else {
                jsonObject.put("account", "");
            }

        } catch (JSONException e) {
            // If put fails, the error is logged, and any keys already added are still serialised
            // and returned.
            Logger.error("GrantResult", "  jsonException ");
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Null or empty input leaves every field unchanged. Otherwise optString turns each missing key
     * into an empty string, so a round trip through toJson turns null fields into empty strings.
     * LoginInfo then treats these as no uid, no ticket and an unreadable timestamp.
     */
    public void fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObj = new JSONObject(json);
                session = jObj.optString("s_Session");
                token = jObj.optString("s_t");
                uid = jObj.optString("uid");
                timestamp = jObj.optString("timestamp");
                lifeCycle = jObj.optString("life_cycle");
                sessionKey = jObj.optString("s_SessionKey");
                asTgt = jObj.optString("as_tgt");
                asSessionKey = jObj.optString("as_SessionKey");
                account = jObj.optString("account");
            } catch (JSONException jsonException) {
                // Only the JSONObject constructor can throw here, and it does so before any field
                // is assigned, so malformed JSON leaves the previous values in place.
                Logger.error("GrantResult", "  jsonException ");
                jsonException.printStackTrace();
            }
        }
    }
}
