/*
 * Settings menu screen. Once views are injected it sets the title text and back button, applies
 * the background theme stored in MyPrefs_ and registers with AppManager, which onDestroy undoes.
 * Tapping the titlell view opens BackgroundActivity_. The theme is applied only in init, so a
 * color picked there shows here only once this activity is created again.
 */
package talent.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;

import tanlent.common.simple.iverra.R;

@EActivity(R.layout.activity_sysytemsetting)
public class SystemSettingAtivity extends Activity {

	@ViewById(R.id.setinfobg)
	RelativeLayout setbg;
	@ViewById(R.id.textView1)
	TextView textView1;
	@ViewById(R.id.textView2)
	TextView textView2;
	@ViewById(R.id.textView3)
	TextView textView3;
	@ViewById(R.id.include)
	RelativeLayout title;

	@Pref
	MyPrefs_ prefers;

	@AfterViews
	void init() {
		// Fills the title bar before theming it, both using views from the included title layout.
		inititle();
		setbackground();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	private void setbackground() {
		// Ids 1 to 3 choose a drawable and title color; any other id leaves the layout defaults.
		int backId = prefers.backgroundcolor().get();
		switch (backId) {
		case 1:
			setbg.setBackgroundResource(R.drawable.second_bg1);
			title.setBackgroundColor(Color.parseColor("#044D82"));
			Log.i("BLEActivity", "--改 背景1-----");
			break;
		case 2:
			setbg.setBackgroundResource(R.drawable.second_bg);
			title.setBackgroundColor(Color.parseColor("#047883"));
			Log.i("BLEActivity", "--改 背景2-----");
			break;
		case 3:
			setbg.setBackgroundResource(R.drawable.second_bg2);
			title.setBackgroundColor(Color.parseColor("#841005"));
			Log.i("BLEActivity", "--改 背景3-----");
			break;
		}

	}

	@Click(R.id.titlell)
	void clickBackground() {
		Intent intent = new Intent(getApplicationContext(),
				BackgroundActivity_.class);
		// NO_HISTORY keeps BackgroundActivity_ off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);

	}
	private void inititle() {
		// This local title is the text view inside the bar, not the title layout field.
		TextView title = (TextView) findViewById(R.id.text_title_name);
		title.setText(R.string.setting_system_setting);

		ImageView left_btn = (ImageView) findViewById(R.id.image_title_left);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back only finishes; this screen has no state to save.
				finish();
			}
		});
	}

}
