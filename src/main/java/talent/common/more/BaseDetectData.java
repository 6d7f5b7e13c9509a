/*
 * Parses at construction; sep goes to String.split, so it is read as a regular expression.
 */
package talent.common.more;

import java.util.ArrayList;
import java.util.List;

/** Readings of one session parsed from its plot; values outside min..max are dropped. */
public abstract class BaseDetectData {
	List<Integer> values = new ArrayList<Integer>();

	protected BaseDetectData(String detectTime, int min, int max, String plot, String sep) {
		for (String item : plot.split(sep)) {
			// A non-numeric item throws NumberFormatException, and so does an empty plot, which
			// splits into one empty item. Example: plot "70,300,72" with min 40 and max 200 keeps
			// [70, 72].
			int value = Integer.parseInt(item);
			if (value >= min && value <= max) {
				values.add(value);
			}
		}
	}
}
