/*
 * Settings screen for the notification switches and the band's alarms. The string preferences
 * textpush, messagepush and callpush each hold "TRUE" or "FALSE". They set the switch icons and,
 * through PushServiceUtils, start or stop the message and call services. textpush and messagepush
 * exclude each other. Tapping the time row asks the bound BLEService's BlueManager to read the
 * alarms. The reply arrives as a local broadcast that onAlarms lists; one alarm can then be edited
 * and the whole list written back. The service is bound when the views are ready and unbound in
 * onDestroy.
 */
package talent.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.ble.BlueManager;
import talent.common.ble.BlueManagerCallbacks;
import talent.common.ble.entity.AlarmInfo;
import talent.common.ble.imp.BLEService;
import talent.common.ble.imp.BLEService_;
import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;
import talent.common.tools.PushServiceUtils;

import tanlent.common.simple.iverra.R;

@EActivity(R.layout.activity_remindsetting)
public class RemindActivity extends Activity {


	@ViewById(R.id.textpush_imageView)
 	ImageView textpush_imageView;
 	@ViewById(R.id.pushnotification)
 	ImageView pushnotification;
 	@ViewById(R.id.remindsetbg)
 	RelativeLayout setbg;
 	@ViewById(R.id.include)
	 RelativeLayout title;
 	@ViewById(R.id.language_imageView)
 	ImageView language_imageView;
 	@ViewById(R.id.apptip)
 	RelativeLayout apptip;
 	@ViewById(R.id.time)
 	RelativeLayout time;
 	
	@Pref
   	MyPrefs_ perfers;

	/**
	 * Binding is asynchronous: myservice stays null until onServiceConnected runs, so a tap on the
	 * time row before that does nothing.
	 */
	@AfterViews
	void init() {
        if (myservice == null) {
        	bindService();
		}
        startRemind();
        setbackground();

        AppManager.getAppManager().addActivity(this);
	}
	
	 @Override
		protected void onResume() {
		 
			super.onResume();



		}
	/**
	 * Restores each switch icon from preferences and restarts the services that are on. A value
	 * that is neither "TRUE" nor "FALSE" leaves that icon as laid out and starts nothing.
	 */
	void startRemind() {

		
		String textpush = perfers.textpush().get();
		if (textpush.equals("FALSE")) {
			
			textpush_imageView.setImageResource(R.drawable.set_f);
		}						
		else if (textpush.equals("TRUE")) {
			textpush_imageView.setImageResource(R.drawable.set_oo);
			// Forcing messagepush to "FALSE" before it is read below means the message service is
			// never started while text push is on.
			perfers.messagepush().put("FALSE");
		}
		String message = perfers.messagepush().get();
		if (message.equals("FALSE")) {
			
			language_imageView.setImageResource(R.drawable.set_f);
		}						
		else if (message.equals("TRUE")) {
			language_imageView.setImageResource(R.drawable.set_oo);
	
			PushServiceUtils.startMessageService(getApplicationContext());
		}
		String callpush = perfers.callpush().get();
		if (callpush.equals("FALSE")) {
			
			pushnotification.setImageResource(R.drawable.set_f);
		}	
		else if (callpush.equals("TRUE")) {
			pushnotification.setImageResource(R.drawable.set_oo);
			
			PushServiceUtils.startCallService(getApplicationContext());
		}
	
	}
	private void setbackground() {
		

		// Id 1, 2 or 3 picks the page drawable and title colour; any other id keeps the layout's
		// defaults.
		int backId=perfers.backgroundcolor().get();
		
       switch (backId) {
		case 1:

	        // 显示背景
			setbg.setBackgroundResource(R.drawable.second_bg1);
		      title.setBackgroundColor(Color.parseColor("#044D82"));
		      Log.i("BLEActivity", "--改 背景1-----");
			break;
		case 2:
			
	        // 显示背景
		      setbg.setBackgroundResource(R.drawable.second_bg);
		      title.setBackgroundColor(Color.parseColor("#047883"));
		      Log.i("BLEActivity", "--改 背景2-----");
			break;
		case 3:

	        // 显示背景
		      setbg.setBackgroundResource(R.drawable.second_bg2);
		      title.setBackgroundColor(Color.parseColor("#841005"));
		      Log.i("BLEActivity", "--改 背景3-----");
			break;

		default:
			break;
		}
		
	}

	@Click(R.id.include_imageView_left)
	void clickfinish(){
		finish();
	}

