/*
 * Handles the reply to the activity query request. On HTTP success it parses the body with the
 * shared Jackson mapper from model into Result<ActData>. It then reports the data's open flag to
 * the ActivityQueryListener observer through NotificationCenter. A failed request or a body that
 * cannot be parsed is reported as false, so the observer gets exactly one ack per call.
 */
package com.yy.pomodoro.appmodel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.util.mime.HttpClient;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.appmodel.jsonresult.ActData;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.appmodel.listener.ActivityCallbacks;

import java.io.IOException;

final class ActQueryCallback implements HttpClient.ResultListener {

    /**
     * Must be assigned by the caller in this package before a successful result arrives, since its
     * mapper does the parsing.
     */
    JsonModel model;

    @Override
    public void onResult(String url, boolean success, int rescode,
            String result) {
        Logger.log(this, "url:%s, code:%s ,result : %s",
                url, rescode, result);
        if (success) {
            try {
                Result<ActData> jsonResult = model.mapper.readValue(
                        result, new TypeReference<Result<ActData>>() {
                        });
                boolean open = jsonResult.getData().open;

                NotificationCenter.INSTANCE
                        .getObserver(ActivityCallbacks.ActivityQueryListener.class)
                        .onQueryActAck(open);
                Logger.log(this,
                        "chatHttpServer jsonResult %s", jsonResult.toString());
            } catch (IOException e) {
                Logger.logError(this, e);
                // A parse failure gives the same false ack as a failed request.
                NotificationCenter.INSTANCE
                        .getObserver(ActivityCallbacks.ActivityQueryListener.class)
                        .onQueryActAck(false);
            }

        } else {
            NotificationCenter.INSTANCE
                    .getObserver(ActivityCallbacks.ActivityQueryListener.class)
                    .onQueryActAck(false);
        }
    }
}
