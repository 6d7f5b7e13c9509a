/*
 * Shows the day's step, distance, calorie, activity, sleep and rest totals and uploads each
 * reading to the healthy() server when the user is logged in. The data comes from the local
 * SportData table or from local broadcasts sent by a bound BLEService. init sets up the locale,
 * pull-to-refresh layout, Baidu location and weather lookup, service binding, database, Volley
 * queue and version check, in that order. onResume then re-reads the goal and stored data.
 * Pull-to-refresh runs on a worker thread that posts messages 0 and 1 to handler, so the refresh
 * and the header removal both happen on the main thread.
 */
package talent.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

import talent.common.ble.BlueManager;
import talent.common.ble.BlueManagerCallbacks;
import talent.common.ble.imp.BLEService;
import talent.common.ble.imp.BLEService_;
import talent.common.greendao.SportData;
import talent.common.greendao.utils.DBHelper;
import talent.common.httptools.RequstQueue;
import talent.common.httptools.ServerAddress;
import talent.common.more.softwareUpdate;
import talent.common.more.versionInfo;
import talent.common.service.NotificationService;
import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;
import talent.common.tools.Results;
import talent.common.tools.SetBackground;
import talent.common.tools.Status;
import talent.common.tools.Weather;
import talent.common.view.LayoutAdder;
import talent.common.view.RoundProgressBar;

import tanlent.common.simple.iverra.R;

