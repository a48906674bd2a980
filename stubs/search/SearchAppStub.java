/*
 * Stand-in for the search web app that JsonMemcacheService posts each GET to; the real app is not
 * part of this project. It listens at the settings' search.url, reads the posted JSON request and
 * stores the session's results in memcached through JsonCDRContainer: the node count, then one
 * record per entry of the request's condition, each a packed JsonResponse with code 100. It answers
 * 200 with the session and the number of records, or 400 when the body is not a JSON request.
 */
package search;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import memcache.JsonCDRContainer;
import memcache.SpyMemcacheWrapper;
import protocol.json.JsonRequest;
import protocol.json.JsonResponse;
import service.PropertyMgr;

public class SearchAppStub {
	static final int EXPIRE = 300;
	SpyMemcacheWrapper memcache = new SpyMemcacheWrapper();
	JsonCDRContainer container = new JsonCDRContainer(memcache);
	HttpServer server;

	public void start() throws IOException {
		URI uri = URI.create(PropertyMgr.getProperty("search.url"));
		if (!memcache.init(Collections.singletonList(new InetSocketAddress(PropertyMgr.getProperty("memcache.host"),
				Integer.parseInt(PropertyMgr.getProperty("memcache.port")))))) {
			throw new IOException("Can't connect memcached");
		}
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), this::search);
		server.start();
	}

	void search(HttpExchange exchange) throws IOException {
		JsonRequest request = new JsonRequest();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 400;
		String reply = "not a JSON request";
		if (request.unpack(body) && request.getSession() != null) {
			String session = request.getSession();
			Map<?, ?> condition = request.getCondition() instanceof Map ? (Map<?, ?>) request.getCondition()
					: Collections.emptyMap();
			// A new search starts its ring at slot 0.
			memcache.delete(session + "_incr");
			container.setAllDataNode(session, condition.size());
			for (Map.Entry<?, ?> entry : condition.entrySet()) {
				JsonResponse record = new JsonResponse();
				record.setCode(100);
				record.setCode_message("continue");
				record.setBody(JSONValue.toJSONString(Collections.singletonMap(entry.getKey(), entry.getValue())));
				container.set(session, EXPIRE, record.pack());
			}
			JSONObject result = new JSONObject();
			result.put("session", session);
			result.put("records", condition.size());
			status = 200;
			reply = result.toJSONString();
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void stop() {
		server.stop(0);
		memcache.destroy();
	}

	public static void main(String[] args) throws IOException {
		new SearchAppStub().start();
		System.out.println("search stand-in listening at " + PropertyMgr.getProperty("search.url"));
	}
}
