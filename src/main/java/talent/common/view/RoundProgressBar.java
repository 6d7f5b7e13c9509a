/*
 * Draws a faint full circle as the track, then a white arc from twelve o'clock whose sweep is
 * progress/max of 360 degrees. Stroke width and radius are derived from the view's smaller side on
 * each draw. The setters only store the value and post a redraw.
 */
package talent.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with the arc of progress over max, drawn clockwise from the top.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		this.max = max;
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The stroke is centred on the radius, so the radius leaves room for it: a 120×120 view
		// gives stroke 10, radius 50 and an outer edge 55 from the centre.
		float radius = size / 2 - stroke;
		paint.setStrokeWidth(stroke);
		paint.setColor(0x55FFFFFF);
		canvas.drawCircle(cx, cy, radius, paint);
		// Guards the division below; with max 0 or less only the track is drawn.
		if (max > 0) {
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			paint.setColor(Color.WHITE);
			// Progress is clamped to max, e.g. 30 of 120 sweeps 90 degrees and 150 of 120 sweeps
			// the full 360.
			canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max,
					false, paint);
		}
	}
}
