/*
 * Stand-in for the Mob ShareSDK framework (Facebook and Twitter sign-in), which no registry serves.
 * One platform: showUser asks for a user's profile, signing in first. The request is taken as the SDK
 * takes it and kept where a test can see it (requests); no success is made up: the answer is that the user
 * cancelled, so the platform's store (getDb) stays empty.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Platform {

    /** action code of a profile request */
    public static final int ACTION_USER_INFOR = 8;

    private static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    Platform(String name) {
        this.name = name;
    }

    /** "name: account" of each profile request so far ("name: " for the signed-in user's own). */
    public static List<String> requests() {
        return new ArrayList<String>(REQUESTS);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public void showUser(String account) {
        REQUESTS.add(name + ": " + (account == null ? "" : account));
        if (listener != null) {
            listener.onCancel(this, ACTION_USER_INFOR);
        }
    }

    public PlatformDb getDb() {
        return db;
    }
}
