/*
 * Shows live heart-rate and blood-oxygen readings from a bound Bluetooth service on two scrolling
 * line charts, uploads each finished measurement, and charts the day's stored per-session averages
 * fetched from a server. init builds both charts, binds the service and asks for today's data; the
 * test button then toggles measuring through the service's manager once the connection callback
 * has set isReady. Live readings arrive as local broadcasts in onBlood, which adds them to heartOx
 * and shifts them onto the charts. Network work and chart redraws meet on one Handler, so server
 * replies are drawn on the thread that created it, and the history view and the live view share
 * the same series, renderers and chart views.
 */
package talent.common.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.app.CommomApplication;
import talent.common.ble.BlueManager;
import talent.common.ble.BlueManagerCallbacks;
import talent.common.ble.imp.BLEService;
import talent.common.ble.imp.BLEService_;
import talent.common.httpRequest.VolleyStringRequest;
import talent.common.httpRequest.VolleyStringRequestInterface;
import talent.common.httptools.ServerAddress;
import talent.common.more.BaseAvgDetectData;
import talent.common.more.BloodOxAvgDetectData;
import talent.common.more.BloodOxDetectData;
import talent.common.more.DATAVALUETYPE;
import talent.common.more.DetectDataComparator;
import talent.common.more.HeartRateAvgDetectData;
import talent.common.more.HeartRateBloodOx;
import talent.common.more.HeartRateBloodOxAvg;
import talent.common.more.HeartRateBloodOxJson;
import talent.common.more.HeartRateDetectData;
import talent.common.more.ToastUtils;
import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;

import tanlent.common.simple.iverra.R;

@EActivity(R.layout.activity_blood)
public class BloodRateActivity extends Activity {

