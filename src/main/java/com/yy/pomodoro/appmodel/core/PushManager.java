/*
 * Manages the device push token and its link to the logged-in uid, and routes incoming push
 * payloads. The token is cached in a field and in PreferenceStore, and getPushToken reloads it
 * when the cache is empty. Binding and unbinding send requests through the ApiRequester given by
 * setApi, so setApi must come before either. They run only when both a token and a uid above 0
 * exist. Room pushes go to an optional RoomListener, activity pushes become channel notifications,
 * and getDeviceId needs init to have set the telephony service.
 */
package com.yy.pomodoro.appmodel.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.appmodel.ApiRequester;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.jsonresult.BannerAct;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.PushData;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.util.NotificationHelper;

public final class PushManager extends AppCoreModule {

    private ApiRequester api;
    private TelephonyManager telephonyManager;

    /**
     * Empty or null means not yet loaded; getPushToken then rereads the stored value.
     */
    private String pushToken;

    @Override
    public final void init(Application app, Handler handler) {
        super.init(app, handler);
        this.telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public final void setApi(ApiRequester api) {
        this.api = api;
    }

    /**
     * 保存push token，已登录时绑定到当前uid
     */
    public final void setPushToken(String pushToken) {
        this.pushToken = pushToken;
        PreferenceStore.putValue(getContext(), PreferenceStore.CommonPreferenceKey.PUSH_TOKEN, this.pushToken);
        // A uid above 0 means a user is logged in; otherwise the token is only stored.
        if (currentUid() > 0) {
            bindUidToPushToken();
        }
    }

    public final String getPushToken() {
        if (EmptyCheck.isEmpty(pushToken)) {
            String pushToken = PreferenceStore.getValue(getContext(), PreferenceStore.CommonPreferenceKey.PUSH_TOKEN, String.class);
            // A missing stored token becomes "", so later calls keep rereading until a token is
            // set.
            this.pushToken = EmptyCheck.isEmpty(pushToken) ? "" : pushToken;
        }
        return pushToken;
    }

    /**
     * -通知后台PushToken和uid绑定关系
     */
    public final void bindUidToPushToken() {
        // Without a token or a logged-in uid no request is sent; only a log line is written.
        if (EmptyCheck.isEmpty(getPushToken()) || currentUid() <= 0) {
            LogUtil.info(this, "bind uid to push token failed, token is null or uid is 0");
        } else {
            // The trailing arguments give the action name and then name/value pairs: uid, an empty
            // ticket and the push token.
            api.request(
                new ApiRequester.ResultCallback<Data>() {
                    @Override
                    public final void onResult(Result<Data> result) {
                        LogUtil.info(PushManager.this, "on bind uid to push token, isSuccess: %b, code: %d",
                            result.isSuccess(), result.getData().getCode());
                        result.isSuccess();
                    }
                },
                new TypeReference<Result<Data>>() {
                },
                "bindPushToken", "uid", currentUid(), "ticket", "", "pushToken", getPushToken());
        }
    }

    /**
     * -通知后台PushToken和uid解除绑定关系
     */
    public final void unbindUidFromPushToken() {
        if (EmptyCheck.isEmpty(getPushToken()) || currentUid() <= 0) {
            LogUtil.info(this, "unbind uid to push token failed, token is null or uid is 0");
        } else {
            // Same checks as binding; this request sends uid and push token with no ticket entry.
            api.request(
                new ApiRequester.ResultCallback<Data>() {
                    @Override
                    public final void onResult(Result<Data> result) {
                        LogUtil.info(PushManager.this, "on ubbind uid to push token, isSuccess: %b, code: %d",
                            result.isSuccess(), result.getData().getCode());
                        result.isSuccess();
                    }
                },
                new TypeReference<Result<Data>>() {
                },
                "unbindPushToken", "uid", currentUid(), "pushToken", getPushToken());
        }
    }

    /**
     * -获取当前登录的uid
     */
    private static long currentUid() {
        return AppModel.INSTANCE.getUserSession().getUid();
    }

    /**
     * Shows the message when it is meant for everyone (uid 0) or for the current user.
     */
    public static void showMessageForUid(long uid, String message) {
        // Uid 0 marks a message for everyone; any other uid is shown only to that logged-in user.
        if (uid == 0 || uid == currentUid()) {
            IntentNavigator.showSystemPrompt(message);
        }
    }

    private RoomListener roomListener;

    public final void setRoomListener(RoomListener roomListener) {
        this.roomListener = roomListener;
    }

    public final void dispatchRoomPush(PushData.MultiPlayerPushData pushData) {
        // Without a listener room pushes are dropped, and types outside the four cases are
        // ignored.
        if (roomListener != null) {
            PushData.MultiPlayerPushData.Data data = pushData.data;
            switch (data.type) {
                case PushData.MultiPlayerPushData.Data.TYPE_ENTER_ROOM:
                    roomListener.onPlayerEnterRoom(data.room, data.nick);
                    break;

                case PushData.MultiPlayerPushData.Data.TYPE_GIVEN_UP:
                    roomListener.onPlayerGivenUp(data.first, data.room, data.nick);
                    break;

                case PushData.MultiPlayerPushData.Data.TYPE_QUIT_ROOM:
                    roomListener.onPlayerQuitRoom(data.room, data.nick);
                    break;

                case PushData.MultiPlayerPushData.Data.TYPE_DISMISS_ROOM:
                    roomListener.onDismissRoom(data.room);
                    break;
            }
        }
    }

    public final void handleActPush(PushData.ActPushData data) {
        // Ignores the push unless it targets the current uid and carries both a message and a url.
        if (data == null || data.data == null || data.data.uid != currentUid() || EmptyCheck.isEmpty(data.data.message) ||
                EmptyCheck.isEmpty(data.data.url)) {
            return;
        }
        // The notification title comes from the item whose url matches the push: the activity
        // status data is checked first, then the banners, where the first match wins; with no
        // match nothing is shown.
        if (AppModel.INSTANCE.getActivityStatusLoader().actData != null && data.data.url.equals(AppModel.INSTANCE.getActivityStatusLoader().actData.url)) {
            NotificationHelper.showChannelNotification(getContext(), AppModel.INSTANCE.getActivityStatusLoader().actData.title, data.data.message, data.data.url);
        } else if (AppModel.INSTANCE.getBannerActModel().bannerData != null && AppModel.INSTANCE.getBannerActModel().bannerData.banner != null) {
            for (BannerAct banner : AppModel.INSTANCE.getBannerActModel().bannerData.banner) {
                if (banner != null && data.data.url.equals(banner.url)) {
                    NotificationHelper.showChannelNotification(getContext(), banner.title, data.data.message, data.data.url);
                    break;
                }
            }
        }
    }

    public final String getDeviceId() {
        // Uses the TelephonyManager obtained in init.
        return telephonyManager.getDeviceId();
    }

    /**
     * Callbacks receive the room id and the nick of the player involved; onPlayerGivenUp also
     * passes the first flag from the push.
     */
    public interface RoomListener {
        void onPlayerEnterRoom(String room, String nick);

        void onPlayerGivenUp(boolean first, String room, String nick);

        void onPlayerQuitRoom(String room, String nick);

        void onDismissRoom(String room);
    }
}
