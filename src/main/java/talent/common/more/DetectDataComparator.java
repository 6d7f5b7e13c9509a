package talent.common.more;

import java.util.Comparator;

/** Orders averages by detect time; a TreeSet keeps one per time. */
public class DetectDataComparator implements Comparator<BaseAvgDetectData> {
	@Override
	public int compare(BaseAvgDetectData lhs, BaseAvgDetectData rhs) {
		return lhs.getDetectTime().compareTo(rhs.getDetectTime());
	}
}
