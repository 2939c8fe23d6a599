/*
 * Saves and loads one row of third-party login data for the type OKLAHOMAN_TYPE through the app's
 * content provider. Saving queries first and updates the rows of that type if any exist, otherwise
 * it inserts one. Loading reads the first matching row back into an OklahomanLoginJsonObject. Both
 * methods catch every exception and log it, so a failed save leaves storage unchanged and a failed
 * load returns null.
 */
package com.ixrovex.tdv.rockoftalk.oklahoman;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

public class OklahomanHelper {
	
	/**
	 * save the login info from oklahoman
	 */
	public static void saveOklahomanLoginInfo(Context context ,OklahomanLoginJsonObject okResult){
		// When no current user exists, USER_ID is left out of the values rather than written.
		User currentUser = UserHelper.getCurrentUser(context);
		try{
			// The query only decides between update and insert; its rows are never read.
			Cursor c = context.getContentResolver().query(
					UriHelper.getUri(NewsPlayDBStore.ThirdPartyUserTable.TABLE_NAME, ""),
					null, 
					NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_TYPE + " = ? ", 
					new String[] {NewsPlayDBStore.ThirdPartyUserTable.OKLAHOMAN_TYPE}, 
					null);
			
			ContentValues cv = new ContentValues();
			if (currentUser != null) {
				cv.put(NewsPlayDBStore.ThirdPartyUserTable.USER_ID, currentUser.userId);
			}
			cv.put(NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_TYPE, NewsPlayDBStore.ThirdPartyUserTable.OKLAHOMAN_TYPE);
			// parseOklahomanLoginJson does not fill username or password, so these come from
			// whatever the caller set on okResult.
			cv.put(NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_USER_NAME, okResult.username);
			cv.put(NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_PASSWORD, okResult.password);
			cv.put(NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_MESSAGE, okResult.message);
			cv.put(NewsPlayDBStore.ThirdPartyUserTable.OKLAHOMAN_E_ID, okResult.e_id);
			cv.put(NewsPlayDBStore.ThirdPartyUserTable.OKLAHOMAN_PROFILE_ID, Long.valueOf(okResult.profile_id));
			
			if (c != null && c.getCount() > 0) {
				// The update matches by type alone, so every stored row of this type is
				// overwritten with the same values.
				context.getContentResolver().update(
						UriHelper.getUri(NewsPlayDBStore.ThirdPartyUserTable.TABLE_NAME, ""),
						cv,
						NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_TYPE + " = ?  ",
						new String[] {NewsPlayDBStore.ThirdPartyUserTable.OKLAHOMAN_TYPE});
			} else {
				context.getContentResolver().insert(
						UriHelper.getUri(NewsPlayDBStore.ThirdPartyUserTable.TABLE_NAME, ""),
						cv);
			}
			if (c != null && !c.isClosed()){
				c.close();
			}
		} catch (Exception e) {
			Log.e("OklahomanHelper" , "getCurrentUser() Error: " + e.getMessage());
		}
	}
	
	/**
	 * return the oklahoman info.
	 */
	public static OklahomanLoginJsonObject getOklahomanLoginInfo(Context context){
		OklahomanLoginJsonObject okResult = new OklahomanLoginJsonObject();
		UserHelper.getCurrentUser(context);
		try{
			Cursor c = context.getContentResolver().query(
					UriHelper.getUri(NewsPlayDBStore.ThirdPartyUserTable.TABLE_NAME, ""),
					new String[] {
							NewsPlayDBStore.ThirdPartyUserTable.USER_ID,
							NewsPlayDBStore.ThirdPartyUserTable.OKLAHOMAN_E_ID,
							NewsPlayDBStore.ThirdPartyUserTable.OKLAHOMAN_PROFILE_ID,
							NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_PASSWORD,
							NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_USER_NAME,
							NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_MESSAGE
					}, 
					NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_TYPE + " = ? ", 
					new String[] {NewsPlayDBStore.ThirdPartyUserTable.OKLAHOMAN_TYPE}, 
					null);
			
			
			// Only the first matching row is used. The cursor is closed before returning the
			// filled object.
			if (c != null && c.moveToFirst()) {
				okResult.username = c.getString(c.getColumnIndex(NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_USER_NAME));
				okResult.password = c.getString(c.getColumnIndex(NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_PASSWORD));
				okResult.e_id = c.getString(c.getColumnIndex(NewsPlayDBStore.ThirdPartyUserTable.OKLAHOMAN_E_ID));
				okResult.profile_id = c.getInt(c.getColumnIndex(NewsPlayDBStore.ThirdPartyUserTable.OKLAHOMAN_PROFILE_ID));
				okResult.message = c.getString(c.getColumnIndex(NewsPlayDBStore.ThirdPartyUserTable.THIRD_PARTY_MESSAGE));
				c.close();
				return okResult;
			} 
			if (c != null && !c.isClosed()){
				c.close();
			}
		} catch (Exception e) {
			Log.e("OklahomanHelper" , "getCurrentUser() Error: " + e.getMessage());
		}
		
		// Reached when there is no matching row or an exception was caught, so callers get null,
		// not an empty object.
		return null;
	}
}
