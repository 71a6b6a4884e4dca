/*
 * Abstract source of proxy request headers, as one string or an array.
 */
package com.duowan.mobile.net;

public abstract class ProxyHeaders
{
	public abstract String getHeaders();
	public abstract String[] getHeaderArray();
}
