/*
 * Parses a JSON text request into its command, session and condition fields, and keeps the raw
 * text so it can be forwarded unchanged. The connection id is never read from the JSON: callers
 * set it separately, and JsonMemcacheService rejects a request whose command or connection id is
 * null. The main method builds a sample GET request with a nested condition object, prints it and
 * unpacks it.
 */
package protocol.json;

import java.io.IOException;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JsonRequest {

	/**
	 * Filled only through setConnectId; unpack leaves it unchanged.
	 */
	String connectId;
	String command;
	String session;
	/**
	 * Holds whatever the "condition" key parsed to, such as a JSONObject, a plain string or null.
	 */
	Object condition;

	/**
	 * JsonMemcacheService compares commands against these with equals, so the match is
	 * case-sensitive.
	 */
	public static final String CMD_GET = "GET";
	public static final String CMD_CONTINUE = "CONTINUE";
	public static final String CMD_BYE = "BYE";
	
	JSONObject json_object = null;
	String body = null;

	/**
	 * Returns false for null or empty text, or when JSONValue.parse yields no JSON object; with empty input
	 * the fields from any earlier unpack are left as they were.
	 */
	public boolean unpack(String request) {
		if ((request == null) || request.equals("")) {
			return false;
		}
		// Stored before parsing, so getBody returns the new text even when parsing fails; this is
		// the text a GET forwards.
		body = request;
		Object parsed = JSONValue.parse(request);
		json_object = parsed instanceof JSONObject ? (JSONObject) parsed : null;
		if(json_object == null){
			return false;
		}

		condition = json_object.get("condition");
		// A missing key sets the field to null and overwrites any earlier value; a non-string
		// value makes the cast throw ClassCastException.
		command = (String) json_object.get("command");
		session = (String) json_object.get("session");

		return true;
	}

	public String getBody() {
		return body;
	}


	public void setBody(String body) {
		this.body = body;
	}


	public String getConnectId() {
		return connectId;
	}

	public void setConnectId(String connectId) {
		this.connectId = connectId;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public Object getCondition() {
		return condition;
	}

	public void setCondition(Object condition) {
		this.condition = condition;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public static void main(String[] args) throws IOException {

		String request = "{" + "\"command\"" + ":" + '"' + "GET" + '"' + ","

		+ "\"session\"" + ":" + '"' + "abb124f0dbba2ed359bbb09abae56fc3" + '"'
				+ "," + "\"condition\"" + ":"

				+ "{"

				+ "\"CDRCallType\"" + ":" + 2 + "," + "\"CallTypeNum\"" + ":"
				+ '"' + "10087" + '"' + "," + "\"Info\"" + ":" + '"' + "1"
				+ '"' + "," +

				"\"ProtocolType\"" + ":" + "[\"BSSAP\"]" + "," +

				"\"CdrType\"" + ":["
				+ "1,2,3,4,5,6,7,8,12,13,14,18,19]" + "," + "\"caq\":null"
				+ "," + "\"IndexLog\":" + '"' + "A86B03414A2135A5B38F10CF64101403"
				+ '"' + "," + "\"IndexCount\":" + "2" + ","
				+ "\"netElem\":" + "0" + ","
				+ "\"netElemIdList\":[]" + "," + "\"tacElemList\":[]" + ","
				+ "\"pairElemList\":[]" + "," + "\"pairIpList\":[]" + ","

				+ "\"timeRangeList\":[{"
				+ "\"nBeginTime\":1314288000,\"nEndTime\":1314460800" + "}]"
				+ ",\"timeRank\":" + "0" + ","

				+ "\"staticDim\":" + "0" + ",\"IMEIList\":[]" + ","
				+ "\"selectedKPI\":null" + "," + "\"kpiList\":[]" + ","
				+ "\"m_Provinces\":[]" + "," + "\"m_Cities\":[]" + ","
				+ "\"m_MSCs\":[]" + "," + "\"CallType\":" + "0" + ","
				+ "\"surSpcList\":[]" + "," + "\"destSpcList\":[]" + ","
				+ "\"m_sumType\":" + "0" + "," + "\"ShowType\":null" + ","
				+ "\"OtherFilter\":null" +

				"," + "\"ISGSM\":false" + "," + "\"ISTD\":false" +

				"," + "\"timeRange\":null" +

				"}" + "}";

		System.out.println(request);

		JsonRequest req = new JsonRequest();
		req.unpack(request);
		
		
	}

}
