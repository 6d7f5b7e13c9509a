/*
 * Ordering for averages in sorted sets; detect times compare as strings, so time order holds only
 * when all times share one fixed-width format.
 */
package talent.common.more;

import java.util.Comparator;

/** Orders averages by detect time, then by creation, so a TreeSet keeps every session of the same time. */
public class DetectDataComparator implements Comparator<BaseAvgDetectData> {
	@Override
	public int compare(BaseAvgDetectData lhs, BaseAvgDetectData rhs) {
		int byTime = lhs.getDetectTime().compareTo(rhs.getDetectTime());
		// Example: two averages at the same time with orders 3 and 5 give a negative result, so
		// neither is dropped as a duplicate.
		return byTime != 0 ? byTime : Integer.compare(lhs.order, rhs.order);
	}
}
