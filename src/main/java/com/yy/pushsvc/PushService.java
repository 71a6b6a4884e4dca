/*
 * Runs the push service for client apps: it loads the native push library, builds the transport,
 * keepalive and app-sender helpers, and keeps the token, the bound account and the received
 * messages in one SQLite database. Client apps reach it through the binder stub or through start
 * and unbind intents carrying an AppID extra. Most of these requests are posted to a Handler, so
 * sendEventToService handles them on the main thread, updates the registered-app list and then
 * passes every event to the current State object. Server messages enter through handlePushMessage,
 * which drops duplicates, records each new message and routes it to a notification or to one app.
 * onCreate returns early if the library never loads, and then leaves the helpers, handler, state
 * and instance null.
 */
package com.yy.pushsvc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yy.pushsvc.jni.PushNativeEventHandler;
import com.yy.pushsvc.jni.nativeHelper;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.msg.InternalServiceBroadcastMsg;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.RegPushAppV2Req;
import com.yy.pushsvc.msg.UnRegPushAppV2Req;
import com.yy.pushsvc.sm.State;
import com.yy.pushsvc.sm.StateConnecting;
import com.yy.pushsvc.sm.StateInit;
import com.yy.pushsvc.util.AppInfo;
import com.yy.pushsvc.util.PushLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PushService extends Service
{
    private final static String TAG = "PushService";
    /**
     * Passed as the platform argument to nativeHelper.setup in onCreate.
     */
    private static char PLATFORM_ID_ANDROID = 0;
    /**
     * Bit masks tested against msgType for broadcast messages only, meaning appKey 0. The
     * simple-message bit is checked first, so a msgType of 3 has both bits set and is shown only
     * as a notification.
     */
    private static int BROADCAST_MSG_SIMPLE_MSG_CMD_MASK = (1 << 0);
    private static int BROADCAST_MSG_OPEN_URL_CMD_MASK = (1 << 1);
    
    
    /**
     * Assigned as the last step of onCreate. instance() therefore returns null until setup has
     * finished, and it stays null when the library could not be loaded.
     */
    private static PushService mInstance = null;
    
    private PushKeepaliveMgr    mKeepaliveMgr = null;
    private Push2AppMsgSender   mPush2AppSender = null;
    private EvtHandler          mEventHandler = null;
    private NetworkTransceiver  networkTransceiver  = null;
    
    /**
     * Current state-machine node. sendEventToService passes every event to it. onCreate picks the
     * starting node, and setState replaces it.
     */
    private State state;
	/**
	 * Database file shared by all persistence methods below through tokenSqlHelper.
	 */
	private static String dbName = "com.yy.pushsvc.db";
   	/**
   	 * Version 2 is what makes onUpgrade add the msg_body and state columns when the stored
   	 * database is at version 1.
   	 */
   	private static int dbVer = 2;
   	
   	/**
   	 * Multiplied by 1000 for AlarmManager: 300 * 1000 = 300000 ms, so the first wake-up fires five
   	 * minutes after setup and then every five minutes.
   	 */
   	private static final int mWakeUpTimeLag = 300; // second
    
    /**
     * App keys that receive the token from setTokenID and onAppRegister. onAppRegister adds each
     * key at most once.
     */
    private List<Integer> registeredAppList = new LinkedList<Integer>();

    /**
     * Cached token. A null value means none is known, and onCreate then starts in StateInit
     * instead of StateConnecting.
     */
    private String tokenID;
    
    public static PushService instance()
    {
        return mInstance;
    }

    /**
     * Holds one row of push_account_info. getPushAccountInfoFromDB fills it, and autoBindApp turns
     * it back into a registration request.
     */
    class PushAccountInfo
    {
        int mAppID;
        String mAccount;
        byte[] mTicket;    
    }
        
    private PushNetworkChangeReceiver  networkReceiver;

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i(TAG,"PushService onBinder");
        return mBinder;
    }
    
    @Override
    public boolean onUnbind(Intent intent)
    {
        // Deregistration is posted to the handler, so the registered-app list and the state
        // machine see it in order with other events. Returning true asks the system to call
        // onRebind when a client binds again.
        if(null != intent && intent.hasExtra("AppID"))
        {
            int appid = intent.getIntExtra("AppID", 0);
            sendEventToServiceOnMainThread(EventType.INTERNAL_EVENT_APP_DEREGISTER, appid);
        }    
        
		Log.i("PushLog", "on unbind");
        return true;
    }
    
    @Override
    public void onCreate()
    {
		Log.i("pushservice", getClass().getSimpleName() + ".onCreate");
		
		// Stored before log setup and the rest of initialisation, which read PushConfig
		// afterwards.
		PushConfig.getPushConfig().setContext(getApplicationContext());//保存context


		initLog();//初始化log

		// The wake-up alarm is registered before the library loads, so it is set even when
		// onCreate returns early below.
		WakeUpHelper.instance().setInit();
        setWakeUpBroadcastReceiver();

        /* load libraries */
        int     load_lib_cnt = 0;

        // try loading library 3 times
        while (true)
        {
            try
            {
                System.loadLibrary("yypushsvc");
                // Records success in PushMgr. onDestroy checks this flag to know whether the
                // keepalive manager and network receiver exist.
                PushMgr.getInstace().setLoadLibrary();
                break;
            }
            catch(UnsatisfiedLinkError  e) 
            {
                PushLog.inst().log("load lib error at create:" + e.getMessage());
                if (2 == load_lib_cnt)
                {
                    return;
                }
                load_lib_cnt ++;
            }
        }
        	
        PushLog.inst().log("load lib success");  		  		        
        // The native event handler is given this service so native callbacks can reach it.
        networkTransceiver = new NetworkTransceiver(new nativeHelper(new PushNativeEventHandler(this)));         
            
        // Handler's default constructor binds to the looper of the calling thread. Creating it
        // here in onCreate puts every posted event on the main thread.
        mEventHandler = new EvtHandler(this);
        
        setKeepaliveMgr(new PushKeepaliveMgr(this));
        getKeepaliveMgr().onStartCommand();
        setPush2AppSender(new Push2AppMsgSender(this));
                        
        // Called for its side effect of loading the stored token into the tokenID field. The
        // return value is not needed.
        getTokenID();  
                
        // register a network change receiver
        networkReceiver = new PushNetworkChangeReceiver(this);
        // The receiver is registered only after the library loads, which is why onDestroy
        // unregisters it only under the same flag.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(networkReceiver, filter);
        PushLog.inst().log("my deviceid is " + getDeviceID());
        PushLog.inst().log("my maxbroad is " + PushConfig.getPushConfig().getMaxBroadId());
        PushLog.inst().log("my token is " + tokenID);
                        
        // A null token is passed as a zero-length byte array so the native side always receives an
        // array. setup runs before startService.
        nativeHelper.setup(PLATFORM_ID_ANDROID, tokenID == null ? "".getBytes() : tokenID.getBytes(), getDeviceID().getBytes(), getModel().getBytes(), serviceGetVersion(), getMac(), PushConfig.getPushConfig().getMaxBroadId());
        // The native connection is started here only if a network is available right now.
        if(networkReceiver.isNetworkAvailable()) {
            nativeHelper.startService();
        }

        // Whether a token is known decides the first state: without one the state machine begins
        // from StateInit, and with one it goes straight to StateConnecting.
        if (null == tokenID)
        {
        	state = new StateInit();
        }
        else
        {
        	state = new StateConnecting();
        }
            
        //载入deviceid
        PushConfig.getPushConfig().setDeviceID(getDeviceID().getBytes());
        
        mInstance = PushService.this;
    }

	@Override
    public void onDestroy()
    {
    	Log.i("PushLog", "service on destroy");
		// The keepalive manager exists only after a successful load. Without this guard,
		// getKeepaliveMgr() would be null here.
		if(PushMgr.getInstace().getLoadLibrary())
		{
			Log.i("PushLog", "begin destroy keepalive manager");
        	getKeepaliveMgr().onDestroy();
        	Log.i("PushLog", "end destroy keepalive manager");
		}
     // stopService is attempted even when the library failed to load. The UnsatisfiedLinkError
     // that results in that case is caught.
     try
        {
        Log.i("PushLog", "begin stop service");
        nativeHelper.stopService();
        Log.i("PushLog", "end stop service");
     }
     catch(UnsatisfiedLinkError  e) 
    		{
        		Log.i("PushLog", "nativeHelper lib error at destory");
    		}		    
        
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, which is the case when loading failed.
		if(PushMgr.getInstace().getLoadLibrary())
		{
			Log.i("PushLog", "begin unregister receiver");
			unregisterReceiver(networkReceiver);
			Log.i("PushLog", "end unregister receiver");
		}
       
        super.onDestroy();
    
        Log.i("PushLog", "service destroy ok");    
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG,"PushService--- onStartCommand package name " + this.getApplicationContext().getPackageName() );
        // With START_STICKY, the system restarts a killed service with a null intent. That case is
        // flagged as an auto-start, and PushMgr is initialised again.
        if(null == intent){
        	Log.e(TAG, "PushService onStartCommand intent == null");
        	WakeUpHelper.instance().setServiceAutoStart();
        	PushMgr.getInstace().init(getApplicationContext());
        }
        // Unlike onUnbind, registration from a start intent calls onAppRegister directly on this
        // thread instead of going through the handler and the state machine.
        if(null != intent && intent.hasExtra("AppID")){
            int appid = intent.getIntExtra("AppID", 0);
            onAppRegister(appid);
        }
        return START_STICKY;
    }
    
    public PushKeepaliveMgr getKeepaliveMgr()
    {
        return mKeepaliveMgr;
    }
    
    public void setKeepaliveMgr(PushKeepaliveMgr mKeepaliveMgr)
    {
        this.mKeepaliveMgr = mKeepaliveMgr;
    }

    public Push2AppMsgSender getPush2AppSender()
    {
        return mPush2AppSender;
    }

    public void setPush2AppSender(Push2AppMsgSender mPush2AppSender)
    {
        this.mPush2AppSender = mPush2AppSender;
    }

    public String getTokenID()
    {
    	// Reads the database only while no token is cached. Once a token is set, later calls
    	// return the field without touching the database.
    	if (null == tokenID)
    	{
    		tokenID = getTokenIDFromPersistence();
    	}      
        PushLog.inst().log("retrieved token = " + tokenID + ". if it is null then we will try to acquire one from push server.");
    	return tokenID;
    }
    
    /**
     * Cases: both null does nothing, and an equal token does nothing. Any change is persisted
     * first, and the field and apps are updated only if the save succeeds. Example: old "a", new
     * null: the row is deleted, save returns true, tokenID becomes null and no app is sent
     * anything.
     */
    public void setTokenID(String tokenID)
    {
    	PushLog.inst().log("in set token");
    	if (null == tokenID && null == this.tokenID)
    	{
    		return;
    	}
    	else
    	{
    		PushLog.inst().log("in set token check new token " + (null != tokenID));
    		if (null == tokenID || !tokenID.equals(this.tokenID))
    		{
    			PushLog.inst().log("in set token save token");
    			if (saveTokenIDToPersistence(tokenID))
    			{
    				this.tokenID = tokenID;
    				// Every registered app receives the new token. When the new token is null, the
    				// loop runs but sends nothing.
    				for (int appKey : registeredAppList)
    				{
    					PushLog.inst().log("in set token dispatch token to app:" + appKey);
    					if (null != this.tokenID)
    					{
    						mPush2AppSender.sendToken(appKey, this.tokenID.getBytes());
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Forwards the server's registration result to the app identified by appID.
     */
    public void regPushAppRes(int appID, String account, int result){
        mPush2AppSender.sendRegPushAppRes(appID, account, result);
    }
	
    public void unregPushAppRes(int appID, String account, int result){
        mPush2AppSender.sendUnregPushAppRes(appID, account, result);
    }
    
    /**
     * Replays the last stored bind. A null result means the database could not be read. A null
     * account means the table has no row, because getPushAccountInfoFromDB returns an empty object
     * in that case.
     */
    public void autoBindApp(){
    	PushAccountInfo accountInfo = getPushAccountInfoFromDB();
    	if (null == accountInfo || null == accountInfo.mAccount)
    	{
    		PushLog.inst().log("PushService autoBindApp can not get account info");
    		return ;
    	}
    	else
    	{
    		PushLog.inst().log("PushService autoBindApp account=" + accountInfo.mAccount + ", appID=" + accountInfo.mAppID);
    		RegPushAppV2Req regPushReq = new RegPushAppV2Req();
    		regPushReq.mAppID     = accountInfo.mAppID;
    		regPushReq.mDeviceID  = PushConfig.getPushConfig().getDeviceID();
    		regPushReq.mAccount   = accountInfo.mAccount;
    		regPushReq.mTicket    = accountInfo.mTicket;
    		
    		// Posted through the handler so the current State processes it like a bind coming from
    		// a client.
    		sendEventToServiceOnMainThread(regPushReq.getType(), regPushReq);
    	}
    	
    }
    
    /**
     * Optional log redirection: only the first line of the file on external storage is read and
     * used as the log directory. A missing file or an empty first line leaves logging unchanged,
     * and every exception is swallowed.
     */
    private void initLog(){
    	try {
        	//读取log路径：可以在 sdcard/com.yy.pushsvc/ 目录下建立 logdir.txt 文件
        	//第一行写上 log 的路径即可
            File sdcard = Environment.getExternalStorageDirectory();
            File logfile    =  new File(sdcard + File.separator + "com.yy.pushsvc" + File.separator + "logdir" + ".txt");
            Log.i("PushService", logfile.toString());
            if (logfile.exists()) {
            BufferedReader br = new BufferedReader(new FileReader(logfile));
            String tempString;
            try {
                tempString = br.readLine();
            } finally {
                br.close();
            }
           	if (tempString != null) {
  	    			PushLog.inst().setupLogDir(tempString);
  	    			AppInfo.instance().setLogPath(tempString);
     	    		PushLog.inst().init(this);
         			}
        }} catch (Exception e) 
        {
       }
    }
    
    public void handlePushMessage(PushMessage serverPushMessage)
    {
        PushLog.inst().log("received msg, id = " + serverPushMessage.msgID
        		+",appKey = " + serverPushMessage.appKey + 
        		",msgType = " + serverPushMessage.msgType+
        		",uid = " + serverPushMessage.uid);
    	// The duplicate check runs before anything else, so a repeated msgID is dropped even if
    	// its body is null.
    	if(!checkMsgValidity(serverPushMessage.msgID))
    	{
    	    PushLog.inst().log("pushservice " + serverPushMessage.msgID + " is not valid");
            return;
    	}
    	
        if(null == serverPushMessage.msgBody)
    	{
    	    PushLog.inst().log("pushservice msgbody is null");
            return;
    	}
    	
    	// Consumed special messages return before recordMsg, so they are not stored in push_msg
    	// and a repeated copy passes the duplicate check.
    	if(handleSpecialPushMsg(serverPushMessage))
    	{
    	    return;
    	}
    	// Recording before dispatch makes a later delivery of the same msgID fail
    	// checkMsgValidity.
    	recordMsg(serverPushMessage);
        InternalServiceBroadcastMsg broadMsg = new InternalServiceBroadcastMsg();
        // The body is decoded the same way for both paths. Broadcasts use title and description,
        // while per-app messages forward only the payload.
        broadMsg.unmarshall(serverPushMessage.msgBody);

        // app key 0 marks a broadcast message
        if (0 == serverPushMessage.appKey)
        {
            Log.i("PushMessage", "this is a broadcast msg.");
            PushLog.inst().log("pushservice this is a broadcast msg");
            if (0 != (serverPushMessage.msgType & BROADCAST_MSG_SIMPLE_MSG_CMD_MASK))
            {            
                Log.i("PushMessage", "this is a simple push msg.");
                PushLog.inst().log("pushservice this is a simple push msg");
                mPush2AppSender.sendNotification(broadMsg.title, broadMsg.description);
            }
            else if (0 != (serverPushMessage.msgType & BROADCAST_MSG_OPEN_URL_CMD_MASK))
            {
                Log.i("PushMessage", "this is a push msg with an url.");
                PushLog.inst().log("pushservice this is a push msg with an url");
            }
        }
        else
        {          
            // Per-app messages go to the app whose key matches appKey, along with the uid and
            // msgID.
            mPush2AppSender.sendCustomMsg(serverPushMessage.appKey, 
                                          serverPushMessage.uid,
                                          serverPushMessage.msgID, 
                                          broadMsg.payload);
        }
    }

    /**
     * Returns true when the message type is handled here, so the caller stops. Any other type
     * returns false and takes the normal path.
     */
    private boolean handleSpecialPushMsg(PushMessage pushMessage)
    {
    	boolean bRet = true;
    	
    	PushLog.inst().log("PushService.handleSpecialPushMsg appid=" + pushMessage.appKey + 
    			", uid=" + pushMessage.uid + ", msgID=" + pushMessage.msgID);
    	
    	switch (pushMessage.msgType)
    	{
    	case 10000: // http task message
    	{
    		// The task is always queued. It runs at once only on Wi-Fi, and otherwise it waits in
    		// HttpTaskMgr.
    		HttpTaskMgr.instance().addTask(pushMessage);
    		if (networkReceiver.isWifi())
    		{
    		    HttpTaskMgr.instance().handleTasks();
    		}
    		break;
    	}
    	default:
    		bRet = false;
    		break;
    	}
    	
    	return bRet;
    }
    
    /*
     * (1) try to use device id first;
     * (2) if fail to get device id, then android_id;
     * (3) if fail to get android_id, then just use a preset one.
     * @return the device id.
     *
     **/
    public String getDeviceID()
    {
    	// The fallback chain ends in a fixed constant string, so callers such as onCreate can call
    	// getBytes() without a null check.
    	String devId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    	if (null == devId)
    	{
    		Log.i(TAG, "dev id returns null.");
        	final String android_id = Secure.getString(getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
        	if (null == android_id)
        	{
        		Log.i(TAG, "android id returns null.");
        		devId = "YY_FAKE_DEV_ID";
        	}
        	else
        	{
        		devId = android_id;
        	}
    	}
    	return devId;    			
    }
    
    /**
     * Returns the Wi-Fi MAC, URL-encoded in UTF-8, so "00:11" becomes "00%3A11". A missing
     * WifiManager, connection info or address, or an encoding error, falls through to a fixed
     * constant's bytes.
     */
    private byte [] getMac()
    {
    	WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    	if (wifiManager != null)
    	{
    		WifiInfo info = wifiManager.getConnectionInfo();
    		if (info != null)
    		{
    			String macAddr = info.getMacAddress();
    			if (macAddr != null)
    			{
    				try
    				{
	    				macAddr = URLEncoder.encode(macAddr, "UTF-8");
	    				if (macAddr != null)
	    				{
	    					return macAddr.getBytes();
	    				}
    				}
    				catch (UnsupportedEncodingException e)
    				{
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    	
    	String fakeMac = "YY_FAKE_MAC";
    	return fakeMac.getBytes();
    }
    
    public String getModel()
    {
    	return Build.MODEL;
    }

    /**
     * Always returns 0. The same value goes to nativeHelper.setup and to the binder's getVersion.
     */
    private int serviceGetVersion()
    {
        Log.i(TAG, "getVersion");

        return 0;
    }
    
    /**
     * Can be called from binder threads. The Handler moves the work to the main thread. When
     * mEventHandler is null because the library failed to load, the event is dropped silently.
     */
    public void sendEventToServiceOnMainThread(int what, Object obj)
    {
    	if ((null != this) && (null != mEventHandler))
    	{
    		Message msg = mEventHandler.obtainMessage();
            msg.what    = what;
            msg.obj     = obj;
            mEventHandler.sendMessage(msg);
    	}
    }
    
    /**
     * Runs on the main thread. Native log events are written out, and register and deregister
     * events update registeredAppList. Every event, including those, is then passed to
     * state.handleEvent.
     */
    private void sendEventToService(int what, Object obj)
    {
    	if (EventType.EVENT_NATIVE_LOG == what)
    	{
    		com.yy.pushsvc.msg.PushLog instPushLog = (com.yy.pushsvc.msg.PushLog)obj;
    		if (null != instPushLog.log)
    		PushLog.inst().log(new String(instPushLog.log));
    	}
    	
		if (EventType.INTERNAL_EVENT_APP_DEREGISTER == what)
		{
			PushLog.inst().log("in sendEventToService, deregister");
			onAppDeregister((Integer)obj);
		}
		else if (EventType.INTERNAL_EVENT_APP_REGISTER == what)
		{
			PushLog.inst().log("in sendEventToService, register");
			onAppRegister((Integer)obj);
		}
    	state.handleEvent(this, what, obj);
    }
    
    //------------------------------------------------------------------------------------------------
    private String getTokenIDFromPersistence()
    {
    	SQLiteDatabase db = null;
    	String tokenID = null;
   		try
   		{
	   		db = tokenSqlHelper.getReadableDatabase();
   			if (null == db)
   			{
   				return null;
   			}
   	   		Cursor c = null;
   	   		try
   	   		{
	   	   		c = db.query("push_info", null, null, null, null, null, null);
	   	   		if (c.moveToFirst())
	   	   		{
	   	   			tokenID = c.getString(c.getColumnIndex("token"));	   	   			
	   	   		}
   	   		}
   		   	catch (SQLException e)
   	    	{
   				Log.w("database", "can not open db for readable");
   	    	}
   			finally
   			{
   				if (null != c)
   				{
   					c.close();
   				}
   			}
   		}	
    	catch (SQLException e)
    	{
			Log.w("database", "can not open db for readable");
    	}
    	
    	return tokenID;
    }
    
    /**
     * Replaces the single token row: all rows are deleted, then one is inserted. A null token only
     * clears the table and returns true. The delete and insert are separate statements, so a
     * failed insert leaves the table empty and returns false.
     */
    private boolean saveTokenIDToPersistence(String tokenID)
    {
    	SQLiteDatabase db = null;
    	boolean bRet = false;
    	try
    	{
    		db = tokenSqlHelper.getWritableDatabase();
    		if (null == db)
    		{
    			return false;
    		}
    		
    		db.delete("push_info", null, null); // delete old one;
    		do
    		{
	    		if (null == tokenID)
	    		{
	    			bRet = true;
	    			break;
	    		}
	    		else
	    		{
	    			ContentValues row = new ContentValues();
		    		row.put("token", tokenID);
		    		if (db.insert("push_info", null, row) < 0)
		    		{
		    			Log.i("database", "failed on saving to db");
		    			break;
		    		}
		    		else
		    		{
		    			Log.i("database", "successfully save to db");
		    			bRet = true;
		    			break;
		    		}
	    		}
    		}while(false);

    	}
    	catch (SQLiteException e)
    	{
			Log.w("database", "can not open db for writeable");
    	}
    	
    	return bRet;
    }
    
    /**
     * True when any push_msg row has this msgID, which is built into the selection string from the
     * long value. Database errors return false, so the message is treated as new.
     */
    private boolean isReduplicateMsg(long msgID)
    {
    	SQLiteDatabase db = null;
    	Cursor cr = null;
    	String selection = "msg_id=" + msgID;
    	
    	 
    	try
    	{
    		db = tokenSqlHelper.getReadableDatabase();
    		if (null == db)
    		{
    			return false;
    		}
    		
    		cr = db.query("push_msg", null, selection, null, null, null, null);
    		if (cr.moveToFirst())
    		{
    			return true;
    		}
    		else
    		{
    			return false;
    		}
    	}
    	catch (SQLiteException e)
    	{
    		PushLog.inst().log("isReduplicateMsg " + e.getMessage());
    	}
    	finally
    	{
    		if (null != cr)
    		{
    			cr.close();
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Inserts the message with state MSG_STATE_SERVICE_RECEIVED, then trims the table to its
     * newest 500 rows by autoincrement id.
     */
    private boolean recordMsg(PushMessage pushMessage)
    {
    	SQLiteDatabase db = null;
    	boolean bRet = false;
    	try
    	{

    		db = tokenSqlHelper.getWritableDatabase();
    		if (null == db)
    		{
    			return false;
    		}
    		
    		do
    		{
    			ContentValues row = new ContentValues();
	    		row.put("msg_id", pushMessage.msgID);
	    		row.put("msg_body", pushMessage.msgBody);
	    		row.put("state", PushMessage.MSG_STATE_SERVICE_RECEIVED);
	    		if (db.insert("push_msg", null, row) < 0)
	    		{
	    			Log.i("database", "failed on saving msgid to db");
	    			break;
	    		}
	    		else
	    		{
	    			Log.i("database", "successfully save msgid to db");
	    			// keep only the latest 500 messages
	    			String sql = "delete from push_msg where (select count(id) from push_msg) > " + 500 + " and id in (select id from push_msg order by id desc limit (select count(id) from push_msg) offset " + 500 + ")";  
	    			// Example: with 503 rows, the inner query orders ids newest first and skips
	    			// 500, and the three oldest ids are deleted. At 500 or fewer rows, the count
	    			// condition deletes nothing.
	    			db.execSQL(sql);
	    			bRet = true;
	    			break;
	    		}
    		}while(false);

    	}
    	catch (SQLException e)
    	{
			Log.w("database", "can not open db for writeable");
    	}
    	
    	return bRet;
    }
    
    /**
     * Logs every push_msg row with its id, msg_id and state. checkMsgValidity calls it whenever a
     * duplicate arrives.
     */
    public void printReceivedMsgs()
    {
    	SQLiteDatabase db = null;
    	Cursor cr = null;
    	String selection = null;
    	
    	
    	try
    	{
    		db = tokenSqlHelper.getWritableDatabase();
    		if (null == db)
    		{
    			return;
    		}
    		
   			cr = db.query("push_msg", null, selection, null, null, null, null);
   			while(cr.moveToNext()) 
   			{
   				Log.i("database", "tuple: id = " + cr.getString(cr.getColumnIndex("id")) + " and msg_id = " + cr.getString(cr.getColumnIndex("msg_id")) + " and state = " + cr.getLong(cr.getColumnIndex("state")));
   			}
    	}
    	catch (SQLException e)
    	{
			Log.w("database", "can not open db for writeable");
    	}
    	finally
    	{
    		if (null != cr)
    		{
    			cr.close();
    		}
    	}
    }

    /**
     * Returns a non-null object even when the table is empty, with mAppID 0 and mAccount and
     * mTicket null. It returns null only if the database is null or opening it throws before the
     * object is built. Any Throwable is swallowed.
     */
    public PushAccountInfo getPushAccountInfoFromDB()
    {
    	PushAccountInfo pushInfo = null;
    	
    	SQLiteDatabase db = null;
    	Cursor cr = null;
    	String selection = null;
 
    	try
    	{
    		db = tokenSqlHelper.getReadableDatabase();
    		if (null == db)
    		{
    			return null;
    		}
    		
    		pushInfo = new PushAccountInfo();
   			
    		cr = db.query("push_account_info", null, selection, null, null, null, null);
   			if(cr.moveToFirst()) 
   			{
   				pushInfo.mAppID       = cr.getInt(cr.getColumnIndex("appid"));
   				pushInfo.mAccount     = cr.getString(cr.getColumnIndex("account"));
   				pushInfo.mTicket      = cr.getBlob(cr.getColumnIndex("ticket"));
   			}
    	}
    	catch (SQLException e)
    	{
			Log.w("database", "can not open db for writeable");
    	}
    	catch (Throwable t)
    	{
    	}
    	finally
    	{
    		if (null != cr)
    		{
    			cr.close();
    		}
    	}
    	
    	return pushInfo;
    }
    
    /**
     * Keeps at most one bound account. Old rows are always deleted, and a null account or ticket
     * leaves the table empty and still returns true.
     */
    private boolean savePushAccountInfoToDB(int appID, String account, byte[] ticket)
    {
    	SQLiteDatabase db = null;
    	boolean bRet = false;
    	try
    	{
    		db = tokenSqlHelper.getWritableDatabase();
    		if (null == db)
    		{
    			return false;
    		}
    		
    		db.delete("push_account_info", null, null); // delete old one;
    		do
    		{
	    		if (null == account || null == ticket)
	    		{
	    			bRet = true;
	    			break;
	    		}
	    		else
	    		{
	    			ContentValues row = new ContentValues();
		    		row.put("appid"    , appID);
		    		row.put("account"  , account);
		    		row.put("ticket"   , ticket);
		    		if (db.insert("push_account_info", null, row) < 0)
		    		{
		    			PushLog.inst().log(getClass().getSimpleName() + ".savePushAccountInfoToDB failed on saving to db");
		    			break;
		    		}
		    		else
		    		{
		    			PushLog.inst().log(getClass().getSimpleName() + ".savePushAccountInfoToDB successfully save to db");
		    			bRet = true;
		    			break;
		    		}
	    		}
    		}while(false);

    	}
    	catch (SQLiteException e)
    	{
    		PushLog.inst().log(getClass().getSimpleName() + ".savePushAccountInfoToDB can not open db for writeable");
    	}
    	
    	return bRet;
    }
    
    /**
     * Clears every stored account regardless of app, so appUnbind drops whatever appBind last
     * saved.
     */
    private boolean removePushAccountInfoFromDB()
    {
    	SQLiteDatabase db = null;
    	boolean bRet = false;
    	try
    	{
    		db = tokenSqlHelper.getWritableDatabase();
    		if (null == db)
    		{
    			PushLog.inst().log(getClass().getSimpleName() + ".removePushAccountInfoFromDB can not get db");
    		}
    		else
    		{	
    		    db.delete("push_account_info", null, null); // delete old one;
                PushLog.inst().log(getClass().getSimpleName() + ".removePushAccountInfoFromDB delete finished");
                bRet = true;
    		}
    	}
    	catch (SQLiteException e)
    	{
    		PushLog.inst().log(getClass().getSimpleName() + ".removePushAccountInfoFromDB can not open db for writeable");
    	}
    	
    	return bRet;
    }
    
    /**
     * False for a msgID already in push_msg, and the table is printed to the log in that case.
     */
    private boolean checkMsgValidity(long msgID)
    {
    	if (isReduplicateMsg(msgID))
		{
    		printReceivedMsgs();
    		return false;
		}
    	return true;
    }

    /**
     * Only the first matching row's state is read, but the update writes to every row with this
     * msgID. Example: stored state 1 and newState 2 give 1 | 2 = 3. Without a matching row,
     * nothing changes.
     */
    public void addMsgState(long msgID, long newState)
    {
    	SQLiteDatabase db = null;
    	Cursor cr = null;
    	String selection = "msg_id=" + msgID;
    	
    	
    	try
    	{
    		db = tokenSqlHelper.getWritableDatabase();
    		if (null == db)
    		{
    			return;
    		}

    		cr = db.query("push_msg", null, selection, null, null, null, null);
    		if (cr.moveToNext())
    		{
    			Log.i("database", "found msg with msgid = " + msgID);
    			long state = cr.getLong(cr.getColumnIndex("state"));
    			state |= newState;
    			ContentValues row = new ContentValues();
    			row.put("state", state);
	    		Log.i("database", "updating state to " + row.getAsLong("state"));
    			db.update("push_msg", row, selection, null);
    		}
    	}
    	catch (SQLException e)
    			{
    		Log.w("database", "can not open db for writeable");
    			}
    	finally
    	{
    		if (null != cr)
    		{
    			cr.close();
    		}
    	}
    }
    
    /**
     * Clears bits with state & ~clearedState. Example: state 3 with clearedState 1 becomes 2. Once
     * every bit is cleared the state is 0, and getUnreportedMsgs no longer returns the row.
     */
    public void clearMsgState(long msgID, long clearedState)
    {
    	SQLiteDatabase db = null;
    	Cursor cr = null;
    	String selection = "msg_id=" + msgID;
    	
    	
    	try
    	{
    		db = tokenSqlHelper.getWritableDatabase();
    		if (null == db)
    		{
    			return;
    		}

    		cr = db.query("push_msg", null, selection, null, null, null, null);
    		if (cr.moveToNext())
    		{
    			Log.i("database", "found msg with msgid = " + msgID);
    			long state = cr.getLong(cr.getColumnIndex("state"));
    			state &= ~clearedState;
    			ContentValues row = new ContentValues();
    			row.put("state", state);
	    		Log.i("database", "updating state to " + row.getAsLong("state"));
    			db.update("push_msg", row, selection, null);
    		}
    	}
    	catch (SQLException e)
    			{
    		Log.w("database", "can not open db for writeable");
    			}
    	finally
    	{
    		if (null != cr)
    		{
    			cr.close();
    		}
    	}
    }

    /**
     * Maps msg_id to state for each row with a non-zero state. A later row with the same msg_id
     * overwrites the earlier one. Returns null if the database is null, and an empty or partial
     * map after an error.
     */
    public Map<Long, Long> getUnreportedMsgs()
    {
    	SQLiteDatabase db = null;
    	Cursor cr = null;
    	Map<Long, Long> unreportedMsgs = new HashMap<Long, Long>();
    	String selection = "state<>0";
    	
    	
    	try
    	{
    		db = tokenSqlHelper.getWritableDatabase();
    		if (null == db)
    		{
    			return null;
    		}

   			cr = db.query("push_msg", null, selection, null, null, null, null);
   			while (cr.moveToNext()) 
   			{
   				long	id = cr.getLong(cr.getColumnIndex("msg_id"));
   				long	state = cr.getLong(cr.getColumnIndex("state"));
   				unreportedMsgs.put(id, state);
   				
   			}
    	}
    	catch (SQLException e)
    	{
			Log.w("database", "can not open db for writeable");
    	}
    	finally
    	{
    		if (null != cr)
    		{
    			cr.close();
    		}
    	}
    	
    	return unreportedMsgs;
    }

	/**
	 * Built when the service object is constructed, before onCreate. SQLiteOpenHelper opens or
	 * creates the file only on the first getReadableDatabase or getWritableDatabase call.
	 */
	private SQLiteOpenHelper tokenSqlHelper = new SQLiteOpenHelper(this, dbName, null, dbVer) 
    {
      @Override
      public void onCreate(SQLiteDatabase db) 
      {
   		Log.i("database", "on create");

   		try {
      		// Creates all three tables at the current schema, so a fresh install never goes
      		// through onUpgrade.
      		db.execSQL("create table push_info(token varchar(64));");
      		db.execSQL("create table push_account_info(appid integer primary key, account varchar(64), ticket varchar(64));");
      		db.execSQL("create table push_msg(id integer primary key autoincrement, msg_id long, msg_body varchar(4096), state long);");
   		} catch (SQLException e) {
   			PushLog.inst().log("can not create db");
   		}
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) 
      {
    	  // Only the step from version 1 is handled. It adds the message body and state columns
    	  // that recordMsg and the state methods need.
    	  if (oldVer == 1) {
    		  try {
				db.execSQL("alter table push_msg add msg_body varchar(4096);");
	    		db.execSQL("alter table push_msg add state long;");
    		  } catch (SQLException e) {
    			  Log.w("database", "can not alert db");
       		  }
    	  }
      }

      @Override
      public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer)
      {
    	  // Drops all three tables. This method creates nothing again afterwards.
    	  try {
	    	  db.execSQL("drop table push_info;");
	    	  db.execSQL("drop table push_account_info;");
	    	  db.execSQL("drop table push_msg;");
    	  } catch (SQLException e) {
    		  PushLog.inst().log("can not drop db");
    	  }
      }
    };
        
        /**
         * A static nested class that holds the service explicitly. Each message is forwarded
         * unchanged to sendEventToService on the handler's thread.
         */
        private static class EvtHandler extends Handler 
        {
            PushService     context;
            EvtHandler(PushService     context)
            {
                this.context = context;
            }
            @Override
            public void handleMessage(Message msg) 
            {
                context.sendEventToService(msg.what, msg.obj);
            }
        }
    
    /**
     * Binder calls arrive on the binder thread pool. Register, deregister, bind and unbind are
     * posted to the main thread, while msgReceived and msgOpened write to the database on the
     * calling thread.
     */
    private final IPushSvc.Stub mBinder = new IPushSvc.Stub()
    {

        @Override
        public int getVersion() {
            return serviceGetVersion();
        }


        @Override
        public void appRegister(int appID) {        	
        	Log.i(TAG, "Weekend: appRegister.");
        	sendEventToServiceOnMainThread(EventType.INTERNAL_EVENT_APP_REGISTER, new Integer(appID));
        }

        @Override
        public void appDeregister(int appID) {        	
        	Log.i(TAG, "Weekend: appDeregister.");
        	sendEventToServiceOnMainThread(EventType.INTERNAL_EVENT_APP_DEREGISTER, new Integer(appID));
        }

    	@Override
		public void msgReceived(long msgID) {
        	Log.i(TAG, "Weekend: msgReceived.");
        	 addMsgState(msgID, PushMessage.MSG_STATE_APP_RECEIVED);
		}

    	@Override
		public void msgOpened(long msgID) {
        	Log.i(TAG, "Weekend: msgOpened.");
        	addMsgState(msgID, PushMessage.MSG_STATE_OPENED);
		}
    	
    	@Override
    	public void appBind(int mAppID, String mAccount, byte []mTicket)
    	{
    		PushLog.inst().log("PushService appBind");
    		RegPushAppV2Req regPushReq = new RegPushAppV2Req();
    		regPushReq.mAppID     = mAppID;
    		regPushReq.mDeviceID  = PushConfig.getPushConfig().getDeviceID();
    		regPushReq.mAccount   = mAccount;
    		regPushReq.mTicket    = mTicket;
    		
    		sendEventToServiceOnMainThread(regPushReq.getType(), regPushReq);
    		// The request is posted first, and the account is saved synchronously after it so
    		// autoBindApp can replay this bind later.
    		savePushAccountInfoToDB(mAppID, mAccount, mTicket);
    	}
    	
    	@Override
    	public void appUnbind(int mAppID, String mAccount, byte []mTicket)
    	{
    		Log.i(TAG, "appUnbind");
    		PushLog.inst().log("PushService appUnbind");
    		UnRegPushAppV2Req unRegPushReq = new UnRegPushAppV2Req();
    		unRegPushReq.mAppID     = mAppID;
    		unRegPushReq.mDeviceID  = PushConfig.getPushConfig().getDeviceID();
    		unRegPushReq.mAccount   = mAccount;
    		unRegPushReq.mTicket    = mTicket;
    		sendEventToServiceOnMainThread(unRegPushReq.getType(), unRegPushReq);
    		// The stored account is removed whatever mAppID the unbind names.
    		removePushAccountInfoFromDB();
    	}
    };
    
	
			
    // connectivity control.
    private void enableConnectivity()
    {
        // Throwable is caught so that calling into a library that is not loaded only logs.
        try
        {
        	Log.i(TAG, "connectivity is enabled.");
        	nativeHelper.startService();
        }
        catch (Throwable t)
        {
        	Log.i(TAG, "nativeHelper lib error");
        	return ;
        } 
    }
    
    private void disableConnectivity()
    {
        Log.i(TAG, "connectivity is disabled.");
    	try
        {
        	nativeHelper.stopService();
        }
        catch (Throwable t)
        {
        	Log.i(TAG, "nativeHelper lib error");
        	return ;
        } 
    }
    
    /**
     * Chooses between starting and stopping the native connection. Both paths swallow library
     * errors.
     */
    public void resumeConnectivity(boolean toEnable)
    {
    	if (toEnable)
    	{
    		enableConnectivity();
    	}
    	else
    	{
    		disableConnectivity();
    	}
    }
    
    public void onAppRegister(int appKey)
    {
    	Log.i("pushservice", "onAppRegister");
    	// An app that registers while a token is known receives it at once. Later changes arrive
    	// through setTokenID.
    	if (null != tokenID)
    	{
    		mPush2AppSender.sendToken(appKey, tokenID.getBytes());
    	}
		// The contains check keeps each app key in the list once, so setTokenID sends it only one
		// copy.
		if(!registeredAppList.contains(appKey)){
			registeredAppList.add(appKey);
		} 
    }
    
    public void onAppDeregister(Integer appKey)
    {
		// The Integer parameter makes List.remove(Object) remove by value. An int argument would
		// select the remove-by-index overload instead.
		registeredAppList.remove(appKey);
    }
    
    public List<Integer> getAllRegisterAppKeys()
    {
    	// Returns the live list itself, so changes made by a caller affect token dispatch.
    	return this.registeredAppList;
    }
    
    public void setState(State state)
    {
    	this.state = state;
    }    
    
    public NetworkTransceiver getNetworkTransceiver()
    {
    	return networkTransceiver;
    }
    
    private void setWakeUpBroadcastReceiver()
    {
    	PushLog.inst().log(getClass().getSimpleName() + ".setWakeUpBroadcastReceiver enter");

        Intent intent = new Intent();
        intent.setAction(CommonHelper.getWakeUpBroadcastAction());

        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse the same
        // PendingIntent, so setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                                                      intent,
                                                      PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device. The first fire is at the current time plus 300000 ms, and
        // it repeats every 300000 ms after that.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + (mWakeUpTimeLag * 1000),
                        mWakeUpTimeLag * 1000,
                        pi);
        
        return;
    }
    
}
