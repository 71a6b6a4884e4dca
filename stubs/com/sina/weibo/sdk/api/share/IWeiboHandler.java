/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * The handler that the Weibo app's answers to a share are passed to.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