	/**
	 * Created with no Looper argument, so it runs messages on the thread that built the activity;
	 * the network callbacks post here instead of touching the views directly. What 1 uploads a
	 * measurement, 2 fetches today's history, and 3 draws one TreeSet of averages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				handleHeartRateBlood((HeartRateBloodOx) msg.obj);
				break;
			case 2:
				handleGetHeartRateBlood();
				break;
			case 3:
				// The cast is unchecked; each what-3 message carries one set built in
				// handleGetHeartRateBlood, and viewPlot picks the heart or blood chart from that
				// set's first element.
				TreeSet<BaseAvgDetectData> data = (TreeSet<BaseAvgDetectData>) msg.obj;
				viewPlot(data);
				break;
			default:
				break;
			}
		}

	};

	@Pref
	MyPrefs_ perfers;

	@ViewById(R.id.text_title_name)
	TextView text_title_name;
	@ViewById(R.id.image_title_left)
	ImageView finish;
	@ViewById(R.id.image_screening)
	ImageView image_screening;
	@ViewById(R.id.text_rate)
	TextView text_rate;
	
	@ViewById(R.id.text_omi)
	TextView text_omi;
	
	@ViewById(R.id.text_time)
	TextView text_time;


	
	@Override
	public void onBackPressed() {
		finish();
	}

	
	@AfterViews
	void init() {
		// Must run before the renderers are built, because it sets backgroundColor, which
		// buildRenderer uses as the margin colour; for a stored value other than 1 to 3 it stays
		// 0, which is transparent.
		setbackground();
		initTitle();
		
		context = this.getApplicationContext();

		heartSeries = new XYSeries(heartTitle);
		bloodSeries = new XYSeries(bloodTitle);

		mHeartDataset = new XYMultipleSeriesDataset();
		mBloodDataset = new XYMultipleSeriesDataset();

		mHeartDataset.addSeries(heartSeries);
		mBloodDataset.addSeries(bloodSeries);

		heartRenderer = buildRenderer(Color.RED, backgroundColor, PointStyle.SQUARE, true);
		bloodRenderer = buildRenderer(Color.RED, backgroundColor, PointStyle.SQUARE, true);

		// Heart chart starts at x 0 to 25 and y 40 to 140; the -1 colours are opaque white as ARGB
		// ints. updateChart and updateAllChartWithXLable later replace the Y range with one fitted
		// to the data.
		setChartSettings(heartRenderer, getString(R.string.blood_rate), "",
				getString(R.string.blood_rateunit), 0.0d, MAXNUMBER, 40d, 140d, -1, -1);

		setChartSettings(bloodRenderer, getString(R.string.blood_omi), "",
				getString(R.string.blood_omiunit), 0.0d, MAXNUMBER, 60d, 120d, -1, -1);

		heartChart = ChartFactory.getLineChartView(context, mHeartDataset,heartRenderer);
		bloodChart = ChartFactory.getLineChartView(context, mBloodDataset,bloodRenderer);
		heartLayout.addView(heartChart, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		bloodLayout.addView(bloodChart, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		
		image_screening.setImageResource(R.drawable.hisheart);
		
		// myservice is set only by the connection callback, so on a first init it is always null
		// and the bind always happens.
		if (myservice == null) {
			bindService();
		}
		
		getTodayData();
		
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Scrolls a live chart: every stored point moves one step right and the new reading goes in at
	 * x 0. Example: points (0,70),(1,72), adding 75 gives (0,75),(1,70),(2,72). xv and yv are
	 * scratch buffers sized MAXNUMBER; at most 25 old points are copied, so at most 26 remain and
	 * the point past them is dropped. The Y axis is refitted to the new min and max with 10 of
	 * padding, e.g. values 70 to 75 give 60 to 85.
	 */
	private void updateChart(int addY, XYMultipleSeriesDataset mDataset,int[] xv,int[] yv,XYSeries series,XYMultipleSeriesRenderer renderer,GraphicalView graphicalView) {
		// 移除数据集中旧的点集
		mDataset.removeSeries(series);

		// 判断当前点集中到底有多少点，因为屏幕总共只能容纳25个，所以当点数超过25时，长度永远是25
		int length = series.getItemCount();
		if (length > MAXNUMBER) {
			length = MAXNUMBER;
		}
		// 将旧的点集中x和y的数值取出来放入xv和yv中，并且将x的值加1，造成曲线向右平移的效果
		for (int i = 0; i < length; i++) {
			xv[i] = (int) series.getX(i) + 1;
			yv[i] = (int) series.getY(i);
			// Clears any time label that updateAllChartWithXLable put at this x, so the live chart
			// shows plain numbers.
			renderer.removeXTextLabel(i);
		}

		// The series is removed from the dataset, cleared and re-added, rather than having its
		// points changed in place.
		series.clear();
		// 新产生的点放在x为0的位置
		series.add(0, addY);

		int minY = addY;
		int maxY = addY;
		// 将新产生的点首先加入到点集中，然后在循环体中将坐标变换后的一系列点都重新加入到点集中
		for (int k = 0; k < length; k++) {
			series.add(xv[k], yv[k]);
			int value = yv[k];
			if (value< minY) {
				minY = value;
			}
			if (value> maxY) {
				maxY = value;
			}
		}

		renderer.setYAxisMax(maxY+10);
		renderer.setYAxisMin(minY-10);

		// 在数据集中添加新的点集
		mDataset.addSeries(series);

		// 视图更新，没有这一步，曲线不会呈现动态,如果在非UI主线程中，需要调用postInvalidate()
		graphicalView.invalidate();
	}

	/**
	 * Gets a chart ready for a new live run: the point count is read before clear so every time
	 * label left by the history view is removed, and the X range and 20 numeric labels set in init
	 * come back.
	 */
	private void ClearChartWithXLable(XYSeries series,XYMultipleSeriesRenderer renderer,GraphicalView graphicalView) {
		 int length = series.getItemCount();
		 renderer.setXAxisMax(MAXNUMBER);
		 renderer.setXAxisMin(0);
		 renderer.setXLabels(20);
		 series.clear();
		 for (int k = 0; k < length; k++) {
			 renderer.removeXTextLabel(k);
		 }
		 graphicalView.invalidate();
	}

	/**
	 * Draws history: point k sits at x k with xv[k] as its text label, and setXLabels(0) hides the
	 * numeric labels so only these times show. More than 100 points are cut to the first 100; xv
	 * and yv must hold at least length entries. The X axis runs to length+1 so the last point is
	 * not drawn on the edge.
	 */
	private void updateAllChartWithXLable(XYMultipleSeriesDataset mDataset,int length,int minY,int maxY,String[] xv,int[] yv,XYSeries series,XYMultipleSeriesRenderer renderer,GraphicalView graphicalView) {
		// 移除数据集中旧的点集
		mDataset.removeSeries(series);

		if (length >100) {
			length = 100;
		}

		renderer.setXAxisMax(length+1);
		renderer.setXAxisMin(0);
		renderer.setYAxisMin(minY);
		renderer.setYAxisMax(maxY);
		renderer.setXLabels(0);
		series.clear();
		for (int k = 0; k < length; k++) {
			series.add(k, yv[k]);
			renderer.addXTextLabel(k, xv[k]);
		}

		// 在数据集中添加新的点集
		mDataset.addSeries(series);

		// 视图更新，没有这一步，曲线不会呈现动态,如果在非UI主线程中，需要调用postInvalidate()
		graphicalView.invalidate();
	}

