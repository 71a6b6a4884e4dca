/*
 * Turns login-service JSON responses into result objects. Every parser logs the raw response,
 * parses it into a JSONObject and reads its fields only from the nested "data" object. It uses
 * optString, so a missing key becomes an empty string. Invalid JSON is caught and logged rather
 * than thrown. When parsing fails or "data" is absent, parseCheckResult and parseSnsLoginResult
 * return null, while the other parsers return a result whose fields are left unset.
 */
package com.yy.android.independentlogin.util;

import android.text.TextUtils;

import com.yy.android.independentlogin.model.AuthResult;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.android.independentlogin.model.CheckResult;
import com.yy.android.independentlogin.model.GrantResult;
import com.yy.android.independentlogin.model.RegisterResult;
import com.yy.android.independentlogin.model.SnsLoginResult;
import com.yy.android.independentlogin.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParseUtils {
    private static final String TAG = "ParseUtils";

    /**
     * 通用回包解析, 只解析 result_code 和 result_desc
     *
     * @param responseData 返回数据
     * @return BaseResult
     */
    public static BaseResult parseBaseResult(String responseData){
        Logger.info(TAG, "result = %s ", responseData);
        BaseResult result = new BaseResult();
        try {
            // Only this constructor can throw JSONException here; the opt reads below return
            // defaults instead of throwing.
            JSONObject json = new JSONObject(responseData);
            json.optString("appId");
            json.optString("sign");
            JSONObject data = json.optJSONObject("data");
            // Without "data", the returned BaseResult keeps its default code and description.
            if (data != null) {
                result.setResultCode(data.optString("result_code"));
                result.setResultDesc(data.optString("result_desc"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, " Result JSONException error: %s", e);
        }
        return result;
    }
    
    /**
     * 注册接口回包解析含 password 解析
     *
     * @param responseData 返回数据
     * @param password  用户密码
     * @return RegisterResult
     */
    public static RegisterResult parseRegisterResult(String responseData, String password) {
        Logger.info(TAG, "result = %s ", responseData);
        RegisterResult result = new RegisterResult();
        try {
            JSONObject json = new JSONObject(responseData);
            json.optString("appId");
            json.optString("sign");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.setResultCode(data.optString("result_code"));
                result.setResultDesc(data.optString("result_desc"));
                // A non-empty "uuid" carries the password in encrypted form. An empty or missing
                // one leaves result.password unassigned.
                String encryptedPassword = data.optString("uuid");
                if (!TextUtils.isEmpty(encryptedPassword)) {
                    // The key is the SHA-256 hex digest of the SHA-256 hex digest of the caller's
                    // password. Decryption therefore depends on the caller passing the password
                    // the value was encrypted with.
                    String key = LoginUtils.sha256Hex(LoginUtils.sha256Hex(password));
                    String realPw = "";
                    // Any decryption failure is printed and swallowed, leaving result.password as
                    // an empty string instead of failing the parse.
                    try {
                        realPw = DesCipher.decrypt(encryptedPassword, key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result.password = realPw;
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, " Result JSONException error: %s", e);
        }
        return result;
    }

    /**
     * 校验接口结果解析, 含 authcode
     * @param responseData 返回数据
     * @return CheckResult
     */
    public static CheckResult parseCheckResult(String responseData) {
        Logger.info(TAG, "result = %s ", responseData);
        // Stays null unless a "data" object is found, so callers must handle a null result.
        CheckResult result = null;
        try {
            JSONObject json = new JSONObject(responseData);
            json.optString("appId");
            json.optString("sign");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result = new CheckResult();
                result.setResultCode(data.optString("result_code"));
                result.setResultDesc(data.optString("result_desc"));
                // The "authcode" field is stored as the verify code.
                result.setVerifyCode(data.optString("authcode"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, "Result JSONException error: %s", e);
        }
        return result;
    }

    /**
     * 认证结果解析
     * @param responseData 返回数据
     * @return AuthResult
     */
    public static AuthResult parseAuthResult(String responseData){
        Logger.info(TAG, "result = %s ", responseData);
        AuthResult result = new AuthResult();
        try {
            JSONObject json = new JSONObject(responseData);
            json.optString("appId");
            json.optString("sign");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.setResultCode(data.optString("result_code"));
                result.setResultDesc(data.optString("result_desc"));
                // Maps "as_session" to the session and "as_tgt" to the auth token; absent keys
                // become empty strings.
                result.setAsSession(data.optString("as_session"));
                result.setAuthToken(data.optString("as_tgt"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, "parse auth Result JSONException error: %s", e);
        }
        return result;
    }

    /**
     * 授权接口解析
     * @param responseData 返回数据
     * @return GrantResult
     */
    public static GrantResult parseGrantResult(String responseData){
        Logger.info(TAG, "result = %s ", responseData);
        GrantResult result = new GrantResult();
        try {
            JSONObject json = new JSONObject(responseData);
            json.optString("appId");
            json.optString("sign");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.setResultCode(data.optString("result_code"));
                result.setResultDesc(data.optString("result_desc"));
                // Grant responses use "s_session" and "s_t", the same keys that
                // parseSnsLoginResult reads.
                result.setSession(data.optString("s_session"));
                result.setToken(data.optString("s_t"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, "parse grant Result JSONException error: %s", e);
        }
        return result;
    }
    
    /**
     * 第三方账户登陆接口解析
     * @param responseData 返回数据
     * @return SnsLoginResult
     */
    public static SnsLoginResult parseSnsLoginResult(String responseData){
        Logger.info(TAG, "result = %s ", responseData);
        // Returns null when the JSON is invalid or lacks "data". parseGrantResult reads the same
        // fields but returns an object in those cases too.
        SnsLoginResult result = null;
        try {
            JSONObject json = new JSONObject(responseData);
            json.optString("appId");
            json.optString("sign");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result = new SnsLoginResult();
                result.setResultCode(data.optString("result_code"));
                result.setResultDesc(data.optString("result_desc"));
                result.setSession(data.optString("s_session")); 
                result.setToken(data.optString("s_t"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, "parse  SnsLoginResult JSONException error: %s", e);
        }
        return result;
    }
}
