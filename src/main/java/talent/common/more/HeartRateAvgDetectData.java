/*
 * An average tagged HEARTRATEAVG whose setter accepts only HeartRateDetectData readings, which
 * keeps the two measures apart.
 */
package talent.common.more;

public class HeartRateAvgDetectData extends BaseAvgDetectData {
	public HeartRateAvgDetectData(String detectTime) {
		super(detectTime, DATAVALUETYPE.HEARTRATEAVG);
	}

	public void setBaseDetectDatas(HeartRateDetectData datas) {
		baseDetectDatas = datas;
	}
}
