/* Stand-in for achartengine's GraphicalView: draws each series of the dataset as lines and points within the renderer's
 * axis ranges, with the chart title above, the Y title and Y labels at the left, and the X labels and X title below. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float left, top, width, height;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] margins = renderer.getMargins();
		float labelsSize = renderer.getLabelsTextSize(), titleSize = renderer.getAxisTitleTextSize();
		// The chart title's line above the top margin, the X labels' line below the plot, then the bottom margin.
		left = margins[1];
		top = margins[0] + renderer.getChartTitleTextSize();
		width = getWidth() - margins[1] - margins[3];
		height = getHeight() - top - margins[2] - labelsSize;
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getMarginsColor());
		}
		paint.setColor(renderer.getLabelsColor());
		paint.setStrokeWidth(1);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(renderer.getChartTitleTextSize());
		canvas.drawText(renderer.getChartTitle(), left + width / 2, renderer.getChartTitleTextSize(), paint);
		paint.setTextSize(titleSize);
		canvas.drawText(renderer.getXTitle(), left + width / 2, getHeight() - titleSize / 4, paint);
		canvas.save();
		canvas.rotate(-90, titleSize, top + height / 2);
		canvas.drawText(renderer.getYTitle(), titleSize, top + height / 2, paint);
		canvas.restore();
		paint.setTextSize(labelsSize);
		paint.setTextAlign(Paint.Align.LEFT);
		// Only text labels are drawn here; achartengine also draws numeric X labels, as many as
		// setXLabels asks for.
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			canvas.drawText(label.getValue(), x(label.getKey()), top + height + labelsSize, paint);
		}
		// At most the Y labels asked for, and no more than fit one above the other.
		int count = Math.min(renderer.getYLabels(), (int) (height / (labelsSize * 1.5f)));
		paint.setTextAlign(renderer.getYLabelsAlign());
		for (int i = 0; i <= count && count > 0; i++) {
			double value = renderer.getYAxisMin() + (renderer.getYAxisMax() - renderer.getYAxisMin()) * i / count;
			canvas.drawText(String.valueOf(Math.round(value)), left, y(value) - 2, paint);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(left, y(value), left + width, y(value), paint);
				paint.setColor(renderer.getLabelsColor());
			}
		}
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, top, left, top + height, paint);
		canvas.drawLine(left, top + height, left + width, top + height, paint);
		float pointSize = renderer.getPointSize();
		canvas.clipRect(left - pointSize, top - pointSize, left + width + pointSize, top + height + pointSize);
		// No legend is drawn here, whatever setShowLegend says; achartengine draws one when it is
		// on.
		XYSeries[] series = dataset.getSeries();
		for (int s = 0; s < series.length; s++) {
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			for (int i = 1; i < series[s].getItemCount(); i++) {
				canvas.drawLine(x(series[s].getX(i - 1)), y(series[s].getY(i - 1)),
						x(series[s].getX(i)), y(series[s].getY(i)), paint);
			}
			paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			// Points are drawn only for SQUARE and none for a null style; achartengine draws each
			// of its point styles.
			for (int i = 0; i < series[s].getItemCount() && seriesRenderer.getPointStyle() == PointStyle.SQUARE; i++) {
				float px = x(series[s].getX(i)), py = y(series[s].getY(i));
				canvas.drawRect(px - pointSize, py - pointSize, px + pointSize, py + pointSize, paint);
			}
			paint.setStyle(Paint.Style.FILL);
		}
	}

	private float x(double value) {
		return left + (float) ((value - renderer.getXAxisMin()) / (renderer.getXAxisMax() - renderer.getXAxisMin()) * width);
	}

	private float y(double value) {
		return top + height - (float) ((value - renderer.getYAxisMin()) / (renderer.getYAxisMax() - renderer.getYAxisMin()) * height);
	}
}
