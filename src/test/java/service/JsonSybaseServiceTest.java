/*
 * Tests JsonSybaseService, which runs the request's condition as SQL and answers the rows as a
 * JSON array of objects keyed by column name. It returns 200 when the SQL runs, 404 when the
 * condition is not text, and 500 when the SQL fails.
 */
package service;

import static org.junit.Assert.*;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import protocol.json.JsonRequest;
import protocol.json.JsonResponse;

/**
 * Runs against the H2 stand-in that cdr.db.url loads from stubs/cdr.sql.
 */
public class JsonSybaseServiceTest {
	static JsonSybaseService service;

	@BeforeClass
	public static void start() {
		service = new JsonSybaseService();
		assertTrue(service.init());
	}

	@AfterClass
	public static void stop() {
		service.destroy();
	}

	/**
	 * Builds a request with no command and the given condition JSON, and checks that service()
	 * returns served.
	 */
	static JsonResponse answer(String condition, boolean served) {
		JsonRequest request = new JsonRequest();
		assertTrue(request.unpack("{\"session\":\"abb124f0dbba2ed359bbb09abae56fc3\",\"condition\":" + condition + "}"));
		JsonResponse response = new JsonResponse();
		assertEquals(served, service.service(request, response));
		return response;
	}

	@Test
	public void mainRequestAnswersAllRows() {
		JsonResponse response = answer("\"SELECT * FROM  bssap_cdr_table\"", true);
		assertEquals(200, response.getCode());
		JSONArray rows = (JSONArray) JSONValue.parse(response.getBody());
		assertEquals(3, rows.size());
		JSONObject first = (JSONObject) rows.get(0);
		assertEquals("13800000001", first.get("CALLING_NUM"));
		// Numeric columns come back as JSON numbers, read as Long, and times come back as text.
		assertEquals(64L, first.get("DURATION"));
		assertEquals("2011-08-26 00:05:12", first.get("BEGIN_TIME"));
	}

	@Test
	public void conditionThatIsNotSqlTextGets404() {
		assertEquals(404, answer("{\"CdrType\":[1]}", false).getCode());
		// A JSON null condition is refused the same way.
		assertEquals(404, answer("null", false).getCode());
	}

	@Test
	public void badSqlGets500() {
		assertEquals(500, answer("\"SELECT * FROM no_such_table\"", false).getCode());
	}
}
