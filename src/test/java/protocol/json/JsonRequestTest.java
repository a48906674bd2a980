/*
 * Tests JsonRequest.unpack on the request that JsonRequest.main prints and on edge inputs: a plain
 * string condition, and null, empty or non-JSON text.
 */
package protocol.json;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.simple.JSONObject;
import org.junit.Test;

public class JsonRequestTest {

	@Test
	public void unpacksTheGetRequestThatMainPrints() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures what main prints; the finally block puts System.out back even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			JsonRequest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString().trim();

		JsonRequest req = new JsonRequest();
		assertTrue(req.unpack(text));
		assertEquals(JsonRequest.CMD_GET, req.getCommand());
		assertEquals("abb124f0dbba2ed359bbb09abae56fc3", req.getSession());
		assertEquals("10087", ((JSONObject) req.getCondition()).get("CallTypeNum"));
		// unpack keeps the raw text as the body; the connect id is not part of the JSON.
		assertEquals(text, req.getBody());
		assertNull(req.getConnectId());
	}

	@Test
	public void keepsAPlainStringCondition() {
		JsonRequest req = new JsonRequest();
		assertTrue(req.unpack("{\"command\":\"GET\",\"condition\":\"SELECT 1\"}"));
		assertEquals("SELECT 1", req.getCondition());
		assertNull(req.getSession());
	}

	@Test
	public void refusesNullEmptyAndNonJsonText() {
		JsonRequest req = new JsonRequest();
		assertFalse(req.unpack(null));
		assertFalse(req.unpack(""));
		assertFalse(req.unpack("not json"));
		// The body holds the last text even when unpack fails, while the command stays null.
		assertEquals("not json", req.getBody());
		assertNull(req.getCommand());
	}
}
