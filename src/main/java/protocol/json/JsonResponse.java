/*
 * Holds a response's code, code message and body, and packs them into one JSON text with the keys
 * code, code_message and data, the shape of the records that JsonCDRContainer stores.
 */
package protocol.json;

import org.json.simple.JSONObject;

public class JsonResponse {

	int code;
	String code_message;
	String body;

	/**
	 * Leaves the fields as they are, so a caller may pack and then read the body.
	 */
	@SuppressWarnings("unchecked")
	public String pack() {
		JSONObject json_object = new JSONObject();
		json_object.put("code", code);
		json_object.put("code_message", code_message);
		json_object.put("data", body);
		return json_object.toJSONString();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCode_message(String code_message) {
		this.code_message = code_message;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
