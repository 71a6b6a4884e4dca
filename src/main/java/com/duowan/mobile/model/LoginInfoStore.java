/*
 * Holds one process-wide set of login data: a name/password pair and a mobile/password pair, with
 * a flag choosing which pair getAccount and getPassword return, plus uid, ISP type, password
 * validity, session token, ticket, open id, user state, server list and media URL lists. The
 * constructor first clears the session fields with reset and then restores saved values from
 * ConfigStore, so getInstance hands out an object that already holds the last persisted state.
 * Setters that touch persisted fields call scheduleSave, which queues saveToPrefs on YService.
 * That method takes the object's lock and writes the current snapshot, encrypting credentials, uid
 * and open id. Loading and saving are both skipped unless CrashGuard's connection flags are
 * enabled.
 */
package com.duowan.mobile.model;

import com.duowan.mobile.login.LoginType;
import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.parser.BaseNativeParser.IspType;
import com.duowan.mobile.parser.BaseNativeParser.UserStateDetail;
import com.duowan.mobile.parser.LoginProtoParser.ServerInfo;
import com.duowan.mobile.service.ConfigStore;
import com.duowan.mobile.service.ConfigStore.ConfigKey;
import com.duowan.mobile.service.YService;
import com.duowan.mobile.utils.CryptoHelper;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>
 * 用来整合用户登录信息, 存在内存中，但会同步保存到本地配置，程序重启时自动恢复上次保存的信息。
 * </p>
 */
public final class LoginInfoStore {
    /**
     * Created during class initialization, so the constructor's load from ConfigStore runs on
     * whichever thread first touches this class.
     */
    private final static LoginInfoStore instance = new LoginInfoStore();

    public static LoginInfoStore getInstance() {
        return instance;
    }

    /**
     * Start empty rather than null, and updateCredentials never assigns null to them.
     */
    private String userName = "";
    private String password = "";
    private String mobile = "";
    private String mobilePassword = "";
    /**
     * Chooses the pair that getAccount, getPassword and updateCredentials work on; the flag is
     * persisted, but setting it alone does not schedule a save.
     */
    private boolean loginAsMobile; // 是否使用电话登录

    /**
     * Kept only in memory: saveToPrefs does not write it, and updateCredentials sets it to an
     * empty string when the user name is cleared.
     */
    private String ticket;

    private int uid;
    private final static int UID_UNKNOWN = 2140000000; // 未保存uid时的默认值

    /**
     * A null list is ignored and leaves any earlier entry for that type, while a non-null list
     * replaces it; the media maps are not persisted.
     */
    public void addDownloadMediaUrls(MediaType type, List<String> urls) {
        if (urls != null) {
            downloadMediaMap.put(type, ListUtils.copyOf(urls));
        }
    }
    public void addUploadMediaUrls(MediaType type, List<String> urls) {
        if (urls != null) {
            uploadMediaMap.put(type, ListUtils.copyOf(urls));
        }
    }

    /**
     * Returns the mobile number when loginAsMobile is set, else the user name; the pair not in use
     * keeps its value.
     */
    public synchronized String getAccount() {
        return loginAsMobile ? mobile : userName;
    }

    public synchronized String getPassword() {
        return loginAsMobile ? mobilePassword : password;
    }

    public synchronized boolean isPasswordValid() {
        return passwordValid;
    }

    public synchronized int getUid() {
        return uid;
    }

    /**
     * Kept in an AtomicReference rather than under the object lock, so get and set do not
     * synchronize; saveToPrefs reads it once per save.
     */
    private AtomicReference<UserStateDetail> userState = new AtomicReference<UserStateDetail>();
    /**
     * A null state is stored as is; saveToPrefs then writes the online state's value in its place.
     */
    public void setUserState(UserStateDetail state) {
        userState.set(state);
        scheduleSave();
    }

    private AtomicReference<String> openId = new AtomicReference<String>();
    /**
     * Written encrypted under OPEN_ID on the next save.
     */
    public void setOpenId(String openId) {
        this.openId.set(openId);
        scheduleSave();
    }

    public String getOpenId() {
        return openId.get();
    }

    public UserStateDetail getUserState() {
        return userState.get();
    }

