/* Stand-in for achartengine's XYMultipleSeriesRenderer: keeps a chart's settings and its series renderers. */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private int marginsColor;
	private boolean applyBackgroundColor;
	private int[] margins = { 20, 30, 10, 20 };
	/**
	 * Bounds start at 0 and are never fitted to the data here; achartengine derives unset bounds
	 * from the series.
	 */
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
	private String chartTitle = "", xTitle = "", yTitle = "";
	/**
	 * Colors, label counts and text sizes start at 0 here, unlike achartengine's visible defaults.
	 */
	private int axesColor, labelsColor, gridColor, xLabels, yLabels;
	private boolean showGrid, showLegend;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float pointSize, labelsTextSize, axisTitleTextSize, chartTitleTextSize;

	public void addSeriesRenderer(XYSeriesRenderer renderer) { renderers.add(renderer); }
	public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
	public int getMarginsColor() { return marginsColor; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	/** top, left, bottom, right */
	public int[] getMargins() { return margins; }
	public void setMargins(int[] margins) { this.margins = margins; }
	public double getXAxisMin() { return xAxisMin; }
	public void setXAxisMin(double min) { xAxisMin = min; }
	public double getXAxisMax() { return xAxisMax; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public double getYAxisMin() { return yAxisMin; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public double getYAxisMax() { return yAxisMax; }
	public void setYAxisMax(double max) { yAxisMax = max; }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void removeXTextLabel(double x) { xTextLabels.remove(x); }
	public int getLabelsColor() { return labelsColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public String getChartTitle() { return chartTitle; }
	public void setChartTitle(String title) { chartTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setXTitle(String title) { xTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public int getAxesColor() { return axesColor; }
	public void setAxesColor(int color) { axesColor = color; }
	public boolean isShowGrid() { return showGrid; }
	public void setShowGrid(boolean show) { showGrid = show; }
	public int getGridColor() { return gridColor; }
	public void setGridColor(int color) { gridColor = color; }
	/**
	 * xLabels and showLegend are stored but never read here; achartengine uses them for numeric X
	 * labels and the legend.
	 */
	public void setXLabels(int count) { xLabels = count; }
	public int getYLabels() { return yLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
	public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
	public float getPointSize() { return pointSize; }
	public void setPointSize(float size) { pointSize = size; }
	public void setShowLegend(boolean show) { showLegend = show; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
}
