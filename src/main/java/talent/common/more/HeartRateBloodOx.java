/*
 * Collects one session's readings in arrival order and serialises them with Gson through the
 * HeartRateBloodOxJson classes; each list becomes a comma string plus its integer average.
 */
package talent.common.more;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** One test session: its detect time and the heart-rate and blood-oxygen readings taken. */
public class HeartRateBloodOx {
	private String detectTime;
	private List<Integer> heartRates = new ArrayList<Integer>();
	private List<Integer> bloodOxs = new ArrayList<Integer>();

	public HeartRateBloodOx(String detectTime) {
		this.detectTime = detectTime;
	}

	public void AddHeartRateItem(int value) {
		heartRates.add(value);
	}

	public void AddBloodOxItem(int value) {
		bloodOxs.add(value);
	}

	public String GetDetectTime() {
		return detectTime;
	}

	/** The detectData JSON: {"heartRate":{"plot":"v1,v2,..","avg":n},"bloodOx":{...}}. */
	@Override
	public String toString() {
		HeartRateBloodOxJson.Data data = new HeartRateBloodOxJson.Data();
		data.heartRate = plot(heartRates);
		data.bloodOx = plot(bloodOxs);
		return new Gson().toJson(data);
	}

	/**
	 * Example: readings 70, 72, 75 give plot "70,72,75", sum 217 and avg 72, because integer
	 * division truncates; no readings give an empty plot and avg 0, with no division by zero.
	 */
	private static HeartRateBloodOxJson.Plot plot(List<Integer> values) {
		HeartRateBloodOxJson.Plot plot = new HeartRateBloodOxJson.Plot();
		StringBuilder csv = new StringBuilder();
		int sum = 0;
		for (int value : values) {
			// The comma goes before every value except the first, so no separator leads or trails.
			csv.append(csv.length() > 0 ? "," : "").append(value);
			sum += value;
		}
		plot.plot = csv.toString();
		plot.avg = values.isEmpty() ? 0 : sum / values.size();
		return plot;
	}
}
