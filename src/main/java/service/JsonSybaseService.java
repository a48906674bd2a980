/*
 * Answers a request whose condition is SQL text from the CDR database named by cdr.db.url,
 * cdr.db.user and cdr.db.password in the settings. init opens the JDBC connection, service runs
 * the condition as given and answers code 200 with the rows as a JSON array of objects, column
 * name to value; destroy closes the connection. The main method runs init, service on a sample
 * request, prints the response body, then destroy.
 */
package service;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import protocol.json.JsonRequest;
import protocol.json.JsonResponse;

public class JsonSybaseService implements IService {
	/**
	 * Stays null until init succeeds.
	 */
	Connection connection = null;
	private final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Code 200 with the rows on success; 404 when the condition is not SQL text and 500 on an SQL
	 * error, both returning false.
	 */
	@SuppressWarnings("unchecked")
	public boolean service(JsonRequest request, JsonResponse response) {
		if (!(request.getCondition() instanceof String)) {
			logger.error("JsonRequest condition is not SQL text");
			response.setCode(404);
			return false;
		}
		try (Statement statement = connection.createStatement();
				ResultSet result = statement.executeQuery((String) request.getCondition())) {
			ResultSetMetaData meta = result.getMetaData();
			JSONArray rows = new JSONArray();
			while (result.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Numbers stay numbers; other values, such as times, go as their text so the
					// JSON stays valid.
					Object value = result.getObject(i);
					row.put(meta.getColumnLabel(i), (value instanceof Number) ? value : result.getString(i));
				}
				rows.add(row);
			}
			response.setCode(200);
			response.setBody(rows.toJSONString());
			return true;
		} catch (SQLException sqlex) {
			logger.error(sqlex.getMessage());
			response.setCode(500);
			return false;
		}
	}

	/**
	 * Opens the connection; on failure it logs and returns false.
	 */
	public boolean init() {
		try {
			connection = DriverManager.getConnection(PropertyMgr.getProperty("cdr.db.url"),
					PropertyMgr.getProperty("cdr.db.user"), PropertyMgr.getProperty("cdr.db.password"));
		} catch (SQLException sqlex) {
			logger.error(new StringBuilder("Con`t connect CDR database: ")
								.append(sqlex.getMessage())
								.toString());
			return false;
		}
		return true;
	}

	public void destroy() {
		try {
			connection.close();
		} catch (SQLException sqlex) {
			logger.error(sqlex.getMessage());
		}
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
		jm_service.init();
		jm_service.service(request, response);
		
		System.out.print(response.getBody());
		jm_service.destroy();
	}

}
