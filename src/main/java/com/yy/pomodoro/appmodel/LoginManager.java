/*
 * Drives sign-in, sign-out and the signed-in user's profile, keeping its state in a UserSession
 * store that, like the ApiRequester, is injected after construction and read by nearly every
 * method. Account login builds a full account from the stored country code, calls the independent
 * login library and turns its callbacks into LoginListener notifications; third-party login does
 * the same through the library's SNS login and a ShareSdk profile fetch. Every successful path,
 * including the restore at app start, ends in onLoginSucceeded, which queries nickname and user
 * info and binds push, while logout undoes this. Country names and codes come from hard-coded
 * locale-dependent tables or from the login library.
 */
package com.yy.pomodoro.appmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.android.independentlogin.callback.GrantCallback;
import com.yy.android.independentlogin.callback.SnsLoginCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.android.independentlogin.model.GrantResult;
import com.yy.android.independentlogin.model.LoginRequestParams;
import com.yy.android.independentlogin.model.SnsLoginResult;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.App;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.callback.ReportCallback;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.IsOldUserData;
import com.yy.pomodoro.appmodel.jsonresult.PlantInfo;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.appmodel.jsonresult.UserInfoData;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.LocaleUtils;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pushsvc.PushMgr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Extends AppModule, whose onAppInit hook is used below to restore a session and cache the country
 * list.
 */
public final class LoginManager extends AppModule {

	/**
	 * Session state (account, password, uid, nickname, login type, score) shared by the methods
	 * below; only getLoginType, getUserId, getScore and fetchUserInfo check it for null.
	 */
	UserSession store;

	/**
	 * In-memory copy of the account; setAccount updates it even when the value is empty, while the
	 * stored account is only written for non-empty values.
	 */
	private String account;

	// An account of this form (an e-mail address) is sent as typed, with no country code in front.
	private String phonePattern = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$";

	/**
	 * Sends the named server calls; each request shown here passes a result callback, a Jackson
	 * TypeReference for decoding, the method name, then alternating parameter names and values.
	 */
	private ApiRequester requester;

	/**
	 * Country name to calling code, filled on the first getCountryCodeFor call in the other-locale
	 * mode and reused afterwards.
	 */
	private HashMap<String, Integer> countryCodeMap = new HashMap<String, Integer>();

	public LoginManager() {

	}

	/**
	 * Must be called before login, logout or onAppInit, which use the store without null checks.
	 */
	public void setStore(UserSession store) {
		this.store = store;
	}

	public void setRequester(ApiRequester requester) {
		this.requester = requester;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account, boolean isSaveState) {
		this.account = account;
		// A null or empty account leaves the store and the saved state untouched.
		if (account != null && account.length() != 0) {
			store.setAccount(account);
			saveLoginState(isSaveState);
		}
	}

	public String getCountryCode() {
		return store.getCountryCode();
	}

	public void setTicket(String ticket) {
		store.setTicket(ticket);
	}

	public void setPassword(String password) {
		store.setPassword(password);
	}

	/**
	 * The pattern is compiled again on every call; a match means the account is sent without a
	 * country-code prefix.
	 */
	private boolean matchesPhonePattern(String phoneNumber) {
		Pattern p = Pattern.compile(phonePattern);
		return p.matcher(phoneNumber).matches();
	}

	/**
	 * login with phonenumber or email etc.
	 * 
	 * @param account
	 * @param passwordValue
	 */
	private void loginWithAccount(final String account, String passwordValue) {
		// Without a network, listeners get onLoginFail(-10084) at once and nothing is stored or
		// sent.
		if (NetworkUtils.getNetworkType(getContext()) == -1) {
			onLoginFailed(-10084);
			return;
		}

		// The credentials are stored before the request, so a later loginWithThirdParty with the
		// account type can replay them.
		store.setLoginType(UserSession.LOGIN_TYPE_ACCOUNT);
		store.setAccount(account);
		store.setPassword(passwordValue);

		String fullAccount;
		// E-mail accounts and accounts already starting with the country code are sent unchanged;
		// others get the code prefixed, e.g. code "86" and account "5551234" give "865551234",
		// while "86123" stays as it is.
		if (matchesPhonePattern(account) || account.startsWith(store.getCountryCode())) {
			fullAccount = account;
		} else {
			fullAccount = AppModel.INSTANCE.getLoginManager().store.getCountryCode() + account;
		}

		// The library reports success through onGrantSuc and failure through onFail; onSuc is left
		// empty.
		com.yy.android.independentlogin.LoginManager.INSTANCE.login(fullAccount, passwordValue, new GrantCallback() {
			// Success needs a non-null result whose uid parses as a long; a null result, or any
			// exception while parsing or storing, falls through to onLoginFailed(-10085).
			@Override
			public void onGrantSuc(GrantResult data) {
				if (data != null) {
					try {
						long uid = Long.valueOf(data.getUid());
						store.setUserId(uid);
						// The nickname is derived from the account: for an e-mail, the part before
						// "@" is cut to 8 characters, e.g. a local part "alexander.k" gives
						// "alexande".
						if (matchesPhonePattern(account)) {
							if (account.contains("@")) {
								String nickName = account.substring(0, account.indexOf("@"));
								nickName = (nickName.length() > 8 ? nickName.substring(0, 8) : nickName);
								store.setNickname(nickName);
							} else {
								String nickName = account;
								nickName = (nickName.length() > 8 ? nickName.substring(0, 8) : nickName);
								store.setNickname(nickName);
							}
						} else {
							// Other accounts longer than 4 characters keep their last 4, e.g.
							// "5551234" gives "1234"; shorter ones get the default nickname plus
							// the uid modulo 10000, e.g. uid 1234567 gives the suffix 4567.
							if (account.length() > 4) {
								store.setNickname("" + account.substring(account.length() - 4));
							} else {
								store.setNickname(getString(R.string.default_nick) + (uid % 10000));
							}
						}
						onLoginSucceeded();
						return;
					} catch (Exception e) {

					}
				}
				onLoginFailed(-10085);
			}
			
			// Codes -10119 and -10100 on a non-e-mail account trigger an isOldUser check with the
			// account as typed, not the prefixed form; e-mail accounts and every other code fail
			// at once with the library's code.
			@Override
			public void onFail(int code, String reason) {
				if (code == -10119 || code == -10100) {
					if (matchesPhonePattern(account)) {
						onLoginFailed(code);
						return;
					}
					requester.request(new ApiRequester.ResultCallback<IsOldUserData>() {

						@Override
						public void onResult(Result<IsOldUserData> result) {
							// Only a successful reply with CODE_SUCCESS and the old flag set leads
							// to onLoginVerify, with the session marked logged out; any other
							// reply falls through to the failure below.
							if (result.isSuccess()) {
								int code = result.getData().getCode();
								boolean isOldUser = result.getData().old;
								if (code == Data.CODE_SUCCESS && isOldUser) {
									store.setLoggedIn(false);
									NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLoginVerify();
									return;
								}
							}
							// This is the library's failure code from onFail, because the server
							// code declared above exists only inside the success block.
							onLoginFailed(code);
						}

					}, new TypeReference<Result<IsOldUserData>>() {
					}, "isOldUser", "phone", account);
				} else {
					onLoginFailed(code);
				}
			}

			@Override
			public void onSuc(BaseResult data) {
			}
		});
	}

