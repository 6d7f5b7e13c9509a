/*
 * Blood-oxygen readings; BaseDetectData does all the parsing.
 */
package talent.common.more;

public class BloodOxDetectData extends BaseDetectData {
	public BloodOxDetectData(String detectTime, int min, int max, String plot, String sep) {
		super(detectTime, min, max, plot, sep);
	}
}
