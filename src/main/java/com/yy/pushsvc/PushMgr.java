/*
 * Client-side manager that connects an app process to PushService. It reads the app key and an
 * optional action from the manifest meta-data, starts and/or binds the service, and once connected
 * forwards register, bind, message and version calls over the IPushSvc binder. The bInit guard
 * lets only the first start or init take effect, and the destroyOnExit mode chosen there decides
 * whether stopPush and resumePush unbind and rebind or stop and start the service. Every remote
 * call is skipped while mRemoteService is null, which holds until onServiceConnected fires and
 * again after a disconnect or stopPush.
 */
package com.yy.pushsvc;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.yy.pushsvc.util.AppInfo;
import com.yy.pushsvc.util.PushLog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class PushMgr {

    /**
     * Lazily created single instance; getInstace creates it on the first call and returns the same
     * object afterwards.
     */
    static PushMgr mIntance = null;

	private IPushSvc mRemoteService;
	
	private boolean mLoadLibrary = false;
	private int mAppKey = 0;
	public long mMaxBroadId = 0;
	
	/**
	 * Set by whichever of start or init runs first; both return immediately once it is true.
	 */
	private boolean bInit = false;
	
	/**
	 * Chosen in init. True means the service lifetime follows the binding, so stopPush unbinds.
	 * False means the service was also started explicitly, so stopPush stops it.
	 */
	private boolean mDestroyOnExit = true;
	private String mPushLogDir = null;
	
	public static PushMgr getInstace() {
		  if (mIntance == null) {
		   mIntance = new PushMgr();
		  }
		  return mIntance;
		 }
	
	/**
	 * Returns true only when the running-process list has an entry whose pid is this process and
	 * whose name equals the package name, i.e. the app's main process. A secondary process, whose
	 * name differs from the package name, gives false. Partial matches are logged to help diagnose
	 * process naming.
	 */
	private boolean shouldInit(Context context) { 
		ActivityManager am = ((ActivityManager) context .getSystemService(Context.ACTIVITY_SERVICE)); 
		List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses(); 
		String mainProcessName = context.getPackageName();    
		int myPid = android.os.Process.myPid(); 
		Log.e("PushMgr", "shouldInit myPid="+myPid+", packageName="+mainProcessName);
		for (RunningAppProcessInfo info : processInfos) { 
			if (info.pid == myPid && mainProcessName.equals(info.processName)) { 
				Log.e("PushMgr", "shouldInit return true");
				return true; 
			} 
			if (info.pid == myPid || mainProcessName.equals(info.processName)) {
				Log.e("PushMgr", "shouldInit has pid="+info.pid+", packageName="+info.processName);
			}
		} 
		return false; 
	} 
	
	public void setLoadLibrary()
	{
		mLoadLibrary = true;
	}
	
	public boolean getLoadLibrary()
	{
		return mLoadLibrary;
	}
	
	/**
	 * Starts the service with the app key but does not bind, so mRemoteService stays null and
	 * later remote calls are skipped. It also sets bInit, so a later init call does nothing.
	 */
	public void start(Context context)
	{
		if(bInit)
		{
			return;
		}
		mContext = context;
		mAppKey = getAppKey();
		doStartService(mAppKey);
		bInit = true;
	}
	
	/**
	 * Writes logDir as the only content of com.yy.pushsvc/logdir.txt on external storage, creating
	 * the folder and replacing any earlier file, then records the path in AppInfo. A null argument
	 * does nothing, and any exception is only logged.
	 */
	public void setPushLogDir(String logDir)
	{
		if(logDir != null)
		{
			//write the str to the file to allocate the service log dir
			try
			{
				String forderPath = Environment.getExternalStorageDirectory() + File.separator + "com.yy.pushsvc";
				File forder = new File(forderPath);
				if(!forder.exists())
				{
					forder.mkdirs();
				}
				File filePushLog = new File(forderPath + File.separator + "logdir.txt");
				if(filePushLog.exists())
				{
					filePushLog.delete();
				}
				filePushLog.createNewFile();
				FileWriter writer = new FileWriter(filePushLog);
				writer.write(logDir);
				writer.close();
				AppInfo.instance().setLogPath(logDir);
			}
			catch(Exception e)
			{
				Log.e("PushLog", e.getMessage());
			}
		}
	}
	
	public void init(Context context)
	{
		init(context, true);
	}
	
	public void init(Context context, boolean destroyOnExit)
	{
		if(bInit)
		{
			return;
		}
		mDestroyOnExit = destroyOnExit;
		mContext = context;
		mAppKey = getAppKey();
		// In the main process with destroyOnExit, binding with BIND_AUTO_CREATE alone creates the
		// service, so it can stop once unbound. Otherwise the explicit start keeps it running
		// after unbinding.
		if(shouldInit(mContext) && destroyOnExit)
		{
			PushLog.inst().log(getClass().getSimpleName() + ".init bind service");
			doBindService();
		}
		else
		{
			PushLog.inst().log(getClass().getSimpleName() + ".init start and bindservice");
			doStartService(mAppKey);
			doBindService();
		}
		bInit = true;
		Log.i("YYPushSvc", "init");
	}
	
	private int doBindService(){
		Log.i("YYPushSvc", "doBindService");
		// The action comes from the PushServiceAction meta-data, falling back to the IPushSvc
		// name; the intent still targets PushService explicitly.
		String action = getPushAction();
		if(action == null)
		{
			action = "com.yy.pushsvc.IPushSvc";
		}
		
		Log.i("YYPushSvc", "2 got action = "+action);
		
		Intent intent = new Intent(mContext, PushService.class);
		intent.setAction(action);
		if(mPushLogDir != null)
		{
			intent.putExtra("PushLogDir", mPushLogDir);
		}
		
		// Asynchronous: mRemoteService is set later in onServiceConnected, not when this call
		// returns.
		mContext.bindService(intent, mRemoteConnection, Context.BIND_AUTO_CREATE);

		return 0;
	}
	
	private int doStartService(int appKey)
	{
		Log.i("YYPushSvc", "doStartService");
		Intent intent = new Intent(mContext, PushService.class);
		// A zero key, meaning the appKey meta-data was missing or zero, leaves out the AppID
		// extra.
		if(appKey != 0)
			intent.putExtra("AppID", appKey);	
		if(mPushLogDir != null)
		{
			intent.putExtra("PushLogDir", mPushLogDir);
		}
		mContext.startService(intent);
		return 0;
	}
	
	public int stopPush()
	{
		PushLog.inst().log("in stop Push, destroyOnExit = "+mDestroyOnExit);
		// Only an existing connection is unbound, so a second stopPush does not unbind twice.
		// Clearing mRemoteService here matters because Android does not deliver
		// onServiceDisconnected for a deliberate unbind.
		if(mDestroyOnExit)
		{
			if(mRemoteService != null)
			{
				mContext.unbindService(mRemoteConnection);
				mRemoteService = null;
			}
		}
		else
		{
			PushLog.inst().log("try to stop service.");
			Intent intent = new Intent(mContext, PushService.class);
			mContext.stopService(intent);
		}
		return 0;
	}
	
	/**
	 * Mirrors stopPush: rebinds in destroy-on-exit mode, otherwise starts the service again with
	 * the stored key.
	 */
	public int resumePush()
	{
		if(mDestroyOnExit)
		{
			doBindService();
		}
		else
		{
			doStartService(mAppKey);
		}
		return 0;
	}
	/**
	 * Returns -1 when the service is not connected or when the remote call throws.
	 */
	public int getVersion() {
		if(mRemoteService != null) {
			try {
				return mRemoteService.getVersion();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
    
	public void appRegister() {
		
		PushLog.inst().log("pushmgr app register check service:" + (this.mRemoteService != null));
		
		if(mRemoteService != null) {
			try {
				// Reads the key from meta-data again rather than using the stored mAppKey.
				mRemoteService.appRegister(this.getAppKey());
				PushLog.inst().log("pushmgr app registed");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void appDeregister() {
		if(mRemoteService != null) {
			try {
				mRemoteService.appDeregister(this.getAppKey());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike most forwarding calls, logs an error when the service is not connected; the call is
	 * dropped, not queued.
	 */
	public void appBind(int appKey, String uid, byte[] vid) {
		PushLog.inst().log("PushMgr.bind");
		if(mRemoteService != null) {
			try {
				mRemoteService.appBind(appKey, uid, vid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else
		{
			PushLog.inst().log("PushMgr.appBind mRemoteService == null");
			Log.e("PushMgr", "appBind mRemoteService == null");
		}
	}
	
	public void appUnbind(int appKey, String uid, byte[] vid) {
		PushLog.inst().log("PushMgr.unbind");
		if(mRemoteService != null) {
			try {
				mRemoteService.appUnbind(appKey, uid, vid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else
		{
			PushLog.inst().log("PushMgr.appUnbind mRemoteService == null");
			Log.e("PushMgr", "appUnbind mRemoteService == null");
		}
	}
	
	public void onMsgReceived(long msgId)
	{
		if(mRemoteService != null)
		{
			try
			{
				mRemoteService.msgReceived(msgId);
			}
	    	catch (RemoteException e)
	    	{
	    		e.printStackTrace();
	    	}
		}
	}
	
	public void onMsgOpened(long msgId)
	{
		if(mRemoteService != null)
		{
			try
			{
				mRemoteService.msgOpened(msgId);
			}
	    	catch (RemoteException e)
	    	{
	    		e.printStackTrace();
	    	}
		}
	}	
	
	/**
	 * Stored by start or init. The service, binding and meta-data calls all use it, so none of
	 * them may run before one of those.
	 */
	private Context mContext = null;
	private boolean mbConnected = false;
	
	/**
	 * Binding callbacks. On connect the app registers with its key only if setLoadLibrary was
	 * called first; otherwise the connection is kept but the app stays unregistered.
	 */
	private ServiceConnection mRemoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service)
        {    
            mRemoteService = IPushSvc.Stub.asInterface(service);

            mbConnected = true;
            PushLog.inst().log("pushmgr onServiceConnected");

            Log.i("YYPushSvc","onServiceConnected");
           	if(mLoadLibrary == true)
           	{
           		appRegister();
           		Log.i("YYPushSvc","register push service success");
           	}
           	else
           	{
           		Log.i("YYPushSvc","not register push service for not found library");
           	}

        }
        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
        		mRemoteService = null;
             mbConnected = false;
             Log.i("YYPushSvc","onServiceDisconnected");
        }
    };

	/**
	 * Reads the integer meta-data appKey from the app's manifest; gives 0 when there is no
	 * meta-data, no such key, or the package lookup fails.
	 */
	int getAppKey()
    {
		int appKey = 0;
		try 
		{
	            ApplicationInfo app = mContext.getPackageManager()
	                .getApplicationInfo(
	                	mContext.getPackageName(),
	                	PackageManager.GET_META_DATA);
	            Bundle bundle = app.metaData;
	            if (bundle != null)
	                appKey = bundle.getInt("appKey");	
	    } 
		catch (NameNotFoundException e) 
	    {
	        e.printStackTrace();
	    }
    	return appKey;
	}
	/**
	 * Same lookup for the string PushServiceAction; gives null when it is absent.
	 */
	String getPushAction()
	{
		String action = null;
	    try
	    {
	    	ApplicationInfo app = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			if (bundle != null)
				action = bundle.getString("PushServiceAction");
	    }
	    catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return action;
	}
}
