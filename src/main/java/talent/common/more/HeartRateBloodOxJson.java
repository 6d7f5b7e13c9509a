/*
 * Gson mapping of one day's answer: field names must match the JSON keys, and HeartRateBloodOx
 * reuses Data and Plot to write a session.
 */
package talent.common.more;

import java.util.List;

/** Answer of GetUserHeartRateBloodOxInfoByDate: the user's test sessions of one day. */
public class HeartRateBloodOxJson {
	public String strMobile;
	public List<Item> userData;

	public static class Item {
		public String detectTime;
		public Data data;
	}

	/** A session's detectData: heart-rate and blood-oxygen readings. */
	public static class Data {
		public Plot heartRate;
		public Plot bloodOx;
	}

	/** Readings as a comma list and their average. */
	public static class Plot {
		public String plot;
		public int avg;
	}
}
