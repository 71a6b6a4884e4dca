/*
 * Holds a user's profile fields and serializes them into the user_info object embedded in the
 * registration request. Only the portrait has a setter here. LoginUtils fills it with the encoded,
 * compressed avatar before calling toJson.
 */
package com.yy.android.independentlogin.model;

import com.yy.android.independentlogin.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户全部信息的model
 */
public class UserProfile
{
    // 用户昵称
    private String nickname;
    // 用户性别
    private String gender;
    // 用户所在的区域
    private String region;
    // 用户生日
    private String birthday;

    //用户头像, 经过编码的
    private String portrait;
    //用户个性签名
    private String signature;
    // more_info
    private String moreInfo;


    // 用户头像, 经过编码的
    public final void setPortrait(String portrait)
    {
        this.portrait = portrait;
    }

    public final String toJson()
    {
        // Null fields are left out rather than written as "", so a profile with nothing set
        // serializes to {}. A JSONException returns the keys added so far, after an error log.
        JSONObject json = new JSONObject();
        try
        {
            // 用户昵称
            if (nickname != null)
            {
                json.put("nickname", nickname);
            }
            // 用户性别
            if (gender != null)
            {
                json.put("gender", gender);
            }
            // 用户所在的区域
            if (region != null)
            {
                json.put("region", region);
            }
            // 用户生日
            if (birthday != null)
            {
                json.put("birthday", birthday);
            }
            // 用户个性签名
            if (signature != null)
            {
                json.put("signature", signature);
            }
            // 用户头像, 经过编码的
            if (portrait != null)
            {
                json.put("portrait", portrait);
            }
            //more_info
            if (moreInfo != null)
            {
                json.put("more_info", moreInfo);
            }
        }
        catch (JSONException e)
        {
            Logger.error("login", " UserInfo jsonException ");
            e.printStackTrace();
        }
        return json.toString();
    }
}
