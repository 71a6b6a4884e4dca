/*
 * Process-wide singleton for SDK settings: the application context, names, enabled and active
 * flags, the socket type, the proxy list and a lazily created AddressResolver. start records the
 * context and marks the SDK started. getAddressResolver builds the resolver from that context, so
 * start must come first or the resolver gets a null context.
 */
package com.duowan.mobile.net;

import android.content.Context;

import com.duowan.mobile.connection.socket.SocketType;
import com.duowan.mobile.utils.ListUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class SdkConfig
{
	private static final SdkConfig INSTANCE = new SdkConfig();

    private final AtomicReference<Context> context = new AtomicReference<Context>();
    private final AtomicReference<String> appName = new AtomicReference<String>("sampleAppSDK");
    private final AtomicReference<String> sdkName = new AtomicReference<String>("sampleAppSDK");
    private final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Socket type defaults to Nio.
     */
    private final AtomicReference<SocketType> connectionType = new AtomicReference<SocketType>(SocketType.Nio);
    private final AtomicReference<AddressResolver> addressResolver = new AtomicReference<AddressResolver>();
	
	private final AtomicBoolean started = new AtomicBoolean();

	public static SdkConfig getInstance()
	{
		return INSTANCE;
	}
	
	public static String getAppName()
	{
        return INSTANCE.appName.get();
	}

    public final Context getContext()
    {
        return context.get();
    }

    /**
     * Starts the SDK with the application's context, which CrashGuard, the stores, the databases
     * and the network checks read through getContext.
     */
    public final void start(Context ctx)
    {
        // The application context outlives activities, so the long-lived singleton does not keep
        // an activity alive; ctx itself is kept only when it returns none.
        Context app = ctx.getApplicationContext();
        context.set(app != null ? app : ctx);
        started.set(true);
    }

	public final boolean isEnabled()
	{
		return enabled.get();
	}
	
	public final SocketType getConnectionType()
	{
		return connectionType.get();
	}
	
    /**
     * Double-checked creation: the unlocked read is cheap once the resolver is set, and the lock
     * gives one resolver even when threads race, so its constructor's preference reads and
     * possible web queries run once.
     */
    public final AddressResolver getAddressResolver()
    {
        AddressResolver resolver = addressResolver.get();
        if (resolver == null)
            synchronized (this)
            {
                resolver = addressResolver.get();
                if (resolver == null)
                    addressResolver.set(resolver = new AddressResolver(getContext()));
            }
        return resolver;
    }
    
	public final boolean isStarted()
	{
		return started.get();
	}
	
	private final CopyOnWriteArrayList<ProxyStatus> proxies = new CopyOnWriteArrayList<ProxyStatus>();
	public final List<ProxyStatus> getProxies()
	{
		return ListUtils.toList(proxies);
	}

	private final AtomicBoolean active = new AtomicBoolean(true);

	public final boolean isActive()
	{
		return active.get();
	}
}
