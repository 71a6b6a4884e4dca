/*
 * Central singleton that links service models to the connection layer. Each model from the
 * registry becomes a parser on ConnectManager's connection and a listener on one shared static
 * ProtoDispatcher. The start task first resets the connection's parsers and closes the dispatcher,
 * then registers the models once, then starts ConnectManager. Static helpers register parsers and
 * listeners, dispatch protos, and run background work on a shared cached pool.
 */
package com.duowan.mobile.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.protocol.ProtoDispatcher;
import com.duowan.mobile.protocol.ProtoListener;
import com.duowan.mobile.protocol.ProtoParser;
import com.duowan.mobile.utils.ExecutorHelper;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class YService {

    static {
        
    	
    	// Loads yybase during class initialisation; the load is not wrapped, so a failure makes
    	// YService itself fail to initialise.
    	System.loadLibrary("yybase");
        
    		
    }

    /**
     * Supplies the list that getModels returns and that startTask registers.
     */
    private final BizModelRegistry registry = new BizModelRegistry();

    private static final YService INSTANCE = new YService();

    /**
     * Set only by startTask and never reset here, so the reset and model registration run at most
     * once.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Lets syncLogin and syncLogout act only on a real state change.
     */
    private AtomicBoolean loggedIn = new AtomicBoolean(false);

    /**
     * Shared by registerListener, dispatchProto and startTask, so listeners added anywhere receive
     * every dispatched proto.
     */
    private final static ProtoDispatcher dispatcher =  new ProtoDispatcher();

    private final static ExecutorService executor = ExecutorHelper.getCachedPool();

    private static AtomicReference<Handler> handler = new AtomicReference<Handler>();
    
   
    
    
    /**
     * A null task is ignored; the wrapper catches any Throwable, so a failing task is logged
     * instead of escaping into the pool thread.
     */
    public static void execute(final Runnable task) {
    	
    	if( task == null){
    		return ;
    	}
    	
        executor.execute(new Runnable(){

            public void run()
            {
            	
            	try{
            		task.run();
            	}catch(Throwable tx){
            		 Logger.error("YService", "error in wrapTask e: %s", tx);
            	}
            }

        });
        
    }   
    
    
    public static ConnectManager getCore() {
    	
    	return ConnectManager.getInstance();
    }

    /**
     * Skips the load when ListUtils reports the name empty; load errors are logged, not thrown.
     */
    public static void loadNativeLibrary( String libName ) {

    	try{
    		if( !ListUtils.isEmpty( libName ) ) {
    			
    			System.loadLibrary( libName );
    		}
    		
    	}catch( Throwable tx) {
    		
    		Logger.error("YService", "fail to load library %s, %s", libName, tx );
    	} 

    }




    
    public static void stopService()
    {
    	CrashGuard.getInstance();
		Context ctx = CrashGuard.getContext();
		ctx.stopService( new Intent( ctx, ProxyService.class ) );
        
    }

    
    private YService(){
    	
    }

    public static YService getInstance() {
    	
    	return INSTANCE;

    }
    
    /**
     * Registers the object only as a parser on the current connection; it receives dispatched
     * protos only if it also goes through registerListener.
     */
    public static void registerModel(ProtoParser model)
    {
        
    	 ConnectManager.getInstance().getConnection().registerParser( model );  
    	
       
    }
    
 
    
    public static void registerListener(ProtoListener listener)
    {
    	
    	dispatcher.addListener(listener);

    }
    
    public static void dispatchProto(IProto proto)
    {
        
        dispatcher.dispatch( proto );
       
    }



    
    public final List<ServiceModel> getModels()
    {
        return registry.getModels();
    }


    public final void syncLogin()
    {
        Log.w("dingning","YSerivce.syncLoginForModels, mLogin = " +loggedIn.get() );
    	// compareAndSet lets only the first call after a logout (or the first call ever) do the
    	// login work; repeated calls only log the flag.
    	if (loggedIn.compareAndSet(false, true)) 
    	{
            Logger.info(this, "YSerivce.syncLoginForModels");

            Log.w("dingning","YSerivce.syncLoginForModels begin");
            for( ServiceModel m : getModels() ) {
            }
            Log.w("dingning","YSerivce.syncLoginForModels end");
        }
    }

    public final void syncLogout() {
        
    	Log.w("dingning","YSerivce.syncLogoutForModels, mLogin = " +loggedIn.get()  );
        if (loggedIn.compareAndSet(true, false)) {
            
        	Logger.info(this, "YSerivce.syncLogoutForModels");
        	Log.w("dingning","YSerivce.syncLogoutForModels begin");
            for( ServiceModel m : getModels() ) {
            }
            Log.w("dingning","YSerivce.syncLogoutForModels end");
        }
    }

    private Runnable startTask = new Runnable() {

        public void run()
        {
        	
        	Log.i("dingning","YService.start");
            Logger.info(this, "YService.start begin in thread %s", Thread.currentThread().getName());
            
            if (started.compareAndSet(false, true)) {
                // Runs before the models are added, so parsers and listeners left from earlier are
                // dropped first.
                doStart();
                List<ServiceModel> models = getModels();
                if (!ListUtils.isEmpty(models)) {
                	
                	Log.d("dingning", "YService.start, models.size = " + models.size() );
                    for (ServiceModel model : models) { 
                        // Each model is added in both roles: as a parser on the connection and as
                        // a listener on the dispatcher.
                        registerModel(model);

                        dispatcher.addListener( model );
                        
                        try {
                        	Log.d("dingning", "YService.doStart, model = " + model );
                        	Logger.debug(YService.this, "succ to start " + model);
                            
                        } catch (Throwable e) {
                            Logger.error(YService.this, "start model %s failed, %s", model, e);
                        }
                    }
                }
            }
            
           // Outside the guard, so the connection is started on every run of this task, not only
           // the first.
           ConnectManager.getInstance().start();
           Log.i("dingning","after YService.start");
        } 

    };



    private void doStart() {

    	ConnectManager.getInstance().getConnection().resetParsers();
    	
        dispatcher.closeAll();
    	
    }
    
    
}
