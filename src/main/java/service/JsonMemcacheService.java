/*
 * Serves a paged exchange keyed by connection id. A GET posts the request's raw body to a search
 * endpoint, returns the reply with code 100, and records a cursor of 0 and the session for that
 * connection. Each CONTINUE with the same session returns the next cached entry from
 * JsonCDRContainer and advances the cursor, until the cursor reaches the node count; the response
 * then carries code 200 and an empty body. init must succeed first, because it creates the
 * container that CONTINUE reads. Both maps are plain HashMaps shared by every call on the
 * instance.
 */
package service;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import memcache.IMemcacheWrapper;
import memcache.JsonCDRContainer;
import memcache.SpyMemcacheWrapper;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import protocol.json.JsonRequest;
import protocol.json.JsonResponse;

public class JsonMemcacheService implements IService{
	/**
	 * Created with the instance but only connected to a server in init.
	 */
	IMemcacheWrapper memcache = new SpyMemcacheWrapper();
	/**
	 * Stays null until init succeeds.
	 */
	JsonCDRContainer cdr_container = null;
	private final Log logger = LogFactory.getLog(getClass());

	/**
	 * Maps each connection id to the index of the next cache entry to return; a new successful GET
	 * resets it to 0, and BYE does not remove it.
	 */
	HashMap<String, Integer> connect_map = new HashMap<String, Integer>();
	/**
	 * Maps each connection id to the session opened by its last successful GET.
	 */
	HashMap<String, String> session_map = new HashMap<String, String>();
	
	/**
	 * Connects the wrapper to a single memcached server; on failure it logs, returns false and
	 * leaves cdr_container null.
	 */
	public boolean init(){
		InetSocketAddress address = new InetSocketAddress(PropertyMgr.getProperty("memcache.host"), Integer.parseInt(PropertyMgr.getProperty("memcache.port")));
		List<InetSocketAddress> list = new LinkedList<InetSocketAddress>();
		list.add(address);
		if(!memcache.init(list)){
			logger.error(new StringBuilder("Con`t conect memcached host[")
								.append(address.getHostName())
								.append("]")
								.toString());
			return false;
		}
		cdr_container = new JsonCDRContainer(memcache);
		return true;
	}
	
	/**
	 * Code 100 means more data may follow, 200 means the exchange is finished, and 404 or 500 mean
	 * failure; the boolean is false on failure.
	 */
	public boolean service(JsonRequest request, JsonResponse response){
		String command = request.getCommand();
		String connect_id = request.getConnectId();
		if((command == null)|| (connect_id == null)){
			logger.error("JsonRequest command or connect_id is null");
			response.setCode(404);
			return false;
		}
		if (command.equals(JsonRequest.CMD_GET)) {
			HttpClient http_client = new HttpClient();
			PostMethod request_post = new PostMethod(PropertyMgr.getProperty("search.url"));
			// Forwards the stored raw JSON text, not the parsed fields.
			request_post.setRequestBody(request.getBody());
			
			try { 
				int ret_code = http_client.executeMethod(request_post);
				if (ret_code == HttpStatus.SC_OK) {
	
					byte[] body = request_post.getResponseBody();
					response.setCode(100);
					// Decodes the reply bytes with the platform default charset.
					response.setBody(new String(body));
					// The cursor and session are recorded only after an HTTP 200, so a failed GET
					// keeps any earlier session on this connection.
					connect_map.put(connect_id, 0);
					session_map.put(connect_id, request.getSession());
				} else {
					logger.error(new StringBuilder("HttpClient send post request return error code: ")
									.append(ret_code)
									.append("Msg:")
									.append(HttpStatus.getStatusText(ret_code))
									.toString());
					// A non-200 HTTP status is copied into the response together with its standard
					// status text.
					response.setCode(ret_code);
					response.setCode_message(HttpStatus.getStatusText(ret_code));
					return false;
				}
	
			} catch (HttpException hex) {
				// Transport and protocol failures both become code 500.
				logger.error(hex.getMessage());
				response.setCode(500);
				return false;
			} catch (IOException ioex) {
				logger.error(ioex.getMessage());
				response.setCode(500);
				return false;
			} finally {
				request_post.releaseConnection();
			}
		}
		else if(command.equals(JsonRequest.CMD_CONTINUE)){
			String session = request.getSession();
			Integer current_key = connect_map.get(connect_id);
			String opened_session = session_map.get(connect_id);
			// A connection continues only the session it opened with GET
			if ((current_key == null) || (opened_session == null) || !opened_session.equals(session)) {
				logger.error("JsonRequest CONTINUE without a matching GET on this connection");
				response.setCode(404);
				return false;
			}
			// The node count is fetched again on each CONTINUE. Example: if it is 3, successive
			// CONTINUEs return keys 0, 1 and 2 with code 100, and the fourth gets 200.
			if (current_key < cdr_container.getAllDataNode(session)) {
				String result = cdr_container.get(session, current_key);

				response.setCode(100);
				response.setBody(result);
				connect_map.put(connect_id, current_key + 1);
			}
			else{
				// The cursor is not advanced here, so any later CONTINUE also gets 200.
				response.setCode(200);
				response.setBody("");
				return true;
			}
		}
		else if(command.equals(JsonRequest.CMD_BYE)){
			// BYE only answers; both maps keep their entries.
			response.setCode(200);
			response.setBody("");
			return true;
		}
		else{
			response.setCode(404);
			return false;
		}
		return true;
	}
	
