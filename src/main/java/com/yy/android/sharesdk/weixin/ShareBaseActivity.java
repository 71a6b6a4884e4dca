/*
 * A base activity that receives Weixin and Weibo callbacks and forwards each one to
 * ShareSdk.INSTANCE. onCreate passes the launch intent to both handlers, while onNewIntent passes
 * later intents only to the Weibo handler. A non-null Weixin response is forwarded and then the
 * activity finishes. Weibo responses and activity results are forwarded without finishing.
 */
package com.yy.android.sharesdk.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.yy.android.sharesdk.ShareSdk;

/**
 * 分享基类
 */
public class ShareBaseActivity extends Activity implements IWeiboHandler.Response,WxEventHandler
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The same object is passed as the Weixin event handler and as the Weibo response handler,
        // so both results come back into this activity.
        ShareSdk.INSTANCE.handleWeixinIntent(getIntent(), this);
        ShareSdk.INSTANCE.handleWeiboIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareSdk.INSTANCE.handleWeiboIntent(intent, this);
    }

    @Override
    public void onReq(com.tencent.mm.sdk.d.a_2 req){
        Log.e("hailong", "onReq");
    }

    @Override
    public void onResp(com.tencent.mm.sdk.d.b baseResp){
        Log.e("hailong", "-  baseResp");
        if(null != baseResp){
            ShareSdk.INSTANCE.handleWeixinResponse(baseResp);
            // The activity finishes only for a non-null response, and only after ShareSdk has
            // handled it.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ShareSdk.INSTANCE.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            ShareSdk.INSTANCE.handleWeiboResponse(baseResponse);

        }
    }
}
