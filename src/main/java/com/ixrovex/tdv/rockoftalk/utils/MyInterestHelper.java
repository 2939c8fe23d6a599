/*
 * Keeps the local interest table, reached through the content resolver and UriHelper, in step with
 * the current user and the server, and turns its rows into request and UI objects. The save
 * methods stamp rows with the current user's id and write them, mostly through insertOrUpdate,
 * which matches rows by category and topic name. saveMyInterestfromButton and
 * saveMyInterestToSever then read back the selected rows (IS_SELECT > 0), map each through
 * getTopicByMyInterest and push them on the user via UserHelper.updateUserToServer. The read
 * methods group database rows or suggested topics into MyInterestSet lists, and
 * LoadInterestToFlowLayout renders interests as tagged TextViews ordered by priority.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.MyInterestTable;
import com.ixrovex.tdv.rockoftalk.httpclient.GetSuggestedTopicsRequest;
import com.ixrovex.tdv.rockoftalk.json.TopicPreferenceJsonObject;
import com.ixrovex.tdv.rockoftalk.json.TopicPreferenceListJsonObject;
import com.ixrovex.tdv.rockoftalk.jsonparser.TopicsJsonParser;
import com.ixrovex.tdv.rockoftalk.model.MyInterest;
import com.ixrovex.tdv.rockoftalk.model.MyInterestPriority;
import com.ixrovex.tdv.rockoftalk.model.MyInterestSet;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.ui.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * The helper to get the MyIntrest item
 */

public class MyInterestHelper {
    private static final String TAG = "[TDV]-MyInteresetHelper";

    /**
     * Save the logged in user's MyInterest to local db
     * @param ctx
     * @param myInterest
     */
    public static final void saveInterest(Context ctx, Set<MyInterest> myInterest) {
        // The user may be null, in which case each interest keeps whatever userId it already had.
        User user = UserHelper.getCurrentUser(ctx);
        for(MyInterest m : myInterest){
            // Every interest saved here is marked selected, so the later IS_SELECT > 0 queries
            // pick it up.
            m.isSelect = true;
            if(user != null)
                m.userId = user.userId;

            // Without an _id a new row is inserted and its id is not read back; unlike
            // insertOrUpdate there is no lookup by category and topic name, so a row with the same
            // pair may already exist beside the new one.
            if(StringUtils.isEmpty(m._id))
                ctx.getContentResolver().insert(UriHelper.getUri(MyInterestTable.TABLE_NAME,""), m.getContentValues());
            else
                ctx.getContentResolver().update(UriHelper.getUri(MyInterestTable.TABLE_NAME,m._id),
                        m.getContentValues(),null,null);
        }
    }
    
    /**
     * Unlike saveInterest, the interest's own isSelect value is kept, and insertOrUpdate first
     * tries to find an existing row with the same category and topic name.
     */
    public static final void saveClickInterest(Context ctx, MyInterest myInterest){
    	 User user = UserHelper.getCurrentUser(ctx);
	        if(user != null)
	            myInterest.userId = user.userId;
	        insertOrUpdate(ctx, myInterest);
    }
    
    public static final void saveMyInterestfromButton(Context ctx, Set<MyInterest> myInterest){
      User user = UserHelper.getCurrentUser(ctx);
      
      // Rows with IS_SELECT = 0 are removed before the selected rows are read, so after this call
      // the table holds only selected interests; the count is used below.
      int deleteCount = deleteUnseletedMyInterests(ctx);
      Log.i(TAG, "Alex deleted interest count = " + deleteCount);
 
      List<MyInterest> list = getMyInterest(ctx, MyInterestTable.IS_SELECT + " > 0 ");
      List<TopicPreferenceJsonObject> jsonList = new ArrayList<TopicPreferenceJsonObject>(); 
      
      Log.i(TAG, "Alex Interest count = "+ list.size());
      for (int i = 0; i< list.size(); i++){
      	TopicPreferenceJsonObject topicPreferenceJsonObject = getTopicByMyInterest(list.get(i));
        jsonList.add(topicPreferenceJsonObject);
      }
      
      // Both branches give the user the mapped list of selected rows; when rows were deleted and
      // none remain selected, an empty list is assigned, which is what the loop yields anyway for
      // zero rows.
      if( deleteCount > 0 && list.size() == 0){
      	jsonList = new ArrayList<TopicPreferenceJsonObject>();
      	user.topicPreferenceJsonObjectList = jsonList;
      }else{
      	user.topicPreferenceJsonObjectList = jsonList;
      }      
      // The whole user object, including the new topic preference list, is passed to UserHelper
      // for the upload.
      UserHelper.updateUserToServer(ctx, user);
    }
    
