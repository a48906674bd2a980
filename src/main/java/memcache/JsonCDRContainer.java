/*
 * Keeps a bounded ring of JSON records in memcache under one base key. The node count is stored
 * under the base key itself and mirrored in the allDataNode field. set uses that field to wrap a
 * server-side counter at <key>_incr, so the count must be set or read before set is called.
 * Records are stored under <key>_<n>: get reads one back and getCount refreshes their expiry.
 * Every entry expires after EXPIRE seconds.
 */
package memcache;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import service.PropertyMgr;

public class JsonCDRContainer {
	IMemcacheWrapper memcache = null;
	static final int EXPIRE = 300;
	private final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Ring size used by set; it stays 0 until setAllDataNode or getAllDataNode runs, and with 0
	 * set writes every record to slot 0.
	 */
	int allDataNode = 0;
	public JsonCDRContainer(IMemcacheWrapper cache)
	{
		memcache = cache;
	}
	
	public int getAllDataNode(String key)
	{
		String ret = (String)memcache.get( key);
		if (ret == null)
			return 0;
		
		// A missing key returns 0 and leaves the field unchanged.
		allDataNode = Integer.parseInt(ret);
		return allDataNode;
	}
	
	public boolean  setAllDataNode(String key, int AllDataNode)
	{
		// Saved as decimal text so that getAllDataNode can parse it back.
		boolean ret = memcache.set(key, EXPIRE,  String.valueOf(AllDataNode));
		allDataNode = AllDataNode;
		if (ret == false)
		{
			logger.error("Can`t save AllDataNode Key: " + key);
		}
		return ret;
	}
	
	
	// Stores json_cdr under <key>_<n>, where n cycles through 0 .. allDataNode-1
	public boolean set(String key, int expire, String json_cdr)
	{
		// next data node number is kept in <key>_incr
		String incr_key = key+"_incr";
		long current_num = memcache.incr(incr_key, 1);
		boolean ret = false;
		// A negative value means the counter key was absent, since spymemcached's incr returns -1
		// then. Example with allDataNode 3: a counter at 2 increments to 3, which is out of range,
		// so the counter is reset to "0" and this record goes to <key>_0.
		if (current_num < 0 || current_num >= allDataNode)
		{
			//set first.
			ret = memcache.set(incr_key, EXPIRE, "0");
			if(ret == false)
			{
				logger.error("Can`t set key[" + incr_key + "]");
				return false;
			}
			current_num = 0;
		}
		
		String real_key = key +"_" + current_num;
		ret = memcache.set(real_key, EXPIRE, json_cdr);
		
		if(ret == false)
		{
			logger.error("Can`t set subkey[" + real_key + "]");
			return false;
		}
		
		logger.debug("set key: " + real_key);
		return true;
	}
	
	public int getCount(String key)
	{
		// refreshes the expiry of all data nodes and counters for this key
		String incr_key = key+"_incr";
		String  count = (String) memcache.get(incr_key);

		// The counter holds the last written slot number, so slots 0 .. count are in use.
		// Expects the counter key to exist; a null from get makes parseInt throw.
		int num = Integer.parseInt(count) + 1;
		for(int n=0;n< num;n++)
		{
			String real_key = key +"_" + n;
			memcache.touch(real_key, EXPIRE);
		}
		
		memcache.touch(key, EXPIRE);
		memcache.touch(incr_key, EXPIRE);
		return num;
	}
	
	public String get (String key, int key_num)
	{
		String real_key = key +"_" + key_num;
		return (String)memcache.get(real_key);
	}
	
	public static void main(String[] args) throws IOException
	{
		SpyMemcacheWrapper memcache = new SpyMemcacheWrapper();
		InetSocketAddress address = new InetSocketAddress(PropertyMgr.getProperty("memcache.host"), Integer.parseInt(PropertyMgr.getProperty("memcache.port")));
		List<InetSocketAddress> list = new  LinkedList<InetSocketAddress>();
		list.add(address);
		memcache.init(list);

		JsonCDRContainer container = new JsonCDRContainer(memcache);
		
		// set all data first
		int allDataNode = 10;
		String key = "abb124f0dbba2ed359bbb09abae5234234";
		container.setAllDataNode(key, allDataNode);
		
		for (int n = 0; n < allDataNode; n++)
		{
			container.set(key, EXPIRE, "{\"data\":\"dddddddddddddddddddddd[" +n+"]\",\"code_message\":\"continue\",\"code\":100}");
		}
		
		for (int n = 0; n < allDataNode; n++)
		{
			String out = container.get(key, n);
			System.out.println(out);
		}
		
		// Prints the node count that setAllDataNode stored under the base key.
		String out = (String) memcache.get(key);
		System.out.println("AllDataNode: " + out );
		
		out = (String) memcache.get(key+"_incr");
		System.out.println("AllDataNode_incr: "  + out);
		memcache.destroy();
	}
}
