/*
 * Builds its whole layout in code: a centred vertical column with the system sync icon above the
 * message, and no title bar.
 */
package talent.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A loading dialog: an image running the given animation above the message.
 */
public class CustomProgressDialog extends Dialog {

	private final TextView loadingTv;

	public CustomProgressDialog(Context context, String msg, int animResId) {
		super(context);
		// Must come before setContentView, because the window takes feature requests only before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 20 dp converted to pixels: at density 2.0 that is 40.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		ImageView loadingIv = new ImageView(context);
		loadingIv.setImageResource(android.R.drawable.ic_popup_sync);
		// The animation starts here, before the dialog is shown.
		loadingIv.startAnimation(AnimationUtils.loadAnimation(context, animResId));
		layout.addView(loadingIv);
		loadingTv = new TextView(context);
		loadingTv.setText(msg);
		layout.addView(loadingTv);
		setContentView(layout);
	}

	/**
	 * Lets the message change while the dialog is showing, through the field kept from
	 * construction.
	 */
	public void setLoadingTvText(String text) {
		loadingTv.setText(text);
	}
}
