/*
 * Tags each average with the measure it holds; each subclass constructor passes its own constant.
 */
package talent.common.more;

public enum DATAVALUETYPE {
	HEARTRATEAVG, BLOODOXAVG
}
