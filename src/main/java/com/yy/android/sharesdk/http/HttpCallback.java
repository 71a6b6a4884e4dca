package com.yy.android.sharesdk.http;

/**
 * 发出网络请求的回调
 */
public interface HttpCallback {

	/**
	 * 发出网络请求成功
	 * @param results 请求结果
	 */
	public void onResult(final Object results);

	/**
	 * 发出网络请求失败
	 * @param obj 失败信息
	 */
	public void onError(final Object obj);
}
