/*
 * Looks up keys in the classpath resource config/cdrProperties and reloads it into one shared
 * static Properties on each call.
 */
package service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyMgr {
	static Properties props = new Properties();
	public static String getProperty(String s) {
		try (InputStream in = PropertyMgr.class.getClassLoader().getResourceAsStream("config/cdrProperties")) {
			props.load(in);
		}
		catch (IOException e1) {
			// After a load error the lookup still runs against whatever the shared Properties
			// already holds.
			e1.printStackTrace();
		}
		return props.getProperty(s);
	}
}