	/**
	 * One renderer per chart with a single series renderer, so each dataset must hold exactly one
	 * series.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int color,
			int backMarginColor, PointStyle style, boolean fill) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setMarginsColor(backMarginColor);
		renderer.setApplyBackgroundColor(true);
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(color);
		r.setPointStyle(style);
		r.setFillPoints(fill);
		r.setLineWidth(5);
		renderer.addSeriesRenderer(r);
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String chartTitle, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(chartTitle);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.WHITE);
		renderer.setXLabels(20);
		renderer.setYLabels(10);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setPointSize(8);
		renderer.setShowLegend(false);
		renderer.setLabelsTextSize(24.0f);
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(24);
		renderer.setMargins(new int[] { 20, 30, 15, 0 });

	}



	/**
	 * Goes through the Handler, so the request starts on a later pass of the message loop, not
	 * inside the caller.
	 */
	private void getTodayData() {
		handleGetData();
	}

	private void handleGetData() {
		handler.sendMessage(handler.obtainMessage(2));
	}

	/**
	 * Asks the server for today's records for the logged-in phone number, using the yyyyMMdd date,
	 * and splits each record into a heart-rate average and a blood-oxygen average. Failures and
	 * unparseable replies are only logged, so the charts keep what they last showed.
	 */
	protected void handleGetHeartRateBlood() {
		String url = ServerAddress.healthy() + "user/GetUserHeartRateBloodOxInfoByDate?";

		Map<String, String> params = new HashMap<String, String>();
		params.put("strMobile", perfers.loginPhone().get());
		params.put("detectData", CommomApplication.getSystemDataATime("yyyyMMdd"));

		VolleyStringRequest.RequestPost(this, url, "GetHeartRateBloodOxInfo", params, new VolleyStringRequestInterface(this) {
			
			@Override
			public void onMyError(VolleyError error) {
				Log.i("BloodRateActivity", "获取心率血氧数据失败");
			}
			
			@Override
			public void onMySuccess(String response) {
				Gson gson = new Gson();
				HeartRateBloodOxJson msg;
				try {
					msg = gson.fromJson(response, new TypeToken<HeartRateBloodOxJson>(){}.getType());
				} catch (JsonSyntaxException e) {
					Log.i("BloodRateActivity", "获取心率血氧数据失败  " + response);
					return;
				}

				Log.i("BloodRateActivity", "获取心率血氧数据成功  " + response + "  " + msg.strMobile);
				
				List<HeartRateBloodOxJson.Item> datas = msg.userData;
				
				// An empty or missing record list draws nothing; the history charts keep their
				// current points.
				if (datas==null||datas.size()<=0) {
					return;
				}
				
				// Sorted by DetectDataComparator; entries the comparator treats as equal are kept
				// once.
				TreeSet<BaseAvgDetectData> heartRateAvgDetectDatas = new TreeSet<BaseAvgDetectData>(new DetectDataComparator());
				TreeSet<BaseAvgDetectData> bloodAvgDetectDatas = new TreeSet<BaseAvgDetectData>(new DetectDataComparator());
				
				for (HeartRateBloodOxJson.Item itemData : datas) {
					
					// A record adds a point only for a measurement with a non-empty plot, so a
					// session may appear in one chart and not the other.
					if (itemData.data.heartRate!=null&&itemData.data.heartRate.plot!=null&&itemData.data.heartRate.plot.length()>0) {
						// Keeps the text from index 11 on; a detectTime shorter than 11 characters
						// throws here. For a value shaped like the yyyy-MM-dd HH:mm stamp made in
						// StartTest this leaves HH:mm, which becomes the point's X label.
						String timeString = itemData.detectTime.substring(11);
						HeartRateAvgDetectData heartAvgData = new HeartRateAvgDetectData(timeString);
						HeartRateDetectData heartData = new HeartRateDetectData(timeString, 40, 150, itemData.data.heartRate.plot, ",");
						heartAvgData.setAvgData(itemData.data.heartRate.avg);
						heartAvgData.setBaseDetectDatas(heartData);
						heartRateAvgDetectDatas.add(heartAvgData);
					}
					if (itemData.data.bloodOx!=null&&itemData.data.bloodOx.plot!=null&&itemData.data.bloodOx.plot.length()>0) {
						String timeString = itemData.detectTime.substring(11);
						BloodOxAvgDetectData bloodAvgData = new BloodOxAvgDetectData(timeString);
						BloodOxDetectData bloodData = new BloodOxDetectData(timeString, 40, 150, itemData.data.bloodOx.plot, ",");
						bloodAvgData.setAvgData(itemData.data.bloodOx.avg);
						bloodAvgData.setBaseDetectDatas(bloodData);
						bloodAvgDetectDatas.add(bloodAvgData);
					}
				}
				
				// Two messages, heart first, then blood; an empty set is dropped again in
				// viewPlot.
				handler.sendMessage(handler.obtainMessage(3, heartRateAvgDetectDatas));
				handler.sendMessage(handler.obtainMessage(3, bloodAvgDetectDatas));
			}
		});
	}

