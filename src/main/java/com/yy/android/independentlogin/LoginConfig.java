/*
 * Holds the login SDK's process-wide settings as one enum instance and builds the server URLs the
 * SDK calls. Each URL getter joins a base URL from resolveBaseUrl or getDefaultBaseUrl with an
 * endpoint path. Most getters also add a query template whose three %s slots are left for the
 * caller to fill. The base is chosen in a fixed order: a custom base set by setCustomBaseUrl wins,
 * then test mode, then the production host. LoginManager.init stores the context, app id and
 * secret here, and the getters read them back.
 */
package com.yy.android.independentlogin;

import android.content.Context;
import android.text.TextUtils;

import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

//  获取App参数
public enum LoginConfig {
	INSTANCE;
	
	private String appId = "";
	private String appSecret = "";
	
	private Context context;
	private String customBaseUrl = null;
	private boolean useCustomBaseUrl = false;

	// IP 切换, 默认是切换的
	private boolean ipSwitchEnabled = true;
    // 参数使用域名解析, 默认是解析的
    private boolean resolveEnabled = true;
    // 测试环境
    private boolean testMode = false;
    // ip 切换
    private boolean ipRotationEnabled = true;
    private static String smsGetPath = "sms/2/get";
    private static String smsCheckPath = "sms/check";
    /**
     * Seeded with the current time and used only to pick a random entry from ipList.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Appended to most endpoint paths; its three %s slots (appId, sign, data) stay unformatted in
     * the returned URL.
     */
    private static String queryFormat = "?appId=%s&sign=%s&data=%s";
    private long timeout = 6 * 60;
    /**
     * Null until setIpList is called, and rotation needs at least two entries.
     */
    private List<String> ipList = null;
    //  domain to label
    public Map<String, String> hostLabels = new HashMap<String, String>() {
        {
            put("http://203.0.113.1:19999/auth.example.resolve.html", "tel");
            put("http://203.0.113.2:19999/auth.example.resolve.html", "uni");
            put("http://203.0.113.3:19999/auth.example.resolve.html", "mob");
            put("http://203.0.113.4:19999/auth.example.resolve.html", "edu");
        }
    };
    /**
     * Keyed by IP string; a picked IP with a count of 3 or more is passed over in favour of the
     * default base URL.
     */
    private Map<String, Integer> ipFailCounts = new HashMap<String,Integer>();
    
 // =================================================================================
 // 方法 - public
 // =================================================================================
    public final void setContext(Context ctx)
    {
        this.context = ctx;
    }

    public final void setAppIdAndSecret(String appId, String appSecret)
    {
        this.appId = appId;
        this.appSecret = appSecret;
    }
    public final String getAppId()
    {
        return appId;
    }
    public final String getAppSecret()
    {
        return appSecret;
    }
    
    
    public final String getSmsGetUrl() {
        return resolveBaseUrl(true, false) + smsGetPath + queryFormat;
    }

    public final String getSmsCheckUrl() {
        return resolveBaseUrl(true, false) + smsCheckPath + queryFormat;
    }

    public final String getRegisterUrl() {
        // Unlike the other getters, the register URL carries no query template.
        return resolveBaseUrl(true, false) + "register";
    }

    public final String getRegisterCheckUrl() {
        return resolveBaseUrl(true, false) + "register/check" + queryFormat;
    }

    /**
     * With force true, the custom base URL and IP rotation are bypassed and the default HTTPS base
     * is used (the test host in test mode).
     */
    public final String getLoginAuthUrl(boolean force) {
        return force ? (getDefaultBaseUrl(true) + "login/auth" + queryFormat)
                : resolveBaseUrl(true, true) + "login/auth" + queryFormat;
    }

    public final String getLoginGrantUrl(boolean force) {
        return force ? (getDefaultBaseUrl(true) + "login/grant" + queryFormat)
                : resolveBaseUrl(true, true) + "login/grant" + queryFormat;
    }

