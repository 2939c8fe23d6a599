/*
 * Reads a user's notification settings from the local settings table through the content resolver.
 * getNotificationPreferencesByUser builds a MyNotification from the first matching row, reassigns
 * its email fields from the raw columns and derives the frequency flags before converting it to
 * JSON. isBreakingNewsNotificationOn reads only the breaking-email column for the current user.
 * Neither method writes to the table.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.MyNotification;
import com.ixrovex.tdv.rockoftalk.model.User;

import org.json.JSONObject;

public class MyNotificationHelper {
  
  private static final String TAG = MyNotificationHelper.class.getSimpleName();
  /**
   * Get notification preferences by userId
   * @param userId
   * @return JSON object
   */
  public static JSONObject getNotificationPreferencesByUser(String userId) {
    Context ctx = NewsPlayApplication.getInstance();
    // Stays null when the user id is empty or no row matches, and the caller then receives null.
    JSONObject jsonObj = null;
    
    if(!StringUtils.isEmpty(userId)){
        Cursor cursor = ctx.getContentResolver().query(UriHelper.getUri(
        		NewsPlayDBStore.SettingNotificationTable.TABLE_NAME, ""), null,
        		NewsPlayDBStore.SettingNotificationTable.USER_ID + " = ?",
                new String[]{userId}, null);
        if(cursor != null && cursor.moveToFirst()){
        	MyNotification myNotification = new MyNotification(cursor);
        	
        	// These columns are read again straight from the cursor and assigned over the values
        	// the MyNotification constructor set.
        	int getNewsInYourEmail = cursor.getInt(
        			cursor.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL));
        	int getBreakingEmail = cursor.getInt(
        			cursor.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.GET_BREAKING_EMAIL));
        	String emailAddress = cursor.getString(
        			cursor.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.EMAIL_ADDRESS));
        	int frequency = cursor.getInt(
        			cursor.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.FREQUENCY));
        	
        	myNotification.getNewsInYourEmail = getNewsInYourEmail;
        	myNotification.getBreakingEmail = getBreakingEmail;
        	
        	// getNewsInYourEmail is forced to 0 when the column address is null or empty, or when
        	// the address the constructor set trims to an empty string, so email news is not
        	// reported on without an address.
        	if(emailAddress != null) {
            	// if email is empty, then set get NewsIn YourEmail = false
            	if(TextUtils.isEmpty(emailAddress) || myNotification.emailAddress.toString().trim().equals("")) {
            		myNotification.getNewsInYourEmail = 0;
            	}
            	myNotification.emailAddress = emailAddress;
        	} else {
        		myNotification.getNewsInYourEmail = 0;
        	}
        	
        	myNotification.frequency = frequency;
        	// Frequency 0 sets dailyEmail, 1 sets weekdayEmail and 2 sets weekendEmail; any other
        	// value leaves all three as the constructor set them. Example: frequency 1 yields
        	// weekdayEmail true.
        	if(myNotification.frequency == 0) {
        		myNotification.dailyEmail = true;
        	} else if(myNotification.frequency == 1) {
        		myNotification.weekdayEmail = true;
         	} else if(myNotification.frequency == 2) {
         		myNotification.weekendEmail = true;
         	}
        	
    		jsonObj = myNotification.toJSONObject(); 
        }
        if(cursor != null) {
        	cursor.close();
        }
    }
    Log.i(TAG, "Alex:notificationPreferences = " + String.valueOf(jsonObj));
    return jsonObj;
  }
  
  /**
   * Check whether the user turn breaking news notification On or Off.
   * 
   * @param ctx
   * @return true -  turn on breaking news notification, false -  turn off breaking news notification.
   */
  public static boolean isBreakingNewsNotificationOn(Context ctx) {
    // Stays false when there is no current user, no user id, or the query returns a null cursor.
    boolean isNotificationOn = false;
    Cursor c = null;
    
    User user = UserHelper.getCurrentUser(ctx);
    if(user == null) {
      Log.e(TAG, "isBreakingNewsNotificationOn(), the user is null");
      return isNotificationOn;
    }
    
    if(TextUtils.isEmpty(user.userId)) {
      Log.e(TAG, "isBreakingNewsNotificationOn(), the user.userId is empty");
      return isNotificationOn;
    }
    
    try {
      c = ctx.getContentResolver().query(UriHelper.getUri(
                  NewsPlayDBStore.SettingNotificationTable.TABLE_NAME, ""),
              new String[]{NewsPlayDBStore.SettingNotificationTable.GET_BREAKING_EMAIL},
              NewsPlayDBStore.SettingNotificationTable.USER_ID + " = ?",
              new String[]{user.userId}, null);
      
      // With a row present, the notification is on only when the column equals exactly 1, so 0 or
      // 2 both read as off; with no row it is on by default.
      if(c != null) {
        if(c.moveToFirst()) {
          int bNotification = c.getInt(0);
          isNotificationOn = (bNotification == 1) ? true : false;
        } else {
          // There is no entry in database table, the notification is on by default
          isNotificationOn = true;
        }
      }
    } finally {
      // Close errors are logged and not rethrown, so the value already computed is still returned.
      try{
        if(c != null && !c.isClosed()) {
          c.close();
        }
      }catch(Exception ex) {
        Log.e(TAG, "isBreakingNewsNotificationOn(), " + ex.toString());
      }      
    }
    
    return isNotificationOn;
  }
}
