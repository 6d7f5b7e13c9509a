/*
 * Reads all stored SportData rows through DBHelper and shows each as a line formatted by the
 * history_day string; the list is rebuilt from the database when the screen opens and again each
 * time the past-measurement broadcast arrives.
 */
package talent.common.ui;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.greendao.SportData;
import talent.common.greendao.utils.DBHelper;
import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;

import tanlent.common.simple.iverra.R;

/**
 * History screen: one line per stored day, newest first.
 */
@EActivity(R.layout.activity_history)
public class HisActivity extends Activity {

	@ViewById(R.id.hislist)
	ListView hislist;

	@Pref
	MyPrefs_ perfers;

	@AfterViews
	void init() {
		BackgroundActivity.setbackground(this, perfers.backgroundcolor().get(), R.string.history);
		showDays();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving AppManager's stack here means a later quit does not try to finish a destroyed
		// screen.
		AppManager.getAppManager().finishActivity(this);
	}

	@Click(R.id.image_title_left)
	void clickfinish() {
		finish();
	}

	// The past data home asked the band for arrives after this screen opens. Home, registered
	// first, stores it before this runs.
	@Receiver(actions = "gamestool.rsc.BROADCAST_RSC_PAST_MEASUREMENT", local = true)
	void showDays() {
		List<String> days = new ArrayList<String>();
		for (SportData day : DBHelper.getInstance(this).getAllSportData()) {
			// history_day takes four arguments in this order: time, steps, distance, calorie.
			days.add(getString(R.string.history_day, day.getTime(), day.getSteps(),
					day.getDistance(), day.getCalorie()));
		}
		// A new adapter replaces the old one, so a repeat call shows the full list again rather
		// than appending to it.
		hislist.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, days));
	}
}
