/*
 * The public entry point of the login SDK, a singleton that builds login, SMS and captcha requests
 * and sends them through SocketConnect. It relays each callback to the caller's OnResultListener
 * and reports timing to HiidoHelper. init(Context) must be called first: it creates accountData,
 * the DB helper, the ClientCenter and the statistics reporter. A successful login feeds
 * accountMemory, which replaces accountData and may persist it. staticVerification, sendSMS and
 * dynamicLogin then reuse that account's password or access token, so they fail with a "not login"
 * message until some login has been remembered. Every network method first runs checkNetWorkFail
 * and returns early when the network is down.
 */
package com.yy.android.udbopensdk;

import android.content.Context;
import android.text.TextUtils;

import com.yy.android.udbopensdk.callback.IAccountBackListener;
import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.callback.ITransferAccountBack;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.client.ClientCenter;
import com.yy.android.udbopensdk.connect.SocketConnect;
import com.yy.android.udbopensdk.connect.request.UdbGetPicReq;
import com.yy.android.udbopensdk.connect.request.UdbLoginReq;
import com.yy.android.udbopensdk.connect.request.UdbSendSmsReq;
import com.yy.android.udbopensdk.db.DbUtils;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供SDK对外的相关接口
 */
public enum OpenUdbSdk {
    INSTANCE;
    private static final String TAG = "OpenUdbSdk";
    static {
        // Runs once when the enum class is first initialized, so the native library is loaded
        // before any method of INSTANCE can run.
        System.loadLibrary("udbopensdkjni");
    }

    private ClientCenter clientCenter;
    /**
     * Time of the last successful SMS send in epoch milliseconds. It starts at 0, so the first
     * sendSMS always passes the one-minute limit.
     */
    private long preSendSmsMills;
    private Context context;
    /***当前账号的登录信息*/
    private AccountData accountData;

    /**
     * Starts empty, so password lookups before getOtherLoginList succeeds find nothing here and
     * fall back to the database. getOtherLoginList replaces the whole list with the decrypted
     * server list.
     */
    private List<AccountData> otherAppAccountList = new ArrayList<AccountData>();
    /** 保存密码、手机登录的时候没有yuid，而是以account作为key. 当登陆成功之
     *后将yyid 更新accountData*/
    private Map<String, Long> uidMap = new HashMap<String, Long>();
    /***
     * sdk的环境初始化需要在本处进行
     */
    public final void init(final Context context) {
        // The order matters. accountData must exist before any login method calls isLoginDataOK on
        // it, and ClientCenter is created from the context stored here.
        this.context = context;
        DbUtils.init(context);
        accountData = new AccountData();
        init();
        HiidoHelper.INSTANCE.init(context);
    }

    private void init(){
        clientCenter = new ClientCenter(context);
    }

    public final Context getContext(){
        return context;
    }

    /***
     * 通过静态密码登陆
     *
     * @param accountName 账户名{手机/邮箱/帐号}
     * @param pwd         静态登陆密码
     * @param listener    每次统一通过OnResultListener回调，并且此方式忽略权限控制
     */
    public final void staticLogin(final String accountName, final String pwd, final OnResultListener listener) {
        this.staticLogin(accountName, pwd, null, null, listener);
    }