	/**
	 * Runs a full exchange: GET, then CONTINUE while the code is 100, then BYE. The same request
	 * object is reused, so the session and connection id carry over. The result of init is
	 * ignored.
	 */
	public static void main(String[] args) throws IOException {

		String request_str = "{"
				+ "\"command\"" + ":" + '"' + "GET" + '"' + ","

				+ "\"session\"" + ":" + '"' + "abb124f0dbba2ed359bbb09abae5234234" + '"'
						+ "," + "\"condition\"" + ":"

						+ "{"

						+ "\"CDRCallType\"" + ":" + 2 + "," + "\"CallTypeNum\"" + ":"
						+ '"' + "10087" + '"' + "," + "\"Info\"" + ":" + '"' + "1"
						+ '"' + "," +

						"\"ProtocolType\"" + ":" + "[\"BSSAP\"]" + "," +

						"\"CdrType\"" + ":["
						+ "1,2,3,4,5,6,7,8,12,13,14,18,19]" + "," + "\"caq\":null"
						+ "," + "\"IndexLog\":" + '"'
						+ "A86B03414A2135A5B38F10CF64101403" + '"' + "," + "\"IndexCount\":" + "2"
						+ "," + "\"netElem\":" + "0" + ","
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
		
		JsonRequest request = new JsonRequest();
		request.unpack(request_str);
		request.setConnectId("6B62A227FAEBEE355EDA787ECCFA326E");
		
		JsonResponse response = new JsonResponse();
		JsonMemcacheService jm_service = new JsonMemcacheService();
		jm_service.init();
		jm_service.service(request, response);
		
		response.pack();
		System.out.println("=====================");
		System.out.println();
		// Stops on any code other than 100, including 200 at the end of data and error codes.
		while (response.getCode() == 100) {
			request.setCommand(JsonRequest.CMD_CONTINUE);
			jm_service.service(request, response);
			response.pack();
			System.out.println(response.getBody());
		}
		
		System.out.println();
		System.out.println("=====================");
		request.setCommand(JsonRequest.CMD_BYE);
		jm_service.service(request, response);
		
		response.pack();
		System.out.print(response.getBody());
		
		jm_service.destroy();
	}

	/**
	 * Releases only the memcache connection; the maps are kept.
	 */
	public void destroy() {
		memcache.destroy();
	}

}
