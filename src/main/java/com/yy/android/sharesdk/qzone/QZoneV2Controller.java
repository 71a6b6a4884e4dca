/*
 * Drives QQ authorization, profile lookup, logout and QZone sharing through a com.tencent.tauth.c
 * instance created in setData, so setData must run with a non-empty app id before the other calls.
 * Each operation first checks the app id and the presence of the Tencent classes, and reports a
 * failure code to the listener when either is missing. An authorization result becomes a
 * QZoneTokenInfo, which is saved through the model under this controller's sdk id and reported on
 * mainHandler to the listener stored by the latest authorize call. getUserInfo reuses the cached
 * token or authorizes first. It then fetches the profile over HTTP and caches it in userInfo,
 * which later token and share results pass along.
 */
package com.yy.android.sharesdk.qzone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.zone.tauth.b_2;
import com.yy.android.sharesdk.AbsSdkController;
import com.yy.android.sharesdk.a.Credentials;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.TokenManager;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.android.sharesdk.http.HttpCallback;
import com.yy.android.sharesdk.http.HttpTaskQueue;
import com.yy.android.sharesdk.http.StringHttpTask;
import com.yy.android.sharesdk.log.SdkLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final public class QZoneV2Controller extends AbsSdkController {

    /**
     * Current token: loaded from the model in setData, replaced by each successful authorization
     * and cleared by logout.
     */
    QZoneTokenInfo                  tokenInfo;
    /**
     * Last open id taken from a login result or from the b_2.a success callback.
     */
    String                          openId;
    QZoneUserInfo                   userInfo;
    /**
     * logout does not clear this field, so it keeps the last authorize listener after logout.
     */
    AuthListener                    callback;

    private com.tencent.tauth.c  tencent;
    private AuthIntentHandler       authIntentHandler;

    /**
     * The three %s are filled in order: access token, app id (appKey), openid.
     */
    private String                  userInfoUrl = "https://graph.qq.com/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s";

    public QZoneV2Controller(TokenManager tokenManager){
        super(tokenManager,6);
    }

    /**
     * Class.forName throws when a class is missing, so false means at least one of the two Tencent
     * classes is not on the classpath.
     */
    private static boolean isTencentSdkPresent(){
        try {
            Class<?>cClass=Class.forName("com.tencent.tauth.c");
            Class<?>lClass=Class.forName("com.tencent.tauth.b");
            return cClass!=null&&lClass!=null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * getActivityInfo throws NameNotFoundException for an activity the app does not declare, so
     * true needs both activities under the app's own package. A null context also gives false.
     */
    private boolean isAuthActivityPresent(){
        try {
            Context context=model.getContext();
            if(context!=null){
                PackageManager pm=context.getPackageManager();
                ActivityInfo ainfo=pm.getActivityInfo(new ComponentName(context.getPackageName(),"com.tencent.tauth.AuthActivity"), 0);
                ActivityInfo ainfo2=pm.getActivityInfo(new ComponentName(context.getPackageName(),"com.tencent.connect.common.AssistActivity"), 0);
                return ainfo!=null&&ainfo2!=null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.info("QZoneV2Controller"," createInstance() error --end ,localNameNotFoundException ");
        }
        return false;
    }

    /**
     * Reports 28 when no app id (appKey) is set and 26 when the SDK classes are missing. The
     * listener may be null.
     */
    private boolean checkPrerequisites(AuthListener listener){
        if(TextUtils.isEmpty(appKey)){
            if(listener!=null){
                listener.onFail(28);
            }
            return false;
        }

        if(!isTencentSdkPresent()){
            if(listener!=null){
                listener.onFail(26);
            }
            return false;
        }

        return true;
    }

    @Override
    public void setData(String appKey,String appSecret,String redirectUrl,Credentials credentials){
        super.setData(appKey, appSecret,redirectUrl,credentials);
        // The client is built only when the checks pass; otherwise tencent keeps its earlier
        // value, and share logs and stops if that value is null.
        if(checkPrerequisites(null)){
            SdkLog.debug("class exist ,  tencnet , appKey = %s, onRecordListener.getContext() = %s "
                    ,appKey,model.getContext()==null);
            tencent=com.tencent.tauth.c.a(appKey, model.getContext());
            if(checkPrerequisites(null)){
                // Try to cache the token from model
                TokenInfo token=model.obtainToken(getSdkId());
                // The cached token is cast to QZoneTokenInfo, so the model must hold that type for
                // this sdk id.
                if(token!=null){
                    tokenInfo=(QZoneTokenInfo)token;
                }
            }
        }
    }

    @Override
    public void authorize(final Activity act,final AuthListener listener){
        SdkLog.debug("QZoneV2Controller"," QZoneV2 bind ");
        if(!checkPrerequisites(listener)){
            return;
        }

        // Only the latest listener is kept. Each result handler reads this field when the result
        // arrives, so a newer authorize call takes over older pending results.
        this.callback=listener;
        authIntentHandler=new AuthIntentHandler();
        // new Handler() binds to the calling thread's Looper, so authorize must be called from a
        // Looper thread. The request starts later on that thread, after authorize has returned.
        new Handler().post(new Runnable(){
            @Override
            public void run(){
                // If tencent.b() is true, the same no-argument tencent.a() that logout uses is
                // called before the new request.
                if(tencent.b()){
                    tencent.a();
                }

                com.tencent.tauth.b loginListener=new com.tencent.tauth.b(){
                    @Override
                    public void onComplete(Object values){
                        try{
                            Log.e("linfeng"," tencent.login onComplete ");
                            // getString throws if access_token, expires_in or openid is absent.
                            // The catch below turns that, a cast failure or a non-JSON value into
                            // onFail(16).
                            JSONObject obj=(JSONObject)new JSONTokener(values.toString()).nextValue();
                            String accessToken=obj.getString("access_token");
                            String expires=obj.getString("expires_in");
                            // openId is stored on the controller even when the token below turns
                            // out empty.
                            openId=obj.getString("openid");

                            if(!TextUtils.isEmpty(accessToken)){
                                tokenInfo=new QZoneTokenInfo();
                                tokenInfo.setAppId(getAppKey());
                                tokenInfo.setAccessToken(accessToken);
                                tokenInfo.setOpenId(openId);
                                // Only an all-digit expires_in is kept, e.g. "7776000". Otherwise
                                // expiresIn stays 0 and isTokenValid reports the token as expired.
                                if(expires.matches("[0-9]+")){
                                    tokenInfo.setExpiresIn(Long.parseLong(expires));
                                }
                                // Whole seconds, so isTokenValid can compare the age directly with
                                // expiresIn.
                                tokenInfo.setAuthTime(System.currentTimeMillis()/1000);

                                // The token is saved before the listener is told, so the model
                                // already holds it when onCompleteSuc runs.
                                model.saveToken(tokenInfo,getSdkId());

                                // The listener is captured when the result arrives, so a later
                                // authorize call between this post and its run does not redirect
                                // it. userInfo is whatever was cached before and may be null.
                                final AuthListener pendingCallback=callback;
                                mainHandler.post(new Runnable(){
                                    @Override
                                    public void run(){
                                        if(pendingCallback!=null){
                                            pendingCallback.onCompleteSuc(tokenInfo,userInfo,null);
                                        }
                                    }
                                });
                            }else{
                                final AuthListener pendingCallback=callback;
                                mainHandler.post(new Runnable(){
                                    @Override
                                    public void run(){
                                        if(pendingCallback!=null){
                                            pendingCallback.onFail(16);
                                        }
                                    }
                                });
                            }
                        }catch (Exception e) {
                            final AuthListener pendingCallback=callback;
                            mainHandler.post(new Runnable(){
                                @Override
                                public void run(){
                                    if(pendingCallback!=null){
                                        pendingCallback.onFail(16);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(com.tencent.tauth.d e){
                        final AuthListener pendingCallback=callback;
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run(){
                                if(pendingCallback!=null){
                                    pendingCallback.onFail(16);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel(){
                        final AuthListener pendingCallback=callback;
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run(){
                                if(pendingCallback!=null)
                                    pendingCallback.onCancel();
                            }
                        });
                    }
                };
                // Every outcome of this call, whether success, error or cancel, reaches the stored
                // callback through mainHandler.
                tencent.a(act,"all",loginListener);
            }
        });
    }

    @Override
    public void getUserInfo(Activity act,final AuthListener listener){
        if(!checkPrerequisites(listener)){
            return;
        }

        // Re-authorizes when the token or either of its fields is missing, then fetches with the
        // token that authorize stored.
        if(tokenInfo==null||TextUtils.isEmpty(tokenInfo.getAccessToken())||TextUtils.isEmpty(tokenInfo.getOpenId())){
            authorize(act,new AuthListener(){
                @Override
                public void onFail(int type){
                    if(listener!=null)
                        listener.onFail(type);
                }

                @Override
                public void onCompleteSuc(TokenInfo token,UserInfo user,String code){
                    // The token argument is ignored; fetchUserInfo reads the tokenInfo field set
                    // during authorize.
                    fetchUserInfo(listener);
                }

                @Override
                public void onCancel(){
                    if(listener!=null){
                        listener.onCancel();
                    }
                }

                @Override
                public boolean isGetCode(){
                    return false;
                }
            });
        }else{
            fetchUserInfo(listener);
        }
    }

    /**
     * Builds the request from the cached token, so tokenInfo must be non-null on entry. An empty
     * token or open id gives onFail(21) without a request, and listener must then be non-null.
     */
    private void fetchUserInfo(final AuthListener listener){
        String accessToken=tokenInfo.getAccessToken();
        final String openId=tokenInfo.getOpenId();
        if(TextUtils.isEmpty(accessToken)||TextUtils.isEmpty(openId)){
            listener.onFail(21);
            return;
        }
        // Example: token "T", app id "A" and open id "O" give
        // ...access_token=T&oauth_consumer_key=A&openid=O. String.format inserts the values as
        // they are, without URL encoding.
        String url=String.format(userInfoUrl,accessToken,getAppKey(),openId);
        StringHttpTask requestTask=new StringHttpTask(url,"GET",4,new HttpCallback(){
            @Override
            public void onError(Object err){
                if(listener!=null){
                    listener.onFail(16);
                }
            }

            @Override
            public void onResult(Object result){
                // A null result and a body that is not a JSON object both end in onFail(16).
                if (result == null){
                    if(listener!=null){
                        listener.onFail(16);
                    }
                    return;
                }
                String data=result.toString();
                try {
                    JSONObject content=new JSONObject(data);
                    // Missing keys read as empty strings, so a reply without these fields still
                    // yields a QZoneUserInfo with an empty name and avatar.
                    String nickname=content.optString("nickname");
                    String gender=content.optString("gender");
                    String userHeadpic=content.optString("figureurl_qq_2");
                    QZoneUserInfo info=new QZoneUserInfo();
                    info.setPortraitUrl(userHeadpic);
                    info.setName(nickname);
                    // Any gender text containing "男" maps to MALE; everything else, including an
                    // empty value, maps to FEMALE.
                    if(gender.contains("男")){
                        info.setGender(UserInfo.MALE);
                    }else{
                        info.setGender(UserInfo.FEMALE);
                    }
                    // Cached so that later authorize and share results carry this profile.
                    userInfo=info;
                    if(listener!=null){
                        // The token slot is null in this result; only the profile is delivered.
                        listener.onCompleteSuc(null,info,null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(listener!=null){
                        listener.onFail(16);
                    }
                }
            }
        });
        // The request is only queued here, and its outcome arrives through the callback above.
        HttpTaskQueue.getInstance().enqueue(requestTask);
    }

    @Override
    public void logout(final AuthListener listener){
        if(!checkPrerequisites(listener)){
            return;
        }
        // Local state and the model's saved token are cleared before tencent.a() runs, so the
        // controller is logged out even if that call throws.
        tokenInfo=null;
        userInfo=null;
        model.clearToken(getSdkId());
        tencent.a();
        // Success is reported synchronously on the caller's thread, and listener must be non-null
        // here.
        listener.onCompleteSuc(null,null,null);
    }

    @Override
    public void share(Activity actvity,ShareInfo shareInfo,final AuthListener listener){
        if(!checkPrerequisites(listener)){
            return;
        }

        // Sharing needs AuthActivity and AssistActivity declared in the app's manifest; otherwise
        // the listener gets onFail(29).
        if(!isAuthActivityPresent()){
            listener.onFail(29);
            return;
        }

        // shareInfo.url holds the image.
        String appName=shareInfo.shareTitle;
        // A null title and a null target URL become empty strings; the summary is passed as
        // returned.
        if(appName==null){
            appName="";
        }
        String summary=shareInfo.getDescription();

        String picUrl=shareInfo.url;
        String detailUrl=shareInfo.targetUrl;
        if(detailUrl==null){
            detailUrl="";
        }
        Bundle params=new Bundle();
        params.putInt("req_type",1);
        params.putString("title",appName);
        params.putString("summary",summary);
        params.putString("targetUrl",detailUrl);
        ArrayList<String> imageUrl=new ArrayList<String>();
        // The image URL is added only when isHttpUrl accepts it; otherwise an empty imageUrl list
        // is sent.
        if(isHttpUrl(picUrl)){
            imageUrl.add(picUrl);
        }
        params.putStringArrayList("imageUrl",imageUrl);

        // Without a client, the call logs and returns, and the listener gets no callback.
        if(tencent==null){
            SdkLog.error("QZoneV2Controller"," tencent == null ");
            return;
        }

        tencent.a(actvity,params,new com.tencent.tauth.b(){
            @Override
            public void onComplete(Object o){
                SdkLog.debug("QZoneV2Controller","-- QZone share onComplete --");
                // Passes the cached token and profile, which are null if this session has not
                // authorized or fetched them.
                listener.onCompleteSuc(tokenInfo,userInfo,"");
            }

            @Override
            public void onError(com.tencent.tauth.d error){
                if(error!=null){
                    SdkLog.debug("-- QZone share onError | message = %s ,detail = %s-- "
                            ,error.b,error.c);
                }
                // Every share error maps to 10. A cancel below is reported as onCancel.
                listener.onFail(10);
            }

            @Override
            public void onCancel(){
                SdkLog.debug("QZoneV2Controller","-- QZone share onCancel --");
                listener.onCancel();
            }
        });
    }

    /**
     * Turns an authorization result Intent into a saved token, passes the access token to b_2.a,
     * and reports through the controller's stored callback. As an inner class, it writes the
     * controller's tokenInfo and openId directly.
     */
    public final class AuthIntentHandler {
        /**
         * The intent must carry extras that include expires_in, since both are dereferenced. The
         * token is saved first with qq_num in QZoneTokenInfo's own open id field. After b_2.a
         * succeeds, it is saved again with the a_2 value's a() as its open id.
         */
        public void handleAuthResult(Intent intent){
            Bundle bundle=intent.getExtras();
            String raw=bundle.getString("raw"); // 返回Json串
            String accessToken=bundle.getString("access_token"); // 返回Token
            String expireIn=bundle.getString("expires_in");// 过期时间
            bundle.getString("error");
            bundle.getString("error_description");
            String openId=bundle.getString("qq_num");// 用户在QQ空间的OPENID
            // raw and the token are masked as *** in the log; expires_in and qq_num are logged as
            // received.
            SdkLog.info("QZoneV2Controller",String.format("raw: %s, access_token:%s, expires_in:%s,qqNum:%s"
                    ,raw==null?null:"***",accessToken==null?null:"***",expireIn,openId));

            tokenInfo=new QZoneTokenInfo();
            tokenInfo.setAppId(getAppKey());
            tokenInfo.setAccessToken(accessToken);
            if(expireIn.matches("[0-9]+")){
                tokenInfo.setExpiresIn(Long.parseLong(expireIn));
            }
            tokenInfo.setQZoneOpenId(openId);
            tokenInfo.setAuthTime(System.currentTimeMillis()/1000);

            // 保存Token
            model.saveToken(tokenInfo,getSdkId());

            // Without an open id or a token, the method ends here after the first save, and no
            // listener is notified.
            if(!TextUtils.isEmpty(openId)&&accessToken!=null){
                b_2.a(accessToken,new com.tencent.zone.tauth.b.c(){
                    @Override
                    public void onSuccess(Object v){
                        // A success value of any other type is ignored, and the listener gets no
                        // result.
                        if(v instanceof com.tencent.zone.tauth.a.a_2){
                            QZoneV2Controller.this.openId=((com.tencent.zone.tauth.a.a_2)v).a();
                            SdkLog.info(" QZone V2 openId = %s",QZoneV2Controller.this.openId);

                            // The null check covers logout having cleared tokenInfo meanwhile; the
                            // save below runs either way.
                            if(tokenInfo!=null){
                                tokenInfo.setOpenId(QZoneV2Controller.this.openId);
                            }
                            // 保存Token
                            model.saveToken(tokenInfo,getSdkId());

                            final AuthListener pendingCallback=callback;
                            mainHandler.post(new Runnable(){
                                @Override
                                public void run(){
                                    if(pendingCallback!=null){
                                        pendingCallback.onCompleteSuc(tokenInfo,userInfo,null);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(int code,String message){
                        // Here callback is read when the posted runnable runs, so a newer
                        // authorize call made in between receives this onFail(23).
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run(){
                                if(callback!=null){
                                    callback.onFail(23);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel(int code){
                        final AuthListener pendingCallback=callback;
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run(){
                                if(pendingCallback!=null){
                                    pendingCallback.onCancel();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Null until authorize runs. Each authorize call creates a new handler.
     */
    public AuthIntentHandler getAuthIntentHandler() {
        return authIntentHandler;
    }
}