	/**
	 * Uploads one measurement session: the start time stored in rateox and its toString form as
	 * the data. Called through Handler message 1 from StopTest; success and failure are only
	 * logged.
	 */
	protected void handleHeartRateBlood(HeartRateBloodOx rateox) {
		String appendurl = ServerAddress.healthy() + "user/AppendUserHeartRateBloodOxInfo?";

		Map<String, String> params = new HashMap<String, String>();
		params.put("strMobile", perfers.loginPhone().get());
		params.put("strDeviceInfo", "dido D2");
		params.put("detectTime", rateox.GetDetectTime());
		params.put("detectData", rateox.toString());

		VolleyStringRequest.RequestPost(this, appendurl, "AppendHeartRateBloodOxInfo", params, new VolleyStringRequestInterface(this) {
			@Override
			public void onMySuccess(String response) {
				Log.i("BloodRateActivity", "上传心率血氧数据成功  " + params.toString());
			}

			@Override
			public void onMyError(VolleyError error) {
				Log.i("BloodRateActivity", "上传心率血氧数据失败");
			}
		});
	}

	/**
	 * Copies the averages into arrays in the set's sort order and records their min and max. The
	 * first item sets both bounds, replacing the 40 and 200 defaults; e.g. averages 72, 68, 80
	 * give 68 to 80, drawn as 63 to 85.
	 */
	private void viewPlot(TreeSet<BaseAvgDetectData> data) {

		if (data==null||data.isEmpty()) {
			return;
		}
		
		// The first element decides the chart; a set whose type is neither average type is
		// collected but not drawn.
		DATAVALUETYPE type = data.first().getAvgValueType();
		
		int minAvg = 40;
		int maxAvg = 200;

		Iterator<BaseAvgDetectData> iterator = data.iterator();
		int index = 0;
		int pointSize = data.size();
		BaseAvgDetectData[] avgCollectionDatas = new BaseAvgDetectData[pointSize];
		int[] avgValues = new int[pointSize];
		String[] timeStrings = new String[pointSize];
		while (iterator.hasNext()) {
			BaseAvgDetectData item = iterator.next();
			avgCollectionDatas[index] = item;
			int value = item.getAvgData();
			timeStrings[index] = item.getDetectTime();
			
			avgValues[index] = item.getAvgData();
			
			index++;
			
			if (index == 1) {
				minAvg = maxAvg = value;
			}
			int avgValue = item.getAvgData();
			if (avgValue< minAvg) {
				minAvg = avgValue;
			}
			else if (avgValue> maxAvg) {
				maxAvg = avgValue;
			}
		}
				
		if (type == DATAVALUETYPE.HEARTRATEAVG) {
			updateAllChartWithXLable(mHeartDataset, pointSize, minAvg - 5, maxAvg + 5, timeStrings, avgValues, heartSeries, heartRenderer, heartChart);
		}
		else
		if (type == DATAVALUETYPE.BLOODOXAVG) {
			updateAllChartWithXLable(mBloodDataset, pointSize, minAvg - 5, maxAvg + 5, timeStrings, avgValues, bloodSeries, bloodRenderer, bloodChart);
		}
		Log.i("BloodRateActivity", "显示心率血氧数据 " + data.toString());
	}
	
	
	
	
	private void initTitle() {
		text_title_name.setText(R.string.blood_title);
	}

	@Click(R.id.image_title_left)
	void onfinish() {
		finish();
	}
	
	@Click(R.id.image_screening)
	void onHistory() {
		// The history button loads today's data again and redraws both charts with averages,
		// replacing any live points.
		getTodayData();
	}

