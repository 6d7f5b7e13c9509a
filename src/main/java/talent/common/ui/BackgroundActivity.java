/*
 * Shows the three styles and saves the tapped one; the screen first applies its own saved style
 * through the shared setbackground helper.
 */
package talent.common.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;

import tanlent.common.simple.iverra.R;

/**
 * Background picker: stores the chosen style (1 to 3) in MyPrefs_ backgroundcolor. Screens read it
 * when they are created.
 */
@EActivity(R.layout.activity_background)
public class BackgroundActivity extends Activity {

	@Pref
	MyPrefs_ prefers;

	@AfterViews
	void init() {
		setbackground(this, prefers.backgroundcolor().get(), R.string.background_title);
		// Registered with AppManager so that quitting the app also closes this screen.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Click(R.id.image_title_left)
	void clickfinish() {
		finish();
	}

	// Each choice's tag in the layout is its style number.
	@Click({ R.id.style1, R.id.style2, R.id.style3 })
	void choose(View v) {
		// The tag must be a string holding a number, or the cast or the parse throws; finishing at
		// once returns to the previous screen.
		prefers.backgroundcolor().put(Integer.parseInt((String) v.getTag()));
		finish();
	}

	// Shared by the device, history, login and background screens: the title, then the screen
	// background and the title bar colour of style 1, 2 or 3.
	static void setbackground(Activity screen, int backId, int titleId) {
		((TextView) screen.findViewById(R.id.text_title_name)).setText(titleId);
		// The screen's layout must contain text_title_name, setbg and include, or these lookups
		// return null and the calls on them fail.
		View setbg = screen.findViewById(R.id.setbg);
		View title = screen.findViewById(R.id.include);
		// Any other style number leaves the layout's own background and title colour unchanged.
		switch (backId) {
		case 1:
			setbg.setBackgroundResource(R.drawable.second_bg1);
			title.setBackgroundColor(Color.parseColor("#044D82"));
			break;
		case 2:
			setbg.setBackgroundResource(R.drawable.second_bg);
			title.setBackgroundColor(Color.parseColor("#047883"));
			break;
		case 3:
			setbg.setBackgroundResource(R.drawable.second_bg2);
			title.setBackgroundColor(Color.parseColor("#841005"));
			break;
		}
	}
}
