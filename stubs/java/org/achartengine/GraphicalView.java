/* Stand-in for achartengine's GraphicalView: draws each series of the dataset as lines within the renderer's axis ranges. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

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
		left = margins[1];
		top = margins[0];
		width = getWidth() - margins[1] - margins[3];
		height = getHeight() - margins[0] - margins[2];
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getMarginsColor());
		}
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(renderer.getLabelsTextSize());
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			canvas.drawText(label.getValue(), x(label.getKey()), top + height + renderer.getLabelsTextSize(), paint);
		}
		canvas.clipRect(left, top, left + width, top + height);
		XYSeries[] series = dataset.getSeries();
		for (int s = 0; s < series.length; s++) {
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			for (int i = 1; i < series[s].getItemCount(); i++) {
				canvas.drawLine(x(series[s].getX(i - 1)), y(series[s].getY(i - 1)),
						x(series[s].getX(i)), y(series[s].getY(i)), paint);
			}
		}
	}

	private float x(double value) {
		return left + (float) ((value - renderer.getXAxisMin()) / (renderer.getXAxisMax() - renderer.getXAxisMin()) * width);
	}

	private float y(double value) {
		return top + height - (float) ((value - renderer.getYAxisMin()) / (renderer.getYAxisMax() - renderer.getYAxisMin()) * height);
	}
}