	/**
	 * Toggles measuring only after the service connection has set isReady; before that it shows
	 * the init-failure toast. StartTest sets isTest itself, but the stop branch clears it here
	 * too, since StopTest may leave it set.
	 */
	@Click(R.id.testbutton)
	void ontestbutton() {
		if (isReady) {
			if (isTest) {

				StopTest();
				isTest = false;
				testbutton.setText(R.string.blood_start);
			} else {
				StartTest();
			}
		}
		else
        {
            android.widget.Toast.makeText(this, R.string.blood_initfail, android.widget.Toast.LENGTH_SHORT).show();
            return;
            
        }
		return;
	}

	private HeartRateBloodOx heartOx;
	
	@ViewById(R.id.heartchart_layout)
	LinearLayout heartLayout;
	@ViewById(R.id.bloodchart_layout)
	LinearLayout bloodLayout;

	private LineChartData data;

	@ViewById(R.id.setbg)
	RelativeLayout setbg;
	@ViewById(R.id.include)
	RelativeLayout title;
	
	LineChartView heartView;
	LineChartData heartdata;
	List<Line> heartlines;
	
	LineChartView bloodView;
	LineChartData blooddata;
	List<Line> bloodlines;

	/**
	 * Margin colour of both charts, chosen in setbackground from the stored background preference.
	 */
	int backgroundColor;
	
	private void setbackground(){
		int backId= perfers.backgroundcolor().get();
		switch (backId){
			case 1:{			
				setbg.setBackgroundResource(R.drawable.second_bg1);
				title.setBackgroundColor(Color.parseColor("#044D82"));	
				backgroundColor = Color.parseColor("#044D82");
				Log.i("BLEActivity", "--改 背景1-----");
				break;
			}
			case 2:{
				setbg.setBackgroundResource(R.drawable.second_bg);
				title.setBackgroundColor(Color.parseColor("#047883"));	
				backgroundColor = Color.parseColor("#047883");
				Log.i("BLEActivity", "--改 背景2-----");
				break;
			}
			case 3:{
				setbg.setBackgroundResource(R.drawable.second_bg2);
				title.setBackgroundColor(Color.parseColor("#841005"));
				backgroundColor = Color.parseColor("#841005");
				Log.i("BLEActivity", "--改 背景3-----");
				break;
			}
		}
	}
	
	private Context context;

	/**
	 * The live window width: updateChart keeps at most this many shifted points plus the new one,
	 * and it sizes the x and y scratch arrays.
	 */
	private static final int MAXNUMBER = 25;

	@ViewById(R.id.testbutton)
	Button testbutton;

	private String heartTitle = "Heart";
	private XYSeries heartSeries;
	private XYMultipleSeriesRenderer heartRenderer;
	private GraphicalView heartChart;
	private XYMultipleSeriesDataset mHeartDataset;

	private int heartAddX = -1;
	private int heartAddY;

	int[] heartXv = new int[MAXNUMBER];
	int[] heartYv = new int[MAXNUMBER];

	private String bloodTitle = "Heart";
	private XYSeries bloodSeries;
	private XYMultipleSeriesRenderer bloodRenderer;
	private GraphicalView bloodChart;
	private XYMultipleSeriesDataset mBloodDataset;
	private int bloodAddX = -1;
	private int bloodAddY = 0;

	int[] bloodXv = new int[MAXNUMBER];
	int[] bloodYv = new int[MAXNUMBER];

	BaseAvgDetectData[] BloodAvgCollectionDatas;
	BaseAvgDetectData[] HeartAvgCollectionDatas;
	private HeartRateBloodOxAvg heartRateOxAvg;

	private BLEService myservice;

	/**
	 * isReady follows the service connection; isTest is true while a measurement runs, and
	 * onDestroy uses both to decide whether to stop the sensor.
	 */
	boolean isReady = false;
	boolean isTest = false;

	private BlueManager<BlueManagerCallbacks> mBleManager;

	@SystemService
	Vibrator vibratorob;

	private int numberOfLines = 1;
	private boolean hasAxes = true;
	private boolean hasAxesNames = false;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private ValueShape shape = ValueShape.SQUARE;
	private boolean isFilled = false;
	private boolean hasLabels = false;
	private boolean isCubic = false;
	private boolean hasLabelForSelected = false;
	private boolean pointsHaveDifferentColor = true;

