/*
 * Checks the detect-data classes: values outside the given bounds are dropped when the plot string
 * is split, DetectDataComparator orders sessions by time and keeps ones with the same time, and a
 * HeartRateBloodOx serialised into a server-style answer reads back through HeartRateBloodOxJson.
 */
package talent.common.more;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class HeartRateDataTest {

	@Test
	public void plotKeepsValuesWithinBounds() {
		// Bounds are inclusive: 40 and 150 stay, 39 and 151 go.
		assertEquals(Arrays.asList(40, 72, 150), new HeartRateDetectData("08:00", 40, 150, "39,40,72,150,151", ",").values);
		assertEquals(Arrays.asList(97), new BloodOxDetectData("08:00", 90, 100, "0;97;101", ";").values);
	}

	@Test
	public void sessionsOrderedByTimeSameTimeKept() {
		// A TreeSet drops elements its comparator calls equal, so the two 09:30 sessions surviving
		// shows the comparator never returns 0 for them.
		TreeSet<BaseAvgDetectData> set = new TreeSet<BaseAvgDetectData>(new DetectDataComparator());
		for (String time : new String[] { "09:30", "08:05", "09:30" }) {
			HeartRateAvgDetectData avg = new HeartRateAvgDetectData(time);
			// The set size before each add tags sessions 0, 1, 2; the 09:30 ones stay in insertion
			// order.
			avg.setAvgData(set.size());
			set.add(avg);
		}
		assertEquals("[08:05 1, 09:30 0, 09:30 2]", Arrays.toString(set.stream().map(a -> a.getDetectTime() + " " + a.getAvgData()).toArray()));
	}

	@Test
	public void detectDataReadBackFromServerAnswer() {
		HeartRateBloodOx ox = new HeartRateBloodOx("2024-05-06 08:05");
		ox.AddHeartRateItem(70);
		ox.AddHeartRateItem(81);
		String answer = "{\"strMobile\":\"1\",\"userData\":[{\"detectTime\":\"" + ox.GetDetectTime() + "\",\"data\":" + ox + "}]}";
		HeartRateBloodOxJson.Data data = new Gson().fromJson(answer, HeartRateBloodOxJson.class).userData.get(0).data;
		// The average of 70 and 81 is 75.5, read back as 75; with no oxygen items the plot is
		// empty.
		assertEquals("70,81 75", data.heartRate.plot + " " + data.heartRate.avg);
		assertEquals("", data.bloodOx.plot);
	}
}
