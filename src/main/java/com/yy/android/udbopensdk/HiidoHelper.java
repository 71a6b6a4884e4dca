/*
 * A singleton that reports the outcome and elapsed time of login, SMS-sending and captcha-refresh
 * operations to a statistics API. The public SDK methods call the Success/Failure methods from
 * their network callbacks. Each one reduces its input to a uid, an action id and a type string,
 * then forwards to one of two private reporters. init must run first: until then statisAPI is null
 * and every report is dropped without error.
 */
package com.yy.android.udbopensdk;

import android.content.Context;
import android.util.Log;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.statis.api.StatisApi;
import com.yy.statis.core.StatisOption;
import com.yy.statis.core.StatisSdk;

/***
 * hido上报相关的实现统一在此模块完成
 */
public enum HiidoHelper {
    INSTANCE;
    public static final String ERRORCODE_EXCEPTION = "EXCEPTION";

    /**
     * Stays null until init assigns it. Both private reporters check it, so report calls made
     * before init do nothing.
     */
    private StatisApi statisAPI = null;
    /* 登陆方式分为密码(globalpwd), 密码+图片码（picglobalpwd）, tokenstatic 静态token登陆
    * type为了区分到底是哪个一种登陆而设计的*/
    private final static String STATICLOGIN = "STATICLOGIN";
    /**
     * STATICLOGIN and DYNAMICLOGIN are passed as the action id. The public STATICLOGIN_* values
     * are passed as the type that sub-classifies that action.
     */
    private final static String DYNAMICLOGIN = "DYNAMICLOGIN";
    public static final String STATICLOGIN_NOPICSTATICLOGIN = "NOPICSTATICLOGIN";
    public static final String STATICLOGIN_PICSTATICLOGIN = "PICSTATICLOGIN";
    public static final String STATICLOGIN_TOKENSTATICLOGIN = "TOKENSTATICLOGIN";

    /*登陆成功*/
    protected final void StaticLoginSuccess(IUdbResult result, long loginTime, String type) {
        // The uid defaults to 0 when there is no result or no loginData. Failure callers pass null
        // for the result, so failure reports always carry uid 0.
        long uYyuid = 0;
        if (result != null) {
            // Callers pass the IUdbResult they received from a login request and rely on it being
            // a LoginAck here.
            LoginAck ack = (LoginAck) result;
            if (ack != null && ack.loginData != null) {
                uYyuid = ack.loginData.yyUid;
            }
        }

        HiidoSuccessReport(uYyuid, STATICLOGIN, type, loginTime);
    }

    /*登陆失败*/
    protected final void StaticLoginFailure(IUdbResult result, long loginTime, String errorcode, String errornMessage, String type) {
        long uYyuid = 0;
        if (result != null) {
            LoginAck ack = (LoginAck) result;
            if (ack != null && ack.loginData != null) {
                uYyuid = ack.loginData.yyUid;
            }
        }
        HiidoFailureReport(uYyuid, STATICLOGIN, type, errorcode, errornMessage);

    }

    /*发送短信成功*/
    protected final void sendSMSSuccess(IUdbResult result, long sendSmsTime, String type) {
        // SMS reports carry no uid and always use 0. The caller's type string tells password-based
        // sessions from token-based ones.
        HiidoSuccessReport(0l, "SENDSMS", type, sendSmsTime);
    }

    /*发送短信失败*/
    protected final void SendSMSFailure(IUdbResult result, long sendSmsTime, String errorcode, String errornMessage, String type) {
        HiidoFailureReport(0l, "SENDSMS", type, errorcode, errornMessage);
    }

    /*刷新验证码成功*/
    protected final void refreshIdentifySuccess(IUdbResult result, long reqLatestVerTime) {
        // Captcha refresh uses the same string as both action id and type, because it has no
        // sub-kinds.
        HiidoSuccessReport(0l, "REFRESHIDENTIFY", "REFRESHIDENTIFY", reqLatestVerTime);
    }

    /*刷新验证码失败*/
    protected final void refreshIdentifyFailure(IUdbResult result, long reqLatestVerTime, String errorcode, String errornMessage) {
        HiidoFailureReport(0l, "REFRESHIDENTIFY", "REFRESHIDENTIFY", errorcode, errornMessage);
    }

    /*上报统计成功*/
    private void HiidoSuccessReport(long uid, String aid, String type, Long time) {
        // The time arrives boxed as a Long, because callers pass long arithmetic that is
        // autoboxed, and it is unboxed for the API call.
        if (statisAPI != null) {
            Log.i("hiido helper", "success>>aid:" + aid + ",type:" + type + ",time:" + time);
            statisAPI.reportSuccess(uid, aid, type, time.longValue());
        }
    }

    /*上报统计失败*/
    private void HiidoFailureReport(long uid, String aid, String type, String failCode, String failDesc) {
        if (statisAPI != null) {
            Log.i("hiido helper", "Failure>>aid:" + aid + ",type:" + type + ",failCode:" + failCode + ",failMsg :" + failDesc);
            statisAPI.reportFailure(uid, aid, type, failCode, failDesc);
        }
    }

    /*动态登陆成功*/
    protected final void DynamicLoginSuccess(IUdbResult result, long loginTime, String type) {
        // Same uid extraction as the static-login reports. For dynamic login the type is the
        // verification strategy number as text, for example "2".
        long uYyuid = 0;
        if (result != null) {
            LoginAck ack = (LoginAck) result;
            if (ack != null && ack.loginData != null) {
                uYyuid = ack.loginData.yyUid;
            }
        }

        HiidoSuccessReport(uYyuid, DYNAMICLOGIN, type, loginTime);
    }

    /*动态登陆失败*/
    protected final void DynamicLoginFailure(IUdbResult result, long loginTime, String errorcode, String errornMessage, String type) {
        long uYyuid = 0;
        if (result != null) {
            LoginAck ack = (LoginAck) result;
            if (ack != null && ack.loginData != null) {
                uYyuid = ack.loginData.yyUid;
            }
        }
        HiidoFailureReport(uYyuid, DYNAMICLOGIN, type, errorcode, errornMessage);
    }

    protected final void init(Context ctx) {
        //统计SDK操作
        StatisOption config = new StatisOption();
        config.setAppKey(UdbConfig.INSTANCE.getAppKey());
        config.setAppId(UdbConfig.INSTANCE.getAppId());
        config.setFrom(UdbConfig.INSTANCE.getFrom());
        // The empty-string prefix turns the version value into the String that setVer takes.
        config.setVer("" + UdbConfig.INSTANCE.getVerStr());
        // StatisSdk.init must run before getStatisApi. statisAPI must be assigned before its own
        // init call, which registers the context and the app identity built above.
        StatisSdk.init();
        statisAPI = StatisSdk.getStatisApi();
        statisAPI.init(ctx, config);
    }
}
