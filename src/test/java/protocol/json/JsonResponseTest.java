/*
 * Checks that pack places code, code_message and the body under data and leaves the body readable;
 * json-simple parses whole numbers as Long, hence 100L.
 */
package protocol.json;

import static org.junit.Assert.*;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

public class JsonResponseTest {

	@Test
	public void packsCodeMessageAndBodyAsData() {
		JsonResponse response = new JsonResponse();
		response.setCode(100);
		response.setCode_message("continue");
		response.setBody("record");

		JSONObject packed = (JSONObject) JSONValue.parse(response.pack());
		assertEquals(100L, packed.get("code"));
		assertEquals("continue", packed.get("code_message"));
		assertEquals("record", packed.get("data"));
		assertEquals("record", response.getBody());
	}
}
