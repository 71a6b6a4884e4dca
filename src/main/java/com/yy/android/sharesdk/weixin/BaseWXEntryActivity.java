package com.yy.android.sharesdk.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.yy.android.sharesdk.ShareSdk;

/**
 * Receives the entry intent and passes it to ShareSdk, which calls back onReq or onResp
 * on this activity.
 */
public class BaseWXEntryActivity extends Activity implements
        WxEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSdk.INSTANCE.handleWeixinIntent(this.getIntent(),this);
    }

    @Override
    public void onReq(com.tencent.mm.sdk.d.a_2 req) {
        Log.e("wxentry", "onReq");
    }

    @Override
    public void onResp(com.tencent.mm.sdk.d.b baseResp) {
        Log.e("wxentry","-  baseResp");
        if (baseResp != null) {
            ShareSdk.INSTANCE.handleWeixinResponse(baseResp);
            // The activity closes only after a non-null response has been passed on; a null
            // response leaves it open.
            finish();
        }
    }
}
