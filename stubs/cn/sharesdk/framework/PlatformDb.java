/*
 * Stand-in for the Mob ShareSDK framework (Facebook and Twitter sign-in), which no registry serves.
 * What a platform keeps of its signed-in user; empty until a sign-in succeeds.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
