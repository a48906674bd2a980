/*
 * Tests SpyMemcacheWrapper's operations against the memcached server named by the memcache.host
 * and memcache.port settings. JsonCDRContainerTest also uses connected(), and each class connects
 * once and destroys the wrapper at the end.
 */
package memcache;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import service.PropertyMgr;

public class SpyMemcacheWrapperTest {
	static SpyMemcacheWrapper memcache;

	/**
	 * A wrapper connected to the memcached server named in config/cdrProperties.
	 */
	static SpyMemcacheWrapper connected() {
		SpyMemcacheWrapper wrapper = new SpyMemcacheWrapper();
		assertTrue(wrapper.init(Collections.singletonList(new InetSocketAddress(
				PropertyMgr.getProperty("memcache.host"), Integer.parseInt(PropertyMgr.getProperty("memcache.port"))))));
		return wrapper;
	}

	@BeforeClass
	public static void connect() {
		memcache = connected();
	}

	@AfterClass
	public static void disconnect() {
		memcache.destroy();
	}

	@Test
	public void operationsActOnTheServer() {
		String key = "wrapper_" + System.nanoTime();
		assertTrue(memcache.set(key, 60, "1"));
		assertEquals("1", memcache.get(key));
		assertTrue(memcache.append(key, 60, "0"));
		assertEquals("10", memcache.get(key));
		// The appended value "10" is counted as a number: 10 + 5 = 15, then 15 - 3 = 12.
		assertEquals(15, memcache.incr(key, 5));
		assertEquals(12, memcache.decr(key, 3));
		assertTrue(memcache.touch(key, 60));
		assertTrue(memcache.delete(key));
		assertNull(memcache.get(key));
	}

	@Test
	public void missingKeyIsReportedNotCreated() {
		String key = "missing_" + System.nanoTime();
		// On a missing key incr returns -1 instead of creating the key, and delete and touch
		// return false.
		assertEquals(-1, memcache.incr(key, 1));
		assertFalse(memcache.delete(key));
		assertFalse(memcache.touch(key, 60));
		assertNull(memcache.get(key));
	}
}