    /**
     * Same mapping as saveMyInterestfromButton, but unselected rows are left in the table.
     */
    public static void saveMyInterestToSever(Context ctx){
      User user = UserHelper.getCurrentUser(ctx);
      List<MyInterest> list = getMyInterest(ctx, MyInterestTable.IS_SELECT + " > 0 ");
      List<TopicPreferenceJsonObject> jsonList = new ArrayList<TopicPreferenceJsonObject>();
      
      Log.i(TAG, "Alex Interest count = "+ list.size());
      for (int i = 0; i< list.size(); i++){
      	TopicPreferenceJsonObject topicPreferenceJsonObject = getTopicByMyInterest(list.get(i));
        jsonList.add(topicPreferenceJsonObject);
      }
      // With no selected rows the user's previous topicPreferenceJsonObjectList is kept, so an
      // empty selection does not replace the list sent with the user.
      if( list.size() > 0)
      	user.topicPreferenceJsonObjectList = jsonList;
      
      UserHelper.updateUserToServer(ctx, user);
    }
    
    /**
     * Only category name, topic name and prefScore are copied; priority, selection flag, row id
     * and user id are not carried into the request object.
     */
    public static  TopicPreferenceJsonObject getTopicByMyInterest(MyInterest mi){
    	TopicPreferenceJsonObject topicPreferenceJsonObject = new TopicPreferenceJsonObject();
    	topicPreferenceJsonObject.categoryName = mi.categoryName;
    	topicPreferenceJsonObject.topicName = mi.topicName;
    	topicPreferenceJsonObject.prefScore = mi.prefScore;
    	
    	return topicPreferenceJsonObject;
    }
    
