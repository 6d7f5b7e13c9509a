/*
 * Heart-rate readings; BaseDetectData does all the parsing.
 */
package talent.common.more;

public class HeartRateDetectData extends BaseDetectData {
	public HeartRateDetectData(String detectTime, int min, int max, String plot, String sep) {
		super(detectTime, min, max, plot, sep);
	}
}
