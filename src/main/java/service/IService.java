/*
 * Handler contract: call init before serving, then service for each request, then destroy.
 */
package service;

import protocol.json.JsonRequest;
import protocol.json.JsonResponse;

public interface IService {

	/**
	 * Be ready to provide service
	 */
	public boolean init();
	
	/**
	 * Remove all resources used by service
	 */
	void destroy();
	
	public boolean service(JsonRequest request, JsonResponse response);
}
