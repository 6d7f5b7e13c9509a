/*
 * Splash screen that fades its layout from 30% to full opacity over four seconds. The animation's
 * start calls checkVersion, whose body is empty, and its end starts BLEService_ and then opens
 * HomeActivity_ with FLAG_ACTIVITY_CLEAR_TOP before finishing itself.
 */
package talent.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.ble.imp.BLEService_;
import talent.common.tools.MyPrefs_;

import tanlent.common.simple.iverra.R;

@EActivity(R.layout.lead)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class StartActivity extends Activity {
	@ViewById(R.id.loadLayoout)
	LinearLayout initial_LinearLayout;
	@Pref
	MyPrefs_ perfers;

	@AfterViews
	void init() {

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(4000);
		initial_LinearLayout.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				checkVersion();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Started from the application context so the service is not tied to this
				// short-lived screen.
				BLEService_.intent(getApplicationContext()).start();
				loadMainUI();
			}
		});
	}

	private void loadMainUI() {
		Intent intent = new Intent(this, HomeActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing removes the splash, so back from the home screen does not return to it.
		finish();
	}

	private void loadLoginUI() {
		Intent intent = new Intent(this, MoveLogin_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private void checkVersion() {
	}

}