	/**
	 * Writes the store through UserSession.save with the given flag; most persisting paths here
	 * use this, while fetchUserInfo calls store.save directly.
	 */
	public void saveLoginState(boolean isSaveState) {
		store.save(getContext(), isSaveState);
	}

	/**
	 * login with phone number or email etc
	 * 
	 * @param account
	 * @param password
	 */
	public void login(final String account, String password) {
		// Storing the credentials here keeps them even when loginWithAccount then stops at its
		// network check before storing anything.
		store.setAccount(account);
		store.setPassword(password);
		store.setLoginType(UserSession.LOGIN_TYPE_ACCOUNT);

		loginWithAccount(account, password);
	}

	/**
	 * login with third party
	 * 
	 * @param loginType
	 * @param activity
	 */
	public void loginWithThirdParty(final int loginType, final Activity activity) {
		// Without a network only a toast is shown; unlike the account path, listeners get no
		// onLoginFail.
		if (NetworkUtils.getNetworkType(getContext()) == -1) {
			ToastUtils.showToast(getContext(), getContext().getString(R.string.no_network_tip));
			return;
		} else {
			// The type is stored before any request so logout and onLoginSucceeded read it; types
			// other than the account type, 7, 6 and 5 do nothing further.
			store.setLoginType(loginType);

			final String account = store.getAccount();
			final String password = store.getPassword();

			if (loginType == UserSession.LOGIN_TYPE_ACCOUNT) {
				// The account type replays the saved credentials; an empty saved account or
				// password reports -10100 without contacting the server.
				if (account.equals("") || password.equals("")) {
					onLoginFailed(-10100);
				} else {
					loginWithAccount(account, password);
				}
			} else if (loginType == 7 || loginType == 6 || loginType == 5) {

				// Each supported type fills the request from its own ShareManager fields and a
				// distinct open-source number; type 5 also sets the request's account and password
				// fields.
				LoginRequestParams params = new LoginRequestParams();

				switch (loginType) {
				case 7:
					params.setCode("");
					params.setOpenKey(ShareManager.sinaAppId);
					params.setOpenId(ShareManager.sinaAppSecret);
					params.setSessionKey(ShareManager.sinaRedirectUrl);
					params.setOpenSource(-4);
					break;
				case 6:
					params.setCode("");
					params.setOpenKey(ShareManager.qzoneAppId);
					params.setOpenId(ShareManager.qzoneAppSecret);
					params.setSessionKey("");
					params.setOpenSource(2);
					break;
				case 5:
					params.setCode("");
					params.setOpenKey(ShareManager.wxAppId);
					params.setOpenId(ShareManager.wxAppSecret);
					params.setSessionKey("http://www.weixin.com");
					params.setOpenSource(3);
					params.account = "";
					params.password = "wechat_sdk_demo_test";
					break;
				default:
					break;
				}

				params.setAccessToken(null);
				// Success arrives on onSnsLoginSuc and failure on onFail; onSuc is left empty.
				com.yy.android.independentlogin.LoginManager.INSTANCE.thirdPartyLogin(activity, params, new SnsLoginCallback() {
					
					// A non-empty uid that parses is stored, then the provider profile is fetched;
					// every outcome of that fetch sets a nickname and calls onLoginSucceeded, so
					// the login completes inside the AuthListener rather than here.
					@Override
					public void onSnsLoginSuc(SnsLoginResult data) {
						final String uid = data.getUid();
						if (uid != null && uid.length() > 0) {
							try {
								store.setUserId(Long.valueOf(uid));
								ShareSdk.INSTANCE.getUserInfo(loginType, activity, new AuthListener() {
									
									// Failure and cancel both fall back to the default nickname
									// plus the uid modulo 10000, e.g. uid "98765" gives the suffix
									// 8765, and still count as a successful login.
									@Override
									public void onFail(int errorCode) {
										store.setNickname(getString(R.string.default_nick) + (Long.valueOf(uid) % 10000));
										onLoginSucceeded();
									}
									
									@Override
									public void onCompleteSuc(TokenInfo accessToken, UserInfo user, String errMsg) {
										// A returned profile's nick is cut to 8 characters, as on
										// the account path.
										if (user != null) {
											String nickName = user.getNick();
											nickName = (nickName.length() > 8 ? nickName.substring(0, 8) : nickName);
											store.setNickname(nickName);
										} else {
											store.setNickname(getString(R.string.default_nick) + (Long.valueOf(uid) % 10000));
										}
										onLoginSucceeded();
									}
									
									@Override
									public void onCancel() {
										store.setNickname(getString(R.string.default_nick) + (Long.valueOf(uid) % 10000));
										onLoginSucceeded();
									}

									@Override
									public boolean isGetCode() {
										return false;
									}
								});
								return;
							} catch (Exception e) {

							}
						}
						// Reached with an empty uid or when storing it or starting the profile
						// fetch throws; the login still succeeds, with the bare default nickname.
						store.setNickname(getString(R.string.default_nick));
						onLoginSucceeded();
					}
					
					@Override
					public void onSuc(BaseResult data) {
					}
					
					@Override
					public void onFail(int code, String desc) {
						LogUtil.error("Login fail", "Login fail, code:" + code + "des:" + desc);
						// Codes 12 and 13 only show a toast and 32, -10126 and 31 are dropped, so
						// for these listeners get no onLoginFail; any other code is passed on.
						if (code == 12) {
							ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.not_install_weixin));
						} else if (code == 13) {
							ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.weixin_version_too_low));
						} else if (code == 32 || code == -10126 || code == 31) {
							// these codes are ignored
						} else {
							onLoginFailed(code);
						}
					}
				});
			}
		}
	}

	public void logout() {
		// The alarm is cancelled, push is unbound for the current uid and the session marked
		// inactive, all before store.clear runs, so the unbind still reads the stored uid.
		Alarm.cancelAlarm();
		PushMgr.getInstace().appUnbind(15, String.valueOf(store.getUid()), null);
		AppModel.INSTANCE.setUserSessionActive(false);
		store.clear(getContext());
		// The login type is read after the clear; only types 7 and 6 also log out of the share
		// manager, and observers get onLogout in every case.
		int loginType = store.getLoginType();
		if (loginType != UserSession.LOGIN_TYPE_ACCOUNT && loginType != 5) {
			if (loginType == 7 || loginType == 6) {
				AppModel.INSTANCE.getShareManager().logout(loginType);
			}
		}
		NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLogout();
	}

	@Override
	public void onAppInit(Application app, Handler handler) {
		super.onAppInit(app, handler);
		// A non-zero uid already in the store at init counts as signed in: after a 500 ms pause on
		// a new thread, onLoginSucceeded is posted to the UI thread, and any exception, including
		// an interruption, silently skips it.
		if (store.getUid() != 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(500);
						App.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onLoginSucceeded();
							}
						});
					} catch (Exception e) {
					}
				}
			}).start();
		}

		countryNames = getCountryNames();
	}

	/**
	 * Filled once in onAppInit with the list for the locale active then; getCountryName does not
	 * read it and rebuilds the list instead.
	 */
	public List<String> countryNames;

	public String getCountryName(String code) {
		// Codes 86, 852 and 1 map straight to string resources; any other code is searched in the
		// country list.
		if (code.equals("86")) {
			return getContext().getString(R.string.china);
		} else if (code.equals("852")) {
			return getContext().getString(R.string.xg);
		} else if (code.equals("1")) {
			return getContext().getString(R.string.mg);
		}else {
			List<String> countryNamesList = getCountryNames();
			for (String str : countryNamesList) {
				// contains is only a cheap filter; the exact code is cut out between "+" and ")"
				// and compared, e.g. code "85" passes the filter for "Hongkong(+852)" but "852"
				// does not match. Entries without "(+" are skipped.
				if (str.contains("(+") && str.contains(")") && str.contains(String.valueOf(code))) {
					// The name is everything before the first "(", so "Kampuchea (Cambodia
					// )(+855)" yields "Kampuchea ".
					String name = str.substring(0, str.indexOf("("));
					String countryCode = str.substring(str.indexOf("+") + 1, str.indexOf(")"));
					if (countryCode.equals(code)) {
						return name;
					}
				}
			}
			// No match, including a code absent from the current locale's list, returns an empty
			// string.
			return "";
		}
	}
	
	/**
	 * Built anew on each call according to the locale check; entries take the form Name(+code),
	 * and blank entries stay in place, so they count in the list's positions.
	 */
	public static List<String> getCountryNames() {
		List<String> countryNamesList = new ArrayList<String>();
		if (LocaleUtils.isOtherLocale()) {
			countryNamesList.add("");
			countryNamesList.add("Angola(+244)");
			countryNamesList.add("Afghanistan(+93)");
			countryNamesList.add("Albania(+355)");
			countryNamesList.add("Algeria(+213)");
			countryNamesList.add("Andorra(+376)");
			countryNamesList.add("Anguilla(+1264)");
			countryNamesList.add("Antigua and Barbuda(+1268)");
			countryNamesList.add("Argentina(+54)");
			countryNamesList.add("Armenia(+374)");
			countryNamesList.add("Ascension(+247)");
			countryNamesList.add("Australia(+61)");
			countryNamesList.add("Austria(+43)");
			countryNamesList.add("Azerbaijan(+994)");
			countryNamesList.add("");
			countryNamesList.add("Bahamas(+1242)");
			countryNamesList.add("Bahrain(+973)");
			countryNamesList.add("Bangladesh(+880)");
			countryNamesList.add("Barbados(+1246)");
			countryNamesList.add("Belarus(+375)");
			countryNamesList.add("");
			countryNamesList.add("Belize(+501)");
			countryNamesList.add("Benin(+229)");
			countryNamesList.add("BermudaIs.(+1441)");
			countryNamesList.add("Bolivia(+591)");
			countryNamesList.add("Botswana(+267)");
			countryNamesList.add("Brazil(+55)");
			countryNamesList.add("Brunei(+673)");
			countryNamesList.add("Bulgaria(+359)");
			countryNamesList.add("Burkina-faso(+226)");
			countryNamesList.add("Burma(+95)");
			countryNamesList.add("Burundi(+257)");
			countryNamesList.add("");
			countryNamesList.add("Cameroon(+237)");
			countryNamesList.add("Canada(+1)");
			countryNamesList.add("Cayman Is.(+1345)");
			countryNamesList.add("Central African Republic(+236)");
			countryNamesList.add("Chad(+235)");
			countryNamesList.add("Chile(+56)");
			countryNamesList.add("China(+86)");
			countryNamesList.add("Colombia(+57)");
			countryNamesList.add("Congo(+242)");
			countryNamesList.add("Cook Is.(+682)");
			countryNamesList.add("Costa Rica(+506)");
			countryNamesList.add("Cuba(+53)");
			countryNamesList.add("Cyprus(+357)");
			countryNamesList.add("Czech Republic(+420)");
			countryNamesList.add("");
			countryNamesList.add("Denmark(+45)");
			countryNamesList.add("Djibouti(+253)");
			countryNamesList.add("Dominica Rep.(+1890)");
			countryNamesList.add("");
			countryNamesList.add("Ecuador(+593)");
			countryNamesList.add("Egypt(+20)");
			countryNamesList.add("EISalvador(+503)");
			countryNamesList.add("Estonia(+372)");
			countryNamesList.add("Ethiopia(+251)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("Finland(+358)");
			countryNamesList.add("France(+33)");
			countryNamesList.add("French Guiana(+594)");
			countryNamesList.add("");
			countryNamesList.add("Gabon(+241)");
			countryNamesList.add("Gambia(+220)");
			countryNamesList.add("Georgia(+995)");
			countryNamesList.add("Germany(+49)");
			countryNamesList.add("Ghana(+233)");
			countryNamesList.add("Gibraltar(+350)");
			countryNamesList.add("Greece(+30)");
			countryNamesList.add("Grenada(+1809)");
			countryNamesList.add("Guam(+1671)");
			countryNamesList.add("Guatemala(+502)");
			countryNamesList.add("Guinea(+224)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("Haiti(+509)");
			countryNamesList.add("Honduras(+504)");
			countryNamesList.add("Hongkong(+852)");
			countryNamesList.add("Hungary(+36)");
			countryNamesList.add("");
			countryNamesList.add("Iceland(+354)");
			countryNamesList.add("India(+91)");
			countryNamesList.add("Indonesia(+62)");
			countryNamesList.add("Iran(+98)");
			countryNamesList.add("");
			countryNamesList.add("Ireland(+353)");
			countryNamesList.add("");
			countryNamesList.add("Italy(+39)");
			countryNamesList.add("IvoryCoast(+225)");
			countryNamesList.add("");
			countryNamesList.add("Jamaica(+1876)");
			countryNamesList.add("Japan(+81)");
			countryNamesList.add("Jordan(+962)");
			countryNamesList.add("");
			countryNamesList.add("Kampuchea (Cambodia )(+855)");
			countryNamesList.add("Kazakstan(+327)");
			countryNamesList.add("Kenya(+254)");
			countryNamesList.add("Korea(+82)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("Laos(+856)");
			countryNamesList.add("Latvia(+371)");
			countryNamesList.add("Lebanon(+961)");
			countryNamesList.add("Lesotho(+266)");
			countryNamesList.add("Liberia(+231)");
			countryNamesList.add("Libya(+218)");
			countryNamesList.add("Liechtenstein(+423)");
			countryNamesList.add("Lithuania(+370)");
			countryNamesList.add("Luxembourg(+352)");
			countryNamesList.add("");
			countryNamesList.add("Macao(+853)");
			countryNamesList.add("Madagascar(+261)");
			countryNamesList.add("Malawi(+265)");
			countryNamesList.add("Malaysia(+60)");
			countryNamesList.add("Maldives(+960)");
			countryNamesList.add("Mali(+223)");
			countryNamesList.add("Malta(+356)");
			countryNamesList.add("Mariana Is(+1670)");
			countryNamesList.add("Martinique(+596)");
			countryNamesList.add("Mauritius(+230)");
			countryNamesList.add("Mexico(+52)");
			countryNamesList.add("Moldova, Republic of(+373)");
			countryNamesList.add("Monaco(+377)");
			countryNamesList.add("Mongolia(+976)");
			countryNamesList.add("Montserrat Is(+1664)");
			countryNamesList.add("Morocco(+212)");
			countryNamesList.add("Mozambique(+258)");
			countryNamesList.add("");
			countryNamesList.add("Namibia(+264)");
			countryNamesList.add("Nauru(+674)");
			countryNamesList.add("Nepal(+977)");
			countryNamesList.add("Netheriands Antilles(+599)");
			countryNamesList.add("Netherlands(+31)");
			countryNamesList.add("NewZealand(+64)");
			countryNamesList.add("Nicaragua(+505)");
			countryNamesList.add("Niger(+227)");
			countryNamesList.add("Nigeria(+234)");
			countryNamesList.add("North Korea(+850)");
			countryNamesList.add("Norway(+47)");
			countryNamesList.add("");
			countryNamesList.add("Oman(+968)");
			countryNamesList.add("");
			countryNamesList.add("Pakistan(+92)");
			countryNamesList.add("Panama(+507)");
			countryNamesList.add("Papua New Cuinea(+675)");
			countryNamesList.add("Paraguay(+595)");
			countryNamesList.add("Peru(+51)");
			countryNamesList.add("Philippines(+63)");
			countryNamesList.add("Poland(+48)");
			countryNamesList.add("French Polynesia(+689)");
			countryNamesList.add("Portugal(+351)");
			countryNamesList.add("PuertoRico(+1787)");
			countryNamesList.add("");
			countryNamesList.add("Qatar(+974)");
			countryNamesList.add("");
			countryNamesList.add("Reunion(+262)");
			countryNamesList.add("Romania(+40)");
			countryNamesList.add("Russia(+7)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("Saint Vincent(+1784)");
			countryNamesList.add("Samoa Eastern(+684)");
			countryNamesList.add("Samoa Western(+685)");
			countryNamesList.add("San Marino(+378)");
			countryNamesList.add("Sao Tome and Principe(+239)");
			countryNamesList.add("Saudi Arabia(+966)");
			countryNamesList.add("Senegal(+221)");
			countryNamesList.add("Seychelles(+248)");
			countryNamesList.add("Sierra Leone(+232)");
			countryNamesList.add("Singapore(+65)");
			countryNamesList.add("Slovakia(+421)");
			countryNamesList.add("Slovenia(+386)");
			countryNamesList.add("Solomon Is(+677)");
			countryNamesList.add("Somali(+252)");
			countryNamesList.add("South Africa(+27)");
			countryNamesList.add("Spain(+34)");
			countryNamesList.add("Sri Lanka(+94)");
			countryNamesList.add("St.Lucia(+1758)");
			countryNamesList.add("St.Vincent(+1784)");
			countryNamesList.add("Sudan(+249)");
			countryNamesList.add("Suriname(+597)");
			countryNamesList.add("Swaziland(+268)");
			countryNamesList.add("Sweden(+46)");
			countryNamesList.add("Switzerland(+41)");
			countryNamesList.add("Syria(+963)");
			countryNamesList.add("");
			countryNamesList.add("Taiwan(+886)");
			countryNamesList.add("Tajikstan(+992)");
			countryNamesList.add("Tanzania(+255)");
			countryNamesList.add("Thailand(+66)");
			countryNamesList.add("Togo(+228)");
			countryNamesList.add("Tonga(+676)");
			countryNamesList.add("Trinidad and Tobago(+1809)");
			countryNamesList.add("Tunisia(+216)");
			countryNamesList.add("Turkey(+90)");
			countryNamesList.add("Turkmenistan(+993)");
			countryNamesList.add("");
			countryNamesList.add("Uganda(+256)");
			countryNamesList.add("Ukraine(+380)");
			countryNamesList.add("United Arab Emirates(+971)");
			countryNamesList.add("United Kiongdom(+44)");
			countryNamesList.add("United States of America(+1)");
			countryNamesList.add("Uruguay(+598)");
			countryNamesList.add("Uzbekistan(+233)");
			countryNamesList.add("");
			countryNamesList.add("Venezuela(+58)");
			countryNamesList.add("Vietnam(+84)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("Yemen(+967)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("Zimbabwe(+263)");
			countryNamesList.add("Zaire(+243)");
			countryNamesList.add("Zambia(+260)");
		} else {
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("阿拉伯联合酋长国(+971)");
			countryNamesList.add("");
			countryNamesList.add("安道尔共和国(+376)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("安提瓜和巴布达(+1268)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("多米尼加共和国(+1890)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("法属玻里尼西亚(+689)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("荷属安的列斯(+599)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("马里亚纳群岛(+1670)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("圣多美和普林西比(+239)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("特立尼达和多巴哥(+1809)");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
			countryNamesList.add("");
		}
		return countryNamesList;
	}

	/**
	 * Called when login fails.
	 */
	public void onLoginFailed(int code) {
		// The session is marked logged out before LoginListener observers receive the code.
		store.setLoggedIn(false);
		NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLoginFail(code);
	}

	/**
	 * Called when login succeeds.
	 */
	public void onLoginSucceeded() {

		requester.currentHost();

		// The session is marked logged in before any request or notification below.
		store.setLoggedIn(true);
		
		setTicket(store.getTicket());

		int loginType = store.getLoginType();
		if (loginType != UserSession.LOGIN_TYPE_ACCOUNT) {
			store.setLoginType(loginType);
		}

		// The saved-login flag is captured now and handed to the nickname callback, which persists
		// with it once the reply arrives.
		final boolean isSaveState = AppModel.INSTANCE.isSaveLoginState();

		// Queries the server nickname; UserNickResultCallback either stores it or, when the server
		// has none, registers the local one through changeNickname.
		requester.request(new UserNickResultCallback(this, isSaveState), new UserNickTypeReference(this), "getUserNickV2", "uid", store.getUid());

		fetchUserInfo();

		// Observers hear of the login right after the nickname and user-info requests are issued;
		// those results reach them separately through NickQueryCallback and UserInfoListener.
		NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLoginSuccess();

		// Push is bound under the same identifier 15 that logout uses to unbind.
		PushMgr.getInstace().appBind(15, String.valueOf(store.getUid()), null);
		AppModel.INSTANCE.setUserSessionActive(true);
	}

	/**
	 * change account's nickname
	 * 
	 * @param nickname
	 * @param isSaveState
	 */
	public void changeNickname(final String nickname, final boolean isSaveState) {
		// Sends the nickname with an empty ticket; on CODE_SUCCESS the nickname is stored and
		// persisted before NickEditCallback observers are told.
		requester.request(new ApiRequester.ResultCallback<Data>() {

			@Override
			public void onResult(Result<Data> result) {
				LogUtil.info(LoginManager.this, "edit nick to %s, result: %b", nickname, result.isSuccess());
				int code = result.getData().getCode();
				if (code == Data.CODE_SUCCESS) {
					store.setNickname(nickname);
					AppModel.INSTANCE.getLoginManager().saveLoginState(isSaveState);
					NotificationCenter.INSTANCE.getObserver(AppCallbacks.NickEditCallback.class).onEditNickSuccess();
				} else {
					// Failure codes map to messages: -2 to the sensitive-word text, -1 to the
					// edit-failure text, any other code to the server-busy text.
					int strId = R.string.server_busy;
					if (code == -2) {
						strId = R.string.nick_has_sensitive_word;
					} else if (code == -1) {
						strId = R.string.edit_nick_failure;
					}
					String msg = getContext().getString(strId);
					NotificationCenter.INSTANCE.getObserver(AppCallbacks.NickEditCallback.class).onEditNickFailure(msg);
				}
			}
		}, new TypeReference<Result<Data>>() {
		}, "registUserNick", "uid", store.getUid(), "ticket", "", "nick", nickname);
	}

	/**
	 * report nickname
	 * 
	 * @param nickname
	 * @param isSaveState
	 */
	public void reportNickname(final String nickname, final boolean isSaveState) {
		// Handles the reply exactly as changeNickname does, but the request goes out under the
		// reportUserNickV2 method name.
		requester.request(new ApiRequester.ResultCallback<Data>() {

			@Override
			public void onResult(Result<Data> result) {
				LogUtil.info(LoginManager.this, "edit nick to %s, result: %b", nickname, result.isSuccess());
				int code = result.getData().getCode();
				if (code == Data.CODE_SUCCESS) {
					store.setNickname(nickname);
					AppModel.INSTANCE.getLoginManager().saveLoginState(isSaveState);
					NotificationCenter.INSTANCE.getObserver(AppCallbacks.NickEditCallback.class).onEditNickSuccess();
				} else {
					int strId = R.string.server_busy;
					if (code == -2) {
						strId = R.string.nick_has_sensitive_word;
					} else if (code == -1) {
						strId = R.string.edit_nick_failure;
					}
					String msg = getContext().getString(strId);
					NotificationCenter.INSTANCE.getObserver(AppCallbacks.NickEditCallback.class).onEditNickFailure(msg);
				}
			}
		}, new TypeReference<Result<Data>>() {
		}, "reportUserNickV2", "uid", store.getUid(), "ticket", "", "nick", nickname);
	}

	/**
	 * old account report phone number
	 * 
	 * @param fullPhoneNumber
	 * @param password
	 */
	public void reportOldUserPhone(String fullPhoneNumber, String password) {
		// Sends a phone number with its new key; ReportCallback observers get success only when
		// the returned code is CODE_SUCCESS.
		requester.request(new ApiRequester.ResultCallback<Data>() {

			@Override
			public void onResult(Result<Data> result) {
				LogUtil.info(LoginManager.this, "report old user phone result: %b", result.isSuccess());
				if (result.getData().getCode() == Data.CODE_SUCCESS) {
					NotificationCenter.INSTANCE.getObserver(ReportCallback.class).onReportSuccess();
				} else {
					NotificationCenter.INSTANCE.getObserver(ReportCallback.class).onReportFail();
				}

			}
		}, new TypeReference<Result<Data>>() {
		}, "reportNewKey", "phone", fullPhoneNumber, "key", password);
	}

	public void fetchUserInfo() {
		// The saved-login flag is read when the request is made and used when the reply is
		// persisted.
		final boolean isSaveState = AppModel.INSTANCE.isSaveLoginState();

		LogUtil.error("11111", String.valueOf(getUserId()));
		requester.request(new ApiRequester.ResultCallback<UserInfoData>() {

			@Override
			public void onResult(Result<UserInfoData> result) {
				LogUtil.info(LoginManager.this, "getUserInfo result: %b", result.isSuccess());

				int code = result.getData().getCode();
				// Profile data is applied only on CODE_SUCCESS with a user object present;
				// UserInfoListener observers are told the outcome either way.
				if (code == Data.CODE_SUCCESS && store != null && result.getData().user != null) {
					List<PlantInfo> list = result.getData().user.plant;
					if (list != null && list.size() > 0) {
						LogUtil.info(LoginManager.this, "plant info size: " + list.size());
						PlantInfo plant = list.get(0);
						if (plant != null) {
							// The plant count is the first entry's successCount plus its
							// plantType; any further entries are ignored.
							store.setPlantCount(plant.successCount + plant.plantType);
						}
					}

					// The server score is divided by ten and rounded half up to one decimal, e.g.
					// 1234 gives 123.4; the BigDecimal step trims float noise left by the
					// division.
					float score = result.getData().user.score / 10.0f;
					BigDecimal b = new BigDecimal(score);
					float roundedScore = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					store.setScore(roundedScore);
					store.save(getContext(), isSaveState);
				}

				NotificationCenter.INSTANCE.getObserver(LoginCallbacks.UserInfoListener.class).onGetUserInfo(code == Data.CODE_SUCCESS);
			}
		}, new TypeReference<Result<UserInfoData>>() {
		}, "getUserInfo", "uid", getUserId());
	}

	public boolean isLoggedIn() {
		return store.isLoggedIn();
	}

	public CharSequence getPassword() {
		return store.getPassword();
	}

	public CharSequence getPhoneText() {
		return store.getAccount();
	}

	public int getLoginType() {
		// A missing store reads as the account login type.
		return store == null ? UserSession.LOGIN_TYPE_ACCOUNT : store.getLoginType();
	}

	/** The account last typed in or registered, kept for the login screen. */
	public String getSavedAccount() {
		return store.getAccount();
	}

	public String getSavedPassword() {
		return store.getPassword();
	}

	public void setCountryCode(String countryCode) {
		store.setCountryCode(countryCode);
		// Persists with the store's own saved-state flag.
		saveLoginState(store.isSaveState());
	}

	/**
	 * A newly registered or verified account: handed to the login screen (getAccount) and kept
	 * with its password as the saved login.
	 */
	public void saveAccount(String account, String password) {
		// setAccount persists once for a non-empty account; the second save also covers the
		// password.
		setAccount(account, store.isSaveState());
		store.setPassword(password);
		saveLoginState(store.isSaveState());
	}

	/** Forgets the handed-over and saved login when the user switches between the two services. */
	public void reset() {
		// Clears both the in-memory account and the stored credentials, then persists the cleared
		// values.
		account = "";
		store.setAccount("");
		store.setPassword("");
		saveLoginState(store.isSaveState());
	}

	public boolean isPasswordLogin() {
		return getLoginType() == UserSession.LOGIN_TYPE_ACCOUNT;
	}

	public void setPasswordLogin(boolean passwordLogin) {
		// Passing false leaves the login type unchanged.
		if (passwordLogin) {
			store.setLoginType(UserSession.LOGIN_TYPE_ACCOUNT);
			saveLoginState(store.isSaveState());
		}
	}

	public String getFullPhoneNumber() {
		// Applies the same rule as the login: a non-empty, non-e-mail number without the stored
		// country code gets it prefixed, e.g. "5551234" with code "86" gives "865551234".
		String number = store.getAccount().toString();
		if (number != null && number.length() > 0 && !matchesPhonePattern(number)) {
			String countryCode = store.getCountryCode();
			if (!number.startsWith(countryCode)) {
				number = countryCode + number;
			}
		}
		return number;
	}

	public CharSequence getNickname() {
		return store.getNickname();
	}

	public long getUserId() {
		// A missing store reads as uid 0, which onAppInit treats as not signed in.
		return store == null ? 0 : store.getUid();
	}

	public float getScore() {
		return store == null ? 0 : store.getScore();
	}

	public int getLevel() {
		float score = getScore();
		// The level is the smallest i with 20·i·(i+4) above the score: score 0 gives 1 (100 > 0),
		// score 150 gives 2 (100 is not above 150, but 240 is); 0 comes back only for a negative
		// score.
		for (int i = 0; i < Integer.MAX_VALUE; ++i) {
			if (i * 20 * (i + 4) > score) {
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	public static int getLevelDrawable(int level) {
		// Levels fall into buckets of ten: up to 10 uses level1, 11 to 20 level2, and so on, with
		// anything above 50 using level6; e.g. level 15 gives level2.
		return level <= 10 ? R.drawable.level1 : level <= 20 ? R.drawable.level2 : level <= 30 ? R.drawable.level3 : level <= 40 ? R.drawable.level4 : level <= 50 ? R.drawable.level5 : R.drawable.level6;
	}

	public static int getLevelSmallDrawable(int level) {
		// Same buckets as getLevelDrawable, using the small variants.
		return level <= 10 ? R.drawable.level1_s : level <= 20 ? R.drawable.level2_s : level <= 30 ? R.drawable.level3_s : level <= 40 ? R.drawable.level4_s : level <= 50 ? R.drawable.level5_s : R.drawable.level6_s;
	}

	/**
	 * 获取指定国家的区号
	 * 
	 * @param countryName
	 * @return
	 */
	public String getCountryCodeFor(String countryName) {
		// Outside the other-locale mode the login library resolves the name; only the other-locale
		// mode uses the local table.
		if (!LocaleUtils.isOtherLocale()) {
			return com.yy.android.independentlogin.LoginManager.INSTANCE.getCountryCode(countryName);
		}
		// The table is filled only while it is empty, so later calls reuse the same entries.
		if (EmptyCheck.isEmpty(countryCodeMap)) {
			countryCodeMap = new HashMap<String, Integer>();
			countryCodeMap.put("Angola", 244);
			countryCodeMap.put("Afghanistan", 93);
			countryCodeMap.put("Albania", 355);
			countryCodeMap.put("Algeria", 213);
			countryCodeMap.put("Andorra", 376);
			countryCodeMap.put("Anguilla", 1264);
			countryCodeMap.put("Antigua and Barbuda", 1268);
			countryCodeMap.put("Argentina", 54);
			countryCodeMap.put("Armenia", 374);
			countryCodeMap.put("Ascension", 247);
			countryCodeMap.put("Australia", 61);
			countryCodeMap.put("Austria", 43);
			countryCodeMap.put("Azerbaijan", 994);
			countryCodeMap.put("Bahamas", 1242);
			countryCodeMap.put("Bahrain", 973);
			countryCodeMap.put("Bangladesh", 880);
			countryCodeMap.put("Barbados", 1246);
			countryCodeMap.put("Belarus", 375);
			countryCodeMap.put("", 32);
			countryCodeMap.put("Belize", 501);
			countryCodeMap.put("Benin", 229);
			countryCodeMap.put("BermudaIs.", 1441);
			countryCodeMap.put("Bolivia", 591);
			countryCodeMap.put("Botswana", 267);
			countryCodeMap.put("Brazil", 55);
			countryCodeMap.put("Brunei", 673);
			countryCodeMap.put("Bulgaria", 359);
			countryCodeMap.put("Burkina-faso", 226);
			countryCodeMap.put("Burma", 95);
			countryCodeMap.put("Burundi", 257);
			countryCodeMap.put("Cameroon", 237);
			countryCodeMap.put("Canada", 1);
			countryCodeMap.put("Cayman Is.", 1345);
			countryCodeMap.put("Central African Republic", 236);
			countryCodeMap.put("Chad", 235);
			countryCodeMap.put("Chile", 56);
			countryCodeMap.put("China", 86);
			countryCodeMap.put("Colombia", 57);
			countryCodeMap.put("Congo", 242);
			countryCodeMap.put("Cook Is.", 682);
			countryCodeMap.put("Costa Rica", 506);
			countryCodeMap.put("Cuba", 53);
			countryCodeMap.put("Cyprus", 357);
			countryCodeMap.put("Czech Republic", 420);
			countryCodeMap.put("Denmark", 45);
			countryCodeMap.put("Djibouti", 253);
			countryCodeMap.put("Dominica Rep.", 1890);
			countryCodeMap.put("Ecuador", 593);
			countryCodeMap.put("Egypt", 20);
			countryCodeMap.put("EISalvador", 503);
			countryCodeMap.put("Estonia", 372);
			countryCodeMap.put("Ethiopia", 251);
			countryCodeMap.put("", 679);
			countryCodeMap.put("Finland", 358);
			countryCodeMap.put("France", 33);
			countryCodeMap.put("French Guiana", 594);
			countryCodeMap.put("Gabon", 241);
			countryCodeMap.put("Gambia", 220);
			countryCodeMap.put("Georgia", 995);
			countryCodeMap.put("Germany", 49);
			countryCodeMap.put("Ghana", 233);
			countryCodeMap.put("Gibraltar", 350);
			countryCodeMap.put("Greece", 30);
			countryCodeMap.put("Grenada", 1809);
			countryCodeMap.put("Guam", 1671);
			countryCodeMap.put("Guatemala", 502);
			countryCodeMap.put("Guinea", 224);
			countryCodeMap.put("", 592);
			countryCodeMap.put("Haiti", 509);
			countryCodeMap.put("Honduras", 504);
			countryCodeMap.put("Hongkong", 852);
			countryCodeMap.put("Hungary", 36);
			countryCodeMap.put("Iceland", 354);
			countryCodeMap.put("India", 91);
			countryCodeMap.put("Indonesia", 62);
			countryCodeMap.put("Iran", 98);
			countryCodeMap.put("", 964);
			countryCodeMap.put("Ireland", 353);
			countryCodeMap.put("", 972);
			countryCodeMap.put("Italy", 39);
			countryCodeMap.put("IvoryCoast", 225);
			countryCodeMap.put("Jamaica", 1876);
			countryCodeMap.put("Japan", 81);
			countryCodeMap.put("Jordan", 962);
			countryCodeMap.put("Kampuchea (Cambodia )", 855);
			countryCodeMap.put("Kazakstan", 327);
			countryCodeMap.put("Kenya", 254);
			countryCodeMap.put("Korea", 82);
			countryCodeMap.put("", 965);
			countryCodeMap.put("", 331);
			countryCodeMap.put("Laos", 856);
			countryCodeMap.put("Latvia", 371);
			countryCodeMap.put("Lebanon", 961);
			countryCodeMap.put("Lesotho", 266);
			countryCodeMap.put("Liberia", 231);
			countryCodeMap.put("Libya", 218);
			countryCodeMap.put("Liechtenstein", 423);
			countryCodeMap.put("Lithuania", 370);
			countryCodeMap.put("Luxembourg", 352);
			countryCodeMap.put("Macao", 853);
			countryCodeMap.put("Madagascar", 261);
			countryCodeMap.put("Malawi", 265);
			countryCodeMap.put("Malaysia", 60);
			countryCodeMap.put("Maldives", 960);
			countryCodeMap.put("Mali", 223);
			countryCodeMap.put("Malta", 356);
			countryCodeMap.put("Mariana Is", 1670);
			countryCodeMap.put("Martinique", 596);
			countryCodeMap.put("Mauritius", 230);
			countryCodeMap.put("Mexico", 52);
			countryCodeMap.put("Moldova, Republic of", 373);
			countryCodeMap.put("Monaco", 377);
			countryCodeMap.put("Mongolia", 976);
			countryCodeMap.put("Montserrat Is", 1664);
			countryCodeMap.put("Morocco", 212);
			countryCodeMap.put("Mozambique", 258);
			countryCodeMap.put("Namibia", 264);
			countryCodeMap.put("Nauru", 674);
			countryCodeMap.put("Nepal", 977);
			countryCodeMap.put("Netheriands Antilles", 599);
			countryCodeMap.put("Netherlands", 31);
			countryCodeMap.put("NewZealand", 64);
			countryCodeMap.put("Nicaragua", 505);
			countryCodeMap.put("Niger", 227);
			countryCodeMap.put("Nigeria", 234);
			countryCodeMap.put("North Korea", 850);
			countryCodeMap.put("Norway", 47);
			countryCodeMap.put("Oman", 968);
			countryCodeMap.put("Pakistan", 92);
			countryCodeMap.put("Panama", 507);
			countryCodeMap.put("Papua New Cuinea", 675);
			countryCodeMap.put("Paraguay", 595);
			countryCodeMap.put("Peru", 51);
			countryCodeMap.put("Philippines", 63);
			countryCodeMap.put("Poland", 48);
			countryCodeMap.put("French Polynesia", 689);
			countryCodeMap.put("Portugal", 351);
			countryCodeMap.put("PuertoRico", 1787);
			countryCodeMap.put("Qatar", 974);
			countryCodeMap.put("Reunion", 262);
			countryCodeMap.put("Romania", 40);
			countryCodeMap.put("Russia", 7);
			countryCodeMap.put("",1758 );
			countryCodeMap.put("Saint Vincent", 1784);
			countryCodeMap.put("Samoa Eastern", 684);
			countryCodeMap.put("Samoa Western", 685);
			countryCodeMap.put("San Marino", 378);
			countryCodeMap.put("Sao Tome and Principe", 239);
			countryCodeMap.put("Saudi Arabia", 966);
			countryCodeMap.put("Senegal", 221);
			countryCodeMap.put("Seychelles", 248);
			countryCodeMap.put("Sierra Leone", 232);
			countryCodeMap.put("Singapore", 65);
			countryCodeMap.put("Slovakia", 421);
			countryCodeMap.put("Slovenia", 386);
			countryCodeMap.put("Solomon Is", 677);
			countryCodeMap.put("Somali", 252);
			countryCodeMap.put("South Africa", 27);
			countryCodeMap.put("Spain", 34);
			countryCodeMap.put("Sri Lanka", 94);
			countryCodeMap.put("St.Lucia", 1758);
			countryCodeMap.put("St.Vincent", 1784);
			countryCodeMap.put("Sudan", 249);
			countryCodeMap.put("Suriname", 597);
			countryCodeMap.put("Swaziland", 268);
			countryCodeMap.put("Sweden", 46);
			countryCodeMap.put("Switzerland", 41);
			countryCodeMap.put("Syria", 963);
			countryCodeMap.put("Taiwan", 886);
			countryCodeMap.put("Tajikstan", 992);
			countryCodeMap.put("Tanzania", 255);
			countryCodeMap.put("Thailand", 66);
			countryCodeMap.put("Togo", 228);
			countryCodeMap.put("Tonga", 676);
			countryCodeMap.put("Trinidad and Tobago", 1809);
			countryCodeMap.put("Tunisia", 216);
			countryCodeMap.put("Turkey", 90);
			countryCodeMap.put("Turkmenistan", 993);
			countryCodeMap.put("Uganda", 256);
			countryCodeMap.put("Ukraine", 380);
			countryCodeMap.put("United Arab Emirates", 971);
			countryCodeMap.put("United Kiongdom", 44);
			countryCodeMap.put("United States of America", 1);
			countryCodeMap.put("Uruguay", 598);
			countryCodeMap.put("Uzbekistan", 233);
			countryCodeMap.put("Venezuela", 58);
			countryCodeMap.put("Vietnam", 84);
			countryCodeMap.put("Yemen", 967);
			countryCodeMap.put("", 381);
			countryCodeMap.put("Zimbabwe", 263);
			countryCodeMap.put("Zaire", 243);
			countryCodeMap.put("Zambia", 260);
		}
		// An unknown name makes get return null, which String.valueOf turns into the text "null".
		return String.valueOf(countryCodeMap.get(countryName));
	}
}
