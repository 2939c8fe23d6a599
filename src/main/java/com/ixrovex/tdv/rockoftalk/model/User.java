/*
 * Maps one user between three forms: the JSON-backed fields inherited from UserJsonObject, a
 * database row read from a Cursor, and ContentValues written back to the same UserTable columns.
 * The paid flag is stored as 1 or 0 and read back as true for any positive value.
 */
package com.ixrovex.tdv.rockoftalk.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.UserTable;
import com.ixrovex.tdv.rockoftalk.json.UserJsonObject;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;

public class User extends UserJsonObject {
	
	public String _id;
	
	public User() {
		super();
	}
	
	/**
	 * Reads only the cursor's current row, so the cursor must already be positioned on a row that
	 * has every column read here.
	 */
	public User(Cursor cursor) {
		_id 						= cursor.getString(cursor.getColumnIndex(UserTable._ID));
		userName					= cursor.getString(cursor.getColumnIndex(UserTable.USER_NAME));
		userId						= cursor.getString(cursor.getColumnIndex(UserTable.USER_ID));
		externalId					= cursor.getString(cursor.getColumnIndex(UserTable.EXTERNAL_ID));
		
		 int is_paid = cursor.getInt(cursor.getColumnIndex(UserTable.PAID_SUBSCRIBER));
		 
		 if (is_paid > 0) {
			 paidSubscriber = true;
		 } else {
			 paidSubscriber = false;
		 }
		
		subscriptionLevel			= cursor.getString(cursor.getColumnIndex(UserTable.SUBSCRIPTION_LEVEL));
		loginEmail					= cursor.getString(cursor.getColumnIndex(UserTable.LOGIN_EMAIL));
	}
	
	/**
	 * _id is not put, so only the data columns are written and the row key is left to the table.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(UserTable.USER_ID, userId);
		cv.put(UserTable.USER_NAME, userName);
		cv.put(UserTable.EXTERNAL_ID, externalId);
		
		if (paidSubscriber) {
			cv.put(UserTable.PAID_SUBSCRIBER, 1);
		} else {
			cv.put(UserTable.PAID_SUBSCRIBER, 0);
		}
		
		cv.put(UserTable.SUBSCRIPTION_LEVEL, subscriptionLevel);
		cv.put(UserTable.EXTERNAL_ID, externalId);
		cv.put(UserTable.LOGIN_EMAIL, loginEmail);
		return cv;
	}
	
	public String getFirstName() {
		String firstName = "";
		
		if (StringUtils.isEmpty(userName)) {
			firstName = "";
		} else {
			// Trimming first stops a leading space from giving an empty first token, so " Ann
			// Lee" yields "Ann". A name of only spaces that passes the empty check trims to "" and
			// yields "".
			String nameSplit[] = userName.trim().split(" ");
			if (nameSplit != null && nameSplit.length != 0 ) {
				firstName = nameSplit[0];
			} else {
				firstName = userName;
			}
		}
		
		return firstName;
	}
}
