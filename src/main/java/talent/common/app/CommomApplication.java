/*
 * Keeps one process-wide Volley request queue, created when the application starts, and offers
 * static helpers that format the current time or a given epoch-millisecond time with a
 * caller-supplied SimpleDateFormat pattern.
 */
package talent.common.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;

public class CommomApplication extends Application {
	
	/**
	 * Null until onCreate runs, so GetRequestQueue returns null if called before then.
	 */
	private static RequestQueue requestQueue;
	
	@Override
	public void onCreate() {
		super.onCreate();
		requestQueue = Volley.newRequestQueue(getApplicationContext());
	}
	public static RequestQueue GetRequestQueue()
	{
		return requestQueue;
	}
	
	public static String getSystemDataATime(String format)
	{
		 SimpleDateFormat dateFormat24 = new SimpleDateFormat(format);  
		 return dateFormat24.format(System.currentTimeMillis());
	}
	
	public static String getSystemDataATime(long timeLong,String format)
	{
		 SimpleDateFormat dateFormat24 = new SimpleDateFormat(format);  
		 return dateFormat24.format(timeLong);
	}

}
