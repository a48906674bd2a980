/*
 * Every IService method here reports failure without acting, and destroy does nothing. The main
 * method unpacks a request and prints the response body as it stands.
 */
package service;

import java.io.IOException;

import protocol.json.JsonRequest;
import protocol.json.JsonResponse;

public class JsonSybaseService implements IService {
	
	public boolean service(JsonRequest request, JsonResponse response) {
		return false;
	}

	public boolean init() {
		return false;
	}

	public void destroy() {
		
	}
	
	public static void main(String[] args) throws IOException {

		// The condition is a plain string here rather than an object, which unpack accepts because
		// the condition field is typed Object.
		String request_str = "{" 
				+ "\"session\"" + ":" + '"' + "abb124f0dbba2ed359bbb09abae56fc3"  + '"' + "," 
				+ "\"condition\"" + ":" + '"' 
				+ "SELECT * FROM  bssap_cdr_table" + '"'
				+ "}";
		

		JsonRequest request = new JsonRequest();
		request.unpack(request_str);
		
		JsonResponse response = new JsonResponse();
		JsonSybaseService jm_service = new JsonSybaseService();
		jm_service.service(request, response);
		
		System.out.print(response.getBody());
	}

}