    /***
     * 通过静态密码登陆，此处通过参数设置权限控制
     *
     * @param accountName 账户名{手机/邮箱/帐号}
     * @param pwd         静态登陆密码
     * @param jumpAppid   授权的appid
     * @param jumpSes     授权的appid列表的加密信息
     * @param listener    每次统一通过OnResultListener回调
     */
    public final void staticLogin(final String accountName, final String pwd, String[] jumpAppid, String[] jumpSes, final OnResultListener listener) {
        // When the network is down, the listener has already received onFail inside
        // checkNetWorkFail, so returning is all that is left.
        if (checkNetWorkFail(listener)) {
            return;
        }

        final UdbLoginReq udbLoginReq = new UdbLoginReq();

        udbLoginReq.setUser(accountName);
        // Stt 0 marks the static token as a plain password. Stt 1, used elsewhere, marks it as an
        // access token with a uid as the user.
        udbLoginReq.setStt((short) 0);//0 静态密码
        udbLoginReq.setStaticToken(pwd);
        udbLoginReq.setLoginType((short) 0);//静态登陆
        udbLoginReq.setDynamicToken(null);
        // The jump arrays are set only when given. The two-argument overload passes null for both,
        // so its requests carry no authorization lists.
        if (jumpAppid != null) {
            udbLoginReq.setJumpAppids(jumpAppid);
        }
        if (jumpSes != null) {
            udbLoginReq.setJumpSession(jumpSes);
        }
        // Captured before connect so that the reported duration covers the whole network round
        // trip.
        final Long start = System.currentTimeMillis();

        SocketConnect.INSTANCE.connect(udbLoginReq, new ISocketCallBack() {
            @Override
            public void onResult(final IUdbResult result, final Object sendData) {
                // The success report is sent for any result delivered to onResult, whatever its
                // result code. accountMemory decides separately whether to persist.
                HiidoHelper.INSTANCE.StaticLoginSuccess(result, System.currentTimeMillis() - start, HiidoHelper.STATICLOGIN_NOPICSTATICLOGIN);
                if (listener != null) {
                    // accountMemory runs only when a listener was given. It must run before the
                    // listener is notified, so that the caller sees updated login state inside
                    // onResult.
                    accountMemory(result, sendData);
                    listener.onResult(result);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                HiidoHelper.INSTANCE.StaticLoginFailure(null, System.currentTimeMillis() - start, HiidoHelper.ERRORCODE_EXCEPTION, errorMsg, HiidoHelper.STATICLOGIN_NOPICSTATICLOGIN);
                if (listener != null) {
                    listener.onFail(errorMsg);
                }
            }
        });
    }

    /***
     * 通过静态密码登陆
     *
     * @param account 账户名{手机/邮箱/帐号}
     * @param listener    每次统一通过OnResultListener回调，并且此方式忽略权限控制
     */
    public final void staticLogin(String account, OnResultListener listener) {
        if (checkNetWorkFail(listener)){
            return;
        }
        boolean userIsExist = false;
        String pwd = null;
        //1.优先在认证列表里找
        if (otherAppAccountList != null) {
            for (AccountData info : otherAppAccountList) {
                if (info != null && info.getAccount().equals(account)) {
                    userIsExist = true;
                    pwd = info.getPwd();
                    break;
                }
            }
        }
        //2.再在db中找
        if (!userIsExist) {
            AccountData data = DbUtils.getAccountDataByName(account);
            if (data != null) {
                userIsExist = true;
                pwd = data.getPwd();
            }
        }
        if (userIsExist) {
            // This delegates to the password overload, which checks the network a second time
            // before sending.
            this.staticLogin(account, pwd, listener);
        } else {
            if(listener != null) {
                listener.onFail("accountName not exist");
            }
        }
    }

    /***
     * 通过静态密码登陆，此处通过参数设置权限控制
     *
     * @param account 账户名{手机/邮箱/帐号}
     * @param jumpAppid   授权的appid
     * @param jumpSes     授权的appid列表的加密信息
     * @param listener    每次统一通过OnResultListener回调，并且此方式能够做权限控制
     */
    public final void staticLogin(final String account, String[] jumpAppid, String[] jumpSes, final OnResultListener listener) {
        if (checkNetWorkFail(listener)){
            return;
        }
        boolean userIsExist = false;
        String pwd = null;
        //1.优先在认证列表里找
        if (otherAppAccountList != null) {
            // Same two-step password lookup as the two-argument overload. The only difference is
            // that the jump arrays are forwarded.
            for (AccountData info : otherAppAccountList) {
                if (info != null && info.getAccount().equals(account)) {
                    userIsExist = true;
                    pwd = info.getPwd();
                    break;
                }
            }
        }
        //2.再在db中找
        if (!userIsExist) {
            AccountData data = DbUtils.getAccountDataByName(account);
            if (data != null) {
                userIsExist = true;
                pwd = data.getPwd();
            }
        }
        if (userIsExist) {
            this.staticLogin(account, pwd, jumpAppid, jumpSes, listener);
        } else {
            if (listener != null) {
                listener.onFail("accountName not exist");
            }
        }
    }


    /***
     * 此处对账号进行权限控制，分为静态密码和静态token登陆
     *
     * @param dynamicStra 校验策略
     * @param jumpAppid   授权的appid
     * @param jumpSes     授权的appid列表的加密信息
     * @param token       动态密码
     * @param listener    网络结果返回
     */
    public final void staticVerification(final int dynamicStra, String[] jumpAppid, String[] jumpSes, DynamicToken token, final OnResultListener listener) {
        if (checkNetWorkFail(listener)){
            return;
        }
        // Requires a login remembered by accountMemory. Without one, the request is never sent and
        // the listener gets " not login account".
        if (accountData.isLoginDataOK()) {
            final UdbLoginReq params = new UdbLoginReq();
            LogUtil.e(TAG, " dynamicLogin pic mode = %s", accountData.isStaticLogin());
            if (accountData.isStaticLogin()) {//走静态密码的流程
                params.setUser(accountData.getAccount());
                params.setStt((short) 0);
                params.setStaticToken(accountData.getPwd());
                LogUtil.e(TAG, "account = %s", accountData.getAccount());
            }else{//走静态token流程
                // In token mode the user is the numeric uid as text, for example 12345 becomes
                // "12345", and the access token stands in for the password.
                params.setUser(String.valueOf(accountData.getYyUid()));
                params.setStt((short) 1);
                params.setStaticToken(accountData.getAccessToken());
            }
            params.setDynamicStra((short) dynamicStra);
            // Login type 0 keeps this a static login carrying a dynamic token. dynamicLogin sends
            // the same fields with type 1.
            params.setLoginType((short) 0);
            params.setDynamicToken(token);
            if (jumpAppid != null) {
                params.setJumpAppids(jumpAppid);
            }
            if (jumpSes != null) {
                params.setJumpSession(jumpSes);
            }

            final Long start = System.currentTimeMillis();

            SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {
                @Override
                public void onResult(final IUdbResult result, final Object sendData) {
                    // The report's type is chosen from the Stt already set on the request, so it
                    // matches the branch taken above.
                    if (params.getStt() == 0) {
                        HiidoHelper.INSTANCE.StaticLoginSuccess(result, System.currentTimeMillis() - start, HiidoHelper.STATICLOGIN_PICSTATICLOGIN);
                    } else {
                        HiidoHelper.INSTANCE.StaticLoginSuccess(result, System.currentTimeMillis() - start, HiidoHelper.STATICLOGIN_TOKENSTATICLOGIN);
                    }
                    if (listener != null) {
                        accountMemory(result, sendData);
                        listener.onResult(result);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    if (params.getStt() == 0) {
                        HiidoHelper.INSTANCE.StaticLoginFailure(null, System.currentTimeMillis() - start, HiidoHelper.ERRORCODE_EXCEPTION, errorMsg, HiidoHelper.STATICLOGIN_NOPICSTATICLOGIN);
                    } else {
                        HiidoHelper.INSTANCE.StaticLoginFailure(null, System.currentTimeMillis() - start, HiidoHelper.ERRORCODE_EXCEPTION, errorMsg, HiidoHelper.STATICLOGIN_TOKENSTATICLOGIN);
                    }
                    if (listener != null) {
                        listener.onFail(errorMsg);
                    }
                }
            });
        } else {
            if(listener != null){
                listener.onFail(" not login account");
            }
        }

    }

    /***
     * 此处对账号进行权限控制，分为静态密码和静态token登陆
     *
     * @param dynamicStra 校验策略
     * @param token       动态密码
     * @param listener    网络结果返回
     */
    public final void staticVerification(final int dynamicStra, DynamicToken token, final OnResultListener listener) {
        staticVerification(dynamicStra, null, null, token, listener);
    }



    //---------------------------------------------------手机动态码---------------------------------------
    /***
     * 发送短信接口
     * @param listener   是否发送成功的回调
     */
    public final void sendSMS(final OnResultListener listener) {
        if ((checkNetWorkFail(listener))){
            return;
        }
        //短信验证码一分钟只能发送一次
        if (System.currentTimeMillis() - preSendSmsMills <= 60000) {
            if(listener != null){
                listener.onFail("一分钟内只能发送一次");
            }
            return;
        }
        if (accountData.isLoginDataOK()) {
            // The request carries the same credentials as the login request: the password when the
            // session is password-based, otherwise the uid and access token.
            final UdbSendSmsReq sendSmscode = new UdbSendSmsReq();
            if (accountData.isStaticLogin()) {
                sendSmscode.setUser(accountData.getAccount());
                sendSmscode.setStt((short) 0);
                sendSmscode.setStaticToken(accountData.getPwd());
            } else {
                sendSmscode.setUser(String.valueOf(accountData.getYyUid()));
                sendSmscode.setStt((short) 1);
                sendSmscode.setStaticToken(accountData.getAccessToken());
            }
            final long start = System.currentTimeMillis();
            SocketConnect.INSTANCE.connect(sendSmscode, new ISocketCallBack() {
                @Override
                public void onResult(final IUdbResult result, final Object sendData) {
                    if (sendSmscode.getStt() == 0) {
                        HiidoHelper.INSTANCE.sendSMSSuccess(result, System.currentTimeMillis() - start, HiidoHelper.STATICLOGIN_PICSTATICLOGIN);
                    } else {
                        HiidoHelper.INSTANCE.sendSMSSuccess(result, System.currentTimeMillis() - start, HiidoHelper.STATICLOGIN_TOKENSTATICLOGIN);
                    }
                    // The timestamp is set when the success response arrives, not when the request
                    // leaves, and only on success. A failed send therefore does not start the
                    // one-minute wait.
                    preSendSmsMills = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    if (sendSmscode.getStt() == 0) {
                        HiidoHelper.INSTANCE.SendSMSFailure(null, System.currentTimeMillis() - start, HiidoHelper.ERRORCODE_EXCEPTION, errorMsg, HiidoHelper.STATICLOGIN_NOPICSTATICLOGIN);
                    } else {
                        HiidoHelper.INSTANCE.SendSMSFailure(null, System.currentTimeMillis() - start, HiidoHelper.ERRORCODE_EXCEPTION, errorMsg, HiidoHelper.STATICLOGIN_TOKENSTATICLOGIN);
                    }
                    if (listener != null) {
                        listener.onFail(errorMsg);
                    }
                }
            });
        } else {
            if(listener != null) {
                listener.onFail("no login");
            }
        }
    }

    //-------------------------------------------------------验证码相关----------------------------------------

    /***
     * 请求随机的验证码图片
     */
    public final void refreshIdentifyCode(final OnResultListener listener) {
        if (checkNetWorkFail(listener)){
            return;
        }
        final UdbGetPicReq udbGetPicReq = new UdbGetPicReq();
        // The time-based sequence string is echoed back by the server and checked in onResult, so
        // that a reply to an earlier request is not handed to this listener.
        udbGetPicReq.strSeq = "test_udb" + System.currentTimeMillis();
        udbGetPicReq.uPicCodeType = 1;
        // No login check is made here. The request uses whatever uid accountData holds at the
        // time.
        udbGetPicReq.uYyuid = accountData.getYyUid();
        udbGetPicReq.strExtraData = "用户自定义数据，可以不填";

        final long start = System.currentTimeMillis();

        SocketConnect.INSTANCE.connect(udbGetPicReq, new ISocketCallBack() {
            @Override
            public void onResult(final IUdbResult result, final Object sendData) {
                HiidoHelper.INSTANCE.refreshIdentifySuccess(result, System.currentTimeMillis() - start);
                LogUtil.e(TAG, " UdbGetPicReq onResult ");
                // A null result, or one that is not a GetPicCodeAck, produces no listener callback
                // at all. Only the statistics success report has already been sent.
                if (result != null && (result instanceof GetPicCodeAck)) {
                    GetPicCodeAck getPicCodeAck =  ((GetPicCodeAck) result);
                    if (getPicCodeAck.strSeq.equals(udbGetPicReq.strSeq)) {
                        if(listener != null){
                            listener.onResult(result);
                        }
                    } else {
                        if(listener != null){
                            listener.onFail("strSeq not the same ");
                        }
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {
                HiidoHelper.INSTANCE.refreshIdentifyFailure(null, System.currentTimeMillis() - start, HiidoHelper.ERRORCODE_EXCEPTION, errorMsg);
                if (listener != null) {
                    listener.onFail(errorMsg);
                }
            }
        });

    }

    /***
     * 动态登陆，此处对账号进行权限控制
     *
     * @param dynamicStra 校验策略
     * @param jumpAppid   授权的appid
     * @param jumpSes     授权的appid列表的加密信息
     * @param token       动态密码
     * @param listener    网络结果返回
     */
    public final void dynamicLogin(final int dynamicStra, final String[] jumpAppid, final String[] jumpSes, final DynamicToken token, final OnResultListener listener) {
        if (checkNetWorkFail(listener)){
            return;
        }
        if (accountData.isLoginDataOK()) {
            LogUtil.e(TAG, " accountData.isLoginDataOK() = %s", accountData.isLoginDataOK());
            final UdbLoginReq params = new UdbLoginReq();
            LogUtil.e(TAG, " dynamicLogin = %s", accountData.isStaticLogin());
            if (accountData.isStaticLogin()) {
                params.setUser(accountData.getAccount());
                params.setStt((short) 0);
                params.setStaticToken(accountData.getPwd());
            } else {
                params.setUser(String.valueOf(accountData.getYyUid()));
                params.setStt((short) 1);
                params.setStaticToken(accountData.getAccessToken());
            }
            params.setDynamicStra((short) dynamicStra);
            // Login type 1 marks this as a dynamic login. Its statistics use the DYNAMICLOGIN
            // action with the strategy number as the type.
            params.setLoginType((short) 1);
            params.setDynamicToken(token);
            if (jumpAppid != null) {
                params.setJumpAppids(jumpAppid);
            }
            if (jumpSes != null) {
                params.setJumpSession(jumpSes);
            }

            final long start = System.currentTimeMillis();

            SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {
                @Override
                public void onResult(final IUdbResult result, final Object sendData) {
                    // The strategy is read back from the request as a short and turned into text,
                    // for example 3 becomes "3".
                    HiidoHelper.INSTANCE.DynamicLoginSuccess(result, System.currentTimeMillis() - start, params.getDynamicStra() + "");

                    if (listener != null) {
                        accountMemory(result, sendData);
                        listener.onResult(result);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    HiidoHelper.INSTANCE.DynamicLoginFailure(null, System.currentTimeMillis() - start, HiidoHelper.ERRORCODE_EXCEPTION, errorMsg, params.getDynamicStra() + "");
                    if (listener != null) {
                        listener.onFail(errorMsg);
                    }
                }
            });
        } else {
            LogUtil.e(TAG, " FIAL to run dynamicLogin ");
            if(listener != null) {
                listener.onFail(" not login account");
            }
        }
    }
    /***
     * 动态登陆
     *
     * @param dynamicStra 校验策略
     * @param token       动态密码
     * @param listener    网络结果返回
     */

    public final void dynamicLogin(final int dynamicStra, DynamicToken token, final OnResultListener listener) {
        this.dynamicLogin(dynamicStra, null, null, token, listener);
    }

    public final void fastLogin(final String userUid, final OnResultListener listener) {
        if (checkNetWorkFail(listener)){
            return;
        }
        // The token defaults to the empty string. An unknown uid still sends a request carrying an
        // empty static token rather than failing locally.
        String token = "";
        UdbLoginReq req = new UdbLoginReq();
        req.setUser(userUid);
        req.setLoginType((short) 0);
        req.setStt((short) 1);
        for (AccountData accountData : otherAppAccountList) {
            // The match compares the caller's uid string with each listed account's numeric uid
            // rendered as text. The account's account-info string is sent as the token.
            if (accountData != null && String.valueOf(accountData.getYyUid()).equals(userUid)) {
                token = accountData.getAccountInfo();
                break;
            }
        }
        req.setStaticToken(token);

        final UdbLoginReq paramsFinal = req;
        // Unlike the other login paths, this one sends no timing or statistics report.
        SocketConnect.INSTANCE.connect(paramsFinal, new ISocketCallBack() {
            @Override
            public void onResult(final IUdbResult result, final Object sendData) {
                LogUtil.e(TAG, " fastLogin  onResult ");
                if (listener != null) {
                    accountMemory(result, sendData);
                    listener.onResult(result);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                LogUtil.e(TAG, "fastLogin  onFail = %", errorMsg);
                if (listener != null) {
                    listener.onFail(errorMsg);
                }
            }
        });
    }



    /*-------------------------------------------账号和账号列表相关-----------------------------------*/
    /**
     * 得到自己登陆过的列表，是从db中得到数据
     */
    public final List<AccountData> getSelfLoginList(){
        List<AccountData> dbList = DbUtils.getAccountDataList();
        // The database rows are copied through hideLoginSecret, so callers get names and
        // last-login details without passwords or tokens.
        return hideLoginSecret(dbList);
    }

    public final void clearDbAccount(){
        DbUtils.clearAccount();
    }


    /**
     * 是从UDB中服务获取的, UDB服务加密账户信息返回， sdk 内部解密，业务侧无感知
     */
    public final void getOtherLoginList(final IAccountBackListener listener) {
        getAccountList(new ITransferAccountBack() {
            @Override
            public void onSuc(List<TransferAccount> accountList) {
                if(listener != null) {
                    // The decrypted list replaces otherAppAccountList only when a listener was
                    // given. Later password and fastLogin lookups then search this new list.
                    otherAppAccountList =  CommonUtils.decryptAccount(accountList);
                    listener.onSuc(hideLoginSecret(otherAppAccountList));
                }
            }

            @Override
            public void onFail(int code) {
                if(listener != null) {
                    listener.onFail(code);
                }
            }
        });

    }

    /**
     * Returns a copy holding name, last-login type and time, and uid. It never returns the stored
     * accountData itself, and returns null when no login is remembered.
     */
    public final AccountData getAccount(){
        AccountData temp = null;
        if (accountData.isLoginDataOK()) {
            temp = new AccountData();
            temp.accountName = accountData.getAccount();
            temp.last_loginType = accountData.getLastLoginType();
            temp.last_loginTime = accountData.getLastLoginTime();
            temp.yyUid = accountData.getYyUid();
        }
        return temp;
    }

    /**
     * 当前登录是否有效，只在本地检查登录数据和AccessToken, 为空说明登录还没登录成功
     */
    public final boolean isLogin(){
        // A purely local check that makes no network call. It is true only when login data is
        // valid and an access token is present.
        return accountData.isLoginDataOK() && !TextUtils.isEmpty(accountData.getAccessToken());
    }

    /*------------------------------------------私有方法-------------------------------------------*/
    private void getAccountList(final ITransferAccountBack listener){
        clientCenter.getAccount(listener);
    }

    /**
     * 不要把udbsdk所有用户信息传出去
     */
    private List<AccountData> hideLoginSecret(List<AccountData> data){
        List<AccountData> dataTemp = null;
        if (null != data) {
            dataTemp = new ArrayList<AccountData>();
            for (AccountData temp : data) {
                AccountData account = new AccountData();
                account.accountName = temp.getAccount();
                account.last_loginType = temp.getLastLoginType();
                account.last_loginTime = temp.getLastLoginTime();
                dataTemp.add(account);
            }
        }
        return dataTemp;
    }

    private void accountMemory(IUdbResult result, Object sendData) {
        // Only an AccountData with a non-empty account name replaces the current login. Any other
        // sendData leaves accountData as it was.
        if(sendData != null && (sendData instanceof AccountData)) {
            String account = ((AccountData) sendData).getAccount();
            if (!TextUtils.isEmpty(account)) {
                accountData = ((AccountData) sendData);
                LogUtil.e(TAG, " accountMemory setAccount = %s", accountData);
                // Password and phone logins can come back without a uid. The uid learned from an
                // earlier login of the same account name is remembered here and put back into
                // later ones. For example, if "alice" once logged in with uid 42, a later uid-less
                // login of "alice" gets 42.
                if (accountData.getYyUid() > 0) {
                    uidMap.put(account, accountData.getYyUid());
                } else {
                    Long temp = uidMap.get(account);
                    if (temp != null) {
                        accountData.yyUid = temp;
                    }
                }
                //以下的判断是为了持久化加密信息
                if (result != null && result instanceof LoginAck) {
                    // Only a LoginAck with result code 0 is written to the database. Other results
                    // still update the in-memory accountData above.
                    if(((LoginAck) result).resCode == 0) {
                        DbUtils.insert(accountData);
                        DbUtils.updateAllStatusExceptOne(1, account, 0);//保证登陆最后账号状态为1
                    }
                }
            }
        }
    }

    /**
     * 检查网络状态
     */
    private boolean checkNetWorkFail(final OnResultListener listener) {
        boolean isFail = false;
        // Returns true when the network is unavailable, after logging and notifying the listener.
        // Callers must return right away so that the listener is not called twice.
        if (!CommonUtils.isNetworkAvailable()) {
            isFail = true;
            LogUtil.e(TAG, "  NetWork unAvailable  ");
            if (listener != null) {
                listener.onFail(" NetWork unAvailable ");
            }
        }
        return isFail;
    }
}
