/*
 * Supplies server addresses and ports for the SDK's connections from several sources: a
 * web-published JSON list, DNS lookups, fallback lists and a persisted cache of earlier DNS
 * results. The constructor first loads the web list, which may schedule HTTP queries. It then
 * seeds resolvedAddresses from the semicolon-separated string that resolve writes through
 * cacheAddresses, so a new instance starts from the last lookup. getAddresses tries the web
 * hostnames or the fallback list, then the cached list, then a blocking DNS lookup of lastHost,
 * and pickPort picks a port from the matching source. WebAddressQuery refreshes the web list over
 * HTTP unless a success is already recorded for the current day, and keeps only a list with a
 * newer timestamp.
 */
package com.duowan.mobile.net;

import android.content.Context;

import com.duowan.mobile.http.HttpService;
import com.duowan.mobile.http.Requests.Priority;
import com.duowan.mobile.http.Requests.StringResult;
import com.duowan.mobile.http.Requests.TextRequest;
import com.duowan.mobile.service.EventBus;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkUtils;
import com.duowan.mobile.utils.PreferenceStore;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressResolver
{
	/**
	 * One generator, seeded with the start time, serves shuffle, pickPort and
	 * WebAddressList.pickAddresses.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Host whose DNS results back getAddresses when the other sources come up empty; a null value
	 * skips both the background lookup and the blocking lookup.
	 */
	private AtomicReference<String> lastHost = new AtomicReference<String>();
    /**
     * Used when web mode is off: getAddresses shuffles these addresses only on reconnection, and
     * pickPort draws from the fallback ports below.
     */
    private final List<String> fallbackAddresses = new CopyOnWriteArrayList<String>();
    private final List<Integer> fallbackPorts = new CopyOnWriteArrayList<Integer>();
    
    // web related
    private final List<String> hostnames = new CopyOnWriteArrayList<String>();
    /**
     * pickPort prefers these ports only while webEnabled is set and the list is non-empty.
     */
    private final List<Integer> ports = new CopyOnWriteArrayList<Integer>();
    
    private final AtomicReference<String> currentHost = new AtomicReference<String>();
    /**
     * Plain list guarded by synchronized(this) in saveAddresses and getResolvedAddresses; holds
     * the last DNS result or the persisted cache.
     */
    private final List<String> resolvedAddresses = new ArrayList<String>();
    
    private AtomicBoolean webEnabled = new AtomicBoolean();
    
	private final PreferenceStore prefs;
	
	AddressResolver(Context context)
	{
		// All three CacheKey entries live in this one store, and it must exist before
		// webQuery.load runs, because load reads the web cache and the last query day from it.
		prefs = new PreferenceStore(context, "sdk_addr_cache");

		//web related
		webQuery.load();

		List<String> data = null;
		String cached = prefs.getString(CacheKey.NET_ADDRESS_CACHE, "");
		if (!ListUtils.isNullOrEmpty(cached))
		{
			data = new ArrayList<String>();
			String[] strArray = cached.split(";");
			if(strArray.length > 0)
			{
				data = Arrays.asList(strArray);
			}
		}
		// An empty preference leaves data null, and it is passed on unchanged.
		saveAddresses(data);
	}
    
    public final boolean isWebEnabled()
    {
    	return this.webEnabled.get();
    }
	
    /**
     * Chooses uniformly among the web ports when web mode is on and they exist, otherwise among
     * the fallback ports; the chosen list must not be empty, since Random.nextInt(0) throws
     * IllegalArgumentException.
     */
    public final int pickPort()
    {
    	List<Integer> ret = null;
    	if(this.webEnabled.get() && !ListUtils.isEmpty(this.ports))
    	{
    		ret = ListUtils.toList(this.ports);
    	}
    	else
    	{
    		ret = ListUtils.toList(this.fallbackPorts);
    	}
    	return ret.get(this.random.nextInt(ret.size()));
    }
    
    /**
     * Reads under the lock and shuffles outside it, so callers get a fresh order on each call
     * without holding the lock during the shuffle.
     */
    private List<String> getResolvedAddresses()
    {
    	List<String> ret = null;
    	synchronized(this)
    	{
    		ret = ListUtils.toList(resolvedAddresses);
    	}
    	return shuffle(ret);
    }
    
    /**
     * Clears and refills inside the same lock that getResolvedAddresses reads under, so that
     * reader does not see the list half replaced.
     */
    private void saveAddresses(List<String> addresses)
    {
    	List<String> data = ListUtils.toList(addresses);
    	synchronized(this)
    	{
    		resolvedAddresses.clear();
    		resolvedAddresses.addAll(data);
    	}
    }
    
    /**
     * Sources are tried in order: the web hostnames when web mode is on, otherwise the shuffled
     * fallback list on reconnection only. If that yields nothing, the cached DNS list is returned
     * at once, or, with no cache, lastHost is resolved on the calling thread.
     */
    public final List<String> getAddresses(boolean isReconnection)
	{
        List<String> ret = null;
        if(this.webEnabled.get())
        {
            // Local list filled from the field, so the loop below iterates a fixed set; it shadows
            // the field's name.
            List<String> hostnames = new ArrayList<String>();
        	if(this.hostnames != null)
        	{
        		hostnames.addAll(this.hostnames);
        	}
        	if(!ListUtils.isEmpty(hostnames))
        	{
                // A set merges addresses shared by several hostnames; its iteration order is
                // unspecified, so the order of the result is arbitrary.
                Set<String> ipSet = new HashSet<String>();
                for(String hostname : hostnames)
                {
                    List<String> dataList = resolve(hostname);
                    ipSet.addAll(dataList);
                }
                ret = ListUtils.toList(ipSet);
        	}
        }
        else if(isReconnection)
        {
        	// A first connection with web mode off skips the fallback list and goes straight to
        	// the cache and DNS steps below.
        	ret = shuffle(fallbackAddresses);
        }

        if(ListUtils.isEmpty(ret))
        {
        	String host = lastHost.get();
        	// The cached list answers immediately; when lastHost is known, a new thread
        	// re-resolves it and overwrites the cache for the next call.
        	ret = getResolvedAddresses();
        	if(!ListUtils.isEmpty(ret))
        	{
        		// do delay dns query
        		Runnable doDelayDnsQuery = new Runnable()
        		{
					@Override
					public void run()
					{
						// Runs on its own thread; a failed lookup returns an empty list, which
						// then replaces the in-memory cache.
						List<String> addresses = resolve(host);
						saveAddresses(addresses);
					}
        		};
        		if(host != null)
        		{
        			new Thread(doDelayDnsQuery).start();
        		}
        	}
        	else if(host != null)
        	{
        		// Blocking lookup on the caller's thread, used only when no cached addresses
        		// exist; its result becomes the new cache.
        		ret = resolve(host);
        		saveAddresses(ret);
        	}
        }
		return ret;
	}
	
    // returns the elements of source in a random order
    public static <T> List<T> shuffle(List<T> source)
    {
    	// A source index is drawn at random until an unused one comes up, so every element appears
    	// exactly once and duplicate values in source are kept. For three elements the draws might
    	// be 2, 2, 0, 1, giving source[2], source[0], source[1]. A null source gives an empty
    	// list.
    	List<T> ret = new ArrayList<T>();
    	if (source != null)
		{
			int size = source.size();
			Set<Integer> idx = new HashSet<Integer>();
			for (int i = 0; i < source.size(); i++)
			{
				boolean result = false;
				int nextIdx = 0;
				do
				{
					nextIdx = random.nextInt(size);
					if (idx.add(nextIdx))
					{
						ret.add(source.get(nextIdx));
						result = true;
					}
				} while (!result);
			}
		}
		
		return ret;

    }

	/**
	 * Writes only 4-byte (IPv4) addresses, each followed by ';', which is the format the
	 * constructor splits; the old value is overwritten, with an empty string when no IPv4 address
	 * is present.
	 */
	private void cacheAddresses(List<InetAddress> iaddresses)
	{
		StringBuilder builder = new StringBuilder();
		for (InetAddress addr : iaddresses)
		{
			if (addr.getAddress().length == 4)
			{
				builder.append(NetworkUtils.toIpString(addr.getAddress())).append(';');
			}
		}
		prefs.putString(CacheKey.NET_ADDRESS_CACHE, builder.toString());
	}

	public final List<String> resolve(String host)
	{
		List<String> addresses = new ArrayList<String>();
		// The pattern checks only the shape of four dot-separated groups of one to three digits,
		// and a matching host is returned as is, with no DNS lookup and no caching.
		final boolean isIpLiteral = host != null && host.matches("(\\d{1,3}\\.){3}\\d{1,3}");
		if (isIpLiteral)
		{
			addresses.add(host);
		} else
		{
			try
			{
				// A successful lookup is persisted before filtering, so the preference cache
				// follows the most recent lookup for any host passed here.
				List<InetAddress> iaddresses = Arrays.asList(InetAddress.getAllByName(host));
				cacheAddresses(iaddresses);
				
				for(InetAddress address : iaddresses)
				{
					// IPv6 results are dropped; a host with only IPv6 addresses yields an empty
					// list.
					if (address.getAddress().length == 4)
					{
						addresses.add(NetworkUtils.toIpString(address.getAddress()));
					}
				}
				addresses = shuffle(addresses);
			} catch (UnknownHostException e)
			{
				// Unknown hosts are logged and yield an empty list, leaving the persisted cache
				// unchanged.
				Logger.error(this, "getInetAddress fail, %s", e);
			}
		}
		return addresses;
	}

	/**
	 * Instance field initializers run before the constructor body, so this object exists when the
	 * constructor calls load.
	 */
	private final WebAddressQuery webQuery = new WebAddressQuery();
	
	/**
	 * One random address per type from the current web list; the call may also start a refresh.
	 */
	public final List<String> getWebAddresses()
	{
		return webQuery.getAddresses();
	}
	
	/**
	 * Keys into the sdk_addr_cache store: the DNS string, the raw web JSON and the day of the last
	 * successful web query.
	 */
	private enum CacheKey
	{
		NET_ADDRESS_CACHE,
		WEB_ADDRESS_CACHE,
		QUERY_WEB_ADDRESS_SUCCESS_DATE
	}
	
	private final class WebAddressQuery
	{
		/**
		 * Each refresh requests all three endpoints, and each success is checked separately
		 * against the cached timestamp.
		 */
		private final String[] urls = new String[]
        {
            "http://203.0.113.1:19999/proxy.html",
            "http://203.0.113.2:19999/proxy.html",
            "http://203.0.113.3:19999/proxy.html"
        };
		/**
		 * Day-level pattern in the default time zone; the refresh check compares these strings, so
		 * it works per calendar day.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * Set by load and replaced only by a parsed list with a larger timestamp; getAddresses and
		 * onQueryResult dereference it, so load must run first.
		 */
		private final AtomicReference<WebAddressList> cachedList = new AtomicReference<WebAddressList>();
		/**
		 * Null until the first refresh check reads it from preferences, which give "" when no
		 * success was stored.
		 */
		private final AtomicReference<String> lastQueryDate = new AtomicReference<String>();
		
		/**
		 * Reads the stored JSON, where an empty or bad string gives an empty list with timestamp
		 * 0, and then checks whether a refresh is due.
		 */
		public final void load()
		{
			Logger.info(this, "load web addresses");
			String data = readCache();
			cachedList.set(new WebAddressList(data));
			refreshIfNeeded();
		}
		
		public final List<String> getAddresses()
		{
			Logger.debug(this, "get addresses");
			List<String> ret = cachedList.get().pickAddresses();
			refreshIfNeeded();
			return ret;
		}
		
		/**
		 * Skips the network only when the stored success day equals today; since the day is
		 * recorded only on success, every call on a day without one sends all requests again.
		 */
		private void refreshIfNeeded()
		{
			Logger.info(this, "going to query web addresses");
			String currentDate = formatDate(new Date());
			if(this.lastQueryDate.get() == null)
			{
				this.lastQueryDate.set(prefs.getString(CacheKey.QUERY_WEB_ADDRESS_SUCCESS_DATE, ""));
			}
			String oldDate = this.lastQueryDate.get();
			Logger.debug(this, oldDate + ", " + currentDate);
			
			if (oldDate.equals(currentDate))
			{
				Logger.debug(this,
				        "same day since last query, no need to do it again");
				return;
			}
			// Registered before the requests go out so that a result is not missed; onQueryResult
			// unregisters after a success.
			EventBus.register(HttpService.class, this);
			sendRequests();
		}
		
		private void sendRequests()
		{
			for (String url : urls)
			{
				TextRequest request = new TextRequest(url, Priority.Default);
				// The tag is this query object; onQueryResult drops results whose data is anything
				// else.
				request.tag = this;
				request.schedule();
				Logger.debug(this, "http request performed, url: %s", url);
			}
		}
		
		private String formatDate(Date date)
		{
			return this.dateFormat.format(date);
		}

		/**
		 * Handles message 2 from the bus. A success records today's date even when the body does
		 * not parse, so refreshIfNeeded skips further queries that day. With a cached timestamp of
		 * 100, a response with 101 replaces the list and stores the raw body, while one with 100,
		 * or an unparseable body with timestamp 0, is discarded. A failure keeps the handler
		 * registered for the other endpoints.
		 */
		@EventBus.EventHandler(message = 2)
		public final void onQueryResult(StringResult result)
		{
			if(result != null)
			{
				if(result.data != this)
				{
					return;
				}
				Logger.info(this, "on web address http result: %s", result.status);
				if(result.isSuccess())
				{
					String date = this.formatDate(new Date());
					this.lastQueryDate.set(date);
					prefs.putString(CacheKey.QUERY_WEB_ADDRESS_SUCCESS_DATE, date);
					Logger.info(this, "web address query time saved: %s ", date);
					String data = result.content;
					Logger.info(this, "on web address result, length: %d", ListUtils.length(data));
					// The lock makes the compare-and-replace of cachedList a single step when
					// several responses arrive together.
					synchronized(this)
					{
						WebAddressList webAddressList = new WebAddressList(data);
						
						long timeStamp = cachedList.get().timeStamp;
						
						Logger.info(this, "get timeStamps, old: %d, new: %d", timeStamp,
						        webAddressList.timeStamp);
						
						if(webAddressList.timeStamp > timeStamp)
						{
							Logger.info(this,
							        "cache is old, cache timeStamp: %d, new timeStamp: %d",
							        timeStamp, webAddressList.timeStamp);
							
							cachedList.set(webAddressList);
							prefs.putString(CacheKey.WEB_ADDRESS_CACHE, data);
							Logger.info(this, "web address cache saved, length: %d",
							        ListUtils.length(data));
						}
					}
					// Unregisters after the first success, whether or not its list was newer.
					EventBus.unregister(this);
				}
				
			}
		}
		
		/**
		 * Any exception from the store is logged and yields "", which WebAddressList parses as an
		 * empty list.
		 */
		private String readCache()
		{
			Logger.info(this, "going to get cache");
			String cached="";
			try
			{
				cached = prefs.getString(CacheKey.WEB_ADDRESS_CACHE, "");
				
			} catch(Exception e)
			{
				Logger.error(this, "get cache from preference failed!");
			}
			Logger.info(this, "cache got, size: %d", ListUtils.length(cached));
			return cached;
		}
		
	}
	
	/**
	 * Parsed snapshot of the web JSON: lastUpdateTime plus the non-empty IP lists keyed by type,
	 * with timestamp 0 and no entries when parsing fails.
	 */
	private static final class WebAddressList
	{
		private Map<String, List<String>> addressesByType;
		private long timeStamp;
		
		public WebAddressList(String data)
		{
			Logger.info(this, "going to parse web address");
			this.addressesByType = new HashMap<String, List<String>>();
			timeStamp = 0l;
			
			try
			{
				Logger.info(this, "going to load data");
				// The input must be an object with lastUpdateTime and addresses, and bad JSON or a
				// missing key is caught below; timeStamp is assigned before the map is parsed, so
				// a valid lastUpdateTime with a broken addresses array keeps that timestamp and an
				// empty map.
				JSONObject jsonObj = new JSONObject(data);
				
				this.timeStamp = jsonObj.getLong("lastUpdateTime");
				this.addressesByType = parseAddressMap(jsonObj);
				
			} catch(JSONException e)
			{
				Logger.warn(this, "web json is invalid, error: %s", e);
			}
			
			Logger.info(this, "web address parsed, timeStamp: %d", timeStamp);
		}
		
		/**
		 * Takes one random address from each type, so types holding three addresses and one
		 * address give two results; the order follows HashMap iteration.
		 */
		public final List<String> pickAddresses()
		{
			List<String> ret = new ArrayList<String>();
			for(List<String> ipList : this.addressesByType.values())
			{
				int size = 0;
				if(ipList != null)
				{
					size = ipList.size();
				}
				if(size > 0)
				{
					ret.add(ipList.get(random.nextInt(ipList.size())));
				}
			}
			return ret;
		}
		
		/**
		 * Entries with an empty type or no addresses are skipped, and a repeated type keeps its
		 * last list; a missing type or ipArray key throws and aborts the whole parse.
		 */
		private static Map<String, List<String>> parseAddressMap(JSONObject jsonObj) throws JSONException
		{
			JSONArray ipObjList = jsonObj.getJSONArray("addresses");
			Map<String, List<String>> addressesByType = new HashMap<String, List<String>>();
			
			if(ipObjList != null)
			{
				for(int i = 0; i < ipObjList.length(); i++)
				{
					JSONObject ipObj = ipObjList.getJSONObject(i);
					if (ipObj != null)
					{
						String type = ipObj.getString("type");
						List<String> ipList = parseIpList(ipObj.getJSONArray("ipArray"));
						if(!ListUtils.isNullOrEmpty(type) && !ListUtils.isEmpty(ipList))
						{
							addressesByType.put(type, ipList);
						}
					}
				}
			}
			
			return addressesByType;
		}

		/**
		 * Entries are taken as strings, without any address validation.
		 */
		private static List<String> parseIpList(JSONArray ipArray) throws JSONException
		{
			List<String> ret = new ArrayList<String>();
			if(ipArray != null)
			{
				for(int i = 0; i < ipArray.length(); i++)
				{
					ret.add(ipArray.getString(i));
				}
			}
			return ret;
		}
		
	}

}
