/* Stand-in for achartengine's PointStyle: the point shape a series renderer is given. */
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Only SQUARE here; achartengine also has X, CIRCLE, TRIANGLE, DIAMOND and POINT.
	 */
	SQUARE
}
