/*
 * Gathers device and app-state facts from Android system services: device ID, screen metrics, OS
 * name and version, model, and whether the app's process or a given activity is in the foreground.
 * getDeviceInfo combines the ID, read through the application singleton, with the OS fields into a
 * DeviceInfo. A push token is written and read back through a content provider URI built by
 * UriHelper for "TB_DEVICE_ATTRIB". setParseDeviceToken and getParseDeviceTokenInDB share its
 * PARSE_DEVICE_TOKEN column.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.model.DeviceInfo;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class DeviceHelper {

	private static final String TAG = DeviceHelper.class.getSimpleName();
	
	/**
	 * Cached across calls: the first getDisplayMetrics call fills it and later calls return it
	 * unchanged, so they ignore their activity argument and do not see rotation or display
	 * changes.
	 */
	private static DisplayMetrics dm = null;
	private static final String MCLASSFIELD = "mClass";
	
	public static String getDeviceID(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public static DisplayMetrics getDisplayMetrics(Activity activity){
		if(dm == null){
			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return dm;
	}
	
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getOSName() {
		return "Android";
	}
	
	public static String getModel() {
		return Build.MODEL;
	}
	
	public static DeviceInfo getDeviceInfo(){
		DeviceInfo device = new DeviceInfo();
		device.deviceId = getDeviceID(NewsPlayApplication.getInstance());
		device.osName = getOSName();
		device.osVersion = getOSVersion();
		return device;
	}
	
	/**
	 * check whether this application is on foreground
	 * @return true if app is on foreground, otherwise false
	 */
	public static boolean isAppOnForeground() {
		boolean result = false;
		Context context = NewsPlayApplication.getInstance().getApplicationContext();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return result;
		}
		// Only a process whose name equals the package name counts, so the app's other named
		// processes are not checked; the first foreground match ends the loop.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Get whether the given activity is at the top of the task stack.
	 * @param context
	 * @param clazz activity class that should be at the top of the stack
	 * @return true if it is at the top
	 */
	public static boolean isTopActivity(Context context,
			Class<? extends Activity> clazz) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just the single most recent task, whose top activity is the one compared.
		List<ActivityManager.RunningTaskInfo> ti = am.getRunningTasks(1);
		if (!ti.isEmpty()) {
			ComponentName top = ti.get(0).topActivity;
			try {
				// Reads ComponentName's private "mClass" field by reflection; any failure there,
				// such as the field not existing, yields false instead of an exception.
				Field mclass = ComponentName.class
						.getDeclaredField(MCLASSFIELD);
				mclass.setAccessible(true);
				String topActivityName = (String) mclass.get(top);
				return topActivityName.equals(clazz.getCanonicalName());
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	public static void setParseDeviceToken(Context context, String token){
		if(context == null){
			Log.e(TAG, "The context is empty.");
			return;
		}
		Uri uri = UriHelper.getUri("TB_DEVICE_ATTRIB", "");
		ContentValues values = new ContentValues();
		values.put("PARSE_DEVICE_TOKEN", token);
		// No selection is given, so every row the provider exposes at this URI receives the token.
		context.getContentResolver().update(uri, values, null, null);
	}

	/**
	 * 
	 * @param context
	 * @return parse device token or empty string if there's any exceptions happened.
	 */
	public static String getParseDeviceTokenInDB(Context context){
		String token = "";
		Cursor c = null;
		try {
			Uri uri = UriHelper.getUri("TB_DEVICE_ATTRIB", "");
			c = context.getContentResolver().query(uri,
					new String[] { "PARSE_DEVICE_TOKEN" }, null, null, null);
			// Only the first column of the first row is read; no rows, a null cursor or any
			// exception leave the empty-string default.
			if (c != null && c.moveToFirst()) {
				token = c.getString(0);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			} catch (Exception e) {
			}
		}

		return token;
	}
}