    /**
     * Does not schedule a save; the flag reaches prefs only when a later persisting setter runs.
     */
    public synchronized void setLoginAsMobile(boolean phoneLogin) {
        this.loginAsMobile = phoneLogin;
    }
    public synchronized String getTicket() {
        return ticket;
    }
    public synchronized void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * Only the pair selected by loginAsMobile is updated. The password is passed through
     * hashIfShort unless the login type is ThirdParty or ThirdPartyAuto. A null argument leaves
     * that field unchanged. Any actual change calls reset, which clears uid, ISP type, password
     * validity, session token and last error code.
     */
    public synchronized void updateCredentials(String userName, String password, LoginType type) {
        // Third-party logins keep the password as given; every other type, including a null type,
        // goes through hashIfShort before the comparisons below, so the processed value is the one
        // stored.
        boolean isPlainPassword = type == LoginType.ThirdParty || type == LoginType.ThirdPartyAuto;
        if (!isPlainPassword) {
            password = StringUtils.hashIfShort(password);
        }

        // 账号或密码有变化时, 重置登录状态
        if (loginAsMobile) {
            // Names are compared with the third argument true and passwords with false; an
            // argument equal to the stored value causes no reset. Example: with loginAsMobile set,
            // passing a null name and a new password leaves mobile untouched and calls reset once.
            if (userName != null && !StringUtils.isEqual(mobile, userName, true)) {
                mobile = userName;
                reset();
            }
            if (password != null && !StringUtils.isEqual(mobilePassword, password, false)) {
                mobilePassword = password;
                reset();
            }
        } else {
            if (userName != null && !StringUtils.isEqual(this.userName, userName, true)) {
                this.userName = userName;
                // Clearing the user name also clears the ticket; a changed non-empty name keeps
                // it.
                if (this.userName.length() == 0) {
                    ticket = "";
                }
                reset();
            }
            if (password != null && !StringUtils.isEqual(this.password, password, false)) {
                this.password = password;
                reset();
            }
        }
        // A save is queued even when nothing changed.
        scheduleSave();
    }

    /**
     * Null is ignored, so the ISP type returns to auto detect only through reset.
     */
    public synchronized void setIspType(IspType type) {
        if (type != null) {
            ispType = type;
            scheduleSave();
        }
    }

    public synchronized void setUid(int uid) {
        this.uid = uid;
        scheduleSave();
    }

    /**
     * Marking the password invalid also runs reset, which sets passwordValid to false again and
     * uid to 0; marking it valid changes nothing else.
     */
    public synchronized void setPasswordValid(boolean valid) {
        passwordValid = valid;
        if (!valid) {
            reset();
        }
        scheduleSave();
    }
    /**
     * Keeps its own copy, so later changes to the caller's array have no effect; null becomes an
     * empty array, which is what reset stores. The token is not persisted.
     */
    public synchronized void setSessionToken(byte[] token) {
        if (token == null) {
            this.sessionToken = new byte[0];
        } else {
            this.sessionToken = new byte[token.length];
            System.arraycopy(token, 0, this.sessionToken, 0, token.length);
        }
    }

    public synchronized void setLastErrorCode(int code) {
        lastErrorCode = code;
    }

    /**
     * Replaces the contents of the same final list in place, under the object lock; the list is
     * not persisted.
     */
    public synchronized void setServerList(List<ServerInfo> l) {
        serverList.clear();
        serverList.addAll(l);
    }

    private boolean passwordValid;
    /** 运营商类型 */
    private IspType ispType = IspType.ISP_AUTO_DETECT; // auto detect
    /** 登录认证信息 */
    private byte[] sessionToken;
    /** 记录的时上一次登录失败的错误码 */
    private int lastErrorCode;
    private final List<ServerInfo> serverList = new ArrayList<ServerInfo>();

    private final ConcurrentHashMap<MediaType, List<String>> uploadMediaMap = new ConcurrentHashMap<MediaType, List<String>>();
    private final ConcurrentHashMap<MediaType, List<String>> downloadMediaMap = new ConcurrentHashMap<MediaType, List<String>>();

    /**
     * Used for each credential, uid and open id value written to or read from prefs.
     */
    private CryptoHelper crypto = new CryptoHelper();
    /**
     * One shared Runnable, so each scheduleSave submits the same task, and each run writes the
     * state current when it runs, not when it was scheduled.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            saveToPrefs();
        }
    };

    // 同步信息到本地配置
    private void scheduleSave() {
        // When the flag is off nothing is queued; saveToPrefs checks the flag again when it runs.
        if (CrashGuard.getInstance().getConnectionFlags().isEnabled()) {
            YService.execute(task);
        }
    }

    /**
     * Synchronized, so the snapshot is never taken while a synchronized setter is partway through
     * changing fields.
     */
    private synchronized void saveToPrefs() {
        if (CrashGuard.getInstance().getConnectionFlags().isEnabled()) {
            // 保存登录信息
            ConfigStore pref = ConfigStore.getInstance();
            // Marks the stored layout as encrypted, so the next loadFromPrefs takes the decrypting
            // branch.
            pref.put(ConfigKey.E_FLAG, true);

            pref.put(ConfigKey.LOGIN_AS_MOBILE, loginAsMobile);
            pref.put(ConfigKey.PASSWORD_MOBILE, crypto.encrypt(mobilePassword));
            pref.put(ConfigKey.USER_MOBILE, crypto.encrypt(mobile));
            pref.put(ConfigKey.USER_NAME, crypto.encrypt(userName));
            // The password passes through hashIfShort again before encryption, while
            // mobilePassword is written as held.
            pref.put(ConfigKey.PASSWORD, crypto.encrypt(StringUtils.hashIfShort(password)));
            // Stored by ordinal and read back through IspType.valueOf on that int, so reordering
            // the enum changes what saved values mean.
            pref.put(ConfigKey.ISP_TYPE, ispType.ordinal());
            pref.put(ConfigKey.PASSWORD_IS_VALID, passwordValid);
            pref.put(ConfigKey.UID, crypto.encrypt(uid));
            UserStateDetail state = userState.get();
            // A null user state is saved as the online state's value.
            int login_state = state == null ? UserStateDetail.STATE_ONLINE.value() : state.value();
            pref.put(ConfigKey.LOGIN_STATE, login_state);
            pref.put(ConfigKey.OPEN_ID, crypto.encrypt(openId.get()));
        }
    }