	@Click
	void apptip() {
		Intent intent = new Intent(this, AppActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	    @Click
        void time(){
		// 有设备并且连上了，才发送数据
		if (myservice != null) {
			mBleManager = myservice.getBleManager();
			if (myservice.isConnected()) {
				mBleManager.ReadAlarmInfo();
			}
		}
		
	}

	// The band's answer to time(), one AlarmInfo JSON per alarm. A tapped alarm gets the time set
	// (and is on) or is turned off, and the list is written back.
	@Receiver(actions = BLEService.BROADCAST_CLICKALARM, local = true)
	void onAlarms(Intent intent) {
		// alarms and rows are filled in the same order, so the dialog's which index selects the
		// matching AlarmInfo. For example, hour 7, minute 5 and flag 1 renders as "07:05  "
		// followed by the alarm_on text.
		final List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
		List<String> rows = new ArrayList<String>();
		for (String json : intent.getStringArrayListExtra(BLEService.EXTRA_CLICKALARM)) {
			AlarmInfo alarm = new Gson().fromJson(json, AlarmInfo.class);
			alarms.add(alarm);
			rows.add(String.format("%02d:%02d  %s", alarm.getHour(), alarm.getMinute(),
					getString(alarm.getFlag() == 1 ? R.string.alarm_on : R.string.alarm_off)));
		}
		new AlertDialog.Builder(this).setTitle(R.string.alarm_title)
				.setItems(rows.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editAlarm(alarms, alarms.get(which));
					}
				}).show();
	}

	/**
	 * Changes the chosen AlarmInfo in place and writes back the whole list, since WriteAlarmInfo
	 * takes every alarm. Setting a time also turns the alarm on (flag 1). The neutral button only
	 * clears the flag and keeps the time, and cancelling writes nothing. The picker opens at the
	 * alarm's current time in 24-hour mode.
	 */
	private void editAlarm(final List<AlarmInfo> alarms, final AlarmInfo alarm) {
		TimePickerDialog picker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				alarm.setHour(hourOfDay);
				alarm.setMinute(minute);
				alarm.setFlag(1);
				mBleManager.WriteAlarmInfo(alarms);
			}
		}, alarm.getHour(), alarm.getMinute(), true);
		picker.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.alarm_off),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alarm.setFlag(0);
						mBleManager.WriteAlarmInfo(alarms);
					}
				});
		picker.show();
	}
	
	@Click
	void pushnotification(){
		
		// Flips callpush and starts or stops the call service to match, with the icon following
		// the stored value.
		String callpush = perfers.callpush().get();
		if (callpush.equals("FALSE")) {
			
			perfers.callpush().put("TRUE");
			
			pushnotification.setImageResource(R.drawable.set_oo);
			
		
			PushServiceUtils.startCallService(getApplicationContext());
		} else if (callpush.equals("TRUE")) {
			perfers.callpush().put("FALSE");
		
			pushnotification.setImageResource(R.drawable.set_f);
			
			
			PushServiceUtils.stopCallService(getApplicationContext());

		}
		
	}
	@Click
	void textpush_imageView(){
		
		// Turning text push on also stores messagepush as "FALSE" and shows its switch off.
		// Turning text push off does not turn message push back on.
		String textpush = perfers.textpush().get();
		if (textpush.equals("FALSE")) {
			
			perfers.textpush().put("TRUE");
			
			textpush_imageView.setImageResource(R.drawable.set_oo);
			
			perfers.messagepush().put("FALSE");
			language_imageView.setImageResource(R.drawable.set_f);

		} else if (textpush.equals("TRUE")) {
			perfers.textpush().put("FALSE");
		
			textpush_imageView.setImageResource(R.drawable.set_f);
		}
		
	}
	
	@Click
	void language_imageView(){
		
		String messagepush = perfers.messagepush().get();
		if (messagepush.equals("FALSE")) {
			
			// Message push cannot be switched on while textpush is "TRUE"; the tap then changes
			// nothing.
			if(!perfers.textpush().get().equals("TRUE")){
			
			perfers.messagepush().put("TRUE");
			language_imageView.setImageResource(R.drawable.set_oo);
			
			PushServiceUtils.startMessageService(getApplicationContext());
			

			}
		} else if (messagepush.equals("TRUE")) {
			perfers.messagepush().put("FALSE");
			
			language_imageView.setImageResource(R.drawable.set_f);
			PushServiceUtils.stopMessageService(getApplicationContext());

		}

	}
	/**
	 * Set by sconnection when the bind completes and cleared if the service disconnects. While it
	 * is null, no band commands are sent.
	 */
	private BLEService myservice;
	
	/**
	 * The alarm dialogs use the manager that time() stored before it requested the alarms.
	 */
	private BlueManager<BlueManagerCallbacks> mBleManager;
	
	private ServiceConnection sconnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			myservice = ((BLEService.myLocalBinder) service).getService();

			Log.i("BLEActivity", "--绑定服务-----");
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myservice = null;
			Log.i("BLEActivity", "--解绑服务-----");

		}
	};

	private SharedPreferences preference;
	private void bindService() {
    	Intent bindIntent = new Intent(this, BLEService_.class);  
	    bindService(bindIntent, sconnection, BIND_AUTO_CREATE);
		 
	}
	private void unbindService(){
		
		unbindService(sconnection);

	}
	 @Override
		protected void onDestroy() {
	
     	 // Releases the binding made once in init, so each instance unbinds exactly once.
     	 unbindService();
		   AppManager.getAppManager().finishActivity(this);

		super.onDestroy();
		
	}
}
