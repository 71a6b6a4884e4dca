/*
 * Process-wide flags recording how push initialisation was triggered. All state is static, so
 * every instance from instance() sees the same values. Each flag starts false and can only be set,
 * except the service auto-start flag, which can also be cleared.
 */
package com.yy.pushsvc;

public class WakeUpHelper {
	private static boolean mServiceAutoStart = false;
	private static boolean mInit = false;
	private static boolean mFirstInit = false;
	private static boolean mInitByApp = false;
	
	private static WakeUpHelper mInstance = null;
	
    private WakeUpHelper()
	{
	}
	
	public static WakeUpHelper instance()
	{
		if(mInstance == null)
		{
			mInstance = new WakeUpHelper();
		}
		return mInstance;
	}
	
	public void setInit()
	{
		mInit = true;
	}
	
	public boolean getInit()
	{
		return mInit;
	}
	
	public void setServiceAutoStart()
	{
		mServiceAutoStart = true;
	}
	
	public void resetServiceAutoStart()
	{
		mServiceAutoStart = false;
	}
	
	public boolean getServiceAutoStart()
	{
		return mServiceAutoStart;
	}	
	
	public void setFirstInit()
	{
		mFirstInit = true;
	}
	
	public boolean getFirstInit()
	{
		return mFirstInit;
	}
	
	public void setInitByApp()
	{
		mInitByApp = true;
	}
	
	public boolean getInitByApp()
	{
		return mInitByApp;
	}
}