    public final String getSecUpdateUrl() {
        return resolveBaseUrl(true, false) + "sec/2/update" + queryFormat;
    }

    public final String getSecEmailUrl() {
        return resolveBaseUrl(true, false) + "sec/email" + queryFormat;
    }
    
    public final String getThirdPartyAuthUrl() {
        return resolveBaseUrl(true, false) + "login/thirdparty/auth" + queryFormat;
    }
    
    public final Context getContext()
    {
        return context;
    }
    
    /**
     * A custom base (or the fixed fallback when it is null or empty) beats test mode, which beats
     * the production host. IP rotation is tried only when useIpRotation is true, useHttps is
     * false, rotation is enabled, NetworkUtils reports type 3 and ipList has more than one entry.
     */
    private String resolveBaseUrl(boolean useHttps, boolean useIpRotation) {
        String baseUrl = null;

        if (useCustomBaseUrl) {
            if (!TextUtils.isEmpty(this.customBaseUrl)) {
                baseUrl = this.customBaseUrl;
            } else {
                baseUrl = "http://203.0.113.5:8088/";
            }
        } else if (testMode) {
            baseUrl = "https://auth-test.example/";
        } else {
            if (useIpRotation && !useHttps) {
                int networkType = NetworkUtils.getNetworkType(context);
                boolean wifi = (3 == networkType);
                if (ipRotationEnabled && wifi && null!=ipList &&  ipList.size() > 1) {
                    int size = ipList.size();
                    int idx = random.nextInt(size);
                    String ip = ipList.get(idx);
                    Integer failCnt = ipFailCounts.get(ip);
                    // 连续失败次数小于3,使用此IP
                    if (null == failCnt || failCnt.intValue() < 3) {
                        baseUrl = "http://" + ip;
                        if (!baseUrl.endsWith("/")) {
                            baseUrl = baseUrl + "/";
                        }
                    } else {
                        // A pick with three or more recorded failures is not retried with another
                        // entry; the default base is used instead.
                        baseUrl = getDefaultBaseUrl(useHttps);
                    }
                } else {
                    baseUrl = getDefaultBaseUrl(useHttps);
                }
            } else {
                baseUrl = getDefaultBaseUrl(useHttps);
            }
        }

        return baseUrl;
    }
    /**
     * Test mode ignores useHttps and returns the HTTPS test host.
     */
    private String getDefaultBaseUrl(boolean useHttps)
    {
        String baseUrl = null;
        if (testMode) {
            baseUrl = "https://auth-test.example/";
        }
        else {
            baseUrl = useHttps ? "https://auth.example/" : "http://auth.example/";
        }
        return baseUrl;
    }
    
    public final void enableIpSwitch() {
        this.ipSwitchEnabled = true;
    }
    
    public final boolean isIpSwitchEnabled() {
        return this.ipSwitchEnabled;
    }
    
    public final void setIpList(List<String> ipList) {
        // A null list is stored and only logged, which keeps rotation off until a list with two or
        // more entries is set.
        this.ipList = ipList;
        if (null == this.ipList) {
            Logger.error("LoginDebug", " loginIpList == null ");
        }
    }
    public final void disableResolve() {
        this.resolveEnabled = false;
    }
    
    public final long getTimeout() {
        return this.timeout;
    }
    
    public final void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
    
    public final boolean isTestMode() {
        return this.testMode;
    }
    
    public final void disableIpRotation() {
        this.ipRotationEnabled = false;
    }

    // 使用自定义服务器地址, 为空时用 http://203.0.113.5:8088/
    public final void setCustomBaseUrl(String baseUrl) {
        // Nothing in this class resets the flag, so a later call with null still selects the fixed
        // fallback, and test mode no longer changes what resolveBaseUrl returns.
        this.customBaseUrl = baseUrl;
        this.useCustomBaseUrl = true;
    }
    
}
