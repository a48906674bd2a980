/*
 * Implements IMemcacheWrapper on the spymemcached client. init must succeed before any other call,
 * because every method uses the client it creates, and destroy shuts that client down. Writes wait
 * for the server's status and report success as a boolean.
 */
package memcache;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.List;

import net.spy.memcached.MemcachedClient;
import net.spy.memcached.internal.OperationFuture;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import service.PropertyMgr;

public class SpyMemcacheWrapper implements IMemcacheWrapper {
	private MemcachedClient mSpyClient;
	private final Log logger = LogFactory.getLog(getClass());

	public boolean init(List<InetSocketAddress> addrs) {
		try
		{
			// Opening the connection can throw IOException; the failure is logged and reported as
			// false, leaving the client null.
			mSpyClient = new MemcachedClient(addrs);
		}
		catch(Exception ex)
		{
			logger.error("Create MemcachedClient error");
			return false;
		}
		return true;
	}

	public Object get(String key) { 
		
		// Returns null on a cache miss.
		return mSpyClient.get(key);
	}

	public boolean set(String key, int exp, Object obj)
	{
		OperationFuture ret = mSpyClient.set(key, exp, obj);
		// getStatus blocks until the server answers, so set is effectively synchronous.
		if(ret.getStatus().isSuccess())
			return true;
		return false;
	}

	public boolean append(String key, int exp, Object obj)
	{
		OperationFuture ret = mSpyClient.append(exp, key, obj);
		if(ret.getStatus().isSuccess())
			return true;
		return false;
	}

	public long incr(String key, int by)
	{
		
		// Returns the new value, or -1 when the key is absent; a missing key is not created.
		return mSpyClient.incr(key, by);
		
	}

	public long decr(String key, int by)
	{
		return mSpyClient.decr(key, by);
	}
	
	public void destroy()
	{
		mSpyClient.shutdown();
	}
	
	public boolean delete( String key ) {
		OperationFuture ret = mSpyClient.delete(key);
		if(ret.getStatus().isSuccess())
			return true;
		return false;
	}

	public boolean touch(String key, int exp) {
		OperationFuture ret = mSpyClient.touch(key, exp);
		if(ret.getStatus().isSuccess())
			return true;
		return false;
	}
	
	public static void main(String[] args) throws IOException
	{
		// Connects to one server, increments a test counter and prints the result.
		SpyMemcacheWrapper memcache = new SpyMemcacheWrapper();
		InetSocketAddress address = new InetSocketAddress(PropertyMgr.getProperty("memcache.host"), Integer.parseInt(PropertyMgr.getProperty("memcache.port")));
		List<InetSocketAddress> list = new  LinkedList<InetSocketAddress>();
		list.add(address);
		memcache.init(list);

		long t = memcache.incr("hell3", 1);
		System.out.println("out:" +t);
		memcache.destroy();
	}
}