    /**
     * Called only from the constructor. When E_FLAG is set, the credential, uid and open id
     * entries are decrypted, with UID_UNKNOWN passed as decryptInt's default for the uid.
     */
    private synchronized void loadFromPrefs() {
        if (CrashGuard.getInstance().getConnectionFlags().isEnabled()) {
            ConfigStore pref = ConfigStore.getInstance();
            if(pref.getBoolean(ConfigKey.E_FLAG)){
                loginAsMobile = pref.getBoolean(ConfigKey.LOGIN_AS_MOBILE);
                mobilePassword = crypto.decrypt(pref.get(ConfigKey.PASSWORD_MOBILE, ""));
                mobile = crypto.decrypt(pref.get(ConfigKey.USER_MOBILE, ""));
                userName = crypto.decrypt(pref.get(ConfigKey.USER_NAME, ""));
                password = crypto.decrypt(pref.get(ConfigKey.PASSWORD, ""));
                uid = crypto.decryptInt(pref.get(ConfigKey.UID, ""), UID_UNKNOWN);
                ispType = IspType.valueOf(pref.get(ConfigKey.ISP_TYPE, IspType.ISP_AUTO_DETECT.ordinal()));
                passwordValid = pref.getBoolean(ConfigKey.PASSWORD_IS_VALID);
                userState.set(UserStateDetail.valueOf(pref.get(ConfigKey.LOGIN_STATE, UserStateDetail.STATE_ONLINE.value())));
                String openId = crypto.decrypt(pref.get(ConfigKey.OPEN_ID, null));
                this.openId.set(openId);
                Logger.info(this, "LoginInfo:" + userName + "," + uid);
            }
            else{
                // Without E_FLAG the entries are read as plain values, and the uid is read as an
                // int that defaults to UID_UNKNOWN.
                loginAsMobile = pref.getBoolean(ConfigKey.LOGIN_AS_MOBILE);
                mobilePassword = pref.get(ConfigKey.PASSWORD_MOBILE, "");
                mobile = pref.get(ConfigKey.USER_MOBILE, "");
                userName = pref.get(ConfigKey.USER_NAME, "");
                password = pref.get(ConfigKey.PASSWORD, "");
                uid = pref.get(ConfigKey.UID, UID_UNKNOWN);
                ispType = IspType.valueOf(pref.get(ConfigKey.ISP_TYPE, IspType.ISP_AUTO_DETECT.ordinal()));
                passwordValid = pref.getBoolean(ConfigKey.PASSWORD_IS_VALID);
                userState.set(UserStateDetail.valueOf(pref.get(ConfigKey.LOGIN_STATE, UserStateDetail.STATE_ONLINE.value())));
                openId.set(pref.get(ConfigKey.OPEN_ID, null));
                Logger.info(this, "LoginInfo:" + userName + "," + uid);

                // 旧的明文数据: 标记为已加密并移除明文项
                pref.put(ConfigKey.E_FLAG, true);
                // The plain credential entries are removed, then saveToPrefs writes the
                // encrypted copies right away. LOGIN_AS_MOBILE,
                // ISP_TYPE, PASSWORD_IS_VALID and LOGIN_STATE are unencrypted in both layouts and
                // stay in place.
                pref.remove(ConfigKey.PASSWORD_MOBILE);
                pref.remove(ConfigKey.USER_MOBILE);
                pref.remove(ConfigKey.USER_NAME);
                pref.remove(ConfigKey.PASSWORD);
                pref.remove(ConfigKey.UID);
                pref.remove(ConfigKey.OPEN_ID);
                // The lock is reentrant, so this nested synchronized call runs inside
                // loadFromPrefs.
                saveToPrefs();
            }
        }
    }

    /**
     * Clears only per-login session state and keeps credentials, ticket, open id and user state.
     * It does not schedule a save itself; the persisting callers do that afterward.
     */
    private synchronized void reset() {
        uid = 0;
        ispType = IspType.ISP_AUTO_DETECT;
        passwordValid = false;
        setSessionToken(null);
        lastErrorCode = -1;
    }

    /**
     * reset runs first, so if loading is skipped the fields still hold cleared values, such as
     * lastErrorCode -1 and an empty session token.
     */
    private LoginInfoStore() {
        reset();
        loadFromPrefs();
    }

    /**
     * Keys for the upload and download URL maps.
     */
    public static enum MediaType {
        Image, Picture, Voice;
    }
}
