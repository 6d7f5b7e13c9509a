/* Stand-in for achartengine's XYSeriesRenderer: how one series is drawn. */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int color;
	/**
	 * Null until set here; achartengine defaults to PointStyle.POINT.
	 */
	private PointStyle pointStyle;
	private boolean fillPoints;
	private float lineWidth = 1;

	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
	public PointStyle getPointStyle() { return pointStyle; }
	public void setPointStyle(PointStyle style) { pointStyle = style; }
	public boolean isFillPoints() { return fillPoints; }
	public void setFillPoints(boolean fill) { fillPoints = fill; }
	public float getLineWidth() { return lineWidth; }
	public void setLineWidth(float width) { lineWidth = width; }
}
