package com.yy.pomodoro.appmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user: uid, account, ticket and profile figures, kept in the "user_session"
 * preferences file. save() keeps the login for the next start only when asked to; clear() forgets
 * the user but keeps the account name and the way the user signed in.
 */
public final class UserSession {

	/** Signed in with account (phone or email) and password. Third-party types: 5 WeChat, 6 QZone, 7 Sina. */
	public static final int LOGIN_TYPE_ACCOUNT = 1;

	private static final String FILE = "user_session";

	private long uid;
	private String account = "";
	private String password = "";
	private String nickname = "";
	private String countryCode = "86";
	private String ticket = "";
	private int loginType = LOGIN_TYPE_ACCOUNT;
	private float score;
	private int plantCount;
	private boolean loggedIn;
	private boolean saveState = true;
	private boolean sessionActive;

	public void init(Application app) {
		SharedPreferences p = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		uid = p.getLong("uid", 0);
		account = p.getString("account", "");
		password = p.getString("password", "");
		nickname = p.getString("nickname", "");
		countryCode = p.getString("countryCode", "86");
		ticket = p.getString("ticket", "");
		loginType = p.getInt("loginType", LOGIN_TYPE_ACCOUNT);
		score = p.getFloat("score", 0);
		plantCount = p.getInt("plantCount", 0);
		loggedIn = p.getBoolean("loggedIn", false);
		saveState = p.getBoolean("saveState", true);
	}

	/**
	 * Writes the session. With isSaveState false only the account name, country code and login
	 * type are kept, so the next start begins signed out.
	 */
	public void save(Context context, boolean isSaveState) {
		saveState = isSaveState;
		SharedPreferences.Editor e = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
		e.putString("account", account);
		e.putString("countryCode", countryCode);
		e.putInt("loginType", loginType);
		e.putBoolean("saveState", isSaveState);
		if (isSaveState) {
			e.putLong("uid", uid);
			e.putString("password", password);
			e.putString("nickname", nickname);
			e.putString("ticket", ticket);
			e.putFloat("score", score);
			e.putInt("plantCount", plantCount);
			e.putBoolean("loggedIn", loggedIn);
		} else {
			e.remove("uid").remove("password").remove("nickname").remove("ticket").remove("score")
					.remove("plantCount").remove("loggedIn");
		}
		e.commit();
	}

	/** Forgets the user, keeping the account name and the login type. */
	public void clear(Context context) {
		logout();
		password = "";
		nickname = "";
		score = 0;
		plantCount = 0;
		save(context, saveState);
	}

	public void logout() {
		uid = 0;
		ticket = "";
		loggedIn = false;
		sessionActive = false;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/** Set once the server has taken the session in this run. */
	public void setSessionActive(boolean sessionActive) {
		this.sessionActive = sessionActive;
	}

	public boolean isSessionValid() {
		return loggedIn && sessionActive;
	}

	public boolean isSaveState() {
		return saveState;
	}

	public long getUid() {
		return uid;
	}

	public void setUserId(long uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getPlantCount() {
		return plantCount;
	}

	public void setPlantCount(int plantCount) {
		this.plantCount = plantCount;
	}
}
