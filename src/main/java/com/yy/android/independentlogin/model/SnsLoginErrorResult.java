package com.yy.android.independentlogin.model;

/**
 * 第三方登陆失败时， 返回的结果
 */
public final class SnsLoginErrorResult extends BaseResult
{
}
