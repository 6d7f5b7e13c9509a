/*
 * Holds one session's average and links it to its parsed readings; the static counter gives each
 * instance a creation number that DetectDataComparator uses to break ties between equal detect
 * times.
 */
package talent.common.more;

/** Average of one session at its detect time, with the readings it was taken from. */
public abstract class BaseAvgDetectData {
	private String detectTime;
	private DATAVALUETYPE avgValueType;
	private int avgData;
	BaseDetectData baseDetectDatas;
	private static int created;
	/**
	 * Assigned at construction: the first instance gets 0, the next 1, and so on.
	 */
	final int order = created++;

	protected BaseAvgDetectData(String detectTime, DATAVALUETYPE avgValueType) {
		this.detectTime = detectTime;
		this.avgValueType = avgValueType;
	}

	public DATAVALUETYPE getAvgValueType() {
		return avgValueType;
	}

	public int getAvgData() {
		return avgData;
	}

	public void setAvgData(int avgData) {
		this.avgData = avgData;
	}

	public String getDetectTime() {
		return detectTime;
	}

	@Override
	public String toString() {
		return detectTime + " " + avgData + " " + baseDetectDatas.values;
	}
}