@EActivity(R.layout.activity_main)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class HomeActivity extends Activity {

	// 86,400,000 ms; subtracted from the current time to get yesterday's date key.
	public static final long OneDayMillis = 24 * 60 * 60 * 1000;

	private BluetoothAdapter mBluetoothAdapter = null;
	// Request code passed to startActivityForResult when the Bluetooth enable prompt is shown in
	// checkBleEable.
	private static final int REQUEST_ENABLE_BT = 2;
	private DBHelper dBManager;
	// Boxed value, set only in sendPersonInfo from the myage preference.
	private Integer age;
	// Shared by two paths: SyniData and onMeasurementReceived store today's step count here for
	// the progress ring, while sendPersonInfo overwrites it from the mytag preference and sends it
	// as the step-length extra.
	private int isteplenth;
	private int iweight;
	private int iheight;
	// Step goal: SyniData loads it from the goal preference (default 5000), sendPersonInfo may
	// replace it from mubiao, and every saved SportData row and upload records it as the steptag
	// or planSteps.
	private int goalsteps;
	private int oremind;
	private int mysex;
	// Installed versionName; replaced by the server's edition once that is newer, so the later
	// GetSoftwareInfo request sends the newer value as strEdition.
	private String myversion = "";

	// The hour and minute views come in pairs: each duration arrives in minutes and is split with
	// /60 and %60, so 135 shows as 2 and 15.
	@ViewById(R.id.CurrentSteps)
	TextView mCurrentStepsView;
	@ViewById(R.id.sporttimehr)
	TextView msporttimehrView;
	@ViewById(R.id.sporttimemin)
	TextView msporttimeminView;
	@ViewById(R.id.deeptimehr)
	TextView mdeeptimehrView;
	@ViewById(R.id.deeptimemin)
	TextView mdeeptimeminView;
	@ViewById(R.id.lighttimehr)
	TextView mlighttimehrView;
	@ViewById(R.id.lighttimemin)
	TextView mlighttimeminView;
	@ViewById(R.id.resettimehr)
	TextView mresethrView;
	@ViewById(R.id.resettimemin)
	TextView mresetminuteView;
	@ViewById(R.id.distance)
	TextView mdistanceView;
	@ViewById(R.id.calorie)
	TextView mcalorieView;
	@ViewById(R.id.textView2)
	TextView textView2;
	@ViewById(R.id.left)
	RelativeLayout left;
	@ViewById(R.id.imageView8)
	ImageView device;
	@ViewById(R.id.imageView3)
	ImageView share;
	@ViewById(R.id.temp1)
	TextView tempreture;
	@ViewById(R.id.temp2)
	TextView weatherText;

	@ViewById(R.id.textView11)
	TextView goalText;

	// Found with findViewById in setGui rather than injected, so RefreshTag1 works only after
	// setGui has run.
	private RoundProgressBar mRoundProgressBar2;

	// Assigned in getControl; setBackground colours it, which is why init calls getControl before
	// setBackground.
	LinearLayout scrollView;
	private LayoutAdder layoutAdder;
	// Set in onServiceConnected and cleared in onServiceDisconnected; every use checks for null
	// and isConnected before touching the BLE manager.
	private BLEService myservice;
	BLEService.myLocalBinder mBinder;
	private RequestQueue requestQueue;

	// Generated preferences wrapper holding the login flag, login phone, goal, background colour,
	// cached temperatures and the personCache flag.
	@Pref
	MyPrefs_ perfers;

	private LocationClient mLocationClient;
	private double latitude;
	private double longitude;
	private double convert = 273.11;

	private Response.ErrorListener VersionGetErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	// Handles the GetSoftwareInfo reply. When status reads "true", the nested softwareUpdate value
	// is parsed and its url is opened with ACTION_VIEW. A null or empty url does nothing, and a
	// reply without the expected keys ends in the logged JSONException.
	private Response.Listener<String> VersionGetListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Log.i("====发送数据打印了么？", "==========" + response);
			softwareUpdate update;

			Gson gson = new Gson();
			if (response != null && response != "") {
				Log.i("====获取版本信息打印了么？", "数据上传成功!");
				try {
					JSONObject resultJSON = new JSONObject(response);
					// get().toString() lets both a JSON boolean true and the string "true" pass
					// this check.
					if (resultJSON.get("status").toString().equals("true")) {

						String softdata = resultJSON.get("softwareUpdate")
								.toString();
						update = gson.fromJson(softdata, softwareUpdate.class);
						if (update != null) {
							String url = update.url;
							if (url != null && !url.equals("")) {
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private Response.ErrorListener VersionErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	// Handles the GetLatestSoftwareEdition reply. Unlike VersionGetListener, the whole response is
	// parsed into versionInfo, and the update dialog appears only when latestSoftwareEdition is
	// strictly newer than myversion. For example, installed 1.9 against server 1.10 compares
	// negative and shows the dialog.
	private Response.Listener<String> VersionListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Log.i("====发送数据打印了么？", "==========" + response);
			versionInfo latest;

			Gson gson = new Gson();
			if (response != null && response != "") {
				Log.i("====获取版本信息打印了么？", "数据上传成功!");
				try {
					JSONObject resultJSON = new JSONObject(response);
					if (resultJSON.get("status").toString().equals("true")) {
						latest = gson.fromJson(response,
								versionInfo.class);
						if (latest != null) {
							String version = latest.latestSoftwareEdition;
							if (compareVersion(myversion, version) < 0) {
								// Storing the newer edition first means the confirm button's
								// getVisionRequest sends it as strEdition.
								myversion = version;
								getNewVision();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	// Runs on a fresh thread per pull: it posts 0 at once so ReFresh runs on the main thread,
	// waits a second, then always posts 1 from finally so the refresh header is removed even if
	// the sleep is interrupted.
	LayoutAdder.PullToRefreshListener pullListener = new LayoutAdder.PullToRefreshListener() {
		@Override
		public void onPullToRefreshing() {
			new Thread() {
				@Override
				public void run() {
					try {
						handler.sendEmptyMessage(0);
						Log.d("mytest", "sendEmptyMessage0");
						sleep(1000);
					} catch (Exception e) {
					} finally {
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	};
	// Built as a field on the main thread, so its messages run on the main looper; 0 starts a BLE
	// refresh and 1 closes the header, which needs layoutAdder from getControl to exist.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ReFresh();
				break;
			case 1:
				// 一旦完成刷新操作，通知调用移除头部操作
				layoutAdder.setRefreshingCompleted();
				break;
			default:
				break;
			}
		}
	};
	private BlueManager<BlueManagerCallbacks> mBleManager;
	private SharedPreferences preference;

	// Runs after init on first start and on every return. It reapplies the background, reloads the
	// goal and today's stored data, sends pending person info if connected, and resets the date
	// label. It relies on dBManager and preference, which init sets.
	@Override
	protected void onResume() {
		super.onResume();
		setBackground();
		SyniData();
		SyniPersonInfo();
		setGui();
	}

	// One handler for the device, share, history and sport areas, dispatched by view id.
	@Click({ R.id.imageView3, R.id.imageView8, R.id.left, R.id.sportLayout })
	void onClickView(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.imageView8:
			intent = new Intent(HomeActivity.this, BLEActivity_.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.imageView3:
			showShare(HomeActivity.this);
			break;
		case R.id.left:
			// Asks the connected BLE manager for past data before opening history; any result
			// arrives later as BROADCAST_RSC_PAST_MEASUREMENT and is stored under yesterday's
			// date.
			PastReFresh();
			intent = new Intent(HomeActivity.this, HisActivity_.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.sportLayout:
			// The heart-rate screen opens only when BLEService.APP_HASHEART is set; otherwise the
			// tap does nothing.
			if (BLEService.APP_HASHEART) {
				intent = new Intent(HomeActivity.this, BloodRateActivity_.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	// ACTION_TIME_TICK fires each minute, so the date label rolls over shortly after midnight
	// without a resume.
	@Receiver(actions = { Intent.ACTION_TIME_TICK })
	protected void onDataChange() {
		// 在这里执行你的操作
		Log.i("时间更新", "TIME_TICK");
		textView2.setText(getSystemDataATime());
	}

	// Local broadcast with today's totals; any missing extra reads as 0, and the activity argument
	// is always passed as 0.
	@Receiver(actions = "gamestool.rsc.BROADCAST_RSC_MEASUREMENT", local = true)
	protected void onMeasurementReceivedBroadcast(Intent intent) {
		float speed = intent.getFloatExtra("gamestool.rsc.EXTRA_SPEED", 0);
		Log.i("FUCK", "今天数据有没有" + speed);
		int steps = intent.getIntExtra("gamestool.rsc.EXTRA_STRIDES", 0);
		int distance = intent.getIntExtra("gamestool.rsc.EXTRA_TOTAL_DISTANCE", 0);
		int calorie = intent.getIntExtra("gamestool.rsc.EXTRA_CALORIE", 0);
		int sporttime = intent.getIntExtra("gamestool.rsc.EXTRA_SPORTTIME", 0);
		int deeptime = intent.getIntExtra("gamestool.rsc.EXTRA_DEEPTIME", 0);
		int lighttime = intent.getIntExtra("gamestool.rsc.EXTRA_LIGHTTIME", 0);
		// The WAKETIMES extra is shown and stored as the rest time.
		int weektimes = intent.getIntExtra("gamestool.rsc.EXTRA_WAKETIMES", 0);

		onMeasurementReceived(0, speed, steps, distance, calorie, sporttime,
				deeptime, lighttime, weektimes);
	}

	// Same extras as today's broadcast, but the values belong to the previous day.
	@Receiver(actions = "gamestool.rsc.BROADCAST_RSC_PAST_MEASUREMENT", local = true)
	protected void onPastMeasurementReceivedBroadcast(Intent intent) {
		Log.i("FUCK", "昨天数据有没有======");
		float speed = intent.getFloatExtra("gamestool.rsc.EXTRA_SPEED", 0);
		Log.i("FUCK", "speed====昨天数据有没有" + speed);
		int steps = intent.getIntExtra("gamestool.rsc.EXTRA_STRIDES", 0);
		int distance = intent.getIntExtra("gamestool.rsc.EXTRA_TOTAL_DISTANCE", 0);
		int calorie = intent.getIntExtra("gamestool.rsc.EXTRA_CALORIE", 0);
		int sporttime = intent.getIntExtra("gamestool.rsc.EXTRA_SPORTTIME", 0);
		int deeptime = intent.getIntExtra("gamestool.rsc.EXTRA_DEEPTIME", 0);
		int lighttime = intent.getIntExtra("gamestool.rsc.EXTRA_LIGHTTIME", 0);
		int weektimes = intent.getIntExtra("gamestool.rsc.EXTRA_WAKETIMES", 0);

		onPastMeasurementReceived(0, speed, steps, distance, calorie,
				sporttime, deeptime, lighttime, weektimes);
	}

	// Stores yesterday's totals through UpdateSportData rather than AddOrUpdateSportData and
	// leaves the views alone. It then uploads them with yesterday's date in yyyyMMdd form when
	// logged in.
	private void onPastMeasurementReceived(int activity, float speed,
			int steps, int distance, int calorie, int sporttime, int deeptime,
			int lighttime, int weektimes) {
		SportData sportData;
		// Subtracting one day from now keeps the time of day but moves the date back, so
		// formatting gives yesterday's yyyy-MM-dd key.
		long btime = new Date().getTime() - OneDayMillis;

		String yestday = getSystemDataATime(btime);
		sportData = new SportData();
		sportData.setTime(yestday);
		sportData.setSteps(String.format("%d", steps));
		sportData.setDistance(String.format("%d", distance));
		sportData.setCalorie(String.format("%d", calorie));
		sportData.setSporttime(String.format("%d", sporttime));
		sportData.setDeeptime(String.format("%d", deeptime));
		sportData.setLighttime(String.format("%d", lighttime));
		sportData.setResettime(String.format("%d", weektimes));
		// The goal in force at save time is kept with the row so SyniData can later draw the ring
		// against it.
		sportData.setSteptag(String.format("%d", goalsteps));
		dBManager.UpdateSportData(sportData);

		// Upload payload; Gson turns it into the strSport JSON string in initSportDataRequest, and
		// planDistance is always 3000.
		Map<String, Object> map = new HashMap<>();
		map.put("steps", steps);
		map.put("distance", distance);
		map.put("calorie", calorie);
		map.put("planDistance", 3000);
		map.put("depthSleep", deeptime);
		map.put("shallowSleep", lighttime);
		map.put("sportTime", sporttime);
		map.put("restTime", weektimes);
		map.put("speed", speed);
		map.put("planSteps", goalsteps);
		// Uploads only when the login flag is exactly "TRUE"; an unset flag reads as "FALSE".
		if (perfers.login().getOr("FALSE").equals("TRUE")) {
			String date = getSystemDataATime(btime, "yyyyMMdd");
			initSportDataRequest(map, date);
		}
	}

	@AfterViews
	void init() {
		// The locale is switched first so that strings loaded afterwards use it.
		getText();
		// 初始化蓝牙
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Starts the login screen but does not finish this activity, so the rest of init still
		// runs underneath.
		if (perfers.login().getOr("FALSE").equals("FALSE")) {
			Intent intent = new Intent(HomeActivity.this, MoveLogin_.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}

		AppManager.getAppManager().addActivity(this);// activity入栈
		// Replaces the thread policy with one that permits everything, so disk or network work on
		// this thread raises no StrictMode penalty.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// setGui must precede getControl and anything that calls RefreshTag1, since it finds the
		// progress ring.
		setGui();

		locationWeather();
		getControl();
		setBackground();

		// 检查蓝牙是否可用
		checkBleEable();
		// 绑定手环
		if (myservice == null) {
			// Binding is asynchronous: myservice is still null when SyniData runs below, so init
			// shows stored data, and onServiceConnected sends person info later.
			bindService();
		}
		// dBManager and preference must be set before SyniData and SyniPersonInfo use them here
		// and in onResume.
		dBManager = DBHelper.getInstance(this);
		preference = getSharedPreferences("config", MODE_PRIVATE);
		// The queue must exist before checkVision sends its request.
		requestQueue = Volley.newRequestQueue(this);
		// 检查版本
		checkVision();
		// 同步数据
		SyniData();
		// 发送个人信息
		SyniPersonInfo();
	}

	// True only for language zh with country CN; zh_TW, for example, returns false and the app
	// falls back to English.
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		if (language.endsWith("zh") && country.endsWith("CN"))
			return true;
		else
			return false;
	}

	// Sets the JVM default locale and pushes it into the base context's resources. Resources
	// looked up after this call use it; text already set in inflated views is not reloaded by this
	// method.
	public void switchLanguage(Locale tagLocale) {
		Resources resources = getBaseContext().getResources();

		// 系统字符
		Locale.setDefault(tagLocale);
		// Resources获得系统的Configuration重要是用到语言类型locale
		Configuration config = resources.getConfiguration();
		// 获得屏幕参数：主要是分辨率，像素别
		DisplayMetrics dm = resources.getDisplayMetrics();

		// 语言
		config.locale = tagLocale;
		// 更新资源文件locale后的res
		resources.updateConfiguration(config, dm);
	}

	// Maps the device locale to one of the two supported locales: Locale.CHINA for zh_CN,
	// Locale.ENGLISH for everything else.
	public void getText() {
		if (isZh()) {
			switchLanguage(Locale.CHINA);
		} else {
			switchLanguage(Locale.ENGLISH);
		}
	}

	// 百度定位获取天气信息
	private void locationWeather() {
		// Built on the application context so the client does not hold this activity; onDestroy
		// stops it.
		mLocationClient = new LocationClient(getApplicationContext());

		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// Server, criteria and network errors are ignored, and the client keeps reporting
				// every second until a result carries a city.
				if (location.getLocType() == BDLocation.TypeServerError
						|| location.getLocType() == BDLocation.TypeCriteriaException
						|| location.getLocType() == BDLocation.TypeNetWorkException) {
				} else {
					String cityName = location.getCity();
					if (cityName != null) {
						getWeatherData(cityName);
						// Stopping after the first city stops the one-second results and so sends
						// only one weather request per start.
						mLocationClient.stop();
					}
				}
			}
		});
		// Options must be set before start(); the 1000 ms scan span is what makes the client
		// repeat until stopped.
		initLocation();
		mLocationClient.start();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setScanSpan(1000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，
		option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation
		option.setIgnoreKillProcess(false);// 可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	// Fetches the weather for the city and parses it with Gson into Status, then the first result,
	// then its first weather entry. Three preferences are updated: the current temperature from
	// the date text, and high and low from the temperature range. The weather text views are
	// updated too.
	void getWeatherData(String cityname) {
		// URLEncoder with utf-8 always succeeds on Java, so url is never left empty in practice.
		String url = "";
		try {
			url = ServerAddress.weather() + "telematics/v3/weather?location="
					+ URLEncoder.encode(cityname, "utf-8")
					+ "&output=json&ak=YOUR_BAIDU_AK";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null && response != "") {
							Log.i("收到天气数据", "接收成功!" + response);
							try {

								Gson gson = new Gson();
								Status weathers = gson.fromJson(response,
										Status.class);
								// A missing list, an empty list or a non-numeric temperature
								// throws and is caught below, leaving the stored temperatures
								// unchanged.
								List<Results> result = weathers.getResults();
								List<Weather> weather = result.get(0)
										.getWeather_data();
								Weather data = weather.get(0);

								String dateString = data.getDate();
								// 全角冒号后是当前温度
								int tempIndex = dateString
										.indexOf('\uff1a');
								// The current temperature is the text between the full-width colon
								// and the Celsius sign, so "…：23℃)" gives 23; both markers must
								// sit past index 0.
								if (tempIndex > 0) {
									int tempUnitIndex = dateString
											.indexOf("\u2103");
									if (tempUnitIndex > 0) {
										String currentTemp = dateString
												.substring(tempIndex + 1,
														tempUnitIndex).trim();
										int iCurrentTemp = Integer
												.valueOf(currentTemp);
										perfers.currentTemp().put(iCurrentTemp);
									}
								}

								String temp = data.getTemperature();
								String weatherString = data.getWeather();
								// Runs before the high and low parse, so the labels update even if
								// that parse fails. It is skipped if the current-temperature parse
								// above throws.
								SetWeather(temp, weatherString);

								// For "25 ~ 18℃", splitting on "~" gives "25" stored as high and
								// "18" as low once the sign is removed; any other piece count
								// leaves both preferences as they were.
								String[] temps = temp.split("~");
								if (temps.length == 2) {
									String high = temps[0].trim();
									String low = temps[1].replace("℃", "")
											.trim();
									perfers.highTemp()
											.put(Integer.valueOf(high));
									perfers.lowTemp().put(Integer.valueOf(low));
								}

								Log.i("Get currentTemp Data", perfers
										.currentTemp().get().toString());
								Log.i("Get highTemp Data", perfers.highTemp()
										.get().toString());
								Log.i("Get lowTemp Data", perfers.lowTemp()
										.get().toString());

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				});
		// Volley delivers the response on the main thread, so the listener may set view text
		// directly.
		requestQueue.add(stringRequest);
	}

	protected void SetWeather(String temp, String weatherString) {
		if (temp != "") {
			tempreture.setText(temp);
		}
		if (weatherString != "") {
			weatherText.setText(weatherString);
		}
	}

	// If the package lookup fails, myversion stays "" and the latest-version request is still
	// sent.
	private void checkVision() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			myversion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 查询最新版本
		initVisionRequest();
	}

	// 按段比较版本号，数字段越长越新，如 1.10 新于 1.9
	private static int compareVersion(String a, String b) {
		// Segments are compared as strings: a longer segment wins first, so "1.10" beats "1.9"
		// (lengths 2 and 1). Equal lengths compare lexically, so "3" is older than "5".
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length && i < y.length; i++) {
			int c = x[i].length() != y[i].length() ? x[i].length() - y[i].length() : x[i].compareTo(y[i]);
			if (c != 0)
				return c;
		}
		// When all shared segments match, more segments is newer: "1.2" against "1.2.0" returns
		// -1.
		return x.length - y.length;
	}

	// Sent only from the update dialog's confirm button; it carries the app name, iType 1 and
	// myversion, and VersionGetListener opens the returned url.
	public void getVisionRequest() {
		String url = ServerAddress.healthy() + "system/GetSoftwareInfo?";
		Map<String, String> params = new HashMap<String, String>();
		params.put("strName", getString(R.string.app_name));
		params.put("iType", "1");
		params.put("strEdition", myversion);
		StringRequest stringRequest = RequstQueue.initRequest(url, params,
				VersionGetErrorListener, VersionGetListener);
		requestQueue.add(stringRequest);
	}

	// First step of the update check; VersionListener decides from the reply whether to show the
	// dialog.
	public void initVisionRequest() {
		String url = ServerAddress.healthy() + "system/GetLatestSoftwareEdition?";
		Map<String, String> params = new HashMap<String, String>();
		params.put("strName", getString(R.string.app_name));
		params.put("iType", "1");
		StringRequest stringRequest = RequstQueue.initRequest(url, params,
				VersionErrorListener, VersionListener);
		requestQueue.add(stringRequest);
	}

	// @UiThread posts this to the main thread when VersionListener calls it. Both branches build
	// the same dialog; Lollipop and later only add the Material light dialog theme. Cancel just
	// closes it.
	@UiThread
	void getNewVision() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Light_Dialog_Alert)
					.setTitle(R.string.softwareupdateprompt)
					.setMessage(R.string.softwareupdate)
					.setNegativeButton(cn.sharesdk.onekeyshare.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setPositiveButton(R.string.setting_confirm,// 显示确认按钮
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											getVisionRequest();
										}
									}).show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.softwareupdateprompt)
					.setMessage(R.string.softwareupdate)
					.setNegativeButton(cn.sharesdk.onekeyshare.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setPositiveButton(R.string.setting_confirm,// 显示确认按钮
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											getVisionRequest();
										}
									}).show();
		}
	}

	// Undoes init: unbinds the service, stops location and Volley, and removes this activity from
	// AppManager's stack.
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unbindService();
		mLocationClient.stop();
		requestQueue.stop();
		AppManager.getAppManager().finishActivity(this);// 当前activity出栈
	}

	// Back never leaves directly. Confirming finishes every activity AppManager tracks and then
	// this one, while cancel keeps the app open.
	@Override
	public void onBackPressed() {// 返回键
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Light_Dialog_Alert)
					.setTitle(R.string.prompt).setMessage(R.string.quit_desc)
					.setNegativeButton(cn.sharesdk.onekeyshare.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setPositiveButton(R.string.setting_confirm,// 显示确认按钮
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											AppManager.getAppManager()
													.finishAllActivity();
											HomeActivity.this.finish();
										}
									}).show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.prompt).setMessage(R.string.quit_desc)
					.setNegativeButton(cn.sharesdk.onekeyshare.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setPositiveButton(R.string.setting_confirm,// 显示确认按钮
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											AppManager.getAppManager()
													.finishAllActivity();
											HomeActivity.this.finish();
										}
									}).show();
		}
	}

	// 数据同步
	private void SyniData() {
		// The goal is stored as text and parsed here; the ring is redrawn with the current step
		// count only when the goal differs from the last one seen.
		String goaltag = perfers.goal().getOr("5000");
		int goals = Integer.parseInt(goaltag);
		goalText.setText(goaltag);
		if (goalsteps != goals) {
			goalsteps = goals;
			RefreshTag1(goalsteps, isteplenth);
		}
		// While the service is connected, live broadcasts drive the views; otherwise today's
		// database row is shown.
		if (myservice == null || !myservice.isConnected()) {
			String time = getSystemDataATime(System.currentTimeMillis());
			SportData sportData = dBManager.getOneSportData(time);
			if (sportData != null) {
				// Stored counts are decimal strings written by the measurement handlers, so
				// parseInt reads them back.
				isteplenth = Integer.parseInt(sportData.getSteps());
				int tag = Integer.parseInt(sportData.getSteptag());
				mCurrentStepsView.setText(sportData.getSteps());
				mdistanceView.setText(sportData.getDistance());
				mcalorieView.setText(sportData.getCalorie());

				int sporttime = Integer.parseInt(sportData.getSporttime());
				msporttimehrView.setText(String.format("%d", sporttime / 60));
				msporttimeminView.setText(String.format("%d", sporttime % 60));

				int sleeptime = Integer.parseInt(sportData.getDeeptime());
				mdeeptimehrView.setText(String.format("%d", sleeptime / 60));
				mdeeptimeminView.setText(String.format("%d", sleeptime % 60));

				int lighttime = Integer.parseInt(sportData.getLighttime());
				mlighttimehrView.setText(String.format("%d", lighttime / 60));
				mlighttimeminView.setText(String.format("%d", lighttime % 60));

				int resttime = Integer.parseInt(sportData.getResettime());
				mresethrView.setText(String.format("%d", resttime / 60));
				mresetminuteView.setText(String.format("%d", resttime % 60));

				// Draws the ring against the goal saved with the row, which replaces the redraw
				// above if the goal has changed since that row was written.
				RefreshTag1(tag, isteplenth);
			}
		}
	}

	private void SyniPersonInfo() {
		// personCache "TRUE" marks info still to send; the flag is cleared before sending so each
		// change goes out once. If not connected it stays set and is retried on the next resume or
		// service connection.
		if (perfers.personCache().get().equals("TRUE")) {// 手环app开启并连接成功情况下，发送个人信息。
			if (myservice != null && myservice.isConnected()) {
				perfers.personCache().put("FALSE");
				Log.i("BLEActivity", "personCache FALSE");
				sendPersonInfo();
			}
		}
	}

	// Reads the user's data from the config preferences. Each field changes only when its
	// preference is non-empty or non-zero, so missing entries keep earlier values, starting from
	// 0. Decimal strings such as "175.5" are truncated to 175.
	void sendPersonInfo() {
		if (!preference.getString("myage", "").equals("")) {
			age = Integer.valueOf(preference.getString("myage", "20"));
		}

		if (!preference.getString("myheight", "").equals("")) {
			String sheight = preference.getString("myheight", "175");
			iheight = (int) Double.parseDouble(sheight);
		}
		if (!preference.getString("myweight", "").equals("")) {
			String sweight = preference.getString("myweight", "60");
			iweight = (int) Double.parseDouble(sweight);
		}
		if (preference.getInt("mubiao", 0) != 0) {
			goalsteps = preference.getInt("mubiao", 5000);
		}
		if (!preference.getString("mytag", "").equals("")) {
			String asteplenth = preference.getString("mytag", "60");
			isteplenth = (int) Double.parseDouble(asteplenth);
		}

		if (!preference.getString("mysex", "").equals("")) {
			// Sex becomes 1 only when the stored string equals the default literal, and 0 for any
			// other value.
			mysex = preference.getString("mysex", "男").equals("男") ? 1 : 0;
		}

		if (preference.getInt("remind", 0) != 0) {
			oremind = preference.getInt("remind", 60);
		}
		Intent mIntent = new Intent();
		mIntent.setAction("gamestool.rsc.ACTION_PERAONALINFO");
		mIntent.putExtra("gamestool.rsc.EXTRA_SEX", mysex);
		mIntent.putExtra("gamestool.rsc.EXTRA_AGE", Integer.valueOf(age.intValue()));
		mIntent.putExtra("gamestool.rsc.EXTRA_HEIGHT", Integer.valueOf(iheight));
		mIntent.putExtra("gamestool.rsc.EXTRA_WEIGHT", Integer.valueOf(iweight));
		mIntent.putExtra("gamestool.rsc.EXTRA_STEPLENGHT", Integer.valueOf(isteplenth));
		mIntent.putExtra("gamestool.rsc.EXTRA_LONGSITTIME", oremind);
		mIntent.putExtra("gamestool.rsc.EXTRA_GOAL", goalsteps);

		// Sent through LocalBroadcastManager, so only receivers in this process, such as the BLE
		// side, get ACTION_PERAONALINFO.
		LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
	}

	/**
	 * 检查蓝牙是否已启用，未启用时请求打开
	 */
	private void checkBleEable() {
		// The enable prompt does not block; init goes on to bind the service whether or not the
		// user turns Bluetooth on.
		if (!mBluetoothAdapter.isEnabled()) {
			// 没有启用蓝牙
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	private void setBackground() {// 更新背景颜色
		// scrollView must already be set by getControl.
		SetBackground.setBack(perfers.backgroundcolor().get(), scrollView);
		SetBackground.setLanguage(getBaseContext());
		// Called on every resume, so the notification-access screen opens each time until
		// NotificationService reports access.
		if (!NotificationService.isEnabled(this)) {
			NotificationService.openNotificationAccess(this);
		}
	}

	// 页面组件加载
	private void setGui() {
		// Called from init and again from onResume, so the date label and ring reference are
		// refreshed on each return.
		mCurrentStepsView.setTextSize(20);
		mCurrentStepsView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

		textView2.setText(getSystemDataATime());

		mRoundProgressBar2 = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
	}

	private void getControl() {
		// Wraps the inner and scroll containers in LayoutAdder and attaches pullListener; it must
		// run before setBackground and before any handler message arrives.
		LinearLayout layout_innerLayout = (LinearLayout) findViewById(R.id.inner_container);
		scrollView = (LinearLayout) findViewById(R.id.scrollview_container);
		layoutAdder = new LayoutAdder(layout_innerLayout, scrollView, this);
		layoutAdder.setOnPullToRefreshListener(pullListener);
	}

	private void showShare(Context mContext) {
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(mContext.getString(cn.sharesdk.onekeyshare.R.string.share));// 分享网络标题
		oks.setText("嗨，我正在使用智能手环,速来围观!");// 分享网络文本
		// The screenshot is written to share.png in external storage before the share sheet opens,
		// because OnekeyShare gets only the path; write failures are only logged.
		String path = new File(Environment.getExternalStorageDirectory(), "share.png").getPath();
		savePic(takeScreenShot(this), path);
		oks.setImagePath(path);// 确保SDcard下面存在此张图片
		oks.setUrl("http://sharesdk.cn");// 网友点击链接后的网页
		oks.show(mContext);
	}

	// Writes the bitmap as PNG; PNG is lossless, so the quality argument of 90 has no effect.
	private static void savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Captures the decor view's drawing cache and crops off the status bar, whose height is the
	// top of the visible frame. On a 1920-pixel-tall display with a 63-pixel bar, this keeps 1857
	// rows starting at y=63. The cache is dropped after the crop.
	private static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Log.i("TAG", "" + statusBarHeight);

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// 去掉标题栏
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);
		view.destroyDrawingCache();
		return b;
	}

	// Refetches the manager from the service on every call and asks for past data only while
	// connected.
	private void PastReFresh() {
		Log.d("mytest", "BROADCAST_PASTDATAFRESH");
		if (myservice != null) {
			mBleManager = myservice.getBleManager();
			if (myservice.isConnected())
				mBleManager.onPastRefresh();
		}
	}

	// Same as PastReFresh but for today's data, which returns as BROADCAST_RSC_MEASUREMENT.
	private void ReFresh() {
		Log.d("mytest", "ACTION_DATAFRESH");
		if (myservice != null) {
			mBleManager = myservice.getBleManager();
			if (myservice.isConnected())
				mBleManager.onRefresh();
		}
	}

	// Saves today's totals under today's yyyy-MM-dd key with AddOrUpdateSportData, updates every
	// view, and redraws the ring. When logged in, it also uploads the values with today's yyyyMMdd
	// date.
	public void onMeasurementReceived(int activity, float speed, int steps,
			int distance, int calorie, int sporttime, int deeptime,
			int lighttime, int weektimes) {
		Log.i("FUCK", "这句话执行了么");
		SportData sportData = new SportData();
		sportData.setTime(getSystemDataATime());
		sportData.setSteps(String.format("%d", steps));
		sportData.setDistance(String.format("%d", distance));
		sportData.setCalorie(String.format("%d", calorie));
		sportData.setSporttime(String.format("%d", sporttime));
		sportData.setDeeptime(String.format("%d", deeptime));
		sportData.setLighttime(String.format("%d", lighttime));
		sportData.setResettime(String.format("%d", weektimes));
		sportData.setSteptag(String.format("%d", goalsteps));
		dBManager.AddOrUpdateSportData(sportData);

		mCurrentStepsView.setText(String.format("%d", steps));
		mdistanceView.setText(String.format("%d", distance));
		mcalorieView.setText(String.format("%d", calorie));
		msporttimehrView.setText(String.format("%d", sporttime / 60));
		msporttimeminView.setText(String.format("%d", sporttime % 60));
		mdeeptimehrView.setText(String.format("%d", deeptime / 60));
		mdeeptimeminView.setText(String.format("%d", deeptime % 60));
		mlighttimehrView.setText(String.format("%d", lighttime / 60));
		mlighttimeminView.setText(String.format("%d", lighttime % 60));
		mresethrView.setText(String.format("%d", weektimes / 60));
		mresetminuteView.setText(String.format("%d", weektimes % 60));

		// Kept so that SyniData can redraw the ring with this count when the goal changes.
		isteplenth = steps;
		RefreshTag1(goalsteps, steps);

		Map<String, Object> map = new HashMap<>();
		map.put("steps", steps);
		map.put("distance", distance);
		map.put("calorie", calorie);
		map.put("planDistance", 3000);
		map.put("depthSleep", deeptime);
		map.put("shallowSleep", lighttime);
		map.put("sportTime", sporttime);
		map.put("restTime", weektimes);
		map.put("speed", speed);
		map.put("planSteps", goalsteps);

		if (perfers.login().getOr("FALSE").equals("TRUE")) {
			String date = getSystemDataATime("yyyyMMdd");
			initSportDataRequest(map, date);
		}
	}

	// @UiThread lets broadcast and preference paths call this safely. Max is the goal and progress
	// the steps, so 3200 of 5000 fills 64 percent of the ring.
	@UiThread
	void RefreshTag1(int mubiaoTag, int nowbushu1) {
		mRoundProgressBar2.setMax(mubiaoTag);
		mRoundProgressBar2.setProgress(nowbushu1);
	}

	// Uploads one day's JSON-encoded totals together with the login phone and the date string in
	// dataStr. The reply is only logged, so a failed upload leaves the data only in the local
	// database.
	public void initSportDataRequest(Map<String, Object> map2,
			String dateString) {
		String url = ServerAddress.healthy() + "user/AppendUserSportInfo?";
		Gson gson = new Gson();
		String strDataMap = gson.toJson(map2);
		Map<String, String> params = new HashMap<String, String>();
		String userPhone = perfers.loginPhone().get();
		params.put("strMobile", userPhone);
		params.put("dataStr", dateString);
		params.put("strSport", strDataMap);
		StringRequest stringRequest = RequstQueue.initRequest(url, params,
				UserSportErrorListener, UserSportListener);
		requestQueue.add(stringRequest);
	}

	private Response.ErrorListener UserSportErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	private Response.Listener<String> UserSportListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Log.i("====发送数据打印了么？", "==========" + response);
			if (response != null && response != "") {
				Log.i("====发送数据打印了么？", "数据上传成功!");
			}
		}
	};

	// Date key for SportData rows; every database lookup and save uses this yyyy-MM-dd form in the
	// default time zone.
	public static String getSystemDataATime() {// 获取当前系统的日期
		SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat24.format(System.currentTimeMillis());
	}

	// Used with "yyyyMMdd" for the server's date parameter.
	public static String getSystemDataATime(String format) {// 按指定格式获取当前系统的日期和时间
		SimpleDateFormat dateFormat24 = new SimpleDateFormat(format);
		return dateFormat24.format(System.currentTimeMillis());
	}

	// Used with now minus OneDayMillis to key yesterday's row.
	public static String getSystemDataATime(long timeLong) {// 获取指定时间的日期
		SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat24.format(timeLong);
	}

	public static String getSystemDataATime(long timeLong, String format) {// 按指定格式获取指定时间的日期和时间
		SimpleDateFormat dateFormat24 = new SimpleDateFormat(format);
		return dateFormat24.format(timeLong);
	}

	// The cast to BLEService.myLocalBinder works only because the service runs in this process.
	// After connecting, any pending person info is sent; after a disconnect, the null fields send
	// SyniData back to the database path.
	private ServiceConnection sconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myservice = ((BLEService.myLocalBinder) service).getService();
			mBinder = (BLEService.myLocalBinder) service;
			Log.i("MainActivity", "--绑定服务-----");
			SyniPersonInfo();
			// 在这里可以调用mbinder的方法调用service的方法
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myservice = null;
			mBinder = null;
			Log.i("MainActivity", "--解绑服务-----");
		}
	};

	// BIND_AUTO_CREATE starts the generated BLEService_ if it is not running; the connection
	// arrives later in sconnection.
	private void bindService() {
		Intent bindIntent = new Intent(this, BLEService_.class);
		// 第三个参数是一个flag标志，绑定时自动创建服务
		bindService(bindIntent, sconnection, Context.BIND_AUTO_CREATE);
	}

	// Matches the bind made in init; onDestroy calls it once.
	private void unbindService() {
		unbindService(sconnection);
	}

	class SportTask extends AsyncTask<String, Integer, Map> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Map doInBackground(String... params) {
			return null;
		}
	}

}
