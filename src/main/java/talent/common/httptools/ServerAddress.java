/*
 * Gives each request its server base URL, looked up on every call, so a property set at run time
 * applies to later requests.
 */
package talent.common.httptools;

/**
 * The one place where the server bases are read: the system properties "healthy.server" and
 * "weather.server", with the given addresses as defaults.
 */
public class ServerAddress {

	public static String healthy() {
		return System.getProperty("healthy.server", "http://203.0.113.10:8080/healthy/rest/");
	}

	public static String weather() {
		return System.getProperty("weather.server", "http://api.map.baidu.com/");
	}
}
