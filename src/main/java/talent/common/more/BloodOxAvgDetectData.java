/*
 * An average tagged BLOODOXAVG whose setter accepts only BloodOxDetectData readings.
 */
package talent.common.more;

public class BloodOxAvgDetectData extends BaseAvgDetectData {
	public BloodOxAvgDetectData(String detectTime) {
		super(detectTime, DATAVALUETYPE.BLOODOXAVG);
	}

	public void setBaseDetectDatas(BloodOxDetectData datas) {
		baseDetectDatas = datas;
	}
}
