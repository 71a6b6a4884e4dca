/*
 * Handles connectivity broadcasts for PushService. Each broadcast forwards the current
 * availability to the service as a network-changed event. Then, when the active network is
 * connected with a type different from the last one seen, it remembers that type and, for Wi-Fi,
 * runs the pending HTTP tasks. mLastNetworkStatus is the only state, and it lets repeated
 * broadcasts for the same network skip that work.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.yy.pushsvc.msg.EventType;

public class PushNetworkChangeReceiver extends BroadcastReceiver
{
	private static final String TAG = "PushNetworkChangeReceiver";
	
	private PushService  context;
	
	/**
	 * Last connected network type, or -100 before any connection and after a loss.
	 */
	private int mLastNetworkStatus = -100;
	
	public PushNetworkChangeReceiver(PushService context)
	{
		super();
		this.context = context;
	}
	
    @Override
    public void onReceive(Context context, Intent arg1)
    {
    	boolean bNetWorkAvailable = isNetworkAvailable();
    	// Resetting on loss makes reconnecting to the same type count as a change, so a Wi-Fi drop
    	// and return runs the HTTP tasks again.
    	if(!bNetWorkAvailable)
    	{
    		mLastNetworkStatus = -100;
    	}
    	this.context.sendEventToServiceOnMainThread(EventType.INTERNAL_EVENT_NETWORK_CHANGED, bNetWorkAvailable);
    	
    	ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if(cm != null)
    	{
    		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    		if(activeNetwork != null && (activeNetwork.getState() != null))
    		{
    			if(activeNetwork.getState() == NetworkInfo.State.CONNECTED)//网络连接上
    			{
    				Log.i(TAG, "Network type is " + activeNetwork.getType());
		    		if(mLastNetworkStatus == activeNetwork.getType())
		    		{
		    			Log.i(TAG, "Network type not changed " + mLastNetworkStatus);
		    		}
		    		else
		    		{
			    		mLastNetworkStatus = activeNetwork.getType();
			    		if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
			    		{
			    			Log.i(TAG,"Network is TYPE_WIFI");
			    			HttpTaskMgr.instance().handleTasks();
			    		}
			    		else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
			    		{
			    			Log.i(TAG,"Network is TYPE_MOBILE");
			    		}
		    		}
    			}
    		}			
    	}
    }
    
    /**
     * True only when an active network exists and the mobile or Wi-Fi network reports connected;
     * other network types give false.
     */
    public boolean isNetworkAvailable()
    {
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// Get available network info
    	NetworkInfo info = cm.getActiveNetworkInfo();
    	if(info == null)
    	{
    		return false;
    	}
    	else
    	{
    		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		if((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()))
    		{
    			return true;
    		}
    		else
    		{ 
    			return false;
    		}
    	}
    }
    /**
     * Same checks as isNetworkAvailable, limited to Wi-Fi.
     */
    public boolean isWifi()
    {
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// Get available network info
    	NetworkInfo info = cm.getActiveNetworkInfo();
    	if(info == null)
    	{
    		return false;
    	}
    	else
    	{
    		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		if( wifi != null && wifi.isConnected())
    		{
    			return true;
    		}
    		else
    		{ 
    			return false;
    		}
    	}

    }
}
