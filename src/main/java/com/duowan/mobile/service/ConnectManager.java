/*
 * Eagerly created singleton that ties together the data channel, the login controller and the
 * connect-protocol parser, and serves as their channel listener, protocol listener and parser.
 * start runs once. It registers this object with YService, opens the account store and sets the
 * native log path. It then chooses a user auto-login or a guest login from the stored login state
 * and the connection flags. Channel callbacks drive relogin through the login controller, and
 * ticket acks and broken-channel events go to EventBus subscribers keyed by this class.
 */
package com.duowan.mobile.service;

import android.util.Log;

import com.duowan.mobile.connection.ConnectProtoProcessor;
import com.duowan.mobile.connection.DataChannel;
import com.duowan.mobile.connection.KeyExchangeConnector;
import com.duowan.mobile.login.LoginController;
import com.duowan.mobile.login.LoginType;
import com.duowan.mobile.login.UserLoginRequest;
import com.duowan.mobile.model.LoginInfoStore;
import com.duowan.mobile.model.accountdb.AccountDao;
import com.duowan.mobile.net.ConnectionFlags;
import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.parser.ConnectProtoNative;
import com.duowan.mobile.parser.ConnectProtoParser;
import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.protocol.ProtoListener;
import com.duowan.mobile.protocol.ProtoParser;
import com.duowan.mobile.protocol.TransmitDataListener;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.MimeTypes;
import com.duowan.mobile.utils.NetworkUtils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectManager implements DataChannel.ChannelListener, ProtoListener, ProtoParser {

    private static final ConnectManager instance = new ConnectManager();

    static ConnectManager getInstance() {
        return instance;
    }

    /**
     * Built during class initialization together with the instance, so getConnection never returns
     * null.
     */
    private final DataChannel connection = new DataChannel(this, //
            new KeyExchangeConnector(), //
            new ConnectProtoProcessor(this));
    private final LoginController loginController = new LoginController(this);
    private final ConnectProtoParser protoParser = new ConnectProtoParser();
    private final AtomicBoolean started = new AtomicBoolean();

    private ConnectManager() {
    }

    /**
     * Equality uses only the listener's identity, so a listener can hold one registration in the
     * set whatever its type.
     */
    private static final class TransmitRegistration {
        public ConnectProtoParser.TransmitType type;
        public TransmitDataListener listener;

        @Override
        public final boolean equals(Object other) {
            return other != null && other instanceof TransmitRegistration && //
            this.listener == ((TransmitRegistration) other).listener;
        }

        @Override
        public final int hashCode() {
            return listener != null ? listener.hashCode() : 0;
        }
    }

    // 透传数据监听器
    private final CopyOnWriteArraySet<TransmitRegistration> transmitListeners = new CopyOnWriteArraySet<TransmitRegistration>();

    public final void dispatchTransmitData(ConnectProtoParser.TransmitDataNotify notify) {
        for (TransmitRegistration registration : transmitListeners) {
            // Types are compared by reference, and matching listeners are called synchronously on
            // the calling thread.
            if (registration.type == notify.type) {
                registration.listener.onTransmitDataRecved(notify);
            }
        }
    }

    public final DataChannel getConnection() {
        return connection;
    }

    /**
     * 发送协议
     * 
     * @param proto
     * @return
     */
    public final boolean dispatchLoginProto(IProto proto) {
        return loginController.dispatchProto(proto);
    }

    public final void start() {
        Logger.debug("login", "ConnectManager.start, mStarted = %b", started.get());
        // compareAndSet limits startup to one run; stop does not reset the flag, so a second start
        // call does nothing.
        if (started.compareAndSet(false, true)) {
            YService.registerModel(this);
            YService.registerListener(this);

            loginController.register();
            AccountDao.getInstance().open();

            // A failure while setting the native log path is only logged, and startup continues.
            try {
                String logPaths = CrashGuard.getInstance().getLogPaths().getLogPath(MimeTypes.getExternalStorageDir());
                ConnectProtoNative.initLogPath(logPaths);
            } catch (Exception ex) {
                Logger.error(this, "ConnectManager.start fail, %s", ex);
            }

            boolean useGuest = false;
            ConnectionFlags flags = CrashGuard.getInstance().getConnectionFlags();
            LoginInfoStore store = LoginInfoStore.getInstance();
            // Guest is chosen when no login type is set and the stored uid is 0 or in an expired
            // range, or when the last type was Guest; other types try the stored user. Example:
            // type None with uid 2140000005 sets useGuest to true.
            switch (loginController.getLoginType()) {
                case None:
                    int uid = LoginInfoStore.getInstance().getUid();
                    useGuest = isExpiredTime(uid) || uid == 0; // uid过期或者未登录时使用游客登录
                    break;
                case Guest:
                    useGuest = true;
                    break;
                default:
                    break;
            }

            // User auto-login needs useGuest false and a connecting flag, and is skipped when the
            // stored password is marked invalid. Otherwise a connected flag leads to guest login,
            // which also covers a user login type while not connecting.
            if (!useGuest && flags.isConnecting()) {
                if (store.isPasswordValid()) {
                    UserLoginRequest req = new UserLoginRequest(LoginType.UserAuto, //
                            store.getAccount(), store.getPassword());
                    req.setUserState(store.getUserState());
                    req.setToken(store.getOpenId());
                    Log.i("conntrace", "ConnectManager.start user login, name = " + req.getUsername());
                    loginController.login(req); // 登录用户
                } else {
                    Logger.info(this, "ConnectManager.start, password of %s is invalid", store.getAccount());
                }
            } else if (flags.isConnected()) {
                Log.i("conntrace", "ConnectManager.start guest login");
                loginController.login(UserLoginRequest.GUEST); // 登录游客
            }
        }
    }

    @Override
    public void onNetworkConnected() {
        // Relogin happens only when the manager is started and the channel is not ready; on a
        // ready channel the event is ignored.
        if (started.get() && !connection.isReady()) {
            loginController.relogin(); // 重连
        }
    }

    @Override
    public void onBroken() {
        if (started.get()) {
            // Subscribers for ConnectManager.class get message 8 before any disconnect or relogin
            // handling.
            EventBus.post(ConnectManager.class, 8);
            // Without network, the pending relogin is cancelled and an open socket is closed; with
            // network, a relogin starts at once.
            if (!NetworkUtils.isNetworkAvailable()) {
                Logger.warn(this, "DataChannel broken, network is unavailable, disconnect");
                loginController.cancelLogin(); // 取消自动重登录
                if (connection.isSocketConnected()) {
                    connection.disconnect();
                    onDisconnect();
                }
            } else {
                Logger.warn(this, "DataChannel broken, network is available, try relogin");
                loginController.relogin(); // 重连
            }
        }
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onConnect(boolean success) {
    }

    public final void stop() {
        loginController.logout();
        // 退出时，发送登出消息
        EventBus.post(ConnectManager.class, 12);
    }

    public final void setAutoReconnect(boolean autoConnect) {
        connection.setConnected(autoConnect);
    }

    public final boolean sendData(byte[] buffer) {
        return connection.sendBytes(buffer);
    }

    public final boolean sendTaggedData(byte[] buffer, String tag) {
        return connection.sendTagged(buffer, tag);
    }

    /**
     * 判断uid是否属于过期范围
     * 
     * @param mUid
     * @return
     */
    public static boolean isExpiredTime(int mUid) {
        // Both ranges include their bounds, and negative uids are never expired; mUid <=
        // Integer.MAX_VALUE holds for every int, so the first range is just mUid >= 2140000000.
        // Example: 2126000000 is expired, 2130000000 is not.
        if ((mUid >= 2140000000L && mUid <= Integer.MAX_VALUE) || (mUid >= 2125499900L && mUid <= 2126499900L)) {
            return true;
        }
        return false;
    }

    @Override
    public IProto parseProto(byte[] buffer) {
        return protoParser.doDataParser(buffer);
    }

    @Override
    public void onProto(IProto proto) {
        // The URI is compared by reference with GET_TICKET_ACK, and the cast expects protos with
        // that URI to be GetTicketAck instances; the ack is posted as message 11.
        if (proto.getUri() == ConnectProtoParser.YYConnectProto.Type.GET_TICKET_ACK) {
            // 取Ticket通知
            EventBus.post(ConnectManager.class, 11, (ConnectProtoParser.GetTicketAck) proto);
        }
    }
}
