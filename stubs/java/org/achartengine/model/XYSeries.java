/* Stand-in for achartengine's XYSeries: the points of one line, in the order added. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final List<double[]> points = new ArrayList<double[]>();

	/**
	 * The title is ignored here; achartengine's XYSeries keeps it for getTitle.
	 */
	public XYSeries(String title) { }
	public int getItemCount() { return points.size(); }
	public double getX(int index) { return points.get(index)[0]; }
	public double getY(int index) { return points.get(index)[1]; }
	public void clear() { points.clear(); }
	public void add(double x, double y) { points.add(new double[] { x, y }); }
}
