/*
 * Shows a centred loading header at the top of the inner layout when the user pulls down far
 * enough on the scroll layout, and tells a listener once per refresh. The constructor builds the
 * hidden header, inserts it at index 0 and registers this object as the scroll layout's touch
 * listener. onTouch keeps the raw Y of the press and compares it on release. The header stays
 * visible until setRefreshingCompleted hides it, and while it is visible further pulls are
 * ignored.
 */
package talent.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tanlent.common.simple.iverra.R;

/**
 * Pull to refresh: a pull down on the scroll container shows a header on top of the inner
 * container and calls the listener; setRefreshingCompleted() hides the header again.
 */
public class LayoutAdder implements View.OnTouchListener {

	public interface PullToRefreshListener {
		void onPullToRefreshing();
	}

	private final TextView header;
	private final float pullDistance;
	private PullToRefreshListener listener;
	private float downY;

	public LayoutAdder(LinearLayout inner, LinearLayout scroll, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 60 dp in pixels, e.g. density 2 gives 120, so a release more than 120 px below the press
		// triggers a refresh.
		pullDistance = 60 * density;
		header = new TextView(context);
		header.setText(R.string.loading);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.WHITE);
		header.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
		header.setVisibility(View.GONE);
		inner.addView(header, 0);
		scroll.setOnTouchListener(this);
	}

	public void setOnPullToRefreshListener(PullToRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshingCompleted() {
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& event.getRawY() - downY > pullDistance
				&& header.getVisibility() != View.VISIBLE) {
			// A pull long enough, and no refresh showing yet.
			header.setVisibility(View.VISIBLE);
			// The listener is called without a null check, so setOnPullToRefreshListener has to
			// come before the first long pull.
			listener.onPullToRefreshing();
		}
		// Returning true consumes every event, so the scroll layout's own onTouchEvent never sees
		// the touches.
		return true;
	}
}
