/*
 * Gson target; temperature is kept as the raw string, not split into high and low.
 */
package talent.common.tools;

/**
 * One day of the weather answer: {"date":"...","temperature":"high ~ low℃","weather":"..."}.
 */
public class Weather {

	private String date;
	private String temperature;
	private String weather;

	public String getDate() {
		return date;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getWeather() {
		return weather;
	}
}
