/*
 * Fetches lottery activity data for the app's channel, parses it into ActData and hands it to the
 * LotteryActCallback observer through NotificationCenter. Without a network it clears the cached
 * state and reports an empty ActData at once. A reply identical to lastResponse is neither
 * reparsed nor reported, and a parse failure is only logged; a failed request reports the ActData
 * already held.
 */
package com.yy.pomodoro.appmodel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.util.mime.HttpClient;
import com.yy.pomodoro.appmodel.callback.ActQueryCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.ActData;
import com.yy.pomodoro.util.AppInfo;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.androidlib.util.network.NetworkUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class LotteryActModel extends AppModule {

    public ActData actData = new ActData();
    /**
     * Raw body of the last parsed reply; comparing against it skips work when the server sends the
     * same content again.
     */
    public String lastResponse;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Header hostHeader = new BasicHeader("Host", "activity.service.example");

    public void fetchActData() {
        //没网络直接返回空结果
        if(!NetworkUtils.isNetworkAvailable(getContext())){
            // Clearing lastResponse makes the next successful fetch parse and report even an
            // unchanged reply.
            lastResponse = "";
            actData = new ActData();
            NotificationCenter.INSTANCE.getObserver(ActQueryCallbacks.LotteryActCallback.class).onQueryLotteryActAck(actData);
            return;
        }
        String uri =
                "http://activity.service.example/zx/gate?channel="
                        +AppInfo.getChannel(getContext());
        HttpClient.get(uri, new HttpClient.ResultListener() {
            @Override
            public void onResult(String url, boolean success, int code, String result) {
                LogUtil.verbose(this, "url:%s, code:%s ,result : %s", url, code, result);
                if (success) {
                    try {
                        if (EmptyCheck.isEmpty(lastResponse) || !lastResponse.equals(result)) {
                            com.yy.pomodoro.appmodel.jsonresult.Result<ActData> jsonResult =
                                    mapper.readValue(result, new TypeReference<com.yy.pomodoro.appmodel.jsonresult.Result<ActData>>() {

                                    });
                            actData = jsonResult.getData();
                            lastResponse = result;
                            LogUtil.verbose(this, "chatHttpServer jsonResult %s", jsonResult.toString());
                        } else {
                            return;
                        }
                    } catch (IOException e) {
                        LogUtil.error(this, "parse act data failed, url:%s, error:%s", url, e);
                        return;
                    }
                }
                // Runs after a fresh parse, or after an HTTP failure, in which case observers get
                // the previous actData.
                NotificationCenter.INSTANCE.getObserver(ActQueryCallbacks.LotteryActCallback.class).onQueryLotteryActAck(actData);
            }
        }, hostHeader);
    }

}
