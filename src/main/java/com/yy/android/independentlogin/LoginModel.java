/*
 * Client-side login model that talks to the account server over HTTP: it registers accounts, runs
 * account, email and SMS queries, sends password-change requests, and performs password and
 * third-party (SNS) login, caching results in SharedPreferences. Most requests sign a JSON payload
 * by taking the SHA-256 hex of "data=<json>&key=<app secret>" and then send appId, sign and data
 * together. Responses are parsed by ParseUtils and passed to dispatchResult. It maps server result
 * codes to local negative error codes, or for "00000" calls the matching typed success callback on
 * the main looper through mainHandler. Password login has two steps: grantAuth gets an auth token
 * and an encrypted session, then handleSessionGrant requests a ticket, decrypts the session fields
 * with DES and saves the grant and account. A server IP list is loaded from prefs when the model
 * is built and refreshed from the configured hosts.
 */
package com.yy.android.independentlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.callback.CheckCallback;
import com.yy.android.independentlogin.callback.GrantCallback;
import com.yy.android.independentlogin.callback.RegisterCallback;
import com.yy.android.independentlogin.callback.SnsLoginCallback;
import com.yy.android.independentlogin.callback.SnsRefreshCallback;
import com.yy.android.independentlogin.callback.UserInfoCallback;
import com.yy.android.independentlogin.model.AccountInfo;
import com.yy.android.independentlogin.model.AuthResult;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.android.independentlogin.model.CheckResult;
import com.yy.android.independentlogin.model.ErrorMessages;
import com.yy.android.independentlogin.model.GrantResult;
import com.yy.android.independentlogin.model.GroupIndex;
import com.yy.android.independentlogin.model.ItemGroup;
import com.yy.android.independentlogin.model.LoginRequestParams;
import com.yy.android.independentlogin.model.RegisterResult;
import com.yy.android.independentlogin.model.SnsLoginErrorResult;
import com.yy.android.independentlogin.model.SnsLoginResult;
import com.yy.android.independentlogin.model.SnsLoginSession;
import com.yy.android.independentlogin.model.UserAvatarProfile;
import com.yy.android.independentlogin.net.AccountStorage;
import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.util.DesCipher;
import com.yy.android.independentlogin.util.LoginUtils;
import com.yy.android.independentlogin.util.ParseUtils;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.android.sharesdk.weixin.WeixinController;
import com.yy.androidlib.util.mime.DataItem;
import com.yy.androidlib.util.mime.DataItem.DataType;
import com.yy.androidlib.util.mime.HttpClient;
import com.yy.androidlib.util.mime.HttpClient.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class LoginModel {
	private static final String LOGIN_LOG_TAG = "LoginModel";
	/**
	 * Prefs key for the last password grant as JSON. getGrantCache reads it, handleSessionGrant
	 * writes it, and verifyLogin blanks it after a "00000" response.
	 */
	private static final String LAST_GRANT_INFO_KEY = "lastlogininfo";
	/**
	 * Prefs key for the last SNS login result as JSON. snsCodeLogin writes it, and
	 * handleSessionGrant blanks it (through the same literal) after a successful ticket.
	 */
	private static final String LAST_SNS_GRANT_INFO_KEY = "SNS_LAST_LOGIN_INFO";
	private Context context;
	/**
	 * Package-visible so the static dispatchResult and handleSessionGrant can post callbacks to
	 * the main thread through a model instance.
	 */
	Handler mainHandler;
	private Random random = new Random(System.currentTimeMillis());
	/**
	 * Map from Chinese country name to dialing code, filled once by the constructor and read only
	 * by getCountryCode.
	 */
	private Map<String, String> countryCodes;

	/**
	 * Holds the newest parsed list; it is replaced only when a parse succeeds, so a failed refresh
	 * leaves the earlier list in place.
	 */
	private GroupIndex ipListInfo = null; // 最新的Ip列表，如果更新失败，仍用到上一次的Ip列表。

	/**
	 * Set by the first host response that parses in refreshIpList, so responses from the other
	 * hosts are ignored for that refresh.
	 */
	private boolean ipListFetched = false;
	/**
	 * Group name passed to GroupIndex.findItems. It starts as "tel" and is replaced by the label
	 * of whichever host answered first.
	 */
	private String ipListType = "tel";

	public LoginModel(Context context) {
		this.context = context;
		this.mainHandler = new Handler(Looper.getMainLooper());
		initCountryInfos();

		// The cached list is applied before any network request, so LoginConfig has addresses even
		// when the refresh below fails or is skipped. It is filtered by "tel" because ipListType
		// has not been updated yet at this point.
		String cachedIpList = getFromPrefs("IP_LIST_INFO");
		if (!TextUtils.isEmpty(cachedIpList)) {
			ipListInfo = parseIpList(cachedIpList);
			LoginConfig.INSTANCE.setIpList(ipListInfo.findItems(ipListType));
		}
		// In test mode only the cached list is used and no refresh is sent.
		if (!LoginConfig.INSTANCE.isTestMode()) {
			refreshIpList();
		}
	}

	/**
	 * Sends one GET per entry of hostLabels, all at once. The map's keys are the URLs to fetch and
	 * its values are the group names to pick from the answer. A null or empty map sends nothing
	 * and keeps the current list.
	 */
	public void refreshIpList() {
		final Map<String, String> hosts = LoginConfig.INSTANCE.hostLabels;
		if (hosts == null || hosts.isEmpty()) {
			return;
		}

		// Reset before the requests go out so that this refresh can accept a first good answer
		// again.
		ipListFetched = false;
		for (Map.Entry<String, String> host : hosts.entrySet()) {
			HttpClient.get(host.getKey(), new ResultListener() {

				@Override
				public void onResult(String url, boolean success,
						int responseCode, String data) {

					// Only the first response that succeeds and also parses is applied. A body
					// that fails to parse leaves the flag false, so another host can still win.
					if (success && !ipListFetched) {
						if (success) {
							// Spaces are removed before parsing and saving, so the saved copy is
							// the same compact text that was parsed.
							String iplist = data.replaceAll(" ", "");
							ipListInfo = parseIpList(iplist);
							if (ipListInfo != null) {
								// The label is looked up by the URL the callback reports. Map.get
								// returns null for a URL string that differs from the requested
								// key.
								ipListType = hosts.get(url);
								LoginConfig.INSTANCE
										.setIpList(ipListInfo
												.findItems(ipListType));
								ipListFetched = true;
								// The text is saved only after a successful parse, so a malformed
								// response never replaces the cached copy that the constructor
								// loads.
								saveToPrefs("IP_LIST_INFO", iplist);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Keys are Chinese display names and values are dialing codes without a plus sign. Several
	 * names share a code; for example 加拿大 and 美国 both map to "1". A name that is put a second time
	 * overwrites its earlier entry with the same value.
	 */
	private void initCountryInfos() {
		countryCodes = new HashMap<String, String>();
		countryCodes.put("安哥拉", "244");
		countryCodes.put("阿富汗", "93");
		countryCodes.put("阿尔巴尼亚", "355");
		countryCodes.put("阿尔及利亚", "213");
		countryCodes.put("安道尔共和国", "376");
		countryCodes.put("安圭拉岛", "1264");
		countryCodes.put("安提瓜和巴布达", "1268");
		countryCodes.put("阿根廷", "54");
		countryCodes.put("亚美尼亚", "374");
		countryCodes.put("阿森松", "247");
		countryCodes.put("澳大利亚", "61");
		countryCodes.put("奥地利", "43");
		countryCodes.put("阿萨拜疆", "994");
		countryCodes.put("巴哈马", "1242");
		countryCodes.put("巴林", "973");
		countryCodes.put("孟加拉国", "880");
		countryCodes.put("巴巴多斯", "1246");
		countryCodes.put("白俄罗斯", "375");
		countryCodes.put("比利时", "32");
		countryCodes.put("伯利兹", "501");
		countryCodes.put("贝宁", "229");
		countryCodes.put("百慕大群岛", "1441");
		countryCodes.put("玻利维亚", "591");
		countryCodes.put("博茨瓦纳", "267");
		countryCodes.put("巴西", "55");
		countryCodes.put("文莱", "673");
		countryCodes.put("保加利亚", "359");
		countryCodes.put("布基纳法索", "226");
		countryCodes.put("缅甸", "95");
		countryCodes.put("布隆迪", "275");
		countryCodes.put("喀麦隆", "237");
		countryCodes.put("加拿大", "1");
		countryCodes.put("开曼群岛", "1345");
		countryCodes.put("中非共和国", "236");
		countryCodes.put("乍得", "235");
		countryCodes.put("智利", "56");
		countryCodes.put("中国", "86");
		countryCodes.put("哥伦比亚", "57");
		countryCodes.put("刚果", "242");
		countryCodes.put("库克群岛", "682");
		countryCodes.put("哥斯达黎加", "506");
		countryCodes.put("古巴", "53");
		countryCodes.put("塞浦路斯", "357");
		countryCodes.put("捷克", "420");
		countryCodes.put("丹麦", "45");
		countryCodes.put("吉布提", "253");
		countryCodes.put("多米尼加共和国", "1890");
		countryCodes.put("厄瓜多尔", "593");
		countryCodes.put("埃及", "20");
		countryCodes.put("萨尔瓦多", "503");
		countryCodes.put("爱沙尼亚", "372");
		countryCodes.put("埃塞俄比亚", "251");
		countryCodes.put("斐济", "679");
		countryCodes.put("芬兰", "358");
		countryCodes.put("法国", "33");
		countryCodes.put("法属圭亚那", "594");
		countryCodes.put("加蓬", "241");
		countryCodes.put("冈比亚", "220");
		countryCodes.put("格鲁吉亚", "995");
		countryCodes.put("德国", "49");
		countryCodes.put("加纳", "233");
		countryCodes.put("直布罗陀", "350");
		countryCodes.put("希腊", "30");
		countryCodes.put("格林纳达", "1809");
		countryCodes.put("关岛", "1671");
		countryCodes.put("危地马拉", "502");
		countryCodes.put("几内亚", "224");
		countryCodes.put("圭亚那", "592");
		countryCodes.put("海地", "509");
		countryCodes.put("洪都拉斯", "504");
		countryCodes.put("香港", "852");
		countryCodes.put("匈牙利", "36");
		countryCodes.put("冰岛", "354");
		countryCodes.put("印度", "91");
		countryCodes.put("印度尼西亚", "62");
		countryCodes.put("伊朗", "98");
		countryCodes.put("伊拉克", "964");
		countryCodes.put("爱尔兰", "353");
		countryCodes.put("以色列", "972");
		countryCodes.put("意大利", "39");
		countryCodes.put("科特迪瓦", "225");
		countryCodes.put("牙买加", "1876");
		countryCodes.put("日本", "81");
		countryCodes.put("约旦", "962");
		countryCodes.put("柬埔寨", "855");
		countryCodes.put("哈萨克斯坦", "327");
		countryCodes.put("肯尼亚", "254");
		countryCodes.put("韩国", "82");
		countryCodes.put("科威特", "965");
		countryCodes.put("吉尔吉斯坦", "331");
		countryCodes.put("老挝", "856");
		countryCodes.put("拉脱维亚", "371");
		countryCodes.put("黎巴嫩", "961");
		countryCodes.put("莱索托", "266");
		countryCodes.put("利比里亚", "231");
		countryCodes.put("利比亚", "218");
		countryCodes.put("列支敦士登", "423");
		countryCodes.put("立陶宛", "370");
		countryCodes.put("卢森堡", "352");
		countryCodes.put("澳门", "853");
		countryCodes.put("马达加斯加", "261");
		countryCodes.put("马拉维", "265");
		countryCodes.put("马来西亚", "60");
		countryCodes.put("马尔代夫", "960");
		countryCodes.put("马里", "223");
		countryCodes.put("马耳他", "365");
		countryCodes.put("马里亚纳群岛", "1670");
		countryCodes.put("马提尼亚", "596");
		countryCodes.put("毛里求斯", "230");
		countryCodes.put("墨西哥", "52");
		countryCodes.put("摩尔多瓦", "373");
		countryCodes.put("摩纳哥", "377");
		countryCodes.put("蒙古", "976");
		countryCodes.put("蒙特塞拉特岛", "1664");
		countryCodes.put("摩洛哥", "212");
		countryCodes.put("莫桑比亚", "258");
		countryCodes.put("纳米比亚", "264");
		countryCodes.put("瑙鲁", "672");
		countryCodes.put("尼泊尔", "977");
		countryCodes.put("荷属安的列斯", "599");
		countryCodes.put("荷兰", "31");
		countryCodes.put("新西兰", "64");
		countryCodes.put("尼加拉瓜", "505");
		countryCodes.put("尼日尔", "227");
		countryCodes.put("尼日利亚", "234");
		countryCodes.put("朝鲜", "850");
		countryCodes.put("挪威", "47");
		countryCodes.put("阿曼", "968");
		countryCodes.put("巴基斯坦", "92");
		countryCodes.put("巴拿马", "507");
		countryCodes.put("巴布亚新几内亚", "675");
		countryCodes.put("巴拉圭", "595");
		countryCodes.put("秘鲁", "51");
		countryCodes.put("菲律宾", "63");
		countryCodes.put("波兰", "48");
		countryCodes.put("法属玻里尼西亚", "689");
		countryCodes.put("葡萄牙", "351");
		countryCodes.put("波多黎各", "1787");
		countryCodes.put("卡塔尔", "974");
		countryCodes.put("留尼旺", "262");
		countryCodes.put("罗马尼亚", "40");
		countryCodes.put("俄罗斯", "7");
		countryCodes.put("圣卢西亚", "1758");
		countryCodes.put("圣文森特岛", "1784");
		countryCodes.put("东萨摩亚（美）", "684");
		countryCodes.put("西萨摩亚", "685");
		countryCodes.put("圣马力诺", "378");
		countryCodes.put("圣多美和普林西比", "239");
		countryCodes.put("沙特阿拉伯", "966");
		countryCodes.put("塞内加尔", "221");
		countryCodes.put("塞舌尔", "248");
		countryCodes.put("塞拉利昂", "232");
		countryCodes.put("新加坡", "65");
		countryCodes.put("斯洛伐克", "421");
		countryCodes.put("斯洛文尼亚", "386");
		countryCodes.put("所罗门群岛", "677");
		countryCodes.put("索马里", "252");
		countryCodes.put("南非", "27");
		countryCodes.put("西班牙", "34");
		countryCodes.put("斯里兰卡", "94");
		countryCodes.put("圣卢西亚", "1758");
		countryCodes.put("圣文森特", "1784");
		countryCodes.put("苏丹", "249");
		countryCodes.put("苏里南", "597");
		countryCodes.put("斯威士兰", "268");
		countryCodes.put("瑞典", "46");
		countryCodes.put("瑞士", "41");
		countryCodes.put("叙利亚", "963");
		countryCodes.put("台湾省", "886");
		countryCodes.put("塔吉克斯坦", "992");
		countryCodes.put("坦桑尼亚", "255");
		countryCodes.put("泰国", "66");
		countryCodes.put("多哥", "228");
		countryCodes.put("汤加", "676");
		countryCodes.put("特立尼达和多巴哥", "1809");
		countryCodes.put("突尼斯", "216");
		countryCodes.put("土耳其", "90");
		countryCodes.put("土库曼斯坦", "993");
		countryCodes.put("乌干达", "256");
		countryCodes.put("乌克兰", "380");
		countryCodes.put("阿拉伯联合酋长国", "971");
		countryCodes.put("英国", "44");
		countryCodes.put("美国", "1");
		countryCodes.put("乌拉圭", "598");
		countryCodes.put("乌兹别克斯坦", "233");
		countryCodes.put("委内瑞拉", "58");
		countryCodes.put("越南", "84");
		countryCodes.put("也门", "967");
		countryCodes.put("南斯拉夫", "381");
		countryCodes.put("津巴布韦", "263");
		countryCodes.put("扎伊尔", "243");
		countryCodes.put("赞比亚", "260");
	}

	/**
	 * Expects {"lastUpdateTime": n, "addresses": [{"type": name, "ips": [..]}, ..]}. Empty input,
	 * or any JSONException (including an addresses element that is not an object), returns null.
	 * Missing optional parts are tolerated: optLong yields 0, missing addresses leave the groups
	 * unset, and a group without ips gets no items.
	 */
	private static GroupIndex parseIpList(String ipContent) {
		GroupIndex groupIndex = null;

		if (!TextUtils.isEmpty(ipContent)) {
			try {
				JSONObject ipContentObj = new JSONObject(ipContent);
				groupIndex = new GroupIndex();

				long updateTime = ipContentObj.optLong("lastUpdateTime");
				JSONArray groupArray = ipContentObj.optJSONArray("addresses");

				groupIndex.setVersion(updateTime);
				if (groupArray != null) {
					int n = groupArray.length();
					List<ItemGroup> groups = new ArrayList<ItemGroup>();
					for (int i = 0; i < n; ++i) {
						ItemGroup group = new ItemGroup();
						JSONObject groupObj = groupArray.getJSONObject(i);
						group.setName(groupObj.optString("type"));

						JSONArray ipsArray = groupObj.optJSONArray("ips");
						if (ipsArray != null) {
							int ipN = ipsArray.length();
							List<String> ips = new ArrayList<String>();
							for (int ii = 0; ii < ipN; ++ii) {
								ips.add(ipsArray.optString(ii));
							}
							group.setItems(ips);
						}
						groups.add(group);
					}
					groupIndex.setGroups(groups);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				groupIndex = null;
			}
		}

		return groupIndex;
	}

	/**
	 * Builds the register payload with LoginUtils, signs it as "data=<payload>&key=<secret>"
	 * hashed with SHA-256 hex, and posts appId, sign and data as form fields. With no register URL
	 * configured it fails with -10083 and sends nothing. A transport failure gives -10106.
	 */
	public void registerV2(final String account, final int accountType,
			final String password, final String countryCode, final String authCode,

			final UserAvatarProfile portraitProfile,

			final RegisterCallback callback) {
		String postUrl = LoginConfig.INSTANCE.getRegisterUrl();
		Logger.info(LOGIN_LOG_TAG, " postUrl = %s", postUrl);
		if (TextUtils.isEmpty(postUrl)) {
			notifyFailure(-10083, (BaseCallback) callback);
		} else {

			String data = LoginUtils.buildLoginRequest(account, accountType,
					password, countryCode, authCode, portraitProfile);
			String pack = String
					.format("data=%s&key=%s", data,
							LoginConfig.INSTANCE.getAppSecret());
			String sign = LoginUtils.sha256Hex(pack);

			String appId = LoginConfig.INSTANCE.getAppId();

			List<DataItem> postItems = new ArrayList<DataItem>();
			postItems.add(new DataItem(DataType.String,
					"appId", appId));
			postItems.add(new DataItem(DataType.String,
					"sign", sign));
			postItems.add(new DataItem(DataType.String,
					"data", data));

			HttpClient.post(postUrl, postItems, new ResultListener() {

				@Override
				public void onResult(String requestUrl, boolean success,
						int responseCode, String result) {
					if (success) {
						Logger.info(LOGIN_LOG_TAG,
								"  registerV2 update result = %s ", result);
						RegisterResult registerResult = ParseUtils
								.parseRegisterResult(result, password);

						// Same hashing rule as in handleSessionGrant: a password that isHexString
						// accepts is kept as is, otherwise it is SHA-256 hex hashed twice. Stored
						// and registered hashes therefore match for the same input.
						String passwordHash;
						if (!LoginUtils.isHexString(password)) {
							passwordHash = LoginUtils.sha256Hex(LoginUtils
									.sha256Hex(password));
						} else {
							passwordHash = password;
						}
						// The hash and account name are attached before dispatch, so a
						// RegisterCallback gets them together with the parsed server fields.
						registerResult.passwordHash = passwordHash;
						registerResult.accountName = account;
						dispatchResult(LoginModel.this, registerResult,
								callback);
					} else {
						notifyFailure(-10106, (BaseCallback) callback);
					}
				}
			});

		}

	}

	/**
	 * 覆盖错误码到业务层去
	 */
	public static void dispatchResult(LoginModel model,
			final BaseResult result, final BaseCallback callback) {
		// Turns the server's string result code into a callback outcome. Listed codes map to fixed
		// negative local codes; for example "20101" gives onFail(-10086, ...). "00000" posts the
		// typed success. Any other all-digit code is passed through as its own int: "30000" with
		// description d stores d under "30000" in ErrorMessages.messages, then fails with 30000.
		if (callback == null) {
			model.notifyFailure(-10106, callback);
		} else if (result == null) {
			model.notifyFailure(-10087, callback);
		} else {
			// A missing or empty code is reported like a null result, -10087.
			if (TextUtils.isEmpty(result.getResultCode())) {
				model.notifyFailure(-10087, callback);
			} else if (result.getResultCode().equals("20101")) {
				model.notifyFailure(-10086, callback);
			} else if (result.getResultCode().equals("20102")) {
				model.notifyFailure(-10089, callback);
			} else if (result.getResultCode().equals("99999")) {
				model.notifyFailure(-10088, callback);
			} else if (result.getResultCode().equals("20001")) {
				model.notifyFailure(-10091, callback);
			} else if (result.getResultCode().equals("20002")) {
				model.notifyFailure(-10092, callback);
			} else if (result.getResultCode().equals("20003")) {
				model.notifyFailure(-10093, callback);
			} else if (result.getResultCode().equals("20004")) {
				model.notifyFailure(-10094, callback);
			} else if (result.getResultCode().equals("20005")) {
				model.notifyFailure(-10095, callback);
			} else if (result.getResultCode().equals("20006")) {
				model.notifyFailure(-10096, callback);
			} else if (result.getResultCode().equals("20008")) {
				model.notifyFailure(-10103, callback);
			} else if (result.getResultCode().equals("20007")) {
				model.notifyFailure(-10097, callback);
			} else if (result.getResultCode().equals("20201")) {
				model.notifyFailure(-10098, callback);
			} else if (result.getResultCode().equals("00000")) {

				// Success is delivered on the main thread. The branch is chosen by the callback's
				// type in this order, so a callback that implements several interfaces gets the
				// first match. The result must be the matching subclass, or the cast throws
				// ClassCastException.
				model.mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callback instanceof CheckCallback) {
							((CheckCallback) callback)
									.onCheckSuc((CheckResult) result);
						} else if (callback instanceof UserInfoCallback) {

							UserInfoCallback infoCallback = (UserInfoCallback) callback;
							infoCallback.onUserInfoAck((SnsLoginErrorResult) result);
						} else if (callback instanceof RegisterCallback) {
							RegisterCallback registerCallback = (RegisterCallback) callback;
							RegisterResult registerResult = (RegisterResult) result;
							registerCallback.onRegisterSuc(registerResult);
						} else if (callback instanceof SnsRefreshCallback) {
							((SnsRefreshCallback) callback)
									.onSnsRefreshSuc((SnsLoginSession) result);
						} else if (callback instanceof SnsLoginCallback) {
							SnsLoginCallback loginCallback = (SnsLoginCallback) callback;
							loginCallback.onSnsLoginSuc((SnsLoginResult) result);
						} else if (callback instanceof GrantCallback) {
							GrantCallback grantCallback = (GrantCallback) callback;
							grantCallback.onGrantSuc((GrantResult) result);
						} else {
							// Callbacks that match none of the typed interfaces get the generic
							// onSuc with the untyped result.
							callback.onSuc(result);
						}

					}

				});

			} else if (result.getResultCode().equals("20202")) {
				model.notifyFailure(-10100, callback);
			} else if (result.getResultCode().equals("20401")) {
				model.notifyFailure(-10109, callback);
			} else if (result.getResultCode().equals("20203")) {
				model.notifyFailure(-10117, callback);
			} else if (result.getResultCode().equals("20204")) {
				model.notifyFailure(-10118, callback);
			} else if (result.getResultCode().equals("20301")) {
				model.notifyFailure(-10101, callback);
			} else if (result.getResultCode().equals("20302")) {
				model.notifyFailure(-10102, callback);
			} else if (result.getResultCode().equals("20402")) {
				model.notifyFailure(-10110, callback);
			} else if (result.getResultCode().equals("20403")) {
				model.notifyFailure(-10111, callback);
			} else if (result.getResultCode().equals("20404")) {
				model.notifyFailure(-10112, callback);
			} else if (result.getResultCode().equals("20405")) {
				model.notifyFailure(-10119, callback);
			} else if (result.getResultCode().equals("20501")) {
				model.notifyFailure(-10120, callback);
			} else if (result.getResultCode().equals("20502")) {
				model.notifyFailure(-10121, callback);
			} else if (result.getResultCode().equals("20009")) {
				model.notifyFailure(-10108, callback);
			} else {
				// Only digit strings can become an int error code; anything else becomes -10085. A
				// digit string beyond int range would make parseInt throw NumberFormatException.
				if (result.getResultCode().matches("\\d+")) {
					int resultCodeVal = Integer.parseInt(result.getResultCode());
					ErrorMessages.messages.put(result.getResultCode(),
							result.getResultDesc());
					model.notifyFailure(resultCodeVal, callback);
				} else {
					model.notifyFailure(-10085, callback);
				}

			}
		}
	}

	/**
	 * Signed GET. The JSON payload is signed as in registerV2, then appId, sign and payload are
	 * URL-encoded and substituted, in that order, into the three %s of the configured check URL.
	 * For account "a" and type 1 the payload is {"account":"a","account_type":"1"}, because the
	 * int is formatted with %s inside quotes.
	 */
	public void queryAccount(String account, int accountType,
			final BaseCallback callback) {
		String url = "";
		if (!TextUtils.isEmpty(account)) {
			String tempData = String.format(
					"{\"account\":\"%s\",\"account_type\":\"%s\"}", account,
					accountType);

			String data = String.format("data=%s&key=%s", tempData,
					LoginConfig.INSTANCE.getAppSecret());
			String sign = LoginUtils.sha256Hex(data);
			String urlSign = LoginUtils.urlEncode(sign);

			String appId = LoginUtils
					.urlEncode(LoginConfig.INSTANCE.getAppId());
			String urlData = LoginUtils.urlEncode(tempData);
			String aurl = LoginConfig.INSTANCE.getRegisterCheckUrl();
			url = String.format(aurl, appId, urlSign, urlData);
		}
		// An empty account leaves url empty, so the request is not sent and -10083 is reported.
		if (TextUtils.isEmpty(url)) {

			notifyFailure(-10083, callback);

		} else {
			HttpClient.get(url, new ResultListener() {

				@Override
				public void onResult(String requestUrl, boolean downloadSuc,
						int responseCode, String result) {
					if (downloadSuc) {
						Logger.info(LOGIN_LOG_TAG, " result = %s ", result);
						BaseResult baseResult = ParseUtils
								.parseBaseResult(result);
						dispatchResult(LoginModel.this, baseResult, callback);
					} else {
						// A transport failure goes through dispatchResult with a null result, so
						// the caller sees -10087, not the -10106 that queryEmail reports.
						dispatchResult(LoginModel.this, null, callback);
					}
				}
			});
		}
	}

	/**
	 * Same signing and URL scheme as queryAccount, using the email payload and the configured
	 * email URL. An empty email gives -10083 without a request, and a transport failure gives
	 * -10106.
	 */
	public void queryEmail(String email, final BaseCallback callback) {
		String url = "";
		if (!TextUtils.isEmpty(email)) {
			String tempData = String.format("{\"email\":\"%s\"}", email);

			String data = String.format("data=%s&key=%s", tempData,
					LoginConfig.INSTANCE.getAppSecret());
			String sign = LoginUtils.sha256Hex(data);
			String urlSign = LoginUtils.urlEncode(sign);

			String appId = LoginUtils
					.urlEncode(LoginConfig.INSTANCE.getAppId());
			String urlData = LoginUtils.urlEncode(tempData);
			String aurl = LoginConfig.INSTANCE.getSecEmailUrl();
			url = String.format(aurl, appId, urlSign, urlData);
		}
		if (TextUtils.isEmpty(url)) {

			notifyFailure(-10083, callback);

		} else {
			HttpClient.get(url, new ResultListener() {

				@Override
				public void onResult(String requestUrl, boolean downloadSuc,
						int responseCode, String result) {
					if (downloadSuc) {
						Logger.info(LOGIN_LOG_TAG, " result = %s ", result);
						BaseResult baseResult = ParseUtils
								.parseBaseResult(result);
						dispatchResult(LoginModel.this, baseResult, callback);
					} else {
						notifyFailure(-10106, callback);
					}
				}

			});
		}
	}

	/**
	 * Same signing and URL scheme as queryAccount. oper_type is sent as a quoted string, and a
	 * transport failure gives -10090.
	 */
	public void smsGet(String mobile, int operType, final BaseCallback callback) {
		String url = "";
		if (!TextUtils.isEmpty(mobile)) {
			String tempData = String.format(
					"{\"mobile\":\"%s\",\"oper_type\":\"%s\"}", mobile,
					operType);

			String data = String.format("data=%s&key=%s", tempData,
					LoginConfig.INSTANCE.getAppSecret());
			String sign = LoginUtils.sha256Hex(data);
			String urlSign = LoginUtils.urlEncode(sign);

			String appId = LoginUtils
					.urlEncode(LoginConfig.INSTANCE.getAppId());
			String urlData = LoginUtils.urlEncode(tempData);
			String aurl = LoginConfig.INSTANCE.getSmsGetUrl();
			url = String.format(aurl, appId, urlSign, urlData);
		}
		if (TextUtils.isEmpty(url)) {

			notifyFailure(-10083, callback);

		} else {
			HttpClient.get(url, new ResultListener() {

				@Override
				public void onResult(String requestUrl, boolean downloadSuc, int responseCode, String result) {
					if (downloadSuc) {
						Logger.info("LoginModel", " Result = %s ", new Object[]{result});
						BaseResult baseResult = ParseUtils.parseBaseResult(result);
						LoginModel.dispatchResult(LoginModel.this, baseResult, callback);
					} else {
						notifyFailure(-10090, callback);
					}

				}
			});
		}
	}

	/**
	 * Like smsGet with sms_code added. Only mobile is checked for emptiness. The body is parsed as
	 * a CheckResult so that dispatchResult's CheckCallback branch can cast it.
	 */
	public void smsCheck(String mobile, int operType, String smsCode,
			final CheckCallback callback) {
		String url = "";
		if (!TextUtils.isEmpty(mobile)) {
			String tempData = String.format(
					"{\"mobile\":\"%s\",\"oper_type\":\"%s\",\"sms_code\":\"%s\"}",
					mobile, operType, smsCode);

			String data = String.format("data=%s&key=%s", tempData,
					LoginConfig.INSTANCE.getAppSecret());
			String sign = LoginUtils.sha256Hex(data);
			String urlSign = LoginUtils.urlEncode(sign);

			String appId = LoginUtils
					.urlEncode(LoginConfig.INSTANCE.getAppId());
			String urlData = LoginUtils.urlEncode(tempData);
			String aurl = LoginConfig.INSTANCE.getSmsCheckUrl();
			url = String.format(aurl, appId, urlSign, urlData);
		}
		if (TextUtils.isEmpty(url)) {

			notifyFailure(-10083, callback);

		} else {
			HttpClient.get(url, new ResultListener() {

				@Override
				public void onResult(String requestUrl, boolean downloadSuc, int responseCode, String result) {
					if (downloadSuc) {
						Logger.info("LoginModel", " result = %s ", new Object[]{result});
						CheckResult ret = ParseUtils.parseCheckResult(result);
						LoginModel.dispatchResult(LoginModel.this, ret, callback);
					} else {
						notifyFailure(-10090, callback);
					}
				}
			});
		}
	}

	/**
	 * 上次登录保存的授权, 账号不同时为 null
	 */
	public GrantResult getGrantCache(String account) {
		String lastGrant = getFromPrefs(LAST_GRANT_INFO_KEY);
		if (TextUtils.isEmpty(lastGrant)) {
			return null;
		}
		GrantResult grantResult = new GrantResult();
		grantResult.fromJson(lastGrant);
		// A null account, or a grant saved for another account, returns null just as a missing or
		// blanked entry does.
		if (account == null || !account.equals(grantResult.getAccount())) {
			return null;
		}
		return grantResult;
	}

	/**
	 * 第三方授权, 授权成功后用 code 或 access token 登录
	 */
	public void doThirdPartyLogin(Activity activity,
			final LoginRequestParams params, final SnsLoginCallback callback) {
		// openSource chooses the share SDK id and the listener. 3 uses SDK 5 and asks for an
		// authorization code; 1, 2 and -4 use SDKs 2, 6 and 7 and take the access token. Any other
		// value fails with -10127 before the SDK is touched. On success every listener fills
		// params and hands them, with the same callback, to LoginManager.loginThirdParty. A cancel
		// reports -10126.
		int sdkId;
		AuthListener authListener;
		if (params.getOpenSource() == 3) {
			sdkId = 5;
			authListener = new AuthListener() {

				@Override
				public void onCompleteSuc(TokenInfo response, UserInfo platform, String extra) {
					Logger.error("LoginModel", " weixin suc");
					// Code and access token are exclusive on params. Each branch sets one and
					// clears the other, so no value from an earlier attempt stays on the shared
					// params object.
					params.setCode(response.getCode());
					params.setAccessToken(null);
					LoginManager.INSTANCE.loginThirdParty(params, callback);
				}

				@Override
				public void onFail(int errorCode) {
					Logger.error("LoginModel", " weixin onfail ");
					callback.onFail(errorCode, ErrorMessages.getErrorMessage(errorCode));
				}

				@Override
				public void onCancel() {
					Logger.error("LoginModel", " weixin onCancel ");
					callback.onFail(-10126, ErrorMessages.getErrorMessage(-10126));
				}

				@Override
				public boolean isGetCode() {
					return true;
				}
			};
		} else if (params.getOpenSource() == 1) {
			sdkId = 2;
			authListener = new AuthListener() {

				@Override
				public void onCompleteSuc(TokenInfo result, UserInfo platform, String sina) {
					Logger.info("LoginModel", " Weibo V1 success ");
					params.setCode((String) null);
					params.setAccessToken(result.getAccess());
					LoginManager.INSTANCE.loginThirdParty(params, callback);
				}

				@Override
				public void onFail(int errorCode) {
					Logger.info("LoginModel", " Weibo V1  onFail ,errorCode = %s", new Object[]{Integer.valueOf(errorCode)});
					callback.onFail(errorCode, ErrorMessages.getErrorMessage(errorCode));
				}

				@Override
				public void onCancel() {
					Logger.info("LoginModel", " Weibo V1  onCancel ");
					callback.onFail(-10126, ErrorMessages.getErrorMessage(-10126));
				}

				@Override
				public boolean isGetCode() {
					return false;
				}
			};
		} else if (params.getOpenSource() == 2) {
			sdkId = 6;
			authListener = new AuthListener() {

				@Override
				public void onCompleteSuc(TokenInfo result, UserInfo platform, String qq) {
					Logger.info("LoginModel", " QQ Login success ");
					params.setCode((String) null);
					params.setAccessToken(result.getAccess());
					LoginManager.INSTANCE.loginThirdParty(params, callback);
				}

				@Override
				public void onFail(int errorCode) {
					Logger.info("LoginModel", " QQ Login onFail ,errorCode = %s", new Object[]{Integer.valueOf(errorCode)});
					callback.onFail(errorCode, ErrorMessages.getErrorMessage(errorCode));
				}

				@Override
				public void onCancel() {
					Logger.info("LoginModel", " QQ Login onCancel ");
					callback.onFail(-10126, ErrorMessages.getErrorMessage(-10126));
				}

				@Override
				public boolean isGetCode() {
					return false;
				}
			};
		} else if (params.getOpenSource() == -4) {
			sdkId = 7;
			authListener = new AuthListener() {

				@Override
				public void onCompleteSuc(TokenInfo result, UserInfo platform, String sina) {
					Logger.info("LoginModel", " weiboSsoLogin success ");
					// This branch sets snsType to 1 before the login, so the request is made with
					// type 1 although openSource is -4.
					params.setSnsType(1);
					params.setCode((String) null);
					params.setAccessToken(result.getAccess());
					LoginManager.INSTANCE.loginThirdParty(params, callback);
				}

				@Override
				public void onFail(int errorCode) {
					Logger.info("LoginModel", " weiboSsoLogin onFail ,errorCode = %s", new Object[]{Integer.valueOf(errorCode)});
					callback.onFail(errorCode, ErrorMessages.getErrorMessage(errorCode));
				}

				@Override
				public void onCancel() {
					Logger.info("LoginModel", "weiboSsoLogin onCancel ");
					callback.onFail(-10126, ErrorMessages.getErrorMessage(-10126));
				}

				@Override
				public boolean isGetCode() {
					return false;
				}
			};
		} else {
			notifyFailure(-10127, callback);
			return;
		}
		// The SDK gets the caller's open key, open id and session key before authorize. The
		// listener above runs later, when the SDK reports back.
		ShareSdk.INSTANCE.setShareData(sdkId, params.getOpenKey(),
				params.getOpenId(), params.getSessionKey(), null);
		ShareSdk.INSTANCE.authorize(sdkId, activity, authListener);
	}

	/**
	 * First step of password login: GET the auth URL. On "00000" the response goes to
	 * handleSessionGrant with the password as the grant secret. Any other code is mapped by
	 * dispatchResult, and a transport failure gives -10090.
	 */
	public void grantAuth(final String account, final String password,
			final GrantCallback callback) {
		String url = LoginUtils.buildAuthRequest(account, password, false);
		LoginUtils.buildAuthRequest(account, password, true);
		Logger.info(LOGIN_LOG_TAG, " auth url = %s", url);

		if (TextUtils.isEmpty(url)) {
			notifyFailure(-10083, callback);
		} else {
			HttpClient.get(url, new ResultListener() {

				@Override
				public void onResult(String requestUrl, boolean downloadSuc,
						int responseCode, String result) {
					if (downloadSuc) {
						Logger.info(LOGIN_LOG_TAG, " result = %s ", result);
						AuthResult authResult = ParseUtils
								.parseAuthResult(result);
						String resultCode = authResult.getResultCode();
						if ("00000".equals(resultCode)) {
							handleSessionGrant(LoginModel.this, authResult,
									account, password, callback);
						} else {
							dispatchResult(LoginModel.this, authResult,
									callback);
						}
					} else {
						notifyFailure(-10090, callback);
					}
				}
			});
		}
	}

	/**
	 * Sends the same request as grantAuth but stops after the first step. On "00000" it calls
	 * onGrantSuc(null) straight from the HTTP result callback, not through mainHandler, and
	 * fetches no ticket and saves nothing.
	 */
	public void checkGrant(final String account, final String password,
			final GrantCallback callback) {
		String url = LoginUtils.buildAuthRequest(account, password, false);
		LoginUtils.buildAuthRequest(account, password, true);
		Logger.info(LOGIN_LOG_TAG, " auth url = %s", url);

		if (TextUtils.isEmpty(url)) {
			notifyFailure(-10083, callback);
		} else {
			HttpClient.get(url, new ResultListener() {

				@Override
				public void onResult(String requestUrl, boolean downloadSuc,
						int responseCode, String result) {
					if (downloadSuc) {
						Logger.info(LOGIN_LOG_TAG, " result = %s ", result);
						AuthResult authResult = ParseUtils
								.parseAuthResult(result);
						String resultCode = authResult.getResultCode();

						if ("00000".equals(resultCode)) {
							callback.onGrantSuc(null);
						} else {
							dispatchResult(LoginModel.this, authResult,
									callback);
						}
					} else {
						notifyFailure(-10090, callback);
					}
				}
			});
		}
	}

	/**
	 * Sends the request built by LoginUtils.buildChangePasswordRequest. On "00000" the cached
	 * grant is blanked, so getGrantCache returns null until the next successful password login. A
	 * URL that cannot be built gives -10083, and a transport failure gives -10106.
	 */
	public void verifyLogin(String account, String authCode,
			String oldPassword, String newPassword, final int modType,
			final BaseCallback callback) {
		String passwordUrl = LoginUtils.buildChangePasswordRequest(account,
				authCode, oldPassword, newPassword, modType);
		if (TextUtils.isEmpty(passwordUrl)) {
			notifyFailure(-10083, callback);
		} else {
			HttpClient.get(passwordUrl, new ResultListener() {

				@Override
				public void onResult(String requestUrl, boolean downloadSuc,
						int responseCode, String result) {
					if (downloadSuc) {
						Logger.info(LOGIN_LOG_TAG, " result = %s ", result);
						BaseResult baseResult = ParseUtils
								.parseBaseResult(result);
						if (baseResult != null
								&& "00000".equals(baseResult.getResultCode())) {
							saveToPrefs(LAST_GRANT_INFO_KEY, "");
						}
						dispatchResult(LoginModel.this, baseResult, callback);
					} else {
						notifyFailure(-10106, callback);
					}
				}

			});
		}
	}

	/**
	 * 请求sns登录.
	 */
	public void snsCodeLogin(final LoginRequestParams params,
			final SnsLoginCallback callback) {
		// Exchanges the request params for an SNS session. On "00000" the returned session is
		// decrypted, and the result is cached and pushed to the share SDK before onSnsLoginSuc.
		// Other codes go through dispatchResult, and a transport failure gives -10106.
		String url = LoginUtils.buildSnsLoginRequest(params);
		Logger.info(LOGIN_LOG_TAG, " url = %s", url);
		if (TextUtils.isEmpty(url)) {
			notifyFailure(-10083, callback);
		} else {
			HttpClient.get(url, new ResultListener() {

				@Override
				public void onResult(String requestUrl, boolean downloadSuc,
						int responseCode, String result) {
					if (downloadSuc) {
						Logger.error(LOGIN_LOG_TAG,
								"  sns code Login query result = %s ", result);
						SnsLoginResult snsResult = ParseUtils
								.parseSnsLoginResult(result);
						// The open id sent in the request is the secret for decrypting the
						// returned session, hashed once inside decodeSnsSessionInfo.
						String grantSecret = params.getOpenId();
						if (snsResult != null
								&& snsResult.getResultCode().equals("00000")) {
							snsResult = decodeSnsSessionInfo(snsResult,
									grantSecret);
							// The caller's openSource overwrites snsType, so the cached and
							// returned results carry it.
							snsResult.setSnsType(params.getOpenSource());
							// Caching happens only when an access token is present, for example
							// after a session that decrypted to at least five fields. Without one
							// the result still reaches onSnsLoginSuc but is not cached or given to
							// the SDK.
							if (!TextUtils
									.isEmpty(snsResult.getAccessToken())) {
								LoginInfo.getInstance().setSnsResult(snsResult);
								// 替换微信的TGT!!
								WeixinController controller = (WeixinController) ShareSdk.INSTANCE
										.getController(5);
								if (controller != null) {
									// Pushes the token and open id from the session into the SDK
									// controller with id 5, the one doThirdPartyLogin uses for
									// openSource 3, when that controller exists.
									controller.saveAuthToken(
											snsResult.getAccessToken(),
											snsResult.getOpenId());
								}
								saveToPrefs(LAST_SNS_GRANT_INFO_KEY,
										snsResult.toJson());
							}
							// Called directly from the HTTP result callback, while the failure
							// paths post through notifyFailure.
							callback.onSnsLoginSuc(snsResult);
						} else {
							dispatchResult(LoginModel.this, snsResult,
									callback);
						}

					} else {
						notifyFailure(-10106, callback);
					}
				}
			});
		}
	}

	/**
	 * Posts onFail with the ErrorMessages text to the main looper. The callback must be non-null;
	 * it is dereferenced only when the Runnable runs on the main thread.
	 */
	void notifyFailure(final int errorCode, final BaseCallback callback) {

		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				String message = ErrorMessages.getErrorMessage(errorCode);
				callback.onFail(errorCode, message);
			}

		});
	}

	/**
	 * DES-decrypts the auth response's as-session and returns its third comma-separated field. The
	 * key is the grant secret used as is when isHexString accepts it, otherwise its double SHA-256
	 * hex, the same rule as the stored password hash. For plaintext "t,60,abc" it returns "abc". A
	 * null result, empty session, decrypt failure or fewer than three fields returns an empty
	 * string.
	 */
	private static String parseSessionKey(AuthResult result, String grantSecret) {
		String sessionKey = "";

		if (result == null || TextUtils.isEmpty(result.getAsSession())) {
			return sessionKey;
		}

		String desKey;
		if (!LoginUtils.isHexString(grantSecret)) {
			desKey = LoginUtils.sha256Hex(LoginUtils.sha256Hex(grantSecret));
		} else {
			desKey = grantSecret;
		}

		String asSessionValue = "";
		try {
			asSessionValue = DesCipher.decrypt(result.getAsSession(), desKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(asSessionValue)) {
			return sessionKey;
		}
		String[] detailInfo = asSessionValue.split(",");
		if (detailInfo != null && detailInfo.length >= 3) {
			String timeStamp = detailInfo[0];
			String lifecycle = detailInfo[1];
			String AsSessionKey = detailInfo[2];
			Logger.info(LOGIN_LOG_TAG,
					" timeStamp = %s,lifecycle = %s",
					timeStamp, lifecycle);

			sessionKey = AsSessionKey;
		}

		return sessionKey;
	}

	/**
	 * Decrypts the ticket's session with the key used as given, with no hashing. It expects
	 * uid,timestamp,lifecycle,sessionKey and copies them onto the result; for "42,t,60,k2" the uid
	 * becomes "42". Fields after the fourth are ignored. On any failure the result is returned
	 * unchanged.
	 */
	private static GrantResult decodeSessionInfo(GrantResult result,
			String grantSecret) {

		if (result == null || TextUtils.isEmpty(result.getSession())) {
			return result;
		}

		String sessionInfo = "";
		String desKey = grantSecret;
		try {
			sessionInfo = DesCipher.decrypt(result.getSession(), desKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(sessionInfo)) {
			return result;
		}
		String[] detailInfo = sessionInfo.split(",");
		if (detailInfo != null && detailInfo.length >= 4) {
			String uid = detailInfo[0];
			String timeStamp = detailInfo[1];
			String lifecycle = detailInfo[2];
			String AsSessionKey = detailInfo[3];
			Logger.info(LOGIN_LOG_TAG,
					" uuid =%s,timeStamp = %s,lifecycle = %s",
					uid, timeStamp, lifecycle);
			result.setUid(uid);
			result.setTimestamp(timeStamp);
			result.setLifeCycle(lifecycle);
			result.setSessionKey(AsSessionKey);

		}

		return result;
	}

	/**
	 * The key is a single SHA-256 hex of the grant secret, unlike the double hash in
	 * parseSessionKey. Five fields are required: uid, timestamp, lifecycle, session key and access
	 * token. A sixth sets the open id and a seventh the refresh token. With fewer than five fields
	 * the result is returned untouched.
	 */
	private static SnsLoginResult decodeSnsSessionInfo(SnsLoginResult result,
			String grantSecret) {
		if (result == null || TextUtils.isEmpty(result.getSession())) {
			return result;
		}
		String sessionInfo = "";

		try {
			sessionInfo = DesCipher.decrypt(result.getSession(),
					LoginUtils.sha256Hex(grantSecret));

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(sessionInfo)) {
			return result;
		}
		String[] detailInfo = sessionInfo.split(",");
		if (detailInfo != null && detailInfo.length >= 5) {
			String uid = detailInfo[0];
			String timeStamp = detailInfo[1];
			String lifecycle = detailInfo[2];
			String sSessionKey = detailInfo[3];
			String accessToken = detailInfo[4];
			String openid = "";

			Logger.info(
					LOGIN_LOG_TAG,
					" uuid =%s,timeStamp = %s,lifecycle = %s",
					uid, timeStamp, lifecycle);
			result.setUid(uid);
			result.setTimestamp(timeStamp);
			result.setLifeCycle(lifecycle);
			result.setSessionKey(sSessionKey);
			result.setAccessToken(accessToken);
			if (detailInfo.length >= 6) {
				openid = detailInfo[5];
				Logger.info(LOGIN_LOG_TAG, " openid = %s", openid);
				result.setOpenId(openid);
			}
			if (detailInfo.length >= 7) {
				String refreshToken = detailInfo[6];
				result.setRefreshToken(refreshToken);
			}

		}

		return result;
	}

	/**
	 * Second step of password login. It takes the tgt and session key from the auth response,
	 * requests a ticket, decrypts the ticket's session and finishes through an inner callback that
	 * does the saving. An empty session key reports -10104 straight to the caller's onFail,
	 * without posting.
	 */
	static void handleSessionGrant(final LoginModel model,
			final AuthResult result, final String account,
			final String grantSecret, final GrantCallback callback) {
		final String tgt = result.getAuthToken();
		final String sessionKey = parseSessionKey(result, grantSecret);
		if (TextUtils.isEmpty(sessionKey)) {
			callback.onFail(-10104,
					ErrorMessages
							.getErrorMessage(-10104));
		} else {
			// The inner callback saves state before forwarding to the caller. Its onFail reposts
			// through notifyFailure to the outer callback. So notifyFailure(x, grantCallback)
			// posts twice: first to run the inner onFail, which then posts x to the caller.
			final GrantCallback grantCallback = new GrantCallback() {

				@Override
				public void onSuc(BaseResult result) {
				}

				@Override
				public void onGrantSuc(final GrantResult result) {
					// Updates the shared LoginInfo before prefs and account storage, so other
					// readers see the new grant first.
					LoginInfo.getInstance().setGrantResult(result); // 更新LoginInfo
																	// 单例
					String passwordHash;
					if (!LoginUtils.isHexString(grantSecret)) {
						passwordHash = LoginUtils
								.sha256Hex(LoginUtils.sha256Hex(grantSecret));
					} else {
						passwordHash = grantSecret;
					}
					model.saveToPrefs(LAST_GRANT_INFO_KEY, result.toJson());
					AccountInfo accountInfo = new AccountInfo();
					String userId = result.getUid();
					// A uid that is not all digits, including an empty one, is stored as 0.
					accountInfo.uid = userId.matches("\\d+") ? Long.parseLong(userId) : 0L;
					accountInfo.accountPwd = passwordHash;
					accountInfo.accountName = account;
					// Saved as decimal milliseconds since the epoch, in text.
					accountInfo.lastLoginTime = "" + System.currentTimeMillis();
					accountInfo.portrait = "";
					AccountStorage.saveAccount(accountInfo);
					model.mainHandler.post(new Runnable() {

						@Override
						public void run() {
							// The caller's callback is posted to the main thread after all the
							// saving above has run.
							callback.onGrantSuc(result);
						}

					});
				}

				@Override
				public void onFail(int errCode, String msg) {
					model.notifyFailure(errCode, callback);
				}
			};
			// Ticket URL built from the account together with the session key and tgt from the
			// first step.
			String urlStringLong = LoginUtils.buildTicketRequest(account,
					sessionKey, tgt, false);
			LoginUtils.buildTicketRequest(account, sessionKey, tgt, true);

			if (TextUtils.isEmpty(urlStringLong)) {
				model.notifyFailure(-10083, grantCallback);
			} else {
				HttpClient.get(urlStringLong, new ResultListener() {

					@Override
					public void onResult(String requestUrl,
							boolean downloadSuc, int responseCode,
							String result) {
						if (downloadSuc) {
							GrantResult grantResult = ParseUtils
									.parseGrantResult(result);
							String resultCode = grantResult.getResultCode();
							if (resultCode.equals("00000")) {
								// The ticket session is decrypted with the plain session key. The
								// tgt, account and session key from step one are then attached, so
								// the saved grant carries values from both steps.
								grantResult = decodeSessionInfo(grantResult,
										sessionKey);

								grantResult.setAsTgt(tgt);
								grantResult.setAccount(account);
								grantResult.setAsSessionKey(sessionKey);
								// Blanks the SNS login cache (the key LAST_SNS_GRANT_INFO_KEY
								// names), so after a password login the previous SNS result is no
								// longer cached.
								model.saveToPrefs("SNS_LAST_LOGIN_INFO", "");
								grantCallback.onGrantSuc(grantResult);
							} else {
								// Non-"00000" codes go through dispatchResult to the inner
								// callback, whose onFail forwards them to the caller.
								dispatchResult(model, grantResult, grantCallback);
							}

						} else {
							model.notifyFailure(-10090, grantCallback);
						}
					}

				});
			}
		}
	}

	/**
	 * A null value is stored as an empty string, which every reader here treats as absent.
	 * commit() writes to disk synchronously on the calling thread.
	 */
	public void saveToPrefs(String key, String content) {
		String value = content;
		if (content == null) {
			value = "";
		}
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getFromPrefs(String key) {
		// A missing key reads as an empty string, never null.
		return getPrefs().getString(key, "");
	}

	private SharedPreferences getPrefs() {
		// All keys share the one private prefs file "LoginCommonPref", for the IP list, the grant
		// and the SNS caches.
		return context.getSharedPreferences("LoginCommonPref",
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns the dialing code for a Chinese country name; for example "中国" gives "86". An unknown
	 * or null name gives "-1". null comes back only if the map was never built, and the
	 * constructor always builds it.
	 */
	public String getCountryCode(String country) {
		String result = null;
		if (countryCodes != null) {
			result = countryCodes.get(country);
			if (TextUtils.isEmpty(result)) {
				result = "-1";
			}
		}
		return result;
	}
}
