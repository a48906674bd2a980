/*
 * Exercises JsonCDRContainer on a live memcached. Records fill a ring of slots sized by the key's
 * stored node count, and a counter advances on each set. The tests share one wrapper, connected
 * once for the class.
 */
package memcache;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JsonCDRContainerTest {
	static SpyMemcacheWrapper memcache;

	@BeforeClass
	public static void connect() {
		memcache = SpyMemcacheWrapperTest.connected();
	}

	@AfterClass
	public static void disconnect() {
		memcache.destroy();
	}

	@Test
	public void recordsWrapAroundTheRing() {
		String key = "ring_" + System.nanoTime();
		JsonCDRContainer container = new JsonCDRContainer(memcache);
		assertTrue(container.setAllDataNode(key, 3));
		for (int n = 0; n < 4; n++)
			assertTrue(container.set(key, 60, "r" + n));

		// With 3 nodes the fourth set, r3, wraps to slot 0 over r0; slots 1 and 2 keep r1 and r2,
		// and slot 3 lies outside the ring.
		assertEquals("r3", container.get(key, 0));
		assertEquals("r1", container.get(key, 1));
		assertEquals("r2", container.get(key, 2));
		assertNull(container.get(key, 3));
		assertEquals(3, new JsonCDRContainer(memcache).getAllDataNode(key));
		// Four sets on a ring of 3 leave the counter at 1.
		assertEquals(1, container.getCount(key));
	}

	@Test
	public void withoutNodeCountEveryRecordGoesToSlotZero() {
		String key = "nocount_" + System.nanoTime();
		JsonCDRContainer container = new JsonCDRContainer(memcache);
		// A missing node count reads as 0; each set then lands in slot 0, so b replaces a.
		assertEquals(0, container.getAllDataNode(key));
		container.set(key, 60, "a");
		container.set(key, 60, "b");
		assertEquals("b", container.get(key, 0));
		assertNull(container.get(key, 1));
	}

	@Test
	public void getCountReadsTheCounterAndNeedsIt() {
		String key = "count_" + System.nanoTime();
		JsonCDRContainer container = new JsonCDRContainer(memcache);
		container.setAllDataNode(key, 5);
		for (int n = 0; n < 3; n++)
			container.set(key, 60, "r" + n);
		assertEquals(3, container.getCount(key));
		try {
			// A key that was never counted has no counter, so getCount is expected to throw.
			container.getCount(key + "_none");
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}
