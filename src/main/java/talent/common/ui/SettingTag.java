/*
 * Lets the user edit age, height, weight, step goal, reminder time, tag length and sex through six
 * NumberPickers and two image toggles, all kept in the "config" SharedPreferences. init loads
 * stored values over the field defaults, then setOtherViews seeds the pickers and lets extras from
 * the launching Intent override them. Every picker change and sex tap commits at once. The finish
 * button makes finishEdit write all fields again, store the goal in MyPrefs_ and send them in a
 * local broadcast. The fields are the state shared by init, the listeners and finishEdit.
 */
package talent.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;

import tanlent.common.simple.iverra.R;

@EActivity(R.layout.setting_tag)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class SettingTag extends Activity {

	// Tapping this image runs finishEdit through the shared Click handler.
	@ViewById(R.id.image_screening)
	ImageView editfinish;
	@ViewById(R.id.imageView1)
	ImageView man;
	@ViewById(R.id.imageView2)
	ImageView woman;
	@ViewById(R.id.textView1)
	TextView textView1;
	@ViewById(R.id.include)
	RelativeLayout title;

	@ViewById(R.id.settagbg)
	RelativeLayout setbg;

	@Pref
	MyPrefs_ perfers;

	// These defaults stand when the config store has no value for a key (an empty string, or 0 for
	// int keys); init and the Intent extras may replace them.
	int myage = 25;
	int myheight = 175;
	int weight = 75;
	int goalsteps = 5000;
	int remindtime = 60;
	int taglength = 50;
	boolean isHasLongSit = false;
	NumberPicker np1;
	NumberPicker np2;
	NumberPicker np3;
	NumberPicker np4;
	NumberPicker np5;
	NumberPicker np6;

	// Set only by np4's listener, to the last goal picked there.
	protected int BUSHU = 0;

	private String mysex;

	// Each listener and handler fetches the same "config" store into this field again before
	// editing it.
	private SharedPreferences preference;

	@Override
	public void onBackPressed() {
		// Leaving by back skips finishEdit, so only values already committed by the listeners
		// persist and no broadcast is sent.
		finish();

	}

	@AfterViews
	void init() {
		// Only needs the injected views and MyPrefs_, so it can run before any config value is
		// read.
		setbackground();
		preference = getSharedPreferences("config", Context.MODE_PRIVATE);

		// Age, height, weight and tag length are stored as decimal strings, so an empty string
		// means unset; a stored non-numeric string makes Integer.parseInt throw
		// NumberFormatException.
		if (!preference.getString("myage", "").equals("")) {
			myage = Integer.parseInt(preference.getString("myage", ""));
		}

		if (!preference.getString("myheight", "").equals("")) {
			myheight = Integer.parseInt(preference.getString("myheight", ""));
		}
		if (!preference.getString("myweight", "").equals("")) {
			weight = Integer.parseInt(preference.getString("myweight", ""));
		}

		// Goal and reminder are stored as ints, and 0 counts as unset, so a stored 0 leaves the
		// default in place.
		if (preference.getInt("mubiao", 0) != 0) {
			goalsteps = preference.getInt("mubiao", 0);
		}

		if (!preference.getString("mytag", "").equals("")) {
			taglength = Integer.parseInt(preference.getString("mytag", ""));
		}

		if (preference.getInt("remind", 0) != 0) {
			remindtime = preference.getInt("remind", 0);
		}
		// With no stored sex, the string written by clickMan is used.
		mysex = preference.getString("mysex", "男");

		// Must follow the loads above, since the pickers are seeded from these fields.
		setOtherViews();

		// Registers with AppManager; onDestroy removes it again.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Click(R.id.title_back)
	void clickfinish() {

		finish();
	}

	private void setbackground() {
		// Ids 1 to 3 pick a background drawable and title color; any other id keeps the layout's
		// own background, while the finish icon is set in every case.
		int backId = perfers.backgroundcolor().get();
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
		editfinish.setImageResource(R.drawable.wancheng);
	}

	private void setOtherViews() {

		np1 = (NumberPicker) findViewById(R.id.np1);
		// np1 accepts ages 1 to 100.
		np1.setMinValue(1);
		np1.setMaxValue(100);
		np1.setValue(myage);
		np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				// Committing here means the change survives even when the screen is left by back
				// instead of the finish button.
				myage = newVal;
				preference = getSharedPreferences("config", Context.MODE_PRIVATE);
				Editor edit = preference.edit();
				edit.putString("myage", newVal + "");
				edit.commit();

			}
		});
		np2 = (NumberPicker) findViewById(R.id.np2);
		np2.setMinValue(1);
		// np2 accepts heights 1 to 300, np3 below accepts weights 1 to 255.
		np2.setMaxValue(300);
		np2.setValue(myheight);
		np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				myheight = newVal;
				preference = getSharedPreferences("config", Context.MODE_PRIVATE);
				Editor edit = preference.edit();
				edit.putString("myheight", newVal + "");
				edit.commit();
			}
		});
		np3 = (NumberPicker) findViewById(R.id.np3);
		np3.setMinValue(1);
		np3.setMaxValue(255);
		np3.setValue(weight);
		np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				weight = newVal;
				preference = getSharedPreferences("config", Context.MODE_PRIVATE);
				Editor edit = preference.edit();
				edit.putString("myweight", newVal + "");
				edit.commit();
			}
		});
		np4 = (NumberPicker) findViewById(R.id.np4);
		// np4 accepts goals 100 to 65536 and, unlike the string keys, saves with putInt under
		// "mubiao".
		np4.setMinValue(100);
		np4.setMaxValue(65536);
		np4.setValue(goalsteps);
		np4.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				goalsteps = newVal;
				preference = getSharedPreferences("config", Context.MODE_PRIVATE);
				Editor edit = preference.edit();
				edit.putInt("mubiao", newVal);
				edit.commit();
				BUSHU = newVal;
			}
		});
		np5 = (NumberPicker) findViewById(R.id.np5);
		// np5 accepts 1 to 10000 and saves with putInt under "remind".
		np5.setMinValue(1);
		np5.setMaxValue(10000);
		np5.setValue(remindtime);
		np5.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				remindtime = newVal;
				preference = getSharedPreferences("config", Context.MODE_PRIVATE);
				Editor edit = preference.edit();
				edit.putInt("remind", newVal);
				edit.commit();
			}
		});
		np6 = (NumberPicker) findViewById(R.id.np6);
		// np6 accepts tag lengths 40 to 80, saved as a string under "mytag".
		np6.setMinValue(40);
		np6.setMaxValue(80);
		np6.setValue(taglength);
		np6.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				taglength = newVal;
				preference = getSharedPreferences("config", Context.MODE_PRIVATE);
				Editor edit = preference.edit();
				edit.putString("mytag", newVal + "");
				edit.commit();

			}
		});

		Intent intent = getIntent();
		// Missing extras fall back to the loaded fields; for sex the default comes from mysex, so
		// a stored woman string gives 0 and any other string gives 1.
		int sex = intent.getIntExtra("gamestool.rsc.EXTRA_SEX", mysex.equals("女") ? 0 : 1);
		int age = intent.getIntExtra("gamestool.rsc.EXTRA_AGE", myage);
		int lenth = intent.getIntExtra("gamestool.rsc.EXTRA_STEPLENGHT", taglength);
		int rheight = intent.getIntExtra("gamestool.rsc.EXTRA_HEIGHT", myheight);
		int rweight = intent.getIntExtra("gamestool.rsc.EXTRA_WEIGHT", weight);
		// isHasLongSit records that the extra was present, so finishEdit sends it back only in that
		// case.
		int longsittime = remindtime;
		if (intent.hasExtra("gamestool.rsc.EXTRA_LONGSITTIME")) {
			longsittime = intent.getIntExtra("gamestool.rsc.EXTRA_LONGSITTIME", remindtime);
			isHasLongSit = true;
		}

		int goal = intent.getIntExtra("gamestool.rsc.EXTRA_GOAL", goalsteps);

		// A sex extra other than 0 or 1 leaves both images and mysex as they were.
		if (sex == 1) {
			man.setImageResource(R.drawable.check_box_m);
			woman.setImageResource(R.drawable.check_box_un);
			mysex = "男";
		} else if (sex == 0) {
			man.setImageResource(R.drawable.check_box_un);
			woman.setImageResource(R.drawable.check_box_m);
			mysex = "女";
		}

		// Only nonzero values below the bound are applied. For example, age 100 is ignored and np1
		// keeps the stored age. Each field then takes the value its picker shows, which stays in the
		// picker's range.
		if (age != 0 && age < 100) {
			np1.setValue(age);
			myage = np1.getValue();
		}

		if (lenth != 0 && lenth < 200) {
			np6.setValue(lenth);
			taglength = np6.getValue();
		}

		if (rheight != 0 && rheight < 300) {
			np2.setValue(rheight);
			myheight = np2.getValue();
		}

		if (rweight != 0 && rweight < 300) {
			np3.setValue(rweight);
			weight = np3.getValue();
		}
		// Without the extra, longsittime equals remindtime, so this only sets np5 to the value it
		// already shows; the other extras behave the same way when absent.
		if (longsittime != 0 && longsittime < 1000) {
			np5.setValue(longsittime);
			remindtime = np5.getValue();
		}
		if (goal != 0 && goal < 65536) {
			np4.setValue(goal);
			goalsteps = np4.getValue();
		}
	}

	@Click({ R.id.imageView1, R.id.imageView2, R.id.image_screening })
	void Click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageView1:
			clickMan();
			break;

		case R.id.imageView2:

			clickWoman();

			break;
		case R.id.image_screening:
			finishEdit();
			finish();
		}

	}

	private void clickWoman() {
		man.setImageResource(R.drawable.check_box_un);
		woman.setImageResource(R.drawable.check_box_m);
		mysex = "女";
		preference = getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString("mysex", "女");
		edit.commit();
	}

	private void clickMan() {
		man.setImageResource(R.drawable.check_box_m);
		woman.setImageResource(R.drawable.check_box_un);
		mysex = "男";
		preference = getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString("mysex", "男");
		edit.commit();


		
	}

	private void finishEdit() {
		int sex = 0;
		if (mysex == "男") {
			sex = 1;
		} else if (mysex == "女") {
			sex = 0;
		}
		// Writes every key in one commit, unchanged ones too, in the same formats init reads back.
		preference = getSharedPreferences("config", Context.MODE_PRIVATE);

		Editor edit = preference.edit();

		edit.putString("mysex", mysex);
		edit.putString("myage", myage + "");
		edit.putString("myheight", myheight + "");
		edit.putString("myweight", weight + "");
		edit.putInt("mubiao", goalsteps);
		edit.putInt("remind", remindtime);
		edit.putString("mytag", taglength + "");
		edit.commit();

		// The goal is also kept as a string in MyPrefs_.
		perfers.goal().put(String.valueOf(goalsteps));

		// The extras reuse the keys read in setOtherViews, so a caller gets its values back
		// edited.
		Intent mIntent = new Intent();
		mIntent.setAction("gamestool.rsc.ACTION_PERAONALINFO");
		mIntent.putExtra("gamestool.rsc.EXTRA_SEX", sex);
		mIntent.putExtra("gamestool.rsc.EXTRA_AGE", myage);
		mIntent.putExtra("gamestool.rsc.EXTRA_HEIGHT", myheight);
		mIntent.putExtra("gamestool.rsc.EXTRA_WEIGHT", weight);
		mIntent.putExtra("gamestool.rsc.EXTRA_STEPLENGHT", taglength);
		// Sent only when the launching Intent carried this extra.
		if (isHasLongSit)
			mIntent.putExtra("gamestool.rsc.EXTRA_LONGSITTIME", remindtime);
		mIntent.putExtra("gamestool.rsc.EXTRA_GOAL", goalsteps);
		// LocalBroadcastManager delivers only to receivers registered for this action in this
		// app's process.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
	}

}