    /**
     * Returns the number of rows removed, as reported by ContentResolver.delete.
     */
    private static int deleteUnseletedMyInterests(Context ctx){
      return ctx.getContentResolver().delete(UriHelper.getUri(
          MyInterestTable.TABLE_NAME, null), MyInterestTable.IS_SELECT + " = 0", null);
    }
    
    
    
    
    /**
     * Every row is deleted first, whatever its user, so the table ends up holding only this set,
     * each item marked selected and stamped with the current user's id. An item without _id whose
     * category and topic match one written earlier in this loop is updated onto that row instead
     * of adding a second one.
     */
    public static final void saveMyInterestFromServer(Context ctx, Set<MyInterest> myInterest) {
      User user = UserHelper.getCurrentUser(ctx);
      ctx.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.MyInterestTable.TABLE_NAME,null),null,null);
        
      for(MyInterest m : myInterest){
          m.isSelect = true;
          if(user != null)
              m.userId = user.userId;
          insertOrUpdate(ctx, m);
       }
        
    }

    /**
     * When _id is empty, the id is resolved by matching category and topic name, then the row is
     * updated if found and inserted otherwise; after an insert the row is queried again so the
     * caller's object carries the new id. Example: ("SPORTS", "Tennis") with no _id and an
     * existing row 7 gets _id "7", and row 7 is overwritten with its content values.
     */
    public static void insertOrUpdate(Context ctx, MyInterest myInterest) {
        String topic = myInterest.topicName;
        if(StringUtils.isEmpty(myInterest._id)){
            Cursor cursor = ctx.getContentResolver().query(UriHelper.getUri(MyInterestTable.TABLE_NAME,null),
                    new String[]{MyInterestTable._ID}, MyInterestTable.INTEREST_CATEGORY+" = ? and "+
                    MyInterestTable.INTEREST_NAME +" = ?", new String[]{myInterest.categoryName,topic},
                    null);
            // If several rows share the category and topic name, only the first one returned is
            // used.
            if(cursor != null && cursor.moveToFirst()){
                    myInterest._id = cursor.getString(cursor.getColumnIndex(MyInterestTable._ID));
            }
            if(cursor != null)
                    cursor.close();
        }  
        
        // An _id that is still empty here means no row matched, so a new one is inserted.
        if(StringUtils.isEmpty(myInterest._id)) {
            ctx.getContentResolver().insert(UriHelper.getUri(MyInterestTable.TABLE_NAME,""), myInterest.getContentValues());
            // Read back the id of the inserted row
            Cursor cursor = ctx.getContentResolver().query(UriHelper.getUri(MyInterestTable.TABLE_NAME,null),
                    new String[]{MyInterestTable._ID}, MyInterestTable.INTEREST_CATEGORY+" = ? and "+
                    MyInterestTable.INTEREST_NAME +" = ?", new String[]{myInterest.categoryName,topic},
                    null);
            if(cursor != null && cursor.moveToFirst()){
                    myInterest._id = cursor.getString(cursor.getColumnIndex(MyInterestTable._ID));
                    cursor.close();
            }
        } else {
            // The update is addressed by the id in the URI alone, with no extra selection.
            ctx.getContentResolver().update(UriHelper.getUri(MyInterestTable.TABLE_NAME,myInterest._id),
                    myInterest.getContentValues(),null,null);
        }
    }
    
    /**
     * Removes every row in the interest table, for all users.
     */
    public static void cleanMyInterest(Context ctx){ 
		    ctx.getContentResolver().delete(UriHelper.getUri(MyInterestTable.TABLE_NAME,null),null,null);	    
    }
    
    /**
     * Four passes add the views in priority order LARGE, MEDIUM, LOW, NONE, keeping the set's
     * iteration order within each band; an item whose priority is none of these four is not shown.
     */
    public static final void LoadInterestToFlowLayout(Context context, OnClickListener listener, FlowLayout fl,  Set<MyInterest> myInterest) {
    	
    	for (MyInterest myInterestItem : myInterest) {
    		if(myInterestItem.interestPriority == MyInterestPriority.LARGE ) {
    			addToFlowLayout(context, listener, fl, myInterestItem);
    		}
    	}
    
    	for (MyInterest myInterestItem : myInterest) {
    		if(myInterestItem.interestPriority == MyInterestPriority.MEDIUM ) {
    			addToFlowLayout(context, listener, fl, myInterestItem);
    		}
    	}

    	for (MyInterest myInterestItem : myInterest) {
    		if(myInterestItem.interestPriority == MyInterestPriority.LOW ) {
    			addToFlowLayout(context, listener, fl, myInterestItem);
    		}
    	}

    	for (MyInterest myInterestItem : myInterest) {
    		if(myInterestItem.interestPriority == MyInterestPriority.NONE ) {
    			addToFlowLayout(context, listener, fl, myInterestItem);
    		}
    	}

    }
    
    
    /**
     * Each view carries its MyInterest as the tag, so the one shared click listener can recover
     * the tapped interest with getTag.
     */
    private static void addToFlowLayout(Context context, OnClickListener listener, FlowLayout fl, MyInterest myInterestItem) {
        TextView t = new TextView(context);
        t.setText(myInterestItem.topicName);
        t.setTextSize(16f);
        t.setTextColor(Color.WHITE);
        
        t.setBackgroundResource(myInterestItem.getBackgroundResource());
        
        t.setSingleLine(true);
        t.setTag(myInterestItem);
        if(listener != null) t.setOnClickListener(listener);
	
        fl.addView(t, new FlowLayout.LayoutParams(25, 20));
    }

    /**
     * The selection is a raw SQL where clause passed with no arguments; a null selection returns
     * every row. A null cursor or no rows gives an empty list, and errors while closing the cursor
     * are ignored.
     */
    public static final List<MyInterest> getMyInterest(Context ctx, String selection) {
        List<MyInterest> mylist = new ArrayList<MyInterest>();
        
       
		    Cursor cursor = ctx.getContentResolver().query(UriHelper.getUri(MyInterestTable.TABLE_NAME, ""), null,
		            selection, null, null);
		    if(cursor != null && cursor.moveToFirst()){
		        do{
		        	MyInterest myInterest = new MyInterest(cursor);
		        	mylist.add(myInterest);
		        }while(cursor.moveToNext());
		    }
		    if(cursor != null){
				try {
					cursor.close();
				} catch (Exception ignore) {}
		    }
        
        
        return mylist;
    }
    
    /**
     * True when the selection matches at least one row; all columns are fetched although only the
     * presence of a first row is checked.
     */
    public static final boolean isTopicInTable(Context ctx, String selection) {
    	Cursor cursor = ctx.getContentResolver().query(UriHelper.getUri(MyInterestTable.TABLE_NAME, ""), null,
    			selection, null, null);
    	
    	boolean ret = false;
    	
    	if(cursor != null && cursor.moveToFirst()){
    		ret = true;
    	}
    	if(cursor != null){
    		try {
    			cursor.close();
    		} catch (Exception ignore) {}
    	}
    	return ret;
    }

    /**
     * Groups the suggested topics into news, sports and locations sets,
     * taking priority and selection from the interests already selected in db.
     */
    public static final List<MyInterestSet> getMyInterestSetFromTopics(TopicPreferenceListJsonObject suggestedTopics) {
      // The application instance stands in for a context because this method takes none.
      Context context = NewsPlayApplication.getInstance();
    	// Selected rows are loaded once, so each suggested topic is matched in memory rather than
    	// by a query per topic.
    	List<MyInterest> myInterestInDB = getMyInterest(context, NewsPlayDBStore.MyInterestTable.IS_SELECT + " > 0 ");
        Map<String, Set<MyInterest>> mySets = new HashMap<String, Set<MyInterest>>();
       //Make sure no duplication
        if (suggestedTopics.topicsList!=null){
		        for (int i = 0; i < suggestedTopics.topicsList.size(); i++) {
		            Set<MyInterest> set = null;
		            TopicPreferenceJsonObject tpObject = suggestedTopics.topicsList.get(i);
		            MyInterest interest = new MyInterest();
		            interest.topicName = tpObject.topicName;
		            interest.categoryName = tpObject.categoryName;
		            
		            // The match relies on MyInterest.equals; a matching selected row supplies
		            // priority and selection, otherwise the topic is shown as NONE and unselected.
		            MyInterest f = findExistInList(myInterestInDB, interest);
		            if (f != null){
		            	interest.interestPriority = f.interestPriority;
		            	interest.isSelect = f.isSelect;
		            }else{
		            	interest.interestPriority = MyInterestPriority.NONE;
		            	interest.isSelect = false;
		            }
		            // Topics are grouped by category name in LinkedHashSets, so a topic equal to
		            // one already in its category is dropped and first-seen order is kept.
		            set = mySets.get(tpObject.categoryName);
		            if(set == null)
		                set = new LinkedHashSet<MyInterest>();
		           set.add(interest);
		           mySets.put(interest.categoryName, set);
		        }
        }
        
        List<MyInterestSet> myInterestsSet = new ArrayList<MyInterestSet>();
        MyInterestSet newsSet = new MyInterestSet();
        newsSet.interest_category="NEWS TOPICS";
        MyInterestSet sportsSet = new MyInterestSet();
        sportsSet.interest_category="SPORTS";
        MyInterestSet locationsSet = new MyInterestSet();
        locationsSet.interest_category="LOCATIONS";
        // Category keys "sports" and "locations" are compared ignoring case; every other key,
        // including null, goes to the news set. Because mySets is a HashMap, the order in which
        // categories are merged into the news set is not tied to the input order.
        for(Map.Entry<String, Set<MyInterest>> i : mySets.entrySet()){
            if(i.getKey() != null && i.getKey().equalsIgnoreCase("sports"))
                sportsSet.interestList.addAll(i.getValue());
            else if ("locations".equalsIgnoreCase(i.getKey()))
                locationsSet.interestList.addAll(i.getValue());
            else
                newsSet.interestList.addAll(i.getValue());
                   
        }
        // Empty sets are left out, and the result keeps the order news, sports, locations.
        // Example: topics in "Politics" and "Sports" give two sets, NEWS TOPICS then SPORTS.
        if(!newsSet.interestList.isEmpty())
            myInterestsSet.add(newsSet);
        if(!sportsSet.interestList.isEmpty())
            myInterestsSet.add(sportsSet);
        if(!locationsSet.interestList.isEmpty())
            myInterestsSet.add(locationsSet);
        return myInterestsSet;
    }
    
    /**
     * Returns the first list element equal to myIn by MyInterest.equals, or null when either
     * argument is null or nothing matches.
     */
    public static MyInterest findExistInList(List<MyInterest> myInterestInDB, MyInterest myIn) {
    	if (myInterestInDB == null || myIn == null) return null;
    	
    	for (MyInterest m : myInterestInDB) {
    		if (myIn.equals(m))
    			return m;
    	}
    	
    	return null;
    }
    
    /**
     * Rows matching the selection are grouped by category and then merged into one set with an
     * empty category label. Rows keep cursor order within their category, but the order of the
     * categories follows the HashMap. No rows gives an empty list rather than a list holding an
     * empty set.
     */
    public static final List<MyInterestSet> getMyInterestSet(Context ctx, String selection) {
        
        Map<String, Set<MyInterest>> mySets = new HashMap<String, Set<MyInterest>>();
        {

	        Cursor cursor = ctx.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.MyInterestTable.TABLE_NAME, ""), null,
	                selection, null, null);
	        if(cursor != null && cursor.moveToFirst()){
	            do{
	                 Set<MyInterest> set = null;
	                 MyInterest myInterest = new MyInterest(cursor);
	                 set = mySets.get(myInterest.categoryName);
	                 if(set == null)
	                     set = new LinkedHashSet<MyInterest>();
	                 set.add(myInterest);
	                 mySets.put(myInterest.categoryName, set);
	
	            }while(cursor.moveToNext());
	        }
	        if(cursor != null){
	            
				try {
					cursor.close();
				} catch (Exception ignore) {}
	        }
        }
        
        List<MyInterestSet> myInterestsSet = new ArrayList<MyInterestSet>();
        MyInterestSet articlesSet = new MyInterestSet();
        articlesSet.interest_category="";
        for(Map.Entry<String, Set<MyInterest>> i : mySets.entrySet()){
        	articlesSet.interestList.addAll(i.getValue());
        }
        if(!articlesSet.interestList.isEmpty())
        	myInterestsSet.add(articlesSet);
        
        return myInterestsSet;
    }
    
    
    
    /**
     * All interests from db not added by the user, as one trending today set
     */
    public static final List<MyInterestSet> getMyInterestOnTapOrSearch(Context context) {
        // Only rows whose interest type does not contain "User" are read, grouped by that type and
        // merged into one set.
        Map<String, Set<MyInterest>> mySets = new HashMap<String, Set<MyInterest>>();
       {
	        Cursor cursor = context.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.MyInterestTable.TABLE_NAME, ""), null,
	        		NewsPlayDBStore.MyInterestTable.INTEREST_TYPE + " not like '%User%' ", null, null);
	        if(cursor != null && cursor.moveToFirst()){
	            do{
	                 Set<MyInterest> set = null;
	                 MyInterest myInterest = new MyInterest(cursor);
	                 set = mySets.get(myInterest.interestType);
	                 if(set == null)
	                     set = new LinkedHashSet<MyInterest>();
	                 set.add(myInterest);
	                 mySets.put(myInterest.interestType, set);
	
	            }while(cursor.moveToNext());
	        }
	        if(cursor != null){
	            
				try {
					cursor.close();
				} catch (Exception ignore) {}
	        }
       }
        
        List<MyInterestSet> myInterestsSet = new ArrayList<MyInterestSet>();
        MyInterestSet trengdingSet = new MyInterestSet();
        trengdingSet.interest_category="TRENDING TODAY";
        
        for(Map.Entry<String, Set<MyInterest>> i : mySets.entrySet()){
        	trengdingSet.interestList.addAll(i.getValue());
        }
        // Unlike the other set builders, the set is added even when it is empty, so the list
        // always holds exactly one element.
        myInterestsSet.add(trengdingSet);
        
        return myInterestsSet;
    }

		/**
		 * helper to get suggested topics
		 * 
		 * @param text
		 * @param limit
		 * @return a  suggested topic object class
		 */
		  public static TopicPreferenceListJsonObject getSuggestedTopics( String text, int limit ){
		  	// Runs on the caller's thread, and the request helper's string is handed to the parser
		  	// without any check here.
		  	String Topics = GetSuggestedTopicsRequest.getSuggestedTopicsFromServer(text, limit);

		  	TopicPreferenceListJsonObject suggestedTopics = TopicsJsonParser.parseSuggestedTopics(Topics);
		    return suggestedTopics;
		  }
		  
		  /**
		   * Get MyInterest by userId
		   * @param userId
		   */
		  public static JSONArray getTopicsByUser(String userId) {
		        // A null or empty userId returns an empty array without querying; otherwise each
		        // row of that user is added through MyInterest.toJson in cursor order.
		        Context ctx = NewsPlayApplication.getInstance();
		    	JSONArray topicsJsonArray = new JSONArray();
		        if(!StringUtils.isEmpty(userId)){
		            Cursor cursor = ctx.getContentResolver().query(UriHelper.getUri(MyInterestTable.TABLE_NAME, ""),
		                    null, MyInterestTable.USER_ID+" = ?",
		                    new String[]{userId}, null);
		            if(cursor != null && cursor.moveToFirst()){
		            	do{
		            		MyInterest mi = new MyInterest(cursor);	            		
		            		topicsJsonArray.put(mi.toJson());
		            	}while(cursor.moveToNext());
		            }
		            if(cursor != null)
		                cursor.close();
		        }

		        return topicsJsonArray;
		  }

	  
}
