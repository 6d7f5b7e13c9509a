/*
 * Gson target for one city, read through its getter.
 */
package talent.common.tools;

import java.util.List;

/**
 * One city of the weather answer: {"weather_data":[...]}.
 */
public class Results {

	private List<Weather> weather_data;

	public List<Weather> getWeather_data() {
		return weather_data;
	}
}
