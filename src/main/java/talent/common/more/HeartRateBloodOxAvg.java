/*
 * An empty class: it declares no fields or methods.
 */
package talent.common.more;

public class HeartRateBloodOxAvg {
}
