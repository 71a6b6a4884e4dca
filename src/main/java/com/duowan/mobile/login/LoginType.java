/*
 * Kinds of login request that LoginController maps to login policies.
 */
package com.duowan.mobile.login;

public enum LoginType {
	None,
	Guest,
	User,
	UserAuto,
    
	UserRelogin,
	ThirdParty,
	ThirdPartyAuto,
	Other,

}