	// 打开蓝牙服务
	private ServiceConnection sconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's local binder class, so this works only for the
			// in-process service bound in bindService.
			myservice = ((BLEService.myLocalBinder) service).getService();
			Log.i("BLEActivity", "--绑定服务-----");
			isReady = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isReady = false;
			myservice = null;
			Log.i("BLEActivity", "--解绑服务-----");
		}
	};

	/**
	 * Needs myservice to be non-null, which isReady ensures when called from ontestbutton. When
	 * the device is connected it turns on the sensor, starts a new heartOx stamped with the
	 * current minute, and clears both charts of history points; when not, it only shows a toast.
	 */
	private void StartTest() {
		if (myservice.isConnected()) {
			mBleManager = myservice.getBleManager();
			if (mBleManager != null) {
				mBleManager.EnableBloodRate();
			}
			isTest = true;
			testbutton.setText(R.string.blood_stop);
			heartOx = new HeartRateBloodOx(CommomApplication.getSystemDataATime("yyyy-MM-dd HH:mm"));
			ClearChartWithXLable(heartSeries, heartRenderer, heartChart);
			ClearChartWithXLable(bloodSeries, bloodRenderer, bloodChart);
		} else {
			isTest = false;
			android.widget.Toast.makeText(this, R.string.info_device_disconnect,
					android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	// 停止测试
	private void StopTest() {
		// The sensor is turned off only when the device is connected and a manager exists;
		// otherwise the button and flag are reset and a toast is shown.
		if (myservice.isConnected()) {
			mBleManager = myservice.getBleManager();
			if (mBleManager != null) {
				mBleManager.DisenableBloodRate();
				isTest = false;
			}
		} else {
			isTest = false;
			testbutton.setText(R.string.blood_start);
			android.widget.Toast.makeText(this, R.string.info_device_disconnect,
					android.widget.Toast.LENGTH_SHORT).show();
		}

		// The current session is uploaded whether or not the device was reachable; heartOx keeps
		// its value, so a later stop posts the same object again.
		if (heartOx != null) {
			handler.sendMessage(handler.obtainMessage(1, heartOx));
			
		}
	}

	private void bindService() {
		Intent bindIntent = new Intent(this, BLEService_.class);
		// BIND_AUTO_CREATE starts the service if it is not running; isReady becomes true only in
		// onServiceConnected.
		bindService(bindIntent, sconnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Local broadcast, so only senders in this process reach it.
	 */
	@Receiver(actions = "gamestool.rsc.BROADCAST_BLOODDATA", local = true)
	protected void onBlood(Intent intent) {

		Log.i("BLEService", "gamestool.rsc.BROADCAST_BLOODDATA");

		// A missing extra reads as 0; a reading of 0 or less is not stored or charted but is still
		// written to the text views.
		int rate = intent.getIntExtra("gamestool.rsc.EXTRA_RATE", 0);
		int blood = intent.getIntExtra("gamestool.rsc.EXTRA_BLOOD", 0);

		// heartOx exists only once StartTest has run with a connected device, so readings before
		// the first start update only the text views.
		if (heartOx != null) {

			if (rate > 0) {
				heartOx.AddHeartRateItem(rate);
				updateChart(rate, mHeartDataset, heartXv, heartYv,
						heartSeries, heartRenderer, heartChart);
				
				// Outside 60 to 85 the phone waits 1 s, then vibrates 1 s; repeat index -1 plays
				// the pattern once.
				if (rate < 60 || rate > 85) {
					vibratorob.vibrate(new long[] { 1000, 1000 }, -1);
					ToastUtils.showLong(this, "您的当前心率超过（60~85）范围，当前为:" + rate);
				}
			}

			if (blood > 0) {
				heartOx.AddBloodOxItem(blood);
				updateChart(blood, mBloodDataset, bloodXv, bloodYv,
						bloodSeries, bloodRenderer, bloodChart);
			}
		}

		text_rate.setText(String.valueOf(rate));
		
		text_omi.setText(String.valueOf(blood));
		
		text_time.setText(CommomApplication.getSystemDataATime("yyyy-MM-dd HH:mm:ss"));
	}
	
	private void unbindService() {
		unbindService(sconnection);
		// Cleared here as well, because onServiceDisconnected is not called on a normal unbind.
		isReady = false;
	}

	@Override
	protected void onDestroy() {
		// The sensor is turned off only if a measurement is still running, so leaving the screen
		// mid-test stops it before the unbind.
		if (myservice != null) {
			if (isReady && isTest && myservice.isConnected()) {
				mBleManager = myservice.getBleManager();
				if (mBleManager != null) {
					mBleManager.DisenableBloodRate();
				}
			}
		}
		unbindService();
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
