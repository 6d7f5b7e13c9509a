/*
 * Starts or stops the message listening service and the call listening service by explicit class
 * Intent, and shows a short toast after each call.
 */
package talent.common.tools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import talent.common.more.ToastUtils;
import talent.common.service.MessageService;
import talent.common.service.Myservice;

import tanlent.common.simple.iverra.R;

public class PushServiceUtils {
	/**
	 * 启动消息监听服务
	 */
	public static void startMessageService(Context context) {
		// The Intent names the class explicitly, so the fresh Intent built in stopMessageService
		// stops this same service.
		Intent service = new Intent(context, MessageService.class);
		// If the service is already running, Android does not create a second instance; it
		// delivers another start command, and the toast shows again.
		context.startService(service);
		ToastUtils.showShort(context, R.string.setting_sms_monitor_start);
	}

	/**
	 * 关闭消息监听服务
	 */
	public static void stopMessageService(Context context) {
		Intent service = new Intent(context, MessageService.class);
		context.stopService(service);
		Log.i("FUCK", "关闭短信服务=====");
		ToastUtils.showShort(context, R.string.setting_close_sms_monitor);
	}

	/**
	 * 启动电话监听服务
	 */
	public static void startCallService(Context context) {
		Intent service = new Intent(context, Myservice.class);
		context.startService(service);
		Log.i("FUCK", "来电提醒服务=====");
		ToastUtils.showShort(context, R.string.setting_call_monitor_start);
	}

	/**
	 * 关闭电话监听服务
	 */
	public static void stopCallService(Context context) {
		Intent service = new Intent(context, Myservice.class);
		context.stopService(service);
		Log.i("FUCK", "关闭来电服务=====");
		ToastUtils.showShort(context, R.string.setting_close_call_monitor);
	}
}
