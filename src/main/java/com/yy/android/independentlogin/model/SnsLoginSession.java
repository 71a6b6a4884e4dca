package com.yy.android.independentlogin.model;

/**
 * 第三方登陆的实体类, 包含登录成功之后的基本信息
 */
public final class SnsLoginSession extends SnsLoginResult
{

}
