/*
 * Runs JsonMemcacheService end to end, with SearchAppStub answering at the search URL and storing
 * results in memcached. A GET posts the request to the stub, which stores one record per condition
 * entry. CONTINUE then pages those records from the session's ring, and BYE ends the session. The
 * stub starts before the service and stops after it.
 */
package service;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import protocol.json.JsonRequest;
import protocol.json.JsonResponse;
import search.SearchAppStub;

public class JsonMemcacheServiceTest {
	static SearchAppStub search;
	static JsonMemcacheService service;

	@BeforeClass
	public static void start() throws Exception {
		search = new SearchAppStub();
		search.start();
		service = new JsonMemcacheService();
		assertTrue(service.init());
	}

	@AfterClass
	public static void stop() {
		service.destroy();
		search.stop();
	}

	@Test
	public void settingsLookupsCloseTheResource() {
		// Counts this process's open file descriptors through /proc, so this check needs Linux;
		// 200 lookups must add fewer than 20, so each lookup has to close what it opens.
		int open = new File("/proc/self/fd").list().length;
		for (int n = 0; n < 200; n++)
			assertEquals("11211", PropertyMgr.getProperty("memcache.port"));
		assertTrue(new File("/proc/self/fd").list().length < open + 20);
	}

	/**
	 * The two condition entries make SearchAppStub store two records.
	 */
	static JsonRequest request(String command, String session, String connect_id) {
		JsonRequest request = new JsonRequest();
		assertTrue(request.unpack("{\"command\":\"" + command + "\",\"session\":\"" + session
				+ "\",\"condition\":{\"CallTypeNum\":\"10087\",\"CdrType\":[1,2]}}"));
		request.setConnectId(connect_id);
		return request;
	}

	@Test
	public void getPagesTheSearchResultsThenBye() {
		String session = "session_" + System.nanoTime();
		JsonRequest request = request("GET", session, "conn_" + session);
		JsonResponse response = new JsonResponse();
		assertTrue(service.service(request, response));
		assertEquals(100, response.getCode());
		// The GET answer is the stub's reply, with records = 2.
		assertEquals(2L, ((JSONObject) JSONValue.parse(response.getBody())).get("records"));

		Map<Object, Object> entries = new HashMap<Object, Object>();
		request.setCommand(JsonRequest.CMD_CONTINUE);
		for (int n = 0; n < 2; n++) {
			assertTrue(service.service(request, response));
			assertEquals(100, response.getCode());
			// The nth CONTINUE returns exactly the packed record held in slot n.
			assertEquals(service.cdr_container.get(session, n), response.getBody());
			JSONObject record = (JSONObject) JSONValue.parse(response.getBody());
			// Each record's data is a one-entry object; merging both rebuilds the condition.
			entries.putAll((JSONObject) JSONValue.parse((String) record.get("data")));
		}
		assertEquals(request.getCondition(), entries);
		// Once both records are read, further CONTINUEs answer 200 with an empty body.
		for (int n = 0; n < 2; n++) {
			assertTrue(service.service(request, response));
			assertEquals(200, response.getCode());
			assertEquals("", response.getBody());
		}

		request.setCommand(JsonRequest.CMD_BYE);
		assertTrue(service.service(request, response));
		assertEquals(200, response.getCode());
	}

	static void assertNotFound(JsonRequest request) {
		JsonResponse response = new JsonResponse();
		assertFalse(service.service(request, response));
		assertEquals(404, response.getCode());
	}

	@Test
	public void requestsWithoutAMatchingGetAreNotFound() {
		String session = "session_" + System.nanoTime();
		// Each of these requests gets 404: a missing connect id, a null command, an unknown
		// command, or a CONTINUE before any GET.
		JsonRequest request = request("GET", session, null);
		assertNotFound(request);
		request.setConnectId("conn_" + session);
		request.setCommand(null);
		assertNotFound(request);
		request.setCommand("PUT");
		assertNotFound(request);
		request.setCommand(JsonRequest.CMD_CONTINUE);
		assertNotFound(request);

		request.setCommand(JsonRequest.CMD_GET);
		assertTrue(service.service(request, new JsonResponse()));
		request.setCommand(JsonRequest.CMD_CONTINUE);
		// A GET opens only its own session, so a CONTINUE on another session still gets 404.
		request.setSession("other_" + session);
		assertNotFound(request);
	}

	@Test
	public void searchFailuresAreReported() throws Exception {
		String session = "session_" + System.nanoTime();
		JsonRequest request = request("GET", session, "conn_" + session);
		// The stub answers 400 to a non-JSON body, and the test expects 400 with Bad Request in
		// the packed response.
		request.setBody("not json");
		JsonResponse response = new JsonResponse();
		assertFalse(service.service(request, response));
		assertEquals(400, response.getCode());
		assertTrue(response.pack().contains("\"Bad Request\""));

		// With the stub stopped the search fails with 500; the finally block starts a fresh stub
		// for the other tests and for @AfterClass.
		search.stop();
		try {
			assertFalse(service.service(request, response));
			assertEquals(500, response.getCode());
		} finally {
			search = new SearchAppStub();
			search.start();
		}
	}
}
